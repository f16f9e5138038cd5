package app.handlers;

import android.view.View;
import android.widget.Toast;

import lorsadex.app.Login;
import lorsadex.app.R;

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
        login.username = b.a.a.a.a.a(login.usernameField, new StringBuilder(),"");
        login.password = b.a.a.a.a.a(login.passwordField, new StringBuilder(),"");

        // Check if fields are empty, if yes show message
        // Else initiate login process
        Login.logMessage(login,b.a.a.a.a.a("Username:").append(login.username).toString());

        if ((login.username.length() != 0) && (login.password.length() != 0)) {
            // Request to Log in server
            login.new LoginTask().execute();
        } else b.a.a.a.a.a(login, R.string.fill_all_fields, login.context,Toast.LENGTH_SHORT);
    }
}
