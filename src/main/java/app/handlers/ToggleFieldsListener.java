package app.handlers;

import android.view.View;

import lorsadex.app.Order;
import lorsadex.app.R;

/**
 * Toggles the optional billing fields; optionalFieldsShown true means they are showing.
 */
public class ToggleFieldsListener implements View.OnClickListener {

    public final Order owner;

    public ToggleFieldsListener(Order target) {
        owner = target;
    }

    @Override
    public void onClick(View v) {
        // The button label always names the opposite state, the view that the next click will
        // switch to.
        if(owner.optionalFieldsShown){
            //set flag to false
            owner.optionalFieldsShown           = false;
            owner.showButton .setText(owner.getResources().getText(R.string.show_all_fields));
            owner.optionalLayout.setVisibility(View.GONE);
        } else {
            // set flag to true
            owner.optionalFieldsShown           = true;
            owner.showButton .setText(owner.getResources().getText(R.string.show_required_fields));
            owner.optionalLayout.setVisibility(View.VISIBLE);
        }
    }
}
