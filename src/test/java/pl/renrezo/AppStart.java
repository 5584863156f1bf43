package pl.renrezo;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pl.renrezo.views.ActivityLauncher;

/**
 * The app's start outside the suite: ActivityLauncher under Robolectric against the API stand-in,
 * following the screens it opens, then printing the texts of the screen it reaches.
 * Run: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        System.out.println("API stand-in: " + TestSupport.BASE);
        Activity activity = Robolectric.buildActivity(ActivityLauncher.class).setup().get();
        for (Intent next; (next = TestSupport.nextStartedOrNull()) != null; ) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, next).setup().get();
            System.out.println("== " + type.getSimpleName());
        }
        System.out.println(TestSupport.texts(activity));
    }
}
