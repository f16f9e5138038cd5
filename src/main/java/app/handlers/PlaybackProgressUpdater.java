package app.handlers;

import lorsadex.app.Preview;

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
                Preview.setPosition(preview,(long) Preview.getOriginalPlayer(preview).getCurrentPosition());
            }
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
            b.b.a.a.a(ex);
            return;
        }
        // Update text tag to current time
        Preview.setTag(preview,b.a.a.a.a.a("").append(Preview.getSeekCalculator(preview).formatTime(
                Preview.getPosition(preview))).toString());

        // update UI with progress and running time
        Preview.getDurationLabel(preview).setText(Preview.getTag(preview));
        int progress = Preview.getSeekCalculator(preview).progressPercent(Preview.getPosition(preview),
                Preview.getDuration(preview));
        // update seekbar to progress
        Preview.getSeekBar(preview).setProgress(progress);
        // keep looping for every 100 miliseconds
        Preview.getHandler(preview).postDelayed(this, 100);
    }
}
