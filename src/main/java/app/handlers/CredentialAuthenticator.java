package app.handlers;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Supplies fixed credentials to any HTTP challenge once installed as the default.
 */
public class CredentialAuthenticator extends Authenticator {
    public CredentialAuthenticator(ServicePoster poster) {}

    @Override
    public PasswordAuthentication getPasswordAuthentication() {
        return (new PasswordAuthentication("YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET".toCharArray()));
    }
}
