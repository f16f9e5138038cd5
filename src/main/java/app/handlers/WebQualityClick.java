/*
 * Selecting web quality sets the format to "mp3" at 320Kbps. It shows either an order label at 5.0
 * with the free-version warning, or a free send label when there is a subscription, an mp3 credit
 * or a free master.
 */
package app.handlers;

import android.view.View;

import lorsadex.app.Preview;
import lorsadex.app.R;

public class WebQualityClick implements View.OnClickListener {

    public final Preview preview;

    public WebQualityClick(Preview preview) {

        this.preview = preview;
    }

    @Override
    public void onClick(View v) {
        // The following if and else-if conditions are exact negations, so one of them always runs
        // and overwrites this label.
        this.preview.sendButton.setText(this.preview.getResources().getString(R.string.send));
        Preview.setFormat(this.preview, "mp3");
        if (!this.preview.hasSubscription && this.preview.mp3Count <= 0 && !this.preview.freeMaster) {
            this.preview.sendButton.setText(this.preview.getResources().getString(R.string.order)
                    + " " +
                    this.preview.getResources().getString(R.string.price_mp3));
            this.preview.price = 5.0;
            this.preview.tvFreeWarning.setVisibility(View.VISIBLE);
        } else if (this.preview.hasSubscription || this.preview.mp3Count > 0 || this.preview.freeMaster) {
            this.preview.sendButton.setText(this.preview.getResources().getString(R.string.send));
            this.preview.price = 0.0;
            this.preview.tvFreeWarning.setVisibility(View.GONE);
        }
        this.preview.txtTitle.setText(R.string.web_optimized);
        this.preview.txtDesc.setText(R.string.web_optimized_desc);
        this.preview.txtBitrate.setText("320Kbps");
    }
}
