/*
 * SimpleAdapter for the old masters list whose getCount and extra binding read
 * MyMastersOld.displayList, not the list passed to the constructor. The base class still binds
 * from that constructor list, so the two must hold the same rows in the same order for a position
 * to mean one row. For each row getView writes the format and download texts and chooses
 * indicators by post_status. As a side effect, it also sets the activity's map and postStatus.
 */
package app.handlers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;

import lorsadex.app.MyMastersOld;
import lorsadex.app.R;

public class OldMastersListAdapter extends SimpleAdapter {

	public final MyMastersOld oldMasters;

	public OldMastersListAdapter(MyMastersOld masters, Context context,
			List data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		this.oldMasters = masters;
	}

	/**
	 * The count follows displayList, so removing a row there, as RemoveOldMasterRunnable does,
	 * shortens the list once the adapter is notified.
	 */
	@Override
	public int getCount() {
		return oldMasters.displayList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base class first fills the row from its own data at this position through the
		// from/to mapping, then the fields below are set again.
		View item = super.getView(position, convertView, parent);

		oldMasters.log("MasterList on GetView "
				+ oldMasters.displayList);
		oldMasters.log("Position " + position);
		// Drawing reuses the activity's shared map and postStatus fields; a tap sets them again
		// before the dialog reads them.
		oldMasters.map = oldMasters.displayList.get(position);
		oldMasters.postStatus = oldMasters.map.get("post_status").toString();
		TextView tvFormat = (TextView) item.findViewById(R.id.format);
		tvFormat.setText(oldMasters.map.get("format").toString());
		TextView tvAction = (TextView) item.findViewById(R.id.action);
		// The action text comes from the row's download entry, which, like format, must be present
		// or toString throws.
		tvAction.setText(oldMasters.map.get("download").toString());

		// post_status controls which indicator shows. "mastering" shows a spinner in place of the
		// format. Each branch sets every indicator, as a recycled row may show another state's.
		if (oldMasters.postStatus.equals("mastering")) {
			item.findViewById(R.id.format).setVisibility(View.GONE);
			item.findViewById(R.id.loading).setVisibility(View.VISIBLE);
			item.findViewById(R.id.playImage).setVisibility(View.GONE);
			item.findViewById(R.id.ivFormatBackground).setVisibility(View.VISIBLE);
			item.findViewById(R.id.errorImage).setVisibility(View.GONE);
		} else if (oldMasters.postStatus.equals("error")) {
			item.findViewById(R.id.format).setVisibility(View.GONE);
			// INVISIBLE rather than GONE keeps the background's space in the layout while the
			// error image shows.
			item.findViewById(R.id.ivFormatBackground).setVisibility(View.INVISIBLE);
			item.findViewById(R.id.errorImage).setVisibility(View.VISIBLE);
			item.findViewById(R.id.loading).setVisibility(View.GONE);
			item.findViewById(R.id.playImage).setVisibility(View.GONE);
		} else if (oldMasters.postStatus.equals("pending")) {
			item.findViewById(R.id.ivFormatBackground).setVisibility(View.VISIBLE);
			item.findViewById(R.id.format).setVisibility(View.GONE);
			item.findViewById(R.id.errorImage).setVisibility(View.GONE);
			item.findViewById(R.id.loading).setVisibility(View.GONE);
			item.findViewById(R.id.playImage).setVisibility(View.VISIBLE);
		} else if (oldMasters.postStatus.equals("private") || oldMasters.postStatus.equals("publish")) {
			item.findViewById(R.id.format).setVisibility(View.VISIBLE);
			item.findViewById(R.id.loading).setVisibility(View.GONE);
			item.findViewById(R.id.ivFormatBackground).setVisibility(View.VISIBLE);
			item.findViewById(R.id.errorImage).setVisibility(View.GONE);
			item.findViewById(R.id.playImage).setVisibility(View.GONE);
		}
		return item;
	}

}
