package app.handlers;

import android.view.View;

import lorsadex.app.Preview;

/**
 * Listener for back dialog Dismiss in Preview Activity
 *
 * @see lorsadex.app.Preview
 */
public class PreviewDismissClickListener implements View.OnClickListener {
    /**
     * Reference to parent Preview Activity
     */
    public final Preview preview;

    /**
     * Creates PreviewDismissClickListener for given {@link lorsadex.app.Preview} instance
     *
     * @param preview Reference to parent Preview instance
     */
    public PreviewDismissClickListener(Preview preview) {
        this.preview = preview;
    }

    @Override
    public void onClick(View v) {
        Preview.getBackDialog(preview).dismiss();
    }
}
