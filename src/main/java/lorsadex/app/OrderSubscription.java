/*
 * Shows a store checkout page in a WebView; the page URL is app_url plus "/checkout/" plus the
 * "product_url" extra. loadCheckout looks up the WebView and loads the page, then setWebClient
 * attaches a SubscriptionWebViewClient. onCreate, onRestart, onResume and onActivityResult each
 * run that pair in that order, so the page reloads whenever the screen returns to the front. A
 * first launch loads it from both onCreate and onResume.
 */
package lorsadex.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.handlers.SubscriptionWebViewClient;
import core.util.common.helpers.AppUtils;

public class OrderSubscription extends AppCompatActivity {

    public String checkoutUrl;
    public String productUrl;
    public WebView webView;

    public final void loadCheckout(){
        webView = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(true);
        webView.loadUrl(checkoutUrl);
    }
    public final void setWebClient(){
        // Needs webView to be assigned by loadCheckout first; otherwise this throws a
        // NullPointerException.
        webView.setWebViewClient(new SubscriptionWebViewClient(OrderSubscription.this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        webView = null;
        loadCheckout();
        setWebClient();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resources can only be read once the activity is attached.
        checkoutUrl = AppUtils.buildUrl(this, R.string.app_url, new StringBuilder(), "/checkout/?add-to-cart=2167&variation_id=2174&attribute_pa_subscription-type=pro&attribute_pa_renewal-period=year&android=true");
        String receivedUrl = getResources().getString(R.string.app_url) + "/checkout/order-received/";
        setContentView(R.layout.activity_order_subscription);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The activity must be started with extras holding "product_url". Without extras,
        // getExtras returns null and this line throws.
        productUrl = getIntent().getExtras().getString("product_url");
        checkoutUrl = getResources().getString(R.string.app_url) + "/checkout/" + productUrl;

        loadCheckout();
        setWebClient();
    }


    @Override
    public void onRestart() {
        super.onRestart();
        loadCheckout();
        setWebClient();

    }

    public void onResume() {
        super.onResume();
        loadCheckout();
        setWebClient();

    }
    public final void logDebug(String message){
        AppUtils.logWithTag("MediaPlayer######", message,"MyApp");
    }
}
