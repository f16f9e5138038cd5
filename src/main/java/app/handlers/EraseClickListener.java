package app.handlers;

import android.view.View;

public class EraseClickListener implements View.OnClickListener{

    public final MastersItemClickListener owner;

    public EraseClickListener(MastersItemClickListener owner){
        this.owner = owner;
    }
    @Override
    public void onClick(View v) {
        // Each tap starts a new delete task, with nothing stopping repeated taps.
        this.owner.masters.new DeleteMasterTask().execute();
    }
}
