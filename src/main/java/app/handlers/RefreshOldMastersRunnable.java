/*
 * Redraws the old-masters screen from its current masterList by calling showMasters with true as
 * the second argument.
 */
package app.handlers;

import lorsadex.app.MyMastersOld;

public class RefreshOldMastersRunnable implements Runnable {

    public final MyMastersOld.FetchMasterTask owner;

    public RefreshOldMastersRunnable(MyMastersOld.FetchMasterTask target){
        owner = target;
    }

    @Override
    public void run() {
        owner.masters.showMasters(owner.masters.masterList, true);
    }


}
