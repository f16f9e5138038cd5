/*
 * Copies the typed username into the forgot-password screen and logs it. It then either shows a
 * fill-all-fields toast or starts a ResetPasswordTask.
 */
package app.handlers;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import lorsadex.app.ForgotPassWord;
import lorsadex.app.R;

public class ForgotPasswordClickListener implements View.OnClickListener {

    public final ForgotPassWord owner;

    public ForgotPasswordClickListener(ForgotPassWord target) {
        owner = target;
    }

    @Override
    public void onClick(View v) {

        owner.username = owner.usernameInput.getText()+"";
        owner.logMessage("Username:"+owner.username);
        // Only an empty field is refused; a username of spaces alone still starts the reset task.
        if(owner.username.length() == 0){
            Context context = owner.getApplicationContext();
            Toast.makeText(context, owner.getResources().getString(R.string.fill_all_fields), Toast.LENGTH_LONG).show();
        } else {
            owner.new ResetPasswordTask().execute();
        }

    }
}
