/*
 * Drives the in-app checkout page inside a WebView. Each finished checkout page schedules
 * CheckoutScriptRunnable, which ticks the required boxes and places the order. Once a paypal.com
 * page settles, the progress overlay gives way to the WebView. The enabled and finished flags on
 * CheckoutPage tell a page finish that follows a redirect apart from a settled one. The
 * order-received and cancel URLs start Send with the outcome and close the order activity.
 */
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
     * CheckoutPage for which client is made
     */
    public final Order.CheckoutPage checkout;

    /**
     * Creates an {@link PayPalWebViewClient} for the specified Order
     *
     * @param checkout CheckoutPage for which client is made
     */
    public PayPalWebViewClient(Order.CheckoutPage checkout) {
        this.checkout = checkout;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // enabled becomes true at a page finish unless a redirect came while the previous page was
        // still loading. Example: onPageStarted sets enabled false, an override then sets finished
        // true, and this finish leaves enabled false.
        if(!checkout.finished) checkout.enabled = true;
        // Log finished url
        checkout.order.log("Finished URL: " + url);

        // If url is checkout, enable paypal after
        if(url.contains("/checkout/")) {
            // The Handler is tied to the calling thread's looper, so the script runs on that
            // thread 4000 ms later; nothing cancels it if another page loads first.
            new Handler().postDelayed(new CheckoutScriptRunnable(this),4000);
        }
        else if(url.contains("/cart/"))
            checkout.order.progressDialog.hide();

        // A finish flagged by a redirect only clears the flag and skips the PayPal reveal. The
        // reveal needs a settled paypal.com page with the dialog still showing.
        if(!checkout.enabled || checkout.finished) {
            // Reset finished
            checkout.finished = false;
        }
        else {
            // If PayPal dismiss dialog
            if(url.contains("paypal.com") && (checkout.order.progressDialog.isShowing() )) {
                checkout.order.webView.setVisibility(View.VISIBLE);
                checkout.order.progressDialog.dismiss();
                checkout.order.allLayout.setVisibility(View.GONE);
                checkout.order.log("Showing PayPal");
            }
        }
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        checkout.enabled = false;
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // An override while enabled is false means the current load never finished, so the next
        // onPageFinished is marked as belonging to a redirect.
        if(!checkout.enabled) checkout.finished = true;
        checkout.enabled = false;
        // Handle new location
        if (url.contains("/checkout/order-received")) {
            checkout.order.log("st success intent");
            Intent sendIntent = new Intent(checkout.order,Send.class);
            sendIntent.putExtra("status",true);
            if(checkout.order.isSubscription)sendIntent.putExtra("action","subscription");
            else sendIntent.putExtra("action","master_order");
            checkout.order.activity.startActivity(sendIntent);
            checkout.order.activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            checkout.order.activity.finish();
        } else if (url.contains("cancel_order=true")) {
            checkout.order.log("st failed send intent");
            Intent sendIntent = new Intent(checkout.order,Send.class);
            sendIntent.putExtra("status",false);
            if(checkout.order.isSubscription)sendIntent.putExtra("action","subscription");
            else sendIntent.putExtra("action","master_order");
            checkout.order.activity.startActivity(sendIntent);
            checkout.order.activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            checkout.order.activity.finish();
        } else if (url.contains("/cart")) {
            checkout.order.progressDialog.hide();
        }
        checkout.order.log("New URL: " + url);
        // Load url normally
        view.loadUrl(url);
        // Loading the URL here and returning true keeps every navigation, including the two that
        // launch Send, inside this WebView.
        return true;
    }
}
