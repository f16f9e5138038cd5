/*
 * Runs a new ActivateTask, an inner task of the owning Activation screen, each time the bound view
 * is clicked.
 */
package app.handlers;

import android.view.View;

import lorsadex.app.Activation;

public class ActivationClickListener implements View.OnClickListener {

    public final Activation owner;

    public ActivationClickListener(Activation target) {
        owner = target;
    }

    @Override
    public void onClick(View v) {

        owner.new ActivateTask().execute();
    }
}
