package app.handlers;

import android.content.Intent;
import android.view.View;

import lorsadex.app.Fragment_EQ;
import lorsadex.app.R;
import lorsadex.app.upgrade;

/**
 * Listener for Equalizer Upgrade clicks
 *
 * @see lorsadex.app.Fragment_EQ
 */
public class UpgradeClickListener implements View.OnClickListener {
    /**
     * Reference to associated fragment
     */
    public final Fragment_EQ fragment;

    /**
     * Create new Upgrade Click Listener for specified Equalizer Fragment
     *
     * @param fragment The equalizer fragment
     */
    public UpgradeClickListener(Fragment_EQ fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Open upgrade activity
        Intent upgradeIntent = new Intent(fragment.getActivity(), upgrade.class);
        fragment.startActivity(upgradeIntent);
        fragment.getActivity().overridePendingTransition(
                R.anim.fade_in, R.anim.fade_out);
        fragment.getActivity().finish();
    }
}
