/*
 * Drives the host filter that MainActivity's setup leaves on its web view, calling the
 * WebViewClient directly instead of loading any page.
 */
package dalladex.com.facebace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dalladex.com.facebace.activities.BrowserActivity;

@RunWith(RobolectricTestRunner.class)
public class AdvancedWebViewTest {

    @Test
    public void keepsPermittedHostsAndTheirSubdomainsAndSendsOthersToTheBrowser() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AdvancedWebView view = (AdvancedWebView) activity.findViewById(R.id.webview);
        // The shadow hands back the client that the AdvancedWebView constructor registered.
        WebViewClient client = shadowOf(view).getWebViewClient();

        assertFalse(client.shouldOverrideUrlLoading(view, "https://m.facebook.com/home.php"));
        assertFalse(client.shouldOverrideUrlLoading(view, "https://facebook.com/"));
        // A false result means the view loads the URL itself; each of these hosts passes as a
        // listed host or a subdomain of one.
        assertFalse(client.shouldOverrideUrlLoading(view, "https://scontent.xx.fbcdn.net/a.jpg"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // notfacebook.com neither equals a listed host nor ends with a dot followed by one, so the
        // URL is sent to BrowserActivity as the "url" extra.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://notfacebook.com/"));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://notfacebook.com/", opened.getStringExtra("url"));

        // Once the list is empty, every URL is permitted again.
        view.clearPermittedHostnames();
        assertFalse(client.shouldOverrideUrlLoading(view, "https://example.com/"));
    }
}
