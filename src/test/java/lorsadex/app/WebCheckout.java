package lorsadex.app;

import android.webkit.CookieManager;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Test helper standing in for the page loads a WebView makes (Robolectric's WebView loads no page):
 * requests a checkout address of the backend stand-in with the web session's cookie and tells
 * where it leads.
 */
final class WebCheckout {

    private WebCheckout() {
    }

    /**
     * GETs (or with a body, POSTs as a form) url and returns the address it redirects to, or null
     * when it answers a page.
     */
    static String open(String url, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setInstanceFollowRedirects(false);
            String cookie = CookieManager.getInstance().getCookie(url);
            if (cookie != null) {
                c.setRequestProperty("Cookie", cookie);
            }
            if (form != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream o = c.getOutputStream()) {
                    o.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = c.getResponseCode();
            String location = c.getHeaderField("Location");
            c.disconnect();
            return code / 100 == 3 ? location : null;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Places the order in the cart as the checkout page's form does (terms accepted). */
    static String placeOrder() {
        return open(backend.BackendStandIn.URL + "/checkout/place-order/", "terms=on&location=on&order_comments=Purchased+from+Android+APP");
    }
}
