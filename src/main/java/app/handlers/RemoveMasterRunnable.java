/*
 * Removes MyMasters.selectedMaster from the list adapter, reached through the owning
 * DeleteMasterTask, so the selection must not change before this runs.
 */
package app.handlers;

import lorsadex.app.MyMasters;

public class RemoveMasterRunnable implements Runnable {

	public final MyMasters.DeleteMasterTask owner;

	public RemoveMasterRunnable(MyMasters.DeleteMasterTask owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		MyMasters masters = owner.masters;
		masters.adapter.remove(masters.selectedMaster);
	}
}
