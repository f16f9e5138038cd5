/*
 * Validates the address form on click. It copies the text fields into MyAddress, settles stateCode
 * from either the free-text field or the spinner choice, and checks that no field is empty and the
 * country box is ticked. Only when all checks pass does it start MyAddress's SaveCustomerTask;
 * otherwise a short toast says what is missing.
 */
package app.handlers;

import android.view.View;
import android.widget.Toast;

import core.util.common.helpers.AppUtils;
import lorsadex.app.MyAddress;
import lorsadex.app.R;

public class AddressSubmitListener implements View.OnClickListener {

    public final MyAddress address;

    public AddressSubmitListener(MyAddress address){
        this.address = address;
    }

    @Override
    public void onClick(View view) {
        this.address.firstName = this.address.firstNameEdit.getText() + "";
        this.address.lastName = this.address.lastNameEdit.getText() + "";
        this.address.city = this.address.cityEdit.getText() + "";
        this.address.address1 = this.address.addressEdit.getText() + "";
        this.address.postCode = this.address.postCodeEdit.getText() + "";
        if(!this.address.hasStates) {
            this.address.stateCode = this.address.stateEdit.getText() + "";
        }else{
            if(this.address.stateCode == null){
                // Substituting the placeholder text keeps the equals check below from failing on
                // null and makes an unchosen state fail validation.
                this.address.stateCode = this.address.getResources().getString(R.string.select_state);
            }
        }

        // Only zero-length values are rejected, so a field holding just spaces passes.
        if (this.address.firstName.length() == 0
            || this.address.lastName.length() == 0
            || this.address.stateCode.equals(this.address.getResources().getString(R.string.select_state))
            || this.address.stateCode.length() == 0
            || this.address.city.length() == 0
            || this.address.address1.length() == 0
            || this.address.postCode.length() == 0) {

            AppUtils.showToast(this.address, R.string.fill_all_fields, this.address.context, Toast.LENGTH_SHORT);

        }else if(!this.address.countryCheckBox.isChecked()){

            AppUtils.showToast(this.address, R.string.confirm_country, this.address.context, Toast.LENGTH_SHORT);

        }else{

            this.address.new SaveCustomerTask().execute();

        }
    }
}
