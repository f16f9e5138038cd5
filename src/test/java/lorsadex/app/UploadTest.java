package lorsadex.app;

import static lorsadex.app.AccountTest.next;
import static lorsadex.app.AccountTest.start;
import static lorsadex.app.AccountTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.text.format.DateUtils;

import backend.Store;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.channels.Channels;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The upload screen: pick, upload, master, preview; cancel, update and rate dialogs; the menu. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    /**
     * The Robolectric application; its SharedPreferences and cache directory are the same ones the
     * screens under test read and write.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A new account per test keeps backend state such as masters and credits from passing between
     * tests, and it rewrites every key that signIn sets in "user_data".
     */
    @Before
    public void setUp() {
        TestBackend.signIn(app, TestBackend.newUser());
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Serves a file of the cache as a phone's picker does: a content:// address read through a file descriptor. */
    public static class PickerProvider extends ContentProvider {
        /**
         * Returning true tells the platform the provider loaded, so the resolver will route the
         * test authority to it.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One row whatever the projection or selection, giving the last path segment as the
            // name and the cache file's length as the size; for a missing file File.length() gives
            // 0.
            MatrixCursor c = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            c.addRow(new Object[]{uri.getLastPathSegment(), new File(getContext().getCacheDir(), uri.getLastPathSegment()).length()});
            return c;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the same cache file read-only, which is how the app reads the picked track's
            // bytes; a missing file makes this throw FileNotFoundException.
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), uri.getLastPathSegment()),
                    ParcelFileDescriptor.MODE_READ_ONLY);
        }

        /**
         * The app only reads from the picker, so the type and write operations answer null or 0
         * and change nothing.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Taps upload with storage allowed and hands the picker's result back as a content:// Uri. */
    private UploadToServer pick(byte[] data) throws IOException {
        UploadToServer s = start(UploadToServer.class);
        // Granting first makes the tap go straight to the picker; without it the tap asks for the
        // permission instead, as refusedStoragePermissionShowsToast shows.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        s.findViewById(R.id.ibUpload).performClick();
        // The file and the provider must exist before the result is delivered, because receiving
        // it makes the activity query and open the Uri.
        Files.write(new File(app.getCacheDir(), "track.wav").toPath(), data);
        Robolectric.setupContentProvider(PickerProvider.class, "lorsadex.test.picker");
        // receiveResult matches the result to this recorded request, so the picker's intent has to
        // be taken from the started activities first.
        Intent request = shadowOf(app).getNextStartedActivity();
        shadowOf(s).receiveResult(request, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://lorsadex.test.picker/track.wav")));
        return s;
    }

    /** A one-second 440 Hz tone as a 16-bit PCM mono WAV. */
    private static byte[] wav() {
        // The buffer holds a 44-byte header plus 2 bytes per mono sample: 44100 samples give 88200
        // data bytes and a RIFF size of 36 + 88200 = 88236.
        int rate = 44100;
        ByteBuffer b = ByteBuffer.allocate(44 + 2 * rate).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + 2 * rate).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(rate).putInt(2 * rate).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(2 * rate);
        for (int i = 0; i < rate; i++) {
            // An amplitude of 8000 keeps each sample well inside the 16-bit range of ±32767.
            b.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate)));
        }
        return b.array();
    }

    @Test
    public void uploadMastersAndOpensPreview() throws Exception {
        // Removing the key first means the last assertion proves the upload stored it again.
        prefs("user_data").edit().remove("single_master").commit();
        UploadToServer s = pick(wav());
        Intent preview = next(Preview.class);
        // Progress at 100 shows the bar was driven to the end before Preview was started.
        assertEquals(100, s.progressBar.progress);
        JSONObject master = new JSONObject(preview.getStringExtra("master"));
        assertTrue(master.getJSONObject("info").has("rmsout"));
        assertEquals("track", master.getString("name")); // the part's quoted file name
        assertTrue(prefs("user_data").contains("single_master"));
    }

    @Test
    public void uploadOfAStreamThatTellsNothingAvailableMastersIt() throws Exception {
        // as a picker's stream from the network does: available() is 0, the size is in its SIZE column
        shadowOf(app.getContentResolver()).registerInputStream(Uri.parse("content://lorsadex.test.picker/track.wav"),
                Channels.newInputStream(Channels.newChannel(new ByteArrayInputStream(wav()))));
        // pick still writes the same bytes to the cache, so the provider's SIZE column reports the
        // real length while openInputStream on this Uri gets the registered stream.
        UploadToServer s = pick(wav());
        next(Preview.class);
        assertEquals(100, s.progressBar.progress);
    }

    @Test
    public void unreadableFileShowsErrorAndRestarts() throws Exception {
        // The bytes are not a WAV, so processing fails; the app starts the upload screen again and
        // shows the processing toast.
        pick("not audio".getBytes());
        next(UploadToServer.class);
        toast("An error occurred while processing your track, please contact support");
    }

    @Test
    public void uploadWithRefusedSessionShowsErrorAndLogsIt() throws Exception {
        // The backend refuses this bearer, so the upload request fails.
        prefs("user_data").edit().putString("bearer", "expired").commit();
        // lastException is static, so it is cleared here to make sure the assertion sees only this
        // test's error.
        Crashlytics.lastException = null;
        pick(wav());
        toast("There was an error uploading your track, please try another format or contact support");
        // The logged message must name the 403 status and end with the upload endpoint's path.
        assertTrue(Crashlytics.lastException.getMessage().matches(".*403.*/wp-json/master/upload/"));
    }

    @Test
    public void refusedStoragePermissionShowsToast() {
        UploadToServer s = start(UploadToServer.class);
        s.findViewById(R.id.ibUpload).performClick();
        // With no grant, the tap asks for the storage permission with request code 3.
        assertEquals(3, shadowOf(s).getLastRequestedPermission().requestCode);
        // Robolectric shows no system prompt, so the denial is passed to the activity by hand with
        // the same code.
        s.onRequestPermissionsResult(3, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        toast(app.getString(R.string.need_permissions));
    }

    @Test
    public void backDuringUploadAsksFirst() throws Exception {
        // The first round presses Stay, so the upload carries on and still reaches Preview; the
        // second presses Back, which must cancel uploadTask, finish the screen and start a new
        // upload screen.
        UploadToServer s = pick(wav());
        s.onBackPressed();
        Dialog stay = ShadowDialog.getLatestDialog();
        stay.findViewById(R.id.bStay).performClick();
        assertFalse(stay.isShowing());
        next(Preview.class);
        s = pick(wav());
        s.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.bBack).performClick();
        assertTrue(s.isFinishing() && s.uploadTask.isCancelled());
        next(UploadToServer.class);
    }

    @Test
    public void updateFlagFromInitShowsUpdateDialog() {
        // Store's fields are static and live for the whole JVM, so the finally block puts
        // minVersion back for the tests that follow.
        Store.minVersion = 2; // above the app's versionCode 1
        Intent upload;
        try {
            start(st.class);
            upload = next(UploadToServer.class);
        } finally {
            Store.minVersion = 0;
        }
        // Launching st with the raised minimum must lead to the upload screen and leave the update
        // flag in "user_data".
        assertTrue(prefs("user_data").getBoolean("update", false));
        // Starting from the intent that st sent gives the screen the same extras it would get in
        // the app.
        UploadToServer s = start(UploadToServer.class, upload);
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.bUpdate).performClick();
        assertEquals("market://details?id=lorsadex.app", shadowOf(app).getNextStartedActivity().getDataString());
        d.findViewById(R.id.bExit).performClick();
        assertTrue(s.isFinishing());
    }

    /** Launches the upload screen after launches-1 earlier ones, the first days ago; returns the rate prompt shown, if any. */
    private AlertDialog launch(int launches, int days) {
        // The latest dialog is noted first so that a prompt left over from an earlier launch is
        // not taken for a new one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // For example, launch(5, 3) stores 4 earlier launches and a first launch 3 days and one
        // extra minute ago; the minute keeps the age from landing exactly on a day boundary.
        prefs("rate_me").edit().putInt("PREF_LAUNCHES", launches - 1)
                .putLong("PREF_SINCE", System.currentTimeMillis() - days * DateUtils.DAY_IN_MILLIS - 60000).commit();
        start(UploadToServer.class);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        return shown == before ? null : shown;
    }

    private static void press(AlertDialog prompt, int button) {
        // The idle runs whatever the button's click handler posts to the main looper before the
        // caller checks the result.
        prompt.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ratePromptAfterThresholdsAndItsButtons() {
        // Both thresholds have to be met: 4 launches over 3 days and 5 launches over 2 days get no
        // prompt, while 5 launches over 3 days do.
        assertNull(launch(4, 3));
        assertNull(launch(5, 2));
        press(launch(5, 3), DialogInterface.BUTTON_NEUTRAL);
        AlertDialog cancelled = launch(10, 10);
        cancelled.onBackPressed(); // a cancel counts as later, not never
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(cancelled.isShowing());
        assertFalse(prefs("rate_me").getBoolean("PREF_DONT_SHOW_AGAIN", false));
        // After a later choice the assertions require 10 launches: 9 launches over 10 days get no
        // prompt, but 10 over 10 days do.
        assertNull(launch(9, 10));
        press(launch(10, 10), DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=lorsadex.app", shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(prefs("rate_me").getBoolean("PREF_DONT_SHOW_AGAIN", false));
        // Clearing "rate_me" resets the never flag, so the negative button can be checked from a
        // fresh start.
        prefs("rate_me").edit().clear().commit();
        press(launch(5, 3), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(prefs("rate_me").getBoolean("PREF_DONT_SHOW_AGAIN", false));
        assertNull(launch(50, 50));
    }

    @Test
    public void everyMenuItemOpensItsScreen() {
        // The insertion order matters: logout comes last, because it clears "user_data" and
        // finishes the screen.
        Map<Integer, Class<?>> screens = new LinkedHashMap<>();
        screens.put(R.id.faq, Faq.class);
        screens.put(R.id.about, About.class);
        screens.put(R.id.my_masters, MyMasters.class);
        screens.put(R.id.upgrade, upgrade.class);
        screens.put(R.id.my_account, MyAccount.class);
        screens.put(R.id.support, Support.class);
        screens.put(R.id.tos, TermsOfService.class);
        screens.put(R.id.dataPolicy, DataPolicy.class);
        screens.put(R.id.cookies, CookiesPolicy.class);
        screens.put(R.id.logout, Login.class);
        UploadToServer s = start(UploadToServer.class);
        for (Map.Entry<Integer, Class<?>> e : screens.entrySet()) {
            shadowOf(s).clickMenuItem(e.getKey());
            assertEquals(e.getValue().getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        // Logout must empty "user_data" and finish the screen besides opening Login.
        assertTrue(prefs("user_data").getAll().isEmpty() && s.isFinishing());
        // Rate still opens the store page after logout has finished the screen.
        shadowOf(s).clickMenuItem(R.id.rate);
        assertEquals("market://details?id=lorsadex.app", shadowOf(app).getNextStartedActivity().getDataString());
    }
}
