/*
 * Handles the preview's send tap in one of two ways. When the master is up to date, it wires up
 * and shows the order dialog, pointing the preview's send and upgrade button fields at that
 * dialog's buttons so the quality handlers relabel them. Otherwise it copies the current loudness,
 * EQ gains and meta tags into the preview and starts a fresh UpdateMasterTask.
 */
package app.handlers;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;

import lorsadex.app.Preview;
import lorsadex.app.R;

public class PreviewSendClick implements View.OnClickListener {

    public final Preview preview;
    public final Dialog dialog;

    public PreviewSendClick(Preview preview, Dialog dialog) {

        this.preview = preview;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {

        if (this.preview.masterUpToDate) {
            Button cancelButton = (Button) this.dialog.findViewById(R.id.bBack);
            // Reassigning these shared fields is what lets HdQualityClick and the other quality
            // handlers change the dialog's send label and price.
            this.preview.sendButton = (Button) this.dialog.findViewById(R.id.bSend);
            this.preview.upgradeButton = (Button) this.dialog.findViewById(R.id.bUpgrade);
            // Default pricing matches the paid m4a case of MobileQualityClick: 4.0, with the free
            // warning and the upgrade button shown.
            if (!this.preview.hasSubscription && !this.preview.freeMaster && this.preview.m4aCount <= 0) {
                this.preview.upgradeButton.setVisibility(View.VISIBLE);
                this.preview.sendButton.setText(this.preview.getResources().getString(R.string.order)
                        + " " +
                        this.preview.getResources().getString(R.string.price_m4a));
                this.preview.price = 4.0;
                this.preview.tvFreeWarning.setVisibility(View.VISIBLE);
            }
            // Each listener receives this handler, which gives it both the preview and the dialog.
            cancelButton.setOnClickListener(new DialogDismissClickListener(this));
            this.preview.sendButton.setOnClickListener(new SaveSettingsClickListener(this));
            this.preview.upgradeButton.setOnClickListener(new UpgradeDialogClick(this));
            this.dialog.show();
        } else {
            Preview.setLoudness(this.preview, this.preview.fl.getLoudness());
            Preview.setEqValues(this.preview, this.preview.fe.getGains());
            this.preview.meta = this.preview.ft.getMetaTags();
            Preview.logPreview(this.preview, "New Loudness is: " + Preview.getLoudness(this.preview));
            // These logs index meta up to 4 and the EQ array up to 2, so the arrays must hold at
            // least five and three entries respectively.
            Preview.logPreview(this.preview, "Meta tags are: " +
                    this.preview.meta[0] +
                    this.preview.meta[1] +
                    this.preview.meta[2] +
                    this.preview.meta[3] +
                    this.preview.meta[4]);
            Preview.logPreview(this.preview, "EQ is: " +
                    Preview.getEqValues(this.preview)[0] +
                    " " +
                    Preview.getEqValues(this.preview)[1] +
                    " " +
                    Preview.getEqValues(this.preview)[2]);
            // An AsyncTask instance can run only once, so each tap creates a new one.
            this.preview.updateMasterTask = this.preview.new UpdateMasterTask();
            this.preview.updateMasterTask.execute();
        }
    }
}
