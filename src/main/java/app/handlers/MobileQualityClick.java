/*
 * Selecting mobile quality sets the format to "m4a" and shows either a paid order label at 4.0
 * with the free-version warning, or a plain send label at no cost. The send is free when the user
 * has any subscription, an m4a credit or a free master.
 */
package app.handlers;

import android.view.View;

import lorsadex.app.Preview;
import lorsadex.app.R;

public class MobileQualityClick implements View.OnClickListener {

    public final Preview preview;

    public MobileQualityClick(Preview preview) {

        this.preview = preview;
    }

    @Override
    public void onClick(View v) {
        // The two branches below are exact opposites, so one of them always runs and this label is
        // always replaced.
        this.preview.sendButton.setText(this.preview.getResources().getString(R.string.send));
        Preview.setFormat(this.preview, "m4a");
        if (!this.preview.hasSubscription && this.preview.m4aCount <= 0 && !this.preview.freeMaster) {
            this.preview.sendButton.setText(this.preview.getResources().getString(R.string.order)
                    + " " +
                    this.preview.getResources().getString(R.string.price_m4a));
            this.preview.price = 4.0;
            this.preview.tvFreeWarning.setVisibility(View.VISIBLE);
        } else if (this.preview.hasSubscription || this.preview.m4aCount > 0 || this.preview.freeMaster) {
            this.preview.sendButton.setText(this.preview.getResources().getString(R.string.send));
            this.preview.price = 0.0;
            this.preview.tvFreeWarning.setVisibility(View.GONE);
        }
        this.preview.txtTitle.setText(R.string.mobile_optimized);
        this.preview.txtDesc.setText(R.string.mobile_optimized_desc);
        this.preview.txtBitrate.setText("160Kbps");
    }
}
