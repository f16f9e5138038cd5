/*
 * Lets a user send a support message and reports the outcome with a toast. onCreate loads the
 * stored user id, username and email, wires the form fields and hands the send button to a click
 * listener that receives this activity. SendSupportTask then shows a modal dialog and posts the
 * form values plus device and app version details as JSON on a background thread. It records the
 * server's status in requestSucceeded, then on the main thread closes the dialog and either
 * finishes the screen or stays open after a failure toast.
 */
package lorsadex.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.handlers.ServicePoster;
import app.handlers.SubmitClickListener;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONException;
import org.json.JSONObject;
import com.crashlytics.android.Crashlytics;

public class Support extends AppCompatActivity
{
    public Activity activity;
    public Context context;
    public Dialog progressDialog;
    public String message, subject, name, username, email, userId;
    public EditText subjectField, messageField, nameField;
    public Button sendButton;
    public TextView processingMessageView;
    public boolean requestSucceeded;
    public Toolbar toolbar;

    /**
     * Starts each instance in the failed state, so a first task that throws before setting a
     * result reports failure.
     */
    public Support()
    {
        requestSucceeded = false;
    }

    /**
     * Replaces this screen with the FAQ screen using a fade, and finish removes Support from the
     * back stack so Back does not return here.
     */
    public void Faq(View view)
    {
        startActivity(new Intent(this, Faq.class));
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar can return null; the exception is logged to Crashlytics and the
        // screen still loads, just without the Up arrow.
        try
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker tracker = application.getTracker();

        // Sets the screen name to the activity title so the screen-view hit sent next is recorded
        // under it.
        tracker.set("&cd", getResources().getString(R.string.title_activity_support));
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        //Retrieve from preferences, user's info
        SharedPreferences sharedpreferences = getSharedPreferences("user_data", Context.MODE_PRIVATE);
        // Missing keys fall back to empty strings, so these fields are never null and an unknown
        // user is sent as "".
        userId = sharedpreferences.getString("user_id", "");
        username = sharedpreferences.getString("username", "");
        email = sharedpreferences.getString("email", "");

        log("User; " + userId + " Email: " + email);

        // Kept as fields so the inner task can pass them to the poster from its background thread.
        context = this;
        activity = this;

        subjectField = findViewById(R.id.etSubject);
        messageField = findViewById(R.id.etMessage);
        sendButton = findViewById(R.id.ibSend);
        nameField = findViewById(R.id.etName);

        // The listener gets this activity, giving it access to the public form fields and to
        // SendSupportTask.
        sendButton.setOnClickListener(new SubmitClickListener(Support.this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toolbar Up arrow closes the screen; every item, including Up, still goes on to the
        // default handling.
        if(item.getItemId() == android.R.id.home)
        {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * An inner class, so it reads and writes the enclosing activity's fields; create a new
     * instance for each send, since an AsyncTask instance can execute only once.
     */
    public class SendSupportTask extends AsyncTask<Void, Void, Void>
    {
        public final String url;
        public JSONObject requestBody;

        public SendSupportTask()
        {
            // The endpoint is the app_url resource with the support route appended.
            url = getString(R.string.app_url) + "/wp-json/master/support/";
            requestBody = new JSONObject();
        }

        @Override
        public void onPreExecute()
        {
            super.onPreExecute();

            progressDialog = new Dialog(Support.this, R.style.MyDialogTheme);
            progressDialog.setContentView(R.layout.processing_dialog);
            // Not cancelable, so the user cannot dismiss it or touch the form until onPostExecute
            // closes it.
            progressDialog.setCancelable(false);
            processingMessageView = progressDialog.findViewById(R.id.tvMessage);

            processingMessageView.setText(getString(R.string.please_wait));

            progressDialog.show();
        }

        @Override
        public Void doInBackground(Void... voids)
        {
            ServicePoster poster = new ServicePoster();

            try
            {
                // The installed build's versionCode goes into the request; looking up a package
                // name that is not found throws NameNotFoundException, handled below.
                PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                int versionCode = packageInfo.versionCode;
                int sdk = Build.VERSION.SDK_INT;
                String deviceName = android.os.Build.MODEL;
                String androidVersion = android.os.Build.VERSION.RELEASE;

                // subject, message and name are sent as they stand when the task runs, alongside
                // the stored user data.
                requestBody.put("subject", subject);
                requestBody.put("message", message);
                requestBody.put("user_id", userId);
                requestBody.put("email", email);
                requestBody.put("username", username);
                requestBody.put("name", name);
                requestBody.put("sdk", sdk);
                requestBody.put("device", deviceName);
                requestBody.put("version", androidVersion);
                requestBody.put("versionCode", versionCode);

                // Index 1 of the returned array is read as the response body; null there counts as
                // failure without any parsing.
                String responseStrings[] = poster.postRequest(url, requestBody, context, activity);

                if (responseStrings[1] == null)
                {
                    requestSucceeded = false;
                }
                else
                {
                    // Example: a body of {"status":true} sets requestSucceeded true, while
                    // {"status":false} or a body with no status key sets it false.
                    JSONObject jsonResponse = new JSONObject(responseStrings[1]);

                    if (jsonResponse.has("status"))
                    {
                        requestSucceeded = jsonResponse.getBoolean("status");
                    }
                    else
                    {
                        requestSucceeded = false;
                    }

                    log("json response: " + jsonResponse);
                }
            }
            catch (JSONException e)
            {
                // A put or parse error is logged and reported, and requestSucceeded keeps whatever
                // value it already had.
                e.printStackTrace();
                Crashlytics.logException(e);
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
                Crashlytics.logException(e);
            }


            return null;
        }

        @Override
        public void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
            // Runs on the main thread after doInBackground; the dialog is closed first so it does
            // not cover the result toast.
            if(progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
            if(requestSucceeded)
            {
                Toast.makeText(getApplicationContext(), getString(R.string.support_message_sent), Toast.LENGTH_LONG).show();
                // Success closes the form; on failure it stays open with the typed text so the
                // user can try again.
                finish();
            }
            else
            {
                Toast.makeText(getApplicationContext(), getString(R.string.support_message_failed), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Prints out messages to the LogCat
     *
     * @param msg message non-null string
     */
    public final void log(String msg)
    {
        // Every entry shares the StudioApp tag and a Support prefix, so this screen's lines can be
        // filtered in LogCat.
        Log.d("StudioApp", "Support######" + msg);
    }
}
