package app.handlers;

import android.media.MediaPlayer;
import android.os.AsyncTask;

import java.util.concurrent.RejectedExecutionException;

import lorsadex.app.Preview;
import com.crashlytics.android.Crashlytics;

/**
 * Listener for song completion by MediaPlayer
 *
 * @see android.media.MediaPlayer
 */
public class PreviewCompletionListener implements MediaPlayer.OnCompletionListener {
    /**
     * Reference to parent Preview Activity
     */
    public final Preview preview;

    /**
     * Creates a PreviewCompletionListener for given {@link lorsadex.app.Preview} instance
     *
     * @param preview Reference to parent Preview instance
     */
    public PreviewCompletionListener(Preview preview) {
        this.preview = preview;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Reset song to start
        try {
            // Seek to beginning
            preview.seekTarget = 0;
            preview.ps.dispatchCommand(Preview.getOriginalPlayer(preview), Preview.getMasteredPlayer(preview), "SEEK");
            // Report completion
            preview.new PlayerCommandTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    "COMPLETION", "ORIGINAL");
        } catch (RejectedExecutionException ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }
    }
}
