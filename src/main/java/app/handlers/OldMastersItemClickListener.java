/*
 * Handles taps on the old masters list. It copies the tapped row's values into shared fields on
 * MyMastersOld. The download and preview listeners read those fields later, and
 * RemoveOldMasterRunnable removes the row held in map. It then sets up the shared downloadDialog
 * to suit the row's post_status and shows it. A row still mastering gets no dialog.
 */
package app.handlers;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import core.util.common.helpers.AppUtils;
import lorsadex.app.MyMastersOld;
import lorsadex.app.R;

public class OldMastersItemClickListener implements AdapterView.OnItemClickListener {

	public final MyMastersOld masters;

	public OldMastersItemClickListener(MyMastersOld masters) {
		this.masters = masters;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Every key read below must be present and non-null in the row, because toString is called
		// on it directly; a missing key throws a NullPointerException.
		masters.map = masters.displayList.get(position);
		masters.downloadPath = masters.map.get("url").toString();
		masters.songName = masters.map.get("name").toString();
		masters.format = masters.map.get("format").toString();
		masters.postStatus = masters.map.get("post_status").toString();
		masters.masterData = masters.map.get("master").toString();
		// editable is true only for the text "true" in any letter case; anything else, such as "1"
		// or "yes", gives false.
		masters.editable = Boolean.parseBoolean(masters.map.get("editable")
				.toString());
		// The fields above are updated even for a mastering row, so they always describe the last
		// tapped row.
		if (!masters.postStatus.equals("mastering")) {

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
			// only an error row replaces them.
			AppUtils.setTextFromResource(masters, R.string.your_master, tvTitle);
			AppUtils.setTextFromResource(masters, R.string.master_options, tvMessage);
			// A pending row offers a preview through the edit button and has no download.
			if (masters.postStatus.equals("pending")) {
				bEdit.setText(masters.getResources().getString(
						R.string.title_activity_preview));
				bEdit.setVisibility(View.VISIBLE);
				bDownload.setVisibility(View.GONE);
			} else if (masters.postStatus.equals("private")
					|| masters.postStatus.equals("publish")) {
				bDownload.setVisibility(View.VISIBLE);
				// Only an editable row shows the edit button; otherwise the back button is made
				// visible, and no branch hides it again.
				if (masters.editable) {
					bEdit.setVisibility(View.VISIBLE);
					bEdit.setText(masters.getResources().getString(
							R.string.edit));
				} else {
					bBack.setVisibility(View.VISIBLE);
					bEdit.setVisibility(View.GONE);
				}
			} else if (masters.postStatus.equals("error")) {
				// An error row turns edit into retry. Its message comes from masters.errorMessage,
				// a field of the activity, not from the row's map.
				bEdit.setText(masters.getResources().getString(R.string.retry));
				bEdit.setVisibility(View.VISIBLE);
				bDownload.setVisibility(View.GONE);
				tvMessage.setText(masters.errorMessage);
				AppUtils.setTextFromResource(masters, R.string.error, tvTitle);
			}

			// Each new listener reaches the activity and the copied row values through this
			// object's masters field.
			bBack.setOnClickListener(new OldMastersDismissClickListener(this));
			bEdit.setOnClickListener(new OldMastersPreviewClickListener(this));
			bErase.setOnClickListener(new OldMastersEraseClickListener(this));
			bDownload.setOnClickListener(new OldMastersDownloadClickListener(this));
			masters.downloadDialog.show();

		}
	}

}
