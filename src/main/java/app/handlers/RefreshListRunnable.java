/*
 * Logs the update, then reloads the MyMasters list from the masterJson held by the activity of the
 * owning GetMastersTask, passing true to loadMasters.
 */
package app.handlers;

import lorsadex.app.MyMasters;

public class RefreshListRunnable implements Runnable {

	public final MyMasters.GetMastersTask owner;

	public RefreshListRunnable(MyMasters.GetMastersTask owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		MyMasters.logMessage(owner.masters, "Updating List with Server info");
		owner.masters.loadMasters(owner.masters.masterJson, true);
	}
}
