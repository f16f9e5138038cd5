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
    public final TagsConnectionNotifier notifier;

    /**
     * Creates a toast notifier for reporting problems
     *
     * @param notifier Notifier instance
     */
    public TagsConnectionToast(TagsConnectionNotifier notifier) {
        this.notifier = notifier;
    }

    @Override
    public void run() {
        // Toast informing Connection Problem
        Toast.makeText(notifier.task.fragment.getActivity(),
                notifier.task.fragment.getResources().getString(R.string.connection_problem),
                Toast.LENGTH_LONG).show();
    }
}
