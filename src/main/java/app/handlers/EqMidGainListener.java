/*
 * Ties the EQ fragment's mid-band knob to its gain value, text label, icon rotation and preview
 * send icon, and zeroes these for users who are not upgraded.
 */
package app.handlers;

import lorsadex.app.CircularSeekBar;
import lorsadex.app.Fragment_EQ;

public class EqMidGainListener implements CircularSeekBar.CircularSeekBarListener {

    public final Fragment_EQ owner;

    public EqMidGainListener(Fragment_EQ target) {
        owner = target;
    }

    @Override
    public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {
        // Progress 100 maps to gain 0.0, ten steps per unit: progress 70 gives -3.0 and a -45
        // degree icon rotation.
        owner.setMidGain((progress - 100) / 10.0);
        int rot = (int) (owner.getMidGain() * 15);
        owner.getMidLabel().setText("" + owner.getMidGain());
        owner.midIcon.setRotation(rot);
        owner.preview.updateSendIcon();
    }

    @Override
    public void onStopTrackingTouch(CircularSeekBar seekBar) {
    }

    @Override
    public void onStartTrackingTouch(CircularSeekBar seekBar) {
        // Touching the knob without an upgrade shows the upgrade dialog and resets gain, label and
        // icon to zero.
        if(!owner.isUpgraded()){
            owner.showUpgradeDialog();
            owner.setMidGain(0.0);
            owner.getMidLabel().setText("0.0");
            owner.midIcon.setRotation(0);
        }
    }
}
