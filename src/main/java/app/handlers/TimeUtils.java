/*
 * Converts millisecond durations into clock strings and whole percentages, and converts
 * percentages back. It also sets up the shared web session: a cookie handler that links java.net
 * connections to the WebView cookie store, and a default authenticator for the app's server.
 */
package app.handlers;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.net.Authenticator;
import java.net.CookieHandler;
import java.net.CookiePolicy;

import lorsadex.app.R;

public class TimeUtils {

    public String formatDuration(long duration){

        // Hours are not wrapped and minutes are not padded: 3,723,000 ms gives "1:2:03" and 65,000
        // ms gives "1:05".
        int hours = (int) ((duration) / (1000 * 60 * 60));
        int minutes = (int) (duration % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) ((duration % (1000 * 60 * 60)) % (1000 * 60) / 1000);

        String length = "";
        if (hours > 0){
            length      = hours +":";
        }

        length = length + minutes +":";
        if ( seconds < 10) {
            length      = length+ "0" + seconds;
        } else {
            length      = length + seconds;
        }

        return  length;
    }

    public int computePercent(long currentSeek, long total){

        int percentage = Double.valueOf(0.0).intValue();
        int seconds             = (int) (currentSeek / 1000);
        int duration            = (int) (total / 1000);
        // Both values are truncated to whole seconds first, so 30,500 of 120,000 ms gives 30 / 120
        // * 100 = 25; a total under 1000 ms makes the divisor 0, giving an infinite or NaN double
        // before intValue.
        percentage              = Double.valueOf((double) seconds / duration * 100).intValue();
        return percentage;
    }

    public int scaleByPercent(int percent, int total){

        int duration = total / 1000;
        // Works at whole-second precision: 50 percent of 125,500 ms gives 62 seconds, returned as
        // 62,000 ms.
        int seek = (int) ((percent / 100.00) *  duration);

        return seek * 1000;
    }
//Session Management
    public static void initWebSession(Context context){
        /*
         * This shared manager synchronizes cookies across multiple threads and saves cookies to
         * disk
         * after the session.
         */
        CookieSyncManager.createInstance(context);


        /*
         * This manager allows us to manage the accepted cookies
         */
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        // Installed as the process-wide CookieHandler, so java.net connections read and store
        // cookies in the WebView store enabled above.
        WebCookieManager cookieManagerNet = new WebCookieManager(null, CookiePolicy.ACCEPT_ALL);
        CookieHandler.setDefault(cookieManagerNet);

        //default credentials for authenticated API requests to the app's server
        Authenticator.setDefault(new ApiAuthenticator(context.getString(R.string.app_url)));
    }
}
