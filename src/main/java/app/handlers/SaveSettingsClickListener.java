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
        Preview.setLoudness(dialog.preview, dialog.preview.fl.getLoudness());
        Preview.setEqValues(dialog.preview, dialog.preview.fe.getGains());
        dialog.preview.meta = dialog.preview.ft.getMetaTags();

        // Send the master in the chosen format and price
        dialog.preview.new SendMasterTask().execute();
        // Then, dismiss dialog
        dialog.dialog.dismiss();
    }
}
