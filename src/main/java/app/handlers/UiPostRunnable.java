/*
 * Can run on any thread and hands a ConnectionErrorRunnable to the activity's UI thread, where the
 * toast is then shown.
 */
package app.handlers;

import android.app.Activity;
import android.content.Context;

public class UiPostRunnable implements Runnable {

    public final Activity activity;

    public final Context context;

    public UiPostRunnable(ServiceGetter serviceGetter, Activity activity, Context context){
        this.activity = activity;
        this.context = context;
    }

    public void run() {
        this.activity.runOnUiThread(new ConnectionErrorRunnable(this));
    }
}
