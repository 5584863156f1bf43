/*
 * Handles a password-reset link opened in the app: it reads a code from the link's path, sends it
 * to the server and then passes the server's message on to the login screen. Logged-in users are
 * sent to the launcher before the link is read. The login intent is built first and captured by
 * the request callback, which adds the extras "Activated" and "ActivatedMessage" to it, starts it
 * and closes this activity.
 */
package pl.renrezo.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

import pl.renrezo.PreferecesHelper;
import pl.renrezo.R;
import pl.renrezo.api.APIRequests;
import pl.renrezo.api.RestCallback;
import pl.renrezo.objects.RestError;
import pl.renrezo.objects.RestMessage;
import pl.renrezo.objects.RestUniversal;

import retrofit.client.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ActivityResetPassword extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_active);

		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
		final TextView message = (TextView) findViewById(R.id.message);

		Intent returnIntent = null;

		// Logged-out users continue to login; logged-in users are sent to the launcher at once.
		if (!new PreferecesHelper(this).getLogedIn()) {
			returnIntent = new Intent(this, ActivityLogin.class);
		}
		else {
			Toast.makeText(this, R.string.active_failed_user_loged_in, Toast.LENGTH_LONG).show();
			returnIntent = new Intent(this, ActivityLauncher.class);
			startActivity(returnIntent);
			// finish and return end onCreate here, so a logged-in user's link is never read or
			// sent.
			finish();
			return;
		}

		// returnIntent is reassigned in the branches above, so this final copy is what the
		// anonymous callback can capture.
		final Intent intent = returnIntent;
		final Uri data = getIntent().getData();

		// The link needs at least two path segments: the first selects the action and the second
		// carries the code. For the path /resetuj-haslo/abc, segment 0 is resetuj-haslo and
		// segment 1 is abc. Any other link makes no request, and the activity stays open.
		if (data != null && data.getPathSegments().size() > 1) {
			String path = data.getPathSegments().get(0);
			if (path.equals("resetuj-haslo")) {
				message.setText(getResources().getString(R.string.dialog_reset_password_active_wait));
				List<String> params = data.getPathSegments();
				String code = params.get(1);
				// The result arrives later in the callback below, which completes the flow;
				// onCreate itself does nothing more after this call.
				APIRequests.getRestAdapter(this).create(APIRequests.UserService.class).activeResetPassword(code,
                        new RestCallback<RestUniversal<RestMessage>>() {
                            @Override
                            public void success(RestUniversal<RestMessage> userMessageRestObject, Response response) {
                                progressBar.setVisibility(ProgressBar.INVISIBLE);
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("Activated", true);
                                // A successful response can still carry errors, and their message
                                // is used before the data message. Both branches set Activated to
                                // true.
                                if (userMessageRestObject.getErrors() != null) {
                                    bundle.putString("ActivatedMessage", userMessageRestObject.getErrors().getMessage());
                                }
                                else {
                                    bundle.putString("ActivatedMessage", userMessageRestObject.getData().getMessage());
                                }
                                // The bundle's extras are added to the login intent, which is then
                                // started, and finish removes this activity from the back stack.
                                intent.putExtras(bundle);
                                startActivity(intent);
                                finish();
                            }

                            @Override
                            public void failure(RestError error) {
                                progressBar.setVisibility(ProgressBar.INVISIBLE);
                                // The activity only moves on if the failure carries error details.
                                // Otherwise it stays open with the progress bar hidden and shows
                                // that the request failed.
                                if (error.getErrors() != null) {
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("Activated", true);
                                    bundle.putString("ActivatedMessage", error.getErrors().getMessage());
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    finish();
                                }
                                else {
                                    message.setText(R.string.unknown_error);
                                }
                            }
                        });
			}
		}

	}

    /**
     * Wraps the base context with Calligraphy so that its font handling applies to this activity's
     * views.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
