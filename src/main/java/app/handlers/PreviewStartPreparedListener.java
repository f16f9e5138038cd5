package app.handlers;

import android.media.MediaPlayer;

import lorsadex.app.Preview;

/**
 * Listener for start completion of MediaPlayer Preparation
 *
 * @see lorsadex.app.Preview
 */
public class PreviewStartPreparedListener implements MediaPlayer.OnPreparedListener {
    /**
     * Reference to parent Preview Activity
     */
    public final Preview preview;

    /**
     * Creates a PreviewStartPreparedListener for given {@link lorsadex.app.Preview} instance
     *
     * @param preview Reference to parent Preview instance
     */
    public PreviewStartPreparedListener(Preview preview) {
        this.preview = preview;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // start playback if prepared else mark prepared
        if (preview.firstPlayerPrepared) preview.startPlayback();
        else preview.firstPlayerPrepared = true;
    }
}
