/*
 * Shows the account screen with buttons for address, masters, orders, plan, upgrade and logout,
 * plus an options menu that opens further screens. onCreate first labels the plan button from the
 * subscription JSON that Login cached in "user_data", then starts SubscriptionTask to fetch the
 * current subscription from the server. When the server reports a subscription with a type, the
 * task relabels the button through setPlan. Both onCreate and the task write hasSubscription and
 * manageUrl, with the task's values arriving later.
 */
package lorsadex.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import app.handlers.LogoutListener;
import app.handlers.OpenAddressClickListener;
import app.handlers.OpenAppUrlListener;
import app.handlers.OpenMastersListener;
import app.handlers.OpenOrdersListener;
import app.handlers.OpenUpgradeListener;
import app.handlers.ServiceGetter;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAccount extends AppCompatActivity {

    public Button addressButton, myMastersButton,subscriptionsButton,upgradeButton, logoutButton, ordersButton;
    public Context context;
    public Activity activity;
    /**
     * Set only by SubscriptionTask from the reply's "status" flag.
     */
    public boolean subscriptionStatus = false;
    public boolean hasSubscription;
    public String manageUrl;
    public JSONObject subscriptionJson;
    public String type;

    /**
     * Maps a plan type to its label, e.g. "pro-unlimited" gives the unlimited label; any
     * unrecognised type, "free" included, falls to the free label. Callers must pass a non-null
     * type, since switching on a null String throws.
     */
    public void setPlan(String type) {
        switch (type) {
            case "basic":subscriptionsButton.setText(getResources().getString(R.string.your_plan, getResources().getString(R.string.basic)));
                break;
            case "pro":subscriptionsButton.setText(getResources().getString(R.string.your_plan, getResources().getString(R.string.pro)));
                break;
            case "studio":subscriptionsButton.setText(getResources().getString(R.string.your_plan, getResources().getString(R.string.studio)));
                break;
            case "pro-unlimited":subscriptionsButton.setText(getResources().getString(R.string.your_plan, getResources().getString(R.string.unlimited)));
                break;
            default:subscriptionsButton.setText(getResources().getString(R.string.your_plan, getResources().getString(R.string.free)));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        context = this;
        activity = this;
        try {
            // getSupportActionBar can be null, so the resulting exception is caught and reported,
            // and the screen still opens without an up arrow.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        Tracker mTracker = ((AnalyticsApplication)getApplication()).getTracker();
        // Screen name for Google Analytics reports.
        mTracker.set("&cd",getResources().getString(R.string.title_activity_my_account));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        addressButton = (Button) findViewById(R.id.bAddress);
        myMastersButton = (Button) findViewById(R.id.bMyMasters);
        ordersButton = (Button) findViewById(R.id.bOrders);
        subscriptionsButton = (Button) findViewById(R.id.bSubscriptions);
        upgradeButton = (Button) findViewById(R.id.bUpgrade);
        logoutButton = (Button) findViewById(R.id.bLogout);

        SharedPreferences userDetails = getSharedPreferences("user_data", MODE_PRIVATE);

        try {
            // If nothing is cached, getString returns "", which JSONObject rejects, so the catch
            // runs and the button keeps its layout text.
            subscriptionJson = new JSONObject(userDetails.getString("subscription", ""));
            hasSubscription = subscriptionJson.getBoolean("has_subscription");
            // Read before the has_subscription check, so a cached object without "type" skips
            // setting any label, even the free one.
            type = subscriptionJson.getString("type");
            if (hasSubscription) {
                manageUrl = subscriptionJson.getString("manage_url");
                setPlan(type);
            } else {
                subscriptionsButton.setText(getResources().getString(R.string.your_plan, getResources().getString(R.string.free)));
            }
        } catch (JSONException e) {
            // A missing or malformed cached value only leaves the button text unchanged.
            e.printStackTrace();
        }
        // Started after the cached label is set, so the server result can overwrite it later.
        SubscriptionTask task = new SubscriptionTask();
        task.execute();

        addressButton.setOnClickListener(new OpenAddressClickListener(this));
        myMastersButton.setOnClickListener(new OpenMastersListener(this));
        ordersButton.setOnClickListener(new OpenOrdersListener(this));
        subscriptionsButton.setOnClickListener(new OpenAppUrlListener(this));
        upgradeButton.setOnClickListener(new OpenUpgradeListener(this));
        logoutButton.setOnClickListener(new LogoutListener(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_basic, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow set in onCreate just closes this screen.
        if (id == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.upgrade) {
            startActivity(new Intent(this, upgrade.class));
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else if (item.getItemId() == R.id.support) {
            startActivity(new Intent(this, Support.class));
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else if (item.getItemId() == R.id.faq) {
            startActivity(new Intent(this, Faq.class));
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else if (item.getItemId() == R.id.about) {
            startActivity(new Intent(this, About.class));
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else if (item.getItemId() == R.id.logout) {
            // Clears the local session directly, without the server request that Logout sends.
            SharedPreferences userDetails = getSharedPreferences("user_data", MODE_PRIVATE);
            SharedPreferences.Editor edit = userDetails.edit();
            edit.clear();
            edit.apply();
            Intent intent = new Intent(MyAccount.this, Login.class);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();
        } else if (item.getItemId() == R.id.tos) {
            startActivity(new Intent(this, TermsOfService.class));
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else if (item.getItemId() == R.id.dataPolicy) {
            startActivity(new Intent(this, DataPolicy.class));
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else if (item.getItemId() == R.id.cookies) {
            startActivity(new Intent(this, CookiesPolicy.class));
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else if (item.getItemId() == R.id.rate) {
            final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
            try {
                // Tries the store app first; if no app handles the market scheme, the web page of
                // the same listing is opened instead.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                anfe.printStackTrace();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        }

        // Every branch ends with the superclass result.
        return super.onOptionsItemSelected(item);
    }

    private class SubscriptionTask extends AsyncTask<Void, Void, Void> {
        public final String url = MyAccount.this.getResources().getString(R.string.app_url) + "/wp-json/master/get-subscription/";
        /**
         * Shadows the activity's type field; onPostExecute reads this one, so it is non-null only
         * when the server reported a subscription with a type.
         */
        public String type;

        @Override
        public Void doInBackground(Void... arg0) {
            // Creating service handler class instance
            ServiceGetter sh = new ServiceGetter();
            try {
                // Making a request to url and getting response
                String[] res = sh.getRequest(url, "", context, activity);
                // A missing body counts as no status, and the label stays as set from the cache.
                if (res[1] == null) {
                    subscriptionStatus = false;
                } else {
                    // Get the subscription object from the JSON response
                    JSONObject msg = new JSONObject(res[1]);

                    // A reply without "status" throws and is only logged, which leaves the label
                    // unchanged.
                    subscriptionStatus = msg.getBoolean("status");
                    if (subscriptionStatus) {
                        if (msg.has("subscription")) {
                            subscriptionStatus = true;
                        }
                        // isNull is true both for an absent key and for a JSON null, so either
                        // case skips the subscription details.
                        if (!msg.isNull("subscription")) {
                            JSONObject subscription = msg.getJSONObject("subscription");
                            // Overrides the cached flag; when it is false, type stays null and
                            // onPostExecute keeps the current label.
                            hasSubscription = subscription.getBoolean("has_subscription");
                            if (hasSubscription) {
                                type = subscription.getString("type");
                                manageUrl = subscription.getString("manage_url");
                            }
                        }
                    } else {
                        Log.e("ServiceHandler", "Couldn't get any data from the url");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Relabels only for a server-confirmed plan, e.g. has_subscription true with type
            // "studio" gives the studio label, while "no subscription" leaves the cached label in
            // place.
            if (hasSubscription && type != null) {
                setPlan(type);
            }
        }


        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

    }
}
