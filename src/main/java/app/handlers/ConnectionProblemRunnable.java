/*
 * Shows the connection-problem string as a long toast through AppUtils.showToast once
 * UploadErrorRunnable posts it to the UI thread, reaching the UploadToServer activity through the
 * owner chain owner.owner.server.
 */
package app.handlers;

import android.content.Context;
import android.widget.Toast;

import core.util.common.helpers.AppUtils;
import lorsadex.app.R;

public class ConnectionProblemRunnable implements Runnable {

	public final UploadErrorRunnable owner;

	public ConnectionProblemRunnable(UploadErrorRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		Context context = owner.owner.server.getApplicationContext();
		AppUtils.showToast(owner.owner.server, R.string.connection_problem, context,
				Toast.LENGTH_LONG);
	}

}
