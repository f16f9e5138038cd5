/*
 * Keeps one analytics tracker per process, created from the global_tracker configuration on first
 * request; the method is synchronized so concurrent first callers still get a single instance.
 */
package lorsadex.app;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsApplication extends Application {

    public Tracker tracker;

    synchronized public Tracker getTracker() {
        if (this.tracker == null) {
            this.tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
        }

        return this.tracker;
    }
}
