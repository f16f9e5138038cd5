package app.handlers;

import android.content.Intent;
import android.view.View;

import lorsadex.app.Fragment_Tags;
import lorsadex.app.R;
import lorsadex.app.upgrade;

/**
 * Upgrade click listener for Metadata editor
 *
 * @see lorsadex.app.Fragment_Tags
 */
public class TagsUpgradeClickListener implements View.OnClickListener {
    /**
     * Parent Tags Fragment
     */
    public final Fragment_Tags fragment;

    /**
     * Creates a new upgrade click listener
     *
     * @param fragment Parent Tags Fragment
     */
    public TagsUpgradeClickListener(Fragment_Tags fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent upgradeIntent = new Intent(fragment.getActivity(), upgrade.class);
        fragment.startActivity(upgradeIntent);
        fragment.getActivity().overridePendingTransition(
                R.anim.fade_in, R.anim.fade_out);
        fragment.getActivity().finish();
        fragment.upgradeDialog.dismiss();
    }
}
