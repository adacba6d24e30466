/*
 * An Application subclass that builds one analytics Tracker from the global_tracker XML config on
 * first request and returns that same instance afterwards.
 */
package dalladex.com.facebace;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class App extends Application {
    private Tracker tracker;

    /**
     * Synchronized so that two threads calling at once cannot each create a tracker.
     */
    public synchronized Tracker getTracker() {
        if (this.tracker == null) {
            this.tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
        }
        return this.tracker;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
