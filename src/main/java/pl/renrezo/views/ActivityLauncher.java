/*
 * Splash screen that picks the next screen from stored preferences and the local database. A
 * logged-out user goes to ActivityLogin, and a logged-in user with no UsersQuestionarie row goes
 * to ActivityDietsList, each after one second. With a row, a set-up sync, canSync false and a
 * current stored version, the user goes to ActivityMain after the same delay. Otherwise GetAllData
 * runs with the progress bar left showing, and this screen starts no activity itself.
 */
package pl.renrezo.views;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.activeandroid.query.Select;

import java.util.Formatter;

import pl.renrezo.NetworkUtil;
import pl.renrezo.PreferecesHelper;
import pl.renrezo.R;
import pl.renrezo.Utils;
import pl.renrezo.api.GetAllData;
import pl.renrezo.objects.UsersQuestionarie;

public class ActivityLauncher extends ActivityBase {

    public void onStart() {
        super.onStart();
        overridePendingTransition(R.anim.slide_from_down,R.anim.slide_to_down);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);

        TextView textViewVersion = (TextView) findViewById(R.id.textViewVersion);
        // The version label is a fixed literal, not read from the package, so it changes only by
        // editing this line.
        textViewVersion.setText("2.0.2");

        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
        TextView lastUpdate = (TextView) findViewById(R.id.lastUpdate);
        String lastSyncString = new Formatter().format(getResources().getString(R.string.last_update), Utils.convertToDate(new PreferecesHelper(this).getLastUpdate())).toString();

        // The string is formatted even for a zero timestamp, but with 0 the layout's own text
        // stays.
        if(new PreferecesHelper(this).getLastUpdate() != 0)
            lastUpdate.setText(lastSyncString);

        PreferecesHelper preferecesHelper = new PreferecesHelper(this);

        if(preferecesHelper.getLogedIn()) {
            UsersQuestionarie usersQuestionarie = new Select()
                    .from(UsersQuestionarie.class)
                    .where("userid = ?", preferecesHelper.getUserId())
                    .executeSingle();

            if (usersQuestionarie == null) {
                progressBar.setVisibility(View.INVISIBLE);

                // new Handler() binds to this thread's looper, the main one during onCreate, so
                // the switch runs on the UI thread one second later, and finish drops the splash
                // from the back stack.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(ActivityLauncher.this, ActivityDietsList.class);
                        startActivity(intent);
                        finish();
                    }
                }, 1000);
            } else if (preferecesHelper.isSetupSync()) {
                // For example, with canSync false and a stored version of 5 against a current 5,
                // sync is skipped; after an upgrade to 6 the stored 5 is lower, so GetAllData runs
                // even though canSync is false.
                if (!NetworkUtil.canSync(this) && preferecesHelper.getLastVersion() >= Utils.getVersion(this)) {
                    progressBar.setVisibility(View.INVISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(ActivityLauncher.this, ActivityMain.class);
                            startActivity(intent);
                            finish();
                        }
                    }, 1000);
                } else {
                    new GetAllData(this, true).execute();
                }
            } else {
                // Without the setup-sync flag, every launch with a questionnaire row runs
                // GetAllData.
                new GetAllData(this, true).execute();
            }
        } else{
            progressBar.setVisibility(View.INVISIBLE);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(ActivityLauncher.this, ActivityLogin.class);
                    startActivity(intent);
                    finish();
                }
            }, 1000);
        }
    }
}
