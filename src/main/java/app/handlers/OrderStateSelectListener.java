/*
 * Maps the state name chosen in the Order billing spinner back to its code through stateCodeByName
 * and stores the code as billingState.
 */
package app.handlers;

import android.view.View;
import android.widget.AdapterView;

import lorsadex.app.Order;

public class OrderStateSelectListener implements AdapterView.OnItemSelectedListener {

    public final Order owner ;

    public OrderStateSelectListener(Order target) {
        owner = target;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // On selecting a spinner item
        String selectedState = parent.getItemAtPosition(position).toString();
        owner.log("State Selected: "+selectedState);

        // A name with no entry, such as the select-state placeholder, yields null here.
        owner.billingState    = owner.stateCodeByName.get(selectedState);
        owner.log("State ISO Selected: "+owner.billingState);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
