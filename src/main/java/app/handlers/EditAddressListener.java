/*
 * Switches the Order screen from the filled billing summary to the editable billing form, hiding
 * the summary, amount and terms views. It starts the countries and states download unless
 * countriesLoaded is already set.
 */
package app.handlers;

import android.view.View;

import com.crashlytics.android.Crashlytics;
import lorsadex.app.Order;
import lorsadex.app.R;

public class EditAddressListener implements View.OnClickListener {

    public final Order owner;

    public EditAddressListener(Order target) {
        owner = target;
    }

    @Override
    public void onClick(View v) {
        // A missing action bar is logged and reported instead of ending the click.
        try {
            owner.getSupportActionBar().setTitle(owner.getResources().getString(R.string.edit_billing_address));
        } catch (NullPointerException e){
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        owner.progressMessage.setText(owner.getResources().getString(R.string.please_wait));
        owner.billingFilledLayout.setVisibility(View.GONE);
        owner.orderAmountLayout.setVisibility(View.GONE);
        owner.termsCheckBox.setVisibility(View.GONE);
        owner.billingLayout.setVisibility(View.VISIBLE);
        // With this label, PlaceOrderListener validates and saves the address instead of placing
        // the order.
        owner.orderButton.setText(owner.getResources().getString(R.string.save));
        if(!owner.countriesLoaded) {
            owner.new CountriesStatesTask().execute();
        }
    }
}
