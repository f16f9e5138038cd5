package app.handlers;

import android.widget.Toast;

import lorsadex.app.R;

/**
 * Runnable for notifying Connection problems during upload job
 *
 * @see lorsadex.app.Fragment_Tags.UploadImageTask
 */
public class RetryConnectionToast implements Runnable {
    /**
     * TagsRetryNotifier instance associated with the task
     */
    public final TagsRetryNotifier notifier;

    /**
     * Creates a RetryConnectionToast for given notifier
     *
     * @param notifier Associated TagsRetryNotifier instance
     */
    public RetryConnectionToast(TagsRetryNotifier notifier) {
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
