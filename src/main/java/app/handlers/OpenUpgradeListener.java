/*
 * Tapping opens the upgrade screen from the account screen with a fade transition, leaving the
 * account activity underneath for Back.
 */
package app.handlers;

import android.content.Intent;
import android.view.View;

import lorsadex.app.MyAccount;
import lorsadex.app.R;
import lorsadex.app.upgrade;

public class OpenUpgradeListener implements View.OnClickListener {

    public final MyAccount account;

    public OpenUpgradeListener(MyAccount account) {
        this.account = account;
    }

    @Override
    public void onClick(View v) {
        Intent upgradeIntent = new Intent(this.account, upgrade.class);
        this.account.startActivity(upgradeIntent);
        this.account.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
