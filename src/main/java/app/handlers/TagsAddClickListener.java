package app.handlers;

import android.view.View;

import lorsadex.app.Fragment_Tags;

/**
 * Cover image click listener for the metadata editor: picks an image, or without a plan shows the
 * upgrade dialog
 *
 * @see lorsadex.app.Fragment_Tags
 */
public class TagsAddClickListener implements View.OnClickListener {
    /**
     * Parent Tags Fragment
     */
    public final Fragment_Tags fragment;

    /**
     * Creates a new add click listener
     *
     * @param fragment Parent Tags Fragment
     */
    public TagsAddClickListener(Fragment_Tags fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Pick image if allowed, else show upgrade dialog
        if (!fragment.imageChanged) {
            if (Fragment_Tags.isUpgraded(fragment))
                b.f.a.a.a.a(fragment.getActivity(), fragment);
            else
                fragment.showUpgradeDialog();
        }
    }
}
