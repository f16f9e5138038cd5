/*
 * Logs the user out as soon as the activity is created, with no layout of its own. LogoutTask
 * sends a GET request to the customer logout endpoint in the background, then, whatever the server
 * answered, clears the "user_data" preferences and opens Login. Because the local clearing sits in
 * onPostExecute, the session on the device ends even when the request or its parsing fails.
 */
package lorsadex.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;

import app.handlers.ServiceGetter;

import org.json.JSONException;
import org.json.JSONObject;

public class Logout extends AppCompatActivity {
    public Context context;
    public Activity activity;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        context = this;
        activity = this;
        // Starts the task right away; everything this screen does happens in LogoutTask.
        new LogoutTask().execute();
    }

    /**
     * Async task class to get json by making HTTP call
     */
    public class LogoutTask extends AsyncTask<Void, Void, Void> {

        public final String url = Logout.this.getResources().getString(R.string.app_url) + "/wc-api/v3/customers/logout";
        /**
         * The GET request is sent with an empty body.
         */
        public String requestBody = "";

        @Override
        public Void doInBackground(Void... arg0) {
            // Creating service handler class instance
            ServiceGetter sh = new ServiceGetter();
            try {
                // Making a request to url and getting response
                String[] res = sh.getRequest(url, requestBody, context, activity);
                // The parsed reply is not used; a body that is not JSON is only logged, and logout
                // still goes ahead.
                new JSONObject(res[1]);
            } catch (JSONException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            SharedPreferences userDetails = getSharedPreferences("user_data", MODE_PRIVATE);
            SharedPreferences.Editor edit = userDetails.edit();
            // Runs regardless of the server's outcome, so the stored token, user details and
            // subscription data are always removed before Login opens.
            edit.clear();
            edit.apply();
            Intent intent = new Intent(Logout.this, Login.class);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            // Finishing removes this screen, so Back from Login does not land on an empty
            // activity.
            finish();
        }


        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

    }
}
