package lorsadex.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import app.handlers.LoudnessSeekListener;
import core.util.common.helpers.AppUtils;

/**
 * Loudness tab of the preview: a seek bar from -11.0 to -7.0 dB in tenths (progress 0 to 40,
 * loudness = (progress - 110) / 10) and the chosen loudness as text.
 *
 * @see lorsadex.app.Preview
 * @see app.handlers.LoudnessSeekListener
 */
public class Fragment_Loudness extends Fragment {

    public Preview preview;
    public SeekBar seekBar;
    public TextView loudnessText;
    public int progress;
    public double loudness;

    public static SeekBar getSeekBar(Fragment_Loudness fragment) {
        return fragment.seekBar;
    }

    public static TextView getLoudnessText(Fragment_Loudness fragment) {
        return fragment.loudnessText;
    }

    public static double getLoudnessValue(Fragment_Loudness fragment) {
        return fragment.loudness;
    }

    public static void setLoudnessValue(Fragment_Loudness fragment, double loudness) {
        fragment.loudness = loudness;
    }

    public static void logMessage(Fragment_Loudness fragment, String message) {
        AppUtils.logWithTag("Fragment_Loudness", message, "LorsaDex");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_loudness, container, false);
        preview = (Preview) getActivity();
        seekBar = (SeekBar) view.findViewById(R.id.sbLoudness);
        loudnessText = (TextView) view.findViewById(R.id.tvLoudness);
        // The stored progress is shown before the listener is set, so showing it marks no change
        seekBar.setProgress(progress);
        loudnessText.setText("" + loudness);
        seekBar.setOnSeekBarChangeListener(new LoudnessSeekListener(this));
        return view;
    }

    /**
     * Sets the seek bar position, and the loudness it stands for; may be called before the view
     * exists.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        loudness = (progress - 110.0) / 10;
    }

    /** Shows the loudness of a new master */
    public void setLoudness(double loudness) {
        setProgress((int) Math.round(loudness * 10 + 110));
        this.loudness = loudness;
        if (seekBar != null) {
            seekBar.setProgress(progress);
            loudnessText.setText("" + loudness);
        }
    }

    public double getLoudness() {
        return loudness;
    }
}
