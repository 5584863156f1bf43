package pl.renrezo.graphs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the lines it is given over the x range of their points and the y range set with
 * setRangeY (or, without one, the range of the points). The dates of the points are written
 * along the bottom, and the area under the line chosen by setLineToFill is filled.
 */
public class LineGraph extends View {

    private List<Line> lines = new ArrayList<>();
    private Float minY = null;
    private Float maxY = null;
    /**
     * Index in lines of the line whose area is filled; -1 fills none.
     */
    private int lineToFill = -1;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineGraph(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void addLine(Line line) {
        lines.add(line);
        invalidate();
    }

    public void setRangeY(float min, float max) {
        minY = min;
        maxY = max;
        invalidate();
    }

    public void setLineToFill(int index) {
        lineToFill = index;
        invalidate();
    }

    @Override
    public void onDraw(final Canvas canvas) {
        float textSize = 10 * getResources().getDisplayMetrics().scaledDensity;
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        // The bottom strip holds the date labels.
        float height = getHeight() - getPaddingTop() - getPaddingBottom() - textSize * 2;
        if (width <= 0 || height <= 0)
            return;

        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE;
        float lowY = Float.MAX_VALUE, highY = -Float.MAX_VALUE;
        for (Line line : lines) {
            for (LinePoint point : line.getPoints()) {
                minX = Math.min(minX, point.getX());
                maxX = Math.max(maxX, point.getX());
                lowY = Math.min(lowY, point.getY());
                highY = Math.max(highY, point.getY());
            }
        }
        if (minX > maxX)
            return;
        if (minY != null) {
            lowY = minY;
            highY = maxY;
        }
        // A single point or a flat range still gets a drawable scale.
        float spanX = maxX > minX ? maxX - minX : 1;
        float spanY = highY > lowY ? highY - lowY : 1;
        // A little room at the edges, so the line and its points are not cut off.
        float inset = 4 * getResources().getDisplayMetrics().density;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(0xFFDDDDDD);
        canvas.drawLine(left, top + height, left + width, top + height, paint);

        for (int i = 0; i < lines.size(); i++) {
            Line line = lines.get(i);
            if (line.getPoints().isEmpty())
                continue;
            int count = line.getPoints().size();
            float[] xs = new float[count];
            float[] ys = new float[count];
            Path path = new Path();
            for (int p = 0; p < count; p++) {
                LinePoint point = line.getPoints().get(p);
                xs[p] = left + inset + (point.getX() - minX) / spanX * (width - 2 * inset);
                ys[p] = top + inset + (1 - (point.getY() - lowY) / spanY) * (height - 2 * inset);
                if (p == 0)
                    path.moveTo(xs[p], ys[p]);
                else
                    path.lineTo(xs[p], ys[p]);
            }

            if (i == lineToFill) {
                Path fill = new Path(path);
                fill.lineTo(xs[count - 1], top + height);
                fill.lineTo(xs[0], top + height);
                fill.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(line.getColor());
                paint.setAlpha(0x40);
                canvas.drawPath(fill, paint);
            }

            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getStrokeWidth());
            canvas.drawPath(path, paint);

            if (line.isShowingPoints()) {
                paint.setStyle(Paint.Style.FILL);
                for (int p = 0; p < count; p++)
                    canvas.drawCircle(xs[p], ys[p], line.getStrokeWidth() + 2, paint);
            }
        }

        drawDates(canvas, left, top + height, width, minX, spanX, inset, textSize);
    }

    /**
     * Writes the dates of the first line's points under them, skipping some when they would
     * overlap.
     */
    private void drawDates(Canvas canvas, float left, float bottom, float width, float minX, float spanX, float inset, float textSize) {
        if (lines.isEmpty())
            return;
        List<LinePoint> points = lines.get(0).getPoints();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF888888);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);

        float labelWidth = paint.measureText("00.00") * 1.5f;
        int step = (int) Math.ceil(points.size() * labelWidth / width);
        step = Math.max(step, 1);
        for (int p = 0; p < points.size(); p += step) {
            LinePoint point = points.get(p);
            if (point.getDate() == null)
                continue;
            float x = left + inset + (point.getX() - minX) / spanX * (width - 2 * inset);
            // Edge labels are moved in so that they are not cut by the view's sides.
            float half = paint.measureText(point.getDate()) / 2;
            x = Math.max(left + half, Math.min(left + width - half, x));
            canvas.drawText(point.getDate(), x, bottom + textSize * 1.5f, paint);
        }
        paint.setTextAlign(Paint.Align.LEFT);
    }
}
