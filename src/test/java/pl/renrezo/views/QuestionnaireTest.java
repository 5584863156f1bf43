/*
 * Drives the diets introduction and the questionnaire screens under Robolectric against the test
 * server reached through TestSupport.call. login creates an account, opens a session and stores
 * its key, user id and logged-in flag in the application's PreferecesHelper, which the activities
 * built afterwards read. filledForm waits for the asynchronous diseases list and types a set of
 * valid answers. The tests then check three things: where the answers end up, both in the local
 * UsersQuestionarie table and on the server, with a half-day sync alarm scheduled; that each wrong
 * answer shows its own message and nothing is posted; and that a failing diseases request still
 * closes the progress dialog.
 */
package pl.renrezo.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.renrezo.TestSupport.call;
import static pl.renrezo.TestSupport.idleUntil;
import static pl.renrezo.TestSupport.nextStarted;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import pl.renrezo.PreferecesHelper;
import pl.renrezo.R;
import pl.renrezo.TestSupport;
import pl.renrezo.Utils;
import pl.renrezo.api.APIRequests;
import pl.renrezo.background.BackgroundReceiver;
import pl.renrezo.objects.UsersQuestionarie;
import pl.renrezo.objects.diseases.Disease;

import retrofit.RetrofitError;

/** Jobs 6 and 7: the diets introduction and the questionnaire, with its validation rules. */
@RunWith(RobolectricTestRunner.class)
public class QuestionnaireTest {

    /**
     * The URL handed to the network error that the last test's proxy throws.
     */
    private static final String BASE = TestSupport.BASE;

    /** A logged-in premium account without a questionnaire; its API key. */
    private static String login(String email) {
        // The password here must match the one posted to the sessions endpoint on the next line.
        TestSupport.account(email, "tajnehaslo", true);
        // The session answer nests the key at data.ApiKey.key and the user id at data.User.id.
        JsonObject data = call("POST", "/sessions.json", null, TestSupport.form("email", email, "password", "tajnehaslo"),
                "application/x-www-form-urlencoded").getAsJsonObject("data");
        // These are the application-wide preferences, so every activity built later in the test
        // picks up this key and user id.
        PreferecesHelper prefs = new PreferecesHelper(RuntimeEnvironment.getApplication());
        prefs.setApiKey(data.getAsJsonObject("ApiKey").get("key").getAsString());
        prefs.setUserId(data.getAsJsonObject("User").get("id").getAsInt());
        prefs.setLogedIn(true);
        // The key is read back so the tests can query the server directly as this user.
        return prefs.getApiKey();
    }

    /** The questionnaire once its diseases list is loaded, filled with valid answers. */
    private static ActivityQuestionarie filledForm() {
        // setup() runs create, start and resume, but the diseases request answers later, so the
        // list is still empty here.
        ActivityQuestionarie a = Robolectric.buildActivity(ActivityQuestionarie.class).setup().get();
        ListView diseases = a.findViewById(R.id.listViewDiseases);
        // Typing starts only once the adapter exists, so no answer is entered on a half-built
        // screen.
        idleUntil(() -> diseases.getAdapter() != null);
        // The two arrays pair up by index: age 35, weight 90, height 180, target 80 and breakfast
        // at 6:45. The tests later read 90, 180, 80 and 6.45 back from the server.
        int[] fields = {R.id.age, R.id.weight, R.id.height, R.id.targetWeight, R.id.mealsBreakfast};
        String[] answers = {"35", "90", "180", "80", "6:45"};
        for (int i = 0; i < fields.length; i++)
            ((TextView) a.findViewById(fields[i])).setText(answers[i]);
        ((Spinner) a.findViewById(R.id.spinnerGender)).setSelection(2);
        ((Spinner) a.findViewById(R.id.spinnerExercise)).setSelection(1);
        return a;
    }

    @Test
    public void dietDialogsThenNextOpensQuestionnaire() {
        ActivityDietsList a = Robolectric.buildActivity(ActivityDietsList.class).setup().get();
        // Each row holds the button id, the header string the dialog must show, and the string its
        // how-text must end with.
        int[][] diets = {{R.id.buttonFit, R.string.activity_diest_header_fit, R.string.dialog_diet_fit_how},
                {R.id.buttonAtherosclerosis, R.string.activity_diest_header_atherosclerosis, R.string.dialog_diet_atherosclerosis_how},
                {R.id.buttonHypertension, R.string.activity_diest_header_hypertension, R.string.dialog_diet_hypertension_how},
                {R.id.buttonAllergies, R.string.activity_diest_header_allergies, R.string.dialog_diet_allergies_how},
                {R.id.buttonDiabetes, R.string.activity_diest_header_diabetes, R.string.dialog_diet_diabetes_how}};
        for (int[] diet : diets) {
            a.findViewById(diet[0]).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(a.getString(diet[1]), ((TextView) dialog.findViewById(R.id.textViewDietName)).getText().toString());
            assertTrue(((TextView) dialog.findViewById(R.id.textViewHow)).getText().toString().endsWith(a.getString(diet[2])));
            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The positive button's dismissal is posted to the main looper, so the looper has to
            // run before isShowing can be false.
            ShadowLooper.idleMainLooper();
            assertFalse(dialog.isShowing());
        }
        // Next must both start the questionnaire and finish the introduction, so that Back does
        // not return to it.
        a.findViewById(R.id.buttonGoNext).performClick();
        assertEquals(ActivityQuestionarie.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void filledQuestionnaireIsSavedAndSyncScheduled() {
        String key = login("ankieta-nowa@example.pl");
        ActivityQuestionarie a = filledForm();
        ListView diseases = a.findViewById(R.id.listViewDiseases);
        // More than five rows are expected, and before any choice the last row is the checked one.
        assertTrue(diseases.getCount() > 5);
        assertEquals(diseases.getCount() - 1, diseases.getCheckedItemPosition());
        // a section header (dId -1) can't be chosen: the D-pad's centre at the top row checks a disease
        diseases.setSelection(0);
        // A list item is clicked on key release, so both down and up are sent to check the top
        // row.
        diseases.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        diseases.onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        // The row now checked has a real disease id and is not a header row with id -1.
        assertNotEquals(-1, ((Disease) diseases.getItemAtPosition(diseases.getCheckedItemPosition())).getDId());
        a.findViewById(R.id.registerButton).performClick();

        Intent next = nextStarted();
        assertEquals(ActivityLauncher.class.getName(), next.getComponent().getClassName());
        // AfterLogin true is the extra the launcher gets after the questionnaire has been sent.
        assertTrue(next.getBooleanExtra("AfterLogin", false));
        int userId = new PreferecesHelper(a).getUserId();
        // The local copy is keyed by the stored user id.
        UsersQuestionarie stored = new Select().from(UsersQuestionarie.class).where("userid = ?", userId).executeSingle();
        assertEquals(90, stored.getWeight());
        // Gender 2 is the spinner position selected in filledForm.
        assertEquals(2, stored.getGender());
        assertEquals(180, call("GET", "/users_questionaries.json", key, null, null).getAsJsonObject("data").get("height").getAsInt());
        // The server answers the target weight as a string, so "80" is compared rather than 80.
        assertEquals("80", call("GET", "/users_targets/current.json", key, null, null).getAsJsonObject("data").get("target_weight").getAsString());
        String today = Utils.currentTimePlus(0);
        // Diets come back keyed by the day's timestamp in seconds, and meals inside a day are
        // keyed by number.
        JsonObject day = call("GET", "/users_diets.json?date_from=" + today + "&date_to=" + today, key, null, null)
                .getAsJsonObject("data").getAsJsonObject(String.valueOf(Utils.timestampSeconds(0)));
        // Meal 1 is breakfast: the 6:45 typed into the form arrives as 6.45, with the colon turned
        // into a dot.
        assertEquals("6.45", day.getAsJsonObject("1").get("hour").getAsString());

        // The sync registered after saving is the next scheduled alarm.
        ShadowAlarmManager.ScheduledAlarm sync = shadowOf(a.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_HALF_DAY, sync.interval);
        Intent alarm = shadowOf(sync.operation).getSavedIntent();
        assertEquals(BackgroundReceiver.class.getName(), alarm.getComponent().getClassName());
        // -1 is only the default, so a missing BGR_TYPE extra fails the check instead of passing
        // as 0.
        assertEquals(0, alarm.getIntExtra("BGR_TYPE", -1));
    }

    @Test
    public void storedQuestionnaireIsTakenOver() {
        // A non-premium session; the questionnaire checked below is expected from the server, not
        // from this device.
        TestSupport.loggedIn("ankieta-zapisana@example.pl", false);
        // With the local table emptied, the 90 kg checked below can only come from the server's
        // answer.
        new Delete().from(UsersQuestionarie.class).execute();
        // No answers are typed: the activity has to find the stored questionnaire and move on by
        // itself.
        ActivityQuestionarie a = Robolectric.buildActivity(ActivityQuestionarie.class).setup().get();

        Intent next = nextStarted();
        assertEquals(ActivityLauncher.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("AfterLogin", false));
        UsersQuestionarie stored = new Select().from(UsersQuestionarie.class)
                .where("userid = ?", new PreferecesHelper(a).getUserId()).executeSingle();
        assertEquals(90, stored.getWeight());
        assertTrue(a.isFinishing());
    }

    @Test
    public void wrongAnswersShowTheirMessageAndSendNothing() {
        String key = login("ankieta-bledy@example.pl");
        ActivityQuestionarie a = filledForm();
        TextView errorLabel = a.findViewById(R.id.errorLabel);
        // The cases go age empty, weight 201 (over the maximum), target 39 (under the minimum),
        // breakfast 24:00 and supper 19.30. The values are in the parallel array below.
        int[][] cases = {{R.id.age, R.string.form_questionarie_validation_age},
                {R.id.weight, R.string.form_questionarie_validation_weight_max},
                {R.id.targetWeight, R.string.form_questionarie_validation_weight_min},
                {R.id.mealsBreakfast, R.string.form_questionarie_validation_meals_breakfast},
                {R.id.mealsSupper, R.string.form_questionarie_validation_meals_supper}};
        String[] wrong = {"", "201", "39", "24:00", "19.30"};
        // Each wrong value is tried alone and the previous text is put back afterwards, so only
        // its own rule can fail.
        for (int i = 0; i < cases.length; i++) {
            TextView field = a.findViewById(cases[i][0]);
            String right = field.getText().toString();
            field.setText(wrong[i]);
            a.findViewById(R.id.registerButton).performClick();
            String message = a.getString(cases[i][1]);
            // The message may appear only after queued work runs, so the test polls rather than
            // reading it once.
            idleUntil(() -> message.equals(errorLabel.getText().toString()));
            field.setText(right);
        }
        ((Spinner) a.findViewById(R.id.spinnerGender)).setSelection(0);
        a.findViewById(R.id.registerButton).performClick();
        idleUntil(() -> a.getString(R.string.form_questionarie_validation_gender).equals(errorLabel.getText().toString()));
        // A null data field shows that none of the rejected attempts reached the server.
        assertTrue(call("GET", "/users_questionaries.json", key, null, null).get("data").isJsonNull());
    }

    @Test
    public void failedDiseasesListClosesTheProgress() throws Exception {
        login("ankieta-choroby@example.pl");
        // no questionnaire on the server; then a failure without a body (wrong key)
        for (String key : new String[]{null, "not-a-key"}) {
            if (key != null)
                new PreferecesHelper(RuntimeEnvironment.getApplication()).setApiKey(key);
            // create() runs no callback yet: the service is swapped before the answer arrives
            ActivityQuestionarie a = Robolectric.buildActivity(ActivityQuestionarie.class).create().get();
            // The private userService field is replaced by reflection with a proxy whose every
            // method throws a network error.
            Field service = ActivityQuestionarie.class.getDeclaredField("userService");
            service.setAccessible(true);
            service.set(a, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{APIRequests.UserService.class},
                    (p, m, args) -> { throw RetrofitError.networkError(BASE, new IOException("down")); }));
            // The test passes only once the latest dialog, the progress shown while loading, stops
            // showing after the failure.
            idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        }
    }
}
