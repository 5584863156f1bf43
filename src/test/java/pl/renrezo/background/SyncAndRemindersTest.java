/*
 * Tests the half-daily sync, where the receiver starts GetAllDataService to store the diet and
 * send locally saved eaten statuses. Also tests the meal reminders that BackgroundManager
 * schedules on AlarmManager and that AlarmService posts as notifications. Robolectric runs no
 * service or alarm by itself, so each test takes the started intent or the scheduled alarm from
 * the shadows and runs it by hand. It then checks the ActiveAndroid tables, the server's answer or
 * the notification.
 */
package pl.renrezo.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.renrezo.TestSupport.call;
import static pl.renrezo.TestSupport.idleUntil;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.SystemClock;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;

import pl.renrezo.TestSupport;
import pl.renrezo.Utils;
import pl.renrezo.objects.diet.DietStatus;
import pl.renrezo.objects.diet.Food;
import pl.renrezo.objects.diet.Meal;
import pl.renrezo.views.ActivityMealNotification;

/** Job 8 (the half-daily sync and the offline eaten statuses) and job 17 (meal reminders). */
@RunWith(RobolectricTestRunner.class)
public class SyncAndRemindersTest {

    private static final String BASE = TestSupport.BASE;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow records the alarms set and cancelled on the application's AlarmManager.
     */
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

    /**
     * Saves a status for today only in the local database. type is the meal number the server keys
     * the day by.
     */
    private static void status(String type, boolean eaten, String comment) {
        DietStatus s = new DietStatus();
        s.setType(type);
        s.setStatus(eaten);
        s.setComment(comment);
        s.setDate(Utils.currentTimePlus(0));
        s.save();
    }

    /**
     * Gives local midnight of the day in epoch seconds as text, the date form addNotification
     * takes.
     */
    private static String seconds(LocalDate day) {
        return String.valueOf(day.atStartOfDay(ZoneId.systemDefault()).toEpochSecond());
    }

    @Test
    public void syncAlarmStoresDietAndSendsOfflineStatuses() throws Exception {
        // Premium is needed, since without it the server answers the data requests with an error.
        String key = TestSupport.loggedIn("synchronizacja@example.pl", true);
        status("1", true, null);
        status("2", false, "Brak czasu");

        // BGR_TYPE 0 is the sync case. The receiver starts the service, which is then run by hand.
        new BackgroundReceiver().onReceive(app, new Intent().putExtra("BGR_TYPE", 0));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(GetAllDataService.class.getName(), service.getComponent().getClassName());
        // handleIntent runs the service's work on the test thread, so the meals and foods are
        // stored when it returns.
        Robolectric.buildIntentService(GetAllDataService.class, service).handleIntent();

        String today = String.valueOf(Utils.timestampSeconds(0));
        List<Meal> meals = new Select().from(Meal.class).where("date = ?", today).execute();
        // Expects five meals, one for each meal time that loggedIn set.
        assertEquals(5, meals.size());
        List<Food> foods = new Select().from(Food.class).where("date = ?", today).execute();
        assertTrue(foods.size() >= 5);
        assertFalse(foods.get(0).replacements().isEmpty());
        // Statuses go out asynchronously, and the wait ends once the local table is empty.
        idleUntil(() -> new Select().from(DietStatus.class).execute().isEmpty());
        // The day's diet comes back keyed by today's timestamp, then by meal type.
        JsonObject day = call("GET", "/users_diets.json?date_from=" + Utils.currentTimePlus(0) + "&date_to=" + Utils.currentTimePlus(0),
                key, null, null).getAsJsonObject("data").getAsJsonObject(today);
        assertTrue(day.getAsJsonObject("1").getAsJsonObject("eaten").get("status").getAsBoolean());
        assertEquals("Brak czasu", day.getAsJsonObject("2").getAsJsonObject("eaten").get("comment").getAsString());

        // the next alarm's sync in the same process stores the diet again
        new Delete().from(Meal.class).where("date = ?", today).execute();
        Robolectric.buildIntentService(GetAllDataService.class, service).handleIntent();
        meals = new Select().from(Meal.class).where("date = ?", today).execute();
        assertEquals(5, meals.size());
    }

    @Test
    public void reminderAlarmPostsNotificationThatOpensTheMeal() {
        // Uses tomorrow, so 8:00 is in the future whatever the current hour.
        String ts = String.valueOf(Utils.timestampSeconds(1));
        Meal meal = new Meal();
        meal.setDate(ts);
        meal.setType("1");
        // The stored hour uses a dot, while the reminder and the screen use a colon.
        meal.setHour("8.00");
        meal.save();
        Food food = new Gson().fromJson("{\"name\":\"Owsianka z jabłkiem\"}", Food.class);
        food.setMeal(meal);
        food.save();

        new BackgroundManager(app).addNotification(ts, "8:00", "1");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // Tomorrow at 8:00 local time, in epoch milliseconds.
        long eight = LocalDate.now().plusDays(1).atTime(8, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        assertEquals(eight, alarm.triggerAtTime);
        // The alarm's saved intent is delivered to the receiver by hand, and the receiver starts
        // AlarmService to post the notification.
        new BackgroundReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(AlarmService.class, service).handleIntent();

        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Pora na posiłek: Śniadanie", shadowOf(notification).getContentTitle().toString());
        assertEquals("Owsianka z jabłkiem", shadowOf(notification).getContentText().toString());
        // The notification's intent opens ActivityMealNotification, which must show the meal name,
        // hour and food.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        ActivityMealNotification screen = Robolectric.buildActivity(ActivityMealNotification.class, open).setup().get();
        String shown = TestSupport.texts(screen);
        assertTrue(shown, shown.contains("Śniadanie") && shown.contains("8:00") && shown.contains("Owsianka z jabłkiem"));
    }

    @Test
    public void requestCodeIsDatePlusTypeAndPastTimesAreNotScheduled() {
        BackgroundManager manager = new BackgroundManager(app);
        String day = seconds(LocalDate.of(2099, 3, 5));
        // The second reminder is yesterday at 23:00, already past, so only the first one is
        // scheduled.
        manager.addNotification(day, "7:30", "2");
        manager.addNotification(seconds(LocalDate.now().minusDays(1)), "23:00", "5");

        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        // year, zero-based month and day of two digits each, and type: 2099, 02, 05, 2
        assertEquals(209902052, shadowOf(scheduled.get(0).operation).getRequestCode());

        // The same date and type rebuild the same request code, so the alarm is cancelled.
        manager.removeNotification(day, "7:30", "2");
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void remindersOnTwelfthFebruaryAndSecondDecemberAreBothKept() {
        BackgroundManager manager = new BackgroundManager(app);
        // Without padding, these would both read 20991121 (2099, 1, 12, 1 and 2099, 11, 2, 1).
        // With a two-digit month and day they give 209901121 and 209911021, hence two alarms.
        manager.addNotification(seconds(LocalDate.of(2099, 2, 12)), "8:00", "1");
        manager.addNotification(seconds(LocalDate.of(2099, 12, 2)), "8:00", "1");
        assertEquals(2, alarms.getScheduledAlarms().size());
    }

    @Test
    public void syncAlarmFiresHalfADayAfterSchedulingOnADeviceUpForLonger() {
        // After 13 hours of uptime, a trigger of INTERVAL_HALF_DAY counted from boot would already
        // be past. It must be twelve hours after the current elapsed time.
        ShadowSystemClock.advanceBy(Duration.ofHours(13));
        new BackgroundManager(app).setBackgroundSync();
        assertEquals(SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HALF_DAY, alarms.peekNextScheduledAlarm().triggerAtTime);
    }
}
