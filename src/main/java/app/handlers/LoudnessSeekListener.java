package app.handlers;

import android.widget.SeekBar;

import lorsadex.app.Fragment_Loudness;
import core.util.common.helpers.AppUtils;

/**
 * Listener for loudness control seek events
 *
 * @see lorsadex.app.Fragment_Loudness
 */
public class LoudnessSeekListener implements SeekBar.OnSeekBarChangeListener {
    /**
     * Reference to loudness controller fragment
     */
    public final Fragment_Loudness fragment;

    /**
     *  Creates new Loudness seek bar listener
     *
     *  @param fragment The loudness fragment
     */
    public LoudnessSeekListener(Fragment_Loudness fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // post updated send icon to preview
        fragment.preview.updateSendIcon();


        // read progress from the seek bar
        fragment.progress = Fragment_Loudness.getSeekBar(fragment).getProgress();
        Fragment_Loudness.logMessage(fragment,AppUtils.messageBuilder("New value is: ").append(
                fragment.progress).toString());

        // Set loudness according to seekbar progress
        Fragment_Loudness.setLoudnessValue(fragment, (fragment.progress - 110.0) / 10);

        // update user view with latest loudness value
        Fragment_Loudness.getLoudnessText(fragment).setText(AppUtils.messageBuilder("").append(
                Fragment_Loudness.getLoudnessValue(fragment)).toString());

        // Log new loudness
        Fragment_Loudness.logMessage(fragment,AppUtils.messageBuilder("New Loudness is: ").append(
                Fragment_Loudness.getLoudnessValue(fragment)).toString());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Set max progress to 40
        Fragment_Loudness.getSeekBar(fragment).setMax(40);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
