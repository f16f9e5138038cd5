/*
 * Tapping opens the MyMasters screen from the account screen with a fade transition; the account
 * activity is not finished, so Back returns to it.
 */
package app.handlers;

import android.content.Intent;
import android.view.View;

import lorsadex.app.MyAccount;
import lorsadex.app.MyMasters;
import lorsadex.app.R;

public class OpenMastersListener implements View.OnClickListener {

    public final MyAccount account;

    public OpenMastersListener(MyAccount account) {
        this.account = account;
    }

    @Override
    public void onClick(View v) {
        Intent mastersIntent = new Intent(this.account, MyMasters.class);
        this.account.startActivity(mastersIntent);
        this.account.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
