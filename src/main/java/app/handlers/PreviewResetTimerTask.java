package app.handlers;

import java.util.TimerTask;

import lorsadex.app.Preview;

/**
 * TimerTask that triggers a Preview update when ready
 *
 * @see lorsadex.app.Preview
 */
public class PreviewResetTimerTask extends TimerTask {
    /**
     * The preview activity reference
     */
    public final Preview preview;

    /**
     * Creates TimerTask for a particular {@link lorsadex.app.Preview} instance
     *
     * @param preview The preview activity reference
     */
    public PreviewResetTimerTask(Preview preview) {
        this.preview = preview;
    }

    @Override
    public void run() {
        if (preview.ready)
            preview.postUiUpdate();
        preview.ready = false;
    }
}
