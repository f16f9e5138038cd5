/*
 * Shows the subscription checkout page in a WebView. When a page finishes, the pbMastering
 * progress view is hidden and the WebView is shown. Every navigation is loaded in the same view,
 * while order-received and paypal.com URLs are only logged.
 */
package app.handlers;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import lorsadex.app.OrderSubscription;
import lorsadex.app.R;

/**
 * WebViewClient for Subscription WebView
 */
public class SubscriptionWebViewClient extends WebViewClient {
    /**
     * Reference to parent OrderSubscription Instance
     */
    public final OrderSubscription subscription;

    /**
     * Creates a new SubscriptionWebViewClient for the specified OrderSubscription
     *
     * @param subscription Reference to parent OrderSubscription instance
     */
    public SubscriptionWebViewClient(OrderSubscription subscription) {
        this.subscription = subscription;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // This runs on every page finish, not only the first, so the progress view stays hidden
        // after the first load completes.
        subscription.findViewById(R.id.pbMastering).setVisibility(View.GONE);
        subscription.webView.setVisibility(View.VISIBLE);
        subscription.logDebug("Dialog dismiss actioned");
        super.onPageFinished(view, url);
    }
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Log new location
        if (url.contains(subscription.getResources().getString(R.string.app_url) + "/checkout/order-received/")) {
            subscription.logDebug("st new intent actioned");
        }
        if(url.contains("https://www.paypal.com")) {
            subscription.logDebug("Paypal actioned");
        }
        // Calling loadUrl and returning true keeps all links in this WebView instead of handing
        // them to another app.
        view.loadUrl(url);
        return true;
    }
}
