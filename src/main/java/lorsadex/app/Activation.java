/*
 * Activates a newly registered account against the server. The screen shows the activation message
 * for the stored email. An incoming view link carrying u_id and passkey, or any later return to
 * the screen, starts ActivateTask, which posts the user id, passkey and password. When the reply
 * has a token, it saves the session into the "user_data" preferences and moves on to
 * UploadToServer. SendActivationTask posts the user id to the send-activation endpoint. Both tasks
 * share the activated flag and the single dialog field, and each task replaces that dialog before
 * showing its progress dialog.
 */
package lorsadex.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import core.util.common.helpers.AppUtils;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import app.handlers.ActivationClickListener;
import app.handlers.ServicePoster;

import org.json.JSONException;
import org.json.JSONObject;

public class Activation extends AppCompatActivity {

    public String email;
    public String password;
    public String username;
    /**
     * Session cookie, loaded from preferences and replaced from the WebView cookie store after a
     * successful activation.
     */
    public String cookie;
    public String userId;
    /**
     * User id read from the u_id query parameter of an activation link.
     */
    public String userIdParam;
    /**
     * Passkey from the activation link; it stays empty when the screen was opened without one.
     */
    public String passkey;
    public Context context;
    public Activity activity;
    public Dialog dialog;
    public TextView messageView;
    public TextView activationText;
    /**
     * Result of the most recent task, written on the background thread and read in onPostExecute.
     */
    public boolean activated = false;
    public Button sendButton;
    /**
     * Lets onResume skip the call that directly follows onCreate.
     */
    public Boolean firstResume = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activation);
        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker mTracker = application.getTracker();
        mTracker.set("&cd", getResources().getString(R.string.title_activity_activation));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Session data saved by earlier screens; missing keys read as empty strings.
        SharedPreferences sharedUserPref = getSharedPreferences("user_data", MODE_PRIVATE);

        //Check for deeplink uri in Intent
        Intent def_intent = getIntent();
        String action = def_intent.getAction();
        // Defaults to empty so an activation retried from onResume sends an empty passkey rather
        // than null.
        passkey = "";

        context = this;
        activity = this;

        activationText = (TextView) findViewById(R.id.tvActivation);
        sendButton = (Button) findViewById(R.id.bSend);
        userId = sharedUserPref.getString("user_id", "");
        username = sharedUserPref.getString("username", "");
        email = sharedUserPref.getString("email", "");
        // Handed on by RegisterWoo; the password is never stored.
        password = def_intent.getStringExtra("pass");
        cookie = sharedUserPref.getString("cookie", "");

        log(AppUtils.messageBuilder("user_id: ").append(userId).append(" email: ").append(email).append(" user name: ").append(username).toString());
        String plainText = this.getResources().getString(R.string.activation_message);
        // The activation_message resource is a format string whose first placeholder receives the
        // email.
        activationText.setText(String.format(plainText, email));

        // This dialog is built but not shown here; each task's onPreExecute replaces it with a new
        // one.
        dialog = new Dialog(this, R.style.MyDialogTheme);
        dialog.setContentView(R.layout.processing_dialog);
        dialog.setCancelable(false);

        // When the screen is opened from an activation link, the link's query supplies the user id
        // and passkey.
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri data = def_intent.getData();
            log("Data " + data);
            userIdParam = data.getQueryParameter("u_id");
            log(AppUtils.messageBuilder("u_id: ").append(userIdParam).toString());
            // The link is accepted when its u_id matches the stored id or no id is stored yet. A
            // stored id that equals the link's, or an empty one, starts activation; any other
            // stored id only shows the mismatch toast.
            if (userId.equals(userIdParam) || userId.length() == 0) {
                // Adopting the link's id covers the case where this device has no stored id.
                userId = userIdParam;
                passkey = data.getQueryParameter("passkey");
                log(AppUtils.messageBuilder("passkey received: ").append(passkey != null && !passkey.isEmpty()).toString());
                new ActivateTask().execute();
            } else {
                Toast.makeText(getApplicationContext(), "This activation link is for a different account", Toast.LENGTH_LONG).show();
            }
        }
        // The send button's handler receives this activity.
        this.sendButton.setOnClickListener(new ActivationClickListener(this));
    }

    /**
     * Static accessors let the inner tasks and outside handlers read and replace the dialog field.
     */
    public static Dialog getDialog(Activation activation) {

        return activation.dialog;
    }

    public static void dismissDialog(Activation activation) {

        // Only a showing dialog is dismissed, so calling this when no dialog is up does nothing.
        if (activation.dialog != null && activation.dialog.isShowing()) {
            activation.dialog.dismiss();
        }
    }

    /**
     * Opens ForgotPassWord and finishes this screen, so Back skips activation.
     */
    public void ForgotPassWord(View view) {
        startActivity(new Intent(this, ForgotPassWord.class));
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        this.finish();
    }

    @Override
    public void onDestroy() {

        // A progress dialog still showing when the activity is destroyed is closed here so it does
        // not outlive the window it belongs to.
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        log("onResume is run");
        // onResume also runs right after onCreate. Skipping that first call means activation is
        // retried only when the user comes back to the screen, using whatever userId, passkey and
        // password are held.
        if (!this.firstResume) {
            new ActivateTask().execute();
        }
        this.firstResume = false;
    }

    /**
     * Opens Login and finishes this screen.
     */
    public void Login(View view) {
        startActivity(new Intent(this, Login.class));
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        this.finish();
    }

    public static Dialog setDialog(Activation activation, Dialog dialog) {

        activation.dialog = dialog;

        return dialog;
    }

    public static void logMessage(Activation activation, String message) {

        activation.log(message);
    }

    /**
     * Every log from this screen passes this same tag.
     */
    public final void log(String message) {

        AppUtils.logWithTag("Activation######", message, "LorsaDex");
    }

    /**
     * Posts the current userId to the send-activation endpoint and shows the message from the
     * reply.
     */
    public class SendActivationTask extends AsyncTask<Void, Void, Void> {

        /**
         * Built from the app_url resource plus the endpoint path when the task is constructed.
         */
        public final String activationUrl = AppUtils.buildUrl(Activation.this, R.string.app_url, new StringBuilder(),
                "/wp-json/master/send-activation");
        public JSONObject requestBody = new JSONObject();
        public String message = "";

        @Override
        public Void doInBackground(Void... args) {
            String response = "";
            ServicePoster servicePoster = new ServicePoster();
            try {
                Activation.this.getPackageManager().getPackageInfo(Activation.this.getPackageName(), 0);
                this.requestBody.put("user_id", Activation.this.userId);
                // The second element of the postRequest result is taken as the reply text; null
                // means no usable reply.
                response = servicePoster.postRequest(this.activationUrl, this.requestBody, Activation.this.context, Activation.this.activity)[1];
                logMessage(Activation.this, "Response: " + response);
                if (response == null) {
                    Activation.this.activated = false;
                } else {
                    Crashlytics.setString("response", response);
                    Crashlytics.setString("username", Activation.this.username);
                    JSONObject jsonObject = new JSONObject(response);
                    // When status is present, the flag takes its value and message is required; a
                    // missing message throws, is caught below and leaves message empty. Here true
                    // only reports that the request succeeded, yet it is stored in the same
                    // activated flag that ActivateTask uses.
                    if (jsonObject.has("status")) {
                        Activation.this.activated = jsonObject.getBoolean("status");
                        this.message = jsonObject.getString("message");
                    } else {
                        Activation.this.activated = false;
                        if (jsonObject.has("message")) {
                            this.message = jsonObject.getString("message");
                        }
                    }
                }
            } catch (JSONException e) {
                // A JSON error leaves activated at whatever it was before.
                e.printStackTrace();
                Crashlytics.logException(e);
            } catch (PackageManager.NameNotFoundException ex) {
                ex.printStackTrace();
                Crashlytics.logException(ex);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            Activation.dismissDialog(Activation.this);
            if (Activation.this.activated) {
                Toast.makeText(Activation.this.getApplicationContext(), this.message, Toast.LENGTH_LONG).show();
            } else {
                // When the server sends no message, a generic error string is shown instead.
                if (this.message == null || this.message.isEmpty()) {
                    AppUtils.showToast(Activation.this, R.string.something_went_wrong, Activation.this.getApplicationContext(), Toast.LENGTH_LONG);
                } else {
                    Toast.makeText(Activation.this.getApplicationContext(), this.message, Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // A new dialog replaces the field on each run, so dismissDialog always closes the one
            // this task showed.
            setDialog(Activation.this, new Dialog(Activation.this, R.style.MyDialogTheme));
            getDialog(Activation.this).setContentView(R.layout.processing_dialog);
            getDialog(Activation.this).setCancelable(false);
            Activation.this.messageView = (TextView) getDialog(Activation.this).findViewById(R.id.tvMessage);
            AppUtils.setTextFromResource(Activation.this, R.string.please_wait, Activation.this.messageView);
            getDialog(Activation.this).show();
        }
    }

    /**
     * Posts the user id, passkey and password to the activate endpoint. A reply with a token
     * counts as success, and its session data is saved before moving to UploadToServer.
     */
    public class ActivateTask extends AsyncTask<Void, Void, Void> {

        public final String url = AppUtils.buildUrl(Activation.this, R.string.app_url, new StringBuilder(),
                "/wp-json/master/activate/");
        public JSONObject requestBody = new JSONObject();
        public String errorMessage = "";
        /**
         * These values are copied from the reply in the background and written to preferences in
         * onPostExecute.
         */
        public JSONObject subscription;
        public JSONObject singleMaster;
        public String token;
        public int lastFreeMaster;
        public boolean freeMaster;

        @Override
        public Void doInBackground(Void... args) {
            String response;
            ServicePoster servicePoster = new ServicePoster();
            try {
                Activation.this.getPackageManager().getPackageInfo(Activation.this.getPackageName(), 0);
                requestBody.put("user_id", Activation.this.userId);
                // Android's JSONObject.put drops the key when the value is null, so a missing
                // password extra simply leaves password out of the request.
                requestBody.put("passkey", Activation.this.passkey);
                requestBody.put("password", Activation.this.password);
                response = servicePoster.postRequest(this.url, this.requestBody, Activation.this.context, Activation.this.activity)[1];
                logMessage(Activation.this, "Response received: " + (response != null));
                if (response == null) {
                    Activation.this.activated = false;
                } else {
                    JSONObject jsonObject = new JSONObject(response);
                    // The bearer is left out of the logged and reported reply.
                    JSONObject loggedReply = new JSONObject(response);
                    loggedReply.remove("token");
                    Crashlytics.setString("response", loggedReply.toString());
                    Crashlytics.setString("username", Activation.this.username);
                    // A token marks success, and every other field is then required. A missing
                    // field throws, and the catch turns the result back into a failure even though
                    // activated was set true first.
                    if (jsonObject.has("token")) {
                        Activation.this.activated = true;
                        Activation.this.userId = jsonObject.getString("user_id");
                        this.token = jsonObject.getString("token");
                        Activation.this.username = jsonObject.getString("user_nicename");
                        Activation.this.email = jsonObject.getString("user_email");
                        this.lastFreeMaster = jsonObject.getInt("last_free_master");
                        this.singleMaster = jsonObject.getJSONObject("single_master");
                        this.subscription = jsonObject.getJSONObject("user_subscription");
                        this.freeMaster = jsonObject.getBoolean("free_master");
                        if (Activation.this.email == null) {
                            Activation.this.activated = false;
                        }
                    } else if (jsonObject.has("status")) {
                        // Without a token, the status field decides, and the server message is
                        // kept only when it reports failure.
                        Activation.this.activated = jsonObject.getBoolean("status");
                        if (!Activation.this.activated) {
                            this.errorMessage = jsonObject.getString("message");
                        }
                    }
                    logMessage(Activation.this, "json response: " + loggedReply);
                }
            } catch (JSONException e) {
                // A reply missing a field activates nothing.
                Activation.this.activated = false;
                e.printStackTrace();
                Crashlytics.logException(e);
            } catch (PackageManager.NameNotFoundException ex) {
                ex.printStackTrace();
                Crashlytics.logException(ex);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            Activation.dismissDialog(Activation.this);
            if (Activation.this.activated) {
                // The server's session cookie for the activate URL is taken from the shared
                // WebView cookie store.
                android.webkit.CookieManager cookieManager = CookieManager.getInstance();
                Activation.this.cookie = cookieManager.getCookie(this.url);
                logMessage(Activation.this, AppUtils.messageBuilder("Cookie set: ").append(Activation.this.cookie != null).toString());
                SharedPreferences.Editor editor = Activation.this.getSharedPreferences("user_data", MODE_PRIVATE).edit();
                logMessage(Activation.this, AppUtils.messageBuilder("Bearer received; email: ").append(Activation.this.email).toString());
                // These keys form the stored session that LogoutListener later clears.
                editor.putString("cookie", Activation.this.cookie);
                editor.putString("bearer", this.token);
                editor.putString("user_id", Activation.this.userId);
                editor.putString("username", Activation.this.username);
                editor.putString("email", Activation.this.email);
                editor.putString("subscription", this.subscription.toString());
                editor.putString("single_master", this.singleMaster.toString());
                editor.putInt("last_free_master", this.lastFreeMaster);
                editor.putBoolean("free_master", this.freeMaster);
                // apply saves asynchronously, but the values are visible in memory before
                // UploadToServer starts.
                editor.apply();
                Intent mainIntent = new Intent(Activation.this, UploadToServer.class);
                Activation.this.startActivity(mainIntent);
                Activation.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                // Finishing removes activation from the back stack.
                Activation.this.finish();
            } else {
                // Failures with no server message fall back to the generic something_went_wrong
                // text.
                if (this.errorMessage == null || this.errorMessage.isEmpty()) {
                    AppUtils.showToast(Activation.this, R.string.something_went_wrong, Activation.this.getApplicationContext(), Toast.LENGTH_LONG);
                } else {
                    Toast.makeText(Activation.this.getApplicationContext(), this.errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Same dialog handling as SendActivationTask: a fresh, non-cancelable please-wait
            // dialog replaces the field.
            setDialog(Activation.this, new Dialog(Activation.this, R.style.MyDialogTheme));
            getDialog(Activation.this).setContentView(R.layout.processing_dialog);
            getDialog(Activation.this).setCancelable(false);
            Activation.this.messageView = (TextView) getDialog(Activation.this).findViewById(R.id.tvMessage);
            AppUtils.setTextFromResource(Activation.this, R.string.please_wait, Activation.this.messageView);
            getDialog(Activation.this).show();
        }
    }
}
