/*
 * Robolectric tests of the sign-in flows: the start screen, login, registration, activation by
 * mailed link or by button, password reset and logout. TestBackend is started fresh before every
 * test. Screens are driven by typing into their EditTexts and clicking. The outcome is read from
 * the next screen the application starts, from toasts, from the "user_data" preferences and from
 * the Crashlytics and analytics test data. The static helpers start, next, toast and type are
 * package-visible. next and toast poll with waitFor, because backend replies arrive later than the
 * click.
 */
package lorsadex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import app.handlers.TimeUtils;
import backend.Store;

/** The account jobs: start, log in, register, activate, reset password, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestBackend.start();
    }

    /**
     * Takes an explicit intent, so a test can start a screen with a mailed link or with the intent
     * another screen started.
     */
    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static <T extends Activity> T start(Class<T> screen) {
        // An intent naming the screen itself, for screens started with no extras.
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** Waits for the next screen the app starts and checks it is the given one. */
    static Intent next(Class<?> screen) {
        // The lambda can only capture effectively final locals, so a one-element array keeps the
        // intent it polled. getNextStartedActivity consumes each intent, so the one found is kept
        // here and not read again.
        Intent[] started = {null};
        TestBackend.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /** Waits for a toast with that text. */
    static void toast(String text) {
        TestBackend.waitFor(() -> ShadowToast.showedToast(text));
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * The preferences where the screens keep bearer, user_id, username and the other sign-in data
     * checked below.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences("user_data", Context.MODE_PRIVATE);
    }

    @Test
    public void startWithoutBearerOpensLogin() {
        // Without a stored bearer, st goes to Login.
        start(st.class);
        next(Login.class);
        // The screen-view hit reaches the analytics stand-in.
        List<Map<String, String>> hits = ((AnalyticsApplication) app).getTracker().hits;
        // The last analytics hit carries the screen name st in its &cd field.
        assertEquals("st", hits.get(hits.size() - 1).get("&cd"));
    }

    @Test
    public void startWithBearerStoresInitDataAndOpensUpload() {
        TestBackend.User u = TestBackend.newUser();
        TestBackend.signIn(app, u);
        // Removed so that their presence afterwards can only come from st's start-up.
        prefs().edit().remove("user_id").remove("single_master").commit();
        start(st.class);
        next(UploadToServer.class);
        assertEquals(u.id, prefs().getString("user_id", null));
        assertTrue(prefs().contains("single_master"));
    }

    @Test
    public void startWithRefusedBearerShowsWhyAndOpensLogin() {
        // A bearer the backend refuses: st must say why and go back to Login.
        prefs().edit().putString("bearer", "expired").commit();
        start(st.class);
        next(Login.class);
        toast("Your session is not valid any more, please log in again.");
    }

    /**
     * Does not wait; callers wait for the outcome with next or toast.
     */
    private void logIn(String name, String password) {
        Login login = start(Login.class);
        type(login, R.id.etUsername, name);
        type(login, R.id.etPassword, password);
        login.findViewById(R.id.ibLogin).performClick();
    }

    @Test
    public void logInOpensUpload() {
        // nanoTime keeps the login unique across tests, and the ë checks that a non-ASCII login
        // survives the round trip.
        String login = "zoë" + System.nanoTime();
        Store.Account a = Store.register("Zoë", login, login + "@example.com", "pass-1");
        // Activated directly in the store, so the login is accepted.
        Store.activate(a.id, a.passkey);
        // Cleared so that the null check below sees only what this login logs.
        Crashlytics.lastException = null;
        logIn(login, "pass-1");
        next(UploadToServer.class);
        assertEquals(String.valueOf(a.id), prefs().getString("user_id", null));
        assertEquals(String.valueOf(a.id), Crashlytics.keys.get("user_id"));
        // The reply is read as the UTF-8 it is, and the password is not kept
        assertEquals(login, prefs().getString("username", null));
        assertFalse(prefs().contains("pass"));
        // A good reply is no connection problem
        assertNull(Crashlytics.lastException);
        assertFalse(ShadowToast.showedToast(app.getString(R.string.connection_problem)));
    }

    @Test
    public void theKeysGoOnlyToTheAppsServer() throws Exception {
        TimeUtils.initWebSession(app);
        String site = app.getString(R.string.app_url);
        for (int step = 0; step < 2; step++) { // as the web session sets it, then as a POST does
            // Credentials come only for a server request to the app's own host; another host and
            // proxy requests get null.
            assertNotNull(ask(new URL(site + "/wc-api/v3/taxes/"), Authenticator.RequestorType.SERVER));
            assertNull(ask(new URL("https://other.example/wc-api/v3/taxes/"), Authenticator.RequestorType.SERVER));
            assertNull(ask(new URL(site + "/"), Authenticator.RequestorType.PROXY));
            // The failed login, awaited through its toast, is the POST after which the second pass
            // repeats the checks.
            logIn("someone", "wrong");
            toast("Unknown username. Check again or try your email address.");
        }
    }

    /**
     * Queries the default Authenticator with the URL's host, port and protocol, an empty prompt
     * and the Basic scheme; null means it gives no credentials.
     */
    private static PasswordAuthentication ask(URL url, Authenticator.RequestorType type) {
        return Authenticator.requestPasswordAuthentication(url.getHost(), null, url.getPort(), url.getProtocol(),
                "", "Basic", url, type);
    }

    @Test
    public void logInWithWrongPasswordShowsBackendMessage() {
        TestBackend.User u = TestBackend.newUser();
        logIn(u.login, "wrong");
        toast("The password you entered for the username " + u.login + " is incorrect.");
    }

    @Test
    public void logInWithEmptyFieldAsksForAllFields() {
        logIn("someone", "");
        toast(app.getString(R.string.fill_all_fields));
    }

    /**
     * Fills in name, username, e-mail and a fixed password, then taps register without waiting.
     */
    private void register(String name, String email) {
        RegisterWoo r = start(RegisterWoo.class);
        type(r, R.id.etName, "Ann");
        type(r, R.id.etUsername, name);
        type(r, R.id.etEmail, email);
        type(r, R.id.etPassword, "pass-1");
        r.findViewById(R.id.ibRegister).performClick();
    }

    /** Registers a fresh account through the app and returns its e-mail. */
    private String registered() {
        String name = "reg" + System.nanoTime();
        register(name, name + "@example.com");
        next(Activation.class);
        return name + "@example.com";
    }

    @Test
    public void registerOpensActivationShowingEmail() {
        String name = "reg" + System.nanoTime();
        register(name, name + "@example.com");
        // The intent that registration started is handed to Activation, so the screen gets its
        // extras, and its text must name the address.
        Activation a = start(Activation.class, next(Activation.class));
        assertTrue(((TextView) a.findViewById(R.id.tvActivation)).getText().toString().contains(name + "@example.com"));
    }

    @Test
    public void registerTakenNameShowsBackendMessage() {
        TestBackend.User u = TestBackend.newUser();
        register(u.login, "other" + System.nanoTime() + "@example.com");
        toast("Sorry, that username already exists!");
    }

    @Test
    public void registerWithEmptyFieldShowsToast() {
        // An empty username brings the message that names all three required fields.
        register("", "someone@example.com");
        toast("Please fill in Username, Email and Password");
    }

    private static Intent link(String mail) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(mail.substring(mail.indexOf("https://"))));
    }

    @Test
    public void mailedLinkActivatesAndOpensUpload() {
        String email = registered();
        start(Activation.class, link(TestBackend.lastMail(email)));
        next(UploadToServer.class);
        assertEquals(email, prefs().getString("email", null));
        assertTrue(prefs().contains("bearer"));
    }

    @Test
    public void buttonAfterTheLinkOpenedElsewhereLogsInAndNeitherPasswordNorBearerIsKeptOrTold() {
        String name = "reg" + System.nanoTime();
        register(name, name + "@example.com");
        Activation a = start(Activation.class, next(Activation.class));
        // While the account waits for activation, the password typed at registration is not in the
        // preferences.
        assertFalse(prefs().contains("pass"));
        // The user_id stored at registration finds the account and its passkey.
        Store.Account account = Store.byId(Long.parseLong(prefs().getString("user_id", "")));
        Store.activate(account.id, account.passkey); // the mailed link, opened in a browser
        a.findViewById(R.id.bSend).performClick();
        next(UploadToServer.class);
        String bearer = prefs().getString("bearer", null);
        // The bearer must appear neither in the Crashlytics "response" key nor in any log line.
        assertFalse(Crashlytics.keys.get("response").contains(bearer));
        for (ShadowLog.LogItem line : ShadowLog.getLogs()) {
            assertFalse(line.msg.contains(bearer));
        }
    }

    @Test
    public void linkForAnotherAccountIsRefused() {
        registered();
        // A valid link for a different user than the one registered here must be refused.
        start(Activation.class, link(TestBackend.lastMail(TestBackend.newUser().email)));
        toast("This activation link is for a different account");
    }

    @Test
    public void buttonBeforeActivationShowsBackendMessage() {
        String email = registered();
        // Before the link is opened, the button shows the backend's message, which names the
        // address the link went to.
        start(Activation.class).findViewById(R.id.bSend).performClick();
        toast("Your account is not active yet. Please open the activation link we sent to " + email);
    }

    @Test
    public void resetPasswordMailsLinkAndReturnsToLogin() {
        TestBackend.User u = TestBackend.newUser();
        ForgotPassWord f = start(ForgotPassWord.class);
        type(f, R.id.etUsername, u.login);
        f.findViewById(R.id.bReset).performClick();
        next(Login.class);
        toast("Check your e-mail for the link to reset your password.");
        // The reset mail begins with "Password reset".
        assertTrue(TestBackend.lastMail(u.email).startsWith("Password reset"));
    }

    @Test
    public void resetPasswordWithEmptyFieldAsksForIt() {
        start(ForgotPassWord.class).findViewById(R.id.bReset).performClick();
        toast(app.getString(R.string.fill_all_fields));
    }

    /** Clicks the view showing that text, as the layout's android:onClick links are. */
    private static void click(Activity a, int text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any view whose text contains the string, ignoring case, and
        // the first match is clicked, so the string must not be found in an earlier view.
        a.getWindow().getDecorView().findViewsWithText(found, a.getString(text), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void layoutLinksOpenTheirScreens() {
        // Each click on a text link must open the screen checked right after it.
        click(start(Login.class), R.string.forgot_password);
        next(ForgotPassWord.class);
        click(start(Login.class), R.string.no_account);
        next(RegisterWoo.class);
        click(start(RegisterWoo.class), R.string.have_account);
        next(Login.class);
        click(start(Activation.class), R.string.forgot_password);
        next(ForgotPassWord.class);
        click(start(Activation.class), R.string.have_account);
        next(Login.class);
    }

    @Test
    public void logoutScreenClearsData() {
        TestBackend.signIn(app, TestBackend.newUser());
        // Starting Logout alone empties the preferences and opens Login.
        start(Logout.class);
        next(Login.class);
        assertTrue(prefs().getAll().isEmpty());
    }
}
