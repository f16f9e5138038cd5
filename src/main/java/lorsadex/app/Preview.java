/*
 * Runs a screen that plays an uploaded track and its mastered version side by side, lets the user
 * adjust loudness, EQ and tags, and then either updates the master on the server or sends it for
 * delivery or purchase. Both looping MediaPlayers are prepared together, with the mastered one
 * muted, and are driven through PlayerCommandTask or the barrier-based PlayerSync so that they
 * stay in step. A Handler posts the progress runnable, and the seek bar listener cancels it while
 * a seek happens. UpdateMasterTask posts the current EQ and loudness and then re-prepares both
 * players from the returned preview URL. SendMasterTask posts the final master and opens the next
 * screen based on price and the server status.
 */
package lorsadex.app;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;

import app.handlers.PreviewCompletionListener;
import app.handlers.PreviewBackClickListener;
import app.handlers.PreviewDismissClickListener;
import app.handlers.PreviewMasterCompletionListener;
import app.handlers.PreviewPlayClickListener;
import app.handlers.PreviewPreparedListener;
import app.handlers.AutoToggleTimerTask;
import app.handlers.PreviewSendClick;
import app.handlers.PreviewStartPreparedListener;
import app.handlers.PowerToggleClickListener;
import app.handlers.PlaybackProgressUpdater;
import app.handlers.MobileQualityClick;
import app.handlers.WebQualityClick;
import app.handlers.WavQualityClick;
import app.handlers.HdQualityClick;
import app.handlers.VolumeToggleRunnable;
import app.handlers.ServicePoster;
import app.handlers.TimeUtils;
import core.util.common.helpers.AppUtils;
import com.crashlytics.android.Crashlytics;

import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;

import org.json.JSONException;
import org.json.JSONObject;
import com.google.android.gms.analytics.HitBuilders;

/**
 * Activity that also listens to its own seek bar; its state is kept in public fields so that
 * handler objects built with this instance can read and change it.
 */
public class Preview extends FragmentActivity implements SeekBar.OnSeekBarChangeListener {

    public ImageButton btnPlay;
    public SeekBar songProgressBar;
    public TextView songCurrentDurationLabel;
    public TimeUtils utils;
    public MediaPlayer originalPlayer;
    public MediaPlayer masteredPlayer;

    public Context c;
    public Activity activity;
    public long duration;
    public long currentPosition;
    public String currentTimeText;

    public boolean ready = true;
    public PlayerSync ps = new PlayerSync();
    public Handler h = new Handler();

    /**
     * Number set to 0 after each successful update, matching the restart of the mastered player at
     * volume zero in prepareSources.
     */
    public int masteredAudible = 0;
    public JSONObject master, info, previewInfo, sub, singleMaster;
    public String[] meta;
    public String originalUrl, masteredUrl, songName;
    /**
     * Per-format counts read from the stored single_master JSON; they stay 0 if that JSON fails to
     * parse.
     */
    public int mp3Count, m4aCount, wavCount, hdCount;
    public boolean freeMaster;
    public boolean firstPlayerPrepared;
    /**
     * A price of zero makes SendMasterTask post to the send-delay endpoint and open MyMasters; any
     * other value takes the order path. rmsOut is the server's output RMS used to place the
     * loudness slider.
     */
    public double price = 0, rmsOut;
    /**
     * True while the server master matches the current settings; updateSendIcon clears it and a
     * successful UpdateMasterTask sets it again.
     */
    public Boolean masterUpToDate = true;
    public Dialog bD, pD; // Back and processing dialogs
    public double loudness;
    public RadioButton rbM4a, rbMp3, rbWav, rbHd;
    public TextView txtTitle, txtBitrate, txtDesc, tvFreeWarning;
    public ViewPager mViewPager;
    public SectionsAdapter mSectionsPagerAdapter;
    /**
     * Read by index 0, 1 and 2 as low, mid and hi when building requests, so it must hold at least
     * three values before either task runs.
     */
    public double[] eq;
    public int loudnessProgress;
    /**
     * Target position for the "SEEK" command of PlayerSync, written by onStopTrackingTouch just
     * before the dispatch.
     */
    public int seekTarget;
    public UpdateMasterTask updateMasterTask = null;
    /**
     * Output format sent with the master and used to build the resource key for the order
     * variation, for example "m4a" gives "m4a_id".
     */
    public String format = "m4a";
    public Fragment_EQ fe;
    public Fragment_Tags ft;
    public Fragment_Loudness fl;
    public FloatingActionButton fabSend, fabOnOff;
    public Button upgradeButton, sendButton;
    public TextView tvMessage;
    public boolean mastersLeft, hasSubscription;
    public String subscriptionType;
    /**
     * Progress runnable that is posted through h by scheduleProgressUpdate and removed while the
     * user drags the seek bar.
     */
    public Runnable run = new PlaybackProgressUpdater(this);

    /**
     * Static accessors take the activity as an argument, and the inner tasks below use them
     * instead of reaching the fields directly.
     */
    public static MediaPlayer getOriginalPlayer(Preview preview) {
        return preview.originalPlayer;
    }

    public static MediaPlayer getMasteredPlayer(Preview preview) {
        return preview.masteredPlayer;
    }

    public static FloatingActionButton getPowerButton(Preview preview) {
        return preview.fabOnOff;
    }

    public static long getCurrentPosition(Preview preview) {
        return preview.currentPosition;
    }

    public static String getCurrentTimeText(Preview preview) {
        return preview.currentTimeText;
    }

    public static TimeUtils getUtils(Preview preview) {
        return preview.utils;
    }

    public static TextView getCurrentDurationLabel(Preview preview) {
        return preview.songCurrentDurationLabel;
    }

    public static long getDuration(Preview preview) {
        return preview.duration;
    }

    public static SeekBar getProgressBar(Preview preview) {
        return preview.songProgressBar;
    }

    public static Handler getHandler(Preview preview) {
        return preview.h;
    }

    public static Dialog getProcessingDialog(Preview preview) {
        return preview.pD;
    }

    public static String getMasteredUrl(Preview preview) {
        return preview.masteredUrl;
    }

    public static double getLoudness(Preview preview) {
        return preview.loudness;
    }

    public static String getOriginalUrl(Preview preview) {
        return preview.originalUrl;
    }

    public static FloatingActionButton getSendButton(Preview preview) {
        return preview.fabSend;
    }

    public static Dialog getBackDialog(Preview preview) {
        return preview.bD;
    }

    public static double[] getEqValues(Preview preview) {
        return preview.eq;
    }

    public static String getFormat(Preview preview) {
        return preview.format;
    }

    public static String getSubscriptionType(Preview preview) {
        return preview.subscriptionType;
    }

    public static boolean getMastersLeft(Preview preview) {
        return preview.mastersLeft;
    }

    public static ImageButton getPlayButton(Preview preview) {
        return preview.btnPlay;
    }

    public static int getMasteredAudible(Preview preview) {
        return preview.masteredAudible;
    }

    /**
     * Each static setter stores the value and returns it unchanged.
     */
    public static long setCurrentPosition(Preview preview, long position) {
        preview.currentPosition = position;
        return position;
    }

    public static String setMasteredUrl(Preview preview, String url) {
        preview.masteredUrl = url;
        return url;
    }

    public static void logPreview(Preview preview, String message) {
        preview.logDebug(message);
    }

    public static String setFormat(Preview preview, String format) {
        preview.format = format;
        return format;
    }

    public static String setCurrentTimeText(Preview preview, String currentTimeText) {
        preview.currentTimeText = currentTimeText;
        return currentTimeText;
    }

    public static Dialog setProcessingDialog(Preview preview, Dialog dialog) {
        preview.pD = dialog;
        return dialog;
    }

    public static double setLoudness(Preview preview, double loudness) {
        preview.loudness = loudness;
        return loudness;
    }

    public static double[] setEqValues(Preview preview, double[] values) {
        preview.eq = values;
        return values;
    }

    public static int setMasteredAudible(Preview preview, int masteredAudible) {
        preview.masteredAudible = masteredAudible;
        return masteredAudible;
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not close the screen directly; a new confirm dialog is
        // built and assigned to bD on each press, and its two buttons decide whether to stay or
        // leave.
        bD = new Dialog(this, R.style.MyDialogTheme);
        bD.setContentView(R.layout.back_dialog);
        bD.show();
        ((Button) bD.findViewById(R.id.bStay)).setOnClickListener(new PreviewDismissClickListener(this));
        ((Button) bD.findViewById(R.id.bBack)).setOnClickListener(new PreviewBackClickListener(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_marta);

        // Sends one screen-view hit, tagged with the screen title through the "&cd" field, each
        // time the activity is created.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker mTracker = application.getTracker();
        mTracker.set("&cd", getResources().getString(R.string.title_activity_preview));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        logDebug("Preview onCreate");
        c = this;
        activity = this;
        // Non-cancelable buffering dialog shown at once; startPlayback dismisses it when playback
        // begins, and tvMessage points at its text so later steps can change the message.
        pD = new Dialog(this, R.style.MyDialogTheme);
        pD.setContentView(R.layout.processing_dialog);
        pD.setCancelable(false);
        tvMessage = (TextView) pD.findViewById(R.id.tvMessage);
        tvMessage.setText(getResources().getString(R.string.buffering));
        pD.show();
        fabSend = (FloatingActionButton) findViewById(R.id.fabSend);

        mViewPager = (ViewPager) findViewById(R.id.container);
        // Keep all three tab pages alive
        mViewPager.setOffscreenPageLimit(3);
        mSectionsPagerAdapter = new SectionsAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mSectionsPagerAdapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);

        logDebug("Off screen: " + mViewPager.getOffscreenPageLimit());
        TimeUtils.initWebSession(c);

        // The intent must carry a "master" extra holding a JSON string with "preview" (holding
        // "mastered" and "original" paths), "info" (holding "rmsout") and "name".
        Intent i = getIntent();

        // Fields are filled in order, so a JSONException stops at the first missing key and leaves
        // every later field at its default. For example, if single_master fails to parse,
        // subscriptionType stays null and mastersLeft and hasSubscription stay false.
        try {
            master = new JSONObject(i.getExtras().getString("master"));
            previewInfo = master.getJSONObject("preview");
            info = master.getJSONObject("info");

            // Server paths are joined to the app_url resource to form full playback URLs.
            masteredUrl = getResources().getString(R.string.app_url) + previewInfo.getString("mastered");
            originalUrl = getResources().getString(R.string.app_url) + previewInfo.getString("original");
            songName = master.getString("name");
            rmsOut = info.getDouble("rmsout");
            // User state comes from the private "user_data" preferences: a "subscription" JSON, a
            // "single_master" JSON and a "free_master" flag that defaults to false.
            SharedPreferences sp = getSharedPreferences("user_data", MODE_PRIVATE);
            sub = new JSONObject(sp.getString("subscription", ""));

            singleMaster = new JSONObject(sp.getString("single_master", ""));
            mp3Count = singleMaster.getInt("mp3");
            m4aCount = singleMaster.getInt("m4a");
            wavCount = singleMaster.getInt("wav");
            hdCount = singleMaster.getInt("hd");

            freeMaster = sp.getBoolean("free_master", false);
            subscriptionType = sub.getString("type");
            mastersLeft = sub.getBoolean("mastersleft");
            hasSubscription = sub.getBoolean("has_subscription");

            logDebug ("Free Master: " + freeMaster);
        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }

        logDebug(AppUtils.messageBuilder("Rms Value:").append(rmsOut).toString());
        //rmsOut + 11 for making it positive then * 10 for setting resolution
        // to tenth of dB
        loudnessProgress = (int) ((rmsOut + 11) * 10);
        // For example, an rmsOut of -8.5 gives (2.5 * 10) = 25, and -8.57 gives 24.3, which the
        // cast truncates to 24. If parsing failed, rmsOut stays 0 and the progress is 110.
        logDebug(AppUtils.messageBuilder("SeekBar value:").append(loudnessProgress).toString());
        // The pager adapter's getItem returns fl, fe and ft, so all three must be non-null before
        // the pager asks for its pages.
        if (fe == null) {
            fe = new Fragment_EQ();
        }
        if (ft == null) {
            ft = new Fragment_Tags();
        }
        if (fl == null) {
            fl = new Fragment_Loudness();
        }
        // The loudness tab starts at the computed position, and subscriber status is passed to the
        // EQ and tags tabs.
        fl.setProgress(loudnessProgress);
        fe.setUpgraded(hasSubscription);
        ft.setUpgraded(hasSubscription);
        ft.setImageName(songName);

        btnPlay = (ImageButton) findViewById(R.id.btnPlay);
        fabOnOff = (FloatingActionButton) findViewById(R.id.fabPower);
        songProgressBar = (SeekBar) findViewById(R.id.sbBar);
        songCurrentDurationLabel = (TextView) findViewById(R.id.songCurrentDurationLabel);

        originalPlayer = new MediaPlayer();
        utils = new TimeUtils();
        masteredPlayer = new MediaPlayer();
        // Looping makes both tracks repeat without a stop, so they keep running in parallel.
        originalPlayer.setLooping(true);
        masteredPlayer.setLooping(true);

        // Send Dialog Initializer
        final Dialog d = new Dialog(this, R.style.MyDialogTheme);
        // The send dialog is built once here. Its radio buttons and text views are kept in fields
        // for the quality click handlers, and the dialog itself is given to PreviewSendClick.
        d.setContentView(R.layout.send_dialog);
        tvFreeWarning = (TextView) d.findViewById(R.id.tvFreeWarning);

        rbM4a = (RadioButton) d.findViewById(R.id.rbM4a);
        rbMp3 = (RadioButton) d.findViewById(R.id.rbMp3);
        rbWav = (RadioButton) d.findViewById(R.id.rbWav);
        rbHd = (RadioButton) d.findViewById(R.id.rbHd);
        RadioGroup rbSelect = (RadioGroup) d.findViewById(R.id.radioGroup);
        txtTitle = (TextView) d.findViewById(R.id.tvTitle);
        txtBitrate = (TextView) d.findViewById(R.id.tvBitrate);
        txtDesc = (TextView) d.findViewById(R.id.tvDesc);

        // Preparing Players
        prepareSources(originalUrl, masteredUrl, originalPlayer, masteredPlayer);

        // Seek Bar Listener
        songProgressBar.setOnSeekBarChangeListener(this);
        // Listeners are attached after prepareAsync, but MediaPlayer delivers its events through
        // the looper of the thread that created it, so no callback can arrive before onCreate
        // returns.
        originalPlayer.setOnPreparedListener(new PreviewPreparedListener(this));
        masteredPlayer.setOnPreparedListener(new PreviewStartPreparedListener(this));
        originalPlayer.setOnCompletionListener(new PreviewCompletionListener(this));
        masteredPlayer.setOnCompletionListener(new PreviewMasterCompletionListener(this));
        fabSend.setOnClickListener(new PreviewSendClick(this, d));
        rbM4a.setOnClickListener(new MobileQualityClick(this));
        rbMp3.setOnClickListener(new WebQualityClick(this));
        rbWav.setOnClickListener(new WavQualityClick(this));
        rbHd.setOnClickListener(new HdQualityClick(this));
        btnPlay.setOnClickListener(new PreviewPlayClickListener(this));
        fabOnOff.setOnClickListener(new PowerToggleClickListener(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After release, any further call on either player is illegal, so nothing may use them
        // after this point.
        originalPlayer.release(); // it's important to release because you might somthing get leaked
        masteredPlayer.release();
    }

    /**
     * Starts both players at once, closes the buffering dialog, shows the pause icon and starts
     * progress updates.
     */
    public void startPlayback() {
        // Each start runs as its own AsyncTask on the thread pool rather than the default serial
        // executor, so the two start calls run side by side instead of one after the other.
        new PlayerCommandTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "START", "ORIGINAL");
        new PlayerCommandTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "START", "MASTER");
        if (pD.isShowing()) {
            pD.dismiss();
        }
        btnPlay.setImageResource(R.drawable.pause_black);
        // Duration is taken from the original player only, and the progress updater reads it to
        // scale the bar.
        duration = originalPlayer.getDuration();
        scheduleProgressUpdate();
        // The auto-toggle task runs once, five seconds after playback starts, on a Timer thread,
        // not on the UI thread.
        new Timer().schedule(new AutoToggleTimerTask(this), 5000L);

    }

    // Updating UI on volume toggle
    public void postVolumeToggle() {
        // runOnUiThread lets callers on other threads, such as a Timer thread, reach view changes
        // that must run on the UI thread.
        runOnUiThread(new VolumeToggleRunnable(this));
    }

    /**
     * Sends the current EQ and loudness to the update endpoint and, on success, reloads both
     * players with the newly mastered preview. It uses the outer pD, tvMessage, master and info,
     * so it must run while the activity is alive.
     */
    public class UpdateMasterTask extends AsyncTask<Void, Void, Void> {
        public boolean result;
        public final String updateUrl = getResources().getString(R.string.app_url) + "/wp-json/master/update/";
        public String[] response;
        public double rmsValue;

        @Override
        protected Void doInBackground(Void... params) {
            // EQ values are sent as strings under "low", "mid" and "hi", and loudness is added to
            // info before both are put back into master.
            try {
                JSONObject eq = new JSONObject();
                eq.put("low", "" + Preview.getEqValues(Preview.this)[0]);
                eq.put("mid", "" + Preview.getEqValues(Preview.this)[1]);
                eq.put("hi", "" + Preview.getEqValues(Preview.this)[2]);
                master.put("EQ", eq);

                info.put("loudness", "" + Preview.getLoudness(Preview.this));
                master.put("info", info);
            } catch (JSONException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }

            ServicePoster poster = new ServicePoster();
            result = false;

            // postRequest returns an array whose element 1 holds the response body; a null body
            // counts as a failure.
            response = poster.postRequest(updateUrl, master, c, activity);

            logPreview(Preview.this, AppUtils.messageBuilder("Response: ").append(response[1]).toString());
            if (response[1] == null) {
                result = false;
            } else {
                try {
                    JSONObject r = new JSONObject(response[1]);

                    result = r.getBoolean("status");
                    logPreview(Preview.this, "Status:" + result);
                    // master is replaced by the server's copy even when status is false; if the
                    // key is missing, the JSONException sets the result to false.
                    master = r.getJSONObject("master");
                    if (result) {

                        previewInfo = master.getJSONObject("preview");
                        info = master.getJSONObject("info");
                        // Only the mastered URL is rebuilt; the original URL from onCreate is
                        // reused when the players are prepared again.
                        Preview.setMasteredUrl(Preview.this, getResources().getString(R.string.app_url) + previewInfo.getString("mastered"));
                        // Stored loudness is the new rmsout rounded to one decimal, for example
                        // -8.46 becomes -8.5.
                        Preview.setLoudness(Preview.this, roundTo(info.getDouble("rmsout"), 1));
                        double th = info.getDouble("threshold");
                        logPreview(Preview.this, "StatsRmsOut: " + rmsValue);
                    } else {
                        String error = r.getString("error");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                    result = false;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void results) {
            super.onPostExecute(results);

            // On success the processing dialog stays open with the buffering text; startPlayback
            // dismisses pD when it runs again.
            if (result) {
                tvMessage.setText(getResources().getString(R.string.buffering));
                fl.setLoudness(Preview.getLoudness(Preview.this));
                ready = true;

                // Resets and re-prepares both players from the original URL and the refreshed
                // mastered URL, so the mastered player restarts muted.
                prepareSources(Preview.getOriginalUrl(Preview.this), Preview.getMasteredUrl(Preview.this),
                        Preview.getOriginalPlayer(Preview.this), Preview.getMasteredPlayer(Preview.this));
                setMasteredAudible(Preview.this, 0);
                // Restores the up-to-date state that updateSendIcon cleared, then returns the send
                // icon and shows the power button as off, matching the muted mastered player.
                masterUpToDate = true;
                Preview.getSendButton(Preview.this).setImageDrawable(getResources().getDrawable(R.drawable.send));
                Preview.getPowerButton(Preview.this).setImageDrawable(getResources().getDrawable(R.drawable.off));

            } else {
                // On failure the players are left as they were; only the dialog is closed and an
                // error toast shown.
                if (getProcessingDialog(Preview.this).isShowing()) {
                    getProcessingDialog(Preview.this).dismiss();
                }

                Toast.makeText(getApplicationContext(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new processing dialog replaces pD, and tvMessage is pointed at its text view, so
            // onPostExecute and startPlayback act on this dialog rather than the one from
            // onCreate.
            setProcessingDialog(Preview.this, new Dialog(Preview.this, R.style.MyDialogTheme));
            getProcessingDialog(Preview.this).setContentView(R.layout.processing_dialog);
            getProcessingDialog(Preview.this).setCancelable(false);
            tvMessage = (TextView) getProcessingDialog(Preview.this).findViewById(R.id.tvMessage);
            tvMessage.setText(getResources().getString(R.string.updating));
            getProcessingDialog(Preview.this).show();
        }
    }

    /**
     * Posts the final master, with format, EQ, loudness and tag metadata, then moves on to a
     * result, library or order screen. A failure in building or parsing leaves result false, so
     * the failure screen is shown.
     */
    public class SendMasterTask extends AsyncTask<Void, Void, Void> {
        public boolean result;
        public String masterId;
        public String[] response;
        public String error;
        public String masterUrl;
        public JSONObject masterData;

        @Override
        protected Void doInBackground(Void... params) {

            // A price of zero sends for delayed delivery; any other price creates an order.
            if (price == 0) {
                masterUrl = getResources().getString(R.string.app_url) + "/wp-json/master/send-delay/";
            }
            else {
                masterUrl = getResources().getString(R.string.app_url) + "/wp-json/master/order/";
            }

            HashMap<String, String> postData = new HashMap<>();

            try {
                masterId = master.getString("ID");
                master.put("format", Preview.getFormat(Preview.this));
                info.put("loudness", "" + Preview.getLoudness(Preview.this));

                JSONObject eq = new JSONObject();
                eq.put("low", "" + Preview.getEqValues(Preview.this)[0]);
                eq.put("mid", "" + Preview.getEqValues(Preview.this)[1]);
                eq.put("hi", "" + Preview.getEqValues(Preview.this)[2]);
                master.put("EQ", eq);

                JSONObject meta = new JSONObject();
                // meta must hold six entries in the order song name, artist, album, album artist,
                // composer and art.
                meta.put("song-name", "" + Preview.this.meta[0]);
                meta.put("artist", Preview.this.meta[1]);
                meta.put("album", Preview.this.meta[2]);
                meta.put("album_artist", Preview.this.meta[3]);
                meta.put("composer", Preview.this.meta[4]);
                meta.put("art", Preview.this.meta[5]);
                master.put("meta", meta);

                master.put("info", info);

                // The master name becomes "artist - song" when both are present, for example
                // "Artist - Title". With only a song name it becomes that name, and with no song
                // name the name is left as it was.
                if (!Preview.this.meta[0].isEmpty() && !Preview.this.meta[1].isEmpty()) {
                    master.put("name", Preview.this.meta[1] + " - " + Preview.this.meta[0]);
                }
                else if (!Preview.this.meta[0].isEmpty()){
                    master.put("name", "" + Preview.this.meta[0]);
                }

                ServicePoster poster = new ServicePoster();
                response = poster.postRequest(masterUrl, master, c, activity);
                // The body in response[1] is parsed directly; a body that is not valid JSON throws
                // JSONException, which skips the status read and keeps result false.
                JSONObject res = new JSONObject(response[1]);
                logPreview(Preview.this, "Response: " + response);

                result = res.getBoolean("status");
                logPreview(Preview.this, "Status:" + result);
                // master_data is read before the status check, so a response missing it throws and
                // leaves result false even when status was true.
                masterData = res.getJSONObject("master_data");
                if (!result) {
                    this.error = res.getString("message");
                    logPreview(Preview.this, "error: " + this.error);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(final Void results) {
            super.onPostExecute(results);

            // Clearing every pending callback on h stops the progress updates before the activity
            // finishes.
            Preview.getHandler(Preview.this).removeCallbacksAndMessages(null);

            if (getProcessingDialog(Preview.this).isShowing())
                getProcessingDialog(Preview.this).dismiss();

            // Every branch starts another activity and finishes this one; a false result opens
            // Send with status false.
            if (!result) {

                Intent intent = new Intent(Preview.this, Send.class);
                intent.putExtra("status", result);
                intent.putExtra("action", "master");
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                Crashlytics.setString("action", "After Send Click: On Finish()");
                Preview.this.finish();

            } else {

                if (Preview.this.price == 0) {

                    Intent intent = new Intent(Preview.this, MyMasters.class);

                    // For a free send, master_data is both saved to preferences and passed in the
                    // intent to MyMasters.
                    SharedPreferences sp = getSharedPreferences("user_data", Context.MODE_PRIVATE);
                    SharedPreferences.Editor spe = sp.edit();
                    spe.putString("master_data", masterData.toString());
                    spe.apply();

                    intent.putExtra("master_data", masterData.toString());
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    Preview.this.finish();
                } else {
                    Intent intent = new Intent(Preview.this, Order.class);
                    // The variation id is looked up by name as an integer resource, for example
                    // format "wav" reads "wav_id" in package lorsadex.app. A format without such a
                    // resource makes getResources throw.
                    String fKey = Preview.getFormat(Preview.this) + "_id";
                    int variation_id = Preview.this.getResources().getInteger(Preview.this.getResources().getIdentifier(fKey, "integer", "lorsadex.app"));
                    intent.putExtra("format", Preview.getFormat(Preview.this));
                    intent.putExtra("price", price);
                    intent.putExtra("status", result);
                    intent.putExtra("master_id", masterId);
                    intent.putExtra("product_id", getResources().getInteger(R.integer.master_id));
                    intent.putExtra("variation_id", variation_id);
                    intent.putExtra("isSubscription", false);
                    intent.putExtra("direct", false);
                    // The checkout URL adds the product id and this variation id as query
                    // parameters on the app_url checkout page.
                    intent.putExtra("checkout_url", getResources().getString(R.string.app_url) + "/checkout/?add-to-cart=" + getResources().getInteger(R.integer.master_id) + "&variation_id=" + variation_id);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    Crashlytics.setString("action", "After Order Click: On Finish()");
                    Preview.this.finish();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // Reuses whatever dialog pD currently holds and shows the "please wait" text in it.
            getProcessingDialog(Preview.this).show();
            tvMessage.setText(getResources().getString(R.string.please_wait));
            super.onPreExecute();
        }
    }

    /**
     * Runs one command on both players at nearly the same moment, by releasing two threads
     * together from a shared barrier.
     */
    public class PlayerSync {

        public void dispatchCommand(MediaPlayer originalPlayer, MediaPlayer masteredPlayer, String command) {
            // A fresh two-party barrier per dispatch means each call spawns exactly two threads,
            // and neither runs its command until both have reached await.
            final CyclicBarrier b = new CyclicBarrier(2);
            new Thread(new BarrierCommand(b, originalPlayer, command)).start();
            new Thread(new BarrierCommand(b, masteredPlayer, command)).start();
        }

        private class BarrierCommand implements Runnable {
            public final CyclicBarrier b;
            public MediaPlayer p;
            public String command;

            public BarrierCommand(CyclicBarrier b, MediaPlayer p, String command) {
                this.b = b;
                this.p = p;
                this.command = command;
            }

            @Override
            public void run() {
                try {
                    // If the wait is interrupted or the barrier breaks, the error is logged and
                    // the command still runs, only without the shared release.
                    b.await();
                } catch (InterruptedException | BrokenBarrierException anEx) {
                    anEx.printStackTrace();
                    Crashlytics.logException(anEx);
                }

                // Commands other than the four listed do nothing.
                switch (command) {
                    case "START":
                        p.start();
                        break;

                    case "STOP":
                        p.stop();
                        break;

                    case "PAUSE":
                        p.pause();
                        break;

                    case "SEEK":
                        // Reads seekTarget when the thread runs, not when the command is dispatched.
                        // It must already be set before dispatchCommand is called, as
                        // onStopTrackingTouch does.
                        p.seekTo(seekTarget);
                        break;
                }
            }
        }
    }

    /**
     * Runs one player command per task off the UI thread. params[0] is the command and params[1]
     * is "ORIGINAL" or any other value, which selects the mastered player.
     */
    public class PlayerCommandTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            String command = params[0];
            switch (command) {

                case "START":
                    if (params[1].equals("ORIGINAL"))
                        Preview.getOriginalPlayer(Preview.this).start();
                    else
                        Preview.getMasteredPlayer(Preview.this).start();
                    break;

                case "STOP":
                    if (params[1].equals("ORIGINAL"))
                        Preview.getOriginalPlayer(Preview.this).stop();
                    else
                        Preview.getMasteredPlayer(Preview.this).stop();
                    break;

                case "PAUSE":
                    if (params[1].equals("ORIGINAL"))
                        originalPlayer.pause();
                    else
                        masteredPlayer.pause();
                    break;

                case "SEEK":
                    // SEEK needs a third parameter that parses as an int; a non-numeric value
                    // throws NumberFormatException inside the task.
                    int cp = Integer.parseInt(params[2]);
                    if (params[1].equals("ORIGINAL"))
                        originalPlayer.seekTo(cp);
                    else
                        masteredPlayer.seekTo(cp);
                    if (params[1].equals("ORIGINAL")) {
                        Preview.getOriginalPlayer(Preview.this).pause();
                        Preview.getOriginalPlayer(Preview.this).seekTo(0);
                        Preview.getOriginalPlayer(Preview.this).start();
                    } else {
                        Preview.getMasteredPlayer(Preview.this).pause();
                        Preview.getMasteredPlayer(Preview.this).seekTo(0);
                        Preview.getMasteredPlayer(Preview.this).start();
                    }
                    break;

                // COMPLETION restarts the chosen player from the start, keeping a finished track
                // playing.
                case "COMPLETION":
                    if (params[1].equals("ORIGINAL")) {
                        Preview.getOriginalPlayer(Preview.this).pause();
                        Preview.getOriginalPlayer(Preview.this).seekTo(0);
                        Preview.getOriginalPlayer(Preview.this).start();
                    } else {
                        Preview.getMasteredPlayer(Preview.this).pause();
                        Preview.getMasteredPlayer(Preview.this).seekTo(0);
                        Preview.getMasteredPlayer(Preview.this).start();
                    }
                    break;
            }
            return null;
        }
    }


    /**
     * Posts the progress runnable once after 100 ms; a pending post can be cancelled with
     * h.removeCallbacks(run).
     */
    public void scheduleProgressUpdate() {
        h.postDelayed(run, 100L);
    }

    /**
     * Only the second player's volume is set to zero, so at first only the original is heard. Both
     * players are reset before a new source is set, because setDataSource is only valid after
     * reset or construction. The firstPlayerPrepared flag is cleared here and both players
     * prepare in the background. Any failure is logged and leaves the players unprepared.
     */
    public void prepareSources(String originalSource, String masteredSource, MediaPlayer player, MediaPlayer otherPlayer) {
        try {
            firstPlayerPrepared = false;
            player.reset();
            player.setDataSource(originalSource);
            player.setVolume(0.8F, 0.8F);
            player.prepareAsync();
            otherPlayer.reset();
            otherPlayer.setDataSource(masteredSource);
            // the second player starts muted
            otherPlayer.setVolume(0.0F, 0.0F);
            otherPlayer.prepareAsync();
            // The bar is reset to a 0 to 100 scale for the new sources, which onStopTrackingTouch
            // treats as the seek percentage.
            songProgressBar.setProgress(0);
            songProgressBar.setMax(100);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        } catch (IOException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    public final void logDebug(String message) {
        AppUtils.logWithTag("Preview######", message, "LorsaDex");
    }

    /**
     * Rounds half up to the given number of decimals, for example roundTo(-84.5 / 10, 1): -84.5
     * rounds to -84, giving -8.4, and 2.345 with 2 places gives 2.35 only if the product is not
     * just below .5. The factor is cast to int, so places above 9 overflow it.
     */
    public static double roundTo(double value, int places) {
        double factor = (int) Math.pow(10.0, places);
        double rounded = Math.round(value * factor);
        return rounded / factor;
    }

    /**
     * Left empty, since seeking happens only when the drag ends in onStopTrackingTouch.
     */
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromTouch) {
    }

    //When user starts moving the progress handler
    public void onStartTrackingTouch(SeekBar seekBar) {
        // remove message Handler from updating progress bar
        h.removeCallbacks(run);
    }

    //When user stops moving the progress handler
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Removing before posting again ensures only one progress post is pending after the seek.
        h.removeCallbacks(run);
        int totalDuration = originalPlayer.getDuration();
        // The bar progress, on the 0 to 100 scale, and the original track's duration go to
        // scaleByPercent to get the target, which is stored in seekTarget before the SEEK threads
        // read it.
        seekTarget = utils.scaleByPercent(seekBar.getProgress(), totalDuration);
        ps.dispatchCommand(originalPlayer, masteredPlayer, "SEEK");
        scheduleProgressUpdate();
    }

    /**
     * Supplies the three tab pages from the activity's fragment fields; FragmentPagerAdapter calls
     * getItem only when its FragmentManager has no fragment for that position.
     */
    public class SectionsAdapter extends FragmentPagerAdapter {

        public SectionsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            // Same order as the tab titles: loudness, EQ, tags
            return position == 0 ? fl : position == 1 ? fe : ft;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return Preview.this.getResources().getString(R.string.loudness);
                case 1:
                    return Preview.this.getResources().getString(R.string.eq);
                case 2:
                    return Preview.this.getResources().getString(R.string.tags);
            }
            // Positions outside 0 to 2 get no title; getCount keeps the pager within that range.
            return null;
        }

        @Override
        public int getCount() {
            // Show 3 total pages.
            return 3;
        }
    }

    /**
     * Marks the master as changed from the server copy by switching the send button to the update
     * icon.
     */
    public void updateSendIcon() {
        // masterUpToDate makes the icon switch to the update drawable only once. A successful
        // update sets masterUpToDate back to true and restores the send icon.
        if (masterUpToDate) {
            fabSend.setImageDrawable(this.getResources().getDrawable(R.drawable.update));
            masterUpToDate = false;
        }
    }
}
