/*
 * Erase button handler for the old masters dialog. It starts a new MyMastersOld.DeleteMasterTask
 * and leaves the dialog as it is.
 */
package app.handlers;

import android.view.View;

public class OldMastersEraseClickListener implements View.OnClickListener {

	public final OldMastersItemClickListener holder;

	public OldMastersEraseClickListener(OldMastersItemClickListener holder) {
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {
		holder.masters.new DeleteMasterTask().execute();
	}

}
