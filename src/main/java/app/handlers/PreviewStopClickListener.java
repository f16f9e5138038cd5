package app.handlers;

import android.view.View;

import lorsadex.app.Preview;

/**
 * Listener for preview button clicks
 *
 * @see lorsadex.app.Preview
 */
public class PreviewStopClickListener implements View.OnClickListener {
    /**
     * Reference to parent Preview Activity
     */
    public final Preview preview;

    /**
     * Creates PreviewStopClickListener for given {@link lorsadex.app.Preview} instance
     *
     * @param preview Reference to parent Preview instance
     */
    public PreviewStopClickListener(Preview preview) {
        this.preview = preview;
    }

    @Override
    public void onClick(View v) {
        preview.postUiUpdate();
    }
}
