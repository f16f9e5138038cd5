package app.handlers;

import android.os.AsyncTask;
import android.view.View;

import lorsadex.app.Preview;
import lorsadex.app.R;

/**
 * Listener for preview play button clicks
 *
 * @see lorsadex.app.Preview
 */
public class PreviewPlayClickListener implements View.OnClickListener {
    /**
     * Reference to parent Preview Activity
     */
    public final Preview preview;

    /**
     * Creates PreviewPlayClickListener for given {@link lorsadex.app.Preview} instance
     *
     * @param preview Reference to parent Preview instance
     */
    public PreviewPlayClickListener(Preview preview) {
        this.preview = preview;
    }

    @Override
    public void onClick(View v) {
        // check if player is playing
        if(Preview.getOriginalPlayer(preview) != null && Preview.getOriginalPlayer(preview).isPlaying()) {
            // pause execution if there is player instance
            if (Preview.getOriginalPlayer(preview) != null) {
                preview.new PlayerCommandTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        "PAUSE", "ORIGINAL");
                preview.new PlayerCommandTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        "PAUSE", "MASTER");
                // re-set image to normal play
                Preview.getPlayButton(preview).setImageResource(R.drawable.play_black);
            }
        }
        else {
            // Play only if there is player
            if(Preview.getOriginalPlayer(preview) != null) {
                // start execution using executor on separate thread
                preview.new PlayerCommandTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        "START", "ORIGINAL");
                preview.new PlayerCommandTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        "START", "MASTER");
                // set pause resource
                Preview.getPlayButton(preview).setImageResource(R.drawable.pause_black);
            }
        }
    }
}
