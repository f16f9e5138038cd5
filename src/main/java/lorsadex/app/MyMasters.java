/*
 * Shows the user's masters in a list, first from JSON cached in the "user_data" preferences under
 * "master_data", then from the server through GetMastersTask. Each successful fetch writes the
 * master data back to preferences and posts a RefreshListRunnable on the UI thread, while
 * loadMasters turns a master_data object into MasterItem rows. While any row is still mastering,
 * network loads schedule a MastersRefreshTimerTask on the shared timer. The selectedMaster field
 * feeds both the download started after permission request 3 and DeleteMasterTask. The status
 * field is shared by both tasks and read in their onPostExecute.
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
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import app.handlers.ServiceGetter;
import app.handlers.MastersItemClickListener;
import app.handlers.MastersRefreshTimerTask;
import app.handlers.RemoveMasterRunnable;
import app.handlers.ShowProcessingDialogRunnable;
import app.handlers.ServicePoster;
import app.handlers.RefreshListRunnable;
import app.handlers.MasterItem;
import app.handlers.MasterItemAdapter;

import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;
import core.util.common.helpers.AppUtils;
import com.crashlytics.android.Crashlytics;

public class MyMasters extends AppCompatActivity {
    public MasterItemAdapter adapter;
    public Activity activity;
    public Context context;

    /**
     * Set true by loadMasters, even for an object with no keys, and by GetMastersTask when
     * master_data is an object; GetMastersTask.onPostExecute shows the empty view only while it is
     * still false.
     */
    public boolean hasMasterData = false;

    /**
     * The latest master_data object from the server, assigned on the background thread before
     * RefreshListRunnable is posted.
     */
    public JSONObject masterJson = null;
    /**
     * Dereferenced by the download in onRequestPermissionsResult and by DeleteMasterTask, so it
     * has to be set before either runs; in the download path a null is caught as
     * NullPointerException and shown as a toast.
     */
    public MasterItem selectedMaster;
    /**
     * In the code here it is only written to the log in GetMastersTask.onPostExecute.
     */
    public boolean timerOn = false;
    /**
     * GetMastersTask.onPostExecute calls isShowing on it without a null check, so it must be
     * assigned before a fetch finishes; onDestroy checks for null.
     */
    public Dialog progressDialog;
    /**
     * Boxed and shared by GetMastersTask and DeleteMasterTask; written on the worker thread and
     * unboxed in onPostExecute, so it must never be left null.
     */
    public Boolean status = false;
    public String format;
    public String songName;
    /**
     * One Timer for the activity's lifetime; once onDestroy cancels it, Timer.schedule throws
     * IllegalStateException, which is why loadMasters checks isDestroyed first.
     */
    public final Timer timer = new Timer();

    /**
     * These four user_data values are filled by GetMastersTask and copied to preferences in its
     * onPostExecute.
     */
    public int lastFreeMaster;
    public JSONObject singleMaster;
    public JSONObject subscription;
    public boolean freeMaster;

    /**
     * Only passed to Crashlytics as the "user_id" key.
     */
    public String userId;
    /**
     * The list the adapter was built on.
     */
    public ArrayList<MasterItem> masters;

    public ListView listView;
    public String masterUrl;
    public Dialog downloadDialog;

    /**
     * The cached JSON string; the "" default from preferences means nothing is cached and selects
     * the fetch-only path in onCreate.
     */
    public String masterData;
    public TextView emptyView;

    /**
     * Static bridge so the inner task can log through the outer activity.
     */
    public static void logMessage(MyMasters activity, String message) {
        activity.log(message);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_masters_old);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        // getSupportActionBar can return null, so the up-button setup is guarded.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }


        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker mTracker = application.getTracker();
        // "&cd" is the Analytics screen-name field, so this hit and later ones are tagged with
        // this screen's title.
        mTracker.set("&cd", getResources().getString(R.string.title_activity_my_masters));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Get the shared preferences
        SharedPreferences settings = getSharedPreferences("user_data", Context.MODE_PRIVATE);
        masterData = settings.getString("master_data", "");

        emptyView = (TextView) findViewById(R.id.tvEmpty);


        downloadDialog = new Dialog(this, R.style.MyDialogTheme2);
        downloadDialog.setContentView(R.layout.download_dialog);

        context = this;
        activity = this;

        // The adapter must exist before loadMasters runs, since it clears and adds through it.
        this.masters = new ArrayList<>();
        this.adapter = new MasterItemAdapter(this, this.masters);
        this.listView = (ListView) this.findViewById(R.id.list);
        listView.setAdapter(adapter);

        // Check if master data exists
        if (masterData.isEmpty()) {
            new GetMastersTask().execute();
        } else {
            this.log("There is master_data saved");
            try {
                JSONObject cachedJson = new JSONObject(masterData);
                // The cached copy shows at once with fromNetwork false, then a fresh fetch starts;
                // if the cached string is not valid JSON the constructor throws and no fetch is
                // started.
                this.loadMasters(cachedJson, false);

                new GetMastersTask().execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        listView.setOnItemClickListener(new MastersItemClickListener(this));
    }



    @Override
    public void onDestroy() {
        // Dialogs still showing when the activity is destroyed would leak their windows.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }

        if (this.downloadDialog != null && this.downloadDialog.isShowing()) {
            this.downloadDialog.dismiss();
        }
        // No refresh is scheduled from here on (see loadMasters), and the timer's thread ends.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The up button closes the screen; the item still goes to super.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    // Handling permissions request responses
    public void onRequestPermissionsResult(int requestCode, @NonNull
    String[] permissions, @NonNull
    int[] grantResults) {
        // Only request code 3 is handled; any other code does nothing.
        switch (requestCode) {
            // Request code 3 is the download permission request; the file URL, format and song
            // name are read from the selected master.
            case 3: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        // Download permission granted
                        String urlStream = getResources().getString(R.string.app_url) + selectedMaster.url;
                        Uri track = Uri.parse(urlStream);
                        log("type: " + selectedMaster.format + "songName: " + selectedMaster.name + "urlMaster: " + getResources().getString(R.string.app_url) + selectedMaster.url);

                        DownloadManager downloadManager = (DownloadManager) this.getSystemService(Context.DOWNLOAD_SERVICE);
                        DownloadManager.Request request = new DownloadManager.Request(track);
                        request.setDescription("Download from Tunevale").setTitle(selectedMaster.name);
                        // The file goes to the public Music directory, named from the master name
                        // plus a fixed suffix, with the format as extension, so format "wav" gives
                        // a name ending in ".wav".
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_MUSIC, selectedMaster.name + "_Tunevale." + selectedMaster.format);

                        // get download service and enqueue file
                        downloadManager.enqueue(request);
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.download_started), Toast.LENGTH_LONG).show();
                        downloadDialog.dismiss();
                    } catch (NullPointerException e) {
                        // Marks the failure in the shared status field.
                        this.status = false;
                        e.printStackTrace();
                        Crashlytics.logException(e);
                        AppUtils.showToast(this, R.string.something_went_wrong, getApplicationContext(), Toast.LENGTH_LONG);
                    }
                }
                // If request is cancelled, the result arrays are empty.
                else {
                    AppUtils.showToast(this, R.string.need_permissions, this.context, Toast.LENGTH_SHORT);
                }
                return;
            }
        }
    }

    /**
     * Log a message
     *
     * @param message Message for the log
     */
    public final void log(String message) {
        // Every message from this screen goes out under the same tag.
        AppUtils.logWithTag("My Masters######", message, "MyApp");
    }

    // Format bytes to sizes
    public static String formatSize(double size, int precision) {
        int d = 1024;
        int i = 0;

        String[] units = new String[]{"bytes", "KB", "MB", "GB", "TB", "PB", "EB", "ZB", "YB"};
        while (i < units.length && !(size < d)) {
            size /= d;
            i++;
        }
        // For precision 2 this builds "%.2f"; String.format uses the default locale, so the
        // decimal separator may be a comma.
        String format = "%." + precision + "f";
        double roundSize = size;
        return String.format(format, roundSize) + " " + units[i];
    }

    /**
     * Parse the Track objects from JSON
     *
     * @param jsonData JSON with the masters data
     */
    public void loadMasters(JSONObject jsonData, boolean fromNetwork) {
        try {

            // Empty arraylist and reload from new data
            this.adapter.clear();
            // The count is per load, so it restarts at zero and decides below whether a refresh is
            // scheduled.
            this.masteringCount = 0;
            this.hasMasterData = true;
            int i = 0;
            // Iterates over the keys of the master_data object; each key is the master id passed
            // to MasterItem. An object with no keys adds no item.
            while (i < jsonData.length()) {
                // length() above zero guards this, since names() returns null for an object with
                // no keys.
                String id = jsonData.names().getString(i);
                // A missing key anywhere in an entry throws JSONException, which ends the whole
                // loop: rows already added stay, later rows are dropped, and no refresh is
                // scheduled.
                JSONObject masterJSON = jsonData.getJSONObject(id);
                JSONObject masterObject = masterJSON.getJSONObject("master");
                JSONObject files = masterObject.getJSONObject("files");

                boolean isEditable = masterJSON.getBoolean("editable");

                String songName = masterJSON.getString("name");
                String date = masterJSON.getString("date");
                String masterFormat = masterObject.getString("format");
                String masterStatus = masterJSON.getString("post_status");
                // The byte size is shown formatted, for example 3145728 becomes "3.00 MB".
                String size = formatSize(masterJSON.getDouble("size"), 2);

                String status = "";
                String mastered = "";
                String error = "";


                // Any other post_status, or private/publish without a "mastered" file, leaves
                // status, mastered and error empty.
                if (masterStatus.equals("pending")) {
                    status = getResources().getString(R.string.title_activity_preview);
                } else if ((masterStatus.equals("private") || masterStatus.equals("publish")) && files.has("mastered")) {
                    status = getResources().getString(R.string.download);
                    mastered = files.getString("mastered");
                } else if (masterStatus.equals("mastering")) {
                    status = getResources().getString(R.string.mastering_lowercase);
                    this.masteringCount++;
                } else if (masterStatus.equals("error")) {
                    status = getResources().getString(R.string.error);
                    error = masterJSON.getString("error");
                }


                // The master object's JSON text rides along in the item and later becomes the
                // DeleteMasterTask request body.
                MasterItem master = new MasterItem(songName, date, masterFormat, mastered, size, id, status, masterStatus, isEditable, error, masterObject.toString());

                this.adapter.add(master);
                i++;
            }

            // A follow-up refresh is scheduled only for network data with at least one track still
            // mastering; the cached load in onCreate passes false so it never starts the timer, nor
            // does a load after onDestroy cancelled it.
            if (this.masteringCount != 0 && fromNetwork && !isDestroyed()) {
                // Refresh again in 15 seconds while tracks are still mastering
                timer.schedule(new MastersRefreshTimerTask(this), 15000);
            }

            this.log("Tracks Mastering: " + this.masteringCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Get master from server
    public class GetMastersTask extends AsyncTask<Void, Void, Void> {
        public final MyMasters masters = MyMasters.this;

        /**
         * The URL is built once when the task is created, from app_url plus the fixed path.
         */
        public final String getUrl = AppUtils.buildUrl(MyMasters.this, R.string.app_url, new StringBuilder(), "/wp-json/master/get/");

        public void onPreExecute() {
            super.onPreExecute();
            // onPreExecute already runs on the UI thread; the runnable is handed this task.
            runOnUiThread(new ShowProcessingDialogRunnable(this));
        }

        @Override
        public Void doInBackground(Void... arg0) {
            ServiceGetter sh = new ServiceGetter();
            // Making a request to url and getting response
            try {
                // Index 1 of the result holds the response body; a null body counts as failure
                // below.
                String[] response = sh.getRequest(getUrl, "", context, activity);
                Log.d("Response: ", "> " + response[1]);
                // Crashlytics keys are attached to any later crash report.
                Crashlytics.setString("response", response[1]);
                Crashlytics.setString("user_id", userId);
                if (response[1] == null) {
                    status = false;
                } else {
                    JSONObject jsonObject = new JSONObject(response[1]);
                    // A missing "status" throws and is caught below, leaving status false.
                    status = jsonObject.getBoolean("status");
                    // user_data fields are read only when present; onPostExecute stores them only
                    // once a response has set them.
                    if (status) {
                        if (jsonObject.has("user_data")) {
                            JSONObject jsonData = jsonObject.getJSONObject("user_data");
                            // All four fields are required once user_data is present; a missing
                            // one throws partway, and the catch sets status false.
                            lastFreeMaster = jsonData.getInt("last_free_master");
                            singleMaster = jsonData.getJSONObject("single_master");
                            subscription = jsonData.getJSONObject("user_subscription");
                            freeMaster = jsonData.getBoolean("free_master");
                        }

                        // A response without "master_data" gives null here and takes the branch
                        // that logs it.
                        Object json = jsonObject.opt("master_data");
                        // opt gives null for a missing key; a master_data that is present but not
                        // an object, such as an array, matches neither branch and is ignored while
                        // status stays true.
                        if (!jsonObject.has("master_data") || jsonObject.isNull("master_data")) {
                            Log.e("ServiceHandler", "Couldn't get any data from the url");
                        } else if (json instanceof JSONObject) {
                            hasMasterData = true;
                            masterJson = jsonObject.getJSONObject("master_data");

                            // Store JSON object in the preferences
                            masterData = masterJson.toString();
                            SharedPreferences settings = getSharedPreferences("user_data", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putString("master_data", masterData);
                            editor.apply();

                            // List updates must run on the UI thread, and doInBackground runs on a
                            // worker thread.
                            activity.runOnUiThread(new RefreshListRunnable(this));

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

        public void onPostExecute(Void result) {
            super.onPostExecute(result);

            // A finishing activity gets no dialog or toast updates.
            if (!isFinishing()) {
                logMessage(MyMasters.this, AppUtils.messageBuilder("Status es ").append(status.toString()).toString());
                logMessage(MyMasters.this, AppUtils.messageBuilder("timerIsOn Es ").append(timerOn).toString());

                // Dismiss the progress dialog
                if (MyMasters.this.progressDialog.isShowing()) {
                    MyMasters.this.progressDialog.dismiss();
                }

                if (status) {
                    // Success, get subscription and singleMaster
                    SharedPreferences settings = getSharedPreferences("user_data", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    // subscription is assigned after singleMaster, so when it is set singleMaster
                    // is too; if free_master then fails to parse, status is false and this block
                    // is skipped.
                    if (subscription != null) {
                        editor.putString("subscription", subscription.toString());
                        editor.putString("single_master", singleMaster.toString());
                        editor.putInt("last_free_master", lastFreeMaster);
                        editor.putBoolean("free_master", freeMaster);
                    }

                    editor.apply();

                    // The empty view appears only when neither the cache nor the server supplied
                    // master data.
                    if (!hasMasterData) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Error, show a message
                    Context context = getApplicationContext();
                    AppUtils.showToast(MyMasters.this, R.string.something_went_wrong, context, Toast.LENGTH_LONG);
                }
            }

        }

    }

    // Delete the selected master on the server
    public class DeleteMasterTask extends AsyncTask<Void, Void, Void> {
        /**
         * Outer activity reference for the RemoveMasterRunnable built from this task.
         */
        public final MyMasters masters = MyMasters.this;

        public final String deleteUrl = AppUtils.buildUrl(MyMasters.this, R.string.app_url, new StringBuilder(), "/wp-json/master/delete/");
        /**
         * Filled only when the server answers with status false; it stays null after a missing
         * body, a missing status or a parse error.
         */
        public String errorMessage;

        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... arg0) {
            ServicePoster sh = new ServicePoster();
            // Making a request to url and getting response
            try {
                // The body is the master JSON that loadMasters stored in the selected item.
                JSONObject message = new JSONObject(selectedMaster.masterJson);

                String[] response = sh.postRequest(deleteUrl, message, context, activity);
                if (response[1] == null) {
                    status = false;
                } else {
                    JSONObject jsonObject = new JSONObject(response[1]);
                    // A response without "status" is treated as failure.
                    if (!jsonObject.has("status")) {
                        status = false;
                        Log.e("ServiceHandler", "Couldn't get any data from the url");
                    } else {
                        status = jsonObject.getBoolean("status");
                        if (!status) {
                            // getString throws when "message" is absent, and the catch sets status
                            // false.
                            errorMessage = jsonObject.getString("message");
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

        public void onPostExecute(Void result) {
            super.onPostExecute(result);

            // status is a field shared with GetMastersTask; doInBackground above sets it on every
            // path.
            if (status) {
                // Dismiss the dialog
                downloadDialog.dismiss();

                // Success, remove the master and update the list
                activity.runOnUiThread(new RemoveMasterRunnable(this));
            } else {
                // Dismiss the dialog
                downloadDialog.dismiss();

                // Error, show the message from the server
                Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
            }

        }

    }

    /**
     * Reset and counted by loadMasters; non-zero after a network load keeps the 15-second refresh
     * going.
     */
    public int masteringCount = 0;

}
