/*
 * Handles the Order screen's main button in two modes chosen by its label. With the
 * proceed-to-PayPal label, it places the order once the terms box is checked. With any other
 * label, it validates the billing form and saves it through CustomerUpdateTask. In both modes it
 * first copies the form fields into the owner's billing fields.
 */
package app.handlers;

import android.view.View;
import android.widget.Toast;

import lorsadex.app.Order;
import lorsadex.app.R;

public class PlaceOrderListener implements View.OnClickListener {

    public final Order owner;

    public PlaceOrderListener(Order target) {
        owner = target;
    }

    @Override
    public void onClick(View v) {

        owner.billingFirstName      = owner.firstNameInput.getText()+ "";
        owner.billingLastName       = owner.lastNameInput.getText()+ "";
        owner.billingCity           = owner.cityInput.getText()+ "";
        owner.billingAddress        = owner.addressInput.getText()+ "";
        owner.billingPostCode       = owner.postCodeInput.getText()+ "";
        // Without a state list, the typed text is used. With one, billingState comes from
        // OrderStateSelectListener, and a null becomes the placeholder text so the check below
        // rejects it.
        if(!owner.hasStates){
            owner.billingState          = owner.stateInput.getText() + "";
        }else{
            if(owner.billingState == null){
                owner.billingState      = owner.getResources().getString(R.string.select_state);
            }
        }
        if(owner.getResources().getString(R.string.proceed_to_paypal).equals(owner.orderButton.getText())){
            if(owner.termsCheckBox.isChecked()) {
                owner.progressMessage.setText(owner.getResources().getString(R.string.processing_order));
                owner.progressDialog.show();
                owner.new CheckoutPage();
            } else {
                Toast.makeText(owner.context, owner.getResources().getString(R.string.please_accept_terms), Toast.LENGTH_SHORT).show();
            }
        }else{
            // Only first name, last name and state are required here; city, address and postcode
            // may be empty, and the country box must also be checked.
            if((owner.billingFirstName.length() == 0 || owner.billingLastName.length() == 0 || owner.getResources().getString(R.string.select_state).equals(owner.billingState))){
                Toast.makeText(owner.context, owner.getResources().getString(R.string.fill_all_fields), Toast.LENGTH_SHORT).show();
            } else if(!owner.countryCheckBox.isChecked()){
                Toast.makeText(owner.context, owner.getResources().getString(R.string.confirm_country), Toast.LENGTH_SHORT).show();
            } else {
                owner.new CustomerUpdateTask().execute();
            }
        }
    }
}
