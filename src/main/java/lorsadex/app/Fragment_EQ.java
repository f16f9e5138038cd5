package lorsadex.app;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.handlers.DialogDismissListener;
import app.handlers.EqLowGainListener;
import app.handlers.EqMidGainListener;
import app.handlers.EqHighGainListener;
import app.handlers.UpgradeClickListener;

/**
 * EQ tab of the preview: low, mid and high knobs (progress 0 to 200, gain = (progress - 100) / 10
 * dB), each with a label showing its gain and an icon turned 15 degrees per dB. Without an upgrade,
 * touching a knob shows the upgrade dialog.
 *
 * @see lorsadex.app.Preview
 */
public class Fragment_EQ extends Fragment {

    public Preview preview;
    public Dialog upgradeDialog;
    public ImageView lowIcon, midIcon, hiIcon;
    public TextView lowLabel, midLabel, hiLabel;
    public double lowGain, midGain, hiGain;
    public boolean upgraded;

    public static void setLowGain(Fragment_EQ fragment, double gain) {
        fragment.lowGain = gain;
    }

    public static double getLowGain(Fragment_EQ fragment) {
        return fragment.lowGain;
    }

    public static TextView getLowLabel(Fragment_EQ fragment) {
        return fragment.lowLabel;
    }

    public static boolean isUpgraded(Fragment_EQ fragment) {
        return fragment.upgraded;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_eq, container, false);
        preview = (Preview) getActivity();
        lowIcon = (ImageView) view.findViewById(R.id.ivLow);
        midIcon = (ImageView) view.findViewById(R.id.ivMid);
        hiIcon = (ImageView) view.findViewById(R.id.ivHi);
        lowLabel = (TextView) view.findViewById(R.id.tvLow);
        midLabel = (TextView) view.findViewById(R.id.tvMid);
        hiLabel = (TextView) view.findViewById(R.id.tvHi);
        setKnob(view, R.id.csbLow, new EqLowGainListener(this));
        setKnob(view, R.id.csbMid, new EqMidGainListener(this));
        setKnob(view, R.id.csbHi, new EqHighGainListener(this));
        return view;
    }

    /**
     * Sets a knob to 0.0 dB before its listener, so this marks no change; without an upgrade, a
     * touch only shows the dialog and the drag changes no gain
     */
    public void setKnob(View view, int id, CircularSeekBar.CircularSeekBarListener listener) {
        CircularSeekBar knob = (CircularSeekBar) view.findViewById(id);
        knob.setMax(200);
        knob.setProgress(100);
        knob.setOnSeekBarChangeListener(listener);
        knob.setEnabled(upgraded);
    }

    public void showUpgradeDialog() {
        upgradeDialog = new Dialog(getActivity(), R.style.MyDialogTheme);
        upgradeDialog.setContentView(R.layout.upgrade_feature_dialog);
        ((Button) upgradeDialog.findViewById(R.id.bNotNow)).setOnClickListener(new DialogDismissListener(this));
        ((Button) upgradeDialog.findViewById(R.id.bUpgradeNow)).setOnClickListener(new UpgradeClickListener(this));
        upgradeDialog.show();
    }

    public boolean isUpgraded() {
        return upgraded;
    }

    public void setUpgraded(boolean upgraded) {
        this.upgraded = upgraded;
    }

    public void setMidGain(double gain) {
        midGain = gain;
    }

    public double getMidGain() {
        return midGain;
    }

    public TextView getMidLabel() {
        return midLabel;
    }

    public void setHiGain(double gain) {
        hiGain = gain;
    }

    public double getHiGain() {
        return hiGain;
    }

    public TextView getHiLabel() {
        return hiLabel;
    }

    /** The low, mid and high gains, in the order Preview sends them */
    public double[] getGains() {
        return new double[]{lowGain, midGain, hiGain};
    }
}
