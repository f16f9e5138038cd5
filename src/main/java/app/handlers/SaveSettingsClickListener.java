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
    public final PreviewSendClick sendClick;

    /**
     * Creates SaveSettingsClickListener for dialog click instance
     *
     * @param sendClick Reference to dialog click instance
     */
    public SaveSettingsClickListener(PreviewSendClick sendClick) {
        this.sendClick = sendClick;
    }

    @Override
    public void onClick(View v) {
        // Save settings from the fragments
        Preview.setLoudness(sendClick.preview, sendClick.preview.fl.getLoudness());
        Preview.setEqValues(sendClick.preview, sendClick.preview.fe.getGains());
        sendClick.preview.meta = sendClick.preview.ft.getMetaTags();

        // Send the master in the chosen format and price
        sendClick.preview.new SendMasterTask().execute();
        // Then, dismiss dialog
        sendClick.dialog.dismiss();
    }
}
