package app.handlers;

import android.view.View;

/**
 * Closes the old-masters action dialog.
 */
public class DismissClickListener2 implements View.OnClickListener {

	public final OldMastersItemClickListener holder;

	public DismissClickListener2(OldMastersItemClickListener holder) {
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {
		holder.masters.downloadDialog.dismiss();
	}
}
