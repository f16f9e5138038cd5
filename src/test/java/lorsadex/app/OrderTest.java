/*
 * Drives the Order checkout screen and OrderSubscription under Robolectric, against the
 * TestBackend account of a user created and signed in before each test. Each test opens Order,
 * either from intent extras or through the upgrade screen, then fills or checks the billing
 * address. It follows the web checkout by handing the screen's WebViewClient the redirects that
 * WebCheckout.open returns, and finally checks the Send screen and what the account recorded. The
 * load helper recurses through redirects, placeOrder needs a checkout page already loaded, and
 * sent reads the next started activity, so it must come after the checkout has ended. PayPal.paid
 * is static state shared by all tests and is reset after each one.
 */
package lorsadex.app;

import static lorsadex.app.TestBackend.account;
import static lorsadex.app.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendStandIn;
import backend.PayPal;
import backend.Store;

/** Issue 10: the checkout (Order), its web checkout through the PayPal stand-in, and OrderSubscription. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Replaced before every test, so address, order and master changes made by one test never
     * reach another.
     */
    private TestBackend.User user;

    @Before
    public void signIn() {
        // A fresh user per test gives each test an empty account with no orders or masters of its
        // own.
        user = TestBackend.newUser();
        TestBackend.signIn(app, user);
    }

    @After
    public void unpaid() {
        // The flag is static, so a test that sets it to true would otherwise make checkouts in
        // later tests succeed.
        PayPal.paid = false;
    }

    private static String text(Order o, int id) {
        return ((TextView) o.findViewById(id)).getText().toString();
    }

    /**
     * Scans every item and selects each match, so with duplicates the last one wins; with no match
     * the selection is left unchanged.
     */
    private static void select(Spinner s, String item) {
        for (int i = 0; i < s.getCount(); i++) {
            if (item.equals(s.getItemAtPosition(i))) {
                s.setSelection(i);
            }
        }
        // Idling the main looper runs the spinner's selection listener before the caller asserts
        // on what it changes.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Loads url (posting form when given) in the web view as a WebView would: the client sees the
     * page start, each redirect the stand-in answers, and the page it ends on.
     */
    private static void load(Order o, String url, String form) {
        // Robolectric's WebView does not fetch pages, so the test calls the client Order
        // installed, in the order a real WebView would.
        WebViewClient client = shadowOf(o.webView).getWebViewClient();
        client.onPageStarted(o.webView, url, null);
        // WebCheckout.open answers with the URL the server redirects to, or null when this page is
        // the last one.
        String next = WebCheckout.open(url, form);
        if (next == null) {
            client.onPageFinished(o.webView, url);
        } else {
            // This lets Order react to the redirect first, for example by starting Send and
            // finishing on the order-received page.
            client.shouldOverrideUrlLoading(o.webView, next);
            // Once Order is finishing the walk stops, so pages after the one that ended the
            // checkout are never loaded; redirected pages are fetched without form data.
            if (!o.isFinishing()) {
                load(o, next, null);
            }
        }
    }

    /** Lets the checkout page's script run (4 s after the page) and submits the page's form as it does. */
    private static void placeOrder(Order o) {
        // Four seconds of looper time run the delayed script load, which must be the click on
        // place_order while the progress text shows the connecting message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(shadowOf(o.webView).getLastLoadedUrl().contains("document.getElementById('place_order').click()"));
        assertEquals(o.connectingMessage, o.progressMessage.getText().toString());
        // The test then posts the form that click would submit, with terms and location accepted,
        // and follows the resulting redirects.
        load(o, BackendStandIn.URL + "/checkout/place-order/", "terms=on&location=on&order_comments=Purchased+from+Android+APP");
    }

    /** Starts the Send screen the checkout opened and checks that it tells message. */
    private static void sent(Order o, int message) {
        // Order must have started Send and be finishing; that intent is then built into a real
        // Send activity so its result text can be compared.
        Intent send = shadowOf(o).getNextStartedActivity();
        assertEquals(Send.class.getName(), send.getComponent().getClassName());
        assertTrue(o.isFinishing());
        Send s = Robolectric.buildActivity(Send.class, send).setup().get();
        assertEquals(s.getString(message), ((TextView) s.findViewById(R.id.tvResult)).getText().toString());
    }

    @Test
    public void planWithAStoredAddressTaxesEditsAndEndsUnpaid() throws Exception {
        // A last name, country ES and state code M make the stored address complete, so Order
        // shows the filled summary and Spanish tax.
        account(user).customer.getJSONObject("billing_address").put("last_name", "Ruiz").put("country", "ES").put("state", "M");
        // Choosing the second plan, monthly billing, and then sign starts Order with the extras of
        // that plan.
        upgrade plans = Robolectric.buildActivity(upgrade.class).setup().get();
        plans.findViewById(R.id.ivTwo).performClick();
        plans.findViewById(R.id.rbMonth).performClick();
        plans.findViewById(R.id.bSign).performClick();
        Order o = Robolectric.buildActivity(Order.class, shadowOf(plans).getNextStartedActivity()).setup().get();
        waitFor(() -> o.billingFilledLayout.getVisibility() == View.VISIBLE);
        assertEquals("IVA (21.00%)", text(o, R.id.tvTax));
        // Both totals fit a net price of 19.00: 19.00 × 1.21 = 22.99 in Spain, and later 19.00 ×
        // 1.19 = 22.61 in Germany.
        assertEquals("22.99 €", text(o, R.id.tvTotalAmount));

        // Tapping the summary opens the editable form; the countries load asynchronously, and the
        // stored state code M is shown as Madrid.
        o.billingFilledLayout.performClick();
        waitFor(() -> Boolean.TRUE.equals(o.countriesLoaded));
        assertEquals("Madrid", o.stateSpinner.getSelectedItem());
        ((EditText) o.findViewById(R.id.etLastName)).setText("");
        // With the last name cleared, the order button stops at the required-fields check before
        // anything is saved.
        o.orderButton.performClick();
        assertEquals(o.getString(R.string.fill_all_fields), ShadowToast.getTextOfLatestToast());
        ((EditText) o.findViewById(R.id.etLastName)).setText("Ruiz");
        select(o.countrySpinner, "Germany");
        ((EditText) o.findViewById(R.id.etState)).setText("Berlin");
        // A changed country is refused until countryCheckBox confirms it.
        o.orderButton.performClick();
        assertEquals(o.getString(R.string.confirm_country), ShadowToast.getTextOfLatestToast());
        o.countryCheckBox.setChecked(true);
        o.orderButton.performClick();
        // Once confirmed, the address is saved to the account and the tax is recomputed for
        // Germany.
        waitFor(() -> "MwSt. (19.00%)".equals(text(o, R.id.tvTax)));
        assertEquals("22.61 €", text(o, R.id.tvTotalAmount));
        assertEquals("Berlin", account(user).customer.getJSONObject("billing_address").getString("state"));

        // The next click reaches the terms check; showedToast is used because other toasts may
        // have been shown since.
        o.orderButton.performClick();
        assertTrue(ShadowToast.showedToast(o.getString(R.string.please_accept_terms)));
        o.termsCheckBox.setChecked(true);
        // With the terms accepted, a plan checkout is started by loading checkoutUrl in the web
        // view.
        o.orderButton.performClick();
        String checkout = shadowOf(o.webView).getLastLoadedUrl();
        assertEquals(o.checkoutUrl, checkout);
        load(o, checkout, null);
        // PayPal.paid stays false here, so the payment fails: Send reports the failed subscription
        // and the account's first order is cancelled.
        placeOrder(o);
        sent(o, R.string.send_subscription_failed);
        assertEquals("cancelled", account(user).orders.get(0).json.getString("status"));
    }

    @Test
    public void paidMasterWithoutAnAddressFillsTheFormAndEndsReceived() throws Exception {
        // the extras Preview's order hands Order for an m4a master
        JSONObject master = TestBackend.newMaster(user, "Song.wav");
        // The product and variation ids come from resources, so the checkout URL matches the one
        // paidSendOpensOrderWithItsExtras expects from Preview.
        int product = app.getResources().getInteger(R.integer.master_id);
        int variation = app.getResources().getInteger(R.integer.m4a_id);
        Intent intent = new Intent(app, Order.class).putExtra("format", "m4a").putExtra("price", 4.0)
                .putExtra("status", true).putExtra("master_id", master.getString("ID")).putExtra("product_id", product)
                .putExtra("variation_id", variation).putExtra("isSubscription", false).putExtra("direct", false)
                .putExtra("checkout_url", app.getString(R.string.app_url) + "/checkout/?add-to-cart=" + product + "&variation_id=" + variation);
        Order o = Robolectric.buildActivity(Order.class, intent).setup().get();
        waitFor(() -> Boolean.TRUE.equals(o.countriesLoaded));
        // A new user has no stored address, so the full form is shown and the summary is hidden.
        assertEquals(View.VISIBLE, o.billingLayout.getVisibility());
        assertEquals(View.GONE, o.billingFilledLayout.getVisibility());
        // The button toggles the optional fields and swaps its own label; two clicks return to the
        // required fields only.
        o.showButton.performClick();
        assertEquals(View.VISIBLE, o.optionalLayout.getVisibility());
        assertEquals(o.getString(R.string.show_required_fields), o.showButton.getText().toString());
        o.showButton.performClick();
        assertEquals(View.GONE, o.optionalLayout.getVisibility());
        o.orderButton.performClick();
        assertEquals(o.getString(R.string.fill_all_fields), ShadowToast.getTextOfLatestToast());
        ((EditText) o.findViewById(R.id.etLastName)).setText("Ruiz");
        // The country is chosen before the state, with the looper idled in between, so the state
        // list scanned next belongs to Spain.
        select(o.countrySpinner, "Spain");
        select(o.stateSpinner, "Madrid");
        o.countryCheckBox.setChecked(true);
        o.orderButton.performClick();
        waitFor(() -> "IVA (21.00%)".equals(text(o, R.id.tvTax)));
        // 4.84 is the 4.00 price extra with 21% tax added: 4.00 × 1.21 = 4.84; the state is saved
        // as its code M.
        assertEquals("4.84 €", text(o, R.id.tvTotalAmount));
        assertEquals("M", account(user).customer.getJSONObject("billing_address").getString("state"));

        String[] posted = new String[2]; // Robolectric's WebView records loadUrl only, not postUrl
        // The replacement must be in place before the click, because Order posts to whatever view
        // its webView field holds at that moment.
        o.webView = new WebView(o) {
            @Override
            public void postUrl(String url, byte[] data) {
                posted[0] = url;
                posted[1] = new String(data);
            }
        };
        o.termsCheckBox.setChecked(true);
        o.orderButton.performClick();
        assertEquals(o.checkoutUrl, posted[0]);
        // A master checkout posts only the master id as its form body.
        assertEquals("master_id=" + master.getString("ID"), posted[1]);
        // With payment marked done, the posted checkout runs to the received page and the master
        // moves to mastering.
        PayPal.paid = true;
        load(o, posted[0], posted[1]);
        placeOrder(o);
        sent(o, R.string.send_order_ok);
        Store.Master m = account(user).masters.get(master.getString("ID"));
        assertEquals("mastering", m.status);
    }

    @Test
    public void customerMissingABillingFieldGetsTheAddressForm() throws Exception {
        // Without a postcode the stored address is incomplete, so Order shows the full form even
        // though the country and last name are set.
        account(user).customer.getJSONObject("billing_address").put("last_name", "Ruiz").put("country", "ES").remove("postcode");
        Order o = Robolectric.buildActivity(Order.class, new Intent(app, Order.class).putExtra("price", 4.0)
                .putExtra("direct", false).putExtra("checkout_url", app.getString(R.string.app_url) + "/checkout/")).setup().get();
        waitFor(() -> Boolean.TRUE.equals(o.countriesLoaded));
        assertEquals(View.VISIBLE, o.billingLayout.getVisibility());
    }

    @Test
    public void directCheckoutOfAPlanLoadsItsAddressAndEndsAsASubscription() {
        // With direct set, Order loads the checkout URL at once, skipping the address step.
        String checkout = app.getString(R.string.app_url) + "/checkout/?add-to-cart=" + app.getResources().getInteger(R.integer.subscription_id);
        Order o = Robolectric.buildActivity(Order.class, new Intent(app, Order.class).putExtra("direct", true)
                .putExtra("isSubscription", true).putExtra("checkout_url", checkout)).setup().get();
        assertEquals(checkout, shadowOf(o.webView).getLastLoadedUrl());
        // Reaching order-received in a subscription checkout makes Order start the next activity
        // with the subscription action.
        shadowOf(o.webView).getWebViewClient().shouldOverrideUrlLoading(o.webView, BackendStandIn.URL + "/checkout/order-received/1/");
        assertEquals("subscription", shadowOf(o).getNextStartedActivity().getStringExtra("action"));
    }

    @Test
    public void orderSubscriptionLoadsTheCheckoutOfItsProductAndFollowsIt() {
        // OrderSubscription is given only the query; it prefixes BackendStandIn.URL and /checkout/
        // to it, as the next assertion checks.
        String product = "?add-to-cart=" + app.getResources().getInteger(R.integer.subscription_id)
                + "&variation_id=" + app.getResources().getInteger(R.integer.pro_year_id) + "&android=true";
        OrderSubscription s = Robolectric.buildActivity(OrderSubscription.class,
                new Intent(app, OrderSubscription.class).putExtra("product_url", product)).setup().get();
        String checkout = BackendStandIn.URL + "/checkout/" + product;
        assertEquals(checkout, shadowOf(s.webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(s.webView).getWebViewClient();
        // The checkout page itself has no redirect; once it finishes, the web view is shown and
        // the progress bar hidden.
        assertNull(WebCheckout.open(checkout, null));
        client.onPageFinished(s.webView, checkout);
        assertEquals(View.VISIBLE, s.webView.getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.pbMastering).getVisibility());
        PayPal.paid = true; // the page's form placed, PayPal, then order received
        // placeOrder gives the first redirect after the form is submitted; every later hop must be
        // claimed by the client (returning true) and loaded in the web view, until the received
        // page ends the chain.
        for (String next = WebCheckout.placeOrder(); next != null; next = WebCheckout.open(next, null)) {
            assertTrue(client.shouldOverrideUrlLoading(s.webView, next));
            assertEquals(next, shadowOf(s.webView).getLastLoadedUrl());
        }
        assertTrue(shadowOf(s.webView).getLastLoadedUrl().startsWith(BackendStandIn.URL + "/checkout/order-received/"));
    }
}
