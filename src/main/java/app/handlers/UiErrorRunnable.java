/*
 * Can be started on any thread; it posts ConnectionToastRunnable to the activity's UI thread, and
 * that runnable reads context from this object.
 */
package app.handlers;

import android.app.Activity;
import android.content.Context;

public class UiErrorRunnable implements Runnable {

	public final Activity activity;
	public final Context context;

	public UiErrorRunnable(ServicePoster post, Activity act, Context cont) {
		activity = act;
		context = cont;
	}

	@Override
	public void run() {
		activity.runOnUiThread(new ConnectionToastRunnable(this));
	}
}
