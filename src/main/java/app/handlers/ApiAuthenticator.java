package app.handlers;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Supplies one fixed username and password pair to every JVM connection that asks for credentials.
 */
public final class ApiAuthenticator extends Authenticator {

    @Override
    public PasswordAuthentication getPasswordAuthentication() {

        String consumerKey      = "YOUR_CONSUMER_KEY";
        String consumerSecret   = "YOUR_CONSUMER_SECRET";

        // The secret goes in as a char array, which is the form PasswordAuthentication takes.
        return new PasswordAuthentication(consumerKey,consumerSecret.toCharArray());
    }
}
