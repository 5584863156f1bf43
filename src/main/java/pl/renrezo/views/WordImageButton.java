package pl.renrezo.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

/** Image button that draws its android:text in its android:textColor centred over its image. */
public class WordImageButton extends AppCompatImageButton {

    // Sorted by attribute id, as obtainStyledAttributes needs.
    private static final int[] ATTRS = {android.R.attr.textColor, android.R.attr.text};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ColorStateList color;
    private final CharSequence word;

    public WordImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        color = a.getColorStateList(0);
        word = a.getText(1);
        a.recycle();
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (word == null || color == null)
            return;
        // Where the image is drawn; the word takes at most 4/5 of its width and 2/5 of its height,
        // so it stays inside a round shape too.
        RectF shape = new RectF(0, 0, getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (getDrawable() != null) {
            shape.set(getDrawable().getBounds());
            getImageMatrix().mapRect(shape);
        }
        shape.offset(getPaddingLeft(), getPaddingTop());
        String text = word.toString();
        paint.setTextSize(shape.height() * 0.4f);
        float width = paint.measureText(text);
        if (width > shape.width() * 0.8f)
            paint.setTextSize(paint.getTextSize() * shape.width() * 0.8f / width);
        paint.setColor(color.getColorForState(getDrawableState(), color.getDefaultColor()));
        canvas.drawText(text, shape.centerX(), shape.centerY() - (paint.ascent() + paint.descent()) / 2, paint);
    }
}
