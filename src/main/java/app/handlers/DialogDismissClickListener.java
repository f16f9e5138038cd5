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
    public final PreviewSendClick dialog;

    /**
     * Creates DialogDismissClickListener for dialog click instance
     *
     * @param dialog Reference to dialog click instance
     */
    public DialogDismissClickListener(PreviewSendClick dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Dismiss dialog
        dialog.dialog.dismiss();
    }
}
