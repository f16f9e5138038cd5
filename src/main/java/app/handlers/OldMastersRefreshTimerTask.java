/*
 * On each timer run, on the Timer's own thread, sets timerOn on the old-masters screen and starts
 * a new FetchMasterTask there.
 */
package app.handlers;

import java.util.TimerTask;

import lorsadex.app.MyMastersOld;

public class OldMastersRefreshTimerTask extends TimerTask {

    public final MyMastersOld.FetchMasterTask owner;

    public OldMastersRefreshTimerTask(MyMastersOld.FetchMasterTask target) {
        owner =target;
    }

    @Override
    public void run() {
        owner.masters.timerOn = true;
        owner.masters.new FetchMasterTask().execute();
    }
}
