// A plain stand-in for the Google Analytics Tracker: set() fields go into every hit sent, and each
// hit is kept in hits (and logged) instead of being sent anywhere.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final Map<String, String> fields = new HashMap<>();

    /** The hits sent, oldest first. */
    public final List<Map<String, String>> hits = new ArrayList<>();

    public void set(String key, String value) {
        fields.put(key, value);
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(fields);
        hit.putAll(params);
        hits.add(hit);
        Log.d("Tracker", "hit " + hit);
    }
}
