/*
 * Shows the connection-problem string as a long toast through AppUtils.showToast, reaching the
 * UploadToServer activity through its UploadThread owner's owner.
 */
package app.handlers;

import android.content.Context;
import android.widget.Toast;

import core.util.common.helpers.AppUtils;
import lorsadex.app.R;

public class UploadConnectionRunnable implements Runnable {

	public final UploadThread owner;

	public UploadConnectionRunnable(UploadThread owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		Context context = owner.owner.server.getApplicationContext();
		AppUtils.showToast(owner.owner.server, R.string.connection_problem, context,
				Toast.LENGTH_LONG);
	}

}
