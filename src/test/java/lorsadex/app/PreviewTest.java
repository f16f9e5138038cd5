/*
 * Exercises the Preview screen under Robolectric. Two MediaPlayers play the original and mastered
 * streams together, and A/B switching changes which one is heard. Loudness and EQ changes mark the
 * master as stale until the send re-masters it, tags and cover art need a subscription, and the
 * send dialog prices each format from the account. open signs u in, creates a master, registers
 * media info for every stream URL Preview may load and waits until both streams play, so each test
 * calls it before touching the screen. next and toast from AccountTest check started activities
 * and toasts; prices calls open again for whichever user u holds.
 */
package lorsadex.app;

import static lorsadex.app.AccountTest.next;
import static lorsadex.app.AccountTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Issue 7: the preview (streams, loudness, EQ, tags, send) and the result screen Send. */
@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private TestBackend.User u;
    /**
     * Set by open; tests read its ID to find the master in the account.
     */
    private JSONObject master;

    @Before
    public void setUp() {
        // Sign-in is left to open, so a test can change the account before it (freeMaster,
        // subscriptions) or after it.
        u = TestBackend.newUser();
    }

    /** Signs u in, masters a track for it and opens the preview; waits until both streams play. */
    private Preview open() throws Exception {
        TestBackend.signIn(app, u);
        master = TestBackend.newMaster(u, "song.wav");
        String base = app.getString(R.string.app_url), mastered = master.getJSONObject("preview").getString("mastered");
        // ShadowMediaPlayer prepares only data sources registered with addMediaInfo; each is given
        // 100000 ms of duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + master.getJSONObject("preview").getString("original")),
                new ShadowMediaPlayer.MediaInfo(100000, 0));
        for (int i = 1; i <= 3; i++) { // this render and the next ones
            // The mastered URL's "-1." is rewritten to "-2." and "-3.", so a name such as x-1.ext
            // also has x-2.ext and x-3.ext ready after re-masters.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + mastered.replace("-1.", "-" + i + ".")),
                    new ShadowMediaPlayer.MediaInfo(100000, 0));
        }
        Preview p = Robolectric.buildActivity(Preview.class, new Intent(app, Preview.class)
                .putExtra("master", master.toString())).setup().get();
        // Preparing and starting happen asynchronously, so the test polls until both players run.
        TestBackend.waitFor(() -> p.originalPlayer.isPlaying() && p.masteredPlayer.isPlaying());
        return p;
    }

    /**
     * Coordinates are local to the view; down time and event time are both now, and the event is
     * recycled once dispatched.
     */
    private static void touch(View v, int action, double x, double y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, (float) x, (float) y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * Only the left channel the shadow recorded is read.
     */
    private static float volume(MediaPlayer m) {
        return shadowOf(m).getLeftVolume();
    }

    private static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void streamsPlayInStepWithPlayPauseABAndSeek() throws Exception {
        Preview p = open();
        // Once both streams play, the progress dialog is gone, the original is heard at 0.8 and
        // the mastered stream is muted.
        assertFalse(p.pD.isShowing());
        assertEquals(0.8f, volume(p.originalPlayer), 0f);
        assertEquals(0f, volume(p.masteredPlayer), 0f);
        p.fabOnOff.performClick(); // A/B: the mastered stream is heard
        assertEquals(0f, volume(p.originalPlayer), 0f);
        assertEquals(0.8f, volume(p.masteredPlayer), 0f);
        p.fabOnOff.performClick();
        assertEquals(0.8f, volume(p.originalPlayer), 0f);
        // Play and pause act on both players together.
        p.btnPlay.performClick();
        TestBackend.waitFor(() -> !p.originalPlayer.isPlaying() && !p.masteredPlayer.isPlaying());
        p.btnPlay.performClick();
        TestBackend.waitFor(() -> p.originalPlayer.isPlaying() && p.masteredPlayer.isPlaying());
        SeekBar bar = p.songProgressBar;
        // A tap in the middle seeks both players to about half of the 100000 ms duration; the
        // 30000–70000 range leaves room for the bar's padding.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2.0, bar.getHeight() / 2.0);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2.0, bar.getHeight() / 2.0);
        int target = p.seekTarget;
        assertTrue(target > 30000 && target < 70000);
        TestBackend.waitFor(() -> Math.abs(p.originalPlayer.getCurrentPosition() - target) < 500
                && Math.abs(p.masteredPlayer.getCurrentPosition() - target) < 500);
    }

    @Test
    public void loudnessChangeTurnsSendToUpdateAndReMasters() throws Exception {
        Preview p = open();
        String before = p.masteredUrl;
        SeekBar loudness = p.findViewById(R.id.sbLoudness);
        loudness.setProgress(30); // -8.0 dB
        assertFalse(p.masterUpToDate);
        assertEquals("-8.0", ((TextView) p.findViewById(R.id.tvLoudness)).getText().toString());
        p.fabSend.performClick();
        // The re-master gives a new masteredUrl, which is why open registered the later render
        // URLs; the mastered player must switch to it.
        TestBackend.waitFor(() -> p.masterUpToDate && shadowOf(p.masteredPlayer).getDataSource().equals(DataSource.toDataSource(p.masteredUrl)));
        assertFalse(before.equals(p.masteredUrl));
        // The loudness the send stored must land within 0.2 dB of the -8.0 shown.
        assertEquals(-8.0, p.loudness, 0.2);
        TestBackend.waitFor(() -> p.originalPlayer.isPlaying() && p.masteredPlayer.isPlaying());
    }

    @Test
    public void eqKnobsWithSubscriptionSetTheirGainsAndReMaster() throws Exception {
        // A pro subscription lets the knobs change their gains.
        TestBackend.giveSubscription(u, "pro");
        Preview p = open();
        CircularSeekBar low = p.findViewById(R.id.csbLow), mid = p.findViewById(R.id.csbMid), hi = p.findViewById(R.id.csbHi);
        // The centre and radius of the low knob are used for all three, so the knobs must share
        // one size.
        double r = low.radius(), c = low.getWidth() / 2.0;
        touch(low, MotionEvent.ACTION_DOWN, c - r, c); // left of the ring: 270 degrees, +5.0 dB
        touch(low, MotionEvent.ACTION_MOVE, c - r, c);
        touch(low, MotionEvent.ACTION_UP, c - r, c);
        touch(hi, MotionEvent.ACTION_DOWN, c + r, c); // right: 90 degrees, -5.0 dB
        touch(hi, MotionEvent.ACTION_MOVE, c + r, c);
        // The drag on hi is later brought back to the right, which is why tvHi ends at -5.0 rather
        // than -10.0.
        double top = Math.toRadians(10); // across the top, 10 then 350 degrees: stays at -10.0 dB
        touch(hi, MotionEvent.ACTION_MOVE, c + r * Math.sin(top), c - r * Math.cos(top));
        touch(hi, MotionEvent.ACTION_MOVE, c - r * Math.sin(top), c - r * Math.cos(top));
        assertEquals("-10.0", ((TextView) p.findViewById(R.id.tvHi)).getText().toString());
        touch(hi, MotionEvent.ACTION_MOVE, c + r, c); // back to the right
        touch(mid, MotionEvent.ACTION_DOWN, c - r * Math.sqrt(0.5), c + r * Math.sqrt(0.5)); // lower left: 225 degrees, +2.5 dB
        touch(mid, MotionEvent.ACTION_MOVE, c - r * Math.sqrt(0.5), c + r * Math.sqrt(0.5));
        assertEquals("5.0", ((TextView) p.findViewById(R.id.tvLow)).getText().toString());
        assertEquals(75f, p.fe.lowIcon.getRotation(), 0f);
        assertEquals("-5.0", ((TextView) p.findViewById(R.id.tvHi)).getText().toString());
        assertEquals(-75f, p.fe.hiIcon.getRotation(), 0f);
        assertEquals("2.5", ((TextView) p.findViewById(R.id.tvMid)).getText().toString());
        assertEquals(37f, p.fe.midIcon.getRotation(), 0f);
        // Any gain change makes the master stale; the send then re-masters it and stores the three
        // gains in the master's EQ.
        assertFalse(p.masterUpToDate);
        p.fabSend.performClick();
        TestBackend.waitFor(() -> p.masterUpToDate);
        JSONObject eq = TestBackend.account(u).masters.get(master.getString("ID")).json.getJSONObject("EQ");
        assertEquals(5.0, eq.getDouble("low"), 0);
        assertEquals(-5.0, eq.getDouble("hi"), 0);
        assertEquals(2.5, eq.getDouble("mid"), 0);
    }

    @Test
    public void eqKnobWithoutSubscriptionShowsUpgradeDialog() throws Exception {
        Preview p = open();
        CircularSeekBar mid = p.findViewById(R.id.csbMid);
        double c = mid.getWidth() / 2.0;
        // Without a subscription the first touch opens the upgrade dialog, and the rest of that
        // drag leaves the gain, the label, the icon and the master state untouched.
        touch(mid, MotionEvent.ACTION_DOWN, c - mid.radius(), c);
        Dialog d = latest();
        assertTrue(d.isShowing());
        touch(mid, MotionEvent.ACTION_MOVE, c - mid.radius(), c); // the drag goes on: no change
        touch(mid, MotionEvent.ACTION_UP, c - mid.radius(), c);
        assertEquals(0.0, p.fe.getGains()[1], 0);
        assertEquals("0.0", ((TextView) p.findViewById(R.id.tvMid)).getText().toString());
        assertEquals(0f, p.fe.midIcon.getRotation(), 0f);
        assertTrue(p.masterUpToDate);
        // Not now closes the dialog; the next touch shows one again, and Upgrade now opens the
        // upgrade screen and finishes Preview.
        d.findViewById(R.id.bNotNow).performClick();
        assertFalse(d.isShowing());
        touch(mid, MotionEvent.ACTION_DOWN, c - mid.radius(), c);
        latest().findViewById(R.id.bUpgradeNow).performClick();
        next(upgrade.class);
        assertTrue(p.isFinishing());
        // Preview can still be used in the test after finishing; its free send reaches MyMasters
        // with a mid gain of 0.
        p.fabSend.performClick(); // the send carries no EQ gain
        latest().findViewById(R.id.bSend).performClick();
        next(MyMasters.class);
        assertEquals(0.0, TestBackend.account(u).masters.get(master.getString("ID")).json.getJSONObject("EQ").getDouble("mid"), 0);
    }

    @Test
    public void tagsAndCoverImageWithSubscriptionAreSent() throws Exception {
        TestBackend.giveSubscription(u, "pro");
        Preview p = open();
        ((EditText) p.findViewById(R.id.etSongName)).setText("Song");
        ((EditText) p.findViewById(R.id.etArtist)).setText("Artist");
        ((EditText) p.findViewById(R.id.etComposer)).setText("Composer");
        // Tapping the cover starts a GET_CONTENT picker for images.
        p.findViewById(R.id.ivCover).performClick();
        Intent pick = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        // A 4 by 4 PNG written to the cache folder is returned as the picked file; imageChanged is
        // set only once it has been read, so the test waits for it.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, image);
        File png = TestBackend.file(app.getCacheDir(), "cover.png", image.toByteArray());
        shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        TestBackend.waitFor(() -> p.ft.imageChanged);
        assertEquals(4, ((BitmapDrawable) p.ft.coverImage.getDrawable()).getBitmap().getWidth());
        p.ft.fab.performClick(); // the action button restores the default picture, then picks again
        assertFalse(p.ft.imageChanged || p.ft.coverImage.getDrawable() instanceof BitmapDrawable);
        p.ft.fab.performClick();
        pick = shadowOf(app).getNextStartedActivity();
        shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        TestBackend.waitFor(() -> p.ft.imageChanged);
        String art = p.ft.art;
        // After the second pick, the uploaded cover's path is kept in art and sent in the meta.
        assertTrue(art.startsWith("/wp-content/uploads/covers/"));
        p.fabSend.performClick();
        latest().findViewById(R.id.bSend).performClick();
        next(MyMasters.class);
        JSONObject sent = TestBackend.account(u).masters.get(master.getString("ID")).json;
        // The name is sent as the artist, a dash and the song; the album was never typed, so it is
        // sent empty.
        assertEquals("Artist - Song", sent.getString("name"));
        JSONObject meta = sent.getJSONObject("meta");
        assertEquals("Composer", meta.getString("composer"));
        assertEquals(art, meta.getString("art"));
        assertEquals("", meta.getString("album"));
    }

    @Test
    public void tagsWithoutSubscriptionShowUpgradeDialog() throws Exception {
        Preview p = open();
        EditText artist = p.findViewById(R.id.etArtist);
        // Without a subscription, focusing a tag field opens the upgrade dialog.
        artist.requestFocus();
        Dialog d = latest();
        assertTrue(d.isShowing());
        d.findViewById(R.id.bNotNow).performClick();
        assertFalse(d.isShowing());
        artist.setText("Artist"); // typed after "Not now": the field takes no text
        assertEquals("", artist.getText().toString());
        // Tapping the cover and the action button each open a new dialog, and no picker is
        // started.
        p.findViewById(R.id.ivCover).performClick();
        assertTrue(latest() != d && latest().isShowing());
        d = latest();
        p.ft.fab.performClick();
        assertTrue(latest() != d && latest().isShowing());
        assertEquals(null, shadowOf(p).getNextStartedActivityForResult());
        // Upgrade now closes the tags dialog, opens the upgrade screen and finishes Preview; the
        // free send that follows carries an empty artist.
        latest().findViewById(R.id.bUpgradeNow).performClick();
        next(upgrade.class);
        assertFalse(p.ft.upgradeDialog.isShowing());
        assertTrue(p.isFinishing());
        p.fabSend.performClick(); // the send carries no tag
        latest().findViewById(R.id.bSend).performClick();
        next(MyMasters.class);
        assertEquals("", TestBackend.account(u).masters.get(master.getString("ID")).json.getJSONObject("meta").getString("artist"));
    }

    @Test
    public void coverThatCannotBeReadShowsConnectionProblem() throws Exception {
        TestBackend.giveSubscription(u, "pro");
        Preview p = open();
        // Reading a missing file fails with a connection_problem toast and leaves imageChanged
        // false.
        p.findViewById(R.id.ivCover).performClick(); // the picked file is gone by the time it is read
        shadowOf(p).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(app.getCacheDir(), "gone.png"))));
        toast(app.getString(R.string.connection_problem));
        assertFalse(p.ft.imageChanged);
    }

    /**
     * Opens the preview for u as the stand-in holds it and checks the send dialog's price (and the
     * send button's text) of m4a, mp3, wav and hd; leaves by Upgrade where it shows, else by cancel.
     */
    private void prices(double... expected) throws Exception {
        Preview p = open();
        p.fabSend.performClick();
        Dialog d = latest();
        // Upgrade shows only when the m4a price is above zero; the send button keeps its plain
        // send text only for a free format.
        assertEquals(expected[0], p.price, 0); // m4a is checked first
        View upgradeButton = d.findViewById(R.id.bUpgrade);
        assertEquals(expected[0] > 0, upgradeButton.getVisibility() == View.VISIBLE);
        int[] formats = {R.id.rbM4a, R.id.rbMp3, R.id.rbWav, R.id.rbHd};
        for (int f = 0; f < formats.length; f++) {
            d.findViewById(formats[f]).performClick();
            assertEquals(expected[f], p.price, 0);
            String text = ((TextView) d.findViewById(R.id.bSend)).getText().toString();
            assertEquals(expected[f] == 0, text.equals(app.getString(R.string.send)));
        }
        // A paid m4a leaves through Upgrade, which finishes Preview; a free one leaves through
        // Back, which keeps it open.
        if (expected[0] > 0) {
            upgradeButton.performClick();
            next(upgrade.class);
            assertTrue(p.isFinishing());
        } else {
            d.findViewById(R.id.bBack).performClick();
            assertFalse(d.isShowing() || p.isFinishing());
        }
    }

    @Test
    public void sendDialogPricesEachFormatFromTheAccount() throws Exception {
        // List prices without the free master: m4a 4.0, mp3 5.0, wav 9.0, hd 14.0.
        TestBackend.account(u).freeMaster = false;
        prices(4.0, 5.0, 9.0, 14.0);
        u = TestBackend.newUser(); // a new account has its free master
        // Replacing u makes the next open sign in the new user, whose free master makes m4a and
        // mp3 free.
        prices(0, 0, 9.0, 14.0);
        String[] plans = {"credits", "basic", "pro", "studio"};
        // Credits for m4a, wav and hd leave only mp3 at 5.0; basic frees m4a and mp3; pro with no
        // masters left halves wav and hd (9.0 to 4.5, 14.0 to 7.0); studio frees all four.
        double[][] expected = {{0, 5.0, 0, 0}, {0, 0, 9.0, 14.0}, {0, 0, 4.5, 7.0}, {0, 0, 0, 0}};
        for (int i = 0; i < plans.length; i++) {
            u = TestBackend.newUser();
            TestBackend.account(u).freeMaster = false;
            if (i == 0) {
                for (String format : new String[]{"m4a", "wav", "hd"}) {
                    TestBackend.giveCredits(u, format, 1);
                }
            } else {
                TestBackend.giveSubscription(u, plans[i]);
                TestBackend.account(u).subscriptionMasters = 0; // pro: none left this month
            }
            prices(expected[i]);
        }
    }

    @Test
    public void freeSendOpensMyMastersWithTheMaster() throws Exception {
        Preview p = open();
        p.fabSend.performClick();
        latest().findViewById(R.id.bSend).performClick();
        Intent i = next(MyMasters.class);
        assertTrue(new JSONObject(i.getStringExtra("master_data")).has(master.getString("ID")));
        assertFalse(TestBackend.account(u).freeMaster);
        assertTrue(p.isFinishing());
    }

    @Test
    public void paidSendOpensOrderWithItsExtras() throws Exception {
        // The free master is cleared before sign-in, so Preview knows the send is paid and opens
        // Order instead of sending.
        TestBackend.account(u).freeMaster = false;
        Preview p = open();
        p.fabSend.performClick();
        Dialog d = latest();
        d.findViewById(R.id.rbWav).performClick();
        d.findViewById(R.id.bSend).performClick();
        Intent i = next(Order.class);
        assertEquals("wav", i.getStringExtra("format"));
        assertEquals(9.0, i.getDoubleExtra("price", 0), 0);
        assertEquals(master.getString("ID"), i.getStringExtra("master_id"));
        assertEquals(app.getResources().getInteger(R.integer.master_id), i.getIntExtra("product_id", 0));
        assertEquals(app.getResources().getInteger(R.integer.wav_id), i.getIntExtra("variation_id", 0));
        assertFalse(i.getBooleanExtra("isSubscription", true) || i.getBooleanExtra("direct", true));
        assertTrue(i.getBooleanExtra("status", false));
        assertEquals(app.getString(R.string.app_url) + "/checkout/?add-to-cart=" + app.getResources().getInteger(R.integer.master_id)
                + "&variation_id=" + app.getResources().getInteger(R.integer.wav_id), i.getStringExtra("checkout_url"));
        // The chosen format is recorded on the master before any payment is made.
        assertEquals("wav", TestBackend.account(u).masters.get(master.getString("ID")).json.getString("format"));
    }

    @Test
    public void failedSendOpensSendWithStatusFalse() throws Exception {
        Preview p = open();
        // Because Preview still believes the send is free, it sends, the account refuses, and Send
        // opens with status false.
        TestBackend.account(u).freeMaster = false; // used up since sign-in: the stand-in refuses
        p.fabSend.performClick();
        latest().findViewById(R.id.bSend).performClick();
        Intent i = next(Send.class);
        assertFalse(i.getBooleanExtra("status", true));
        Send s = Robolectric.buildActivity(Send.class, i).setup().get();
        assertEquals(app.getString(R.string.send_master_failed), ((TextView) s.findViewById(R.id.tvResult)).getText().toString());
        // Continue on the failure screen leads to MyMasters.
        s.findViewById(R.id.bContinue).performClick();
        next(MyMasters.class);
    }

    @Test
    public void backAsksWithStayAndBack() throws Exception {
        Preview p = open();
        // Back asks first: Stay keeps Preview open, and Back opens UploadToServer and finishes
        // Preview.
        p.onBackPressed();
        Dialog d = latest();
        d.findViewById(R.id.bStay).performClick();
        assertFalse(d.isShowing() || p.isFinishing());
        p.onBackPressed();
        latest().findViewById(R.id.bBack).performClick();
        next(UploadToServer.class);
        assertTrue(p.isFinishing());
    }
}
