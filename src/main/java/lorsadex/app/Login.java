/*
 * Signs a user in by posting the app version, username and password to a token endpoint under the
 * app URL, then saves the reply in the "user_data" preferences and opens UploadToServer. onCreate
 * empties "user_data", so any earlier session is gone once this screen is created, and it hands
 * the login button to a LoginClickListener. LoginTask runs in three steps: onPreExecute shows a
 * blocking dialog, doInBackground sends the request and copies the reply into the activity's
 * fields, and onPostExecute reads those fields to either store the session or show a toast. The
 * activity and the task share state only through the outer public fields.
 */
package lorsadex.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import app.handlers.LoginClickListener;
import app.handlers.ServicePoster;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppCompatActivity {
    /**
     * Shared with LoginTask: username and password must be set before the task runs, and the other
     * values are filled in from the server reply.
     */
    public String username, message, cookie, token, password, email,userId;
    public Context context;
    public Activity activity;
    /**
     * Set only by doInBackground, and read by onPostExecute to choose between saving the session
     * and showing the error toast.
     */
    public boolean loggedIn = false;
    public EditText usernameField,passwordField;
    public Button loginButton;
    public Dialog dialog;
    public boolean freeMaster;
    public JSONObject subscription;
    public JSONObject singleMaster;
    public int lastFreeMaster;
    public TextView messageView;
    /**
     * Finishes this screen after starting the next one, so Back does not lead back to the login
     * form; Register below works the same way.
     */
    public void ForgotPassWord(View v){
        startActivity(new Intent(Login.this,ForgotPassWord.class));
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }
    public void Register(View v){
        startActivity(new Intent(Login.this,RegisterWoo.class));
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_login_new);
        Tracker mTracker = ((AnalyticsApplication)  getApplication()).getTracker();
        // Screen name for Google Analytics reports.
        mTracker.set("&cd",getResources().getString(R.string.title_activity_login));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // Clearing happens on every create, including a re-creation of this activity, so stale
        // tokens and subscription data never survive a visit to the login screen.
        SharedPreferences userDetails = getSharedPreferences("user_data", MODE_PRIVATE);
        SharedPreferences.Editor edit = userDetails.edit();
        edit.clear();
        edit.apply();
        context = this;
        activity = this;
        usernameField = (EditText) findViewById(R.id.etUsername);
        passwordField = (EditText) findViewById(R.id.etPassword);
        loginButton = (Button) findViewById(R.id.ibLogin);

        // Uses the default typeface for the password field and masks the typed characters.
        passwordField.setTypeface(Typeface.DEFAULT);
        passwordField.setTransformationMethod(new PasswordTransformationMethod());
        loginButton.setOnClickListener(new LoginClickListener(this));
    }

    public final void log(String message) {
        Log.d("MyApp", "Login######" + message);
    }

    /**
     * Async task class to get json by making HTTP call
     */
    public class LoginTask extends AsyncTask<Void, Void, Void> {

        /**
         * Built when the task is constructed, as <app_url>/wp-json/jwt-auth/v1/token;
         * onPostExecute also uses it to look up the cookie for that address.
         */
        public final String url = Login.this.getResources().getString(R.string.app_url) + "/wp-json/jwt-auth/v1/token";
        public JSONObject requestBody = new JSONObject();

        @Override
        public Void doInBackground(Void... arg0) {
            // Creating service handler class instance
            ServicePoster sh = new ServicePoster();
            // Starts each attempt as not logged in, so only a reply carrying a token can turn it
            // true.
            loggedIn = false;

            // If the version lookup fails, the error is logged and the request still goes out,
            // just without a "version" entry.
            try {
                int versionCode = Login.this.getPackageManager().getPackageInfo(Login.this.getPackageName(), 0).versionCode;
                requestBody.put("version", versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            } catch (JSONException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
            try {
                requestBody.put("username", username);
                requestBody.put("password", password);
                // Making a request to url and getting response
                String[] res = sh.postRequest(url, requestBody, context, activity);
                Crashlytics.setString("username", username);
                // Preset to the generic text, so a reply that breaks JSON parsing still leaves a
                // message for the toast.
                message = getResources().getString(R.string.something_went_wrong);
                // Get the user object from the JSON response
                JSONObject msg = new JSONObject(res[1]);
                // The presence of "token" decides success, but every field read below is required:
                // if "single_master" is absent, for example, a JSONException jumps to the catch,
                // loggedIn goes back to false and the generic message is shown.
                if (msg.has("token")) {
                    loggedIn = true;
                    userId = msg.getString("user_id");
                    Crashlytics.setString("user_id",userId);
                    token = msg.getString("token");
                    username = msg.getString("user_nicename");
                    email = msg.getString("user_email");
                    msg.getBoolean("update");
                    lastFreeMaster = msg.getInt("last_free_master");
                    singleMaster = msg.getJSONObject("single_master");
                    subscription = msg.getJSONObject("user_subscription");
                    freeMaster = msg.getBoolean("free_master");

                } else if (msg.has("message")) {
                    // The server's own error text is shown to the user as is.
                    message = msg.getString("message");
                } else {
                    message = getResources().getString(R.string.something_went_wrong);
                }
            } catch (JSONException e) {
                // A reply missing a field is no log-in.
                loggedIn = false;
                e.printStackTrace();
                Crashlytics.logException(e);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The dialog always exists here because onPreExecute creates it before the background
            // step.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            if (loggedIn) {
                CookieManager cookieManager = CookieManager.getInstance();
                // Reads the cookie stored for the token URL from the shared WebView cookie store.
                cookie = cookieManager.getCookie(url);
                SharedPreferences userDetails = getSharedPreferences("user_data", MODE_PRIVATE);
                SharedPreferences.Editor edit = userDetails.edit();
                log("email: " + email);
                edit.putString("user_id", userId);
                edit.putString("username", username);
                edit.putString("email", email);
                edit.putString("cookie", cookie);
                // The password is not kept; one stored by an earlier version goes.
                edit.remove("pass");
                edit.putString("bearer", token);
                // Stored as JSON text; MyAccount parses "subscription" back to label the plan.
                edit.putString("subscription", subscription.toString());
                edit.putString("single_master", singleMaster.toString());
                edit.putInt("last_free_master", lastFreeMaster);
                edit.putBoolean("free_master", freeMaster);
                edit.apply();
                Intent intent = new Intent(Login.this, UploadToServer.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                // Finishing removes the login screen, so Back from UploadToServer does not return
                // here.
                finish();
            } else {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
        }


        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Non-cancellable, so the user cannot dismiss it while the request runs; onPostExecute
            // closes it.
            dialog = new Dialog(Login.this, R.style.MyDialogTheme);
            dialog.setContentView(R.layout.processing_dialog);
            dialog.setCancelable(false);
            messageView = (TextView) dialog.findViewById(R.id.tvMessage);
            messageView.setText(Login.this.getResources().getString(R.string.please_wait));
            dialog.show();
        }

    }
}
