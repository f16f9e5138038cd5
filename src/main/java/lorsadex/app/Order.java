/*
 * Collects or confirms a customer's billing address, works out tax and the total price, and opens
 * the checkout page in a web view. When the launching intent does not ask for direct checkout,
 * onCreate sets the price and starts CustomerLoadTask. That task goes straight to TaxRateTask when
 * the stored address has a first name, a last name and a country; otherwise CountriesStatesTask
 * fills the country and state spinners for the address form. CustomerUpdateTask posts an edited
 * address and, on success, also runs TaxRateTask. All tasks write to shared activity fields in the
 * background, read them in onPostExecute, and share one progress dialog and one requestSucceeded
 * flag.
 */
package lorsadex.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import core.util.common.helpers.AppUtils;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import app.handlers.ServiceGetter;
import app.handlers.ServicePoster;
import app.handlers.TimeUtils;
import app.handlers.OrderCountrySelectListener;
import app.handlers.OrderStateSelectListener;
import app.handlers.ToggleFieldsListener;
import app.handlers.EditAddressListener;
import app.handlers.PlaceOrderListener;
import app.handlers.PayPalWebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field is public, and each click or selection handler built in onCreate is given this
 * activity instance.
 */
public class Order extends AppCompatActivity {


    /**
     * Read as a boxed Boolean from the intent; it decides where the price comes from and whether
     * checkout loads or posts to the URL.
     */
    public Boolean isSubscription;
    public String subscriptionType;
    public String subscriptionRenewal;
    /**
     * Built as "price_" + type + "_" + renewal + "_int", so type "gold" with renewal "monthly"
     * gives "price_gold_monthly_int". Only subscriptions set it, so for other orders it stays
     * null.
     */
    public String priceKey;
    /**
     * Net price before tax, which TaxRateTask multiplies by the country's rate.
     */
    public double price;
    public String masterId;

    /**
     * Pattern "#0.00" gives at least one integer digit and exactly two decimals, e.g. 7.5 becomes
     * "7.50" and 0.456 becomes "0.46".
     */
    public DecimalFormat priceFormat;
    public DecimalFormat taxFormat;

    public WebView webView;
    public String connectingMessage;
    public String userId;
    public String checkoutUrl;
    public boolean directCheckout;

    /**
     * Shared by every task and read in each onPostExecute. CustomerLoadTask sets it only on
     * success or on a JSON error. A response without a "customer" key therefore leaves its earlier
     * value, which is false on the first load.
     */
    public boolean requestSucceeded;
    public boolean optionalFieldsShown = false;

    public Locale locale;
    public Activity activity;
    public Context context;

    public Dialog progressDialog;
    public TextView progressMessage;

    public Toolbar toolbar;

    // Edit Views
    public EditText firstNameInput;
    public EditText lastNameInput;
    public EditText cityInput;
    public EditText addressInput;
    public EditText postCodeInput;
    public EditText stateInput;
    public Spinner countrySpinner;
    public Spinner stateSpinner;


    // Text Views
    public TextView firstNameView;
    public TextView lastNameView;
    public TextView countryView;
    public TextView cityView;
    public TextView addressView;
    public TextView postCodeView;
    public TextView amountView;
    public TextView subscriptionView;
    public TextView taxAmountView;
    public TextView totalAmountView;
    public TextView taxLabelView;

    // Buttons
    public Button orderButton;
    public TextView showButton;

    // Check Boxes
    public CheckBox termsCheckBox;
    public CheckBox countryCheckBox;

    // Layouts
    public RelativeLayout billingFilledLayout;
    public LinearLayout allLayout;
    public LinearLayout optionalLayout;
    public LinearLayout billingLayout;
    public RelativeLayout orderAmountLayout;

    public String cookie;
    /**
     * Starts as the device locale's country and is replaced by the customer's stored billing
     * country. It is the key into the tax maps and the states object, and CustomerUpdateTask sends
     * it as the billing country.
     */
    public String countryCode;
    /**
     * First entry of the state list and the state spinner's initial choice. CountriesStatesTask
     * swaps it for the stored state's display name when that state exists for the country.
     */
    public String defaultState;
    public String billingFirstName;
    public String billingLastName;
    public String billingAddress;
    public String billingCity;
    /**
     * Starts as the same "select state" text as defaultState, then holds the stored state code
     * once the customer loads.
     */
    public String billingState;
    public String billingPostCode;
    /**
     * Percentage as the server sent it, e.g. "20"; null when the country has no entry.
     */
    public String taxRate;

    /**
     * Both come from CustomerLoadTask; CustomerUpdateTask writes into these same objects, so they
     * must be loaded first.
     */
    public JSONObject billingJson;
    public JSONObject customer;
    public JSONObject countries;
    public JSONObject states;
    public JSONObject selectedStates;
    public String countryName;

    public Boolean isNew = true;
    /**
     * Set to true only after the country spinner has been given its adapter.
     */
    public Boolean countriesLoaded = false;


    /**
     * countryNames keeps spinner order, and countryIsoByName maps each display name back to its
     * code.
     */
    public ArrayList<String> countryNames = new ArrayList<String>();
    public LinkedHashMap<String, String> countryIsoByName = new LinkedHashMap<String, String>();

    /**
     * stateNames begins with the "select state" placeholder. stateCodeByName maps state names to
     * codes and has no entry for the placeholder.
     */
    public ArrayList<String> stateNames = new ArrayList<String>();
    public LinkedHashMap<String, String> stateCodeByName = new LinkedHashMap<String, String>();

    public ArrayAdapter<String> countryAdapter;
    public ArrayAdapter<String> stateAdapter;
    /**
     * False when the selected country has no states entry, which swaps the state spinner for the
     * free-text state field.
     */
    public Boolean hasStates = true;
    public boolean keepSavedState = true;


    /**
     * Both are keyed by country code and filled once per activity; the first tax entry seen for a
     * country wins.
     */
    public LinkedHashMap<String, String> taxRateByCountry = new LinkedHashMap<String, String>();
    public LinkedHashMap<String, String> taxNameByCountry = new LinkedHashMap<String, String>();


    /**
     * <b>public void onCreate(Bundle savedInstanceState)</b>
     * This method initializes all the views into fields
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        // The action bar can be null here. The NullPointerException is caught and reported so the
        // rest of setup still runs.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.billing_address));

            AnalyticsApplication application = (AnalyticsApplication) getApplication();
            Tracker tracker = application.getTracker();
            // Uses the action bar title as the screen value before sending a screen-view hit.
            tracker.set("&cd", getSupportActionBar().getTitle().toString());
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
        catch (NullPointerException n){
            n.printStackTrace();
            Crashlytics.logException(n);
        }

        activity = this;

        defaultState = getResources().getString(R.string.select_state);
        billingState = getResources().getString(R.string.select_state);

        // Reads the private "user_data" preferences; a missing user id or cookie becomes an empty
        // string.
        SharedPreferences preferences = getSharedPreferences("user_data", MODE_PRIVATE);

        userId = preferences.getString("user_id", "");

        cookie = preferences.getString("cookie", "");

        connectingMessage = getResources().getString(R.string.connecting_with_paypal);

        context = this;

        billingLayout = (LinearLayout) findViewById(R.id.billingLayout);

        firstNameInput = (EditText) findViewById(R.id.etFirstName);
        lastNameInput = (EditText) findViewById(R.id.etLastName);
        cityInput = (EditText) findViewById(R.id.etCity);
        addressInput = (EditText) findViewById(R.id.etAddress);
        postCodeInput = (EditText) findViewById(R.id.etPostCode);
        stateInput = (EditText) findViewById(R.id.etState);
        billingFilledLayout = (RelativeLayout) findViewById(R.id.billingFilled);
        firstNameView = (TextView) findViewById(R.id.tvFirstName);
        lastNameView = (TextView) findViewById(R.id.tvLastName);
        countryView = (TextView) findViewById(R.id.tvCountry);
        cityView = (TextView) findViewById(R.id.tvCity);
        addressView = (TextView) findViewById(R.id.tvAddress);
        postCodeView = (TextView) findViewById(R.id.tvPostCode);
        orderAmountLayout = (RelativeLayout) findViewById(R.id.orderAmount);
        amountView = (TextView) findViewById(R.id.tvAmount);
        subscriptionView = (TextView) findViewById(R.id.tvSubscription);
        totalAmountView = (TextView) findViewById(R.id.tvTotalAmount);
        taxAmountView = (TextView) findViewById(R.id.tvTaxAmount);
        taxLabelView = (TextView) findViewById(R.id.tvTax);


        LinearLayout requiredFields = (LinearLayout) findViewById(R.id.requiredFields);
        optionalLayout = (LinearLayout) findViewById(R.id.optionalFields);
        showButton = (TextView) findViewById(R.id.tvShow);
        termsCheckBox = (CheckBox) findViewById(R.id.cBTerms);
        countryCheckBox = (CheckBox) findViewById(R.id.cBCountry);

        allLayout = (LinearLayout) findViewById(R.id.llAll);

        priceFormat = new DecimalFormat("#0.00");
        taxFormat = new DecimalFormat("#0.00");

        webView = (WebView) findViewById(R.id.webView);

        orderButton = (Button) findViewById(R.id.ibOrder);

        countrySpinner = (Spinner) findViewById(R.id.sCountry);
        stateSpinner = (Spinner) findViewById(R.id.sState);

        // The device locale supplies the starting country code, e.g. a German locale gives "DE".
        // It is used until a customer's billing country replaces it.
        locale = Locale.getDefault();
        countryCode = locale.getCountry();
        log("Country: " + countryCode);

        Locale.getAvailableLocales();

        // The dialog cannot be cancelled and shows at once. Tasks hide it rather than dismiss it
        // so it can be shown again, and onDestroy dismisses it.
        progressDialog = new Dialog(this, R.style.MyDialogTheme);
        progressDialog.setContentView(R.layout.processing_dialog);
        progressDialog.setCancelable(false);
        progressMessage = (TextView) progressDialog.findViewById(R.id.tvMessage);
        AppUtils.setTextFromResource(Order.this, R.string.please_wait, progressMessage);
        progressDialog.show();

        // The launching intent must carry extras, because getExtras() is dereferenced directly.
        // "direct", "checkout_url", "master_id" and "isSubscription" are always read here.
        directCheckout = getIntent().getExtras().getBoolean("direct");
        checkoutUrl = getIntent().getExtras().getString("checkout_url");
        masterId = getIntent().getExtras().getString("master_id");
        isSubscription = getIntent().getExtras().getBoolean("isSubscription");


        // A normal order shows the billing and amount screen; direct checkout skips it and loads
        // the web checkout.
        if (!directCheckout) {

            int productId = getIntent().getExtras().getInt("product_id");

            if (isSubscription) {
                int variationId = getIntent().getExtras().getInt("variation_id");
                subscriptionType = getIntent().getExtras().getString("subscription_type");
                subscriptionRenewal = getIntent().getExtras().getString("subscription_renewal");
                // The price and label resources are found by name, so a new subscription type or
                // renewal needs matching "price_..._int", "<type>_account" and renewal resources.
                priceKey = "price_" + subscriptionType + "_" + subscriptionRenewal + "_int";
                String subscriptionKey = subscriptionType + "_account";

                // getIdentifier returns 0 when no integer resource has that name, and getInteger
                // then throws Resources.NotFoundException.
                price = getResources().getInteger(getResources().getIdentifier(priceKey, "integer", "lorsadex.app"));
                amountView.setText(priceFormat.format(price));

                // The label joins two looked-up strings with " | ", e.g. the "<type>_account"
                // text, then " | ", then the renewal text.
                String subscription = getResources().getString(getResources().getIdentifier(subscriptionKey, "string", "lorsadex.app"))
                        + " | " +
                        getResources().getString(getResources().getIdentifier(subscriptionRenewal, "string", "lorsadex.app"));

                subscriptionView.setText(subscription);

            }
            else {
                // getDouble returns 0.0 when the extra is missing.
                price = getIntent().getExtras().getDouble("price");

                AppUtils.setTextFromResource(Order.this, R.string.title_activity_send, subscriptionView);

                amountView.setText(priceFormat.format(price) + " €");

            }

            log("Amount: " + priceKey);


            // Starts the chain: loading the customer decides whether the form or the tax summary
            // comes next.
            new CustomerLoadTask().execute();

            countrySpinner.setOnItemSelectedListener(new OrderCountrySelectListener(Order.this));

            stateSpinner.setOnItemSelectedListener(new OrderStateSelectListener(Order.this));

            showButton.setOnClickListener(new ToggleFieldsListener(Order.this));

            billingFilledLayout.setOnClickListener(new EditAddressListener(Order.this));

            orderButton.setOnClickListener(new PlaceOrderListener(Order.this));
        }
        else {

            try {
                getSupportActionBar().setTitle(getResources().getString(R.string.order));
            }
            catch (NullPointerException n){
                n.printStackTrace();
                Crashlytics.logException(n);
            }

            // The instance is not kept; its constructor configures the web view and starts loading
            // checkout.
            new CheckoutPage();

        }
    }

    @Override
    public void onDestroy() {
        // Dismissing before super.onDestroy keeps the dialog's window from outliving the activity.
        if (progressDialog.isShowing()){progressDialog.dismiss();}
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The toolbar's up arrow closes this screen; the item still goes to super afterwards.
        if (id == android.R.id.home){
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * <b>public final void log(String text)</b>
     * This method logs the given text
     */

    public final void log(String text) {
        AppUtils.logWithTag("Order######", text, "LorsaDex");
    }


    /**
     * <b>public class TaxRateTask extends AsyncTask<Void, Void, Void></b>
     * This class fetches the applied tax rate per country
     * It is used to calculate the total price the customer will pay
     */

    public class TaxRateTask extends AsyncTask<Void, Void, Void> {

        /**
         * Endpoint is the app_url resource with the taxes path appended.
         */
        public final String taxUrl = AppUtils.buildUrl(Order.this, R.string.app_url, new StringBuilder(), "/wc-api/v3/taxes/");

        public String requestBody = "";

        public JSONArray taxArray;


        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... params) {

            // The tax list is fetched only once. Later runs reuse the cached maps and only repeat
            // the display in onPostExecute.
            if(taxRateByCountry.isEmpty()) {

                ServiceGetter serviceGetter = new ServiceGetter();

                JSONObject rates;
                String[] output;

                requestSucceeded = false;

                try {

                    // The second element of the returned array is parsed as the response body.
                    output = serviceGetter.getRequest(taxUrl, requestBody, context, activity);
                    // The raw response and user id are attached to crash reports before parsing,
                    // so a parse failure is reported with them.
                    Crashlytics.setString("response", output[1]);
                    Crashlytics.setString("user_id", userId);

                    rates = new JSONObject(output[1]);

                    // The request counts as successful only when the body has a top-level "taxes"
                    // array.
                    if (rates.has("taxes")) {
                        requestSucceeded = true;
                        taxArray = rates.getJSONArray("taxes");

                        for (int i = 0; i < taxArray.length(); i++)
                        {
                            JSONObject object = taxArray.getJSONObject(i);

                            String country = object.getString("country");
                            String rate = object.getString("rate");
                            String name = object.getString("name");

                            // Only the first rate per country is kept, e.g. entries "DE" 19 then
                            // "DE" 7 store "19".
                            if (taxRateByCountry.get(country) == null) {
                                taxRateByCountry.put(country, rate);
                                taxNameByCountry.put(country, name);
                            }
                        }
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
                catch (NullPointerException n){
                    Crashlytics.logException(n);
                    n.printStackTrace();
                }
            }

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (progressDialog.isShowing()) { progressDialog.hide(); }

            log(String.valueOf(taxRateByCountry));

            // Looks up the current countryCode, which is the billing country if one was loaded,
            // otherwise the device country.
            taxRate = taxRateByCountry.get(countryCode);

            log("taxRate: " + taxRate);

            if (taxRate != null) {
                String taxName = taxNameByCountry.get(countryCode);
                // Example: rate "20" and price 10 give tax 0.2 × 10 = 2.0 and total 12.0, shown as
                // "2.00 €", "<name> (20.00%)" and "12.00 €". parseDouble throws
                // NumberFormatException on a non-numeric rate.
                double taxRateDouble = Double.parseDouble(taxRate);
                double taxAmount = (taxRateDouble / 100) * price;
                log("taxRateDouble: " + taxRateDouble);
                double totalAmount = price + taxAmount;

                taxAmountView.setText(priceFormat.format(taxAmount) + " €");
                taxLabelView.setText(taxName + " (" + taxFormat.format(taxRateDouble) + "%)");
                totalAmountView.setText(priceFormat.format(totalAmount) + " €");
            }
            else {
                // With no rate the tax is zero and the total is the price; it is concatenated
                // directly, so 10 shows as "10.0 €".
                taxAmountView.setText( 0.0 + " €");
                taxLabelView.setText("TAX" + " (" + 0.0 + "%)");
                totalAmountView.setText(price + " €");

            }
            // Switches to the summary view: the filled address, amounts and terms box are shown
            // and the input form is hidden.
            billingFilledLayout.setVisibility(View.VISIBLE);
            orderAmountLayout.setVisibility(View.VISIBLE);
            termsCheckBox.setVisibility(View.VISIBLE);
            billingLayout.setVisibility(View.GONE);
            allLayout.setVisibility(View.VISIBLE);
        }
    }



    public class CustomerUpdateTask extends AsyncTask<Void, Void, Void> {

        /**
         * Endpoint is the app_url resource with the edit-customer path appended.
         */
        public final String customerUrl = AppUtils.buildUrl(Order.this, R.string.app_url, new StringBuilder(), "/wp-json/master/edit_customer/");
        /**
         * The request body wraps the updated customer object under a "customer" key.
         */
        public JSONObject requestBody = new JSONObject();
        public JSONObject shippingAddress = new JSONObject();



        @Override
        public void onPreExecute() {
            super.onPreExecute();

            AppUtils.setTextFromResource(Order.this, R.string.saving, progressMessage);

            progressDialog.show();
        }

        @Override
        public Void doInBackground(Void... params) {

            ServicePoster pReq = new ServicePoster();

            JSONObject response;
            String[] output;

            requestSucceeded = false;

            try {

                // Writes the edited fields into the loaded billingJson. If no customer was loaded,
                // the null object throws, the exception is caught below, requestSucceeded stays
                // false and a failure toast is shown.
                billingJson.put("first_name", billingFirstName);
                billingJson.put("last_name", billingLastName);
                billingJson.put("address_1", billingAddress);
                billingJson.put("city", billingCity);
                billingJson.put("state", billingState);
                // The country comes from countryCode, which the country spinner's handler can
                // change, not from a separate billing field.
                billingJson.put("country", countryCode);
                billingJson.put("postcode", billingPostCode);


                // Both address keys then point to the same JSON object, so billing and shipping
                // carry identical fields.
                shippingAddress = billingJson;

                customer.put("billing_address", billingJson);
                customer.put("shipping_address", shippingAddress);
                customer.put("first_name", billingFirstName);
                customer.put("last_name", billingLastName);

                requestBody.put("customer", customer);

                output = pReq.postRequest(customerUrl, requestBody, context, activity);
                Crashlytics.setString("response", output[1]);
                Crashlytics.setString("user_id", userId);

                response = new JSONObject(output[1]);

                // The update counts as successful only when the reply contains a "customer" key.
                if (response.has("customer")) {
                    requestSucceeded = true;
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
            catch (NullPointerException n){
                Crashlytics.logException(n);
                n.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (progressDialog.isShowing()) { progressDialog.hide(); }

            // On success the summary replaces the form and taxes are recalculated; on failure only
            // a toast appears and the form stays.
            if (requestSucceeded) {

                try {
                    getSupportActionBar().setTitle(getResources().getString(R.string.order));
                }
                catch (NullPointerException n){
                    n.printStackTrace();
                    Crashlytics.logException(n);
                }

                // Empty names or country leave the summary views with their earlier text.
                if (billingFirstName.length() > 0) {
                    firstNameView.setText(billingFirstName);
                }

                if (billingLastName.length() > 0){
                    lastNameView.setText(billingLastName);
                }

                if (countryCode.length() > 0){
                    countryView.setText(countryCode);
                }

                // If the city is set
                if (billingCity.length() > 0) {
                    cityView.setText(billingCity);
                    cityView.setVisibility(View.VISIBLE);
                }
                else { cityView.setVisibility(View.GONE); }

                // If address field is filled
                if (billingAddress.length() > 0) {
                    addressView.setText(billingAddress);
                    addressView.setVisibility(View.VISIBLE);
                }
                // If address details are not provided
                else { addressView.setVisibility(View.GONE); }

                // If the address or the city are not set
                if (billingAddress.length() == 0 || billingCity.length() == 0) { postCodeView.setVisibility(View.GONE); }

                // Otherwise show the postcode
                else {
                    postCodeView.setText(billingPostCode);
                    postCodeView.setVisibility(View.VISIBLE);
                }

                billingFilledLayout.setVisibility(View.VISIBLE);
                orderAmountLayout.setVisibility(View.VISIBLE);
                billingLayout.setVisibility(View.GONE);
                termsCheckBox.setVisibility(View.VISIBLE);

                orderButton.setText(getResources().getString(R.string.proceed_to_paypal));

                // TaxRateTask fills in the tax and total for the possibly changed country and
                // makes the summary layouts visible.
                new TaxRateTask().execute();

                // This local context hides the field of the same name; the toast uses the
                // application context.
                Context context = getApplicationContext();
                AppUtils.showToast(Order.this, R.string.saved, context, Toast.LENGTH_LONG);
            }
            else {
                Context context = getApplicationContext();
                AppUtils.showToast(Order.this, R.string.something_went_wrong, context, Toast.LENGTH_LONG);
            }
        }
    }


    /**
     * An inner class used only for what its constructor does to the activity's web view, using the
     * outer activity's fields.
     */
    public class CheckoutPage  extends AppCompatActivity {
        public final Order order = Order.this;
        public Boolean enabled = true;
        public Boolean finished = false;

        public CheckoutPage() {

            log("Stored cookie is: " + cookie);

            TimeUtils.initWebSession(context);

            // These settings are applied before the load call below: JavaScript on, pages fitted
            // to the view width, and file access allowed.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setAllowFileAccess(true);

            // Subscriptions load the checkout URL directly; otherwise the master id is posted to it
            if(Boolean.TRUE.equals(isSubscription)) {
                webView.loadUrl(checkoutUrl);
            }
            else{
                try {
                    log("Checkout URL: " + checkoutUrl);
                    log("key: " + masterId);

                    // masterId is URL-encoded as a form field, e.g. "a b" becomes "master_id=a+b".
                    // A null masterId makes encode throw NullPointerException, which this block
                    // does not catch.
                    String postData = "master_id=" + URLEncoder.encode(masterId, "UTF-8");
                    webView.postUrl(checkoutUrl, postData.getBytes());
                }
                catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }

            // The client is given this page object and handles the pages the web view loads after
            // this point.
            webView.setWebViewClient(new PayPalWebViewClient(this));
        }
    }

    public class CountriesStatesTask extends AsyncTask<Void, Void, Void> {

        /**
         * Endpoint is the app_url resource with the countries-and-states path appended.
         */
        public final String countriesUrl = AppUtils.buildUrl(Order.this, R.string.app_url, new StringBuilder(), "/wc-api/v3/checkout/countriesandstates");
        public String requestBody = "";

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            AppUtils.setTextFromResource(Order.this, R.string.please_wait, progressMessage);

            progressDialog.show();
        }

        @Override
        public Void doInBackground(Void... params) {

            // Countries and states are fetched only while the map is empty, so running the task
            // again keeps the existing lists.
            if(countryIsoByName.isEmpty()) {

                ServiceGetter serviceGetter = new ServiceGetter();

                JSONObject allInOne;
                String[] output;

                requestSucceeded = false;

                try {

                    output = serviceGetter.getRequest(countriesUrl, requestBody, context, activity);
                    Crashlytics.setString("response", output[1]);
                    Crashlytics.setString("user_id", userId);

                    allInOne = new JSONObject(output[1]);

                    // Both "countries" and "states" must be present; otherwise the flag stays
                    // false and a failure toast follows.
                    if (allInOne.has("states")&& allInOne.has("countries")) {
                        requestSucceeded = true;
                        states = allInOne.getJSONObject("states");
                        countries = allInOne.getJSONObject("countries");

                        // Each code and name pair becomes a list entry plus a map entry, e.g.
                        // "FR": "France" adds "France" and maps it to "FR".
                        for (int i = 0; i < countries.names().length(); i++){

                            String iso = countries.names().getString(i);
                            String country = countries.get(countries.names().getString(i)) + "";

                            countryNames.add(country);

                            countryIsoByName.put(country, iso);
                        }

                        // Added before the real states so the placeholder is the spinner's first
                        // item.
                        stateNames.add(defaultState);

                        if (countries.has(countryCode)){

                            log("Countries Have countryISOSelected");

                            // The stored state code is turned into its display name so the spinner
                            // can select it, e.g. billingState "CA" with {"CA":"California"} makes
                            // defaultState "California".
                            if (states.has(countryCode)){
                                selectedStates = states.getJSONObject(countryCode);
                                if (billingState != null){
                                    if (selectedStates.has(billingState)){

                                        defaultState = selectedStates.getString(billingState);
                                    }

                                }

                            }
                            else {
                                hasStates = false;
                            }

                            countryName = countries.getString(countryCode);

                        }
                        else {
                            countryName = countries.getString("US");
                            selectedStates = states.getJSONObject("US");
                        }

                        // State names keep the server's key order after the placeholder, and each
                        // name maps back to its code.
                        if (hasStates) {
                            for (int i = 0; i < selectedStates.names().length(); i++) {

                                String code = selectedStates.names().getString(i);
                                String state = selectedStates.get(selectedStates.names().getString(i)) + "";

                                stateNames.add(state);

                                stateCodeByName.put(state, code);
                            }
                        }

                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (progressDialog.isShowing()) { progressDialog.hide(); }

            // The main layout becomes visible whether or not the request worked.
            allLayout.setVisibility(View.VISIBLE);

            if (requestSucceeded){

                countryAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, countryNames);

                countrySpinner.setAdapter(countryAdapter);
                // Preselects the country found above by its display name.
                countrySpinner.setSelection(countryAdapter.getPosition(countryName));

                if(hasStates) {
                    stateAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, stateNames);

                    stateSpinner.setAdapter(stateAdapter);
                    // The stored state is preselected when its name was found; otherwise the
                    // placeholder is.
                    stateSpinner.setSelection(stateAdapter.getPosition(defaultState));
                    billingLayout.setVisibility(View.VISIBLE);
                }
                else {
                    // Countries without states get the free-text state field instead of the
                    // spinner.
                    stateInput.setVisibility(View.VISIBLE);
                    stateSpinner.setVisibility(View.GONE);
                }

                countriesLoaded = true;
            }
            else {
                Context context = getApplicationContext();
                AppUtils.showToast(Order.this, R.string.something_went_wrong, context, Toast.LENGTH_LONG);
            }
        }
    }

    public class CustomerLoadTask extends AsyncTask<Void, Void, Void> {

        /**
         * Endpoint is the app_url resource with the customer path appended.
         */
        public final String customerUrl = AppUtils.buildUrl(Order.this, R.string.app_url, new StringBuilder(), "/wp-json/master/customer/");
        public JSONObject requestBody = new JSONObject();



        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... params) {

            ServiceGetter serviceGetter = new ServiceGetter();

            JSONObject response;
            String[] output;

            try {

                // Sent as a GET with an empty body.
                output = serviceGetter.getRequest(customerUrl, "", context, activity);

                // A "customer" object with a "billing_address" holding all seven keys is required.
                // A missing key throws JSONException, and the catch below marks the load as
                // failed.
                response = new JSONObject(output[1]);

                if (response.has("customer")){

                    requestSucceeded = true;
                    customer = response.getJSONObject("customer");

                    billingJson = customer.getJSONObject("billing_address");

                    billingFirstName = billingJson.getString("first_name");
                    billingLastName = billingJson.getString("last_name");
                    billingCity = billingJson.getString("city");
                    billingState = billingJson.getString("state");
                    billingAddress = billingJson.getString("address_1");
                    // The stored billing country replaces the device country, even when it is an
                    // empty string.
                    countryCode = billingJson.getString("country");
                    billingPostCode = billingJson.getString("postcode");

                }
            }
            catch (JSONException e) {
                // A customer missing a billing field gets the address form, as a failed load does.
                requestSucceeded = false;
                e.printStackTrace();
                Crashlytics.logException(e);
            }

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // On success, each stored value fills both the summary view and the matching form
            // input, so the form opens prefilled if needed.
            if (requestSucceeded) {

                if (billingFirstName.length() > 0) {
                    firstNameView.setText(billingFirstName);
                    firstNameInput.setText(billingFirstName);
                }

                if (billingLastName.length() > 0){
                    lastNameView.setText(billingLastName);
                    lastNameInput.setText(billingLastName);
                }

                if (countryCode.length() > 0){
                    countryView.setText(countryCode);
                }

                // If the city is set
                if (billingCity.length() > 0) {
                    cityView.setText(billingCity);
                    cityInput.setText(billingCity);
                }
                else { cityView.setVisibility(View.GONE); }

                // If address field is filled
                if (billingAddress.length() > 0) {
                    addressView.setText(billingAddress);
                    addressInput.setText(billingAddress);
                }
                // If address details are not provided
                else { addressView.setVisibility(View.GONE); }

                if (billingPostCode.length() > 0) {
                    postCodeView.setText(billingPostCode);
                    postCodeInput.setText(billingPostCode);
                }
                else if (billingAddress.length() == 0 || cityView.length() == 0) { postCodeView.setVisibility(View.GONE); }
                else { postCodeView.setVisibility(View.VISIBLE); }

                // The free-text state field gets the stored state code.
                if (billingState.length() > 0) { stateInput.setText(billingState); }

                // A first name, last name and country together count as a usable address and lead
                // straight to the tax summary. For example, an empty last name loads the countries
                // and opens the form.
                if (billingFirstName.length() > 0 && billingLastName.length() > 0 && countryCode.length() > 0){

                    orderButton.setText(getResources().getString(R.string.proceed_to_paypal));

                    try {
                        getSupportActionBar().setTitle(getResources().getString(R.string.order));
                    } catch (NullPointerException n) {
                        n.printStackTrace();
                        Crashlytics.logException(n);
                    }

                    new TaxRateTask().execute();
                }
                else {
                    new CountriesStatesTask().execute();
                }

            }
            else {
                // A failed load also opens the form, using the device locale's country.
                new CountriesStatesTask().execute();
            }
        }
    }
}
