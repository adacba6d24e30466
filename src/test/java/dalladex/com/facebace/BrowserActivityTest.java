/*
 * Exercises BrowserActivity under Robolectric: loading the URL passed as the "url" extra, the
 * title that turns into an address field, progress and history buttons driven through the
 * WebChromeClient, hand-off of other schemes through BrowserUtils.handleExternalUrl, error pages,
 * and the back, forword, reload and close actions. Each test builds its own activity, and the
 * shadow web view records loads and navigation calls instead of rendering anything.
 */
package dalladex.com.facebace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Proxy;

import dalladex.com.facebace.activities.BrowserActivity;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    private BrowserActivity open(String url) {
        // setup() runs create, start and resume, so the page load has already been requested when
        // this returns.
        Intent intent = new Intent().putExtra("url", url);
        return Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
    }

    private static AdvancedWebView webView(BrowserActivity activity) {
        return (AdvancedWebView) activity.findViewById(R.id.webview);
    }

    @Test
    public void opensTheUrlExtraAndClosesWithoutOne() {
        BrowserActivity activity = open("https://example.com/page");
        assertEquals("https://example.com/page", shadowOf(webView(activity)).getLastLoadedUrl());

        // Without the extra, create alone is enough for the activity to finish itself; destroy
        // then ends the controller's lifecycle.
        ActivityController<BrowserActivity> none = Robolectric.buildActivity(BrowserActivity.class).create();
        assertTrue(none.get().isFinishing());
        none.destroy();
    }

    @Test
    public void addressFieldLoadsUrlsAndSearchesOtherText() {
        BrowserActivity activity = open("https://example.com");
        TextView title = (TextView) activity.findViewById(R.id.title);
        EditText address = (EditText) activity.findViewById(R.id.edit_text);
        // Clicking the title swaps it for the address field, and the title becomes INVISIBLE
        // rather than GONE.
        title.performClick();
        assertEquals(View.VISIBLE, address.getVisibility());
        assertEquals(View.INVISIBLE, title.getVisibility());

        address.setText("example.org/a");
        address.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("http://example.org/a", shadowOf(webView(activity)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, title.getVisibility());

        address.setText("cats and dogs");
        address.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Text with spaces becomes a web search, each space encoded as %20 in the q parameter.
        assertEquals("https://www.google.com/search?q=cats%20and%20dogs", shadowOf(webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void progressShowsTitleAndHistoryButtonsAndHandsExternalSchemesOn() {
        BrowserActivity activity = open("https://example.com");
        ShadowWebView shadow = shadowOf(webView(activity));
        WebChromeClient chrome = shadow.getWebChromeClient();
        View back = activity.findViewById(R.id.forward);
        View forward = activity.findViewById(R.id.forword);

        // Only backward history is set, so after a progress event the view found by R.id.forward
        // is shown and the one found by R.id.forword stays GONE.
        shadow.setCanGoBack(true);
        chrome.onProgressChanged(webView(activity), 40);
        assertEquals(View.VISIBLE, back.getVisibility());
        assertEquals(View.GONE, forward.getVisibility());
        // Below 100 the progress bar is visible, and onReceivedTitle copies the page title into
        // the title text.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
        chrome.onReceivedTitle(webView(activity), "Example");
        assertEquals("Example", ((TextView) activity.findViewById(R.id.title)).getText().toString());

        webView(activity).loadUrl("mailto:someone@example.com");
        // Reaching 100 hides the bar, and since the current URL has the mailto scheme it is handed
        // on as an ACTION_VIEW intent carrying that URL as its data.
        chrome.onProgressChanged(webView(activity), 100);
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        Intent handedOn = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, handedOn.getAction());
        assertEquals("mailto:someone@example.com", handedOn.getDataString());
    }

    @Test
    public void externalUrlRulesByScheme() {
        BrowserActivity activity = open("https://example.com");
        AdvancedWebView view = webView(activity);
        view.loadUrl("intent://scan/#Intent;scheme=zxing;end");
        shadowOf(view).setCanGoBack(true);
        assertTrue(BrowserUtils.handleExternalUrl(view, activity));
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertNull(shadowOf(activity).getNextStartedActivity());

        view.loadUrl("https://example.com/market://x");
        assertFalse(BrowserUtils.handleExternalUrl(view, activity));
    }

    @Test
    public void buttonsErrorsAndReload() {
        BrowserActivity activity = open("https://example.com");
        ShadowWebView shadow = shadowOf(webView(activity));
        shadow.setCanGoBack(true);
        // back goes back once when history allows, while forword makes no call when there is no
        // forward history.
        activity.back(null);
        assertEquals(1, shadow.getGoBackInvocations());
        activity.forword(null);
        assertEquals(0, shadow.getGoForwardInvocations());

        // The older onReceivedError form, given an error code and the failing URL, swaps in the
        // bundled error page.
        shadow.getWebViewClient().onReceivedError(webView(activity), -2, "failed", "https://example.com");
        assertEquals("file:///android_asset/error.htm", shadow.getLastLoadedUrl());
        webView(activity).loadUrl("https://example.com/again");
        // The proxy answers false to every call, so isForMainFrame is false and an error on such a
        // subresource leaves the loaded page alone.
        WebResourceRequest image = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> false);
        shadow.getWebViewClient().onReceivedError(webView(activity), image, null);
        assertEquals("https://example.com/again", shadow.getLastLoadedUrl());

        // blockImages is static, so the finally block restores it even when an assertion fails,
        // keeping it out of later tests.
        BrowserUtils.blockImages = true;
        try {
            activity.reload(null);
            // reload applies the image setting to the view and reloads the page once.
            assertFalse(webView(activity).getSettings().getLoadsImagesAutomatically());
            assertEquals(1, shadow.getReloadInvocations());
        } finally {
            BrowserUtils.blockImages = false;
        }
        activity.close(null);
        assertTrue(activity.isFinishing());
    }
}
