/*
 * Edit or preview button handler for the old masters dialog. It passes the selected row's master
 * data to Preview under the extra "master", starts that screen with a fade and finishes
 * MyMastersOld.
 */
package app.handlers;

import android.content.Intent;
import android.view.View;

import lorsadex.app.Preview;
import lorsadex.app.R;

public class OldMastersPreviewClickListener implements View.OnClickListener {

	public final OldMastersItemClickListener holder;

	public OldMastersPreviewClickListener(OldMastersItemClickListener holder) {
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(holder.masters, Preview.class);
		intent.putExtra("master", holder.masters.masterData);
		// The dialog is dismissed before finish so it does not outlive its activity.
		holder.masters.downloadDialog.dismiss();
		holder.masters.startActivity(intent);
		holder.masters.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		holder.masters.finish();
	}
}
