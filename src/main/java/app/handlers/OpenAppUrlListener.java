/*
 * For subscribed accounts, a tap appends the account's manageUrl to the app_url string and opens
 * it in whatever app handles the view intent; without a subscription the tap does nothing.
 */
package app.handlers;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import lorsadex.app.MyAccount;
import lorsadex.app.R;

public class OpenAppUrlListener implements View.OnClickListener {

    public final MyAccount account;

    public OpenAppUrlListener(MyAccount account) {
        this.account = account;
    }

    @Override
    public void onClick(View v) {
        if (this.account.hasSubscription) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.account.getResources().getString(R.string.app_url) + this.account.manageUrl));
            this.account.startActivity(intent);
        }
    }
}
