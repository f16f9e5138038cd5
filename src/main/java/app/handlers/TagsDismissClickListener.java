package app.handlers;

import android.view.View;

import lorsadex.app.Fragment_Tags;

/**
 * Click listener for Upgrade Dialog dismiss in Metadata editor
 *
 * @see lorsadex.app.Fragment_Tags
 */
public class TagsDismissClickListener implements View.OnClickListener {
    /**
     * Reference to parent Tags Fragment
     */
    public final Fragment_Tags fragment;

    /**
     * Creates a new Dialog Dismiss Listener for upgrade Dialog
     *
     * @param fragment Reference to parent Tags Fragment
     */
    public TagsDismissClickListener(Fragment_Tags fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.upgradeDialog.dismiss();
    }
}
