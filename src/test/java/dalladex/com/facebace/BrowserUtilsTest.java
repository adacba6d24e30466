/*
 * Checks BrowserUtils' share intents, the URLs picked by its static site flags, and the web
 * settings it applies when images are blocked.
 */
package dalladex.com.facebace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrowserUtilsTest {

    @After
    public void resetFlags() {
        BrowserUtils.useMbasicSite = true;
        BrowserUtils.useMessagesMbasic = false;
        BrowserUtils.blockImages = false;
    }

    @Test
    public void sharesTextAndTheAppLink() {
        // setup() gives a running activity whose started intents the shadow records.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BrowserUtils.shareText(activity, "https://example.com/post");
        Intent text = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, text.getAction());
        assertEquals("text/plain", text.getType());
        assertEquals("https://example.com/post", text.getStringExtra(Intent.EXTRA_TEXT));

        BrowserUtils.shareApp(activity);
        Intent app = shadowOf(activity).getNextStartedActivity();
        assertEquals("text/plain", app.getType());
        // The app share sends plain text that ends with the app's store listing link.
        assertTrue(app.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=dalladex.com.facebace"));
    }

    @Test
    public void urlsAndImageBlockingFollowTheFlags() {
        // With the default flags the base URL is the mbasic site and messages use the m site;
        // flipping both flags swaps each of them.
        assertEquals("https://mbasic.facebook.com", BrowserUtils.getBaseUrl());
        assertEquals("https://m.facebook.com/messages", BrowserUtils.getMessagesUrl());
        BrowserUtils.useMbasicSite = false;
        BrowserUtils.useMessagesMbasic = true;
        assertEquals("https://m.facebook.com", BrowserUtils.getBaseUrl());
        assertEquals("https://mbasic.facebook.com/messages", BrowserUtils.getMessagesUrl());

        BrowserUtils.blockImages = true;
        // The activity is only built, not created, since the view needs nothing but a context.
        AdvancedWebView view = new AdvancedWebView(Robolectric.buildActivity(Activity.class).get(), null);
        BrowserUtils.applyBasicWebSettings(view);
        assertFalse(view.getSettings().getLoadsImagesAutomatically());
        // applyBasicWebSettings turns off automatic image loading while blockImages is set, and
        // uses LOAD_CACHE_ELSE_NETWORK, which serves cached copies before going to the network.
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, view.getSettings().getCacheMode());
    }
}
