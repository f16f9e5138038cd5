package lorsadex.app;

import android.app.Application;

import b.d.a.a.b.b_2;
import b.d.a.a.b.g;

public class AnalyticsApplication extends Application {

    public g tracker;

    synchronized public g getTracker() {
        if (this.tracker == null) {
            this.tracker = b_2.a(this).a(R.xml.global_tracker);
        }

        return this.tracker;
    }
}
