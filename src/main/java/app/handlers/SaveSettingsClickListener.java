package app.handlers;

import android.view.View;

import lorsadex.app.Preview;

/**
 * ClickListener for Save Settings Click in Send Intent Dialog
 *
 * @see PreviewSendClick
 */
public class SaveSettingsClickListener implements View.OnClickListener {
    /**
     * Reference to dialog click instance
     */
    public final PreviewSendClick dialog;

    /**
     * Creates SaveSettingsClickListener for dialog click instance
     *
     * @param dialog Reference to dialog click instance
     */
    public SaveSettingsClickListener(PreviewSendClick dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Save settings from the fragments
        Preview.setLoudness(dialog.preview, dialog.preview.loudnessFragment.getLoudness());
        Preview.setEqValues(dialog.preview, dialog.preview.eqFragment.getGains());
        dialog.preview.meta = dialog.preview.tagsFragment.getTagValues();

        // Update Master for next playback
        dialog.preview.new UpdateMasterTask().execute();
        // Then, dismiss dialog
        dialog.dialog.dismiss();
    }
}
