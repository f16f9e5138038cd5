/*
 * Ties the EQ fragment's high-band knob to its gain value, text label, icon rotation and preview
 * send icon, and zeroes these for users who are not upgraded.
 */
package app.handlers;

import lorsadex.app.CircularSeekBar;
import lorsadex.app.Fragment_EQ;

public class EqHighGainListener implements CircularSeekBar.CircularSeekBarListener {

    public final Fragment_EQ owner;

    public EqHighGainListener(Fragment_EQ target) {
        owner = target;
    }

    @Override
    public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {

        // Progress 100 maps to gain 0.0, ten steps per unit: progress 130 gives 3.0 and a 45
        // degree icon rotation.
        owner.setHiGain((progress - 100)/ 10.0);
        int rot = (int) (owner.getHiGain() * 15);
        owner.getHiLabel().setText(""+owner.getHiGain());
        owner.hiIcon.setRotation(rot);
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
            owner.setHiGain(0.0);
            owner.getHiLabel().setText("0.0");
            owner.hiIcon.setRotation(0);
        }
    }
}
