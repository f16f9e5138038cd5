/*
 * Shows a user name form and posts that name as JSON to the site's reset-password endpoint from a
 * background task. The task blocks the screen with a wait dialog that cannot be cancelled, makes
 * the request off the UI thread, then toasts the reply's message. When the reply's status is true,
 * it opens Login and closes this screen. The task shares the activity's fields: it reads username,
 * context and activity, and keeps its dialog in dialog.
 */
package lorsadex.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import app.handlers.ForgotPasswordClickListener;
import app.handlers.ServicePoster;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server to reset the password of the account with the user name typed in.
 */
public class ForgotPassWord extends AppCompatActivity {
    public String username;
    public EditText usernameInput;
    public Dialog dialog;
    public Context context;
    public Activity activity;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_forgot_password);
        // context and activity both point at this activity so the inner task can hand them to
        // ServicePoster.
        context = this;
        activity = this;
        usernameInput = (EditText) findViewById(R.id.etUsername);
        findViewById(R.id.bReset).setOnClickListener(new ForgotPasswordClickListener(this));
    }

    /**
     * Default method to log messages for this activity
     *
     * @param message - message to log
     */
    public final void logMessage(String message) {
        Log.d("LorsaDex", "ForgotPassWord######" + message);
    }

    /**
     * Posts the user name to the reset endpoint and shows the server's message; on success the
     * user is sent back to Login.
     */
    public class ResetPasswordTask extends AsyncTask<Void, Void, Void> {

        /**
         * Built from the app_url string resource when the task object is created, so the
         * activity's resources must be available at that point.
         */
        public final String url = ForgotPassWord.this.getResources().getString(R.string.app_url) + "/wp-json/master/reset-password/";
        public String message;
        public boolean success = false;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground; the dialog is kept in the activity's
            // field so onPostExecute can dismiss it.
            dialog = new Dialog(ForgotPassWord.this, R.style.MyDialogTheme);
            dialog.setContentView(R.layout.processing_dialog);
            dialog.setCancelable(false);
            ((TextView) dialog.findViewById(R.id.tvMessage)).setText(getResources().getString(R.string.please_wait));
            dialog.show();
        }

        @Override
        public Void doInBackground(Void... args) {
            // Set first so that a failed parse still leaves a message for the toast, with success
            // still false.
            message = getResources().getString(R.string.something_went_wrong);
            try {
                JSONObject requestBody = new JSONObject();
                requestBody.put("username", username);
                String[] res = new ServicePoster().postRequest(url, requestBody, context, activity);
                logMessage("Response: " + res[1]);
                // The second element of ServicePoster's result is parsed as the JSON reply.
                JSONObject reply = new JSONObject(res[1]);
                // status is read before message, so a reply with a status but no message counts as
                // a success and shows the generic text.
                success = reply.getBoolean("status");
                message = reply.getString("message");
            } catch (JSONException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            dialog.dismiss();
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            // On failure the user stays on this screen with the typed name, and can try again.
            if (success) {
                startActivity(new Intent(ForgotPassWord.this, Login.class));
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                finish();
            }
        }
    }
}
