package app.handlers;

import android.view.View;

import lorsadex.app.Fragment_Tags;

/**
 * Focus Listener for Metadata editor to upgrade upon focus change
 *
 * @see lorsadex.app.Fragment_Tags
 */
public class TagsFocusListener implements View.OnFocusChangeListener {
    /**
     * Parent Tags Fragment
     */
    public final Fragment_Tags fragment;

    /**
     * Creates a new focus change listener
     *
     * @param fragment Parent Tags Fragment
     */
    public TagsFocusListener(Fragment_Tags fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // show upgrade dialog when focused
        if (!Fragment_Tags.isUpgraded(fragment) && hasFocus) {
            fragment.showUpgradeDialog();
        }
    }
}
