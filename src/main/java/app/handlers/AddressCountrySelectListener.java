/*
 * Reacts to a country chosen in a spinner. It maps the country's display name to a code, then
 * either fills the state spinner from that country's entry in statesJson or swaps in a free-text
 * state field. It writes the country, hasStates, stateCode and the state lists straight into the
 * shared MyAddress, which AddressStateSelectListener and AddressSubmitListener read later. A saved
 * state survives only the first pass, because keepSavedState is cleared after any country that has
 * states.
 */
package app.handlers;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.crashlytics.android.Crashlytics;
import lorsadex.app.MyAddress;
import lorsadex.app.R;

import org.json.JSONException;

public class AddressCountrySelectListener implements AdapterView.OnItemSelectedListener {

    public final MyAddress address;

    public AddressCountrySelectListener(MyAddress address){
        this.address = address;
    }

    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String selectedCountry = parent.getItemAtPosition(position).toString();
        MyAddress.logFor(this.address, "Country Selected: " + selectedCountry);
        // The spinner shows names while statesJson is keyed by code, so the name is translated
        // before any lookup.
        this.address.country = this.address.countryNameToCode.get(selectedCountry);
        MyAddress.logFor(this.address,"Country ISO Selected: " + this.address.country);
        try {
            if (this.address.statesJson.has(this.address.country)) {
                this.address.hasStates = true;
                this.address.countryStatesJson = this.address.statesJson.getJSONObject(this.address.country);
                MyAddress.logFor(this.address,"allStates Have countryISOSelected");

                // The state list is rebuilt unless keepSavedState is set and the saved stateCode
                // belongs to this country, which keeps a restored selection on first load.
                if (!this.address.keepSavedState || this.address.stateCode == null || !this.address.countryStatesJson.has(this.address.stateCode)) {
                    this.address.stateNames.clear();
                    // A placeholder entry goes first and is selected below; AddressSubmitListener
                    // rejects a stateCode equal to this string, so the user must pick a real
                    // state.
                    this.address.stateName = this.address.getResources().getString(R.string.select_state);
                    this.address.stateNames.add(this.address.stateName);
                    for (int i = 0; i < this.address.countryStatesJson.names().length(); i++) {
                        String key = this.address.countryStatesJson.names().getString(i);
                        // Concatenating with an empty string turns whatever JSON value is stored
                        // into text; for an entry such as "CA": "California", the spinner shows
                        // California and stateNameToCode maps it back to CA.
                        String value = this.address.countryStatesJson.get(this.address.countryStatesJson.names().getString(i)) + "";
                        MyAddress.logFor(this.address,"key = " + key + " value = " + value);
                        this.address.stateNames.add(value);
                        this.address.stateNameToCode.put(value, key);
                    }

                    if(this.address.stateSpinner.getVisibility() == View.GONE){
                        this.address.stateSpinner.setVisibility(View.VISIBLE);
                        this.address.stateEdit.setVisibility(View.GONE);
                    }

                    // A new adapter is built on each rebuild so the spinner shows the freshly
                    // filled list.
                    this.address.stateAdapter = null;
                    this.address.stateAdapter = new ArrayAdapter<String>(this.address.context,
                        R.layout.spinner_item, this.address.stateNames);
                    this.address.stateSpinner.setAdapter(this.address.stateAdapter);
                    this.address.stateSpinner.setSelection(this.address.stateAdapter.getPosition(this.address.stateName));
                }
                this.address.keepSavedState = false;
            }else{
                if(this.address.stateSpinner.getVisibility() == View.VISIBLE){
                    this.address.stateSpinner.setVisibility(View.GONE);
                    this.address.stateEdit.setVisibility(View.VISIBLE);
                }
                this.address.hasStates = false;
                // Blanked because this country has no state list; AddressSubmitListener then takes
                // the state from the free-text field instead.
                this.address.stateCode = "";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    public void onNothingSelected(AdapterView<?> parent) {

    }

}
