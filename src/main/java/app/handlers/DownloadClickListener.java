/*
 * Starts a download of the selected master when tapped, first making sure storage write permission
 * is granted. It builds the file address by appending the master's url to the app_url resource,
 * queues a request with the system DownloadManager, shows a start toast and closes the dialog. A
 * NullPointerException anywhere on that path, such as a missing selected master, clears the
 * masters status flag and shows an error toast instead, leaving the dialog open.
 */
package app.handlers;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Toast;

import core.util.common.helpers.AppUtils;
import com.crashlytics.android.Crashlytics;
import lorsadex.app.MyMasters;
import lorsadex.app.R;

public class DownloadClickListener implements View.OnClickListener {

    public final MastersItemClickListener owner;

    public DownloadClickListener(MastersItemClickListener owner){
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Without storage permission a request is made with request code 3; once it is granted,
        // MyMasters.onRequestPermissionsResult starts the download.
        if(ContextCompat.checkSelfPermission(this.owner.masters.activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            // The download does not start on this tap; the request code lets the permission result
            // be matched to this action.
            ActivityCompat.requestPermissions(this.owner.masters.activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
        }else {
            try {
                // The two parts are joined with no separator added, so app_url has to end where
                // the master's url begins.
                Uri urlOfSong = Uri.parse(this.owner.masters.getResources().getString(R.string.app_url) + this.owner.masters.selectedMaster.url);
                MyMasters.logMessage(this.owner.masters, "type: " + this.owner.masters.selectedMaster.format + "songName: " + this.owner.masters.selectedMaster.name +
                    "urlMaster: " + this.owner.masters.getResources().getString(R.string.app_url) + this.owner.masters.selectedMaster.url);
                DownloadManager downloadManager = (DownloadManager) this.owner.masters.getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Request request = new DownloadManager.Request(urlOfSong);
                request.setDescription("Download from LorsaDex").setTitle(this.owner.masters.selectedMaster.name);
                // Saved in the public Music folder as the name followed by "_LorsaDex." and
                // the format as extension.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_MUSIC, this.owner.masters.selectedMaster.name + "_LorsaDex." + this.owner.masters.selectedMaster.format);
                // The download runs in the system service after enqueue, so the toast and
                // dismissal happen right away, not when the file finishes.
                downloadManager.enqueue(request);
                Toast.makeText(this.owner.masters.getApplicationContext(), this.owner.masters.getResources().getString(R.string.download_started), Toast.LENGTH_LONG).show();
                this.owner.masters.downloadDialog.dismiss();
            } catch (NullPointerException e) {
                // status is set false before the error toast, and the dialog is not dismissed on
                // this path.
                this.owner.masters.status = false;
                e.printStackTrace();
                Crashlytics.logException(e);
                Context appContext = this.owner.masters.getApplicationContext();
                AppUtils.showToast(this.owner.masters, R.string.something_went_wrong, appContext, Toast.LENGTH_LONG);
            }
        }
    }
}
