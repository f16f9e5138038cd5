package app.handlers;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URL;

/**
 * Supplies one fixed username and password pair to the app's own server (appUrl) when it asks for
 * credentials; proxies and other hosts get none.
 */
public final class ApiAuthenticator extends Authenticator {

    public final String appUrl;

    public ApiAuthenticator(String appUrl) {
        this.appUrl = appUrl;
    }

    @Override
    public PasswordAuthentication getPasswordAuthentication() {
        URL requesting = getRequestingURL();
        if (getRequestorType() != RequestorType.SERVER || requesting == null
                || !requesting.toString().startsWith(appUrl + "/")) {
            return null;
        }

        String consumerKey      = "YOUR_CONSUMER_KEY";
        String consumerSecret   = "YOUR_CONSUMER_SECRET";

        // The secret goes in as a char array, which is the form PasswordAuthentication takes.
        return new PasswordAuthentication(consumerKey,consumerSecret.toCharArray());
    }
}
