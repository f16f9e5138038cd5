/*
 * Holds the tag fields and the cover picture of the preview and turns them into six meta tag
 * strings through getMetaTags. A picked image arrives in onActivityResult, which starts
 * UploadImageTask. The task reads the image, decodes a bitmap, posts the bytes as a multipart
 * request with the saved bearer token and parses the JSON reply. The UI changes only on a true
 * status: art takes the returned path, the picture and button icon are swapped, and imageChanged
 * is set, which lets the path into the tags.
 */
package lorsadex.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import app.handlers.TagsActionClickListener;
import app.handlers.TagsAddClickListener;
import app.handlers.TagsConnectionNotifier;
import app.handlers.TagsDismissClickListener;
import app.handlers.TagsFocusListener;
import app.handlers.TagsRetryNotifier;
import app.handlers.TagsUpgradeClickListener;
import com.crashlytics.android.Crashlytics;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * Tags tab of the preview: song name, artist, album, album artist, composer and a cover image,
 * which become the master's meta tags. Editing them needs an upgrade (upgraded); without it, the
 * fields take no text, and they and the image show the upgrade dialog.
 *
 * @see lorsadex.app.Preview
 */
public class Fragment_Tags extends Fragment {

    public Dialog upgradeDialog;
    public ImageView coverImage;
    public FloatingActionButton fab;
    /**
     * Null until onCreateView runs; getMetaTags reads it, so it must not be called before the view
     * exists.
     */
    public EditText[] fields;
    /**
     * Read only in onCreateView, so a change after the view exists leaves the field filters as
     * they were.
     */
    public boolean upgraded;
    /**
     * Stays false until an upload succeeds; while false, getMetaTags sends an empty image path.
     */
    public boolean imageChanged;
    /** Name the cover image is uploaded under, and the path the backend stored it at */
    public String imageName, art = "";

    public static boolean isUpgraded(Fragment_Tags fragment) {
        return fragment.upgraded;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tags, container, false);
        coverImage = (ImageView) view.findViewById(R.id.ivCover);
        fab = (FloatingActionButton) view.findViewById(R.id.fabImage);
        // In the order of the meta tags: song name, artist, album, album artist, composer
        fields = new EditText[]{(EditText) view.findViewById(R.id.etSongName), (EditText) view.findViewById(R.id.etArtist),
                (EditText) view.findViewById(R.id.etAlbum), (EditText) view.findViewById(R.id.etAlbumArtist),
                (EditText) view.findViewById(R.id.etComposer)};
        for (EditText field : fields) {
            field.setOnFocusChangeListener(new TagsFocusListener(this));
            // Without an upgrade, a field only shows the dialog and takes no text
            if (!upgraded) {
                // LengthFilter(0) drops every insertion, while text already in a field stays.
                field.setFilters(new InputFilter[]{new InputFilter.LengthFilter(0)});
            }
        }
        coverImage.setOnClickListener(new TagsAddClickListener(this));
        fab.setOnClickListener(new TagsActionClickListener(this));
        return view;
    }

    /** Gets the image the picker returns and uploads it */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any OK result with a content URI starts an upload; a
        // cancelled pick does nothing.
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            // Created here on the UI thread while the fragment is attached, since the task's field
            // initializers call getActivity and getResources.
            new UploadImageTask(data.getData()).execute();
        }
    }

    public void showUpgradeDialog() {
        // A new dialog is built on every call, replacing the previous reference.
        upgradeDialog = new Dialog(getActivity(), R.style.MyDialogTheme);
        upgradeDialog.setContentView(R.layout.upgrade_feature_dialog);
        ((Button) upgradeDialog.findViewById(R.id.bNotNow)).setOnClickListener(new TagsDismissClickListener(this));
        ((Button) upgradeDialog.findViewById(R.id.bUpgradeNow)).setOnClickListener(new TagsUpgradeClickListener(this));
        upgradeDialog.show();
    }

    public void setUpgraded(boolean upgraded) {
        this.upgraded = upgraded;
    }

    /**
     * Must be set before an upload, since the file name is built from it; a null name is written
     * as the text null.
     */
    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    /** Song name, artist, album, album artist, composer and the cover image's path ("" if none) */
    public String[] getMetaTags() {
        // Indexes 0 to 4 follow the five fields in order. Index 5 is the uploaded path after a
        // successful upload, and "" before one.
        String[] meta = new String[6];
        for (int i = 0; i < fields.length; i++) {
            meta[i] = fields[i].getText().toString();
        }
        meta[5] = imageChanged ? art : "";
        return meta;
    }

    /**
     * Uploads the picked cover image to the backend (multipart field "image") and shows it once
     * the backend has stored it.
     */
    public class UploadImageTask extends AsyncTask<Void, Void, Void> {

        public final Fragment_Tags fragment = Fragment_Tags.this;
        public final Uri image;
        /**
         * Captured once when the task is built, so doInBackground uses the application context
         * rather than the fragment.
         */
        public final Context context = getActivity().getApplicationContext();
        public final String uploadUrl = getResources().getString(R.string.app_url) + "/wp-json/master/upload-image/";
        public boolean success;
        public String url;
        public Bitmap cover;

        public UploadImageTask(Uri image) {
            this.image = image;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The boundary only has to match between the Content-Type header and the part markers
            // written below.
            String boundary = "*****";
            try {
                String type = context.getContentResolver().getType(image);
                // For example, a type of image/png gives png, so a name of cover becomes
                // cover.png; an unknown type falls back to jpg.
                String fileName = imageName + "." + (type == null ? "jpg" : type.substring(type.indexOf('/') + 1));
                HttpsURLConnection connection = (HttpsURLConnection) new URL(uploadUrl).openConnection();
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setUseCaches(false);
                connection.setRequestMethod("POST");
                // The token comes from the user_data preferences; with none stored, the header is
                // just Bearer and a space.
                connection.setRequestProperty("Authorization", "Bearer "
                        + context.getSharedPreferences("user_data", Context.MODE_PRIVATE).getString("bearer", ""));
                connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
                connection.setRequestProperty("Accept", "application/json");
                DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
                dos.writeBytes("--" + boundary + "\r\n");
                // A single part named image; the blank line ends its headers, so the part carries
                // no Content-Type of its own.
                dos.writeBytes("Content-Disposition: form-data; name=\"image\"; filename=\"" + fileName + "\"\r\n\r\n");
                InputStream in = context.getContentResolver().openInputStream(image);
                // The whole image is buffered in memory because the same bytes are both decoded
                // for display and written to the request.
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, read);
                }
                in.close();
                // Decoded here, off the UI thread, to show once the backend has it
                cover = BitmapFactory.decodeByteArray(bytes.toByteArray(), 0, bytes.size());
                bytes.writeTo(dos);
                // The closing boundary ends with two dashes; closing the stream finishes the body
                // before the reply is read.
                dos.writeBytes("\r\n--" + boundary + "--\r\n");
                dos.close();
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                StringBuilder response = new StringBuilder();
                for (String line; (line = reader.readLine()) != null; ) {
                    response.append(line);
                }
                reader.close();
                JSONObject result = new JSONObject(response.toString());
                // A reply without status throws and lands in the catch below; url is optional and
                // is "" when absent.
                success = result.getBoolean("status");
                url = result.optString("url");
            } catch (MalformedURLException ex) {
                ex.printStackTrace();
                Crashlytics.logException(ex);
                // Each notifier gets this task on a new thread; success stays false, so
                // onPostExecute changes nothing.
                new Thread(new TagsConnectionNotifier(this)).start();
            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.logException(ex);
                new Thread(new TagsRetryNotifier(this)).start();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (success) {
                // Runs on the UI thread, and only after a true status; getMetaTags reports this
                // path once imageChanged is set below.
                art = url;
                coverImage.setImageBitmap(cover);
                // The action button now restores the default picture
                fab.setImageDrawable(getResources().getDrawable(R.drawable.show_circle_minus));
                imageChanged = true;
            }
        }
    }
}
