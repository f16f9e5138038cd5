package app.handlers;

import android.view.View;

import lorsadex.app.Fragment_EQ;

/**
 * Listener for dismissal of equalizer upgrade Dialog
 *
 * @see lorsadex.app.Fragment_EQ
 */
public class DialogDismissListener implements View.OnClickListener {
    /**
     * Reference to equalizer Fragment
     */
    public final Fragment_EQ fragment;

    /**
     * Creates Upgrade Dialog Dismiss Listener
     *
     * @param fragment The equalizer fragment
     */
    public DialogDismissListener(Fragment_EQ fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.upgradeDialog.dismiss();
    }
}
