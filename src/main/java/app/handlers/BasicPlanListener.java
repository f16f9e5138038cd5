/*
 * Expands only the basic plan panel on the upgrade screen, putting the minus icon on the first of
 * the four plan toggles and the plus icon on the other three.
 */
package app.handlers;

import android.view.View;

import lorsadex.app.R;
import lorsadex.app.upgrade;

public class BasicPlanListener implements View.OnClickListener{

    public final upgrade owner;

    public BasicPlanListener(upgrade target) {
        owner = target;
    }

    @Override
    public void onClick(View v) {
        owner.llBasic.setVisibility(View.VISIBLE);
        owner.llPro.setVisibility(View.GONE);
        owner.llUnlimited.setVisibility(View.GONE);
        owner.llStudio.setVisibility(View.GONE);
        owner.ivOne.setImageResource(R.drawable.show_circle_minus);
        owner.ivTwo.setImageResource(R.drawable.show_circle_plus);
        owner.ivThree.setImageResource(R.drawable.show_circle_plus);
        owner.ivFour.setImageResource(R.drawable.show_circle_plus);
        // CheckoutClickListener reads this value to pick the basic month or year variation id.
        owner.subscriptionType = "basic";
    }
}
