/*
 * Shows the health questionnaire a signed-in user must complete, or skips it when the server
 * already holds one. onCreate first asks the server for a stored questionnaire: if one comes back,
 * it is saved locally under the current user id, background sync is scheduled and the launcher
 * opens; if none exists, the disease list is fetched on a worker thread and handed to a
 * main-thread Handler that fills the list view. Pressing the button runs the annotation rules on
 * the fields; on success the answers are sent, then the target weight, and only after both succeed
 * does the launcher open. diseasesData, set by the handler, is what onValidationSucceeded reads to
 * turn the checked row into a disease id.
 */
package pl.renrezo.views;

import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Digits;
import com.mobsandgeeks.saripaar.annotation.Max;
import com.mobsandgeeks.saripaar.annotation.Min;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Select;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.renrezo.NetworkUtil;
import pl.renrezo.PreferecesHelper;
import pl.renrezo.R;
import pl.renrezo.Utils;
import pl.renrezo.adapters.DiseasesAdapter;
import pl.renrezo.api.APIRequests;
import pl.renrezo.api.RestCallback;
import pl.renrezo.background.BackgroundManager;
import pl.renrezo.objects.RestError;
import pl.renrezo.objects.RestUniversal;
import pl.renrezo.objects.UsersQuestionarie;
import pl.renrezo.objects.diseases.Disease;
import pl.renrezo.objects.diseases.Diseases;
import pl.renrezo.objects.questionarie.UserQuestionarie;
import pl.renrezo.objects.questionarie.UserTarget;
import pl.renrezo.objects.questionarie.UsersQuestionarieSave;
import pl.renrezo.validation.annotations.Time;

import retrofit.client.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ActivityQuestionarie extends AppCompatActivity implements Validator.ValidationListener {

    private TextView errorLabel;
    private ScrollView scrollView;
    /**
     * At most two integer digits, so an accepted age lies between 0 and 99.
     */
    @NotEmpty(messageResId = R.string.form_questionarie_validation_age)
    @Digits(integer = 2, messageResId = R.string.form_questionarie_validation_age)
    private TextView ageTextView;
    /**
     * Weight must be within 40 to 200, and the field gets a message of its own for each end of
     * that range.
     */
    @NotEmpty(messageResId = R.string.form_questionarie_validation_weight)
    @Min(messageResId = R.string.form_questionarie_validation_weight_min, value = 40)
    @Max(messageResId = R.string.form_questionarie_validation_weight_max, value = 200)
    @Digits(integer = 3, messageResId = R.string.form_questionarie_validation_weight)
    private TextView weightTextView;
    @NotEmpty(messageResId = R.string.form_questionarie_validation_height)
    @Digits(integer = 3, messageResId = R.string.form_questionarie_validation_height)
    private TextView heightTextView;
    /**
     * Same range and messages as the current weight, though with the target-weight texts for empty
     * or non-numeric input.
     */
    @NotEmpty(messageResId = R.string.form_questionarie_validation_target_weight)
    @Min(messageResId = R.string.form_questionarie_validation_weight_min, value = 40)
    @Max(messageResId = R.string.form_questionarie_validation_weight_max, value = 200)
    @Digits(integer = 3, messageResId = R.string.form_questionarie_validation_target_weight)
    private TextView targetWeightTextView;

    /**
     * The selected position itself is sent as the gender code, so the order of the gender string
     * array decides the codes.
     */
    @Select(messageResId = R.string.form_questionarie_validation_gender)
    private Spinner spinnerGender;

    /**
     * The exercise code sent is this spinner's position minus one.
     */
    @Select(messageResId = R.string.form_questionarie_validation_exercise)
    private Spinner spinnerExercise;
    /**
     * Each meal field carries the custom Time rule, which is registered in onCreate before the
     * Validator is built.
     */
    @Time(messageResId = R.string.form_questionarie_validation_meals_breakfast)
    private EditText mealsBreakfast;

    @Time(messageResId = R.string.form_questionarie_validation_meals_second_breakfast)
    private  EditText mealsSecondBreakfast;

    @Time(messageResId = R.string.form_questionarie_validation_meals_dinner)
    private  EditText mealsDinner;

    @Time(messageResId = R.string.form_questionarie_validation_meals_tea)
    private  EditText mealsTea;

    @Time(messageResId = R.string.form_questionarie_validation_meals_supper)
    private  EditText mealsSupper;
    /**
     * Its checked row is mapped to a disease id through diseasesData on submit.
     */
    private ListView listViewDiseases;
    private Validator validator;
    /**
     * One service instance, built in onCreate, serves the fetch, both saves and the worker-thread
     * disease loads.
     */
    private APIRequests.UserService userService;
    /**
     * Stays null until the handler receives a disease list; its indexes match the list view rows
     * because the same list is given to the adapter.
     */
    private ArrayList<Disease> diseasesData;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionarie);
        scrollView = (ScrollView) findViewById(R.id.register_form);
        listViewDiseases = (ListView) findViewById(R.id.listViewDiseases);
        userService =  APIRequests.getRestAdapter(this).create(APIRequests.UserService.class);

        // Not cancelable; each outcome of the first request, and each outcome of the disease load,
        // dismisses it.
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setIndeterminate(true);
        progress.setCancelable(false);
        progress.show();
        // Built on the main thread, so handleMessage runs there and may touch views even though
        // the message comes from a worker thread.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The worker threads put a Diseases object in msg.obj, or null when the list could
                // not be loaded.
                if (msg.obj == null) {
                    progress.dismiss();
                    Toast.makeText(ActivityQuestionarie.this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                Diseases diseases = (Diseases) msg.obj;
                // The headers are part of this list, so header rows take positions too.
                diseasesData = diseases.getAllWithHeaders(ActivityQuestionarie.this);
                DiseasesAdapter dataAdapter = new DiseasesAdapter(ActivityQuestionarie.this, diseasesData);
                listViewDiseases.setAdapter(dataAdapter);
                // Checks the last entry up front so a row is always selected before submit; it
                // calls getAllWithHeaders a second time just to get the size.
                listViewDiseases.setItemChecked(diseases.getAllWithHeaders(ActivityQuestionarie.this).size()-1,true);
                // Called after the adapter is set so the helper can work from the list's rows.
                Utils.setListViewHeightBasedOnChildren(listViewDiseases);
                progress.dismiss();
            }
        };


        // Asks whether the server already holds a questionnaire for this user; the answer decides
        // between skipping ahead and showing the form with diseases.
        userService.getQuestionarie(new RestCallback<RestUniversal<UsersQuestionarie>>() {
            @Override
            public void failure(final RestError restError) {
                // A failure carrying an error body ends here: the dialog closes, diseasesData
                // stays null and a later submit only shows the unknown-error toast.
                if (restError.getErrors() != null) {
                    progress.dismiss();
                    Toast.makeText(ActivityQuestionarie.this, restError.getErrors().getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    // With no error body the form is still shown, so the disease list is loaded on
                    // a worker thread instead.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Message msg = new Message();
                            try {
                                // getDiseases returns its result directly, so it blocks and must
                                // run off the main thread.
                                msg.obj = userService.getDiseases().getData();
                            } catch (RuntimeException e) {
                                // A failed request leaves msg.obj null for the handler.
                            }
                            handler.sendMessage(msg);
                        }
                    });

                    thread.start();
                }
            }

            @Override
            public void success(final RestUniversal<UsersQuestionarie> usersQuestionarieRestUniversal, Response response) {

                if (usersQuestionarieRestUniversal.getErrors() == null) {
                    // A successful reply with no data means no questionnaire is stored yet, so the
                    // form is needed.
                    if(usersQuestionarieRestUniversal.getData()==null){
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Message msg = new Message();
                                try {
                                    msg.obj = userService.getDiseases().getData();
                                } catch (RuntimeException e) {
                                    // A failed request leaves msg.obj null for the handler.
                                }
                                handler.sendMessage(msg);
                            }
                        });

                        thread.start();
                    }else {
                        // A stored questionnaire is kept locally under the signed-in user's id,
                        // and the form is skipped entirely.
                        PreferecesHelper preferecesHelper = new PreferecesHelper(ActivityQuestionarie.this);
                        UsersQuestionarie usersQuestionarie = usersQuestionarieRestUniversal.getData();
                        usersQuestionarie.setUserid(preferecesHelper.getUserId());
                        usersQuestionarie.save();
                        progress.dismiss();
                        new BackgroundManager(ActivityQuestionarie.this).setBackgroundSync();
                        final Intent intent = new Intent(ActivityQuestionarie.this, ActivityLauncher.class);
                        // The same AfterLogin extra is sent when the form is filled in below.
                        intent.putExtra("AfterLogin", true);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    progress.dismiss();
                    Toast.makeText(ActivityQuestionarie.this, usersQuestionarieRestUniversal.getErrors().getMessage(), Toast.LENGTH_SHORT).show();
                }

            }

        });


        RelativeLayout actionbar = (RelativeLayout) findViewById(R.id.actionbar);
        actionbar.findViewById(R.id.toggleMenu).setVisibility(View.GONE);
        actionbar.findViewById(R.id.refresh).setVisibility(View.GONE);

        errorLabel = (TextView) findViewById(R.id.errorLabel);
        // Registered so the validator knows how to check the @Time fields.
        Validator.registerAnnotation(Time.class);
        validator = new Validator(this);
        validator.setValidationListener(this);

        ageTextView = (EditText) findViewById(R.id.age);
        weightTextView = (EditText) findViewById(R.id.weight);
        heightTextView = (EditText) findViewById(R.id.height);
        spinnerGender = (Spinner) findViewById(R.id.spinnerGender);
        spinnerExercise = (Spinner) findViewById(R.id.spinnerExercise);


        String[] gender = getResources().getStringArray(R.array.form_questionarie_gender);
        ArrayAdapter<String> genderAdapter = new ArrayAdapter<String>(this, R.layout.spinner_dropdown_item, gender);

        genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerGender.setAdapter(genderAdapter);

        String[] exercise = getResources().getStringArray(R.array.form_questionarie_exercise);
        ArrayAdapter<String> exerciseAdapter = new ArrayAdapter<String>(this, R.layout.spinner_dropdown_item, exercise);

        exerciseAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerExercise.setAdapter(exerciseAdapter);
        mealsBreakfast = (EditText) findViewById(R.id.mealsBreakfast);
        mealsBreakfast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(mealsBreakfast);
            }
        });
        mealsSecondBreakfast = (EditText) findViewById(R.id.mealsSecondBreakfast);
        mealsSecondBreakfast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(mealsSecondBreakfast);
            }
        });

        mealsDinner = (EditText) findViewById(R.id.mealsDinner);
        mealsDinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(mealsDinner);
            }
        });

        mealsTea = (EditText) findViewById(R.id.mealsTea);
        mealsTea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(mealsTea);
            }
        });
        mealsSupper = (EditText) findViewById(R.id.mealsSupper);
        mealsSupper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(mealsSupper);
            }
        });

        targetWeightTextView = (EditText) findViewById(R.id.targetWeight);


        Button registerButton = (Button) findViewById(R.id.registerButton);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing true runs the rules asynchronously; the outcome comes back through
                // onValidationSucceeded or onValidationFailed.
                validator.validate(true);
            }
        });
    }



    /**
     * The field must already hold text such as 7:30, because its hour and minute parts are parsed
     * to set where the 24-hour picker starts.
     */
    private void showTimePicker(final EditText editTextView){
        String timeparts [] = editTextView.getText().toString().split(":");
        TimePickerDialog mTimePicker;
        mTimePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                // Hours are written unpadded and minutes padded to two digits, so 7 and 5 become
                // 7:05, which the next call can split and parse again.
                editTextView.setText( selectedHour + ":" + String.format("%02d", selectedMinute));
            }
        }, Integer.parseInt(timeparts[0]), Integer.parseInt(timeparts[1]), true);
        // Every meal field's picker gets the breakfast title.
        mTimePicker.setTitle(R.string.form_questionarie_meals_breakfast);
        mTimePicker.show();
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));

    }

    @Override
    public void onValidationSucceeded() {

        // Clears any message left by an earlier failed validation.
        errorLabel.setText("");
        // Without the diseases list (its loading failed) no disease can be chosen, so nothing is sent.
        if (diseasesData == null) {
            Toast.makeText(ActivityQuestionarie.this, R.string.unknown_error, Toast.LENGTH_LONG).show();
            return;
        }

        UserQuestionarie usersQuestionarie = new UserQuestionarie();
        usersQuestionarie.setGender(spinnerGender.getSelectedItemPosition());
        // The rules have already checked that these fields hold digits, so the number parsing here
        // relies on validation passing first.
        usersQuestionarie.setAge (Integer.valueOf(ageTextView.getText().toString()));
        usersQuestionarie.setWeight  (Integer.valueOf(weightTextView.getText().toString()));
        usersQuestionarie.setHeight  (Integer.valueOf(heightTextView.getText().toString()));

        // Position 2, for example, is sent as exercise 1.
        usersQuestionarie.setExercise(spinnerExercise.getSelectedItemPosition()-1);

        // Keys 1 to 5 follow the meal order from breakfast to supper, and each value is the text
        // the picker wrote.
        Map<Integer, String> meals = new HashMap<Integer, String>();
        meals.put(1, mealsBreakfast.getText().toString());
        meals.put(2, mealsSecondBreakfast.getText().toString());
        meals.put(3, mealsDinner.getText().toString());
        meals.put(4, mealsTea.getText().toString());
        meals.put(5, mealsSupper.getText().toString());
        usersQuestionarie.setMeals (meals);
        Map<Integer, Integer> diseasesMap = new HashMap<Integer, Integer>();
        // Only one disease is sent, under key 1, taken from the row that is checked in the list.
        diseasesMap.put(1, diseasesData.get(listViewDiseases.getCheckedItemPosition()).getDId());
        usersQuestionarie.setUserDiseases (diseasesMap);

        // The target weight is not part of the questionnaire; it goes out in a second request once
        // the first succeeds.
        final UserTarget userTarget = new UserTarget();
        userTarget.setTargetWeight (Integer.valueOf(targetWeightTextView.getText().toString()));

        // The connectivity check runs only after the payload is built, so an offline user sees the
        // toast and can press the button again.
        if (NetworkUtil.getConnectivityStatus(this) == NetworkUtil.TYPE_NOT_CONNECTED) {
            Toast.makeText(ActivityQuestionarie.this, R.string.check_internet, Toast.LENGTH_LONG).show();
        } else {
            final ProgressDialog progress = new ProgressDialog(this);
            progress.setIndeterminate(true);
            progress.setCancelable(false);
            progress.show();

            Log.d("meals", meals.toString());
            Log.d("usersQuestionarie", usersQuestionarie.toString());


            // The questionnaire is saved first, and the target weight is saved from inside its
            // success callback, so the two requests never overlap.
            userService.saveQuestionarie( usersQuestionarie, new RestCallback<RestUniversal<UsersQuestionarieSave>>() {
                @Override
                public void failure(RestError restError) {
                    // Uses the server message when there is one, and falls back to the generic
                    // error otherwise.
                    if (restError.getErrors() != null && restError.getErrors().getMessage() != null){
                        Toast.makeText(ActivityQuestionarie.this, restError.getErrors().getMessage(), Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(ActivityQuestionarie.this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
                    }
                    progress.dismiss();
                }

                @Override
                public void success(RestUniversal<UsersQuestionarieSave> rest, Response response) {

                    if (rest.getErrors() == null) {
                        // Reached only after the server accepted the questionnaire without errors.
                        userService.saveTargetWeight(userTarget, new RestCallback<RestUniversal<UsersQuestionarieSave>>() {
                            @Override
                            public void failure(RestError restError) {

                                if (restError.getErrors() != null && restError.getErrors().getMessage() != null){
                                    Toast.makeText(ActivityQuestionarie.this, restError.getErrors().getMessage(), Toast.LENGTH_SHORT).show();
                                }else{
                                    Toast.makeText(ActivityQuestionarie.this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
                                }
                                progress.dismiss();
                            }

                            @Override
                            public void success(RestUniversal<UsersQuestionarieSave> rest, Response response) {
                                if (rest.getErrors() == null) {
                                    PreferecesHelper preferecesHelper = new PreferecesHelper(ActivityQuestionarie.this);
                                    // The local copy holds only gender, age, weight, height and
                                    // exercise; meals, the disease and the target weight are sent
                                    // but not stored locally here.
                                    UsersQuestionarie  moreUserQuestionarie = new UsersQuestionarie(usersQuestionarie.getGender(),usersQuestionarie.getAge (),usersQuestionarie.getWeight  (),usersQuestionarie.getHeight  (),usersQuestionarie.getExercise());
                                    moreUserQuestionarie.setUserid(preferecesHelper.getUserId());
                                    moreUserQuestionarie.save();
                                    progress.dismiss();
                                    // Sync is scheduled only after both requests succeed, just as
                                    // on the path where a stored questionnaire is found.
                                    new BackgroundManager(ActivityQuestionarie.this).setBackgroundSync();
                                    final Intent intent = new Intent(ActivityQuestionarie.this, ActivityLauncher.class);
                                    intent.putExtra("AfterLogin", true);
                                    startActivity(intent);
                                    finish();


                                }else {
                                    // Unlike the other error branches, an error with no message
                                    // closes the dialog without any toast.
                                    if (rest.getErrors().getMessage() != null) {
                                        Toast.makeText(ActivityQuestionarie.this, rest.getErrors().getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                    progress.dismiss();

                                }
                            }
                        });


                    }else {
                        // The questionnaire was rejected, so the target weight request is never
                        // sent.
                        if (rest.getErrors().getMessage() != null) {
                            Toast.makeText(ActivityQuestionarie.this, rest.getErrors().getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(ActivityQuestionarie.this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
                        }
                        progress.dismiss();
                    }
                }
            });


        }
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {

        Log.d("onValidationFailed", errors.toString());
        // Hides the keyboard from the focused field so the error label and toast are visible.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            view.clearFocus();
            // Clearing focus can move it to another view, so the new holder is cleared too.
            if (this.getCurrentFocus() != null) {
                this.getCurrentFocus().clearFocus();
            }
        }

        // Only the first failed rule of the first invalid field is shown, in both the label and
        // the toast.
        errorLabel.setText(errors.get(0).getFailedRules().get(0).getMessage(this));
        Toast.makeText(this, errors.get(0).getFailedRules().get(0).getMessage(this), Toast.LENGTH_LONG).show();

    }
}
