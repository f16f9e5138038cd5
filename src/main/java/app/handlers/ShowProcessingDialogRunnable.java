/*
 * Builds a new processing dialog with the please-wait text and stores it in
 * MyMasters.progressDialog, replacing any earlier reference. It shows the dialog only while
 * masterData is empty.
 */
package app.handlers;

import android.app.Dialog;
import android.widget.TextView;

import core.util.common.helpers.AppUtils;
import lorsadex.app.MyMasters;
import lorsadex.app.R;

public class ShowProcessingDialogRunnable implements Runnable {

	public final MyMasters.GetMastersTask owner;

	public ShowProcessingDialogRunnable(MyMasters.GetMastersTask owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.masters.progressDialog = new Dialog(owner.masters,
				R.style.MyDialogTheme);
		owner.masters.progressDialog
				.setContentView(R.layout.processing_dialog);
		// Not cancelable, so the back key cannot close it; code must dismiss progressDialog
		// itself.
		owner.masters.progressDialog.setCancelable(false);
		TextView tv = (TextView) owner.masters.progressDialog
				.findViewById(R.id.tvMessage);
		AppUtils.setTextFromResource(owner.masters,
				R.string.please_wait, tv);
		if (owner.masters.masterData.isEmpty()) {
			owner.masters.progressDialog.show();
		}
	}
}
