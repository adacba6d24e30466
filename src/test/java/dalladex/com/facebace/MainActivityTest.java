/*
 * Launches the app's launcher activity under Robolectric and checks the web view it builds, first
 * with the default network and then with none. The launch helper is called twice by the one test,
 * so each check sees a freshly created activity rather than a reconfigured one.
 */
package dalladex.com.facebace;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android would: the launcher activity from the manifest, with App as the
 * application. The README's start command runs this class and shows the URL it prints.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private AdvancedWebView launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() drives the activity through creation to the resumed state, so the web view has
        // already been given its first URL before it is read.
        MainActivity activity = (MainActivity) Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        assertEquals(App.class, activity.getApplication().getClass());
        // Confirms that the manifest's launcher intent points at MainActivity itself.
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        return (AdvancedWebView) activity.findViewById(R.id.webview);
    }

    @Test
    public void launchLoadsTheBaseUrlWithCacheModeFollowingTheNetwork() {
        AdvancedWebView webView = launch();
        String loaded = shadowOf(webView).getLastLoadedUrl();
        System.out.println("Main screen loaded " + loaded);
        assertEquals(BrowserUtils.getBaseUrl(), loaded);
        assertEquals(WebSettings.LOAD_DEFAULT, webView.getSettings().getCacheMode());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network before the second launch makes the new activity choose its
        // cache mode with no connection available.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, launch().getSettings().getCacheMode());
    }
}
