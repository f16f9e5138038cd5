package app.handlers;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import lorsadex.app.Order;
import lorsadex.app.R;
import lorsadex.app.Send;

/**
 * WebViewClient for PayPal Checkout
 *
 * @see Order
 */
public class PayPalWebViewClient extends WebViewClient {
    /**
     * OrderSubscription for which client is made
     */
    public final Order.OrderSubscription subscription;

    /**
     * Creates an {@link PayPalWebViewClient} for the specified Order
     *
     * @param subscription OrderSubscription for which client is made
     */
    public PayPalWebViewClient(Order.OrderSubscription subscription) {
        this.subscription = subscription;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if(!subscription.finished) subscription.enabled = true;
        // Log finished url
        subscription.order.log("Finished URL: " + url);

        // If url is checkout, enable paypal after
        if(url.contains("/checkout/")) {
            new Handler().postDelayed(new CheckoutScriptRunnable(this),4000);
        }
        else if(url.contains("/cart/"))
            subscription.order.progressDialog.hide();

        if(!subscription.enabled || subscription.finished) {
            // Reset finished
            subscription.finished = false;
        }
        else {
            // If PayPal dismiss dialog
            if(url.contains("paypal.com") && (subscription.order.progressDialog.isShowing() )) {
                subscription.order.webView.setVisibility(View.VISIBLE);
                subscription.order.progressDialog.dismiss();
                subscription.order.allLayout.setVisibility(View.GONE);
                subscription.order.log("Showing PayPal");
            }
        }
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        subscription.enabled = false;
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if(!subscription.enabled) subscription.finished = true;
        subscription.enabled = false;
        // Handle new location
        if (url.contains("/checkout/order-received")) {
            subscription.order.log("st success intent");
            Intent openPayPal = new Intent(subscription.order,Send.class);
            openPayPal.putExtra("status",true);
            if(subscription.order.isSubscription)openPayPal.putExtra("action","subscription");
            else openPayPal.putExtra("action","master_order");
            subscription.order.activity.startActivity(openPayPal);
            subscription.order.activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            subscription.order.activity.finish();
        } else if (url.contains("cancel_order=true")) {
            subscription.order.log("st failed send intent");
            Intent openPayPal = new Intent(subscription.order,Send.class);
            openPayPal.putExtra("status",false);
            if(subscription.order.isSubscription)openPayPal.putExtra("action","subscription");
            else openPayPal.putExtra("action","master_order");
            subscription.order.activity.startActivity(openPayPal);
            subscription.order.activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            subscription.order.activity.finish();
        } else if (url.contains("/cart")) {
            subscription.order.progressDialog.hide();
        }
        subscription.order.log("New URL: " + url);
        // Load url normally
        view.loadUrl(url);
        return true;
    }
}
