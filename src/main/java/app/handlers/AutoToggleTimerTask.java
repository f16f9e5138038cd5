package app.handlers;

import java.util.TimerTask;

import lorsadex.app.Preview;

/**
 * Toggles the preview to the mastered stream once, if it is still ready
 *
 * @see lorsadex.app.Preview
 */
public class AutoToggleTimerTask extends TimerTask {
    /**
     * The preview activity reference
     */
    public final Preview preview;

    /**
     * Creates TimerTask for a particular {@link lorsadex.app.Preview} instance
     *
     * @param preview The preview activity reference
     */
    public AutoToggleTimerTask(Preview preview) {
        this.preview = preview;
    }

    @Override
    public void run() {
        if (preview.ready)
            preview.postVolumeToggle();
        preview.ready = false;
    }
}
