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
        webClient.checkout.order.webView.loadUrl("javascript:(function() { document.getElementById('terms').checked = true;document.getElementById('customer_location_self_certified').checked = true;document.getElementById('order_comments').value = 'Purchased from Android APP';document.getElementById('place_order').click();})()");
        webClient.checkout.order.log("Proceed to PayPal");

        webClient.checkout.order.progressDialog.setCancelable(true);
        webClient.checkout.order.progressMessage.setText(webClient.checkout.order.connectingMessage);
        webClient.checkout.order.log("Connecting to PayPal");
    }
}
