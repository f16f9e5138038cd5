/*
 * A java.net CookieManager whose get and put go to Android's WebView cookie store, so HTTP
 * connections and WebViews share one set of cookies keyed by the full URL string. get returns the
 * stored cookie string for a URL as a single Cookie request header. put writes each Set-Cookie or
 * Set-Cookie2 response value into that store.
 */
package app.handlers;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.URI;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebCookieManager extends CookieManager {

    public android.webkit.CookieManager webCookies;

    public WebCookieManager(CookieStore store, CookiePolicy cookiePolicy) {
        super(null, cookiePolicy);
        webCookies = android.webkit.CookieManager.getInstance();
    }

    @Override
    public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) {

        // Null arguments throw here, while put returns quietly on them.
        if(uri == null || requestHeaders == null) {
            throw new IllegalArgumentException("Argument is null");
        }

        String url = uri.toString();
        Map<String, List<String>> cookies = new HashMap<>();
        String value = webCookies.getCookie(url);

        if (null != value) {
            cookies.put("Cookie", Arrays.asList(value));
        }

        return cookies;
    }

    @Override
    public CookieStore getCookieStore() {
        // Any caller asking this handler for its store gets UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    @Override
    public void put(URI uri, Map<String, List<String>> responseHeaders) {

        if(uri == null || responseHeaders == null) {
            return;
        }

        String url = uri.toString();
        for (String headerKey : responseHeaders.keySet()) {
            // Header names match case-insensitively; the null key, which HttpURLConnection uses
            // for the status line, is skipped.
            if ((null == headerKey) ||
                    (!headerKey.equalsIgnoreCase("Set-Cookie2") &&
                            !headerKey.equalsIgnoreCase("Set-Cookie"))) {
                continue;
            }

            for (String headerValue : responseHeaders.get(headerKey)) {
                webCookies.setCookie(url, headerValue);
            }
        }
    }
}
