/*
 * Collects the registration form into RegisterWoo's fields and logs them with the password masked.
 * It starts RegisterTask only when name, username, email and password are all non-empty; otherwise
 * a short toast asks for the missing fields.
 */
package app.handlers;

import android.view.View;
import android.widget.Toast;

import lorsadex.app.RegisterWoo;

public class SignUpClickListener implements View.OnClickListener {

    public final RegisterWoo activity;

    public SignUpClickListener(RegisterWoo activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        this.activity.firstName = this.activity.nameInput.getText() + "";
        this.activity.username = this.activity.usernameInput.getText() + "";
        this.activity.email = this.activity.emailInput.getText() + "";
        this.activity.password = this.activity.passwordInput.getText() + "";

        this.activity.logDebug("Name:" + this.activity.firstName);
        this.activity.logDebug("Username:" + this.activity.username);
        this.activity.logDebug("Email:" + this.activity.email);
        // The password itself is never written to the log; only a mask is.
        this.activity.logDebug("Password:***");

        // Emptiness means zero length, so whitespace-only input is accepted.
        if (this.activity.username.length() == 0 || this.activity.password.length() == 0 || this.activity.email.length() == 0 || this.activity.firstName.length() == 0) {
            Toast.makeText(this.activity.context, "Please fill in Username, Email and Password", Toast.LENGTH_SHORT).show();
        } else {

            this.activity.new RegisterTask().execute();

        }
    }
}
