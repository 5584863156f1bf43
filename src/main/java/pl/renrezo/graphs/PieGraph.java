package pl.renrezo.graphs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A pie (or ring) of the slices it is given, each drawn in proportion to its value. With labels,
 * the pie sits on the left and each slice's colour and title are listed to its right.
 */
public class PieGraph extends View {

    private List<PieSlice> slices = new ArrayList<>();
    private boolean withLabels = false;
    /**
     * Radius of the hole in 255ths of the pie's radius: 0 draws a full pie, 180 a ring whose hole
     * is about 70% of the radius.
     */
    private int innerCircleRatio = 0;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rect = new RectF();

    public PieGraph(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void addSlice(PieSlice slice) {
        slices.add(slice);
        invalidate();
    }

    public void setWithLabels(boolean withLabels) {
        this.withLabels = withLabels;
        invalidate();
    }

    public void setInnerCircleRatio(int innerCircleRatio) {
        this.innerCircleRatio = Math.max(0, Math.min(255, innerCircleRatio));
        invalidate();
    }

    @Override
    public void onDraw(final Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0)
            return;

        float total = 0;
        for (PieSlice slice : slices)
            total += Math.max(slice.getValue(), 0);

        // With labels the pie takes at most half the width and the list the rest.
        float diameter = withLabels ? Math.min(height, width / 2) : Math.min(height, width);
        float cx = withLabels ? left + diameter / 2 : left + width / 2;
        float cy = top + height / 2;
        float radius = diameter / 2;
        float innerRadius = radius * innerCircleRatio / 255f;

        if (total > 0) {
            if (innerRadius > 0) {
                // A ring is drawn as thick arcs on the middle radius, so the hole stays
                // transparent.
                float ring = radius - innerRadius;
                float middle = innerRadius + ring / 2;
                rect.set(cx - middle, cy - middle, cx + middle, cy + middle);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(ring);
            } else {
                rect.set(cx - radius, cy - radius, cx + radius, cy + radius);
                paint.setStyle(Paint.Style.FILL);
            }

            // Slices start at the top and go clockwise in the order they were added.
            float start = -90;
            for (PieSlice slice : slices) {
                float sweep = Math.max(slice.getValue(), 0) / total * 360;
                if (sweep <= 0)
                    continue;
                paint.setColor(slice.getColor());
                canvas.drawArc(rect, start, sweep, innerRadius <= 0, paint);
                start += sweep;
            }
        }

        if (withLabels && !slices.isEmpty())
            drawLabels(canvas, left + diameter, top, width - diameter, height);
    }

    /**
     * One row per slice: a square in its colour and its title, the rows centred in the given area.
     */
    private void drawLabels(Canvas canvas, float left, float top, float width, float height) {
        float density = getResources().getDisplayMetrics().density;
        float textSize = Math.min(12 * getResources().getDisplayMetrics().scaledDensity, height / (slices.size() * 1.5f));
        float rowHeight = textSize * 1.5f;
        float margin = 8 * density;
        float y = top + (height - rowHeight * slices.size()) / 2;

        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textSize);
        for (PieSlice slice : slices) {
            paint.setColor(slice.getColor());
            canvas.drawRect(left + margin, y + (rowHeight - textSize) / 2, left + margin + textSize, y + (rowHeight + textSize) / 2, paint);
            if (slice.getTitle() != null) {
                paint.setColor(0xFF555555);
                float baseline = y + rowHeight / 2 - (paint.descent() + paint.ascent()) / 2;
                canvas.drawText(slice.getTitle(), left + 2 * margin + textSize, baseline, paint);
            }
            y += rowHeight;
        }
    }
}
