/*
 * Tapping opens the MyOrders list from the account screen with a fade; the account activity stays
 * on the back stack.
 */
package app.handlers;

import android.content.Intent;
import android.view.View;

import lorsadex.app.MyAccount;
import lorsadex.app.MyOrders;
import lorsadex.app.R;

public class OpenOrdersListener implements View.OnClickListener {

    public final MyAccount account;

    public OpenOrdersListener(MyAccount account) {
        this.account = account;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this.account, MyOrders.class);
        this.account.startActivity(intent);
        this.account.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
