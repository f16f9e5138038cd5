package app.handlers;

import lorsadex.app.Preview;
import lorsadex.app.R;
import com.crashlytics.android.Crashlytics;

/**
 * Volume Toggle Runnable to cross fade between original and mastered in Preview
 *
 * @see lorsadex.app.Preview
 */
public class VolumeToggleRunnable implements Runnable {
    /**
     * Preview Activity reference
     */
    public final Preview preview;

    /**
     * Creates a VolumeToggleRunnable instance for given {@link lorsadex.app.Preview} instance
     *
     * @param preview The preview activity reference
     */
    public VolumeToggleRunnable(Preview preview) {
        this.preview = preview;
    }

    @Override
    public void run() {
        try {
            // mute the original and turn up the mastered
            if (Preview.getMasteredAudible(preview) == 0) {
                Preview.setMasteredAudible(preview, 1);

                // Crossfade
                Preview.getOriginalPlayer(preview).setVolume(0.f, 0.f);
                Preview.getMasteredPlayer(preview).setVolume(0.8f, 0.8f);

                // update toggle drawable
                Preview.getPowerButton(preview).setImageDrawable(preview.getResources().getDrawable(R.drawable.on));

                // Reset ready
                preview.ready = false;
            }
            // mute the mastered and turn up the original
            else {
                Preview.setMasteredAudible(preview, 0);

                // Crossfade
                Preview.getMasteredPlayer(preview).setVolume(0.f, 0.f);
                Preview.getOriginalPlayer(preview).setVolume(0.8f, 0.8f);

                // update toggle drawable again
                Preview.getPowerButton(preview).setImageDrawable(preview.getResources().getDrawable(R.drawable.off));
            }
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }
    }
}
