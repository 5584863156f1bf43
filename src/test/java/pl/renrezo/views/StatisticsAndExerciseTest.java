/*
 * Exercises the statistics and exercise-of-the-day screens of the main activity against the test
 * server. main logs in a premium user, runs the launcher's download and builds ActivityMain from
 * the intent it started. open moves through the side menu and waits for the tagged fragment's
 * view. The statistics tests read the shown values, reach the graphs' private lists by reflection,
 * and draw the line graph onto a canvas that checks label placement under the FontPaint shadow.
 * They add weights through the dialog and read the resulting toast. The exercise tests compare the
 * shown title with the stored TodayExercise pick and check the maps intent from the gym button.
 */
package pl.renrezo.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPaint;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import pl.renrezo.R;
import pl.renrezo.TestSupport;
import pl.renrezo.Utils;
import pl.renrezo.graphs.Line;
import pl.renrezo.graphs.PieSlice;
import pl.renrezo.objects.exercise.Exercise;
import pl.renrezo.objects.exercise.TodayExercise;

/** Jobs 13 (statistics, the ±10 kg rule) and 14 (exercise of the day, gym map). */
@RunWith(RobolectricTestRunner.class)
public class StatisticsAndExerciseTest {

    private static final String BASE = TestSupport.BASE;

    /** A premium user (90 kg, 180 cm, target 80) after the launcher's full download, on ActivityMain. */
    static ActivityMain main(String email) {
        TestSupport.loggedIn(email, true);
        Robolectric.buildActivity(ActivityLauncher.class).setup();
        return Robolectric.buildActivity(ActivityMain.class, TestSupport.nextStarted()).setup().get();
    }

    /** Opens a screen from the menu; its view. */
    static View open(ActivityMain main, int menuId, String tag) {
        main.findViewById(R.id.toggleMenu).performClick();
        main.findViewById(menuId).performClick();
        // Running the main looper lets the menu click's fragment transaction happen before the
        // wait starts.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // Both checks are needed: a fragment can be found by its tag before its view has been
        // created.
        TestSupport.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null
                && main.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return main.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** Types a weight into the add dialog and confirms; the toast it brings. */
    private static String addWeight(View stats, String kg) {
        // Clearing the old toasts makes the wait below end only on the toast from this add.
        ShadowToast.reset();
        stats.findViewById(R.id.add_weight).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first EditText found depth-first in the dialog's decor view takes the weight.
        find(dialog.getWindow().getDecorView()).setText(kg);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Depth-first search that returns the first EditText under v, or null when there is none.
     */
    private static EditText find(View v) {
        if (v instanceof EditText)
            return (EditText) v;
        // For views that are not groups the loop never runs, so leaves other than EditText give
        // null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (find(((ViewGroup) v).getChildAt(i)) != null)
                return find(((ViewGroup) v).getChildAt(i));
        return null;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Legacy graphics measure a text as a pixel a character; here about half the text size a character, as a font. */
    @Implements(Paint.class)
    public static class FontPaint extends ShadowPaint {
        @Implementation
        @Override
        protected float measureText(String text) {
            // The shadow's width is scaled by half the text size. For example, 10 characters at
            // size 20 give 10 × 20 / 2 = 100.
            return super.measureText(text) * getTextSize() / 2;
        }
    }

    @Test
    @Config(shadows = FontPaint.class)
    public void statisticsShowWeightAndBmiAndAddOneWeightADay() {
        ActivityMain main = main("stats@example.pl");
        String key = new pl.renrezo.PreferecesHelper(main).getApiKey();
        View stats = open(main, R.id.menuStatistics, "FragmentStatistics");

        assertEquals("90 kg", text(stats, R.id.current_weight));
        assertEquals("80 kg", text(stats, R.id.target_weight));
        // BMI = 90 / 1.8² = 27.777…, shown with two decimals as 27.78.
        assertEquals("27.78", text(stats, R.id.bmi_value_big));
        assertEquals("Nadwaga", text(stats, R.id.bmi_value_text));
        assertEquals("180", text(stats, R.id.bmi_height));
        // The graph's private lines list is read by reflection; its first point carries the
        // starting weight of 90.
        List<Line> lines = ReflectionHelpers.getField(stats.findViewById(R.id.linegraph), "lines");
        assertEquals(90f, lines.get(0).getPoints().get(0).getY(), 0);
        View graph = stats.findViewById(R.id.linegraph);
        List<String> dates = new ArrayList<>();
        // The overridden drawText records every label instead of drawing it and checks that it
        // fits inside the view's width.
        graph.draw(new Canvas(Bitmap.createBitmap(graph.getWidth(), graph.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                // the date labels stay whole inside the view
                float half = paint.measureText(text) / 2;
                assertTrue(text + " at " + x, x - half >= 0 && x + half <= graph.getWidth());
                dates.add(text);
            }
        });
        assertFalse(dates.isEmpty());
        List<PieSlice> slices = ReflectionHelpers.getField(stats.findViewById(R.id.graph), "slices");
        // Slice 1 holds 40 minus the BMI, here 12.22.
        assertEquals(40f - 27.78f, slices.get(1).getValue(), 0.01);
        assertEquals(6, ((ListView) stats.findViewById(R.id.listViewBMIStates)).getAdapter().getCount());

        // 88 is accepted and stored. A second weight on the same day is refused with its own
        // message and never reaches the server.
        assertEquals(main.getString(R.string.added_weight), addWeight(stats, "88"));
        assertTrue(TestSupport.call("GET", "/users_weights.json", key, null, null).toString().contains("\"weight\":\"88\""));
        assertEquals(main.getString(R.string.weight_added_today), addWeight(stats, "87"));
        assertFalse(TestSupport.call("GET", "/users_weights.json", key, null, null).toString().contains("\"weight\":\"87\""));

        // the next start downloads the BMI again: the latest (88 kg) is shown
        Robolectric.buildActivity(ActivityLauncher.class).setup();
        ActivityMain again = Robolectric.buildActivity(ActivityMain.class, TestSupport.nextStarted()).setup().get();
        // After the relaunch the BMI comes from the latest weight: 88 / 1.8² = 27.16.
        assertEquals("27.16", text(open(again, R.id.menuStatistics, "FragmentStatistics"), R.id.bmi_value_big));
    }

    @Test
    public void newWeightMayDifferFromTheCurrentByAtMostTenKilos() {
        ActivityMain main = main("stats-rule@example.pl");
        View stats = open(main, R.id.menuStatistics, "FragmentStatistics");

        // Measured from the current 90 kg, 101 (+11) and 79 (−11) are refused, while 80 (−10) is
        // at the limit and accepted.
        assertEquals(main.getString(R.string.to_high_weight_change), addWeight(stats, "101"));
        assertEquals(main.getString(R.string.to_high_weight_change), addWeight(stats, "79"));
        assertEquals(main.getString(R.string.added_weight), addWeight(stats, "80"));
        // 100 passes the rule and reaches the server, which keeps one weight a day.
        assertEquals(main.getString(R.string.weight_added_today), addWeight(stats, "100"));
    }

    @Test
    public void exerciseOfTheDayIsKeptAndTheGymButtonOpensMaps() {
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        // Installing a package under the maps package name lets the gym button's intent target
        // that app.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(maps);
        ActivityMain main = main("exercise@example.pl");
        View first = open(main, R.id.menuExercise, "FragmentExercise");

        // Today's pick is the TodayExercise row stamped with the current timestamp.
        TodayExercise today = new Select().from(TodayExercise.class).where("timestamp = ?", Utils.currentTimeStamp()).executeSingle();
        Exercise picked = new Select().from(Exercise.class).where("eId = ?", today.geteId()).executeSingle();
        assertEquals(picked.getName(), text(first, R.id.textViewTitle));
        // BMI 27.78 counts as 27: "Ćwiczenia w wodzie" (from 30) is never the pick.
        assertNotEquals("Ćwiczenia w wodzie", picked.getName());

        // The stored pick is what a second open the same day shows.
        Exercise other = new Select().from(Exercise.class).where("eId != ? AND bmi_min <= 27 AND bmi_max >= 27", picked.getEId()).executeSingle();
        // Pointing today's row at another fitting exercise shows whether the screen reads the
        // stored pick or picks again.
        today.seteId(other.getEId());
        today.save();
        View second = open(main, R.id.menuExercise, "FragmentExercise");
        assertEquals(other.getName(), text(second, R.id.textViewTitle));

        second.findViewById(R.id.buttonGim).performClick();
        Intent map = shadowOf(main).getNextStartedActivity();
        // The gym button sends a view intent to the maps app with a geo URI whose query is the
        // gym's address.
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("com.google.android.apps.maps", map.getPackage());
        assertEquals("geo:0,0?q=Siłownia Forma, ul. Sportowa 12, Warszawa", map.getData().toString());
    }

    @Test
    public void noExerciseFitsTheBmi() {
        // 200 kg at 140 cm: BMI 102, above every stored range
        String key = TestSupport.loggedIn("exercise-none@example.pl", true);
        // The questionnaire is posted straight to the server: 200 / 1.4² = 102.04 for the BMI.
        TestSupport.call("POST", "/users_questionaries.json", key, "{\"gender\":2,\"age\":35,\"weight\":200,\"height\":140,\"exercise\":1,"
                + "\"meals\":{\"1\":\"8:00\",\"2\":\"11:00\",\"3\":\"14:00\",\"4\":\"17:00\",\"5\":\"20:00\"}}", "application/json");
        Robolectric.buildActivity(ActivityLauncher.class).setup();
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, TestSupport.nextStarted()).setup().get();
        // With no fitting exercise, the title shows the no_execise string.
        assertEquals(main.getString(R.string.no_execise), text(open(main, R.id.menuExercise, "FragmentExercise"), R.id.textViewTitle));
    }
}
