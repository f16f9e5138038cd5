package lorsadex.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.CookieManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import backend.BackendStandIn;
import backend.Store;

/**
 * Test helper: starts the backend stand-in (stubs/backend) once per JVM, makes fresh accounts on
 * it, signs them in on the app's side and waits for real AsyncTasks.
 */
final class TestBackend {

    /** A registered, activated and logged-in account on the stand-in. */
    static final class User {
        String login, password, email, id, bearer;
    }

    private static int counter;

    private TestBackend() {
    }

    /** Starts the stand-in on its port once per JVM. */
    static void start() {
        BackendStandIn.start();
    }

    /** Registers, activates (by the mailed passkey) and logs in a fresh account. */
    static synchronized User newUser() {
        start();
        User u = new User();
        u.login = "user" + System.nanoTime() + "x" + (++counter);
        u.password = "secret-" + counter;
        u.email = u.login + "@example.com";
        Store.Account a = Store.register(u.login, u.login, u.email, u.password);
        Store.activate(a.id, a.passkey);
        u.id = String.valueOf(a.id);
        u.bearer = Store.login(u.login, u.password).optString("token");
        return u;
    }

    /** Stores in "user_data" what Login stores after a good log-in, so screens run as u. */
    static void signIn(Context c, User u) {
        Store.Account a = account(u);
        SharedPreferences.Editor e = c.getSharedPreferences("user_data", Context.MODE_PRIVATE).edit();
        e.putString("user_id", u.id);
        e.putString("username", a.login);
        e.putString("email", a.email);
        e.putString("bearer", u.bearer);
        e.putString("subscription", a.subscriptionJson().toString());
        e.putString("single_master", a.singleMasterJson().toString());
        e.putInt("last_free_master", a.lastFreeMaster);
        e.putBoolean("free_master", a.freeMaster);
        CookieManager.getInstance().setCookie(BackendStandIn.URL, "wordpress_logged_in=" + u.bearer);
        e.putString("cookie", CookieManager.getInstance().getCookie(BackendStandIn.URL));
        e.commit();
    }

    /** Idles the main looper and sleeps until cond holds; fails after about 20 s. */
    static void waitFor(BooleanSupplier cond) {
        // Counted in real sleeps: the clock Robolectric gives the code may stand still.
        for (int i = 0; ; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (i == 400) {
                fail("condition not met within 20 s");
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The stand-in's stored state of u (masters, orders, address, support messages...). */
    static Store.Account account(User u) {
        return Store.byId(Long.parseLong(u.id));
    }

    /** Gives u an active subscription of the given type ("basic", "pro", "studio"). */
    static void giveSubscription(User u, String type) {
        Store.Account a = account(u);
        a.subscriptionType = type;
        a.subscriptionMasters = 10;
    }

    /** Gives u n single-master credits of a format ("mp3", "m4a", "wav", "hd"). */
    static void giveCredits(User u, String format, int n) {
        account(u).credits.put(format, n);
    }

    /** A 1 s stereo 440 Hz tone at about -20 dBFS RMS, as a 16-bit PCM WAV file. */
    static byte[] wav() {
        int frames = 44100;
        ByteBuffer b = ByteBuffer.allocate(44 + frames * 4).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + frames * 4).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 2).putInt(44100).putInt(44100 * 4).putShort((short) 4).putShort((short) 16)
                .put("data".getBytes()).putInt(frames * 4);
        for (int i = 0; i < frames; i++) {
            short v = (short) (4634 * Math.sin(2 * Math.PI * 440 * i / 44100));
            b.putShort(v).putShort(v);
        }
        return b.array();
    }

    /** Writes bytes (e.g. wav()) to dir/name and returns the file. */
    static File file(File dir, String name, byte[] data) {
        File f = new File(dir, name);
        try (FileOutputStream o = new FileOutputStream(f)) {
            o.write(data);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return f;
    }

    /** Uploads wav() for u and masters it as the preview does; returns the master JSON Preview gets. */
    static JSONObject newMaster(User u, String fileName) {
        Store.Account a = account(u);
        JSONObject m = Store.upload(a, fileName, wav()).optJSONObject("master");
        return Store.preview(a, m).optJSONObject("master");
    }

    /** The last e-mail the stand-in "sent" to that address, or null. */
    static String lastMail(String email) {
        return Store.lastMail(email);
    }
}
