package app.handlers;

import android.view.View;
import android.widget.Toast;

import lorsadex.app.Login;
import lorsadex.app.R;
import core.util.common.helpers.AppUtils;

/**
 * Click listener for Login button
 *
 * @see lorsadex.app.Login
 */
public class LoginClickListener implements View.OnClickListener {
    /**
     * Reference to parent Login Activity class
     */
    public final Login login;

    /**
     * Create LoginClickListener for particular instance of Login Activity
     * @param login Reference to the particular instance of Login Activity
     */
    public LoginClickListener(Login login) {
        this.login = login;
    }

    @Override
    public void onClick(View v) {
        // Fetch username and password
        login.username = AppUtils.getInputText(login.usernameField, new StringBuilder(),"");
        login.password = AppUtils.getInputText(login.passwordField, new StringBuilder(),"");

        // Check if fields are empty, if yes show message
        // Else initiate login process
        login.log(AppUtils.messageBuilder("Username:").append(login.username).toString());

        if ((login.username.length() != 0) && (login.password.length() != 0)) {
            // Request to Log in server
            login.new LoginTask().execute();
        } else AppUtils.showToast(login, R.string.fill_all_fields, login.context,Toast.LENGTH_SHORT);
    }
}
