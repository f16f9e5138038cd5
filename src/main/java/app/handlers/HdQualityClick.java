/*
 * Selecting HD quality on the preview screen sets the format to "hd" and recomputes the send
 * button label, the price and the description texts. The three branches are tested in order: no
 * subscription, or a basic one with no HD credits left, costs 14.0; a pro plan with no masters
 * left and no credits costs 7.0; unlimited or studio plans, or any remaining HD credit, make it
 * free.
 */
package app.handlers;

import android.view.View;

import lorsadex.app.Preview;
import lorsadex.app.R;

public class HdQualityClick implements View.OnClickListener {

    public final Preview preview;

    public HdQualityClick(Preview preview) {

        this.preview = preview;
    }

    @Override
    public void onClick(View v) {
        Preview.setFormat(this.preview, "hd");
        // A pro plan that still has masters left but no HD credits matches none of the branches,
        // so the label and price keep the values from the previous selection.
        if ((!this.preview.hasSubscription || Preview.getSubscriptionType(this.preview).equals("basic"))
                && this.preview.hdCount <= 0) {
            this.preview.sendButton.setText(this.preview.getResources().getString(R.string.order)
                    + " " +
                    this.preview.getResources().getString(R.string.price_hd));
            this.preview.price = 14.0;
        } else if (Preview.getSubscriptionType(this.preview).equals("pro") &&
                !Preview.getMastersLeft(this.preview) && this.preview.hdCount <= 0) {
            this.preview.sendButton.setText(this.preview.getResources().getString(R.string.order)
                    + " " +
                    this.preview.getResources().getString(R.string.price_hd_reduced));
            this.preview.price = 7.0;
        } else if (Preview.getSubscriptionType(this.preview).equals("unlimited") ||
                Preview.getSubscriptionType(this.preview).equals("studio")
                || this.preview.hdCount > 0) {
            this.preview.sendButton.setText(this.preview.getResources().getString(R.string.send));
            this.preview.price = 0.0;
        }
        // The free-version warning is hidden for HD whatever the price.
        this.preview.tvFreeWarning.setVisibility(View.GONE);
        this.preview.txtTitle.setText(R.string.hd_quality);
        this.preview.txtDesc.setText(R.string.hd_quality_desc);
        this.preview.txtBitrate.setText("24bit/48Khz");
    }
}
