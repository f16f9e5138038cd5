/*
 * Opens the preview screen for the chosen master with a fade transition and closes the masters
 * screen behind it.
 */
package app.handlers;

import android.content.Intent;
import android.view.View;

import lorsadex.app.Preview;
import lorsadex.app.R;

public class PreviewClickListener implements View.OnClickListener {

    public final MastersItemClickListener owner;

    public PreviewClickListener(MastersItemClickListener owner){
        this.owner = owner;
    }
    @Override
    public void onClick(View v) {
        // The selected master's JSON is passed under the key "master" to the preview screen.
        Intent goToPreview = new Intent(this.owner.masters, Preview.class);
        goToPreview.putExtra("master", this.owner.masters.selectedMaster.masterJson);
        // The dialog is dismissed before the activity is left.
        this.owner.masters.downloadDialog.dismiss();
        this.owner.masters.startActivity(goToPreview);
        this.owner.masters.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        // finish ends the masters activity, so going back from the preview does not return to it.
        this.owner.masters.finish();
    }
}
