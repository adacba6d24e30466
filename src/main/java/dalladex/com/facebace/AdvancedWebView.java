package dalladex.com.facebace;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import dalladex.com.facebace.activities.BrowserActivity;

/**
 * A WebView that can keep its pages to a list of hosts. While the list is not empty, a page
 * request to a host that is neither listed nor a subdomain of a listed host opens in
 * BrowserActivity instead.
 */
public class AdvancedWebView extends WebView {
    private final List<String> permittedHostnames = new ArrayList<>();

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isPermittedUrl(url)) {
                    return false;
                }
                Intent intent = new Intent(getContext(), BrowserActivity.class);
                intent.putExtra("url", url);
                getContext().startActivity(intent);
                return true;
            }
        });
    }

    public void setGeolocationEnabled(boolean enabled) {
        getSettings().setGeolocationEnabled(enabled);
    }

    public void addPermittedHostname(String hostname) {
        permittedHostnames.add(hostname.toLowerCase(Locale.US));
    }

    public void clearPermittedHostnames() {
        permittedHostnames.clear();
    }

    private boolean isPermittedUrl(String url) {
        if (permittedHostnames.isEmpty()) {
            return true;
        }
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.US);
        for (String permitted : permittedHostnames) {
            if (host.equals(permitted) || host.endsWith("." + permitted)) {
                return true;
            }
        }
        return false;
    }
}
