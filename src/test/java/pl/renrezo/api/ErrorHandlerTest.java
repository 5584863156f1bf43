/*
 * Tests how MyErrorHandler routes Retrofit failures and how the activities' uncaught-exception
 * handling chains to the JVM default handler. Some tests log in against the local ApiServer and
 * let ActivityLauncher hit it. Others hand the handler a RetrofitError built in place, with a
 * screen, a service or the application as its context. The checks look at the next started
 * activity and its boolean extra, at the preferences and at the ActiveAndroid tables. Tests that
 * replace the default handler restore the previous one in finally, since that handler is JVM-wide.
 */
package pl.renrezo.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Collections;

import pl.renrezo.PreferecesHelper;
import pl.renrezo.TestSupport;
import pl.renrezo.background.GetAllDataService;
import pl.renrezo.objects.RestError;
import pl.renrezo.objects.RestUniversal;
import pl.renrezo.objects.UsersQuestionarie;
import pl.renrezo.views.ActivityLauncher;
import pl.renrezo.views.ActivityLogin;
import pl.renrezo.views.ActivityMain;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedString;
import retrofit.converter.ConversionException;

/** Job 19: MyErrorHandler's branches and ActivityBase's server-problem dialog. */
@RunWith(RobolectricTestRunner.class)
public class ErrorHandlerTest {

    /**
     * Only used to build URLs for handcrafted errors; nothing is fetched from them.
     */
    private static final String BASE = TestSupport.BASE;

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Waits for the next start, so it must follow the action that causes it. A missing extra reads
     * as false.
     */
    private static void assertOpened(Class<?> screen, String extra) {
        Intent next = TestSupport.nextStarted();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(extra, false));
    }

    /** A network failure seen by a screen: the handler's result, after it has routed the user. */
    private static Activity networkError() {
        Activity screen = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        MyErrorHandler handler = new MyErrorHandler();
        handler.setActivity(screen);
        Throwable result = handler.handleError(RetrofitError.networkError(BASE + "/sessions.json", new IOException("down")));
        assertTrue(result instanceof MyErrorHandler.RenreZoErrorException);
        return screen;
    }

    @Test
    public void networkErrorAfterSetupSyncOpensMainKeepingTheSession() {
        // loggedIn leaves the setup-sync flag set, which is the case covered here.
        TestSupport.loggedIn("err-net-sync@example.com", true);

        assertTrue(networkError().isFinishing());
        assertOpened(ActivityMain.class, "NoConnectivity");
        assertTrue(new PreferecesHelper(context).getLogedIn());
    }

    @Test
    public void networkErrorBeforeSetupSyncLogsOutKeepingTheDatabase() {
        TestSupport.loggedIn("err-net-nosync@example.com", true);
        // Clearing this flag is the only difference from the previous test, and it turns the route
        // to login with a logout.
        new PreferecesHelper(context).setSetupSync(false);

        assertTrue(networkError().isFinishing());
        assertOpened(ActivityLogin.class, "NoConnectivity");
        assertFalse(new PreferecesHelper(context).getLogedIn());
        // The questionnaire row written by loggedIn must survive this logout.
        assertNotNull(new Select().from(UsersQuestionarie.class).executeSingle());
    }

    @Test
    public void premiumEndClearsDataAndOpensLogin() {
        // without premium the stand-in answers the data paths with HTTP 500, code 453
        TestSupport.loggedIn("err-premium@example.com", false);
        // Here the launcher's own requests reach the server, so the failure comes through the
        // app's real request path.
        Activity launcher = Robolectric.buildActivity(ActivityLauncher.class).setup().get();

        assertOpened(ActivityLogin.class, "PremiumEnd");
        // assertOpened only waits for the start, so the launcher's finishing is awaited
        // separately.
        TestSupport.idleUntil(launcher::isFinishing);
        PreferecesHelper preferences = new PreferecesHelper(context);
        assertFalse(preferences.getLogedIn());
        assertNull(preferences.getApiKey());
        // Unlike the logout on a network error, the end of premium must also clear the key and the
        // stored questionnaire.
        assertNull(new Select().from(UsersQuestionarie.class).executeSingle());
    }

    @Test
    public void wrongKeyOpensLoginAsUnauthorized() {
        TestSupport.loggedIn("err-key@example.com", true);
        // Only the key is replaced; the rest of the logged-in state stays as loggedIn wrote it.
        new PreferecesHelper(context).setApiKey("not-a-key");
        Activity launcher = Robolectric.buildActivity(ActivityLauncher.class).setup().get();

        assertOpened(ActivityLogin.class, "Unauthorized");
        TestSupport.idleUntil(launcher::isFinishing);
        assertFalse(new PreferecesHelper(context).getLogedIn());
    }

    @Test
    public void onlyAConversionCauseShowsTheServerProblemDialog() throws Exception {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] passedOn = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn[0] = e);
        try {
            // Setting up a screen makes the activity's handler see uncaught exceptions before the
            // recorder. The last test shows that destroy removes it.
            Robolectric.buildActivity(ActivityLogin.class).setup();
            // A cause that is not a conversion error must pass on untouched and show no dialog.
            RuntimeException other = new RuntimeException(new IllegalStateException());
            crash(other);
            assertSame(other, passedOn[0]);
            assertNull(ShadowDialog.getLatestDialog());

            // A conversion error on a background thread must bring up the dialog instead, so
            // passedOn still holds the earlier exception.
            crash(RetrofitError.conversionError(BASE, null, null, null, new ConversionException("not JSON")));
            // The dialog appears asynchronously, so the test polls until it exists and is showing.
            TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString()
                    .startsWith("Wystąpił problem z serwerem"));
            assertSame(other, passedOn[0]);
            // the dialog's own thread loops until its looper quits
            Field handler = Dialog.class.getDeclaredField("mHandler");
            // mHandler is private to Dialog, so setAccessible is needed to read it.
            handler.setAccessible(true);
            ((Handler) handler.get(dialog)).getLooper().quit();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }

    /**
     * Joining the thread means its uncaught-exception handlers have run by the time crash returns,
     * since they run on that thread before it ends.
     */
    private static void crash(RuntimeException e) throws InterruptedException {
        Thread thread = new Thread(() -> {
            throw e;
        });
        thread.start();
        thread.join();
    }

    /**
     * Builds a 404 with an HTML body, which the Gson converter cannot turn into a RestUniversal.
     */
    private static RetrofitError htmlError() {
        Response page = new Response(BASE + "/x.json", 404, "Not Found", Collections.emptyList(), new TypedString("<html>404</html>"));
        return RetrofitError.httpError(BASE + "/x.json", page, new GsonConverter(new Gson()), RestUniversal.class);
    }

    @Test
    public void htmlErrorPageIsReturnedAsItIs() {
        MyErrorHandler handler = new MyErrorHandler();
        handler.setActivity(context);
        RetrofitError error = htmlError();
        // Such an error must come back as the very same object, neither wrapped nor routed.
        assertSame(error, handler.handleError(error));
    }

    @Test
    public void htmlErrorPageReachesTheCallbackWithItsStatus() {
        RestError[] got = new RestError[1];
        // failure(htmlError()) takes RestCallback's RetrofitError overload, which must build a
        // RestError and call the overload below.
        new RestCallback<Object>() {
            public void success(Object o, Response r) {}
            public void failure(RestError e) { got[0] = e; }
        }.failure(htmlError());
        assertEquals(404, got[0].getCode());
    }

    @Test
    public void networkErrorInTheSyncServiceOpensLoginInANewTask() {
        MyErrorHandler handler = new MyErrorHandler();
        // Uses a service as the context. Android requires FLAG_ACTIVITY_NEW_TASK to start an
        // activity from a non-activity context, which the test checks.
        handler.setActivity(Robolectric.buildService(GetAllDataService.class).create().get());
        handler.handleError(RetrofitError.networkError(BASE + "/tips.json", new IOException("down")));
        Intent next = TestSupport.nextStarted();
        assertEquals(ActivityLogin.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void laterCrashAfterARedirectStillReachesThePreviousHandler() throws Exception {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] passedOn = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn[0] = e);
        try {
            MyErrorHandler handler = new MyErrorHandler();
            handler.setActivity(context);
            handler.handleError(RetrofitError.networkError(BASE + "/tips.json", new IOException("down")));
            // handler.new is needed because RenreZoErrorException is an inner class. A crash with
            // it as its cause must stop before the recorder.
            crash(new RuntimeException(handler.new RenreZoErrorException()));
            assertNull(passedOn[0]);
            // A later unrelated crash shows that the chain still ends at the recorder.
            RuntimeException other = new IllegalStateException();
            crash(other);
            assertSame(other, passedOn[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }

    @Test
    public void mainThreadErrorsArePassedOnAndDestroyedScreensLeaveTheHandler() {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] passedOn = new Throwable[1];
        // Kept in a variable so the end of the test can check the default handler by identity.
        Thread.UncaughtExceptionHandler recorder = (t, e) -> passedOn[0] = e;
        Thread.setDefaultUncaughtExceptionHandler(recorder);
        try {
            ActivityController<ActivityLogin> first = Robolectric.buildActivity(ActivityLogin.class).setup();
            // Both screens are set up before either is destroyed, so both must unwind for the
            // recorder to be the default again.
            ActivityController<ActivityLogin> second = Robolectric.buildActivity(ActivityLogin.class).setup();
            RetrofitError onMain = RetrofitError.conversionError(BASE, null, null, null, new ConversionException("not JSON"));
            // When called with the main thread, even a conversion error must pass straight to the
            // recorder rather than bring up the dialog.
            second.get().uncaughtException(Looper.getMainLooper().getThread(), onMain);
            assertSame(onMain, passedOn[0]);
            first.destroy();
            second.destroy();
            assertSame(recorder, Thread.getDefaultUncaughtExceptionHandler());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
