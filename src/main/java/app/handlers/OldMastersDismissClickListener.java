/*
 * Back-button handler for the old masters dialog. It dismisses MyMastersOld.downloadDialog, which
 * it reaches through the item listener that created it.
 */
package app.handlers;

import android.view.View;

public class OldMastersDismissClickListener implements View.OnClickListener {

	public final OldMastersItemClickListener holder;

	public OldMastersDismissClickListener(OldMastersItemClickListener holder) {
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {
		holder.masters.downloadDialog.dismiss();
	}
}
