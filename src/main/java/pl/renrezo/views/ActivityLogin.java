package pl.renrezo.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Delete;

import java.lang.reflect.UndeclaredThrowableException;

import pl.renrezo.NetworkUtil;
import pl.renrezo.PreferecesHelper;
import pl.renrezo.R;
import pl.renrezo.RenreZo;
import pl.renrezo.api.APIRequests;
import pl.renrezo.api.MyErrorHandler;
import pl.renrezo.api.RestCallback;
import pl.renrezo.objects.Login;
import pl.renrezo.objects.RestError;
import pl.renrezo.objects.RestMessage;
import pl.renrezo.objects.RestUniversal;
import pl.renrezo.objects.UsersQuestionarie;

import retrofit.RetrofitError;
import retrofit.client.Response;

import signin.SignIn;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Login by e-mail and password, Facebook or Google. The three login calls block, so LoginTask runs
 * them off the main thread. On success the session and the questionnaire are stored and the
 * launcher decides where to go.
 */
public class ActivityLogin extends ActivityBase {

    private TextView errorLabel;
    private TextView textViewMessage;
    private EditText emailEditText;
    private EditText passwordEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        errorLabel = (TextView) findViewById(R.id.errorLabel);
        textViewMessage = (TextView) findViewById(R.id.textViewMessage);
        emailEditText = (EditText) findViewById(R.id.email);
        passwordEditText = (EditText) findViewById(R.id.password);

        showMessage(getIntent().getExtras());

        Button loginButton = (Button) findViewById(R.id.loginButton);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(passwordEditText.getText().toString())) {
                    errorLabel.setText(R.string.login_empty_password);
                } else {
                    login("email");
                }
            }
        });

        // The sign-in stand-in takes the e-mail typed in the form as the chosen account.
        FacebookButton facebookButton = (FacebookButton) findViewById(R.id.facebookButton);
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login("facebook");
            }
        });

        Button googleButton = (Button) findViewById(R.id.googleButton);
        googleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login("google");
            }
        });

        TextView forgotPassword = (TextView) findViewById(R.id.forgotPassword);
        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPassword();
            }
        });

        // Registration opens a new login screen when it succeeds, so this one is closed.
        TextView registerLink = (TextView) findViewById(R.id.registerLink);
        registerLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityLogin.this, ActivityRegister.class));
                finish();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * The screens that open login say why: Registered (ActivityRegister), Activated with
     * ActivatedMessage (activation and password-reset links), PremiumEnd, Unauthorized and
     * NoConnectivity (MyErrorHandler, GetAllData).
     */
    private void showMessage(Bundle extras) {
        if (extras == null) {
            return;
        }

        String message = null;
        if (extras.getBoolean("Registered")) {
            message = getString(R.string.login_message_registered);
        } else if (extras.getBoolean("Activated")) {
            message = extras.getString("ActivatedMessage");
        } else if (extras.getBoolean("PremiumEnd")) {
            message = getString(R.string.login_message_premium_end);
        } else if (extras.getBoolean("Unauthorized")) {
            message = getString(R.string.login_message_unauthorized);
        } else if (extras.getBoolean("NoConnectivity")) {
            message = getString(R.string.login_message_no_connectivity);
        }

        if (message != null) {
            textViewMessage.setText(message);
            textViewMessage.setVisibility(View.VISIBLE);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    private void login(String provider) {
        errorLabel.setText("");
        if (TextUtils.isEmpty(emailEditText.getText().toString())) {
            errorLabel.setText(R.string.login_empty_email);
        } else if (NetworkUtil.getConnectivityStatus(this) == NetworkUtil.TYPE_NOT_CONNECTED) {
            Toast.makeText(this, R.string.check_internet, Toast.LENGTH_LONG).show();
        } else {
            new LoginTask().execute(provider, emailEditText.getText().toString(), passwordEditText.getText().toString());
        }
    }

    /**
     * The server's message for the e-mail typed in the form is shown; the link itself goes by
     * e-mail.
     */
    private void resetPassword() {
        errorLabel.setText("");
        String email = emailEditText.getText().toString();
        if (TextUtils.isEmpty(email)) {
            errorLabel.setText(R.string.login_reset_empty_email);
            return;
        }
        if (NetworkUtil.getConnectivityStatus(this) == NetworkUtil.TYPE_NOT_CONNECTED) {
            Toast.makeText(this, R.string.check_internet, Toast.LENGTH_LONG).show();
            return;
        }

        final ProgressDialog progress = new ProgressDialog(this);
        progress.setIndeterminate(true);
        progress.setCancelable(false);
        progress.show();

        APIRequests.getRestAdapter(this).create(APIRequests.UserService.class).resetPassword(email, new RestCallback<RestUniversal<RestMessage>>() {
            @Override
            public void success(RestUniversal<RestMessage> restMessage, Response response) {
                progress.dismiss();
                if (restMessage.getErrors() != null) {
                    showError(restMessage.getErrors().getMessage());
                } else if (restMessage.getData() != null && restMessage.getData().getMessage() != null) {
                    textViewMessage.setText(restMessage.getData().getMessage());
                    textViewMessage.setVisibility(View.VISIBLE);
                    Toast.makeText(ActivityLogin.this, restMessage.getData().getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void failure(RestError restError) {
                progress.dismiss();
                showError(restError.getErrors() != null ? restError.getErrors().getMessage() : null);
            }
        });
    }

    private void showError(String message) {
        if (message != null) {
            errorLabel.setText(message);
        } else {
            errorLabel.setText(R.string.unknown_error);
        }
    }

    /**
     * Stores the session, the user's questionnaire (tagged with the user id, as the launcher looks
     * it up) and opens the launcher.
     */
    private void loginSucceeded(Login login) {
        PreferecesHelper preferecesHelper = new PreferecesHelper(this);
        preferecesHelper.setApiKey(login.getApiKey().getKey());
        preferecesHelper.setUserId(login.getUser().getId());
        preferecesHelper.setLogedIn(true);
        // A new session starts on the own account, not on a family member viewed before.
        RenreZo.getInstance().setUser(true, 0);

        UsersQuestionarie usersQuestionarie = login.getUsersQuestionarie();
        // An unfilled questionnaire has no weight, as FamilyAdapter checks; the launcher then
        // opens the diets introduction.
        if (usersQuestionarie != null && usersQuestionarie.getWeight() != 0) {
            new Delete().from(UsersQuestionarie.class).where("userid = ?", preferecesHelper.getUserId()).execute();
            usersQuestionarie.setUserid(preferecesHelper.getUserId());
            usersQuestionarie.save();
        }

        Intent intent = new Intent(this, ActivityLauncher.class);
        startActivity(intent);
        finish();
    }

    /**
     * params: provider ("email", "facebook" or "google"), e-mail, password. The result is the
     * server's answer, or the exception the call ended with.
     */
    private class LoginTask extends AsyncTask<String, Void, Object> {

        private ProgressDialog progress;

        @Override
        protected void onPreExecute() {
            progress = new ProgressDialog(ActivityLogin.this);
            progress.setIndeterminate(true);
            progress.setCancelable(false);
            progress.show();
        }

        @Override
        protected Object doInBackground(String... params) {
            APIRequests.UserService userService = APIRequests.getRestAdapter(ActivityLogin.this).create(APIRequests.UserService.class);
            try {
                if ("facebook".equals(params[0])) {
                    return userService.loginUserFacebook(SignIn.token("facebook", params[1]));
                } else if ("google".equals(params[0])) {
                    return userService.loginUserGoogle(SignIn.token("google", params[1]));
                } else {
                    return userService.loginUser(params[1], params[2]);
                }
            } catch (Exception e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            if (progress.isShowing()) {
                progress.dismiss();
            }

            if (result instanceof RestUniversal) {
                RestUniversal<Login> login = (RestUniversal<Login>) result;
                if (login.getErrors() == null && login.getData() != null) {
                    loginSucceeded(login.getData());
                } else {
                    showError(login.getErrors() != null ? login.getErrors().getMessage() : null);
                }
                return;
            }

            // A checked exception from the error handler reaches here wrapped by the proxy.
            Throwable error = result instanceof UndeclaredThrowableException ? ((Throwable) result).getCause() : (Throwable) result;
            if (error instanceof MyErrorHandler.RenreZoErrorException) {
                // MyErrorHandler has already opened the next screen and closed this one.
                return;
            }

            String message = null;
            if (error instanceof RetrofitError) {
                try {
                    RestUniversal body = (RestUniversal) ((RetrofitError) error).getBodyAs(RestUniversal.class);
                    if (body != null && body.getErrors() != null) {
                        message = body.getErrors().getMessage();
                    }
                } catch (RuntimeException e) {
                    // The body was not the API's JSON; the generic message is shown.
                }
            }
            showError(message);
        }
    }
}
