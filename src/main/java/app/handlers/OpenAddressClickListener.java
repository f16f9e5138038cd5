package app.handlers;

import android.content.Intent;
import android.view.View;

import lorsadex.app.MyAccount;
import lorsadex.app.MyAddress;
import lorsadex.app.R;

/**
 * Listener for Open Address section Click listener
 *
 * @see lorsadex.app.MyAccount
 */
public class OpenAddressClickListener implements View.OnClickListener {
    /**
     * MyAccount instance from which the address screen opens
     */
    public final MyAccount account;

    /**
     * Creates Listener for an instance of MyAccount
     *
     * @param account MyAccount instance from which the address screen opens
     */
    public OpenAddressClickListener(MyAccount account) {
        this.account = account;
    }

    @Override
    public void onClick(View v) {
        Intent address = new Intent(account, MyAddress.class);
        account.startActivity(address);
        account.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
