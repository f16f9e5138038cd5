/*
 * Robolectric tests that drive the account screens against the test backend. Each test signs in a
 * new user, starts a screen with setup(), then acts on its views or menu. It then checks the next
 * started intent, a toast, a view's visibility or the account data that TestBackend holds for that
 * user. Results that depend on a backend reply are checked through waitFor. Clicks that only start
 * another screen are checked at once, through the shadow's queue of started intents. PayPal.paid
 * is static state that one test sets and the @After method clears.
 */
package lorsadex.app;

import static lorsadex.app.TestBackend.account;
import static lorsadex.app.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.BackendStandIn;
import backend.PayPal;
import backend.Store;

/** Issue 9: My account, address, orders, subscriptions, plans, support and the static pages. */
@RunWith(RobolectricTestRunner.class)
public class AccountPagesTest {

    /**
     * The Robolectric application, whose "user_data" preferences are checked for the stored
     * sign-in after logout.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private TestBackend.User user;

    /**
     * A new user for each test, so the orders, subscriptions and support messages that a test
     * counts are only its own.
     */
    @Before
    public void signIn() {
        user = TestBackend.newUser();
        TestBackend.signIn(app, user);
    }

    /**
     * PayPal.paid is static and would outlive the test that set it, so it is cleared after every
     * test, including failed ones.
     */
    @After
    public void unpaid() {
        PayPal.paid = false;
    }

    /**
     * setup() runs create, start, resume and makes the window visible, so any fetch the screen
     * starts in those steps has already begun when it returns.
     */
    private static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Pops one intent from the screen's queue of started activities, or null if none is left, so
     * each click is checked by its own call.
     */
    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void myAccountShowsThePlanAndOpensItsScreens() {
        MyAccount a = start(MyAccount.class);
        String plan = a.getString(R.string.your_plan, a.getString(R.string.free));
        assertEquals(plan, text(a, R.id.bSubscriptions));
        a.findViewById(R.id.bSubscriptions).performClick();
        // On the free plan the plan button starts nothing.
        assertNull(next(a));
        // Pairs of a button id and the screen its click must start; the intent is read right after
        // each click, so a button that starts nothing fails on the null.
        Object[][] buttons = {{R.id.bAddress, MyAddress.class}, {R.id.bMyMasters, MyMasters.class},
                {R.id.bOrders, MyOrders.class}, {R.id.bUpgrade, upgrade.class}};
        for (Object[] b : buttons) {
            a.findViewById((Integer) b[0]).performClick();
            assertEquals(((Class<?>) b[1]).getName(), next(a).getComponent().getClassName());
        }

        // The plan text comes from a backend reply, so the new screen's button is awaited until it
        // reads the pro plan.
        TestBackend.giveSubscription(user, "pro");
        MyAccount pro = start(MyAccount.class);
        waitFor(() -> text(pro, R.id.bSubscriptions).equals(pro.getString(R.string.your_plan, pro.getString(R.string.pro))));
        pro.findViewById(R.id.bSubscriptions).performClick();
        // A subscriber's plan button opens the backend's subscriptions page with ACTION_VIEW
        // instead of an app screen.
        Intent manage = next(pro);
        assertEquals(Intent.ACTION_VIEW, manage.getAction());
        assertEquals(BackendStandIn.URL + "/my-account/subscriptions/", manage.getDataString());

        // Logout must start Login, finish this screen and remove the bearer from user_data.
        pro.findViewById(R.id.bLogout).performClick();
        assertEquals(Login.class.getName(), next(pro).getComponent().getClassName());
        assertTrue(pro.isFinishing());
        assertFalse(app.getSharedPreferences("user_data", Context.MODE_PRIVATE).contains("bearer"));
    }

    @Test
    public void myAccountMenuOpensItsScreens() {
        MyAccount a = start(MyAccount.class);
        // Logout is the last item, so only after the loop is the screen finishing and user_data
        // empty; the rate item is then tried on the same screen.
        Object[][] items = {{R.id.upgrade, upgrade.class}, {R.id.support, Support.class}, {R.id.faq, Faq.class},
                {R.id.about, About.class}, {R.id.tos, TermsOfService.class}, {R.id.dataPolicy, DataPolicy.class},
                {R.id.cookies, CookiesPolicy.class}, {R.id.logout, Login.class}};
        for (Object[] i : items) {
            shadowOf(a).clickMenuItem((Integer) i[0]);
            assertEquals(((Class<?>) i[1]).getName(), next(a).getComponent().getClassName());
        }
        assertTrue(a.isFinishing());
        assertTrue(app.getSharedPreferences("user_data", Context.MODE_PRIVATE).getAll().isEmpty());
        shadowOf(a).clickMenuItem(R.id.rate);
        // Rate opens the market: details page for the app's package id.
        assertEquals("market://details?id=lorsadex.app", next(a).getDataString());
    }

    @Test
    public void myAddressLoadsRefusesAndSaves() throws Exception {
        // The billing address is set on the account object itself, so the screen can only show
        // these values by loading them on start.
        JSONObject billing = account(user).customer.getJSONObject("billing_address");
        billing.put("first_name", "Ana").put("last_name", "Ruíz").put("city", "Madrid").put("address_1", "Calle 1")
                .put("postcode", "28001").put("country", "ES").put("state", "M");
        MyAddress a = start(MyAddress.class);
        // A non-null countryAdapter marks the end of the load, after which the fields and spinners
        // are read.
        waitFor(() -> a.countryAdapter != null);
        assertEquals("Ruíz", text(a, R.id.etLastName));
        // The stored codes ES and M show as the names Spain and Madrid.
        assertEquals("Spain", a.countrySpinner.getSelectedItem());
        assertEquals("Madrid", a.stateSpinner.getSelectedItem());

        // An empty city is refused with fill_all_fields.
        type(a, R.id.etCity, "");
        a.orderButton.performClick();
        assertEquals(a.getString(R.string.fill_all_fields), ShadowToast.getTextOfLatestToast());
        type(a, R.id.etCity, "Valencia");
        a.stateSpinner.setSelection(a.stateNames.indexOf("Valencia"));
        // Idling the main looper delivers the spinner's selection callback before the next click.
        shadowOf(a.getMainLooper()).idle();
        a.orderButton.performClick();
        // With every field filled, saving is still refused until the country check box is ticked.
        assertEquals(a.getString(R.string.confirm_country), ShadowToast.getTextOfLatestToast());
        ((CheckBox) a.findViewById(R.id.cBCountry)).setChecked(true);
        a.orderButton.performClick();
        waitFor(() -> ShadowToast.showedToast(a.getString(R.string.saved)));
        // The state picked by name is saved as its code, for example Valencia as V, and the city
        // as typed.
        assertEquals("Valencia", billing.getString("city"));
        assertEquals("V", billing.getString("state"));

        a.countrySpinner.setSelection(a.countryNames.indexOf("Germany"));
        shadowOf(a.getMainLooper()).idle();
        // For Germany the free-text state field shows, and its text is saved as the state as
        // typed.
        assertEquals(View.VISIBLE, a.stateEdit.getVisibility());
        type(a, R.id.etState, "Bayern");
        a.orderButton.performClick();
        // The save is awaited through the country, which changes from ES to DE.
        waitFor(() -> "DE".equals(billing.optString("country")));
        assertEquals("Bayern", billing.getString("state"));
    }

    @Test
    public void ordersAndSubscriptionsShowTheEmptyStateThenWhatTheStandInHolds() {
        synchronized (Store.class) { // the screen closes while its fetch waits for the stand-in
            // While the lock is held the fetch cannot finish, so this checks that destroying the
            // screen leaves its processing dialog closed.
            ActivityController<MyOrders> closed = Robolectric.buildActivity(MyOrders.class).setup();
            closed.destroy();
            assertFalse(closed.get().processingDialog.isShowing());
        }
        // With no orders, both screens end their fetch by showing the empty text.
        for (Class<? extends AppCompatActivity> screen : Arrays.asList(MyOrders.class, MySubscriptions.class)) {
            Activity a = start(screen);
            waitFor(() -> a.findViewById(R.id.tvEmpty).getVisibility() == View.VISIBLE);
        }
        PayPal.paid = true; // a paid pro/year order of the cart, as the web checkout places it
        // The cart holds the subscription product id and the pro yearly variation id, and placing
        // the order gives both screens one order to list.
        account(user).cart = new int[]{app.getResources().getInteger(R.integer.subscription_id), app.getResources().getInteger(R.integer.pro_year_id)};
        WebCheckout.open(WebCheckout.placeOrder(), null);
        // Rows show the order number with a leading #.
        String id = "#" + account(user).orders.get(0).json.optString("order_id");
        for (Class<? extends AppCompatActivity> screen : Arrays.asList(MyOrders.class, MySubscriptions.class)) {
            Activity a = start(screen);
            ListView list = a.findViewById(R.id.list);
            waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
            View row = list.getAdapter().getView(0, null, list);
            assertEquals(id, ((TextView) row.findViewById(R.id.order_id)).getText().toString());
            // The product shows as plan and period joined by " | ".
            assertEquals("pro | year", ((TextView) row.findViewById(R.id.tvProduct)).getText().toString());
            assertEquals(View.GONE, a.findViewById(R.id.tvEmpty).getVisibility());
        }
    }

    @Test
    public void plansSwitchPricesOpenPanelsAndSignUp() {
        upgrade a = start(upgrade.class);
        int[] prices = {R.id.tvPriceBasic, R.id.tvPricePro, R.id.tvPriceUnlimited, R.id.tvPriceStudio};
        String[] plans = {"basic", "pro", "unlimited", "studio"};
        // Each period button sets all four prices to the string named price_<plan>_<period>_units,
        // for example price_pro_year_units.
        for (String period : new String[]{"month", "year"}) {
            a.findViewById(period.equals("month") ? R.id.rbMonth : R.id.rbYear).performClick();
            for (int i = 0; i < 4; i++) {
                int units = a.getResources().getIdentifier("price_" + plans[i] + "_" + period + "_units", "string", a.getPackageName());
                assertEquals(a.getString(units), text(a, prices[i]));
            }
        }
        // Heads, panels and plans share an index: tapping head i must show panel i and hide the
        // other three.
        int[] heads = {R.id.ivOne, R.id.ivTwo, R.id.ivThree, R.id.ivFour};
        int[] panels = {R.id.llBasic, R.id.llPro, R.id.llUnlimited, R.id.llStudio};
        a.findViewById(R.id.rbMonth).performClick();
        for (int i = 0; i < 4; i++) {
            a.findViewById(heads[i]).performClick();
            for (int j = 0; j < 4; j++) {
                assertEquals(i == j ? View.VISIBLE : View.GONE, a.findViewById(panels[j]).getVisibility());
            }
            // Sign-up sends the shown plan with the month period, the variation id from the
            // integer <plan>_month_id, and a checkout URL built from the subscription product id
            // and that variation id.
            a.findViewById(R.id.bSign).performClick();
            Intent order = next(a);
            assertEquals(Order.class.getName(), order.getComponent().getClassName());
            int variation = a.getResources().getInteger(a.getResources().getIdentifier(plans[i] + "_month_id", "integer", a.getPackageName()));
            assertEquals(plans[i], order.getStringExtra("subscription_type"));
            assertEquals("month", order.getStringExtra("subscription_renewal"));
            assertEquals(variation, order.getIntExtra("variation_id", 0));
            assertEquals(BackendStandIn.URL + "/wp-json/master/upgradenew/?product_id=" + a.getResources().getInteger(R.integer.subscription_id)
                    + "&variation_id=" + variation, order.getStringExtra("checkout_url"));
        }
    }

    @Test
    public void supportSendsTheMessageOrAsksForEveryField() {
        Support a = start(Support.class);
        type(a, R.id.etName, "Ana");
        type(a, R.id.etSubject, "Loudness");
        // Name and subject without a message are refused with fill_all_fields, and the account
        // gets no support message.
        a.sendButton.performClick();
        assertEquals(a.getString(R.string.fill_all_fields), ShadowToast.getTextOfLatestToast());
        assertTrue(account(user).support.isEmpty());
        type(a, R.id.etMessage, "How loud can a master be?");
        a.sendButton.performClick();
        // A sent message finishes the screen; the backend got the message text together with the
        // user's e-mail.
        waitFor(a::isFinishing);
        JSONObject sent = account(user).support.get(0);
        assertEquals("How loud can a master be?", sent.optString("message"));
        assertEquals(user.email, sent.optString("email"));
        assertTrue(ShadowToast.showedToast(a.getString(R.string.support_message_sent)));
        // A second screen is needed because the first one has finished.
        Support b = start(Support.class);
        ((ViewGroup) b.findViewById(R.id.etName).getParent()).getChildAt(0).performClick(); // the FAQ link
        assertEquals(Faq.class.getName(), next(b).getComponent().getClassName());
        assertTrue(b.isFinishing());
    }

    @Test
    public void staticPagesOpenAndCloseWithTheUpArrow() {
        // Each page must show the up arrow and finish when home is pressed.
        for (Class<? extends AppCompatActivity> page : Arrays.asList(About.class, TermsOfService.class,
                Faq.class, DataPolicy.class, CookiesPolicy.class)) {
            AppCompatActivity a = start(page);
            ActionBar bar = a.getSupportActionBar();
            // The page's class name is the assertion message, so a failure names the page.
            assertTrue(page.getName(), (bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
            shadowOf(a).clickMenuItem(android.R.id.home);
            assertTrue(page.getName(), a.isFinishing());
        }
        content c = start(content.class);
        // The content screen's first child view shows the app name.
        assertEquals(c.getString(R.string.app_name), ((TextView) ((ViewGroup) c.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
    }
}
