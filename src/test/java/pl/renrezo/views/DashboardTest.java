/*
 * Robolectric tests of the dashboard: a week of meal cards in a ViewPager, marking meals eaten or
 * not eaten, keeping that choice offline, refreshing, the tip card, the dish dialog and the
 * replacements dialog. The static helpers are shared with other tests: start runs the launcher's
 * download and opens the main activity from the intent it started; list, card and desc find a
 * pager page's RecyclerView and its item views; served and breakfasts read back, through
 * TestSupport's call, what the server holds for the logged-in key. Tests compare the views with
 * those server answers and wait with idleUntil wherever work finishes asynchronously.
 */
package pl.renrezo.views;

import static org.junit.Assert.*;
import static pl.renrezo.TestSupport.*;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pl.renrezo.PreferecesHelper;
import pl.renrezo.R;
import pl.renrezo.Utils;
import pl.renrezo.objects.diet.DietStatus;
import pl.renrezo.objects.diet.Food;
import pl.renrezo.objects.tips.Tip;

/** Jobs 9-11: the dashboard's week of meal cards, the dish dialog, replacements; DashboardAdapter's rules. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    static { BASE.length(); }

    /** The main screen after the launcher's full download (a first start: tips are fetched too). */
    static ActivityMain start() {
        // Setting the sync flag to false before the launcher is built makes its full download run,
        // tips included; the tip-card test depends on that.
        new PreferecesHelper(RuntimeEnvironment.getApplication()).setSetupSync(false);
        Robolectric.buildActivity(ActivityLauncher.class).setup();
        // The main activity is built from the intent the launcher started, so it gets whatever the
        // launcher put into that intent.
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, nextStarted()).setup().get();
        // Pager pages are created after setup, so start returns only once page 0's meal list
        // exists.
        idleUntil(() -> list(main, 0) != null);
        return main;
    }

    /** The meal list of a dashboard page, as the pager holds it. */
    static RecyclerView list(ActivityMain main, int page) {
        Fragment pager = main.getSupportFragmentManager().findFragmentByTag("FragmentDashboard");
        // Pages are looked up by the tag FragmentPagerAdapter gives its fragments,
        // android:switcher:<pager id>:<position>; a page not yet created, or one without a view,
        // yields null, which callers poll on.
        Fragment day = pager.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + page);
        return day == null || day.getView() == null ? null : day.getView().findViewById(R.id.listView);
    }

    /** The card at an adapter position, scrolled into view. */
    static View card(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Scrolling does not lay the list out at once, so the holder is polled for before its
        // itemView is read.
        idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The meal of today's given type as the server serves it. */
    static JsonObject served(String key, int type) {
        // Asks for a single day, today, then goes into data by the day's timestamp in seconds and
        // then by the meal type as a string.
        String d = Utils.currentTimePlus(0);
        return call("GET", "/users_diets.json?date_from=" + d + "&date_to=" + d, key, null, null).getAsJsonObject("data")
                .getAsJsonObject(String.valueOf(Utils.timestampSeconds(0))).getAsJsonObject(String.valueOf(type));
    }

    @Test
    public void dashboardShowsTheWeekAndSendsEatenAndNotEaten() {
        String key = loggedIn("dash-9@example.com", true);
        ActivityMain main = start();
        ViewPager pager = main.findViewById(R.id.viewpager);
        // One page per day: today and the next six.
        assertEquals(7, pager.getAdapter().getCount());
        RecyclerView list = list(main, 0);
        View first = card(list, 0);
        // The card text must start with the first served dish's name followed by " (".
        String dish = served(key, 1).getAsJsonArray("result").get(0).getAsJsonObject().get("name").getAsString();
        assertTrue(text(first, R.id.textViewDesc).startsWith(dish + " ("));
        assertEquals("8:00", text(first, R.id.textViewTime));

        first.findViewById(R.id.buttonEated).performClick();
        // The eaten call is sent asynchronously, so the server is polled until its eaten object
        // has a status before that status is read.
        idleUntil(() -> served(key, 1).getAsJsonObject("eaten").has("status"));
        assertTrue(served(key, 1).getAsJsonObject("eaten").get("status").getAsBoolean());
        assertEquals(View.VISIBLE, first.findViewById(R.id.textViewEated).getVisibility());

        // Position 2 rather than 1, because position 1 holds the tip card when tips exist; this
        // card is meal type 2.
        View second = card(list, 2);
        second.findViewById(R.id.buttonNotEated).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) find(dialog.getWindow().getDecorView(), EditText.class)).setText("Nie miałem czasu");
        // Confirming sends status false with the typed text as its comment, and the card then
        // shows that text after "Powód: ".
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> served(key, 2).getAsJsonObject("eaten").has("status"));
        assertFalse(served(key, 2).getAsJsonObject("eaten").get("status").getAsBoolean());
        assertEquals("Nie miałem czasu", served(key, 2).getAsJsonObject("eaten").get("comment").getAsString());
        assertEquals("Powód: Nie miałem czasu", text(second, R.id.textViewNotEatedDesc));

        pager.setCurrentItem(6);
        idleUntil(() -> list(main, 6) != null);
        // Page 6's first card shows the date six days ahead, formatted by Utils.
        assertEquals(Utils.convertToDate(Utils.timestampSeconds(6)), text(card(list(main, 6), 0), R.id.textViewDate));
    }

    @Test
    public void eatenOfflineIsKeptAsDietStatus() {
        String key = loggedIn("dash-offline@example.com", true);
        RecyclerView list = list(start(), 0);
        View first = card(list, 0);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the choice cannot be sent, so it must end up in the local
        // DietStatus table.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        first.findViewById(R.id.buttonEated).performClick();
        // The stored row has type "1" as a string and today's date as Utils formats it, while the
        // server's eaten object is still without a status.
        DietStatus stored = new Select().from(DietStatus.class).executeSingle();
        assertEquals("1", stored.getType());
        assertTrue(stored.getStatus());
        assertEquals(Utils.currentTimePlus(0), stored.getDate());
        assertFalse(served(key, 1).getAsJsonObject("eaten").has("status"));
    }

    @Test
    public void refreshLoadsWhatTheServerNowServes() {
        String key = loggedIn("dash-refresh@example.com", true);
        ActivityMain main = start();
        JsonObject food = served(key, 1).getAsJsonArray("result").get(0).getAsJsonObject();
        JsonObject other = food.getAsJsonArray("replacements").get(0).getAsJsonObject();
        // Changes the server directly, outside the app: today's breakfast is swapped for its first
        // replacement and marked eaten, so only a refresh can bring both onto the card.
        call("POST", "/users_diets/dish_replacement.json", key, form("replacement_id", other.get("id").getAsString()), FORM);
        call("POST", "/users_dish_eaten.json", key, form("type", "1", "status", "1", "date", Utils.currentTimePlus(0)), FORM);
        main.getRefresh().performClick();
        idleUntil(() -> desc(main).startsWith(other.get("name").getAsString()));
        // "0100" means the action buttons are hidden and only the eaten label shows.
        assertEquals("0100", state(card(list(main, 0), 0)));
    }

    @Test
    public void tipCardSitsSecondOnlyWhenThereAreTips() {
        loggedIn("dash-tip@example.com", true);
        ActivityMain main = start();
        RecyclerView list = list(main, 0);
        String[] types = main.getResources().getStringArray(R.array.mealTypes);
        // Six items: five meals plus the tip card.
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals(types[0], text(card(list, 0), R.id.textViewType));
        List<String> tips = new ArrayList<>();
        // All tips for gender 2 are collected as plain text, with HTML removed, because the card
        // shows whichever one is picked.
        for (Tip tip : new Select().from(Tip.class).where("gender = ?", 2).<Tip>execute())
            tips.add(Html.fromHtml(tip.getText()).toString());
        assertTrue(tips.contains(text(card(list, 1), R.id.textViewTip)));
        View second = card(list, 2);
        assertEquals(types[1], text(second, R.id.textViewType));
        // Every card but the last shows the scroll-to-next control, which the last card, at 20:00,
        // hides.
        assertEquals(View.VISIBLE, second.findViewById(R.id.scrollNextLayout).getVisibility());
        View last = card(list, 5);
        assertEquals("20:00", text(last, R.id.textViewTime));
        assertEquals(View.GONE, last.findViewById(R.id.scrollNextLayout).getVisibility());

        new Delete().from(Tip.class).execute();
        main.findViewById(R.id.menuDashboard).performClick();
        // With the Tip rows deleted, reopening the dashboard builds a new list, so the test waits
        // for a list object other than the old one before counting five items.
        idleUntil(() -> list(main, 0) != null && list(main, 0) != list);
        assertEquals(5, list(main, 0).getAdapter().getItemCount());
        assertEquals(types[1], text(card(list(main, 0), 1), R.id.textViewType));
    }

    @Test
    public void cardsShowTheServersEatenStates() {
        String key = loggedIn("dash-states@example.com", true);
        String today = Utils.currentTimePlus(0);
        // These states are posted before start, so they reach the cards through the launcher's
        // download.
        call("POST", "/users_dish_eaten.json", key, form("type", "1", "status", "1", "date", today), FORM);
        call("POST", "/users_dish_eaten.json", key, form("type", "2", "status", "0", "comment", "Za późno", "date", today), FORM);
        RecyclerView list = list(start(), 0);
        assertEquals("0100", state(card(list, 0)));
        View notEaten = card(list, 2);
        // "0011": not-eaten label and reason shown, actions and eaten label hidden.
        assertEquals("0011", state(notEaten));
        assertEquals("Powód: Za późno", text(notEaten, R.id.textViewNotEatedDesc));
        // "1000" is an untouched meal: only the action buttons show.
        assertEquals("1000", state(card(list, 3)));
    }

    @Test
    public void dishDialogShowsTheServersDish() {
        String key = loggedIn("dash-dish@example.com", true);
        ActivityMain main = start();
        card(list(main, 0), 0).findViewById(R.id.buttonDishDialog).performClick();
        // The dialog and its first page load asynchronously, so the test waits for the page and
        // its visible wrapper.
        idleUntil(() -> page(main) != null && page(main).findViewById(R.id.dialogWrapper).getVisibility() == View.VISIBLE);
        View page = page(main);
        String id = served(key, 1).getAsJsonArray("result").get(0).getAsJsonObject().get("id").getAsString();
        JsonObject dish = call("GET", "/dish/" + id + ".json", key, null, null).getAsJsonObject("data");
        assertNotNull(((BitmapDrawable) ((ImageView) page.findViewById(R.id.imageView)).getDrawable()).getBitmap());
        assertEquals(dish.get("name").getAsString(), text(page, R.id.textViewTitle));
        assertEquals(dish.get("receipt").getAsString(), text(page, R.id.textView));
        assertEquals("Czas przygotowania: " + dish.get("time").getAsString() + " min, koszt: " + dish.get("cost").getAsString() + " zł",
                text(page, R.id.textViewTimeCost));
        JsonArray products = dish.getAsJsonArray("products");
        assertEquals(products.size(), ((RecyclerView) page.findViewById(R.id.productsList)).getAdapter().getItemCount());
        // WW is the sum over products of (weglowodany - blonnik) * measure_grams / 1000, with one
        // decimal in US format; 50 and 10 at 100 g give (50 - 10) * 100 / 1000 = 4.0.
        double ww = 0;
        for (JsonElement p : products)
            ww += (p.getAsJsonObject().get("weglowodany").getAsDouble() - p.getAsJsonObject().get("blonnik").getAsDouble())
                    * p.getAsJsonObject().get("measure_grams").getAsDouble() / 1000;
        assertEquals(String.format(Locale.US, "Wymienniki węglowodanowe (WW): %.1f", ww), text(page, R.id.ww));
        // Nine mineral and ten vitamin labels; each drawn text counts as one label.
        assertEquals(9, labels(page.findViewById(R.id.pieGraphMinerals)).size());
        assertEquals(10, labels(page.findViewById(R.id.pieGraphVitamins)).size());
        // The values pie must draw exactly four labels in this order, each with a decimal number
        // of grams.
        assertTrue(labels(page.findViewById(R.id.pieGraphValues)).toString().matches("\\[Białko - [\\d.]+g, Tłuszcze - [\\d.]+g, Węglowodany - [\\d.]+g, Błonnik - [\\d.]+g]"));
    }

    @Test
    public void chosenReplacementIsServedAndTheDashboardReloads() {
        String key = loggedIn("dash-replace@example.com", true);
        ActivityMain main = start();
        card(list(main, 0), 0).findViewById(R.id.buttonReplacementsDialog).performClick();
        idleUntil(() -> dialog(main, "ReplacementsDialog") != null);
        // Takes the first replacement offered in the dialog's list.
        View choice = card(dialog(main, "ReplacementsDialog").getView().findViewById(R.id.replacementsList), 0);
        String name = text(choice, R.id.textView);
        List<String> before = breakfasts(key);
        choice.findViewById(R.id.buttonChoose).performClick();
        // Choosing closes the dialog and reloads the dashboard, so the test waits for both before
        // reading the server again.
        idleUntil(() -> dialog(main, "ReplacementsDialog") == null && desc(main).startsWith(name));
        // only today's meal is replaced
        List<String> after = breakfasts(key);
        assertEquals(name, after.get(0));
        // subList(1, 31) covers indices 1 to 30, so every day after today must keep its breakfast.
        assertEquals(before.subList(1, 31), after.subList(1, 31));
    }

    /** The names of the breakfasts the server serves today and on the next 30 days. */
    static List<String> breakfasts(String key) {
        JsonObject days = call("GET", "/users_diets.json?date_from=" + Utils.currentTimePlus(0) + "&date_to=" + Utils.currentTimePlus(30),
                key, null, null).getAsJsonObject("data");
        List<String> names = new ArrayList<>();
        // i runs from 0 to 30 inclusive, giving 31 names with today's at index 0.
        for (int i = 0; i <= 30; i++)
            names.add(days.getAsJsonObject(String.valueOf(Utils.timestampSeconds(i))).getAsJsonObject("1").getAsJsonArray("result")
                    .get(0).getAsJsonObject().get("name").getAsString());
        return names;
    }

    /**
     * Content type passed to call for the form-encoded posts.
     */
    static final String FORM = "application/x-www-form-urlencoded";

    static DialogFragment dialog(ActivityMain main, String tag) {
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The first page of the dish dialog. */
    static View page(ActivityMain main) {
        DialogFragment dialog = dialog(main, "DishDialog");
        // Returns null until the dialog and at least one child page exist, so idleUntil can poll
        // it.
        if (dialog == null || dialog.getChildFragmentManager().getFragments().isEmpty())
            return null;
        return dialog.getChildFragmentManager().getFragments().get(0).getView();
    }

    /** The text of today's first card, as shown. */
    static String desc(ActivityMain main) {
        RecyclerView list = list(main, 0);
        RecyclerView.ViewHolder holder = list == null ? null : list.findViewHolderForAdapterPosition(0);
        // Gives an empty text instead of failing while the list or its first holder is missing, so
        // startsWith can be polled.
        return holder == null ? "" : text(holder.itemView, R.id.textViewDesc);
    }

    /** Which of a card's actions, eaten, not eaten and reason views show, as 1s and 0s. */
    static String state(View card) {
        String s = "";
        // The digits follow this order: actions, eaten, not eaten, reason; "0011" means only the
        // not-eaten label and its reason show.
        for (int id : new int[]{R.id.layoutButtonsActions, R.id.textViewEated, R.id.textViewNotEated, R.id.textViewNotEatedDesc})
            s += card.findViewById(id).getVisibility() == View.VISIBLE ? "1" : "0";
        return s;
    }

    /** The labels a pie draws. */
    static List<String> labels(View pie) {
        // The pie is laid out and drawn on a 600x300 bitmap; Robolectric's shadow canvas records
        // each drawText, so the labels are read back from its history in drawing order.
        pie.layout(0, 0, 600, 300);
        Canvas canvas = new Canvas(Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888));
        pie.draw(canvas);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < Shadows.shadowOf(canvas).getTextHistoryCount(); i++)
            labels.add(Shadows.shadowOf(canvas).getDrawnTextEvent(i).text);
        return labels;
    }

    static View find(View v, Class<?> type) {
        // Depth-first search that returns the first view of the type, checking the view itself
        // before its children.
        if (type.isInstance(v))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void replacementsOfAMealWithoutFoodsSayThereAreNone() {
        loggedIn("dash-nofood@example.com", true);
        ActivityMain main = start();
        RecyclerView list = list(main, 0);
        // Deleting every Food row and reopening the dashboard gives a meal card with no foods,
        // whose replacements button must show a toast instead of a dialog.
        new Delete().from(Food.class).execute();
        main.findViewById(R.id.menuDashboard).performClick();
        idleUntil(() -> list(main, 0) != null && list(main, 0) != list);
        card(list(main, 0), 0).findViewById(R.id.buttonReplacementsDialog).performClick();
        assertEquals("To danie nie posiada zamienników", ShadowToast.getTextOfLatestToast());
    }
}
