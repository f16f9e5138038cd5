/*
 * Collects a name, username, email and password, and registers an account through a JSON POST to
 * the site's register endpoint. onCreate wipes the "user_data" preferences, prepares a
 * non-cancelable wait dialog and the input views, and hands the register button to
 * SignUpClickListener. RegisterTask sends the activity's username, firstName, email and password
 * fields, which must be assigned before it executes. On success it stores user_id, username, email
 * and the site cookie in "user_data" and moves to Activation; otherwise it shows a toast with the
 * message it ended up with.
 */
package lorsadex.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import app.handlers.ServicePoster;
import app.handlers.SignUpClickListener;

import org.json.JSONException;
import org.json.JSONObject;
import core.util.common.helpers.AppUtils;
import com.crashlytics.android.Crashlytics;

public class RegisterWoo extends AppCompatActivity {
    public String cookie;
    public String userId;
    public Context context;
    public Activity activity;
    public Button registerButton;

    public EditText emailInput;

    public EditText passwordInput;

    public Dialog processingDialog;
    public TextView messageView;
    public EditText nameInput;
    public EditText usernameInput;
    public String username;
    public String firstName;
    public String email;
    public String password;

    /**
     * Switches to the login screen with a fade and finishes this one, so Back does not return to
     * the form.
     */
    public void Login(View view) {
        Intent intentLogin = new Intent(RegisterWoo.this, Login.class);
        startActivity(intentLogin);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_new);
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker mTracker = application.getTracker();
        mTracker.set("&cd", getResources().getString(R.string.title_activity_register));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // Any stored user id, name, email or cookie is wiped when the screen opens, so a failed
        // registration leaves no earlier session behind.
        SharedPreferences sPref = getSharedPreferences("user_data", MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        ed.clear();
        ed.apply();
        processingDialog = new Dialog(this, R.style.MyDialogTheme);
        processingDialog.setContentView(R.layout.processing_dialog);
        processingDialog.setCancelable(false);
        messageView = (TextView) processingDialog.findViewById(R.id.tvMessage);
        messageView.setText(getResources().getString(R.string.please_wait));
        nameInput = (EditText) findViewById(R.id.etName);
        usernameInput = (EditText) findViewById(R.id.etUsername);
        emailInput = (EditText) findViewById(R.id.etEmail);
        passwordInput = (EditText) findViewById(R.id.etPassword);
        registerButton = (Button) findViewById(R.id.ibRegister);
        passwordInput.setTypeface(Typeface.DEFAULT);
        passwordInput.setTransformationMethod(new PasswordTransformationMethod());
        context = this;
        activity = this;

        registerButton.setOnClickListener(new SignUpClickListener(this));


    }

    public class RegisterTask extends AsyncTask<Void, Void, Void> {
        public final String url = AppUtils.buildUrl(RegisterWoo.this,R.string.app_url,new StringBuilder(), "/wp-json/master/register/");
        /**
         * Each task builds its own body, and an AsyncTask can be executed only once, so every
         * registration attempt needs a fresh RegisterTask.
         */
        public JSONObject requestBody = new JSONObject();
        public String[] responseParts;
        public String message;
        /**
         * Starts false for each task, so a body that fails to parse leaves the outcome a failure.
         */
        public boolean succeeded;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            processingDialog.show();
        }

        @Override
        public Void doInBackground(Void... params) {

            // All whitespace is removed, including any inside the address. The result is written
            // back to the field, so the stored email matches the one sent.
            email = email.replaceAll("\\s", "");
            try {
                requestBody.put("first_name", firstName);
                requestBody.put("user_login", username);
                requestBody.put("user_email", email);
                requestBody.put("user_pass", password);
            } catch (JSONException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }

            // The password is left out of the logged data.
            JSONObject loggedBody = new JSONObject();
            try {
                // Copies only the three named keys into a new object, leaving user_pass out; any
                // names absent from requestBody are skipped.
                loggedBody = new JSONObject(requestBody, new String[]{"first_name", "user_login", "user_email"});
            } catch (JSONException e) {
                e.printStackTrace();
            }
            logDebug("Data sent: " + loggedBody);

            ServicePoster sh = new ServicePoster();

            // Index 0 of the result is the response code and index 1 is the body.
            responseParts = sh.postRequest(url, requestBody,context,activity);
            try {
                // The generic message is set first, so any outcome that assigns no other message
                // reports it, such as a body with neither "status" nor "errors".
                message = getResources().getString(R.string.something_went_wrong);
                Crashlytics.setString("username", username);
                Crashlytics.setString("email", email);
                Crashlytics.setString("response", responseParts[1]);
                Crashlytics.setString("responseCode", responseParts[0]);

                // A body that is not a JSON object throws here and lands in the catch with
                // succeeded still false.
                JSONObject jsonObject = new JSONObject(responseParts[1]);
                succeeded = false;
                if (jsonObject.has("status")) {
                    // getBoolean takes a boolean or the text "true" or "false"; any other value
                    // throws into the catch.
                    succeeded = jsonObject.getBoolean("status");
                    if (succeeded) {
                        userId = jsonObject.getString("user_id");
                        logDebug("ID:" + userId);

                        CookieManager cookieManager = CookieManager.getInstance();
                        // The cookie is read from the shared WebView cookie store for the register
                        // URL, and it is null when none is stored there.
                        cookie = cookieManager.getCookie(url);
                        SharedPreferences sPref = getSharedPreferences("user_data", MODE_PRIVATE);
                        SharedPreferences.Editor ed = sPref.edit();
                        // The clear is applied on its own, then the same editor takes the four new
                        // values in a second apply, so "user_data" holds only this account.
                        ed.clear();
                        ed.apply();
                        ed.putString("user_id", userId);
                        ed.putString("username", username);
                        ed.putString("email", email);
                        ed.putString("cookie", cookie);
                        ed.apply();

                    } else {
                        message = jsonObject.getString("message");
                    }

                } else if (jsonObject.has("errors")) {
                    // A body with an "errors" key but no "status" gets this fixed text in place of
                    // the generic one.
                    message = "Error: Couldn't complete registration, Username or Password may be already in use";
                }

            } catch (JSONException e) {
                message = getResources().getString(R.string.something_went_wrong);
                e.printStackTrace();
                Crashlytics.logException(e);
            }

            return null;
        }


        @Override
        public void onPostExecute(Void v) {
            super.onPostExecute(v);
            // Runs on the UI thread after doInBackground, and it dismisses the dialog before
            // either outcome.
            processingDialog.dismiss();
            if (succeeded) {
                Intent intent = new Intent(RegisterWoo.this, Activation.class);
                // The password goes to Activation in memory only, never into the preferences.
                intent.putExtra("pass", password);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                finish();
            } else {
                // The toast shows the server's message, the "errors" text or the generic one,
                // whichever doInBackground left in message.
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        }
    }
public final void logDebug(String message){
    AppUtils.logWithTag("Register######", message,"LorsaDex");
}

}
