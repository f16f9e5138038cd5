/*
 * Download button handler for the old masters dialog. Without storage write permission it only
 * asks for it. With permission it queues the selected master's file with the system
 * DownloadManager, using the downloadPath, songName and format that OldMastersItemClickListener
 * copied onto MyMastersOld for the tapped row. A NullPointerException along the way clears
 * MyMastersOld.status, is reported to Crashlytics and ends in a toast.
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

import com.crashlytics.android.Crashlytics;
import core.util.common.helpers.AppUtils;
import lorsadex.app.MyMastersOld;
import lorsadex.app.R;

public class OldMastersDownloadClickListener implements View.OnClickListener {

	public final OldMastersItemClickListener holder;

	public OldMastersDownloadClickListener(OldMastersItemClickListener holder) {
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {
		if (ContextCompat.checkSelfPermission(holder.masters.activity,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// Request code 3: once it is granted, MyMastersOld.onRequestPermissionsResult starts
			// the download.
			ActivityCompat
					.requestPermissions(
							holder.masters.activity,
							new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
							3);
		} else {
			try {
				// The address is the app_url resource string with the row's downloadPath appended
				// exactly as stored, with no separator added between them.
				Uri urlMaster = Uri.parse(holder.masters.getResources().getString(
						R.string.app_url)
						+ holder.masters.downloadPath);
				holder.masters.log("type: " + holder.masters.format + "songName: "
						+ holder.masters.songName + "urlMaster: "
						+ holder.masters.getResources().getString(R.string.app_url)
						+ holder.masters.downloadPath);
				DownloadManager downloadManager = (DownloadManager) holder.masters
						.getSystemService(Context.DOWNLOAD_SERVICE);
				DownloadManager.Request request = new DownloadManager.Request(
						urlMaster);
				request.setDescription("Download from SoundPolish")
						.setTitle(holder.masters.songName);
				// The file goes to the public Music directory, named from songName plus a fixed
				// suffix, with format as its extension.
				request.setDestinationInExternalPublicDir(
						Environment.DIRECTORY_MUSIC, holder.masters.songName
								+ "_SoundPolish."
								+ holder.masters.format);
				downloadManager.enqueue(request);
				Toast.makeText(
						holder.masters.getApplicationContext(),
						holder.masters.getResources().getString(R.string.download_started),
						Toast.LENGTH_LONG).show();
				// The dialog closes only after the request is queued; if an exception is caught,
				// it stays open.
				holder.masters.downloadDialog.dismiss();
			} catch (NullPointerException e) {
				// Only a NullPointerException is caught here: status is cleared, the exception is
				// printed and reported, and a toast follows.
				holder.masters.status = false;
				e.printStackTrace();
				Crashlytics.logException(e);
				Context context = holder.masters.getApplicationContext();
				int duration = Toast.LENGTH_LONG;

				AppUtils.showToast(holder.masters, R.string.something_went_wrong,
						context, duration);
			}
		}
	}
}
