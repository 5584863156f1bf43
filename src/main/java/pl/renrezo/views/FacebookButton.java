/*
 * Button whose text is the sign-in string in upper case, followed by the Facebook logo drawn
 * inline at its end. Each constructor runs init after the superclass constructor, so this text
 * replaces any text set through XML attributes.
 */
package pl.renrezo.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.Button;

import pl.renrezo.R;

/**
 * Custom facebook button
 */
public class FacebookButton extends Button {

    public FacebookButton(Context context) {
        super(context);
        init();
    }

    public FacebookButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FacebookButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

	public FacebookButton(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	private void init() {
        // Simple image span
        Drawable img = getResources().getDrawable(R.drawable.ic_facebook_logo);
        // An ImageSpan draws its drawable within the drawable's bounds, so they are set to its
        // intrinsic size first.
        img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
        ImageSpan span = new ImageSpan(img, ImageSpan.ALIGN_BASELINE);

        // Set text
        SpannableStringBuilder builder =  new SpannableStringBuilder(getResources().getString(R.string.action_sign_in_fb).toUpperCase() + " ");

        // The trailing space is the character the image replaces. For a 10-character label the
        // builder has length 11, and the span covers index 10 up to 11.
        builder.setSpan(span, builder.length() - 1, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        setText(builder);
    }
}
