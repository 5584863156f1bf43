/*
 * Drives the account screens against the local ApiServer: registration, the mailed activation and
 * password-reset links, login by password and by the two social buttons, and the form checks made
 * before any request. Each test builds a screen with Robolectric, types into its fields through
 * the helpers and clicks a button. It then waits for the next started activity, or for the
 * server's answer to fill the error or message label. Links come from the newest entry of the
 * server's mail log and are opened as VIEW intents, which also checks that the manifest routes
 * them. Direct session calls confirm the server's side.
 */
package pl.renrezo.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.TextView;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import pl.renrezo.PreferecesHelper;
import pl.renrezo.R;
import pl.renrezo.TestSupport;
import pl.renrezo.objects.UsersQuestionarie;

/** Jobs 2–5: register, activation link, log in, password reset, and the forms' rules. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    private static final String BASE = TestSupport.BASE;
    /**
     * The content type of every form-encoded call made here.
     */
    private static final String FORM = "application/x-www-form-urlencoded";

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Sets the field's text directly; no key events are sent.
     */
    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * performClick runs the listener at once. Any request it starts answers later, so tests wait
     * afterwards.
     */
    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /** The link in the latest mail of the stand-in. */
    private static Uri mailedLink() {
        // Everything from the first http to the end of the newest mail is taken as the link, so
        // nothing else may be mailed in between.
        List<String> mails = TestSupport.SERVER.mailLog();
        String mail = mails.get(mails.size() - 1);
        return Uri.parse(mail.substring(mail.indexOf("http")));
    }

    /** Opens the mailed link as a VIEW intent (the screen it resolves to), returns the login screen it opens next. */
    private static Activity follow(Class<? extends Activity> screen, Uri link) {
        Intent view = new Intent(Intent.ACTION_VIEW, link);
        // resolveActivity checks that the manifest's intent filters send this link to the expected
        // screen.
        assertEquals(screen.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        Robolectric.buildActivity(screen, view).setup();
        Intent next = TestSupport.nextStarted();
        assertEquals(ActivityLogin.class.getName(), next.getComponent().getClassName());
        // Login is built from the started intent, so its extras decide the message the tests read.
        return Robolectric.buildActivity(ActivityLogin.class, next).setup().get();
    }

    private static Activity register(String email, String phone, String password, String repeat, boolean ticks) {
        // Fills every field, always ticks the age box and sets the terms box as given, then
        // submits without waiting for the result.
        Activity screen = Robolectric.buildActivity(ActivityRegister.class).setup().get();
        type(screen, R.id.name, "Jan Kowalski");
        type(screen, R.id.email, email);
        type(screen, R.id.phone, phone);
        type(screen, R.id.password, password);
        type(screen, R.id.rpassword, repeat);
        ((CheckBox) screen.findViewById(R.id.checkBox)).setChecked(ticks);
        ((CheckBox) screen.findViewById(R.id.checkBoxAge)).setChecked(true);
        click(screen, R.id.registerButton);
        return screen;
    }

    /**
     * button picks the action: login, a social button or the password reset.
     */
    private static Activity login(String email, String password, int button) {
        Activity screen = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        type(screen, R.id.email, email);
        type(screen, R.id.password, password);
        click(screen, button);
        return screen;
    }

    /**
     * A success answers with a data object, a failure with an errors object.
     */
    private static JsonObject session(String email, String password) {
        return TestSupport.call("POST", "/sessions.json", null, TestSupport.form("email", email, "password", password), FORM);
    }

    @Test
    public void registerOpensLoginAndMailsActivationLink() {
        register("acc-register@example.com", "600100200", "tajnehaslo", "tajnehaslo", true);

        Intent next = TestSupport.nextStarted();
        assertEquals(ActivityLogin.class.getName(), next.getComponent().getClassName());
        // The Registered extra makes login show its registered message.
        assertTrue(next.getBooleanExtra("Registered", false));
        Activity login = Robolectric.buildActivity(ActivityLogin.class, next).setup().get();
        assertEquals(login.getString(R.string.login_message_registered), text(login, R.id.textViewMessage));
        // After activation, the typed password logs in and returns the name from the form.
        follow(ActivityActive.class, mailedLink());
        assertEquals("Jan Kowalski", session("acc-register@example.com", "tajnehaslo").getAsJsonObject("data")
                .getAsJsonObject("User").get("name").getAsString());
    }

    @Test
    public void termsLinkOpensWebViewDialog() {
        Activity screen = Robolectric.buildActivity(ActivityRegister.class).setup().get();
        CheckBox agree = screen.findViewById(R.id.checkBox);
        // The terms checkbox text holds clickable spans. Clicking the first one must open the
        // terms in a WebViewDialog.
        ClickableSpan[] links = ((Spanned) agree.getText()).getSpans(0, agree.getText().length(), ClickableSpan.class);
        links[0].onClick(agree);

        assertTrue(ShadowDialog.getLatestDialog() instanceof WebViewDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void activationLinkActivatesAndShowsServerMessage() {
        // The account is registered directly on the server, so the next mail is its activation
        // mail. Before activation, a login answers with errors.
        TestSupport.call("POST", "/users.json", null, TestSupport.form("email", "acc-active@example.com", "phone", "+48",
                "password", "tajnehaslo", "name", " "), FORM);
        Uri link = mailedLink();
        assertNotNull(session("acc-active@example.com", "tajnehaslo").get("errors"));

        // Following the link activates the account, and login shows the activation message.
        Activity login = follow(ActivityActive.class, link);
        assertEquals("Konto zostało aktywowane. Możesz się zalogować.", text(login, R.id.textViewMessage));
        assertNotNull(session("acc-active@example.com", "tajnehaslo").get("data"));

        // the server's error message wins on a second visit
        login = follow(ActivityActive.class, link);
        assertEquals("Konto zostało już wcześniej aktywowane.", text(login, R.id.textViewMessage));
    }

    @Test
    public void loginStoresSessionAndQuestionnaireThenOpensLauncher() {
        // The session and questionnaire that loggedIn stored are wiped, so the login form must
        // fetch them again. The user id is read first for comparison.
        String key = TestSupport.loggedIn("acc-login@example.com", false);
        PreferecesHelper preferences = new PreferecesHelper(context);
        int userId = preferences.getUserId();
        preferences.clear();
        new Delete().from(UsersQuestionarie.class).execute();

        // Login must restore the same key and user id and pull the questionnaire from the server,
        // where loggedIn posted weight 90.
        Activity screen = login("acc-login@example.com", "tajnehaslo", R.id.loginButton);
        Intent next = TestSupport.nextStarted();
        assertEquals(ActivityLauncher.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        assertTrue(preferences.getLogedIn());
        assertEquals(key, preferences.getApiKey());
        assertEquals(userId, preferences.getUserId());
        // The row is looked up by the server's user id, so it must be stored under that id.
        UsersQuestionarie questionarie = new Select().from(UsersQuestionarie.class).where("userid = ?", userId).executeSingle();
        assertEquals(90, questionarie.getWeight());
    }

    @Test
    public void facebookAndGoogleLogInTheTypedAccount() {
        // The accounts exist beforehand. The social buttons are used with the typed e-mail and an
        // empty password.
        TestSupport.account("acc-fb@example.com", "tajnehaslo", false);
        TestSupport.account("acc-google@example.com", "tajnehaslo", false);
        PreferecesHelper preferences = new PreferecesHelper(context);

        login("acc-fb@example.com", "", R.id.facebookButton);
        assertEquals(ActivityLauncher.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
        // This expects the server to hand the same key to a later password login of the account.
        assertEquals(session("acc-fb@example.com", "tajnehaslo").getAsJsonObject("data").getAsJsonObject("ApiKey")
                .get("key").getAsString(), preferences.getApiKey());

        login("acc-google@example.com", "", R.id.googleButton);
        assertEquals(ActivityLauncher.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
        assertEquals(session("acc-google@example.com", "tajnehaslo").getAsJsonObject("data").getAsJsonObject("ApiKey")
                .get("key").getAsString(), preferences.getApiKey());
    }

    @Test
    public void loginShowsTheMessageOfItsExtras() {
        // Each extra maps to the start of login's message. For Activated, the screen shows the
        // ActivatedMessage extra as given.
        String[][] cases = {{"PremiumEnd", "Twój okres premium dobiegł końca"}, {"Unauthorized", "Sesja wygasła"},
                {"NoConnectivity", "Brak połączenia z internetem"}, {"Activated", "Wiadomość serwera"}};
        for (String[] c : cases) {
            Intent intent = new Intent(context, ActivityLogin.class).putExtra(c[0], true).putExtra("ActivatedMessage", "Wiadomość serwera");
            Activity screen = Robolectric.buildActivity(ActivityLogin.class, intent).setup().get();
            assertTrue(c[0], text(screen, R.id.textViewMessage).startsWith(c[1]));
        }
    }

    @Test
    public void loginErrorsShowInTheErrorLabel() {
        TestSupport.account("acc-wrong@example.com", "tajnehaslo", false);

        // An empty e-mail or an empty password is caught on the screen, so the label is set
        // without waiting.
        Activity screen = login("", "tajnehaslo", R.id.loginButton);
        assertEquals(screen.getString(R.string.login_empty_email), text(screen, R.id.errorLabel));
        screen = login("acc-wrong@example.com", "", R.id.loginButton);
        assertEquals(screen.getString(R.string.login_empty_password), text(screen, R.id.errorLabel));
        // A wrong password needs the server's answer, so the test waits for the label to fill.
        Activity wrong = login("acc-wrong@example.com", "zlehaslo1", R.id.loginButton);
        TestSupport.idleUntil(() -> text(wrong, R.id.errorLabel).length() > 0);
        assertEquals("Nieprawidłowy adres e-mail lub hasło.", text(wrong, R.id.errorLabel));
        // A social button with an unknown e-mail fails on the server and leaves nobody logged in.
        Activity unknown = login("acc-nobody@example.com", "", R.id.googleButton);
        TestSupport.idleUntil(() -> text(unknown, R.id.errorLabel).length() > 0);
        assertTrue(text(unknown, R.id.errorLabel).startsWith("Nie znaleziono konta"));
        assertFalse(new PreferecesHelper(context).getLogedIn());
    }

    @Test
    public void passwordResetFromLoginAndItsLink() {
        TestSupport.account("acc-reset@example.com", "tajnehaslo", false);
        // The reset button sends the typed e-mail. The server mails a link, and the screen
        // confirms.
        Activity screen = login("acc-reset@example.com", "", R.id.forgotPassword);
        TestSupport.idleUntil(() -> text(screen, R.id.textViewMessage).length() > 0);
        assertTrue(text(screen, R.id.textViewMessage).startsWith("Wysłaliśmy link do zmiany hasła"));

        Uri link = mailedLink();
        // The link's first path segment is what the manifest routes to the reset screen.
        assertEquals("resetuj-haslo", link.getPathSegments().get(0));
        Activity login = follow(ActivityResetPassword.class, link);
        assertTrue(text(login, R.id.textViewMessage).startsWith("Hasło zostało zmienione."));
        List<String> mails = TestSupport.SERVER.mailLog();
        String mail = mails.get(mails.size() - 1);
        // Following the link mails a new password as the last word of the newest mail. The new
        // password must log in, while the old one no longer does.
        String password = mail.substring(mail.lastIndexOf(' ') + 1);
        assertNotNull(session("acc-reset@example.com", password).get("data"));
        assertNull(session("acc-reset@example.com", "tajnehaslo").get("data"));

        // The same link must be refused on a second use.
        login = follow(ActivityResetPassword.class, link);
        assertTrue(text(login, R.id.textViewMessage).startsWith("Link do zmiany hasła jest nieprawidłowy"));
    }

    @Test
    public void passwordResetErrorsShowInTheErrorLabel() {
        // An empty e-mail is caught before any request.
        Activity screen = login("", "", R.id.forgotPassword);
        assertEquals(screen.getString(R.string.login_reset_empty_email), text(screen, R.id.errorLabel));
        Activity unknown = login("acc-noreset@example.com", "", R.id.forgotPassword);
        TestSupport.idleUntil(() -> text(unknown, R.id.errorLabel).length() > 0);
        assertEquals("Nie znaleziono konta z tym adresem e-mail.", text(unknown, R.id.errorLabel));
    }

    @Test
    public void phoneRuleTakesNineToEighteenDigitsOrNothing() {
        // Each of these is refused: eight digits, spaces, nineteen digits and a plus sign. An
        // empty phone then registers.
        String[] wrong = {"12345678", "123 456 789", "1234567890123456789", "+48600100200"};
        for (String phone : wrong) {
            Activity screen = register("acc-phone@example.com", phone, "tajnehaslo", "tajnehaslo", true);
            assertEquals(phone, screen.getString(R.string.form_validation_wrong_phone), text(screen, R.id.errorLabel));
        }
        // No refused form may have started login.
        assertNull(TestSupport.nextStartedOrNull());
        register("acc-phone@example.com", "", "tajnehaslo", "tajnehaslo", true);
        assertEquals(ActivityLogin.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
    }

    @Test
    public void registerFormErrorsShowInTheErrorLabel() {
        // One error at a time: an e-mail without a dot after the at sign, a seven-letter password,
        // a repeat that differs, and unticked terms.
        Activity screen = register("acc-form@example", "", "tajnehaslo", "tajnehaslo", true);
        assertEquals(screen.getString(R.string.form_validation_wrong_email), text(screen, R.id.errorLabel));
        screen = register("acc-form@example.com", "", "krotkie", "krotkie", true);
        assertEquals(screen.getString(R.string.form_validation_wrong_password), text(screen, R.id.errorLabel));
        screen = register("acc-form@example.com", "", "tajnehaslo", "tajnehasla", true);
        assertEquals(screen.getString(R.string.form_validation_wrong_rpassword), text(screen, R.id.errorLabel));
        screen = register("acc-form@example.com", "", "tajnehaslo", "tajnehaslo", false);
        assertEquals(screen.getString(R.string.form_validation_accept_reg), text(screen, R.id.errorLabel));

        // a taken e-mail: the server's error
        TestSupport.account("acc-taken@example.com", "tajnehaslo", false);
        // This form is valid, so only the server's answer fills the label, and no login is
        // started.
        Activity taken = register("acc-taken@example.com", "", "tajnehaslo", "tajnehaslo", true);
        TestSupport.idleUntil(() -> text(taken, R.id.errorLabel).length() > 0);
        assertEquals("Konto z tym adresem e-mail już istnieje.", text(taken, R.id.errorLabel));
        assertNull(TestSupport.nextStartedOrNull());
    }

    @Test
    public void loggedInUserOpeningALinkOnlyGoesToTheLauncher() {
        TestSupport.loggedIn("acc-links@example.com", false);
        // With a session stored, both link screens must only open the launcher. The link's ids
        // need not exist on the server.
        Robolectric.buildActivity(ActivityActive.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://service.example/activate/1/abc"))).setup();
        assertEquals(ActivityLauncher.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
        Robolectric.buildActivity(ActivityResetPassword.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://service.example/resetuj-haslo/abc"))).setup();
        assertEquals(ActivityLauncher.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
        assertNull(TestSupport.nextStartedOrNull());
    }
}
