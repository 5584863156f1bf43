/*
 * ImageView that measures itself to the full display width, with a height that keeps the loaded
 * image's aspect ratio, matching the bitmaps from AdsView's ResizeTransformation. Until a drawable
 * is set, it measures as a normal ImageView.
 */
package pl.renrezo.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

public class AdsViewImage extends ImageView {

	public AdsViewImage(Context context) {
		super(context);
	}

	public AdsViewImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdsViewImage(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public AdsViewImage(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Any drawable that is set must be a BitmapDrawable for this cast to succeed.
		final BitmapDrawable drawable = (BitmapDrawable) getDrawable();

		if (drawable != null) {
			Point size = new Point();

			final DisplayMetrics outMetrics = new DisplayMetrics();
			((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
			size.x = outMetrics.widthPixels;

			size.x = MeasureSpec.getSize(size.x);
			// A drawable with an intrinsic size of 400x100 on a 1080-pixel display measures
			// 1080x270. The parent's measure specs are ignored in this branch.
			size.y = (int) Math.ceil(((float) size.x * drawable.getIntrinsicHeight()) / (float) drawable.getIntrinsicWidth());

			setMeasuredDimension(size.x, size.y);

		}
		else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
