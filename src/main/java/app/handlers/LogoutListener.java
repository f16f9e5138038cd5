/*
 * Logging out removes every entry in the "user_data" preferences, which hold the stored session,
 * then opens Login with a fade and finishes the account screen so Back cannot return to it.
 */
package app.handlers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import lorsadex.app.Login;
import lorsadex.app.MyAccount;
import lorsadex.app.R;

public class LogoutListener implements View.OnClickListener {

    public final MyAccount account;

    public LogoutListener(MyAccount account) {
        this.account = account;
    }

    @Override
    public void onClick(View v) {

        SharedPreferences.Editor editor = this.account.getSharedPreferences("user_data", Context.MODE_PRIVATE).edit();
        editor.clear();
        // apply writes to disk in the background, but the in-memory preferences are already empty
        // when Login starts.
        editor.apply();
        Intent loginIntent = new Intent(this.account, Login.class);
        this.account.startActivity(loginIntent);
        this.account.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        this.account.finish();
    }
}
