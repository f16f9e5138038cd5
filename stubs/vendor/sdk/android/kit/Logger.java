// A plain stand-in for the Fabric kit logger, which isn't served here: it writes to the Android log.
package vendor.sdk.android.kit;

import android.util.Log;

public class Logger {

    private static final Logger LOGGER = new Logger();

    public static Logger getLogger() {
        return LOGGER;
    }

    public void debug(String tag, String text, Throwable throwable) {
        Log.d(tag, text, throwable);
    }

    public void error(String tag, String text, Throwable throwable) {
        Log.e(tag, text, throwable);
    }
}
