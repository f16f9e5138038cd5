/*
 * Shows the user's orders. On first creation it prepares a pay dialog and runs FetchOrdersTask,
 * which shows a non-cancelable progress dialog. The task reads the "orders" array in the
 * background into row maps, then on the UI thread binds them with a SimpleAdapter or shows the
 * empty text. The hasOrders and requestFailed flags are written in the background and read in
 * onPostExecute, and they carry the outcome between the two.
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

public class MyOrders extends AppCompatActivity {
    public ArrayList<HashMap<String, String>> orderList;
    public JSONArray ordersJson = null;
    public ListAdapter adapter;
    public ListView listView;
    public Dialog  payDialog, processingDialog;
    public TextView emptyView, messageView;
    public Context context;
    public Activity activity;

    /**
     * A new instance starts with all three false, so the first onCreate of each instance runs the
     * setup and the fetch.
     */
    public Boolean initialized = false, hasOrders = false, requestFailed = false;

    public MyOrders() {
        new HashMap<String, String>();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_orders);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        try{getSupportActionBar().setDisplayHomeAsUpEnabled(true);}catch (NullPointerException npe){
            npe.printStackTrace();
            Crashlytics.logException(npe);
        }
        Tracker mTracker;
        AnalyticsApplication application = (AnalyticsApplication) this.getApplication();
        mTracker = application.getTracker();
        mTracker.set("&cd", getResources().getString(R.string.title_activity_my_orders));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        context = this;
        activity = this;
        emptyView = (TextView) findViewById(R.id.tvEmpty);

        // orderList and listView must exist before the task runs, because both doInBackground and
        // onPostExecute use them.
        if (!initialized) {
            orderList = new ArrayList<>();
            listView = (ListView) findViewById(R.id.list);
            SharedPreferences prefs1 = getSharedPreferences("user_data", MODE_PRIVATE);
            prefs1.getString("user_id", "");
            prefs1.getString("username", "");
            prefs1.getString("pass", "");

            payDialog = new Dialog(MyOrders.this, R.style.MyDialogTheme);
            payDialog.setContentView(R.layout.pay_dialog);
            new FetchOrdersTask().execute();

            initialized = true;
        }

    }

    @Override
    public void onDestroy() {
        // A fetch still running must not leave its dialog attached to this activity.
        if (processingDialog != null && processingDialog.isShowing()) {
            processingDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private class FetchOrdersTask extends AsyncTask<Void, Void, Void> {
        public final String ordersUrl = AppUtils.buildUrl(MyOrders.this, R.string.app_url, new StringBuilder(), "/wp-json/master/orders/");
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled by the user, so it stays up until onPostExecute or
            // onDestroy dismisses it.
            processingDialog = new Dialog(MyOrders.this, R.style.MyDialogTheme);
            processingDialog.setContentView(R.layout.processing_dialog);
            processingDialog.setCancelable(false);
            messageView = (TextView) processingDialog.findViewById(R.id.tvMessage);
            AppUtils.setTextFromResource(MyOrders.this, R.string.please_wait, messageView);
            processingDialog.show();
        }

        @Override
        public Void doInBackground(Void... arg0) {
            ServiceGetter sh = new ServiceGetter();
            try {

                // responseParts[1] is the body; a null body sets requestFailed, which also hides
                // the empty text.
                String[] responseParts = sh.getRequest(ordersUrl, "",  context, activity);
                if (responseParts[1] == null) {
                    requestFailed = true;
                } else {
                    JSONObject jsonObj = new JSONObject(responseParts[1]);
                    // isNull is true for a missing key or a JSON null. In either case hasOrders
                    // stays false and the empty text is shown.
                    if (!jsonObj.isNull("orders")) {
                        ordersJson = jsonObj.getJSONArray("orders");
                        // A missing field in any order throws and ends the loop. Rows added before
                        // it remain, and hasOrders is already true.
                        if (ordersJson.length() > 0 && ordersJson != null) {
                            hasOrders = true;
                            for(int i = 0; i < ordersJson.length(); i++){
                                JSONObject orderText = ordersJson.getJSONObject(i);
                                // The id gets a "#" prefix, so 1234 becomes "#1234".
                                String orderId = "#" + orderText.getString("order_id");
                                String total = orderText.getString("total");
                                String date = orderText.getString("date");
                                String status = orderText.getString("status");
                                String payUrl = orderText.getString("pay_url");
                                String orderName = orderText.getString("product");
                                //check if there is a variation id
                                String variationId = orderText.getString("variation_id");
                                String payment_method = orderText.getString("payment_method");
                                // A variation id other than "0" or empty replaces the product name
                                // with the first two meta values. For example, "Red" and "Large"
                                // give "Red | Large". With fewer than two meta entries, the
                                // product name is kept.
                                if(!variationId.equals("0") && !variationId.equals("")){
                                    JSONArray metaArray = orderText.getJSONArray("meta");
                                    if(metaArray.length()>1){
                                        JSONObject meta1 = metaArray.getJSONObject(0);
                                        JSONObject meta2 = metaArray.getJSONObject(1);
                                        orderName = meta1.getString("value") + " | " + meta2.getString("value");
                                    }
                                }

                                // "pay_url" is stored in the row but is not among the columns the
                                // adapter binds.
                                HashMap<String, String> orderHashMap = new HashMap<>();
                                orderHashMap.put("order_id", orderId);
                                orderHashMap.put("date", date);
                                orderHashMap.put("total", total);
                                orderHashMap.put("payment_method", payment_method);
                                orderHashMap.put("product", orderName);
                                orderHashMap.put("pay_url", payUrl);
                                orderHashMap.put("status", status);
                                orderList.add(orderHashMap);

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

            // processingDialog was created in onPreExecute, so it is not null here.
            if (processingDialog.isShowing()) {
                processingDialog.dismiss();
            }
            // With orders, the rows are bound by the key order below. Otherwise the empty text is
            // shown unless the request failed.
            if(hasOrders){
                // The keys pair with the view ids by position: "product" fills tvProduct and
                // "payment_method" fills tvPaymentMethod.
                adapter = new SimpleAdapter(MyOrders.this, orderList, R.layout.listview_my_orders,
                        new String[]{"order_id", "date", "total", "status", "product", "payment_method"}, new int[]{
                        R.id.order_id, R.id.date, R.id.total, R.id.status, R.id.tvProduct, R.id.tvPaymentMethod
                });
                listView.setAdapter(adapter);
            }else{
                // A JSONException before any order was added also leads here with requestFailed
                // false, so the empty text is shown.
                if(!requestFailed){
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

        }

    }

}
