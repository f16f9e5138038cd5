package app.handlers;

import android.media.MediaPlayer;

import lorsadex.app.Preview;

/**
 * Listener for completion of MediaPlayer Preparation
 *
 * @see lorsadex.app.Preview
 */
public class PreviewPreparedListener implements MediaPlayer.OnPreparedListener {
    /**
     * Reference to parent Preview Activity
     */
    public final Preview preview;

    /**
     * Creates a PreviewPreparedListener for given {@link lorsadex.app.Preview} instance
     *
     * @param preview Reference to parent Preview instance
     */
    public PreviewPreparedListener(Preview preview) {
        this.preview = preview;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // start playback if prepared else mark prepared
        if (preview.firstPlayerPrepared) preview.startPlayback();
        else preview.firstPlayerPrepared = true;
    }
}
