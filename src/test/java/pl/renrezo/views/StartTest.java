/*
 * Builds the launcher under Robolectric for four account states and checks which activity it
 * starts next, as read by route. The states are set with TestSupport.loggedIn, PreferecesHelper
 * and a shadowed ConnectivityManager. For the premium route the test also checks the local tables
 * and preferences the download fills.
 */
package pl.renrezo.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.activeandroid.query.Select;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import pl.renrezo.PreferecesHelper;
import pl.renrezo.TestSupport;
import pl.renrezo.Utils;
import pl.renrezo.objects.diet.Meal;
import pl.renrezo.objects.weight.WeightStatus;

/** Job 1: the launcher's four routes. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static final String BASE = TestSupport.BASE;

    /**
     * This is the application context the launcher uses too, so preferences written here are the
     * ones it reads.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** The screen the launcher opens. */
    private static String route() {
        // Each call builds a fresh launcher and reports the class of the activity it started.
        Robolectric.buildActivity(ActivityLauncher.class).setup();
        return TestSupport.nextStarted().getComponent().getClassName();
    }

    @Test
    public void loggedOutUserGoesToLogin() {
        assertEquals(ActivityLogin.class.getName(), route());
    }

    @Test
    public void userWithoutQuestionnaireGoesToDietsIntroduction() {
        // another account's questionnaire does not count
        TestSupport.loggedIn("start-noq@example.com", true);
        // Only the stored user id changes; the session and key stay those of the logged-in
        // account.
        new PreferecesHelper(context).setUserId(4242);
        assertEquals(ActivityDietsList.class.getName(), route());
    }

    @Test
    public void premiumUserIsDownloadedThenGoesToMain() {
        TestSupport.loggedIn("start-premium@example.com", true);
        PreferecesHelper preferences = new PreferecesHelper(context);

        assertEquals(ActivityMain.class.getName(), route());
        // Five meals dated today and 35 in all: five meals a day over seven days.
        assertEquals(5, new Select().from(Meal.class).where("date = ?", Utils.timestampSeconds(0)).execute().size());
        assertEquals(35, new Select().from(Meal.class).execute().size());
        assertNotNull(new Select().from(WeightStatus.class).where("userid = ?", preferences.getUserId()).executeSingle());
        assertNotNull(preferences.getNearestShop());
        // A completed download records the current timestamp as the last update.
        assertEquals(Utils.currentTimeStamp(), preferences.getLastUpdate());
    }

    @Test
    public void offlineAndUpToDateGoesStraightToMain() {
        // no premium: a download would end on the login screen
        TestSupport.loggedIn("start-offline@example.com", false);
        PreferecesHelper preferences = new PreferecesHelper(context);
        // A stored version equal to the app's version counts as up to date.
        preferences.setLastVersion(Utils.getVersion(context));
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is reported disconnected, so the launcher sees no connection.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));

        assertEquals(ActivityMain.class.getName(), route());
        // 0 shows that no download ran on this route.
        assertEquals(0, preferences.getLastUpdate());

        // an app newer than the stored version downloads even offline (and meets the ended premium)
        preferences.setLastVersion(Utils.getVersion(context) - 1);
        assertEquals(ActivityLogin.class.getName(), route());
    }
}
