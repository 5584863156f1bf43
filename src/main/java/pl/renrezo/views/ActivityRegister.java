/*
 * Registration screen that checks the sign-up fields with annotation rules and then creates the
 * account on the server. The Validator reads the annotated fields when the register button is
 * pressed; success leads to a connectivity check and a register request, and failure shows the
 * first broken rule in the error label. The agreement checkbox label holds a clickable link that
 * opens the terms in a dialog. A successful reply opens the login screen with a Registered flag
 * and closes this one.
 */
package pl.renrezo.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Checked;
import com.mobsandgeeks.saripaar.annotation.ConfirmPassword;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Password;

import java.util.List;

import pl.renrezo.NetworkUtil;
import pl.renrezo.R;
import pl.renrezo.api.APIRequests;
import pl.renrezo.api.RestCallback;
import pl.renrezo.objects.RestError;
import pl.renrezo.objects.RestUniversal;
import pl.renrezo.objects.register.User;
import pl.renrezo.validation.annotations.Phone;

import retrofit.client.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ActivityRegister extends AppCompatActivity implements Validator.ValidationListener{

    private TextView errorLabel;
    @NotEmpty(messageResId = R.string.form_validation_empty_name)
    private EditText nameEditText;
    @Email(messageResId = R.string.form_validation_wrong_email)
    private EditText emailEditText;

    /**
     * required = false lets the phone field stay empty without failing validation.
     */
    @Phone(messageResId = R.string.form_validation_wrong_phone, required = false)
    private EditText phoneEditText;

    /**
     * Passwords shorter than eight characters are rejected.
     */
    @Password(min=8, messageResId = R.string.form_validation_wrong_password)
    private EditText passwordEditText;
    @ConfirmPassword( messageResId = R.string.form_validation_wrong_rpassword)
    private EditText confirmPasswordEditText;

    /**
     * Both boxes must be ticked before the form is sent.
     */
    @Checked(messageResId = R.string.form_validation_accept_reg)
    private  CheckBox agreeCheckBox;
    @Checked(messageResId = R.string.form_validation_accept_age)
    private  CheckBox ageCheckBox;
    private Validator validator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);


        errorLabel = (TextView) findViewById(R.id.errorLabel);
        // The custom Phone rule is registered before the Validator is built so the phone field is
        // checked.
        Validator.registerAnnotation(Phone.class);
        this.validator = new Validator(this);
        this.validator.setValidationListener(this);


        nameEditText = (EditText) findViewById(R.id.name);
        emailEditText = (EditText) findViewById(R.id.email);
        phoneEditText = (EditText) findViewById(R.id.phone);
        passwordEditText = (EditText) findViewById(R.id.password);
        confirmPasswordEditText = (EditText) findViewById(R.id.rpassword);
        agreeCheckBox = (CheckBox) findViewById(R.id.checkBox);
        ageCheckBox = (CheckBox) findViewById(R.id.checkBoxAge);
        // The trailing space keeps the link text apart from the sentence before it, and it counts
        // toward the span start.
        String originalString = getResources().getString(R.string.form_register_reg) + " ";
        String linkString = getResources().getString(R.string.form_register_reg_url);
        SpannableStringBuilder agreeText = new SpannableStringBuilder();
        agreeText.append(originalString);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {

                // Opens the terms page in a dialog
                WebViewDialog cdd=new WebViewDialog(ActivityRegister.this, "http://terms.example/regulamin/?mobile=android");
                cdd.show();
            }
        };

        agreeText.append(linkString);
        // The span covers only the link part: with a seven-character sentence including its space
        // and a five-character link, it runs from 7 to 12.
        agreeText.setSpan(clickableSpan, originalString.length(), originalString.length()+ linkString.length(), 0);
        // Without this movement method, taps on the text would not reach the clickable span.
        agreeCheckBox.setMovementMethod(LinkMovementMethod.getInstance());
        agreeCheckBox.setText(agreeText, TextView.BufferType.SPANNABLE);


        Button registerButton = (Button) findViewById(R.id.registerButton);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the rules on the calling thread; the outcome arrives through
                // onValidationSucceeded or onValidationFailed.
                validator.validate();
            }
        });
    }



    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));

    }



    @Override
    public void onValidationSucceeded() {

        errorLabel.setText("");

        if (NetworkUtil.getConnectivityStatus(this) == NetworkUtil.TYPE_NOT_CONNECTED) {
            Toast.makeText(ActivityRegister.this, R.string.check_internet, Toast.LENGTH_LONG).show();
        } else {
            final ProgressDialog progress = new ProgressDialog(this);
            progress.setIndeterminate(true);
            progress.setCancelable(false);
            progress.show();

            APIRequests.UserService userService = APIRequests.getRestAdapter(this).create(APIRequests.UserService.class);
            // The +48 prefix is always added, so an empty optional phone is sent as the prefix
            // alone.
            userService.register (emailEditText.getText().toString(),"+48" +phoneEditText.getText().toString(), passwordEditText.getText().toString(),  nameEditText.getText().toString(), new RestCallback<RestUniversal<User>>() {
                @Override
                public void failure(RestError restError) {
                    // When the failure has no message, the dialog just closes and the form stays
                    // as it is.
                    if (restError.getErrors() != null && restError.getErrors().getMessage() != null) {
                        errorLabel.setText(restError.getErrors().getMessage());
                    }
                    progress.dismiss();
                }

                @Override
                public void success(RestUniversal<User> register, Response response) {
                    // A reply counts as success when it has no error object or the error has no
                    // message.
                    if (register.getErrors() == null || register.getErrors().getMessage() == null) {

                        Intent intent = new Intent(ActivityRegister.this, ActivityLogin.class);
                        Bundle b = new Bundle();
                        // Lets the login screen know it was opened right after a registration.
                        b.putBoolean("Registered", true);
                        intent.putExtras(b);

                        startActivity(intent);
                        finish();

                    } else {
                        errorLabel.setText(register.getErrors().getMessage());
                    }
                    // Dismissed on both branches; on success this happens after finish() has been
                    // called.
                    progress.dismiss();
                }

            });


        }

    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {

        // Only the first failed rule of the first invalid field is shown.
        errorLabel.setText(errors.get(0).getFailedRules().get(0).getMessage(this));


    }
}
