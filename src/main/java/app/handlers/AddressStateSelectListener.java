/*
 * Maps the state name picked in the spinner back to its code through the shared stateNameToCode
 * map and stores it as the address's stateCode.
 */
package app.handlers;

import android.view.View;
import android.widget.AdapterView;

import lorsadex.app.MyAddress;

public class AddressStateSelectListener implements AdapterView.OnItemSelectedListener {

    public final MyAddress address;

    public AddressStateSelectListener(MyAddress address){
        this.address = address;
    }

    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            String selectedState = parent.getItemAtPosition(position).toString();
            MyAddress.logFor(this.address, "State Selected: " + selectedState);
            // A name with no map entry, such as the placeholder, yields null, which
            // AddressSubmitListener treats as no state chosen.
            this.address.stateCode = this.address.stateNameToCode.get(selectedState);
            MyAddress.logFor(this.address,"State ISO Selected: " + this.address.stateCode);
    }

    public void onNothingSelected(AdapterView<?> parent) {

    }
}
