/*
 * Handles an account activation link for a logged-out user, while a logged-in user is sent to
 * ActivityLauncher with a toast. For a matching link, the path's second and third segments go to
 * activeAccount. Either callback hides the progress bar and forwards to ActivityLogin with the
 * extras Activated and ActivatedMessage, finishing this screen. A link that does not match leaves
 * the screen open and sends no request.
 */
package pl.renrezo.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

import pl.renrezo.PreferecesHelper;
import pl.renrezo.R;
import pl.renrezo.api.APIRequests;
import pl.renrezo.api.RestCallback;
import pl.renrezo.objects.Active;
import pl.renrezo.objects.RestError;
import pl.renrezo.objects.RestUniversal;

import retrofit.client.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ActivityActive extends AppCompatActivity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active);
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
        final TextView message = (TextView) findViewById(R.id.message);

        Intent intent;
        final PreferecesHelper preferecesHelper = new PreferecesHelper(this);
        if(!preferecesHelper.getLogedIn())
            intent = new Intent(ActivityActive.this, ActivityLogin.class);
        else{
            intent = new Intent(ActivityActive.this, ActivityLauncher.class);
            Toast.makeText(this, R.string.active_failed_user_loged_in, Toast.LENGTH_LONG).show();
            startActivity(intent);
            finish();
            // Returning skips the link handling, so an activation is never requested while a user
            // is logged in.
            return;
        }

        Uri data = getIntent().getData();
        final Intent finalIntent = intent;
        // Needs at least three segments with "activate" first: the path /activate/42/abc gives
        // [activate, 42, abc], so 42 and abc are sent and any later segments are ignored.
        // Otherwise nothing here hides the progress bar or changes the message.
        if(data != null && data.getPathSegments().size() > 2 && data.getPathSegments().get(0).equals("activate")) {
            message.setText(getResources().getString(R.string.active_wait));
            List<String> params = data.getPathSegments();
            final APIRequests.UserService api = APIRequests.getRestAdapter(this).create(APIRequests.UserService.class);
            // The callbacks run later, so the views and the target intent are captured as final
            // locals.
            api.activeAccount(params.get(1), params.get(2), new RestCallback<RestUniversal<Active>>() {
                @Override
                public void failure(RestError error) {
                    progressBar.setVisibility(View.INVISIBLE);
                    // Without an errors body nothing is forwarded: the screen stays open and shows
                    // that the request failed.
                    if(error.getErrors() != null) {
                        // Uses the same two keys as success, so ActivityLogin receives Activated
                        // set to true even when the request failed with an errors body.
                        Bundle extras = new Bundle();
                        extras.putBoolean("Activated", true);
                        extras.putString("ActivatedMessage", error.getErrors().getMessage());
                        finalIntent.putExtras(extras);
                        startActivity(finalIntent);
                        finish();
                    } else
                        message.setText(R.string.unknown_error);
                }

                @Override
                public void success(RestUniversal<Active> activeRest, Response response) {
                    progressBar.setVisibility(View.INVISIBLE);
                    Bundle extras = new Bundle();
                    extras.putBoolean("Activated", true);
                    // An errors object inside a successful response takes precedence over the data
                    // message.
                    if(activeRest.getErrors() != null)
                        extras.putString("ActivatedMessage", activeRest.getErrors().getMessage());
                    else
                        extras.putString("ActivatedMessage", activeRest.getData().getMessage());
                    finalIntent.putExtras(extras);
                    startActivity(finalIntent);
                    // Finishing keeps Back on the login screen from returning here.
                    finish();
                }
            });
        }
    }

    /**
     * Wraps the context with Calligraphy so its font handling applies to this screen's views.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
