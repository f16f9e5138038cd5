package app.handlers;

import lorsadex.app.Preview;
import com.crashlytics.android.Crashlytics;

/**
 * Runnable to update playback progress to UI in Preview
 *
 * @see lorsadex.app.Preview
 */
public class PlaybackProgressUpdater implements Runnable {
    /**
     * Reference to parent Preview Activity
     */
    public final Preview preview;

    /**
     * Creates a runnable for UI update on progress
     *
     * @param preview Reference to parent Preview Activity
     */
    public PlaybackProgressUpdater(Preview preview) {

        this.preview = preview;
    }

    @Override
    public void run() {
        // Update player seekbar according to current position
        try {
            // update position if playing
            if (Preview.getOriginalPlayer(preview).isPlaying()) {
                Preview.setCurrentPosition(preview, Preview.getOriginalPlayer(preview).getCurrentPosition());
            }
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
            return;
        }
        // Update text tag to current time
        Preview.setCurrentTimeText(preview, Preview.getUtils(preview).formatDuration(
                Preview.getCurrentPosition(preview)));

        // update UI with progress and running time
        Preview.getCurrentDurationLabel(preview).setText(Preview.getCurrentTimeText(preview));
        int progress = Preview.getUtils(preview).computePercent(Preview.getCurrentPosition(preview),
                Preview.getDuration(preview));
        // update seekbar to progress
        Preview.getProgressBar(preview).setProgress(progress);
        // keep looping for every 100 miliseconds
        Preview.getHandler(preview).postDelayed(this, 100);
    }
}
