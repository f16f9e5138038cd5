package app.handlers;

import android.widget.Toast;

import lorsadex.app.R;

/**
 * Runnable for notifying Connection problems
 *
 * @see lorsadex.app.Fragment_Tags.UploadImageTask
 */
public class TagsConnectionToast implements Runnable {
    /**
     * Notifier creating this instance
     */
    public final TagsConnectionNotifier task;

    /**
     * Creates a toast notifier for reporting problems
     *
     * @param task Notifier instance
     */
    public TagsConnectionToast(TagsConnectionNotifier task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Toast informing Connection Problem
        Toast.makeText(task.task.fragment.getActivity(),
                task.task.fragment.getResources().getString(R.string.connection_problem),
                Toast.LENGTH_LONG).show();
    }
}
