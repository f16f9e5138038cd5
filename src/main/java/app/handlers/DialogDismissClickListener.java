package app.handlers;

import android.view.View;

/**
 * ClickListener for Dialog Dismiss button in Dialog
 *
 * @see PreviewSendClick
 */
public class DialogDismissClickListener implements View.OnClickListener {
    /**
     * Reference to dialog click instance
     */
    public final PreviewSendClick sendClick;

    /**
     * Creates DialogDismissClickListener for dialog click instance
     *
     * @param sendClick Reference to dialog click instance
     */
    public DialogDismissClickListener(PreviewSendClick sendClick) {
        this.sendClick = sendClick;
    }

    @Override
    public void onClick(View v) {
        // Dismiss dialog
        sendClick.dialog.dismiss();
    }
}
