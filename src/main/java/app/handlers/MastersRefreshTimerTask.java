/*
 * Timer task that sets MyMasters.timerOn and starts a fresh GetMastersTask on each run, from the
 * Timer's own thread.
 */
package app.handlers;

import java.util.TimerTask;

import lorsadex.app.MyMasters;

public class MastersRefreshTimerTask extends TimerTask {
	public final MyMasters masters;

	public MastersRefreshTimerTask(MyMasters masters) {
		this.masters = masters;
	}

	@Override
	public void run() {
		masters.timerOn = true;
		masters.new GetMastersTask().execute();
	}
}
