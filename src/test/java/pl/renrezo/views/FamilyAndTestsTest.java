/*
 * Robolectric tests of the family screen, the medical tests screen and GetAllDataASync. The family
 * test switches to another member's account and checks that the dashboard, shopping list and
 * statistics then show data fetched for that member instead of the stored rows, then goes back to
 * the own account, which restarts ActivityMain. The run helper executes a GetAllDataASync task
 * with a method name and arguments, records the value handed to its onSeeded callback and waits
 * for it; both the family test and the dispatch test use it to read what a named method returns.
 */
package pl.renrezo.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static pl.renrezo.views.StatisticsAndExerciseTest.main;
import static pl.renrezo.views.StatisticsAndExerciseTest.open;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

import pl.renrezo.R;
import pl.renrezo.RenreZo;
import pl.renrezo.TestSupport;
import pl.renrezo.Utils;
import pl.renrezo.api.GetAllDataASync;
import pl.renrezo.objects.diet.Food;
import pl.renrezo.objects.diet.Meal;
import pl.renrezo.objects.research.MedicalTest;
import pl.renrezo.objects.shop.Categories;

/** Jobs 15 (family) and 16 (medical tests), and GetAllDataASync's dispatch by method name. */
@RunWith(RobolectricTestRunner.class)
public class FamilyAndTestsTest {

    private static final String BASE = TestSupport.BASE;

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void familyMembersAndSwitchingShowsTheMembersDataUntilBackToOwnAccount() {
        ActivityMain main = main("family@example.pl");
        // open, from StatisticsAndExerciseTest, shows a menu's fragment and returns its view, here
        // the family list.
        RecyclerView list = open(main, R.id.menuFamily, "FragmentFamily").findViewById(R.id.familyList);
        // drawn as on screen: the targets' percentages use the font asset
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
        View anna = list.getChildAt(0), piotr = list.getChildAt(1);
        assertEquals("Anna|Kowalska|62|68", text(anna, R.id.textViewImie) + "|" + text(anna, R.id.textViewNazwisko) + "|"
                + text(anna, R.id.textViewWagaDV) + "|" + text(anna, R.id.textViewWagaOV));
        // The percentage is not shown as text, so the custom view's percent field is read by
        // reflection and must be exactly 25.0.
        assertEquals(25.0, ReflectionHelpers.<Double>getField(anna.findViewById(R.id.percent), "percent"), 0);
        assertEquals("Piotr|85|92", text(piotr, R.id.textViewImie) + "|" + text(piotr, R.id.textViewWagaDV) + "|" + text(piotr, R.id.textViewWagaOV));

        // Switching to the first member reloads the dashboard with that member's diet.
        anna.findViewById(R.id.changeUser).performClick();
        // getDiet with user-family: Anna's meal times (own: 8:00, 11:00, ...)
        TestSupport.idleUntil(() -> TestSupport.texts(main).contains("7:30"));
        // marking Anna's meal eaten adds nothing to the own account's stored day
        DashboardTest.card(DashboardTest.list(main, 0), 0).findViewById(R.id.buttonEated).performClick();
        // Five is the count of the own account's stored meals for today, unchanged by the click.
        assertEquals(5, new Select().from(Meal.class).where("date = ?", Utils.timestampSeconds(0)).execute().size());
        assertFalse(TestSupport.texts(main).contains("8:00"));
        // the cards show the dishes fetched for Anna, which are not all the account's (stored)
        assertTrue(TestSupport.texts(main).contains("zł)"));
        // Counts meals of the fetched diet whose first food differs from the own stored Food of
        // the same date and type; one difference is enough to show the diet was not read from
        // local rows.
        int others = 0;
        for (List<Meal> day : ((Map<String, List<Meal>>) run(main, "getDiet")).values())
            for (Meal meal : day) {
                Food own = new Select().from(Food.class).where("date = ? AND type = ?", meal.getDate(), meal.getType()).executeSingle();
                others += own.getFId().equals(meal.getFood().get(0).getFId()) ? 0 : 1;
            }
        assertTrue(others > 0);
        // getShop: the shopping list comes from the server, not from the local rows
        new Delete().from(Categories.class).execute();
        // With the Categories rows deleted, any category shown must have come from the server.
        open(main, R.id.menuShop, "FragmentShoppingList");
        TestSupport.idleUntil(() -> TestSupport.texts(main).contains("Warzywa"));
        // getBWU: Anna's weight and BMI (68 kg, 165 cm)
        View stats = open(main, R.id.menuStatistics, "FragmentStatistics");
        TestSupport.idleUntil(() -> stats.getVisibility() == View.VISIBLE);
        // 68 kg at 1.65 m gives 68 / 2.7225 = 24.977, shown as 24.98.
        assertEquals("68 kg|24.98|Waga prawidłowa", text(stats, R.id.current_weight) + "|" + text(stats, R.id.bmi_value_big)
                + "|" + text(stats, R.id.bmi_value_text));

        View family = open(main, R.id.menuFamily, "FragmentFamily");
        RecyclerView members = family.findViewById(R.id.familyList);
        assertEquals(View.GONE, members.getChildAt(0).findViewById(R.id.changeUser).getVisibility());
        // the own row recycled for another member shows the switch button again
        RecyclerView.ViewHolder row = members.findViewHolderForAdapterPosition(0);
        // Rebinding the same holder at position 1 checks that binding resets the switch button's
        // visibility instead of keeping the GONE left from position 0.
        members.getAdapter().bindViewHolder(row, 1);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.changeUser).getVisibility());
        // Going back restores the default user, starts a fresh ActivityMain and finishes this one.
        family.findViewById(R.id.buttonBackMainAccount).performClick();
        assertTrue(RenreZo.getInstance().isDefaultUser());
        assertEquals(ActivityMain.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void medicalTestsShowEachFieldWithValueAndCheck() {
        ActivityMain main = main("tests@example.pl");
        open(main, R.id.menuTests, "FragmentTests");
        TestSupport.idleUntil(() -> TestSupport.texts(main).contains("Hemoglobina"));
        List<Fragment> pages = main.getSupportFragmentManager().findFragmentByTag("FragmentTests").getChildFragmentManager().getFragments();
        // Two child pages; the first list's first row is within its norm and green, the second's
        // first row outside it and red.
        assertEquals(2, pages.size());

        View in = ((RecyclerView) pages.get(0).getView().findViewById(R.id.testsList)).getChildAt(0);
        // The value is shown with two decimals, so 14.1 appears as 14.10.
        assertEquals("Hemoglobina|Norma 12–16 g/dl|14.10|g/dl|W normie", text(in, R.id.textViewName) + "|" + text(in, R.id.textViewDesc)
                + "|" + text(in, R.id.textViewValue) + "|" + text(in, R.id.textViewUnit) + "|" + text(in, R.id.textViewCheck));
        assertEquals(main.getResources().getColor(R.color.main_green), ((TextView) in.findViewById(R.id.textViewValue)).getCurrentTextColor());
        View out = ((RecyclerView) pages.get(1).getView().findViewById(R.id.testsList)).getChildAt(0);
        assertEquals("Cholesterol całkowity|210.00|Poza normą", text(out, R.id.textViewName) + "|" + text(out, R.id.textViewValue)
                + "|" + text(out, R.id.textViewCheck));
        assertEquals(main.getResources().getColor(R.color.main_red), ((TextView) out.findViewById(R.id.textViewValue)).getCurrentTextColor());
    }

    private static Object run(Activity activity, String... args) {
        // Slot 0 holds the callback's value and slot 1 is set once it fires, so a null result can
        // be told apart from one not yet delivered.
        Object[] result = {null, null};
        GetAllDataASync task = new GetAllDataASync(activity);
        task.setOnSeeded(o -> {
            result[0] = o;
            result[1] = true;
        });
        task.execute(args);
        // The task finishes asynchronously, so the helper waits until the callback has run.
        TestSupport.idleUntil(() -> result[1] != null);
        return result[0];
    }

    @Test
    public void getAllDataASyncRunsTheMethodItIsNamed() {
        TestSupport.loggedIn("dispatch@example.pl", true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // getBWU returns a UW whose BMI weight is 90; getDiet and getShop each return a map with
        // seven entries.
        assertEquals(90, ((GetAllDataASync.UW) run(activity, "getBWU")).getBmi().getWeight());
        assertEquals(7, ((Map<?, ?>) run(activity, "getDiet")).size());
        assertEquals(7, ((Map<?, ?>) run(activity, "getShop")).size());
        assertEquals(3, ((List<MedicalTest>) run(activity, "getMedicalTests")).get(0).getMedicalTestFieldsList().size());
        // one String argument: the one-day overload
        assertEquals(true, run(activity, "refreshDiet", Utils.currentTimePlus(1)));
        // Refreshing tomorrow stores its five meals and leaves today with none in this test's
        // database.
        assertEquals(5, new Select().from(Meal.class).where("date = ?", Utils.timestampSeconds(1)).execute().size());
        assertEquals(0, new Select().from(Meal.class).where("date = ?", Utils.timestampSeconds(0)).execute().size());
        // An unknown method name still calls back, with null, otherwise run would keep waiting.
        assertNull(run(activity, "getNothing"));
    }
}
