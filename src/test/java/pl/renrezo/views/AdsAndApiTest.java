/*
 * Robolectric tests that drive the main screen's ad banner and call service interfaces created
 * from APIRequests' REST adapter directly. The banner test waits for the banner and its image,
 * checks the image's measured size, follows a click into a view intent, then closes the banner and
 * checks both the day stamp stored in PreferecesHelper and that a second main activity's banner
 * stays hidden. The API test logs a user in through TestSupport, then reads the debug flag, the
 * first weight and the exercises served for one BMI value.
 */
package pl.renrezo.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import pl.renrezo.PreferecesHelper;
import pl.renrezo.R;
import pl.renrezo.TestSupport;
import pl.renrezo.api.APIRequests;
import pl.renrezo.objects.Debug;
import pl.renrezo.objects.RestUniversal;
import pl.renrezo.objects.RestUniversalArray;
import pl.renrezo.objects.exercise.RestExercise;
import pl.renrezo.objects.weight.RestWeight;

/** Jobs 18 (ads banner) and 20 (API calls the app does not make yet). */
@RunWith(RobolectricTestRunner.class)
public class AdsAndApiTest {

    private static final String BASE = TestSupport.BASE;

    @Test
    public void firstAdOpensItsLinkAndClosingHidesItForTheDay() {
        ActivityMain main = StatisticsAndExerciseTest.main("ads@example.pl");
        View ad = main.findViewById(R.id.adsView);
        AdsViewImage image = main.findViewById(R.id.imageViewAd);
        // The banner fills in asynchronously, so the test waits until the view is visible and the
        // image holds a drawable; measuring earlier would see an empty image.
        TestSupport.idleUntil(() -> ad.getVisibility() == View.VISIBLE && image.getDrawable() != null);
        // AdsViewImage: full width, the height from the 600x150 ad
        image.measure(0, 0);
        int width = main.getResources().getDisplayMetrics().widthPixels;
        // The expected height is a quarter of the width, rounded up: a 1080-pixel screen gives
        // 1080x270, while a 1081-pixel one gives 1081x271 because of the ceiling.
        assertEquals(width + "x" + (int) Math.ceil(width / 4f), image.getMeasuredWidth() + "x" + image.getMeasuredHeight());

        ad.performClick();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://sklep.example/zdrowa-zywnosc", browser.getDataString());

        main.findViewById(R.id.imageViewClose).performClick();
        assertEquals(View.GONE, ad.getVisibility());
        // Closing stores the day as year * 1000 + day of year, so day 45 of year Y is stored as
        // Y*1000+45; the check holds only if the test does not cross midnight.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) * 1000 + Calendar.getInstance().get(Calendar.DAY_OF_YEAR), new PreferecesHelper(main).getHideAd());
        // A new banner the same day asks for no ad and stays hidden.
        View again = Robolectric.buildActivity(ActivityMain.class).setup().get().findViewById(R.id.adsView);
        // Waits a fixed two seconds of wall time, because staying hidden means nothing changes and
        // polling for a change would have nothing to wait on.
        long until = System.currentTimeMillis() + 2000;
        TestSupport.idleUntil(() -> System.currentTimeMillis() > until);
        assertEquals(View.GONE, again.getVisibility());
    }

    @Test
    public void debugEatenWeightsAndExercisesByBmiAreServed() {
        // The services below are created after this login, so their calls run for this user.
        TestSupport.loggedIn("api@example.pl", true);
        Context context = RuntimeEnvironment.getApplication();

        RestUniversal<Debug> debug = APIRequests.getRestAdapter(context).create(APIRequests.UserService.class).debug();
        assertNull(debug.getErrors());
        assertFalse(debug.getData().getDebug());

        RestWeight weights = APIRequests.getRestAdapter(context).create(APIRequests.EatenService.class).getUW();
        // The weight comes back as a string, hence the comparison with "90".
        assertEquals("90", weights.getWeights().get(0).getUsersWeight().getWeight());

        // 27.78 is passed as the BMI; the names are compared as one joined list, so the server's
        // order matters as much as the names.
        RestUniversalArray<RestExercise> exercises = APIRequests.getRestAdapter(context).create(APIRequests.EService.class).getE(27.78f);
        List<String> names = new ArrayList<>();
        for (RestExercise e : exercises.getData())
            names.add(e.getExercise().getName());
        assertEquals("[Spacer, Pływanie, Jazda na rowerze, Nordic walking]", names.toString());
    }
}
