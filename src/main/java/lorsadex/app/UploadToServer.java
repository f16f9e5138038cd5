package lorsadex.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import app.handlers.DismissDialogClickListener;
import app.handlers.FinishClickListener;
import app.handlers.PickAudioClickListener;
import app.handlers.RateMeController;
import app.handlers.RateMeController.RateMeCallback;
import app.handlers.ResetUploadClickListener;
import app.handlers.ServicePoster;
import app.handlers.TimeUtils;
import app.handlers.UpdateClickListener;
import app.handlers.UploadErrorRunnable;
import app.handlers.UploadThread;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;
import com.crashlytics.android.Crashlytics;

/**
 * This activity allows the user to select an audio file. Then it sends the file to the server
 * to be mastered.
 */
public class UploadToServer extends AppCompatActivity implements RateMeCallback {

    /**
     * This activity as a context
     */
    public Context context;
    /**
     * Boolean indicating whether the last upload or processing step succeeded
     */
    public boolean success = false;
    /**
     * This is the button that opens the file picker
     */
    public ImageButton uploadButton;
    /**
     * The url the webservice is hosted at
     */
    public String uploadUrl = null;
    /**
     * The response from the server
     */
    public JSONObject response;
    /**
     * Boolean indicating whether upload is still happening (or cancelled)
     */
    public boolean uploadInProgress = false;
    /**
     * This task will do the actual uploading
     */
    public UploadFileTask uploadTask;
    /**
     * This task will wait for processing and preview the processed file
     */
    public MasterPreviewTask previewTask;
    /**
     * This dialog is used to prompt the user for something
     */
    public Dialog dialog;
    /**
     * The fallback name of the song file
     */
    public String fileName;
    /**
     * The file URI of the song file selected by the user
     */
    public Uri fileUri;
    /**
     * The user ID of the user currently logged in
     */
    public String userId;
    /**
     * This text view says 'Uploading'
     */
    public TextView uploadingLabel;
    /**
     * This text view says 'Tap to upload your track'
     */
    public TextView tapLabel;
    /**
     * This text view displays the percentage of upload done
     */
    public TextView percentageLabel;
    /**
     * This text view says 'Mastering your track'
     */
    public TextView masteringLabel;
    /**
     * Pretty, circular progress bar for upload progress
     */
    public CircleProgressBar progressBar;
    /**
     * MIME type of JSON
     */
    static final String JSON = "application/json";
    /**
     * Fade-out animation for the tap label
     */
    public Animation fadeOut;
    /**
     * The intro slogans
     */
    public TextView slogan1;
    public TextView slogan2;
    /**
     * Boolean indicating whether the user needs to update the app
     */
    public Boolean updateRequired;
    /**
     * The last free master value from the user data
     */
    public int lastFreeMaster;
    /**
     * Boolean indicating whether the user has a free master available
     */
    public boolean freeMaster;
    /**
     * JSON data describing one-time master purchases
     */
    public JSONObject singleMaster;
    /**
     * Current user subscription data
     */
    public JSONObject subscription;
    /**
     * The master track data returned by the server
     */
    public JSONObject master;
    /**
     * This activity
     */
    public Activity activity;
    /**
     * The toolbar
     */
    public Toolbar toolbar;


    /**
     * This method handles what happens after the user picks an audio file. If the file is correctly selected, it will be used for the upload.
     * @param requestCode A request code
     * @param resultCode  A result code. If valid, the file is correctly selected
     * @param data An intent with information about the file the user selected
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the picker started with startActivityForResult in
        // onRequestPermissionsResult. Any other result is ignored apart from the super call.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            fileUri = data.getData();
            uploadTask = new UploadFileTask();
            uploadTask.execute();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * This method asks the user for confirmation before canceling uploading.
     */
    @Override
    public void onBackPressed() {
        // While a task is running, back asks for confirmation first. Otherwise it simply closes
        // the activity.
        if (uploadInProgress) {
            dialog = new Dialog(context, R.style.MyDialogTheme);
            dialog.setContentView(R.layout.back_dialog);
            TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
            tvTitle.setText(getResources().getString(R.string.cancel_upload));
            dialog.show();
            Button bBack = (Button) dialog.findViewById(R.id.bBack);
            bBack.setOnClickListener(new ResetUploadClickListener(this));
            Button bStay = (Button) dialog.findViewById(R.id.bStay);
            bStay.setOnClickListener(new DismissDialogClickListener(this));
        } else {
            this.finish();
        }
    }

    /**
     * This method is called when this activity is created. It initializes various components
     * @param savedInstanceState A saved state of the app
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_to_server6);
        // A Toolbar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Obtain the shared analytics tracker.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker mTracker = application.getTracker();
        mTracker.set("&cd", getResources().getString(R.string.title_activity_upload_to_server));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        context = this;
        activity = this;
        uploadingLabel = (TextView) findViewById(R.id.tvUploading);
        uploadButton = (ImageButton) findViewById(R.id.ibUpload);
        ImageButton uploadingButton = (ImageButton) findViewById(R.id.ibUploading);
        tapLabel = (TextView) findViewById(R.id.tvTap);
        percentageLabel = (TextView) findViewById(R.id.tvPercentage);
        masteringLabel = (TextView) findViewById(R.id.tvMastering);
        progressBar = (CircleProgressBar) findViewById(R.id.custom_progressBar);
        progressBar.setColor(getResources().getColor(R.color.colorPrimary_80));
        slogan1 = (TextView) findViewById(R.id.tvSlogan1);
        slogan2 = (TextView) findViewById(R.id.tvSlogan2);
        // Build the web service url
        uploadUrl = getResources().getString(R.string.app_url) + "/wp-json/master/upload/";
        // Load the animations
        fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        Animation fadeInDelayed = AnimationUtils.loadAnimation(this, R.anim.fade_in_delayed);
        Animation fadeInMid = AnimationUtils.loadAnimation(this, R.anim.fade_in_mid);
        Animation fadeInLarge = AnimationUtils.loadAnimation(this, R.anim.fade_in_large);
        slogan1.startAnimation(fadeInDelayed);
        slogan2.startAnimation(fadeInMid);
        tapLabel.startAnimation(fadeInLarge);
        // Restore preferences
        SharedPreferences sharedPref = getSharedPreferences("user_data", Context.MODE_PRIVATE);
        // The update flag defaults to false, so a missing preference never blocks the user.
        updateRequired = sharedPref.getBoolean("update", false);
        userId = sharedPref.getString("user_id", "");
        String bearer = sharedPref.getString("bearer", "");
        Crashlytics.setString("user_id", userId);
        // A null failure while starting the web session is recorded and ignored, so the screen
        // still finishes setting up.
        try{
            TimeUtils.initWebSession(context);
        } catch (NullPointerException NPE) {
            NPE.printStackTrace();
            Crashlytics.logException(NPE);
        }
        // Check if the user needs to update
        if (updateRequired) {
            Dialog dialog = new Dialog(context, R.style.MyDialogTheme);
            dialog.setContentView(R.layout.update_dialog);
            dialog.show();
            Button bExit = (Button) dialog.findViewById(R.id.bExit);
            bExit.setOnClickListener(new FinishClickListener(this));
            Button bUpdate = (Button) dialog.findViewById(R.id.bUpdate);
            bUpdate.setOnClickListener(new UpdateClickListener(this));
        } else {
            // Ask the user to rate the app once the launch and day thresholds are reached
            new RateMeController(this)
                    .setLaunchesThreshold(5)
                    .setDaysThreshold(3)
                    .setRemindLaunches(10)
                    .setRemindDays(10)
                    .setStoreChecking(false)
                    .setCallback(this)
                    .setMessage(getResources().getString(R.string.rate_message))
                    .setTitle(getResources().getString(R.string.rate_title))
                    .setYesText(getResources().getString(R.string.rate_yes))
                    .setLaterText(getResources().getString(R.string.rate_later))
                    .setNeverText(getResources().getString(R.string.rate_never))
                    .monitor();
        }
        // The picker listener is attached in both branches, including when the update dialog is
        // showing.
        uploadButton.setOnClickListener(new PickAudioClickListener(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        log("menu pressed");
        if (item.getItemId() == R.id.faq) {
            startActivity(new Intent(this, Faq.class));
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
        if (item.getItemId() == R.id.about) {
            startActivity(new Intent(this, About.class));
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
        if (item.getItemId() == R.id.my_masters) {
            startActivity(new Intent(this, MyMasters.class));
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
        if (item.getItemId() == R.id.upgrade) {
            startActivity(new Intent(this, upgrade.class));
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
        if (item.getItemId() == R.id.my_account) {
            startActivity(new Intent(this, MyAccount.class));
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
        // Logging out clears every stored preference, including the bearer and user id, before
        // returning to Login.
        if (item.getItemId() == R.id.logout) {
            SharedPreferences.Editor editor = getSharedPreferences("user_data", MODE_PRIVATE).edit();
            editor.clear();
            editor.apply();
            Intent intent = new Intent(this, Login.class);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            this.finish();
        }
        if (item.getItemId() == R.id.support) {
            startActivity(new Intent(this, Support.class));
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
        if (item.getItemId() == R.id.tos) {
            startActivity(new Intent(this, TermsOfService.class));
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
        if (item.getItemId() == R.id.dataPolicy) {
            startActivity(new Intent(this, DataPolicy.class));
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
        if (item.getItemId() == R.id.cookies) {
            startActivity(new Intent(this, CookiesPolicy.class));
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
        if (item.getItemId() == R.id.rate) {
            final String appPackageName = this.getPackageName();
            // The market URI is tried first. If no app handles it, the same details page opens as
            // a web link.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                anfe.printStackTrace();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        }
        // Every branch falls through to the super call, so its result is what gets returned for
        // all items.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Invoked when the user makes a choice on permissions
     * @param requestCode A request code
     * @param permissions The required permissions
     * @param grantResults The obtained permissions
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            // Request code 3 is the permission request whose grant opens the audio picker.
            case 3: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent();
                    // The picker accepts any audio MIME type, and its result returns through
                    // onActivityResult with code 1.
                    intent.setType("audio/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(intent, 1);
                } else {
                    Toast.makeText(context, getResources().getString(R.string.need_permissions), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Multi-threading magic for uploading file
     */
    public class UploadFileTask extends AsyncTask<Void, Integer, Void> {

        /** The screen this task uploads for, as the error handlers use it */
        public final UploadToServer server = UploadToServer.this, activity = UploadToServer.this;

        @Override
        public Void doInBackground(Void... v) {
            //check the file name
            Uri returnUri = fileUri;
            String fileName = null;
            // The size the picker gives for the file, or 0 when it gives none
            long fileSize = 0;
            Cursor returnCursor;
            try {
                ContentResolver mContentResolver = context.getContentResolver();
                String scheme = returnUri.getScheme();
                if (scheme.equals(ContentResolver.SCHEME_FILE)) {
                    fileName = returnUri.getLastPathSegment();
                } else if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
                    returnCursor = mContentResolver.query(returnUri, null, null, null, null, null);
                    /*
                     * Get the column indexes of the data in the Cursor,
                     * move to the first row in the Cursor, get the data,
                     * and display it.
                     */

                    if (returnCursor != null) {
                        try {
                            int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                            int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
                            if (returnCursor.moveToFirst()) {
                                fileName = returnCursor.getString(nameIndex);
                                if (sizeIndex >= 0 && !returnCursor.isNull(sizeIndex)) {
                                    fileSize = returnCursor.getLong(sizeIndex);
                                }
                            }
                            returnCursor.close();
                        } catch (NullPointerException NPE) {
                            NPE.printStackTrace();
                            Crashlytics.logException(NPE);
                        }
                    }
                }
            } catch (NullPointerException NPE) {
                NPE.printStackTrace();
                Crashlytics.logException(NPE);
            }
            //the response from the server
            String serverResponse;
            //set upload to false temporarily in case of error
            success = false;
            // If neither the file scheme nor the content query produced a name, the activity's
            // fallback fileName is used for the header and the Content-Disposition.
            if (fileName == null) {
                fileName = UploadToServer.this.fileName;
            }
            DataOutputStream dos;
            String lineEnd = "\r\n";
            String twoHyphens = "--";
            String boundary = "*****";

            // our SharedPreferences
            SharedPreferences sharedPref = getSharedPreferences("user_data", Context.MODE_PRIVATE);
            try {
                InputStream inputStream = getContentResolver().openInputStream(fileUri); //This opens a stream that we can use read the file from the file chosen by the user.
                URL endPoint = new URL(uploadUrl);
                HttpsURLConnection connection = (HttpsURLConnection) endPoint.openConnection();
                // Stream the request body in chunks
                connection.setChunkedStreamingMode(-1);
                // Allow Inputs
                connection.setDoInput(true);
                // Allow Outputs
                connection.setDoOutput(true);
                // Don't use a cached copy.
                connection.setUseCaches(false);
                // Use a post method.
                connection.setRequestMethod("POST");

                // The Authorization header is sent only when a bearer has been stored, so a
                // logged-out session posts without it.
                if (sharedPref.contains("bearer")) {
                    String bearer = sharedPref.getString("bearer", "");
                    // Add the user bearer for authentication
                    connection.setRequestProperty("Authorization", "Bearer " + bearer);
                    log("Bearer: [hidden]");
                }
                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.setRequestProperty("ENCTYPE", "multipart/form-data");
                // The boundary declared here must match the delimiter lines written at the start
                // of the body and the closing delimiter after the file bytes.
                connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
                connection.setRequestProperty("uploadFile", fileName);
                connection.setRequestProperty("Accept", JSON);

                //Basic setup complete, start writing.
                dos = new DataOutputStream(connection.getOutputStream());
                dos.writeBytes(twoHyphens + boundary + lineEnd);
                dos.writeBytes("Content-Disposition: form-data; name=" + '"' + "uploadFile" + '"' + ";filename=" + '"' + fileName + '"' + lineEnd);
                dos.writeBytes(lineEnd);

                //we will keep track of how many bytes have been sent; available() may count only
                // what the stream holds so far, so the picker's size is taken where it is larger.
                long totalBytes = Math.max(fileSize, inputStream.available());
                int bytesSent = 0;
                // an 8k buffer, so that we don't run out of memory.
                int bufferSize = 8192;
                // the input stream will start sending stuff to the buffer with a capacity defined by bufferSize
                byte[] buffer = new byte[bufferSize];
                int bytesRead;
                Log.d("uploadFile", "Starting Sending Content");
                bytesRead = inputStream.read(buffer, 0, bufferSize);
                // as long as data is read and the task isn't cancelled, keep sending it to the webservice.
                while (bytesRead > 0 && !isCancelled()) {
                    // write from the buffer, starting at 0
                    dos.write(buffer, 0, bytesRead);
                    bytesSent += bytesRead;
                    // A stream longer than its known size counts what has been sent as its size.
                    totalBytes = Math.max(totalBytes, bytesSent);
                    // The 100L makes the multiplication run in long arithmetic. With ints,
                    // 25,000,000 bytes sent times 100 is 2,500,000,000, which exceeds the int
                    // range and would wrap. For example, 4,096 of 16,384 bytes gives 25.
                    publishProgress((int) (bytesSent * 100L / totalBytes));
                    log("Percentage = " + bytesSent * 100L / totalBytes);
                    bytesRead = inputStream.read(buffer, 0, bufferSize);
                }
                if (!isCancelled()) {
                    dos.writeBytes(lineEnd);
                    dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
                    inputStream.close();
                    dos.flush();
                    dos.close();
                    // Read the response from the server
                    InputStream is = connection.getInputStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                    StringBuilder sb = new StringBuilder();
                    String line;

                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }

                    serverResponse = sb.toString();
                    is.close();

                    Log.d("uploadFile", "Response is " + serverResponse);
                    Crashlytics.setString("response", serverResponse);
                    //decode the json response, we need to know if the upload succeeded.
                    response = new JSONObject(serverResponse);
                    //if we got status (we should) then judge what to do
                    if (response.has("status")) {
                        success = response.getBoolean("status");
                        master = response.getJSONObject("master");
                    }
                }
            } catch (MalformedURLException ex) {
                Crashlytics.logException(ex);
                ex.printStackTrace();
                (new Thread(new UploadErrorRunnable(this))).start();
                Log.w("Upload file to server", "error: " + ex.getMessage(), ex);
            } catch (Exception ex) {
                UploadThread uploadThread = new UploadThread(this);
                uploadThread.start();
                ex.printStackTrace();
                Crashlytics.logException(ex);
                Log.w("Upload Failed", "Exception : " + ex.getMessage(), ex);
            }
            return null;
        }

        @Override
        public void onProgressUpdate(Integer... progress) {
            // setting progress percentage and layout updates
            progressBar.setProgress(progress[0]);
            percentageLabel.setText(progress[0] + "%");
        }

        @Override
        public void onCancelled(){
            // Clearing the flag on cancel makes MasterPreviewTask skip its request, and its
            // onPostExecute then relaunches this activity.
            uploadInProgress = false;
        }

        @Override
        public void onPostExecute(Void v) {
            super.onPostExecute(v);
            // The mastering step starts only after a successful upload, and it reuses the master
            // object taken from the upload response.
            if (success == true) {
                uploadingLabel.setVisibility(View.GONE);
                percentageLabel.setVisibility(View.GONE);
                showProgressBar();
                masteringLabel.setVisibility(View.VISIBLE);
                previewTask = new MasterPreviewTask();
                previewTask.execute();
            } else {
                // The upload has ended: another file can be picked, and back no longer asks.
                uploadInProgress = false;
                uploadButton.setVisibility(View.VISIBLE);
                Toast.makeText(getApplicationContext(), "There was an error uploading your track, please try another format or contact support", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onPreExecute() {
            tapLabel.startAnimation(fadeOut);
            uploadingLabel.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            // The maximum of 100 matches the whole-number percentages published by doInBackground.
            progressBar.setMax(100);
            progressBar.setProgress(0);
            percentageLabel.setText("0%");
            uploadButton.setVisibility(View.INVISIBLE);
            // This is set on the UI thread before doInBackground starts, so onBackPressed shows
            // the cancel dialog for the whole upload and mastering phase.
            uploadInProgress = true;
            super.onPreExecute();
        }
    }

    /**
     * Multi-threading magic for waiting for mastering
     */
    public class MasterPreviewTask extends AsyncTask<Void, Void, Void> {

        /**
         * The raw result of the preview request
         */
        public String[] returnResult;

        public final String previewUrl = getResources().getString(R.string.app_url) + "/wp-json/master/preview/";

        @Override
        public Void doInBackground(Void... v) {
            //the response from the server
            String serverResponse;
            JSONObject JSONResponse;
            // The preview request is made only while the upload is still considered in progress,
            // so a cancel during mastering skips the network call.
            if (uploadInProgress == true){
                ServicePoster poster = new ServicePoster();
                //set upload to false temporarily in case of error
                success = false;
                try{
                returnResult = poster.postRequest(previewUrl, master, context, activity);
                log("Response: " + returnResult);
                // The response body is read from index 1 of the array returned by postRequest.
                serverResponse = returnResult[1];
                Crashlytics.setString("response", serverResponse);
                JSONResponse = new JSONObject(serverResponse);
                success = JSONResponse.getBoolean("status");
                log("Status:" + success);
                if (success){
                    // user_data is optional. When it is absent, the subscription and free-master
                    // fields keep whatever values they already held.
                    if (JSONResponse.has("user_data")) {
                        // Get the user data only if "status" is true
                        JSONObject userData = JSONResponse.getJSONObject("user_data");
                        lastFreeMaster = userData.getInt("last_free_master");
                        singleMaster = userData.getJSONObject("single_master");
                        subscription = userData.getJSONObject("user_subscription");
                        freeMaster = userData.getBoolean("free_master");
                    }
                    // Get the master track data
                    master = JSONResponse.getJSONObject("master");
                } else {
                    String error = JSONResponse.getString("error");
                    success = false;
                }
                } catch (JSONException jsonEx) {
                    jsonEx.printStackTrace();
                    Crashlytics.logException(jsonEx);
                } catch (NullPointerException NPE) {
                    NPE.printStackTrace();
                    Crashlytics.logException(NPE);
                }
            }
            return null;
        }

        @Override
        public void onCancelled(){
            uploadInProgress = false;
        }


        @Override
        public void onPostExecute(Void v) {
            super.onPostExecute(v);
            //if we got status (we should) then judge what to do
            if (success && uploadInProgress) {
                SharedPreferences sharedPref = getSharedPreferences("user_data", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                // Stored only once a reply has carried user_data.
                if (subscription != null) {
                    editor.putString("subscription", subscription.toString());
                    editor.putString("single_master", singleMaster.toString());
                    editor.putInt("last_free_master", lastFreeMaster);
                    editor.putBoolean("free_master", freeMaster);
                }
                editor.apply();
                Intent intent = new Intent(UploadToServer.this, Preview.class);
                intent.putExtra("master", master.toString());
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                UploadToServer.this.finish();
            } else if (!uploadInProgress){
                // Starting a new instance and finishing this one resets all labels, the progress
                // bar and the task state without clearing them one by one.
                Intent intent = new Intent(context, UploadToServer.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                UploadToServer.this.finish();
            } else {
                Toast.makeText(getApplicationContext(), "An error occurred while processing your track, please contact support", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(context, UploadToServer.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                UploadToServer.this.finish();
            }
        }
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The shared success flag is cleared before the background step so that the upload
            // result cannot carry over.
            success = false;
        }
    }

    /**
     * This method shows an image indicating the app is working
     */
    public void showProgressBar() {
        findViewById(R.id.pbMastering).setVisibility(View.VISIBLE);
    }

    /**
     * This method is used to log debug messages on the system for debugging purposes
     * @param message The message to log
     */
    public final void log(String message) {
        Log.d("LorsaDex", "Main######" + message);
    }

    @Override
    public void onRateClicked() {

    }

    @Override
    public void onRemindLater() {

    }

    @Override
    public void onRateDeclined() {

    }
}
