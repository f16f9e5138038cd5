/*
 * Builds a non-cancelable please-wait dialog for the old-masters screen and stores it in that
 * screen's processingDialog field.
 */
package app.handlers;

import android.app.Dialog;
import android.widget.TextView;

import lorsadex.app.MyMastersOld;
import lorsadex.app.R;

public class ShowOldMastersProcessingDialog implements Runnable{

    public final MyMastersOld.FetchMasterTask owner;

    public ShowOldMastersProcessingDialog(MyMastersOld.FetchMasterTask target){
        owner = target;
    }

    @Override
    public void run(){
        owner.masters.processingDialog = new Dialog(owner.masters, R.style.MyDialogTheme);
        owner.masters.processingDialog.setContentView(R.layout.processing_dialog);
        owner.masters.processingDialog.setCancelable(false);
        TextView message = owner.masters.processingDialog.findViewById(R.id.tvMessage);
        message.setText(owner.masters.getResources().getString(R.string.please_wait));
        // The dialog is always created and stored, but shown only while masterData is empty.
        if(owner.masters.masterData.isEmpty()){
            owner.masters.processingDialog.show();
        }

    }
}
