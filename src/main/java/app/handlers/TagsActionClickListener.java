package app.handlers;

import android.view.View;

import lorsadex.app.Fragment_Tags;
import lorsadex.app.R;

/**
 * Click listener for Metadata editor action button that changes depending on context
 * Either picks a picture or restores the default picture
 *
 * @see lorsadex.app.Fragment_Tags
 */
public class TagsActionClickListener implements View.OnClickListener {
    /**
     * Parent Tags Fragment
     */
    public final Fragment_Tags fragment;

    /**
     * Creates a new action button click listener
     *
     * @param fragment Parent Tags Fragment
     */
    public TagsActionClickListener(Fragment_Tags fragment) {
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
        } else {
            // Restore default picture
            fragment.coverImage.setImageResource(R.drawable.addpicture);
            // Update action button contextually
            fragment.fab.setImageDrawable(fragment.getResources().getDrawable(R.drawable.addblacklite));
            fragment.imageChanged = false;
        }
    }
}
