package app.handlers;

import lorsadex.app.Fragment_Tags;

/**
 * Notifier for reporting connection problems during upload job
 *
 * @see lorsadex.app.Fragment_Tags.UploadImageTask
 */
public class TagsConnectionNotifier implements Runnable {
    /**
     * Task instance implementing notifier
     */
    public final Fragment_Tags.UploadImageTask task;

    /**
     * Creates a connection notifier using given task instance
     *
     * @param task Task creating the notifier
     */
    public TagsConnectionNotifier(Fragment_Tags.UploadImageTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.fragment.getActivity().runOnUiThread(new TagsConnectionToast(this));
    }
}
