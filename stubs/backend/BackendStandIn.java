// Stand-in for the site that app_url names (https://localhost:8443): a small HTTPS server on this
// machine that answers the app's JSON calls from what Store keeps, masters uploads with Audio, and
// serves the audio files, the e-mailed activation and reset pages, and the checkout and plan pages
// the app's web views load (the PayPal stand-in answers unpaid).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unlike the real site, every path here is answered by this one server from Store's memory,
 * including the PayPal step of checkout: /paypal.com/ is a local page that settles the order at
 * once with no buyer login or approval, and all other non-API pages are small HTML pages built in
 * this class.
 */
public final class BackendStandIn {

    public static final int PORT = 8443;
    public static final String URL = "https://localhost:" + PORT;
    static final String COOKIE = "wordpress_logged_in";
    private static HttpsServer server;
    private static Runnable stop;

    private BackendStandIn() {
    }

    /** Starts the stand-in and blocks. The key store is the PKCS12 file named by -Dstub.keystore. */
    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Backend stand-in listening at " + URL);
        Thread.currentThread().join();
    }

    /**
     * Starts the stand-in once per JVM. Each Robolectric sandbox loads its own copy of these classes,
     * so a copy finding another one's server on the port stops it and serves its own data instead.
     */
    public static synchronized void start() {
        Object running = System.getProperties().get("backend.stand-in.stop");
        if (server != null && running == stop) {
            return;
        }
        if (running instanceof Runnable) {
            ((Runnable) running).run();
        }
        try {
            char[] pass = "changeit".toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-tls/server.p12"))) {
                keys.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
            kmf.init(keys, pass);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 50);
            s.setHttpsConfigurator(new HttpsConfigurator(tls));
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(true);
                return t;
            }));
            s.createContext("/", BackendStandIn::handle);
            s.start();
            server = s;
            stop = () -> s.stop(0);
            System.getProperties().put("backend.stand-in.stop", stop);
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in could not start on port " + PORT, e);
        }
    }

    private static void handle(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath();
            byte[] body = x.getRequestBody().readAllBytes();
            System.out.println("[backend] " + x.getRequestMethod() + " " + x.getRequestURI());
            if (path.startsWith("/wp-json/") || path.startsWith("/wc-api/")) {
                api(x, path.replaceAll("/+$", ""), body);
            } else {
                page(x, path, query(x.getRequestURI().getRawQuery()), body);
            }
        } catch (Store.Refused r) {
            json(x, 200, Store.json("status", false, "message", r.getMessage(), "error", r.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            json(x, 500, Store.json("status", false, "message", "Internal error: " + e, "error", "Internal error"));
        } finally {
            x.close();
        }
    }

    // ---- the JSON API ----

    private static void api(HttpExchange x, String path, byte[] raw) throws IOException {
        JSONObject b = body(raw);
        switch (path) {
            case "/wp-json/jwt-auth/v1/token":
                try {
                    JSONObject r = Store.login(b.optString("username"), b.optString("password"), b.optInt("version"));
                    cookie(x, r.optString("token"));
                    json(x, 200, r);
                } catch (Store.Refused e) {
                    json(x, 403, Store.json("code", "[jwt_auth] incorrect_login", "message", e.getMessage(),
                            "data", Store.json("status", 403)));
                }
                return;
            case "/wp-json/master/register":
                Store.Account n = Store.register(b.optString("first_name"), b.optString("user_login").trim(),
                        b.optString("user_email").trim(), b.optString("user_pass"));
                json(x, 200, Store.json("status", true, "user_id", String.valueOf(n.id)));
                return;
            case "/wp-json/master/send-activation":
                json(x, 200, Store.sendActivation(b.optString("user_id")));
                return;
            case "/wp-json/master/activate":
                JSONObject r = Store.activate(b);
                cookie(x, r.optString("token"));
                json(x, 200, r);
                return;
            case "/wp-json/master/reset-password":
                json(x, 200, Store.resetPassword(b.optString("username")));
                return;
            case "/wc-api/v3/customers/logout":
                Store.logout(bearer(x));
                x.getResponseHeaders().add("Set-Cookie", COOKIE + "=; Path=/; Max-Age=0");
                json(x, 200, Store.json("status", true, "message", "You are logged out."));
                return;
            case "/wc-api/v3/checkout/countriesandstates":
                json(x, 200, Store.countries());
                return;
            case "/wc-api/v3/taxes":
                json(x, 200, Store.taxes());
                return;
            case "/wp-json/master/upgradenew":
                Map<String, String> q = query(x.getRequestURI().getRawQuery());
                redirect(x, "/checkout/?add-to-cart=" + q.get("product_id") + "&variation_id=" + q.get("variation_id"));
                return;
            default:
        }
        String token = bearer(x);
        Store.Account a = Store.bearer(token);
        if (a == null) {
            boolean none = token == null;
            json(x, none ? 401 : 403, Store.json("status", false,
                    "code", none ? "jwt_auth_no_auth_header" : "jwt_auth_invalid_token",
                    "message", none ? "Authorization header not found." : "Your session is not valid any more, please log in again.",
                    "data", Store.json("status", none ? 401 : 403)));
            return;
        }
        switch (path) {
            case "/wp-json/master/init":
                cookie(x, token);
                json(x, 200, Store.init(a, b.optInt("version")));
                return;
            case "/wp-json/master/upload":
                Part f = multipart(x, raw).get("uploadFile");
                json(x, 200, Store.upload(a, f == null ? null : f.fileName, f == null ? null : f.data));
                return;
            case "/wp-json/master/upload-image":
                Part i = multipart(x, raw).get("image");
                String url = Store.saveImage(i == null ? null : i.data, i == null ? null : i.fileName);
                json(x, 200, Store.json("status", true, "url", url));
                return;
            case "/wp-json/master/preview":
                json(x, 200, Store.preview(a, b));
                return;
            case "/wp-json/master/update":
                json(x, 200, Store.update(a, b));
                return;
            case "/wp-json/master/send-delay":
                json(x, 200, Store.sendDelay(a, b));
                return;
            case "/wp-json/master/order":
                json(x, 200, Store.order(a, b));
                return;
            case "/wp-json/master/get":
                json(x, 200, Store.get(a));
                return;
            case "/wp-json/master/delete":
                json(x, 200, Store.delete(a, b));
                return;
            case "/wp-json/master/get-subscription":
                synchronized (Store.class) {
                    json(x, 200, Store.json("status", true, "subscription", a.subscriptionJson()));
                }
                return;
            case "/wp-json/master/customer":
                json(x, 200, Store.customer(a));
                return;
            case "/wp-json/master/edit_customer":
                json(x, 200, Store.editCustomer(a, b));
                return;
            case "/wp-json/master/orders":
                json(x, 200, Store.ordersJson(a));
                return;
            case "/wp-json/master/subscriptions":
                json(x, 200, Store.subscriptionsJson(a));
                return;
            case "/wp-json/master/support":
                json(x, 200, Store.support(a, b));
                return;
            default:
                json(x, 404, Store.json("code", "rest_no_route", "message", "No route was found matching the URL and request method",
                        "data", Store.json("status", 404)));
        }
    }

    // ---- pages and files ----

    private static void page(HttpExchange x, String path, Map<String, String> q, byte[] raw) throws IOException {
        byte[] file = Store.file(path);
        if (file != null) {
            String type = path.endsWith(".wav") ? "audio/wav" : path.endsWith(".png") ? "image/png"
                    : path.endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream";
            x.getResponseHeaders().set("Content-Type", type);
            x.sendResponseHeaders(200, file.length);
            x.getResponseBody().write(file);
            return;
        }
        Store.Account a = Store.bearer(bearer(x) != null ? bearer(x) : cookie(x));
        if (path.equals("/activate/")) {
            boolean ok = Store.activate(number(q.get("u_id")), q.get("passkey"));
            html(x, ok ? "Your account is active" : "Activation link not valid",
                    ok ? "Your account is now active. Go back to the app and log in." : "This link is not valid, or the account is already active.");
        } else if (path.equals("/reset-password/")) {
            Map<String, String> form = x.getRequestMethod().equals("POST") ? query(new String(raw, StandardCharsets.UTF_8)) : q;
            if (x.getRequestMethod().equals("POST")) {
                boolean ok = Store.setPassword(form.get("login"), form.get("key"), form.get("pass"));
                html(x, "Reset password", ok ? "Your password was changed. You can log in now." : "This reset link is not valid.");
            } else {
                html(x, "Reset password", "<form method='post'><input type='hidden' name='login' value='" + esc(q.get("login"))
                        + "'><input type='hidden' name='key' value='" + esc(q.get("key"))
                        + "'>New password: <input type='password' name='pass'><button>Save</button></form>");
            }
        } else if (a == null) {
            html(x, "Log in", "Please log in from the app first.");
        } else if (path.equals("/checkout/") && "true".equals(q.get("cancel_order"))) {
            html(x, "Order cancelled", "Your order #" + esc(q.get("order")) + " was cancelled: PayPal did not confirm the payment.");
        } else if (path.equals("/checkout/") || path.equals("/cart/")) {
            if (q.containsKey("add-to-cart")) {
                synchronized (Store.class) {
                    a.cart = new int[]{(int) number(q.get("add-to-cart")), (int) number(q.get("variation_id"))};
                }
            }
            String[] item = a.cart == null ? null : Store.VARIATIONS.get(a.cart[1]);
            html(x, "Checkout", item == null ? "Your cart is empty." : "<p>" + esc(item[0]) + " " + (item[1].equals("-") ? "master" : esc(item[1]))
                    + ": " + esc(item[2]) + " EUR</p><form method='post' action='/checkout/place-order/'>"
                    + "<label><input type='checkbox' id='terms' name='terms'> I accept the terms</label>"
                    + "<label><input type='checkbox' id='customer_location_self_certified' name='location'> I live in the billing country</label>"
                    + "<textarea id='order_comments' name='order_comments'></textarea>"
                    + "<button id='place_order' type='submit'>Place order with PayPal</button></form>");
        } else if (path.equals("/checkout/place-order/")) {
            if (!query(new String(raw, StandardCharsets.UTF_8)).containsKey("terms")) {
                html(x, "Checkout", "Please accept the terms.");
                return;
            }
            try {
                redirect(x, "/paypal.com/checkoutnow?order=" + Store.placeOrder(a).json.optString("order_id"));
            } catch (Store.Refused e) {
                html(x, "Checkout", esc(e.getMessage()));
            }
        } else if (path.startsWith("/paypal.com/")) {
            Store.Order o = Store.order((int) number(q.get("order")));
            if (o == null) {
                html(x, "PayPal", "Unknown order.");
                return;
            }
            String id = o.json.optString("order_id");
            redirect(x, Store.pay(o) ? "/checkout/order-received/" + id + "/" : "/checkout/?cancel_order=true&order=" + id);
        } else if (path.startsWith("/checkout/order-received/")) {
            html(x, "Order received", "Thank you, your payment was received.");
        } else if (path.startsWith("/checkout/order-pay/")) {
            String id = path.replaceAll("\\D", "");
            html(x, "Pay order", "<a href='/paypal.com/checkoutnow?order=" + id + "'>Pay order #" + id + " with PayPal</a>");
        } else if (path.startsWith("/my-account/subscriptions/")) {
            html(x, "My subscriptions", esc(Store.subscriptionsJson(a).toString()));
        } else {
            html(x, 404, "Not found", "This page does not exist.");
        }
    }

    // ---- plumbing ----

    /** A multipart part: its file name (if any) and bytes. */
    static final class Part {
        String fileName;
        byte[] data;
    }

    /** The parts of a multipart/form-data body, by field name. */
    static Map<String, Part> multipart(HttpExchange x, byte[] body) {
        Map<String, Part> parts = new HashMap<>();
        String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        byte[] delim = ("--" + type.substring(at + 9).replace("\"", "").split(";")[0].trim()).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delim, 0);
        while (start >= 0) {
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
            if (next < 0) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.ISO_8859_1);
            String name = attribute(head, "name");
            if (name != null) {
                Part p = new Part();
                p.fileName = attribute(head, "filename");
                int end = next >= 2 && body[next - 2] == '\r' && body[next - 1] == '\n' ? next - 2 : next;
                p.data = java.util.Arrays.copyOfRange(body, headEnd + 4, end);
                parts.put(name, p);
            }
            start = next;
        }
        return parts;
    }

    /** A header attribute such as name="x", quoted as RFC 7578 has it. */
    private static String attribute(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"\r\n]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static JSONObject body(byte[] raw) {
        try {
            return raw.length == 0 || raw[0] != '{' ? new JSONObject() : new JSONObject(new String(raw, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new Store.Refused("The request is not valid JSON.");
        }
    }

    private static String bearer(HttpExchange x) {
        String h = x.getRequestHeaders().getFirst("Authorization");
        return h != null && h.startsWith("Bearer ") ? h.substring(7).trim() : null;
    }

    private static String cookie(HttpExchange x) {
        for (String h : x.getRequestHeaders().getOrDefault("Cookie", java.util.Collections.emptyList())) {
            for (String c : h.split(";")) {
                if (c.trim().startsWith(COOKIE + "=")) {
                    return c.trim().substring(COOKIE.length() + 1);
                }
            }
        }
        return null;
    }

    private static void cookie(HttpExchange x, String token) {
        x.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + token + "; Path=/; Secure; HttpOnly");
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String kv : raw.split("&")) {
                String[] p = kv.split("=", 2);
                q.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8), p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
            }
        }
        return q;
    }

    private static long number(String s) {
        try {
            return Long.parseLong(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Sends JSON in UTF-8, with &, < and > escaped, as the app decodes bodies as HTML. */
    private static void json(HttpExchange x, int code, JSONObject o) throws IOException {
        StringBuilder s = new StringBuilder();
        for (char c : o.toString().toCharArray()) {
            s.append(c == '&' || c == '<' || c == '>' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        send(x, code, "application/json; charset=UTF-8", s.toString());
    }

    private static void html(HttpExchange x, String title, String content) throws IOException {
        html(x, 200, title, content);
    }

    private static void html(HttpExchange x, int code, String title, String content) throws IOException {
        send(x, code, "text/html; charset=UTF-8", "<!DOCTYPE html><html><head><meta name='viewport' content='width=device-width'><title>"
                + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + content + "</body></html>");
    }

    private static void redirect(HttpExchange x, String location) throws IOException {
        x.getResponseHeaders().set("Location", URL + location);
        x.sendResponseHeaders(302, -1);
    }

    private static void send(HttpExchange x, int code, String type, String text) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, data.length);
        OutputStream o = x.getResponseBody();
        o.write(data);
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&quot;");
    }
}
