/*
 * Fetches a subscription list from the site's REST endpoint on a background task and shows it as a
 * list, or shows an empty-state text instead. onCreate sets up the toolbar, sends a screen-view
 * hit and looks up the views, and only then starts SubscriptionsTask, which needs them. The task
 * shows a blocking dialog and parses the response on a worker thread into subscriptionList and two
 * flags. onPostExecute reads those fields back on the UI thread, dismisses the dialog and either
 * binds a SimpleAdapter or reveals emptyView. The flags and the list are activity fields shared by
 * both threads, and nothing is shown when the request yields no body.
 */
package lorsadex.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import app.handlers.ServiceGetter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import core.util.common.helpers.AppUtils;
import com.crashlytics.android.Crashlytics;

public class MySubscriptions extends AppCompatActivity {

    public Context context;
    public Activity activity;


    public ArrayList<HashMap<String, String>> subscriptionList;
    public Dialog payDialog, processingDialog;
    public TextView messageView, emptyView;
    public ListView listView;
    public ListAdapter adapter;

    /**
     * Becomes true when the response object has a "subscriptions" key at all, even one set to JSON
     * null; with no list to show, that case reveals emptyView.
     */
    public Boolean hasSubscriptionsKey = false;

    /**
     * True when "subscriptions" is present and not null. It takes priority over
     * hasSubscriptionsKey, so an empty array binds a list with no rows rather than showing
     * emptyView.
     */
    public Boolean hasSubscriptions = false;
    public JSONArray subscriptionsArray = null;

    public MySubscriptions() {
        new HashMap<>();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_orders);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        try {
            //noinspection ConstantConditions
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException ne) {
            ne.printStackTrace();
            Crashlytics.logException(ne);
        }


        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker mTracker = application.getTracker();
        // The screen name is set on the tracker before the hit is sent, so this screen view
        // carries it.
        mTracker.set("&cd", getResources().getString(R.string.title_activity_my_subscriptions));

        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        context = this;
        activity = this;

        subscriptionList = new ArrayList<>();

        emptyView = (TextView) findViewById(R.id.tvEmpty);
        listView = (ListView) findViewById(R.id.list);


        payDialog = new Dialog(this, R.style.MyDialogTheme);
        payDialog.setContentView(R.layout.pay_dialog);

        // Started last because its callbacks use subscriptionList, listView and emptyView, which
        // are assigned above.
        new SubscriptionsTask().execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    private class SubscriptionsTask extends AsyncTask<Void, Void, Void> {

        /**
         * Computed when the task object is created, so each execution gets its URL once, before
         * onPreExecute runs.
         */
        public final String url = AppUtils.buildUrl(MySubscriptions.this, R.string.app_url,new StringBuilder(), "/wp-json/master/subscriptions/");


        @Override
        public void onPreExecute() {
            super.onPreExecute();
            processingDialog = new Dialog(MySubscriptions.this, R.style.MyDialogTheme);
            processingDialog.setContentView(R.layout.processing_dialog);
            // Not cancelable, so the screen stays blocked until onPostExecute dismisses it.
            processingDialog.setCancelable(false);
            messageView = (TextView) processingDialog.findViewById(R.id.tvMessage);
            AppUtils.setTextFromResource(MySubscriptions.this, R.string.please_wait, messageView);
            processingDialog.show();
        }

        @Override
        public Void doInBackground(Void... arg0) {

            ServiceGetter sh = new ServiceGetter();

            try {
                // Index 1 of the result is the response body. A null body leaves both flags false,
                // so neither the list nor emptyView appears.
                String[] responseParts = sh.getRequest(url,"",context,activity);
                if (responseParts[1] == null) {
                    hasSubscriptionsKey = false;
                } else {
                    JSONObject jsonObject = new JSONObject(responseParts[1]);
                    if (jsonObject.has("subscriptions")) {
                        hasSubscriptionsKey = true;
                    }
                    // isNull is true for a missing key as well as for a JSON null, so a response
                    // without the key only logs an error.
                    if (!jsonObject.isNull("subscriptions")) {
                        hasSubscriptions = true;
                        // hasSubscriptions is already true here, so a JSONException from a later
                        // row still binds the rows that were added before it.
                        subscriptionsArray = jsonObject.getJSONArray("subscriptions");

                        for (int i = 0; i < subscriptionsArray.length(); i++) {
                            JSONObject obj = subscriptionsArray.getJSONObject(i);
                            // An id of 42 becomes "#42".
                            String ID = "#" + obj.getString("id");
                            String total = obj.getString("total");
                            String date = obj.getString("date");
                            String status = obj.getString("status");
                            String switchUrl;
                            if (obj.has("switch_url"))
                                switchUrl = obj.getString("switch_url");
                            else
                                switchUrl = "";

                            String product = obj.getString("product");

                            String payment_method = obj.getString("payment_method");

                            String variation_id = obj.getString("variation_id");
                            // A total of exactly "0.00€" paid by anything but PayPal is shown with
                            // the coupon label instead of the method name.
                            if (total.equals("0.00\u20ac") && !payment_method.equals("PayPal")) {
                                payment_method = getResources().getString(R.string.coupon);
                            }

                            // For a variation, the product name is replaced by the first two meta
                            // values joined, so "Pro" and "Year" give "Pro | Year". With fewer
                            // than two meta entries the product name is kept, and a missing "meta"
                            // array throws and ends the loop.
                            if (!variation_id.equals("0") && !variation_id.equals("")) {
                                JSONArray jMeta = obj.getJSONArray("meta");
                                if (jMeta.length() > 1) {
                                    JSONObject meta1 = jMeta.getJSONObject(0);
                                    JSONObject meta2 = jMeta.getJSONObject(1);
                                    product = meta1.getString("value") + " | " + meta2.getString("value");

                                }
                            }
                            // The keys match the from-array of the SimpleAdapter below, which is
                            // how each value reaches its view in the row.
                            HashMap<String, String> subList = new HashMap<>();


                            subList.put("id", ID);
                            subList.put("date", date);
                            subList.put("total", total);
                            subList.put("payment_method", payment_method);
                            subList.put("product", product);
                            subList.put("switch_url", switchUrl);
                            subList.put("status", status);

                            subscriptionList.add(subList);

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
        public void onPostExecute (Void a){
            super.onPostExecute(a);

            if (processingDialog.isShowing())
                processingDialog.dismiss();

            // A list, even an empty one, takes priority; emptyView appears only when the key is
            // present with a null value.
            if (hasSubscriptions) {
                // The from-keys and view ids pair by position, so "id" fills order_id and
                // "payment_method" fills tvPaymentMethod. Reordering one array without the other
                // mislabels the columns.
                adapter = new SimpleAdapter(MySubscriptions.this, subscriptionList, R.layout.listview_my_orders, new String[]{
                        "id", "date", "total", "status",
                        "product", "payment_method"},
                        new int[]{R.id.order_id, R.id.date,
                                R.id.total, R.id.status, R.id.tvProduct, R.id.tvPaymentMethod
                        });
                listView.setAdapter(adapter);
            } else if (hasSubscriptionsKey) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

}
