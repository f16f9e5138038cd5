/*
 * Selecting CD quality sets the format to "wav", shows 16bit/44.1Khz and prices the send. It costs
 * 9.0 without a subscription or on basic with no wav credits, 4.5 on pro with no masters left and
 * no credits, and is free otherwise.
 */
package app.handlers;

import android.view.View;

import lorsadex.app.Preview;
import lorsadex.app.R;

public class WavQualityClick implements View.OnClickListener {

    public final Preview preview;

    public WavQualityClick(Preview preview) {

        this.preview = preview;
    }

    @Override
    public void onClick(View v) {
        Preview.setFormat(this.preview, "wav");
        if ((!this.preview.hasSubscription || Preview.getSubscriptionType(this.preview).equals("basic"))
                && this.preview.wavCount <= 0) {
            this.preview.sendButton.setText(this.preview.getResources().getString(R.string.order)
                    + " " +
                    this.preview.getResources().getString(R.string.price_wav));
            this.preview.price = 9.0;
        } else if (Preview.getSubscriptionType(this.preview).equals("pro") &&
                !Preview.getMastersLeft(this.preview) && this.preview.wavCount <= 0) {
            this.preview.sendButton.setText(this.preview.getResources().getString(R.string.order)
                    + " " +
                    this.preview.getResources().getString(R.string.price_wav_reduced));
            this.preview.price = 4.5;
        } else if ((this.preview.hasSubscription && !Preview.getSubscriptionType(this.preview).equals("basic")
                || this.preview.wavCount > 0)) {
            // Unlike the HD handler, any non-basic subscription reaches this branch, so a pro plan
            // with masters left sends wav for free.
            this.preview.sendButton.setText(this.preview.getResources().getString(R.string.send));
            this.preview.price = 0.0;
        }
        // The free warning is hidden for wav whatever the price.
        this.preview.tvFreeWarning.setVisibility(View.GONE);
        this.preview.txtTitle.setText(R.string.cd_quality);
        this.preview.txtDesc.setText(R.string.cd_quality_desc);
        this.preview.txtBitrate.setText("16bit/44.1Khz");
    }
}
