/*
 * Shows the user's masters. Any master_data text saved in preferences is parsed and shown at once,
 * then FetchMasterTask fetches fresh data, saves it back and binds or refreshes the list.
 * parseMasters turns each track into a row map and counts the tracks still in "mastering". While
 * that count is non-zero, each fetch schedules another refresh on the shared timer, and onDestroy
 * cancels that timer under the same lock. The public fields carry state between this activity, its
 * two tasks and the handler objects built with a reference to it or to a task.
 */
package lorsadex.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import app.handlers.OldMastersListAdapter;
import app.handlers.OldMastersItemClickListener;
import app.handlers.RefreshOldMastersRunnable;
import app.handlers.OldMastersRefreshTimerTask;
import app.handlers.RemoveOldMasterRunnable;
import app.handlers.ServiceGetter;
import app.handlers.ServicePoster;
import app.handlers.ShowOldMastersProcessingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;
import core.util.common.helpers.AppUtils;
import com.crashlytics.android.Crashlytics;

public class MyMastersOld extends AppCompatActivity {
    /**
     * The last master_data object received from the server; it stays null until a fetch returns
     * one as an object.
     */
    public JSONObject masterJson = null;

    /**
     * userId comes from preferences and is only attached to crash reports here. masterData holds
     * master_data as JSON text, first from preferences and then from each fetch, and
     * DeleteMasterTask posts it as its request body. songName, downloadPath and format are read by
     * the download permission callback.
     */
    public String userId, masterData, songName, downloadPath, postStatus, format;
    /**
     * Outcome of the last request made by either task. It is written in doInBackground and read in
     * onPostExecute, and is a boxed Boolean that starts false.
     */
    public Boolean status = false;
    /**
     * Holds the error text of the last track in "error" state that parseMasters read.
     */
    public String errorMessage = "";

    /**
     * masterList holds the rows of the latest fetch, and displayList holds the rows bound to the
     * current adapter.
     */
    public ArrayList<HashMap<String, String>> masterList;
    public ArrayList<HashMap<String, String>> displayList;

    public ListAdapter adapter;
    public ListView listView;
    public Dialog downloadDialog, processingDialog;
    public TextView emptyView;

    /**
     * Read only for logging in this class.
     */
    public boolean timerOn = false;
    /**
     * Count of tracks in "mastering" state from the last parseMasters call; a non-zero value makes
     * each fetch schedule another one.
     */
    public int masteringCount = 0;
    public Context context;
    public Activity activity;

    /**
     * One Timer runs the delayed refreshes and also serves as the lock between scheduling and
     * onDestroy's cancel. Timer.schedule throws IllegalStateException once the timer has been
     * cancelled.
     */
    public final Timer timer = new Timer();
    public boolean editable;
    /**
     * Read only for logging in this class.
     */
    public boolean showStored = false;
    /**
     * Set to true by parseMasters and never cleared here; onPostExecute uses it to choose between
     * the list and the empty text.
     */
    public boolean hasStoredData = false;
    /**
     * These four come from the response's user_data and are written to preferences after a
     * successful fetch.
     */
    public int lastFreeMaster;
    public HashMap<String, String> map;
    public JSONObject subscription;
    public JSONObject singleMaster;
    public boolean freeMaster;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_masters);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
            Crashlytics.logException(npe);
        }
        Tracker mTracker;
        AnalyticsApplication application = (AnalyticsApplication) this.getApplication();
        mTracker = application.getTracker();
        mTracker.set("&cd", getResources().getString(R.string.title_activity_my_masters));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // The "user_data" preferences file is shared with both tasks; the empty string stands for
        // "nothing saved".
        SharedPreferences prefs = getSharedPreferences("user_data", MODE_PRIVATE);
        userId = prefs.getString("user_id", "");
        masterData = prefs.getString("master_data", "");
        emptyView = (TextView) findViewById(R.id.tvEmpty);

        // Built once and reused; the download callback and DeleteMasterTask both dismiss it.
        downloadDialog = new Dialog(MyMastersOld.this, R.style.MyDialogTheme2);
        downloadDialog.setContentView(R.layout.download_dialog);

        context = this;
        activity = this;
        masterList = new ArrayList<>();
        displayList = new ArrayList<>();
        listView = (ListView) findViewById(R.id.list);

        // With no saved data, the list appears only after the fetch. With saved data, the stored
        // rows show at once and the fetch still runs to update them. A JSONException from the
        // stored text skips both the display and the fetch.
        if (masterData.isEmpty()) {
            new FetchMasterTask().execute();
        } else {
            log("There is master_data saved");

            try {
                JSONObject stored_data = new JSONObject(masterData);
                // parseMasters also sets hasStoredData and masteringCount before the fetch starts.
                showMasters(parseMasters(stored_data), false);
                new FetchMasterTask().execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }


    @Override
    public void onDestroy() {

        // Open dialogs are dismissed so they do not outlive this activity's window.
        if (processingDialog != null && processingDialog.isShowing()) {
            processingDialog.dismiss();
        }
        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.dismiss();
        }
        // No refresh is scheduled from here on (see FetchMasterTask), and the timer's thread ends.
        synchronized (timer) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar's up arrow finishes the activity; all items still reach the superclass.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the masters from the "/wp-json/master/get/" endpoint on a background thread, then
     * updates the list on the UI thread.
     */
    public class FetchMasterTask extends AsyncTask<Void, Void, Void> {
        /**
         * Exposes the outer activity to the handler objects that are given this task.
         */
        public final MyMastersOld masters = MyMastersOld.this;

        /**
         * The URL is built once, when the task is constructed.
         */
        public final String getUrl = AppUtils.buildUrl(MyMastersOld.this, R.string.app_url, new StringBuilder(), "/wp-json/master/get/");

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // A new empty list is started on the UI thread before the request (the rows shown may be
            // the old one). If the response carries no usable master_data, masterList stays empty.
            masterList = new ArrayList<>();
            // onPostExecute calls processingDialog.isShowing(), so the dialog must be assigned by
            // this step.
            runOnUiThread(new ShowOldMastersProcessingDialog(this));

        }

        @Override
        public Void doInBackground(Void... arg0) {
            ServiceGetter sh = new ServiceGetter();

            try {
                // result[1] is the response body; a null body counts as a failed fetch.
                String[] result = sh.getRequest(getUrl, "", context, activity);
                Log.d("Response: ", "> " + result[1]);
                Crashlytics.setString("response", result[1]);
                Crashlytics.setString("user_id", userId);
                if (result[1] == null) {
                    status = false;
                } else {
                    JSONObject jsonObject = new JSONObject(result[1]);
                    // A missing "status" key throws here, and the catch sets status to false.
                    status = jsonObject.getBoolean("status");
                    if (status) {
                        if (jsonObject.has("user_data")) {
                            JSONObject loadedUserData = jsonObject.getJSONObject("user_data");

                            // Any of these four keys missing throws, and the catch resets status
                            // to false even though it was already true. Fields assigned before the
                            // missing key keep their new values.
                            lastFreeMaster = loadedUserData.getInt("last_free_master");
                            singleMaster = loadedUserData.getJSONObject("single_master");
                            subscription = loadedUserData.getJSONObject("user_subscription");
                            freeMaster = loadedUserData.getBoolean("free_master");
                        }

                        // A missing or null master_data takes the else branch below.
                        Object json = jsonObject.opt("master_data");
                        if (jsonObject.has("master_data") && !jsonObject.isNull("master_data")) {
                            // A master_data value that is not an object, such as an array, is
                            // skipped. masterList then stays empty and preferences keep the old
                            // text.
                            if (json instanceof JSONObject) {
                                masterJson = jsonObject.getJSONObject("master_data");
                                masterData = masterJson.toString();
                                SharedPreferences prefs = MyMastersOld.this.getSharedPreferences("user_data", MODE_PRIVATE);
                                SharedPreferences.Editor editor = prefs.edit();
                                // The fresh text is saved so the next onCreate can show it before
                                // the network answers.
                                editor.putString("master_data", masterData);
                                editor.apply();
                                masterList = parseMasters(masterJson);
                            }

                        } else {
                            Log.e("ServiceHandler", "Couldn't get any data from the url");
                        }
                    }
                    // refresh again later while some masters are still being processed, unless
                    // onDestroy has cancelled the timer
                    synchronized (timer) {
                        // This check runs whether or not status was true. Example: if two tracks
                        // are still mastering, masteringCount is 2 and a refresh task runs 15000
                        // ms later. When master_data is absent, the count from an earlier parse is
                        // used.
                        if (masteringCount != 0 && !isDestroyed()) {
                            OldMastersRefreshTimerTask task = new OldMastersRefreshTimerTask(this);
                            timer.schedule(task, 15000);
                        }
                    }
                }

            } catch (JSONException e) {
                status = false;
                e.printStackTrace();
                Crashlytics.logException(e);
            }


            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Once the activity is finishing, no view or dialog is touched.
            if (!isFinishing()) {

                log("Status es " + status.toString());
                log("timerIsOn Es " + timerOn);
                log("Show Stored" + showStored);

                // processingDialog is expected to have been created by ShowOldMastersProcessingDialog
                // during onPreExecute.
                if (processingDialog.isShowing()) {
                    processingDialog.dismiss();
                }
                // Only a successful fetch updates preferences and the list; any failure shows a
                // generic toast instead.
                if (status) {
                    SharedPreferences prefs = MyMastersOld.this.getSharedPreferences("user_data", MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    // These fields are set only when a response had user_data, and are stored
                    // only then.
                    if (subscription != null) {
                        editor.putString("subscription", subscription.toString());
                        editor.putString("single_master", singleMaster.toString());
                        editor.putInt("last_free_master", lastFreeMaster);
                        editor.putBoolean("free_master", freeMaster);
                    }
                    editor.apply();


                    // hasStoredData turns true on the first parseMasters call and is never reset.
                    // The adapter is created once, and later fetches go through RefreshOldMastersRunnable.
                    if (hasStoredData) {
                        if (listView.getAdapter() == null) {
                            log("Set Adapter");
                            showMasters(masterList, false);
                        } else {
                            log("Update Adapter");
                            activity.runOnUiThread(new RefreshOldMastersRunnable(this));
                        }
                    } else {
                        // This branch is reached only if no parse has ever run, meaning nothing
                        // was saved and this fetch gave no master_data object.
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    Context context = getApplicationContext();
                    int duration = Toast.LENGTH_LONG;
                    AppUtils.showToast(MyMastersOld.this, R.string.something_went_wrong, context, duration);
                }


            }

        }

    }

    // Permissions Callback

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 3 is handled here; results for other codes are ignored.
        if (requestCode != 3) {
            return;
        }
        // An empty grantResults array, as from a cancelled request, is treated the same as a
        // denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            try {
                // downloadPath is a path relative to app_url. songName and format must already have
                // been set by the item click before the permission was requested.
                Uri uri = Uri.parse(getResources().getString(R.string.app_url) + downloadPath);
                log("type: " + format + "songName: " + songName + "urlMaster: "
                        + getResources().getString(R.string.app_url) + downloadPath);
                DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Request request = new DownloadManager.Request(uri);
                request.setDescription("Download from SoundDeck").setTitle(songName);
                // The file goes to the public Music directory as songName, a fixed suffix, a dot
                // and format. Example: songName "Demo" and format "wav" give "Demo" + suffix +
                // ".wav".
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_MUSIC, songName + "_SoundDeck." + format);
                downloadManager.enqueue(request);
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.download_started), Toast.LENGTH_LONG).show();
                downloadDialog.dismiss();
            } catch (NullPointerException npe) {
                status = false;
                npe.printStackTrace();
                Crashlytics.logException(npe);
                AppUtils.showToast(this, R.string.something_went_wrong, getApplicationContext(), Toast.LENGTH_LONG);
            }
        } else {
            AppUtils.showToast(this, R.string.need_permissions, context, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Posts masterData to the "/wp-json/master/delete/" endpoint, then removes the row on success
     * or shows the server's message on failure.
     */
    public class DeleteMasterTask extends AsyncTask<Void, Void, Void> {
        public final MyMastersOld masters = MyMastersOld.this;
        public final String deleteUrl = AppUtils.buildUrl(MyMastersOld.this, R.string.app_url, new StringBuilder(), "/wp-json/master/delete/");
        public String message;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... arg0) {
            ServicePoster sh = new ServicePoster();
            JSONObject messageJson;
            try {
                // The whole masterData text is posted as the body. Empty or malformed text throws,
                // and the catch sets status to false.
                messageJson = new JSONObject(masterData);
                String[] result = sh.postRequest(deleteUrl, messageJson, context, activity);
                if (result[1] == null) {
                    status = false;
                } else {
                    JSONObject jsonObject = new JSONObject(result[1]);
                    if (jsonObject.has("status")) {
                        status = jsonObject.getBoolean("status");
                        if (!status) {
                            // message is set only when the server answers with a false status; if
                            // "message" is missing, getString throws into the catch.
                            message = jsonObject.getString("message");
                        }
                    } else {
                        status = false;
                        Log.e("ServiceHandler", "Couldn't get any data from the url");
                    }

                }

            } catch (JSONException e) {
                status = false;
                e.printStackTrace();
                Crashlytics.logException(e);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The download dialog is dismissed in both branches. Removing the row is left to
            // RemoveOldMasterRunnable, which receives this task.
            if (status) {
                downloadDialog.dismiss();
                activity.runOnUiThread(new RemoveOldMasterRunnable(this));

            } else {
                downloadDialog.dismiss();
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Builds a new adapter on every call and binds it to the given list. The key and view-id
     * arrays pair up by position, so "name" fills order_id and "download" fills action. The row
     * keys "ID", "master", "editable" and "post_status" are kept in each map but are not bound to
     * views.
     */
    public ArrayList<HashMap<String, String>> showMasters(ArrayList<HashMap<String, String>> inputList, boolean isUpdate) {
        displayList = inputList;
        log("InputList " + inputList);
        adapter = new OldMastersListAdapter(MyMastersOld.this, MyMastersOld.this, displayList, R.layout.listview_my_masters,
                new String[]{"name", "date", "format", "size", "url", "download"}, new int[]{
                R.id.order_id, R.id.date, R.id.format, R.id.total, R.id.url, R.id.action
        });


        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new OldMastersItemClickListener(MyMastersOld.this));


        return displayList;
    }

    public final void log(String msg) {
        AppUtils.logWithTag("My Masters######", msg, "MyApp");
    }

    /**
     * Divides by 1024 until the value is below 1024, taking one suffix per step. Example: 1536000
     * becomes 1500 and then 1.46484375, so with 2 decimals the result is "1.46 MB".
     */
    public static String formatSize(double v, int decimals) {
        String[] suffixes = {"bytes", "KB", "MB", "GB", "TB", "PB", "EB", "ZB", "YB"};
        int z = 0;
        while (z < suffixes.length && !(v < 1024.0)) {
            v = v / 1024.0;
            z++;
        }

        // String.format uses the default locale, so the decimal separator can be a comma.
        return String.format("%." + decimals + "f", v) + " " + suffixes[z];
    }

    /**
     * Turns the master_data object (track id → track) into one row map per track. On a
     * JSONException, such as a key missing from one track, it returns the rows made before it.
     */
    public ArrayList<HashMap<String, String>> parseMasters(JSONObject jsonObject) {
        // This local list shadows the field, so the caller decides where the rows go.
        ArrayList<HashMap<String, String>> masterList = new ArrayList<>();

        try {

            // The count is reset so it reflects only this object. If an exception stops the loop,
            // it covers only the tracks read before that point.
            masteringCount = 0;

            // This is set before the loop, so an empty object or a failing first track still marks
            // the data as present.
            hasStoredData = true;
            // An object with no keys gives no rows.
            for (int i = 0; i < jsonObject.length(); i++) {

                // Rows come out in the key order that names() gives, and names() is called again
                // on each pass.
                String trackId = jsonObject.names().getString(i);
                JSONObject track = jsonObject.getJSONObject(trackId);
                JSONObject master = track.getJSONObject("master");
                JSONObject files = master.getJSONObject("files");
                String editableName = track.getString("editable");
                String name = track.getString("name");
                String date = track.getString("date");
                String format = master.getString("format");
                String post_status = track.getString("post_status");
                String url = "";
                String downloadOption = "";

                // "size" is formatted as a number of bytes, for example 2048 becomes "2.00 KB".
                String size = formatSize(track.getDouble("size"), 2);

                // "pending" gives the preview label with no URL. "private" and "publish" give the
                // download label and URL only when a mastered file exists. "mastering" is counted,
                // "error" also stores its text, and any other status leaves the label empty.
                if (post_status.equals("pending")) {
                    downloadOption = this.getResources().getString(R.string.title_activity_preview);
                } else {
                    if (post_status.equals("private") || post_status.equals("publish")) {
                        if (files.has("mastered")) {
                            downloadOption = this.getResources().getString(R.string.download);
                            url = files.getString("mastered");
                        }
                    } else if (post_status.equals("mastering")) {
                        masteringCount++;
                        downloadOption = this.getResources().getString(R.string.mastering_lowercase);
                    } else if (post_status.equals("error")) {
                        downloadOption = this.getResources().getString(R.string.error);
                        errorMessage = track.getString("error");
                    }

                }


                HashMap<String, String> trackData = new HashMap<>();


                trackData.put("name", name);
                trackData.put("date", date);
                trackData.put("format", format);
                trackData.put("url", url);
                trackData.put("size", size);
                trackData.put("ID", trackId);
                trackData.put("download", downloadOption);
                // The whole master object is kept as JSON text in the row.
                trackData.put("master", master.toString());
                trackData.put("editable", editableName);
                trackData.put("post_status", post_status);
                masterList.add(trackData);
            }

            return masterList;
        } catch (JSONException e) {
            e.printStackTrace();
            return masterList;
        }
    }
}
