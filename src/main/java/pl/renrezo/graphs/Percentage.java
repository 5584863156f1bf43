/*
 * Draws a horizontal progress bar with a percentage label centred on it. Callers give either an
 * explicit percent or an actual and maximum value, and onDraw turns these into a bar width and a
 * whole-number label. Each draw paints a light grey background, the green bar from the left edge
 * and the text into an offscreen bitmap through mCanvas, then copies that bitmap onto the view's
 * canvas. The setters only store values. Once a percent is set it takes precedence over actual and
 * maximum on every later draw, since nothing sets it back to null.
 */
package pl.renrezo.graphs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import pl.renrezo.R;

public class Percentage extends View {

    /**
     * Offscreen image that onDraw renders into through mCanvas; both are replaced together when
     * the view size changes.
     */
    private Bitmap mFullImage;
    private Paint mPaint = new Paint();
    private Canvas mCanvas;

    private double actualVal = 0f;
    private double maxVal = 100f;

    /**
     * Null means the percentage is derived from actualVal and maxVal; a value set here is used as
     * given, without clamping to 0–100.
     */
    private Double percent = null;

    public Percentage(final Context context) {
        super(context);
        setDrawingCacheEnabled(true);
    }

    public Percentage(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setDrawingCacheEnabled(true);
    }

    public Percentage(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        setDrawingCacheEnabled(true);
    }

    public void setPercent(double p) {
        percent = p;
    }

    public void setActual(double a) {
        actualVal = a;
    }

    public void setMax(double m) {
        maxVal = m;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    @Override
    public void onDraw(final Canvas canvas) {

        // The bitmap is created at the view size of the first draw, and again when that size changes;
        // otherwise it is reused.
        if (mFullImage == null || mFullImage.getWidth() != getWidth() || mFullImage.getHeight() != getHeight()) {
            mFullImage = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mFullImage);
        }

        resetPaintWithAntiAlias(mPaint, true);
        mPaint.setColor(Color.parseColor("#F3F3F3"));
        mCanvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);

        double tmp;

        float actual;
        double perc = 0;

        resetPaintWithAntiAlias(mPaint, true);

        // With actual 30, max 120 and width 400 this gives 25% and a 100 px bar; with actual 150
        // and max 100 the label is clamped to 100% and the bar fills the whole width.
        if (percent == null) {
            if (actualVal < maxVal) {
                perc = (actualVal / maxVal) * 100;
                perc = (perc > 100) ? 100 : perc;

                tmp = (actualVal / maxVal) * getWidth();
                actual = Float.valueOf(String.valueOf(tmp));
            } else if (actualVal > maxVal) {
                perc = (actualVal / maxVal) * 100;
                perc = (perc > 100) ? 100 : perc;

                tmp = (perc / 100) * getWidth();
                actual = Float.valueOf(String.valueOf(tmp));
            } else {
                perc = (actualVal / maxVal) * 100;
                perc = (perc > 100) ? 100 : perc;

                tmp = (actualVal / maxVal) * getWidth();
                actual = Float.valueOf(String.valueOf(tmp));
            }
        } else {
            perc = percent;
            tmp = getWidth() * perc / 100;
            actual = (float) tmp;
        }

        mPaint.setColor(getResources().getColor(R.color.main_green));

        mCanvas.drawRect(0, 0, actual, getHeight(), mPaint);

        resetPaintWithAntiAlias(mPaint, true);

        // The int cast truncates, so 99.7 is shown as 99%.
        drawText(String.valueOf((int) perc) + "%", getResources().getColor(R.color.white));

        canvas.drawBitmap(mFullImage, 0, 0, null);
    }

    private void resetPaintWithAntiAlias(final Paint paint, final boolean antiAlias) {
        // reset also clears the colour, so each caller sets a colour after resetting.
        paint.reset();
        paint.setAntiAlias(antiAlias);
    }

    private void drawText(String text, int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.CENTER);

        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Lato-Black.ttf");
        paint.setTypeface(font);

        // Text size is one and a half times the view height, for example 60 for a view 40 px tall.
        paint.setTextSize(doubleToFloat(getHeight() * 0.5 + getHeight()));

        // Position of the text on the canvas.
        int xPos = mCanvas.getWidth() / 2;
        // Ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // far enough to centre the glyphs vertically on the middle of the view.
        int yPos = (int) (getHeight() / 2 - ((paint.descent() + paint.ascent()) / 2));

        mCanvas.drawText(text, xPos, yPos, paint);
    }

    private float doubleToFloat(double d) {
        return Float.parseFloat(String.valueOf(d));
    }
}
