/*
 * Bundles an input EditText, an output TextView and an Integer id so they travel together. All
 * three are fixed at construction, since there are no setters.
 */
package pl.renrezo.objects;

import android.widget.EditText;
import android.widget.TextView;

public class TestRequests {
	private EditText editText;
	private TextView textView;
	private Integer id;

	public TestRequests(EditText editText, TextView textView, Integer id) {
		this.editText = editText;
		this.textView = textView;
		this.id = id;
	}
	
	public EditText getEditText() {
		return editText;
	}

	public TextView getTextView() {
		return textView;
	}

	public Integer getId() {
		return id;
	}
}
