/*
 * Checks that the App application object hands out one shared analytics tracker.
 */
package dalladex.com.facebace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.google.android.gms.analytics.Tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void everyCallerGetsTheOneTrackerFromGlobalTracker() {
        App app = (App) RuntimeEnvironment.getApplication();
        Tracker tracker = app.getTracker();
        // The tracking id is read back through the tracker's "&tid" field.
        assertEquals("UA-00000000-1", tracker.get("&tid"));
        // A second call must return the very same object, not a new tracker.
        assertSame(tracker, app.getTracker());
    }
}
