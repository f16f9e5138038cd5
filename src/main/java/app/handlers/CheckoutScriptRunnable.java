package app.handlers;

import lorsadex.app.Order;

/**
 * Runnable used to enable PayPal Checkout
 *
 * @see PayPalWebViewClient
 */
public class CheckoutScriptRunnable implements Runnable {
    /**
     * Reference to parent PayPalWebViewClient
     */
    public final PayPalWebViewClient webClient;

    /**
     * Creates a {@link CheckoutScriptRunnable} using specified PayPalWebViewClient
     *
     * @param webClient Parent PayPalWebViewClient
     */
    public CheckoutScriptRunnable(PayPalWebViewClient webClient) {
        this.webClient = webClient;
    }

    @Override
    public void run() {
        // Check terms, set order comment and place order
        webClient.subscription.order.webView.loadUrl("javascript:(function() { document.getElementById('terms').checked = true;document.getElementById('customer_location_self_certified').checked = true;document.getElementById('order_comments').value = 'Purchased from Android APP';document.getElementById('place_order').click();})()");
        webClient.subscription.order.log("Proceed to PayPal");

        webClient.subscription.order.progressDialog.setCancelable(true);
        webClient.subscription.order.progressMessage.setText(webClient.subscription.order.connectingMessage);
        webClient.subscription.order.log("Connecting to PayPal");
    }
}
