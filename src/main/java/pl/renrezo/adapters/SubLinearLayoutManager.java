/*
 * Sizes a LinearLayoutManager-driven list by its own children, so a nested list can report its
 * full content size to its parent. onMeasure asks measureScrapChild for each item's size; that
 * method obtains, binds, measures and recycles the item view. onMeasure then sums the sizes along
 * the orientation and takes the cross size from the first item.
 */
package pl.renrezo.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * This is LayoutManager class that helps to nested populate data in ShopAdapter
 * It needed to creating multilevel recyclerView
 *
 * @see ShopAdapter
 */

public class SubLinearLayoutManager extends LinearLayoutManager {
    public SubLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
    public SubLinearLayoutManager(Context context) {
        super(context);
    }
    /**
     * Output buffer shared between onMeasure and measureScrapChild. Index 0 holds width and index
     * 1 holds height, both including margins, and it is reused for every child.
     */
    private int[] mMeasuredDimension = new int[2];
    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        final int widthMode = View.MeasureSpec.getMode(widthSpec);
        final int heightMode = View.MeasureSpec.getMode(heightSpec);
        final int widthSize = View.MeasureSpec.getSize(widthSpec);
        final int heightSize = View.MeasureSpec.getSize(heightSpec);
        int width = 0;
        int height = 0;
        // For a vertical list whose items are 40, 40 and 50 px tall, height becomes 130 and width
        // is the first item's width; a horizontal list sums widths instead.
        for (int i = 0; i < getItemCount(); i++) {
            if (getOrientation() == HORIZONTAL) {
                measureScrapChild(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), heightSpec, mMeasuredDimension);
                width = width + mMeasuredDimension[0];
                if (i == 0)
                    height = mMeasuredDimension[1];
            } else {
                measureScrapChild(recycler, i, widthSpec, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), mMeasuredDimension);
                height = height + mMeasuredDimension[1];
                if (i == 0)
                    width = mMeasuredDimension[0];
            }
        }
        // Only an EXACTLY spec overrides the summed size. The cases fall through to empty labels,
        // so AT_MOST and UNSPECIFIED keep the content size; for example, EXACTLY 200 gives 200
        // instead of 130.
        switch (widthMode) {
            case View.MeasureSpec.EXACTLY:
                width = widthSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
        }
        switch (heightMode) {
            case View.MeasureSpec.EXACTLY:
                height = heightSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
        }

        setMeasuredDimension(width, height);
    }
    private void measureScrapChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] measuredDimension) {
        // Measurement happens only when the recycler has scrapped views; otherwise the buffer
        // keeps whatever values it already held.
        if (recycler.getScrapList().size() > 0) {
            View view = recycler.getViewForPosition(position);
            recycler.bindViewToPosition(view, position);
            if (view != null) {
                RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
                view.measure(
                        ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight(), p.width),
                        ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom(), p.height));
                // Margins are added after measuring so the sums in onMeasure include the spacing
                // around items.
                measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
                measuredDimension[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;
                // Returning the view to the recycler lets the layout pass reuse it instead of
                // inflating the item again.
                recycler.recycleView(view);
            }
        }
    }

}
