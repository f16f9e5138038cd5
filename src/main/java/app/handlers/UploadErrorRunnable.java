/*
 * Posts a ConnectionProblemRunnable to the upload activity's UI thread, so it can be run from any
 * thread.
 */
package app.handlers;

import lorsadex.app.UploadToServer;

public class UploadErrorRunnable implements Runnable {

	public final UploadToServer.UploadFileTask owner;

	public UploadErrorRunnable(UploadToServer.UploadFileTask owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.server.runOnUiThread(new ConnectionProblemRunnable(this));
	}

}
