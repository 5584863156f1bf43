/*
 * Presents five diets, each with an image and a button that opens a DietDialog describing it,
 * below a text with highlighted parts and above a button that moves on to ActivityQuestionarie.
 * All wiring happens once in onCreate, and the five button handlers differ only in the resource
 * ids they pass. It extends plain Activity, not ActivityBase, so the uncaught exception handler
 * that ActivityBase installs is not set up by this screen.
 */
package pl.renrezo.views;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import pl.renrezo.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ActivityDietsList extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain every view id looked up below; a missing one makes findViewById
        // return null, and the call that follows throws.
        setContentView(R.layout.activity_diets_list);

        ((ImageView)findViewById(R.id.refresh)).setVisibility(View.GONE);
        ((ImageView)findViewById(R.id.toggleMenu)).setVisibility(View.GONE);

        TextView gratulations = (TextView) findViewById(R.id.textViewGratulations);
        // Span bounds are character offsets into the string resource with an exclusive end: 35 to
        // 66 covers 31 characters made bold and green, and 270 to 311 covers 41 characters made
        // bold. Editing or translating the text shifts what they highlight, and a text shorter
        // than 311 characters makes setSpan throw IndexOutOfBoundsException.
        SpannableString gratulationsSpannable = new SpannableString(getResources().getString(R.string.activity_diets_gratulations));
        gratulationsSpannable.setSpan(new StyleSpan(Typeface.BOLD), 35, 66, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        gratulationsSpannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_green)), 35, 66, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        gratulationsSpannable.setSpan(new StyleSpan(Typeface.BOLD), 270, 311, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        gratulations.setText(gratulationsSpannable);

        // Glide loads each drawable asynchronously into its ImageView and ties the request to this
        // activity's lifecycle, so loads stop when the activity is destroyed.
        ImageView imageViewFit = (ImageView) findViewById(R.id.imageViewFit);
        Glide.with(this).load(R.drawable.fit).into(imageViewFit);

        ImageView imageViewAtherosclerosis = (ImageView) findViewById(R.id.imageViewAtherosclerosis);
        Glide.with(this).load(R.drawable.atherosclerosis).into(imageViewAtherosclerosis);

        ImageView imageViewHypertension = (ImageView) findViewById(R.id.imageViewHypertension);
        Glide.with(this).load(R.drawable.hypertension).into(imageViewHypertension);

        ImageView imageViewAllergies = (ImageView) findViewById(R.id.imageViewAllergies);
        Glide.with(this).load(R.drawable.allergies).into(imageViewAllergies);

        ImageView imageViewDiabetes = (ImageView) findViewById(R.id.imageViewDiabetes);
        Glide.with(this).load(R.drawable.diabetes).into(imageViewDiabetes);

        // Each tap builds a fresh DietDialog: chained setters take the name, the image and five
        // text-section resource ids before show is called. To add a diet, repeat the image load
        // and this block with its own ids, keeping the dialog image the same as the one loaded
        // into the list.
        ImageButton buttonFit = (ImageButton) findViewById(R.id.buttonFit);
        buttonFit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inside the listener, this is the listener itself, so the activity is passed
                // explicitly as the dialog's context.
                new DietDialog(ActivityDietsList.this)
                        .setDietName(R.string.activity_diest_header_fit)
                        .setDietImage(R.drawable.fit)
                        .setDietFor(R.string.dialog_diet_fit_for)
                        .setDietHowWorks(R.string.dialog_diet_fit_how_works)
                        .setDietTarget(R.string.dialog_diet_fit_target)
                        .setDietWhy(R.string.dialog_diet_fit_why)
                        .setDietHow(R.string.dialog_diet_fit_how)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });

        // The four handlers below repeat the same chain with their own ids, so a change to the
        // dialog's options has to be made in all five.
        ImageButton buttonAtherosclerosis = (ImageButton) findViewById(R.id.buttonAtherosclerosis);
        buttonAtherosclerosis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DietDialog(ActivityDietsList.this)
                        .setDietName(R.string.activity_diest_header_atherosclerosis)
                        .setDietImage(R.drawable.atherosclerosis)
                        .setDietFor(R.string.dialog_diet_atherosclerosis_for)
                        .setDietHowWorks(R.string.dialog_diet_atherosclerosis_how_works)
                        .setDietTarget(R.string.dialog_diet_atherosclerosis_target)
                        .setDietWhy(R.string.dialog_diet_atherosclerosis_why)
                        .setDietHow(R.string.dialog_diet_atherosclerosis_how)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });

        ImageButton buttonHypertension = (ImageButton) findViewById(R.id.buttonHypertension);
        buttonHypertension.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DietDialog(ActivityDietsList.this)
                        .setDietName(R.string.activity_diest_header_hypertension)
                        .setDietImage(R.drawable.hypertension)
                        .setDietFor(R.string.dialog_diet_hypertension_for)
                        .setDietHowWorks(R.string.dialog_diet_hypertension_how_works)
                        .setDietTarget(R.string.dialog_diet_hypertension_target)
                        .setDietWhy(R.string.dialog_diet_hypertension_why)
                        .setDietHow(R.string.dialog_diet_hypertension_how)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });

        ImageButton buttonAllergies = (ImageButton) findViewById(R.id.buttonAllergies);
        buttonAllergies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DietDialog(ActivityDietsList.this)
                        .setDietName(R.string.activity_diest_header_allergies)
                        .setDietImage(R.drawable.allergies)
                        .setDietFor(R.string.dialog_diet_allergies_for)
                        .setDietHowWorks(R.string.dialog_diet_allergies_how_works)
                        .setDietTarget(R.string.dialog_diet_allergies_target)
                        .setDietWhy(R.string.dialog_diet_allergies_why)
                        .setDietHow(R.string.dialog_diet_allergies_how)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });

        ImageButton buttonDiabetes = (ImageButton) findViewById(R.id.buttonDiabetes);
        buttonDiabetes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DietDialog(ActivityDietsList.this)
                        .setDietName(R.string.activity_diest_header_diabetes)
                        .setDietImage(R.drawable.diabetes)
                        .setDietFor(R.string.dialog_diet_diabetes_for)
                        .setDietHowWorks(R.string.dialog_diet_diabetes_how_works)
                        .setDietTarget(R.string.dialog_diet_diabetes_target)
                        .setDietWhy(R.string.dialog_diet_diabetes_why)
                        .setDietHow(R.string.dialog_diet_diabetes_how)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });

        // Finishing removes this list from the back stack, so Back from ActivityQuestionarie does
        // not return to it.
        Button buttonGoNext = (Button) findViewById(R.id.buttonGoNext);
        buttonGoNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ActivityDietsList.this, ActivityQuestionarie.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Wraps the context with Calligraphy so its font handling applies to this screen's views.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
