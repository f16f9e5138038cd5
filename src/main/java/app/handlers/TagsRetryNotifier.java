package app.handlers;

import lorsadex.app.Fragment_Tags;

/**
 * Notifier for reporting connection problems to user
 *
 * @see lorsadex.app.Fragment_Tags.UploadImageTask
 */
public class TagsRetryNotifier implements Runnable {
    /**
     * Task instance implementing the notifier
     */
    public final Fragment_Tags.UploadImageTask task;

    /**
     * Creates a retry notifier for a particular instance of Task
     *
     * @param task Task which creates the notifier
     */
    public TagsRetryNotifier(Fragment_Tags.UploadImageTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.fragment.getActivity().runOnUiThread(new RetryConnectionToast(this));
    }
}
