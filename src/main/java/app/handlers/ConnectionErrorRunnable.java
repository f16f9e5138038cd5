/*
 * Shows a long toast with the connection-problem message, using the context held by its parent
 * UiPostRunnable at the time it runs.
 */
package app.handlers;

import android.content.Context;
import android.widget.Toast;

import lorsadex.app.R;

public class ConnectionErrorRunnable implements Runnable {

    public final UiPostRunnable parent;

    public ConnectionErrorRunnable(UiPostRunnable parent){
        this.parent = parent;
    }

    public void run() {
        Context context = this.parent.context;
        Toast.makeText(context, context.getResources().getString(R.string.connection_problem), Toast.LENGTH_LONG).show();
    }
}
