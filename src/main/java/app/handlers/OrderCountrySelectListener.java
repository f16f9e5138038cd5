/*
 * Handles a country choice on the Order billing form. If the owner's states JSON has an entry for
 * that country, its states fill the state spinner. Otherwise the spinner is swapped for a
 * free-text state field. The listener writes countryCode, hasStates, selectedStates, stateNames
 * and stateCodeByName on the Order screen; OrderStateSelectListener and PlaceOrderListener read
 * these later.
 */
package app.handlers;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.crashlytics.android.Crashlytics;
import lorsadex.app.Order;
import lorsadex.app.R;

import org.json.JSONException;

public class OrderCountrySelectListener implements AdapterView.OnItemSelectedListener {

    public final Order owner ;

    public OrderCountrySelectListener(Order target) {
        owner = target;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // On selecting a spinner item
        String selectedCountry = parent.getItemAtPosition(position).toString();
        owner.log("Country Selected: "+selectedCountry);
        // The spinner shows country names, so the ISO code comes from countryIsoByName and then
        // keys the states lookup.
        owner.countryCode = owner.countryIsoByName.get(selectedCountry);
        owner.log("Country ISO Selected: "+owner.countryCode);
        try {
            if(owner.states.has(owner.countryCode)){
                owner.hasStates         = true;
                owner.selectedStates    = owner.states.getJSONObject(owner.countryCode);
                owner.log("allStates Have countryISOSelected");
                // The list is left alone only when keepSavedState is set and the saved billing
                // state belongs to this country, which keeps a prefilled state selected.
                if(!owner.keepSavedState || owner.billingState == null || !owner.selectedStates.has(owner.billingState)) {
                    owner.stateNames.clear();
                    // The placeholder heads the list and is selected below; it has no entry in
                    // stateCodeByName, so while it stays chosen PlaceOrderListener refuses the
                    // form.
                    owner.defaultState      = owner.getResources().getString(R.string.select_state);
                    owner.stateNames.add( owner.defaultState );
                    // Each key of selectedStates is a state code and its value the shown name, so
                    // an entry CA: California lists California and maps it back to CA.
                    for (int y = 0; y < owner.selectedStates.names().length(); y++) {
                        String code = owner.selectedStates.names().getString(y);
                        String name = owner.selectedStates.get(owner.selectedStates.names().getString(y)) + "";
                        owner.log("key = " + code + " value = " + name);
                        owner.stateNames.add(name);
                        // Names map back to codes for OrderStateSelectListener; entries from earlier
                        // countries stay in the map.
                        owner.stateCodeByName.put(name, code);
                    }
                    // The spinner and the text field are swapped only when the other one is
                    // showing, so repeated selections leave visibility as it is.
                    if(owner.stateSpinner.getVisibility() == View.GONE){
                        owner.stateSpinner.setVisibility(View.VISIBLE);
                        owner.stateInput.setVisibility(View.GONE);
                    }
                    owner.stateAdapter          = null;
                    owner.stateAdapter          = new ArrayAdapter<>(owner.context, R.layout.spinner_item, owner.stateNames);
                    owner.stateSpinner.setAdapter(owner.stateAdapter);
                    owner.stateSpinner.setSelection(owner.stateAdapter.getPosition(owner.defaultState));
                }
                // keepSavedState is honoured only once, so any later country change rebuilds the
                // list.
                owner.keepSavedState = false;
            }else{
                if(owner.stateSpinner.getVisibility() == View.VISIBLE){
                    owner.stateSpinner.setVisibility(View.GONE);
                    owner.stateInput.setVisibility(View.VISIBLE);
                }
                // With no state list, billingState is cleared and PlaceOrderListener takes the
                // typed stateInput text instead.
                owner.hasStates = false;
                owner.billingState          = "";
            }
        } catch (JSONException e) {
            // A malformed states entry is logged and reported, and the fields already set stay as
            // they are.
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
