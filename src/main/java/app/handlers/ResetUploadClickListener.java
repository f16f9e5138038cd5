/*
 * Abandons the current upload. It clears uploadInProgress, cancels any upload and preview tasks
 * with interruption, dismisses the dialog, and starts UploadToServer again as a new activity with
 * a fade before finishing this one.
 */
package app.handlers;

import android.content.Intent;
import android.view.View;

import lorsadex.app.R;
import lorsadex.app.UploadToServer;

public class ResetUploadClickListener implements View.OnClickListener {

	public final UploadToServer server;

	public ResetUploadClickListener(UploadToServer uploadToServer) {
		this.server = uploadToServer;
	}

	@Override
	public void onClick(View v) {
		server.uploadInProgress = false;
		if (server.uploadTask != null) {
			server.uploadTask.cancel(true);
		}
		if (server.previewTask != null) {
			server.previewTask.cancel(true);
		}
		server.dialog.dismiss();
		Intent intent = new Intent(server.context, UploadToServer.class);
		server.startActivity(intent);
		server.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		server.finish();
	}

}
