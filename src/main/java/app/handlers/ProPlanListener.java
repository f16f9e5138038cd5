/*
 * Expands only the pro plan panel on the upgrade screen, putting the minus icon on the second of
 * the four plan toggles and the plus icon on the other three.
 */
package app.handlers;

import android.view.View;

import lorsadex.app.R;
import lorsadex.app.upgrade;

public class ProPlanListener implements View.OnClickListener{

    public final upgrade owner;

    public ProPlanListener(upgrade target) {
        owner = target;
    }

    @Override
    public void onClick(View v) {
        owner.llPro.setVisibility(View.VISIBLE);
        owner.llBasic.setVisibility(View.GONE);
        owner.llUnlimited.setVisibility(View.GONE);
        owner.llStudio.setVisibility(View.GONE);
        owner.ivOne.setImageResource(R.drawable.show_circle_plus);
        owner.ivTwo.setImageResource(R.drawable.show_circle_minus);
        owner.ivThree.setImageResource(R.drawable.show_circle_plus);
        owner.ivFour.setImageResource(R.drawable.show_circle_plus);
        // CheckoutClickListener reads this value to pick the pro month or year variation id.
        owner.subscriptionType = "pro";

    }
}
