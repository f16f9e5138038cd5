package app.handlers;

import lorsadex.app.CircularSeekBar;
import lorsadex.app.Fragment_EQ;
import core.util.common.helpers.AppUtils;

/**
 * Maps dial progress to the low EQ gain, updates its label and icon, and refreshes the preview.
 *
 * @see lorsadex.app.Fragment_EQ
 */
public class EqLowGainListener implements CircularSeekBar.CircularSeekBarListener {
    /**
     * Reference to equalizer Fragment
     */
    public final Fragment_EQ equalizer;

    /**
     * Creates band seek listener
     *
     * @param equalizer The equalizer Fragment
     */
    public EqLowGainListener(Fragment_EQ equalizer) {
        this.equalizer = equalizer;
    }

    @Override
    public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {
        // Set gains when pots are moved
        Fragment_EQ.setLowGain(equalizer, (progress - 100.0) / 10.0);

        // Rotate icons to match levels
        int rotation = (int) (15 * Fragment_EQ.getLowGain(equalizer));
        // Set up text view
        Fragment_EQ.getLowLabel(equalizer).setText(AppUtils.messageBuilder("").append(
                Fragment_EQ.getLowGain(equalizer)).toString());
        equalizer.lowIcon.setRotation(rotation);

        // Update send icon in preview
        equalizer.preview.updateSendIcon();
    }

    @Override
    public void onStartTrackingTouch(CircularSeekBar seekBar) {
        // Dialog upgrade if not upgraded
        if (!Fragment_EQ.isUpgraded(equalizer)) {
            equalizer.showUpgradeDialog();
            // Reset value to 0.0 dB
            Fragment_EQ.setLowGain(equalizer,0.0);

            // Reset text
            Fragment_EQ.getLowLabel(equalizer).setText("0.0");
            // Reset icon
            equalizer.lowIcon.setRotation(0);
        }
    }

    @Override
    public void onStopTrackingTouch(CircularSeekBar seekBar) {
    }
}
