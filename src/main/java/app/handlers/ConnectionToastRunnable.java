/*
 * Runs on the UI thread once UiErrorRunnable posts it after a failed POST, and shows the
 * connection-problem string as a long Toast with the context that runnable holds.
 */
package app.handlers;

import android.content.Context;
import android.widget.Toast;

import lorsadex.app.R;

public class ConnectionToastRunnable implements Runnable {

	public final UiErrorRunnable owner;

	public ConnectionToastRunnable(UiErrorRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		Context context = owner.context;
		Toast.makeText(
				context,
				context.getResources().getString(R.string.connection_problem),
				Toast.LENGTH_LONG).show();
	}
}
