/*
 * Click handler that finishes the UploadToServer activity it was built with, closing that screen
 * and returning to the one beneath it.
 */
package app.handlers;

import android.view.View;

import lorsadex.app.UploadToServer;

public class FinishClickListener implements View.OnClickListener {

	public final UploadToServer server;

	public FinishClickListener(UploadToServer uploadToServer) {
		this.server = uploadToServer;
	}

	@Override
	public void onClick(View v) {
		server.finish();
	}

}
