/*
 * Click handler that dismisses UploadToServer.dialog; that dialog must already exist when the
 * click arrives, since it is used without a check.
 */
package app.handlers;

import android.view.View;

import lorsadex.app.UploadToServer;

public class DismissDialogClickListener implements View.OnClickListener {

	public final UploadToServer server;

	public DismissDialogClickListener(UploadToServer uploadToServer) {
		this.server = uploadToServer;
	}

	@Override
	public void onClick(View v) {
		server.dialog.dismiss();
	}
}
