/*
 * Handles taps on the masters list. It stores the tapped item as MyMasters.selectedMaster, then
 * sets up the shared downloadDialog's title, message and buttons to match the master's status and
 * shows it. A master still in "mastering" is selected but gets no dialog. On every tap that opens
 * the dialog, the four button listeners are replaced with new ones that hold this listener as
 * their owner.
 */
package app.handlers;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import core.util.common.helpers.AppUtils;
import lorsadex.app.MyMasters;
import lorsadex.app.R;

public class MastersItemClickListener implements AdapterView.OnItemClickListener {

	public final MyMasters masters;

	public MastersItemClickListener(MyMasters masters) {
		this.masters = masters;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		masters.selectedMaster = masters.adapter.getItem(position);
		// An "hd" master is switched to "wav" on the selected object before any button can act on
		// it; other formats are left as they are.
		if (masters.selectedMaster.format.equals("hd")) {
			masters.selectedMaster.format = "wav";
		}
		// Any status other than "mastering" opens the dialog; a status no branch below matches
		// keeps whatever button visibility an earlier tap left.
		if (!masters.selectedMaster.status.equals("mastering")) {

			ImageButton bBack = (ImageButton) masters.downloadDialog
					.findViewById(R.id.bBack);
			Button bDownload = (Button) masters.downloadDialog
					.findViewById(R.id.bDownload);
			Button bEdit = (Button) masters.downloadDialog
					.findViewById(R.id.bEdit);
			Button bErase = (Button) masters.downloadDialog
					.findViewById(R.id.bErase);
			TextView tvMessage = (TextView) masters.downloadDialog
					.findViewById(R.id.tvMessage);
			TextView tvTitle = (TextView) masters.downloadDialog
					.findViewById(R.id.tvTitle);

			// The dialog is shared: title and message start from its own texts on every tap, and
			// only an error master replaces them.
			AppUtils.setTextFromResource(masters, R.string.your_master, tvTitle);
			AppUtils.setTextFromResource(masters, R.string.master_options, tvMessage);
			// A pending master offers a preview through the edit button and has no download.
			if (masters.selectedMaster.status.equals("pending")) {
				bEdit.setText(masters.getResources().getString(
						R.string.title_activity_preview));
				bEdit.setVisibility(View.VISIBLE);
				bDownload.setVisibility(View.GONE);
			} else if (masters.selectedMaster.status.equals("private")
					|| masters.selectedMaster.status.equals("publish")) {
				bDownload.setVisibility(View.VISIBLE);
				// Only an editable master shows the edit button; otherwise the back button is
				// shown. No branch hides bBack again, so once shown it stays visible on later
				// taps.
				if (masters.selectedMaster.editable) {
					bEdit.setVisibility(View.VISIBLE);
					bEdit.setText(masters.getResources().getString(
							R.string.edit));
				} else {
					bBack.setVisibility(View.VISIBLE);
					bEdit.setVisibility(View.GONE);
				}
			} else if (masters.selectedMaster.status.equals("error")) {
				// An error master turns edit into retry, and its own error text replaces the
				// message set above.
				bEdit.setText(masters.getResources().getString(R.string.retry));
				bEdit.setVisibility(View.VISIBLE);
				bDownload.setVisibility(View.GONE);
				tvMessage.setText(masters.selectedMaster.error);
				AppUtils.setTextFromResource(masters, R.string.error, tvTitle);
			}

			// New listeners replace the ones from the previous tap, so each click acts on the
			// current selection.
			bBack.setOnClickListener(new DismissClickListener(this));
			bEdit.setOnClickListener(new PreviewClickListener(this));
			bErase.setOnClickListener(new EraseClickListener(this));
			bDownload.setOnClickListener(new DownloadClickListener(this));
			masters.downloadDialog.show();
		}
	}
}
