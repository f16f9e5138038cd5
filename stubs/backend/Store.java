// Stand-in for the data side of the site that app_url names: accounts, bearers, masters, credits,
// subscriptions, addresses, orders and support messages, all kept in memory; and the site's
// e-mail stand-in, which prints each mail to stdout and keeps it readable (lastMail).
package backend;

import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unlike the real site, all data lives in static in-memory maps guarded by the class lock. Nothing
 * survives the JVM, and each Robolectric sandbox's copy of this class holds its own accounts,
 * masters and orders.
 */
public final class Store {

    /** A request the site refuses; the message is what the app shows. */
    public static final class Refused extends RuntimeException {
        Refused(String message) {
            super(message);
        }
    }

    /** A user account and everything the site keeps for it. */
    public static final class Account {
        public final long id;
        public final String login, email;
        public String password, passkey, resetKey;
        public boolean active;
        public boolean freeMaster = true;
        public int lastFreeMaster;
        /** null for none, else basic, pro, unlimited or studio. */
        public String subscriptionType;
        /** Masters left in the current period of a pro plan. */
        public int subscriptionMasters;
        public final Map<String, Integer> credits = new LinkedHashMap<>();
        public final JSONObject customer;
        public final Map<String, Master> masters = new LinkedHashMap<>();
        public final List<Order> orders = new ArrayList<>();
        public final List<JSONObject> subscriptions = new ArrayList<>();
        public final List<JSONObject> support = new ArrayList<>();
        /** Product and variation put in the cart by the checkout page, or null. */
        public int[] cart;

        Account(long id, String firstName, String login, String email, String password) {
            this.id = id;
            this.login = login;
            this.email = email;
            this.password = password;
            for (String f : FORMATS) {
                credits.put(f, 0);
            }
            JSONObject billing = json("first_name", firstName, "last_name", "", "address_1", "", "city", "",
                    "state", "", "postcode", "", "country", "", "email", email);
            customer = json("first_name", firstName, "last_name", "", "email", email, "username", login,
                    "billing_address", billing);
        }

        public JSONObject subscriptionJson() {
            return json("type", subscriptionType == null ? "free" : subscriptionType,
                    "has_subscription", subscriptionType != null, "mastersleft", subscriptionMasters > 0,
                    "manage_url", "/my-account/subscriptions/");
        }

        public JSONObject singleMasterJson() {
            return new JSONObject(credits);
        }

        JSONObject userData() {
            return json("last_free_master", lastFreeMaster, "single_master", singleMasterJson(),
                    "user_subscription", subscriptionJson(), "free_master", freeMaster);
        }
    }

    /** One uploaded track; json is the master object the app sends back and forth. */
    public static final class Master {
        public final String id, dir;
        public final JSONObject json;
        /** pending, mastering, private or error. */
        public String status = "pending", error = "";
        byte[] original, mastered;
        int renders, listCalls;

        Master(String id, String dir, JSONObject json, byte[] original) {
            this.id = id;
            this.dir = dir;
            this.json = json;
            this.original = original;
        }
    }

    /** A shop order: a master in a format, or a subscription plan. */
    public static final class Order {
        public final JSONObject json;
        final Account account;
        final Master master;
        final String plan;

        Order(JSONObject json, Account account, Master master, String plan) {
            this.json = json;
            this.account = account;
            this.master = master;
            this.plan = plan;
        }
    }

    static final String[] FORMATS = {"mp3", "m4a", "wav", "hd"};
    /** Shop catalogue: product ids, and variation id -> {format or plan type, period, price}. */
    static final int MASTER_PRODUCT = 2150, SUBSCRIPTION_PRODUCT = 2167;
    static final Map<Integer, String[]> VARIATIONS = new LinkedHashMap<>();

    static {
        String[] v = {"2151 m4a - 4", "2152 mp3 - 5", "2153 wav - 9", "2154 hd - 14",
                "2168 basic month 9", "2169 basic year 90", "2173 pro month 19", "2174 pro year 190",
                "2171 unlimited month 49", "2172 unlimited year 490", "2175 studio month 29", "2176 studio year 290"};
        for (String s : v) {
            String[] p = s.split(" ");
            VARIATIONS.put(Integer.parseInt(p[0]), new String[]{p[1], p[2], p[3]});
        }
    }

    /** Oldest app version code that needs no update; only tests raise it. */
    public static int minVersion = 0;

    static final Map<Long, Account> accounts = new LinkedHashMap<>();
    static final Map<String, Account> bearers = new LinkedHashMap<>();
    static final Map<String, byte[]> files = new LinkedHashMap<>();
    static final Map<Integer, Order> orders = new LinkedHashMap<>();
    static final List<String[]> mails = new ArrayList<>();
    private static final SecureRandom random = new SecureRandom();
    private static long nextAccount = 100, nextMaster = 1000;
    private static int nextOrder = 5000;

    private Store() {
    }

    // ---- accounts ----

    public static synchronized Account register(String firstName, String login, String email, String password) {
        if (login.isEmpty() || email.isEmpty() || password.isEmpty()) {
            throw new Refused("Please fill in your username, e-mail and password.");
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new Refused("Please enter a valid e-mail address.");
        }
        for (Account a : accounts.values()) {
            if (a.login.equalsIgnoreCase(login)) {
                throw new Refused("Sorry, that username already exists!");
            }
            if (a.email.equalsIgnoreCase(email)) {
                throw new Refused("Sorry, that email address is already used!");
            }
        }
        Account a = new Account(++nextAccount, firstName, login, email, password);
        a.passkey = token(8);
        accounts.put(a.id, a);
        mailActivation(a);
        return a;
    }

    public static synchronized Account byId(long id) {
        return accounts.get(id);
    }

    static Account byId(String id) {
        try {
            return byId(Long.parseLong(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static synchronized Account byName(String name) {
        for (Account a : accounts.values()) {
            if (a.login.equalsIgnoreCase(name) || a.email.equalsIgnoreCase(name)) {
                return a;
            }
        }
        return null;
    }

    private static void mailActivation(Account a) {
        mail(a.email, "Activate your account", "Welcome " + a.login + ", open this link to activate your account: "
                + BackendStandIn.URL + "/activate/?u_id=" + a.id + "&passkey=" + a.passkey);
    }

    static synchronized JSONObject sendActivation(String userId) {
        Account a = byId(userId);
        if (a == null) {
            throw new Refused("Unknown user.");
        }
        if (a.active) {
            throw new Refused("Your account is already active, please log in.");
        }
        mailActivation(a);
        return json("status", true, "message", "We have sent the activation link to " + a.email);
    }

    /** Activates the account when the passkey is its own; false when it is not. */
    public static synchronized boolean activate(long id, String passkey) {
        Account a = accounts.get(id);
        if (a == null || a.passkey == null || !a.passkey.equals(passkey)) {
            return false;
        }
        a.active = true;
        a.passkey = null;
        return true;
    }

    /** activate/: the passkey activates; an account already active logs in with its password. */
    static synchronized JSONObject activate(JSONObject body) {
        Account a = byId(body.optString("user_id"));
        if (a == null) {
            throw new Refused("Unknown user.");
        }
        if (!activate(a.id, body.optString("passkey"))) {
            if (!a.active) {
                throw new Refused("Your account is not active yet. Please open the activation link we sent to " + a.email);
            }
            if (!a.password.equals(body.optString("password"))) {
                throw new Refused("Your account is already active, please log in.");
            }
        }
        return loginReply(a, body.optInt("version"));
    }

    /** jwt-auth token: log-in by username or e-mail. */
    public static JSONObject login(String name, String password) {
        return login(name, password, 0);
    }

    static synchronized JSONObject login(String name, String password, int version) {
        Account a = byName(name == null ? "" : name);
        if (a == null) {
            throw new Refused("Unknown username. Check again or try your email address.");
        }
        if (!a.password.equals(password)) {
            throw new Refused("The password you entered for the username " + a.login + " is incorrect.");
        }
        if (!a.active) {
            throw new Refused("Your account is not active yet. Please open the activation link we sent to " + a.email);
        }
        return loginReply(a, version);
    }

    static JSONObject loginReply(Account a, int version) {
        String token = token(24);
        bearers.put(token, a);
        JSONObject r = json("token", token, "user_id", String.valueOf(a.id), "user_nicename", a.login,
                "user_email", a.email, "user_display_name", a.customer.optString("first_name"),
                "update", version < minVersion);
        merge(r, a.userData());
        return r;
    }

    static synchronized Account bearer(String token) {
        return token == null ? null : bearers.get(token);
    }

    static synchronized void logout(String token) {
        if (token != null) {
            bearers.remove(token);
        }
    }

    static synchronized JSONObject init(Account a, int version) {
        JSONObject r = json("status", true, "user_id", String.valueOf(a.id), "update", version < minVersion);
        return merge(r, a.userData());
    }

    static synchronized JSONObject resetPassword(String name) {
        Account a = byName(name == null ? "" : name.trim());
        if (a == null) {
            throw new Refused("There is no account with that username or e-mail address.");
        }
        a.resetKey = token(8);
        mail(a.email, "Password reset", "Someone asked to reset the password of " + a.login
                + ". To choose a new one, open: " + BackendStandIn.URL + "/reset-password/?login=" + a.login
                + "&key=" + a.resetKey);
        return json("status", true, "message", "Check your e-mail for the link to reset your password.");
    }

    static synchronized boolean setPassword(String login, String key, String password) {
        Account a = byName(login == null ? "" : login);
        if (a == null || a.resetKey == null || !a.resetKey.equals(key) || password == null || password.isEmpty()) {
            return false;
        }
        a.password = password;
        a.resetKey = null;
        return true;
    }

    // ---- e-mail stand-in ----

    static synchronized void mail(String to, String subject, String text) {
        System.out.println("[mail to " + to + "] " + subject + ": " + text);
        mails.add(new String[]{to, subject + ": " + text});
    }

    /** The last mail sent to that address (subject and text), or null. */
    public static synchronized String lastMail(String to) {
        for (int i = mails.size() - 1; i >= 0; i--) {
            if (mails.get(i)[0].equalsIgnoreCase(to)) {
                return mails.get(i)[1];
            }
        }
        return null;
    }

    // ---- masters ----

    public static synchronized JSONObject upload(Account a, String fileName, byte[] data) {
        if (data == null || data.length == 0) {
            throw new Refused("No file was uploaded.");
        }
        String name = fileName == null || fileName.isEmpty() ? "Track" : fileName.replaceAll("\\.[^.]*$", "");
        String id = String.valueOf(++nextMaster);
        JSONObject json = json("ID", id, "name", name, "date", now(), "file", fileName, "format", "m4a",
                "files", new JSONObject());
        Master m = new Master(id, "/wp-content/uploads/masters/" + token(8), json, data);
        a.masters.put(id, m);
        files.put(m.dir + "/original" + (fileName != null && fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : ""), data);
        return json("status", true, "master", json);
    }

    private static Master find(Account a, JSONObject body) {
        Master m = a.masters.get(body.optString("ID"));
        if (m == null) {
            throw new Refused("This master could not be found.");
        }
        return m;
    }

    /** Masters m at the loudness and EQ the body asks (or its last ones) and serves the result. */
    private static void render(Master m, JSONObject body) throws IOException {
        JSONObject info = m.json.optJSONObject("info") == null ? new JSONObject() : m.json.optJSONObject("info");
        JSONObject askedInfo = body.optJSONObject("info") == null ? info : body.optJSONObject("info");
        JSONObject eq = body.optJSONObject("EQ") == null ? m.json.optJSONObject("EQ") : body.optJSONObject("EQ");
        eq = eq == null ? new JSONObject() : eq;
        double loudness = number(askedInfo.opt("loudness"), number(info.opt("loudness"), -9.0));
        double low = number(eq.opt("low"), 0), mid = number(eq.opt("mid"), 0), hi = number(eq.opt("hi"), 0);
        Audio.Track in;
        try {
            in = Audio.read(m.original);
        } catch (IOException e) {
            m.status = "error";
            m.error = e.getMessage();
            throw e;
        }
        Audio.Track out = Audio.master(in, loudness, low, mid, hi);
        m.mastered = Audio.write(out);
        String original = m.dir + "/original.wav", mastered = m.dir + "/mastered-" + (++m.renders) + ".wav";
        files.put(original, m.original);
        files.put(mastered, m.mastered);
        put(info, "loudness", loudness);
        put(info, "rmsin", round(Audio.rmsDb(in.samples)));
        put(info, "rmsout", round(Audio.rmsDb(out.samples)));
        put(info, "threshold", round(Audio.peakDb(out.samples)));
        put(m.json, "info", info);
        put(m.json, "EQ", json("low", "" + low, "mid", "" + mid, "hi", "" + hi));
        put(m.json, "preview", json("original", original, "mastered", mastered));
    }

    public static synchronized JSONObject preview(Account a, JSONObject body) {
        Master m = find(a, body);
        try {
            render(m, body);
        } catch (IOException e) {
            return json("status", false, "error", e.getMessage());
        }
        return json("status", true, "user_data", a.userData(), "master", m.json);
    }

    static synchronized JSONObject update(Account a, JSONObject body) {
        Master m = a.masters.get(body.optString("ID"));
        if (m == null) {
            return json("status", false, "error", "This master could not be found.", "master", body);
        }
        try {
            render(m, body);
        } catch (IOException e) {
            return json("status", false, "error", e.getMessage(), "master", m.json);
        }
        return json("status", true, "master", m.json);
    }

    /** Takes the settings a send or order carries: format, name, tags, EQ and loudness. */
    private static void settle(Master m, JSONObject body) throws IOException {
        String format = format(body);
        render(m, body);
        put(m.json, "format", format);
        put(m.json, "name", body.optString("name", m.json.optString("name")));
        put(m.json, "meta", body.optJSONObject("meta"));
    }

    private static String format(JSONObject body) {
        String format = body.optString("format", "m4a");
        if (!java.util.Arrays.asList(FORMATS).contains(format)) {
            throw new Refused("Unknown format " + format + ".");
        }
        return format;
    }

    /** Uses up what lets the account have a master in that format free, or returns why it cannot. */
    private static String charge(Account a, String format) {
        String t = a.subscriptionType;
        boolean full = "unlimited".equals(t) || "studio".equals(t);
        boolean pro = "pro".equals(t) && a.subscriptionMasters > 0;
        if (format.equals("m4a") || format.equals("mp3")) {
            if (t != null) {
                return null;
            }
        } else if (full || pro) {
            if (!full) {
                a.subscriptionMasters--;
            }
            return null;
        }
        if (a.credits.get(format) > 0) {
            a.credits.put(format, a.credits.get(format) - 1);
            return null;
        }
        if (a.freeMaster && (format.equals("m4a") || format.equals("mp3"))) {
            a.freeMaster = false;
            a.lastFreeMaster = (int) (System.currentTimeMillis() / 1000);
            return null;
        }
        return "A master in " + format + " needs a credit or a subscription; please order it.";
    }

    private static void startMastering(Master m) {
        m.status = "mastering";
        m.listCalls = 0;
    }

    static synchronized JSONObject sendDelay(Account a, JSONObject body) {
        Master m = find(a, body);
        try {
            settle(m, body);
        } catch (IOException e) {
            return json("status", false, "message", e.getMessage(), "master_data", list(a, false));
        }
        // Charged once the master is settled, so a failed render costs no credit.
        String refusal = charge(a, format(body));
        if (refusal != null) {
            return json("status", false, "message", refusal, "master_data", list(a, false));
        }
        startMastering(m);
        return json("status", true, "message", "Your master is on its way; you will find it in My masters.",
                "master_data", list(a, false));
    }

    static synchronized JSONObject order(Account a, JSONObject body) {
        Master m = find(a, body);
        try {
            settle(m, body);
        } catch (IOException e) {
            return json("status", false, "message", e.getMessage(), "master_data", list(a, false));
        }
        return json("status", true, "message", "Complete the payment to receive your master.",
                "master_data", list(a, false));
    }

    /**
     * The masters of a as master_data (an empty list when there are none). A list call that finds a
     * master mastering for the second time finds it done: private, with files.mastered.
     */
    static JSONObject list(Account a, boolean listCall) {
        JSONObject data = new JSONObject();
        for (Master m : a.masters.values()) {
            if (listCall && m.status.equals("mastering") && m.listCalls++ >= 1) {
                m.status = "private";
                String path = m.dir + "/" + m.json.optString("name").replaceAll("[^A-Za-z0-9_-]+", "_") + ".wav";
                files.put(path, m.mastered);
                put(m.json, "files", json("mastered", path));
            }
            put(data, m.id, json("name", m.json.optString("name"), "date", m.json.optString("date"),
                    "editable", true, "post_status", m.status, "error", m.error,
                    "size", (m.status.equals("private") ? m.mastered : m.original).length, "master", m.json));
        }
        return data;
    }

    static synchronized JSONObject get(Account a) {
        JSONObject data = list(a, true);
        return json("status", true, "user_data", a.userData(), "master_data", data.length() == 0 ? new JSONArray() : data);
    }

    static synchronized JSONObject delete(Account a, JSONObject body) {
        Master m = find(a, body);
        a.masters.remove(m.id);
        files.keySet().removeIf(p -> p.startsWith(m.dir + "/"));
        return json("status", true, "message", "The master was deleted.");
    }

    static synchronized byte[] file(String path) {
        return files.get(path);
    }

    static synchronized String saveImage(byte[] data, String fileName) {
        if (data == null || data.length == 0) {
            throw new Refused("No image was uploaded.");
        }
        String ext = fileName != null && fileName.matches(".*\\.[A-Za-z]{3,4}") ? fileName.substring(fileName.lastIndexOf('.')) : ".jpg";
        String path = "/wp-content/uploads/covers/" + token(8) + ext;
        files.put(path, data);
        return path;
    }

    // ---- customer, shop, support ----

    static synchronized JSONObject customer(Account a) {
        return json("customer", a.customer);
    }

    static synchronized JSONObject editCustomer(Account a, JSONObject body) {
        JSONObject c = body.optJSONObject("customer");
        if (c == null) {
            throw new Refused("No customer data was sent.");
        }
        for (String k : new String[]{"first_name", "last_name"}) {
            if (c.has(k)) {
                put(a.customer, k, c.optString(k));
            }
        }
        if (c.optJSONObject("billing_address") != null) {
            merge(a.customer.optJSONObject("billing_address"), c.optJSONObject("billing_address"));
        }
        return json("customer", a.customer);
    }

    static JSONObject countries() {
        JSONObject states = json("US", json("AL", "Alabama", "AK", "Alaska", "AZ", "Arizona", "CA", "California",
                "FL", "Florida", "NY", "New York", "TX", "Texas", "WA", "Washington"),
                "ES", json("B", "Barcelona", "M", "Madrid", "V", "Valencia", "SE", "Sevilla"),
                "CA", json("ON", "Ontario", "QC", "Quebec", "BC", "British Columbia"));
        JSONObject countries = json("US", "United States (US)", "ES", "Spain", "CA", "Canada", "DE", "Germany",
                "FR", "France", "GB", "United Kingdom (UK)", "IT", "Italy");
        return json("countries", countries, "states", states);
    }

    static final String[][] TAXES = {{"ES", "21.0000", "IVA"}, {"DE", "19.0000", "MwSt."}, {"FR", "20.0000", "TVA"},
            {"IT", "22.0000", "IVA"}, {"GB", "20.0000", "VAT"}};

    static JSONObject taxes() {
        JSONArray a = new JSONArray();
        for (String[] t : TAXES) {
            a.put(json("country", t[0], "rate", t[1], "name", t[2]));
        }
        return json("taxes", a);
    }

    /** Checkout: the cart becomes a pending PayPal order; a master order takes the master last settled. */
    static synchronized Order placeOrder(Account a) {
        if (a.cart == null || !VARIATIONS.containsKey(a.cart[1]) || a.cart[0] != MASTER_PRODUCT && a.cart[0] != SUBSCRIPTION_PRODUCT) {
            throw new Refused("Your cart is empty.");
        }
        String[] v = VARIATIONS.get(a.cart[1]);
        boolean plan = a.cart[0] == SUBSCRIPTION_PRODUCT;
        Master master = null;
        for (Master m : a.masters.values()) {
            if (!plan && m.status.equals("pending") && m.json.optString("format").equals(v[0]) && m.mastered != null) {
                master = m;
            }
        }
        if (!plan && master == null) {
            throw new Refused("There is no master waiting for this order.");
        }
        double total = Double.parseDouble(v[2]);
        String country = a.customer.optJSONObject("billing_address").optString("country");
        for (String[] t : TAXES) {
            if (t[0].equals(country)) {
                total *= 1 + Double.parseDouble(t[1]) / 100;
            }
        }
        int id = ++nextOrder;
        JSONArray meta = plan ? new JSONArray().put(json("key", "pa_subscription-type", "value", v[0]))
                .put(json("key", "pa_renewal-period", "value", v[1]))
                : new JSONArray().put(json("key", "format", "value", v[0])).put(json("key", "master", "value", master.json.optString("name")));
        JSONObject json = json("order_id", String.valueOf(id), "total", String.format(java.util.Locale.US, "%.2f", total),
                "date", now(), "status", "pending", "pay_url", "/checkout/order-pay/" + id + "/",
                "product", plan ? "Subscription" : "Master", "variation_id", String.valueOf(a.cart[1]),
                "payment_method", "paypal", "meta", meta);
        Order o = new Order(json, a, master, plan ? v[0] : null);
        orders.put(id, o);
        a.orders.add(0, o);
        a.cart = null;
        return o;
    }

    static synchronized Order order(int id) {
        return orders.get(id);
    }

    /** The PayPal stand-in's answer for an order: paid completes it, unpaid cancels it. */
    static synchronized boolean pay(Order o) {
        if (!o.json.optString("status").equals("pending")) {
            return o.json.optString("status").equals("completed");
        }
        if (!PayPal.paid) {
            put(o.json, "status", "cancelled");
            return false;
        }
        put(o.json, "status", "completed");
        Account a = o.account;
        if (o.plan != null) {
            a.subscriptionType = o.plan;
            a.subscriptionMasters = o.plan.equals("pro") ? 10 : 0;
            for (JSONObject s : a.subscriptions) {
                put(s, "status", "switched");
            }
            a.subscriptions.add(0, json("id", o.json.optString("order_id"), "total", o.json.optString("total"),
                    "date", now(), "status", "active", "switch_url", "/my-account/subscriptions/",
                    "product", "Subscription", "payment_method", "paypal",
                    "variation_id", o.json.optString("variation_id"), "meta", o.json.optJSONArray("meta")));
        } else {
            startMastering(o.master);
        }
        return true;
    }

    static synchronized JSONObject ordersJson(Account a) {
        JSONArray r = new JSONArray();
        for (Order o : a.orders) {
            r.put(o.json);
        }
        return json("orders", r);
    }

    static synchronized JSONObject subscriptionsJson(Account a) {
        // With none, the key holds null: that is what the app reads as "no subscriptions".
        return json("subscriptions", a.subscriptions.isEmpty() ? JSONObject.NULL : new JSONArray(a.subscriptions));
    }

    static synchronized JSONObject support(Account a, JSONObject body) {
        if (body.optString("subject").trim().isEmpty() || body.optString("message").trim().isEmpty()) {
            throw new Refused("Please write a subject and a message.");
        }
        a.support.add(body);
        return json("status", true, "message", "Thanks, we will answer you at " + body.optString("email", a.email));
    }

    // ---- helpers ----

    static String token(int bytes) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            s.append(String.format("%02x", random.nextInt(256)));
        }
        return s.toString();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static double number(Object v, double otherwise) {
        try {
            return v == null ? otherwise : Double.parseDouble(v.toString().trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** A JSON object from key, value pairs. */
    static JSONObject json(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            put(o, (String) kv[i], kv[i + 1]);
        }
        return o;
    }

    static void put(JSONObject o, String k, Object v) {
        try {
            o.put(k, v);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static JSONObject merge(JSONObject into, JSONObject from) {
        for (java.util.Iterator<String> i = from.keys(); i.hasNext(); ) {
            String k = i.next();
            put(into, k, from.opt(k));
        }
        return into;
    }
}
