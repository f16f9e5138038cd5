// A plain stand-in for Crashlytics (crash reporting), whose service can't be had here: it only
// writes to the Android log and keeps what it was given, so the app's calls can be seen.
package com.crashlytics.android;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    /** The last exception logged, or null. */
    public static Throwable lastException;

    /** The keys set, by name. */
    public static final Map<String, String> keys = new HashMap<>();

    /** The user identifier set, or null. */
    public static String userIdentifier;

    public static void logException(Throwable throwable) {
        lastException = throwable;
        Log.e(TAG, "logException", throwable);
    }

    public static void setString(String key, String value) {
        keys.put(key, value);
        Log.d(TAG, key + "=" + value);
    }

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
        Log.d(TAG, "user=" + identifier);
    }
}
