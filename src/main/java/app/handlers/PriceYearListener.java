/*
 * Switches the four plan price labels on the upgrade screen to their yearly texts and sets period
 * to yearPeriod; CheckoutClickListener treats any period other than monthPeriod as yearly.
 */
package app.handlers;

import android.view.View;

import lorsadex.app.R;
import lorsadex.app.upgrade;

public class PriceYearListener implements View.OnClickListener {

    public final upgrade owner;

    public PriceYearListener(upgrade target) {
        owner = target;
    }

    @Override
    public void onClick(View v) {
        owner.tvPriceBasic.setText(owner.getResources().getString(R.string.price_basic_year_units));
        owner.tvPricePro.setText(owner.getResources().getString(R.string.price_pro_year_units));
        owner.tvPriceUnlimited.setText(owner.getResources().getString(R.string.price_unlimited_year_units));
        owner.tvPriceStudio.setText(owner.getResources().getString(R.string.price_studio_year_units));
        owner.period        = owner.yearPeriod;
    }
}
