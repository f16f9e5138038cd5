/*
 * Closes the masters screen's download dialog when tapped, reaching it through the owning item
 * click listener.
 */
package app.handlers;

import android.view.View;

public class DismissClickListener implements View.OnClickListener {

    public final MastersItemClickListener owner;

    public DismissClickListener(MastersItemClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        this.owner.masters.downloadDialog.dismiss();
    }
}
