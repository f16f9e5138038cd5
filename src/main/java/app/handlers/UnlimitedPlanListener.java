/*
 * Expands only the unlimited plan panel on the upgrade screen, putting the minus icon on the third
 * of the four plan toggles and the plus icon on the other three.
 */
package app.handlers;

import android.view.View;

import lorsadex.app.R;
import lorsadex.app.upgrade;

public class UnlimitedPlanListener implements View.OnClickListener{

    public final upgrade owner;

    public UnlimitedPlanListener(upgrade target) {
        owner = target;
    }

    @Override
    public void onClick(View v) {
        owner.llUnlimited.setVisibility(View.VISIBLE);
        owner.llPro.setVisibility(View.GONE);
        owner.llStudio.setVisibility(View.GONE);
        owner.llBasic.setVisibility(View.GONE);
        owner.ivThree.setImageResource(R.drawable.show_circle_minus);
        owner.ivOne.setImageResource(R.drawable.show_circle_plus);
        owner.ivTwo.setImageResource(R.drawable.show_circle_plus);
        owner.ivFour.setImageResource(R.drawable.show_circle_plus);
        // CheckoutClickListener reads this value to pick the unlimited month or year variation id.
        owner.subscriptionType = "unlimited";
    }
}
