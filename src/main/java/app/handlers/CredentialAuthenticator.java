package app.handlers;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URL;

/**
 * Supplies fixed credentials to a challenge from the app's own server (appUrl) once installed as
 * the default; proxies and other hosts get none.
 */
public class CredentialAuthenticator extends Authenticator {
    public final String appUrl;

    public CredentialAuthenticator(ServicePoster poster, String appUrl) {
        this.appUrl = appUrl;
    }

    @Override
    public PasswordAuthentication getPasswordAuthentication() {
        URL requesting = getRequestingURL();
        if (getRequestorType() != RequestorType.SERVER || requesting == null
                || !requesting.toString().startsWith(appUrl + "/")) {
            return null;
        }
        return (new PasswordAuthentication("YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET".toCharArray()));
    }
}
