package app.handlers;

import android.view.View;

import lorsadex.app.Preview;

/**
 * Toggles the preview between the original and the mastered stream (the power button)
 *
 * @see lorsadex.app.Preview
 */
public class PowerToggleClickListener implements View.OnClickListener {
    /**
     * Reference to parent Preview Activity
     */
    public final Preview preview;

    /**
     * Creates PowerToggleClickListener for given {@link lorsadex.app.Preview} instance
     *
     * @param preview Reference to parent Preview instance
     */
    public PowerToggleClickListener(Preview preview) {
        this.preview = preview;
    }

    @Override
    public void onClick(View v) {
        preview.postVolumeToggle();
    }
}
