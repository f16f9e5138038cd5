/*
 * Handles a click by starting a VIEW intent for a market: link carrying the running app's package
 * name; when no activity can open it, the ActivityNotFoundException is caught and the same listing
 * is opened as an https link instead.
 */
package app.handlers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import lorsadex.app.UploadToServer;

/**
 * Opens the app's store page so the user can update; the web page is the fallback.
 */
public class UpdateClickListener implements View.OnClickListener {

	public final UploadToServer server;

	public UpdateClickListener(UploadToServer uploadToServer) {
		this.server = uploadToServer;
	}

	@Override
	public void onClick(View v) {
		// Taken from the UploadToServer context passed in, so the listing is that of the installed
		// app.
		final String appPackageName = server.getPackageName();
		try {
			server.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
		} catch (ActivityNotFoundException anfe) {
			anfe.printStackTrace();
			server.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
		}
	}

}
