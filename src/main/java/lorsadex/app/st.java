/*
 * Start-up activity that decides where the user goes next. On creation it reads the stored user
 * data, and with a saved bearer entry it runs InitTask. InitTask posts the app's version code to
 * the init endpoint off the main thread and parses the JSON reply into the activity's public
 * fields. onPostExecute then either saves those fields to the user_data preferences and opens
 * UploadToServer, or shows the message and returns to Login. Without a bearer entry it goes
 * straight to Login.
 */
package lorsadex.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.webkit.CookieManager;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import app.handlers.ServicePoster;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used for initialise of application and headless-user authentication
 */
public class st extends AppCompatActivity {

    /**
     * Filled from the reply's update key only on success; the Boolean is unboxed when saved, which
     * happens only in the success branch.
     */
    public Boolean update;
    /**
     * Read by onPostExecute to pick the next screen; true only when the reply's status is true and
     * every expected key parsed.
     */
    public boolean success = false;
    public Context context;
    public Activity activity;
    public String userId;
    public String bearerToken;
    /**
     * Toast text on failure: the server's message when it sends one, or the connection-failure
     * text when the reply is empty.
     */
    public String message;

    /**
     * Starts as the stored cookie, then is replaced on success by the cookie the CookieManager
     * holds for the init URL.
     */
    public String cookie;

    public boolean freeMaster;

    public int lastFreeMaster;

    public JSONObject singleMaster;

    public JSONObject subscription;

    /**
     * Analytics tracker
     */
    public Tracker mTracker;

    /**
     * Result of ServicePoster; element 1 is treated as the JSON body text.
     */
    public String[] initResponse;

    /**
     * Default methods to log messages for this activity
     *
     * @param msg - message to log
     */
    public final void log(String msg) {
        Log.d("LorsaDex", "st######" + msg);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getTracker();

        // Sets the screen name used for the hit sent on the next line.
        mTracker.set("&cd","st");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        context = this;
        activity = this;

        SharedPreferences preferences = getSharedPreferences("user_data", MODE_PRIVATE);
        cookie = preferences.getString("cookie", "");
        userId = preferences.getString("user_id", "");
        // An empty stored id is skipped so that Crashlytics is given only a real user id.
        if (userId.length()!=0)
            Crashlytics.setUserIdentifier(userId);

        // Only the presence of a saved bearer entry decides between checking the session with
        // InitTask and going to Login.
        if (preferences.contains("bearer")) {
            bearerToken = preferences.getString("bearer", "");
            log("bearer:" + "<redacted>");

            Crashlytics.setString("bearer", "<redacted>");

            new InitTask().execute();
        } else {
            /*
            Go to login
             */
            Intent i = new Intent(this, Login.class);
            startActivity(i);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            // finish removes this start screen from the back stack, so Back from Login does not
            // return here.
            finish();
        }

    }

    public class InitTask extends AsyncTask<Void, Void, Void> {

        public JSONObject requestBody;

        public String url;

        public InitTask() {
            requestBody = new JSONObject();

            // This URL is reused in onPostExecute as the key for the cookie lookup.
            url = st.this.getString(R.string.app_url) + "/wp-json/master/init/";

        }

        @Override
        public Void doInBackground(Void... params) {


            ServicePoster poster = new ServicePoster();

            try {
                // The installed version code is the whole request body; a NameNotFoundException
                // here skips the request and leaves success false.
                int ver = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                requestBody.put("version", ver);

                log("version: " + Integer.toString(ver));

                initResponse = poster.postRequest(url, requestBody, context, activity);

                // A null or empty reply is a network failure (else branch)
                if (initResponse[1] != null && initResponse[1].length() != 0) {
                    JSONObject initResponseObject = new JSONObject(initResponse[1]);
                    // A reply without status leaves success false and message unchanged.
                    if (initResponseObject.has("status")) {
                        success = initResponseObject.getBoolean("status");
                        log("Status:" + success);
                        if (success) {
                            // Any missing key throws JSONException, and the catch below sets
                            // success back to false.
                            userId = initResponseObject.getString("user_id");
                            update = initResponseObject.getBoolean("update");
                            lastFreeMaster = initResponseObject.getInt("last_free_master");
                            singleMaster = initResponseObject.getJSONObject("single_master");
                            subscription = initResponseObject.getJSONObject("user_subscription");
                            freeMaster = initResponseObject.getBoolean("free_master");

                        } else {
                            if (initResponseObject.has("message")) {
                                message = initResponseObject.getString("message");
                            }
                        }
                    }

                } else {
                    success = false;
                    message = "Connection failed, please check your internet connection";
                }
            } catch (JSONException e) {
                // A reply missing a key is no valid session.
                success = false;
                e.printStackTrace();
                Crashlytics.logException(e);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread after doInBackground, so the fields it reads are already
            // filled.
            if (success) {
                Crashlytics.setUserIdentifier(userId);
                CookieManager manager = CookieManager.getInstance();
                cookie = manager.getCookie(url);

                SharedPreferences pref = getSharedPreferences("user_data", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("user_id", userId);
                editor.putBoolean("update", update);
                editor.putString("cookie", cookie);

                // The JSON objects are stored as strings, so readers must parse them back.
                editor.putString("subscription", subscription.toString());
                editor.putString("single_master", singleMaster.toString());
                editor.putInt("last_free_master", lastFreeMaster);
                editor.putBoolean("free_master", freeMaster);
                // apply writes to disk in the background; the in-memory values are visible at once
                // to the next activity.
                editor.apply();

                Intent i = new Intent(st.this, UploadToServer.class);
                startActivity(i);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                finish();
            } else {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                Intent i = new Intent(st.this, Login.class);
                startActivity(i);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                finish();

                log("Cookie not valid, log in again");
            }
        }
    }
}
