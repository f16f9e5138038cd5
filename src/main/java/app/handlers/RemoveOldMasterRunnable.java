/*
 * Removes MyMastersOld.map, the row last stored by a tap or by getView, from displayList, then
 * notifies the list's adapter, whose count reads displayList.
 */
package app.handlers;

import android.widget.BaseAdapter;

import lorsadex.app.MyMastersOld;

public class RemoveOldMasterRunnable implements Runnable {

	public final MyMastersOld.DeleteMasterTask owner;

	public RemoveOldMasterRunnable(MyMastersOld.DeleteMasterTask owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		MyMastersOld masters = owner.masters;
		masters.displayList.remove(masters.map);
		((BaseAdapter) owner.masters.listView.getAdapter()).notifyDataSetChanged();
	}
}
