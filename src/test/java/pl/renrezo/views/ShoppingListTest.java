/*
 * Tests the shopping list screen opened from the main menu by comparing each pager page with the
 * server's /shopping.json sums for the same days. openShop opens the screen and waits for page 0.
 * page digs one page's RecyclerView out of the child fragment its ViewPager adapter tagged. shown
 * and served turn a page and a server answer into the same sorted map from category to product
 * lines, so a plain equals compares them. The tests cover today's page and its refresh after a
 * dish is replaced, a single later day against the seven-day page, and recreation of the activity.
 */
package pl.renrezo.views;

import static org.junit.Assert.*;
import static pl.renrezo.TestSupport.*;
import static pl.renrezo.views.DashboardTest.*;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import pl.renrezo.R;
import pl.renrezo.Utils;

/** Job 12: the shopping list, a page a day and a seven-day page; the day / seven-day split. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingListTest {

    static { BASE.length(); }

    /** The shopping list opened from the menu of the main screen after the full download. */
    static Fragment openShop() {
        ActivityMain main = start();
        main.findViewById(R.id.toggleMenu).performClick();
        main.findViewById(R.id.menuShop).performClick();
        // page returns null until the first day's list exists, so this waits for the first load.
        idleUntil(() -> page(main, 0) != null);
        return main.getSupportFragmentManager().findFragmentByTag("FragmentShoppingList");
    }

    static RecyclerView page(ActivityMain main, int page) {
        Fragment shop = main.getSupportFragmentManager().findFragmentByTag("FragmentShoppingList");
        // FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>, so a
        // page is found by its index.
        Fragment day = shop == null ? null : shop.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + page);
        // Null is returned until the page fragment exists and has a view, which lets callers poll
        // with idleUntil.
        return day == null || day.getView() == null ? null : day.getView().findViewById(R.id.shopList);
    }

    /** Category name to its product lines, as a page shows them. */
    static Map<String, String> shown(RecyclerView page) {
        // A TreeMap orders categories by name, so display order does not affect the comparison.
        Map<String, String> shown = new TreeMap<>();
        // Row 0 is the date header card, so the categories start at 1.
        for (int i = 1; i < page.getAdapter().getItemCount(); i++) {
            View row = card(page, i);
            RecyclerView products = row.findViewById(R.id.listView);
            StringBuilder lines = new StringBuilder();
            // Only the product rows present as child views are read, one line each, ending in a
            // newline.
            for (int j = 0; j < products.getChildCount(); j++)
                lines.append(((TextView) products.getChildAt(j)).getText()).append('\n');
            shown.put(text(row, R.id.textView), lines.toString());
        }
        return shown;
    }

    /** The same, as the server sums it for the days from today+from to today+to. */
    static Map<String, String> served(String key, int from, int to) {
        // The range runs from today+from to today+to; for example 0 and 6 ask for the seven days
        // starting today.
        JsonObject result = call("GET", "/shopping.json?date_from=" + Utils.currentTimePlus(from) + "&date_to=" + Utils.currentTimePlus(to),
                key, null, null).getAsJsonObject("data").getAsJsonObject("result");
        Map<String, String> served = new TreeMap<>();
        for (Map.Entry<String, JsonElement> c : result.entrySet()) {
            StringBuilder lines = new StringBuilder();
            // Each product becomes "name - home measure (grams g)" plus a newline, the text a page
            // row is expected to show.
            for (JsonElement p : c.getValue().getAsJsonObject().getAsJsonArray("products"))
                lines.append(p.getAsJsonObject().get("name").getAsString()).append(" - ").append(p.getAsJsonObject().get("measure_home").getAsString())
                        .append(" (").append(p.getAsJsonObject().get("measure_grams").getAsString()).append("g)\n");
            served.put(c.getKey(), lines.toString());
        }
        return served;
    }

    @Test
    public void shoppingListShowsTodayAndRefreshes() {
        String key = loggedIn("shop-12@example.com", true);
        Fragment shop = openShop();
        ActivityMain main = (ActivityMain) shop.getActivity();
        // Eight pages: one for each of seven days plus the seven-day page at index 7.
        assertEquals(8, ((ViewPager) shop.getView().findViewById(R.id.viewpager)).getAdapter().getCount());
        View header = card(page(main, 0), 0);
        Date today = new Date(Utils.dateTimeStamp(0));
        // The header shows the weekday name followed by ", " and, separately, the date as
        // dd.MM.yyyy.
        assertEquals(new SimpleDateFormat("EEEE").format(today) + ", ", text(header, R.id.dateDay));
        assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(today), text(header, R.id.dateFull));
        Map<String, String> before = shown(page(main, 0));
        assertEquals(served(key, 0, 0), before);

        // The first food of DashboardTest.served's result supplies a replacement id; posting it
        // changes today's diet on the server.
        JsonObject food = DashboardTest.served(key, 3).getAsJsonArray("result").get(0).getAsJsonObject();
        String other = food.getAsJsonArray("replacements").get(0).getAsJsonObject().get("id").getAsString();
        call("POST", "/users_diets/dish_replacement.json", key, form("replacement_id", other), FORM);
        main.getRefresh().performClick();
        // The refresh button animates while the refresh runs, so a null animation marks its end.
        idleUntil(() -> main.getRefresh().getAnimation() == null);
        // The server's sums must have changed first, so the next equality shows the page was
        // redrawn rather than left as before.
        assertNotEquals(before, served(key, 0, 0));
        assertEquals(served(key, 0, 0), shown(page(main, 0)));
        assertEquals(8, ((ViewPager) shop.getView().findViewById(R.id.viewpager)).getAdapter().getCount());
    }

    @Test
    public void dayPagesHoldTheirDayAndTheLastPageTheWeek() {
        String key = loggedIn("shop-split@example.com", true);
        Fragment shop = openShop();
        ActivityMain main = (ActivityMain) shop.getActivity();
        ViewPager pager = shop.getView().findViewById(R.id.viewpager);
        // A page's fragment exists only once the pager moves near it, hence the wait after each
        // move.
        pager.setCurrentItem(3);
        idleUntil(() -> page(main, 3) != null);
        assertEquals(served(key, 3, 3), shown(page(main, 3)));
        pager.setCurrentItem(7);
        idleUntil(() -> page(main, 7) != null);
        // Page 7's header shows a fixed week caption instead of a date.
        assertEquals("Zakupy na cały tydzień", text(card(page(main, 7), 0), R.id.dateDay));
        // The seven-day page must equal the server's sum over today through today+6.
        assertEquals(served(key, 0, 6), shown(page(main, 7)));
    }

    @Test
    public void pagesSurviveRecreation() {
        String key = loggedIn("shop-recreate@example.com", true);
        // The launcher runs first, and the main screen is built from the intent it started, as in
        // normal use.
        Robolectric.buildActivity(ActivityLauncher.class).setup();
        ActivityController<ActivityMain> c = Robolectric.buildActivity(ActivityMain.class, nextStarted()).setup();
        c.get().findViewById(R.id.toggleMenu).performClick();
        c.get().findViewById(R.id.menuShop).performClick();
        idleUntil(() -> page(c.get(), 0) != null);
        // recreate() destroys and rebuilds the activity; the restored pager has to load page 0
        // again and show the same sums.
        ActivityMain again = c.recreate().get();
        idleUntil(() -> page(again, 0) != null);
        assertEquals(served(key, 0, 0), shown(page(again, 0)));
    }
}
