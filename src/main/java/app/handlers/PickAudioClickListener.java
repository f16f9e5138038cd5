package app.handlers;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import lorsadex.app.UploadToServer;

/**
 * Picks an audio file, first asking for read storage permission if it is missing.
 */
public class PickAudioClickListener implements View.OnClickListener {

	public final UploadToServer server;

	public PickAudioClickListener(UploadToServer uploadToServer) {
		this.server = uploadToServer;
	}

	@Override
	public void onClick(View v) {
		if (ContextCompat.checkSelfPermission(server.activity,
				Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// Request code 3: once it is granted, onRequestPermissionsResult opens the picker.
			ActivityCompat.requestPermissions(server.activity,
					new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
					3);
		} else {
			Intent intent = new Intent();
			intent.setType("audio/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			// Request code 1 identifies the audio pick in onActivityResult.
			server.startActivityForResult(
					Intent.createChooser(intent,
							"Select Track"),
					1);
		}
	}

}
