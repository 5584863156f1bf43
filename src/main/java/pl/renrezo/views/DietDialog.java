package pl.renrezo.views;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import pl.renrezo.R;

/**
 * Alert dialog z opisem poszczególnych diet zawierający standardowy zestaw pytań
 */
public class DietDialog extends AlertDialog.Builder {

	private Integer dietImage;
	private Integer dietName;
	private Integer dietFor;
	private Integer dietHowWorks;
	private Integer dietTarget;
	private Integer dietWhy;
	private Integer dietHow;

	/**
	 * Konstruktory standardowe, można nowe dodawać jeśli trzeba będzie
	 *
	 * @param context context activity
	 */
	public DietDialog(Context context) {
		super(context);
	}

	public DietDialog(Context context, int resDietName, int resDietImage) {
		super(context);
		dietName = resDietName;
		dietImage = resDietImage;
	}

	/**
	 * Builds the view from the fields set so far, so it must run after every setter. Fields left
	 * null keep the layout's default content.
	 */
	private void init() {
		final LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.dialog_diet, null);
		setView(view);

		TextView textViewDietName = (TextView) view.findViewById(R.id.textViewDietName);
		ImageView imageViewDietImage = (ImageView) view.findViewById(R.id.imageViewDietImage);
		TextView textViewFor = (TextView) view.findViewById(R.id.textViewFor);
		TextView textViewHowWorks = (TextView) view.findViewById(R.id.textViewHowWorks);
		TextView textViewTarget = (TextView) view.findViewById(R.id.textViewTarget);
		TextView textViewWhy = (TextView) view.findViewById(R.id.textViewWhy);
		TextView textViewHow = (TextView) view.findViewById(R.id.textViewHow);

		if (dietName != null) {
			textViewDietName.setText(dietName);
		}

		if (dietImage != null) {
			Glide.with(getContext()).load(dietImage).into(imageViewDietImage);
		}

		if (dietFor != null) {
			textViewFor.setText(dietFor);
		}

		if (dietHowWorks != null) {
			textViewHowWorks.setText(dietHowWorks);
		}

		if (dietTarget != null) {
			textViewTarget.setText(dietTarget);
		}

		if (dietWhy != null) {
			textViewWhy.setText(dietWhy);
		}

		if (dietHow != null) {
			final CharSequence dietHowString = getContext().getResources().getText(R.string.dialog_diet_how);
			// The trailing space separates the label from the answer and counts in the span
			// offsets below.
			SpannableStringBuilder spanText = new SpannableStringBuilder(dietHowString + " ");
			CharSequence how = getContext().getResources().getText(dietHow);
			spanText.append(how);
			spanText.setSpan(new StyleSpan(Typeface.BOLD), 22, 41, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The span starts at the space after the label and ends at the end of the answer,
			// hence the +1. Example: a label of 10 chars and an answer of 5 give a span of 10 to
			// 16.
			spanText.setSpan(new StyleSpan(Typeface.BOLD), dietHowString.length(), dietHowString.length() + how.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanText.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.main_green)), dietHowString.length(), dietHowString.length() + how.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			textViewHow.setText(spanText);
		}

	}

	/**
	 * Resource id z nazwą diety
	 *
	 * @param dietName id resource
	 * @return instancja obiektu DietDialog
	 */
	public DietDialog setDietName(int dietName) {
		this.dietName = dietName;
		return this;
	}

	/**
	 * Resource id z obrazkiem reprezentującym daną dietę
	 *
	 * @param dietImage id resource
	 * @return instancja obiektu DietDialog
	 */
	public DietDialog setDietImage(int dietImage) {
		this.dietImage = dietImage;
		return this;
	}

	/**
	 * Odpowiedź na pytanie "dla kogo?"
	 *
	 * @param dietFor id resource
	 * @return instancja obiektu DietDialog
	 */
	public DietDialog setDietFor(Integer dietFor) {
		this.dietFor = dietFor;
		return this;
	}

	/**
	 * Odpowiedź na pytanie "czym jest?"
	 *
	 * @param dietHowWorks id resource
	 * @return instancja obiektu DietDialog
	 */
	public DietDialog setDietHowWorks(Integer dietHowWorks) {
		this.dietHowWorks = dietHowWorks;
		return this;
	}

	/**
	 * Odpowiedź na pytanie "dla czego?"
	 *
	 * @param dietTarget id resource
	 * @return instancja obiektu DietDialog
	 */
	public DietDialog setDietTarget(Integer dietTarget) {
		this.dietTarget = dietTarget;
		return this;
	}

	/**
	 * Odpowiedź na pytanie "dlacze?"
	 *
	 * @param dietWhy id resource
	 * @return instancja obiektu DietDialog
	 */
	public DietDialog setDietWhy(Integer dietWhy) {
		this.dietWhy = dietWhy;
		return this;
	}

	/**
	 * Odpowiedź na pytanie "jak?"
	 *
	 * @param dietHow id resource
	 * @return instancja obiektu DietDialog
	 */
	public DietDialog setDietHow(Integer dietHow) {
		this.dietHow = dietHow;
		return this;
	}

	/**
	 * Metoda służąca do pokazania okna dialogowego po załadowaniu wszystkich parametrów
	 *
	 * @return obiekt dialogu
	 */
	@Override
	public AlertDialog show() {
		init();
		return super.show();
	}
}
