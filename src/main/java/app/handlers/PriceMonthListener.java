/*
 * Switches the four plan price labels on the upgrade screen to their monthly texts and sets period
 * to monthPeriod, which CheckoutClickListener matches to choose the monthly variation id.
 */
package app.handlers;

import android.view.View;

import lorsadex.app.R;
import lorsadex.app.upgrade;

public class PriceMonthListener implements View.OnClickListener {

    public final upgrade owner;

    public PriceMonthListener(upgrade target) {
        owner = target;
    }

    @Override
    public void onClick(View v) {
        owner.tvPriceBasic.setText(owner.getResources().getString(R.string.price_basic_month_units));
        owner.tvPricePro.setText(owner.getResources().getString(R.string.price_pro_month_units));
        owner.tvPriceUnlimited.setText(owner.getResources().getString(R.string.price_unlimited_month_units));
        owner.tvPriceStudio.setText(owner.getResources().getString(R.string.price_studio_month_units));
        owner.period        = owner.monthPeriod;
    }
}
