/*
 * Shows a web page in an in-app browser, starting from the "url" intent extra, with a title bar
 * that swaps with an editable address field, a progress bar, a favicon and back and forward
 * buttons. onCreate binds the views and wires every listener. Text typed into the address field is
 * loaded as a URL or sent to a Google search. The chrome client keeps the buttons, progress, title
 * and icon in step with the page, and calls BrowserUtils.handleExternalUrl when a load completes.
 * The touch listener records coordinates, and the long-press handler later uses them to place the
 * link menu.
 */
package dalladex.com.facebace.activities;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import dalladex.com.facebace.AdvancedWebView;
import dalladex.com.facebace.BrowserUtils;
import dalladex.com.facebace.R;

public class BrowserActivity extends AppCompatActivity {
    private AdvancedWebView webView;
    private ImageView backButton,forwardButton;
    private EditText urlEditText;
    private TextView titleView;
    private ImageView faviconView;
    private ProgressBar progressBar;
    /**
     * Last touch position inside the WebView, refreshed on every touch event. It stays at 100,100
     * until the first touch, and is read when the long-press menu is shown.
     */
    int touchX = 100;
    int touchY = 100;
    private String lastUrl = null;
    /**
     * Created on the main thread during construction, so handleMessage runs there. It copies the
     * "url" entry of each message it receives into lastUrl.
     */
    private Handler urlHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            lastUrl = (String) msg.getData().get("url");
        }
    };
    private int lastProgress = 0;
    /**
     * Lowercases the text, then requires the whole string to match Patterns.WEB_URL. For example,
     * "example.com" passes and "cats and dogs" fails. A null argument throws.
     */
    private boolean isWebUrl(String url) {
        return Patterns.WEB_URL.matcher(url.toLowerCase()).matches();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        String url = getIntent().getStringExtra("url");
        // Without the extra, the activity finishes before any view is bound, so webView stays
        // null.
        if (url == null) {
            finish();
            return;
        }
        backButton = (ImageView) findViewById(R.id.forward);
        forwardButton = (ImageView) findViewById(R.id.forword);

        urlEditText = (EditText) findViewById(R.id.edit_text);
        urlEditText.setText(url);
        // Puts the cursor after the last character, so typing appends to the current address.
        urlEditText.setSelection(url.length());
        titleView = (TextView) findViewById(R.id.title);
        // Tapping the title hides it, shows the address field in its place, focuses it and forces
        // the soft keyboard open.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleView.setVisibility(View.INVISIBLE);
                urlEditText.setVisibility(View.VISIBLE);
                urlEditText.requestFocus();
                urlEditText.setFocusableInTouchMode(true);
                InputMethodManager imgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imgr.showSoftInput(urlEditText, InputMethodManager.SHOW_FORCED);
            }
        });
        faviconView = (ImageView) findViewById(R.id.favicon);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setMax(100);
        webView = (AdvancedWebView) findViewById(R.id.webview);
        BrowserUtils.applyBasicWebSettings(webView);
        webView.setWebChromeClient(new MyWebChromeClient());
        webView.loadUrl(url);
        // Leaving the field swaps the title back in without loading anything.
        urlEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    urlEditText.setVisibility(View.INVISIBLE);
                    titleView.setVisibility(View.VISIBLE);
                }
            }
        });
        urlEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is handled. Any other action returns false, so the
                // default editor handling still runs.
                boolean handled = false;
                String url, searchUrl;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    url = urlEditText.getText().toString();
                    if (isWebUrl(url)) {
                        Log.e("FACEBACE: ", "wright url");
                        if (!URLUtil.isNetworkUrl(url)) {
                            url = "http://" + url;
                        }
                        // The prefixed text is checked again. If it no longer matches, the
                        // prefixed text is searched instead.
                        if (isWebUrl(url)) {
                            webView.loadUrl(url);
                        } else {
                            searchUrl = "https://www.google.com/search?q=" + Uri.encode(url);
                            webView.loadUrl(searchUrl);
                        }
                    } else {
                        Log.e("FACEBACE: ", "wrong url");
                        searchUrl = "https://www.google.com/search?q=" + Uri.encode(url);
                        webView.loadUrl(searchUrl);
                    }
                    hideKeyboard();
                    urlEditText.setVisibility(View.INVISIBLE);
                    titleView.setVisibility(View.VISIBLE);
                    handled = true;
                }
                return handled;
            }
        });
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchX = (int)event.getX();
                touchY = (int)event.getY();

                // Returning false leaves the event unconsumed, so the WebView still scrolls,
                // follows clicks and detects long presses.
                return false;
            }
        });
        webView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // requestFocusNodeHref fills this message's data with the focused link's "url" and
                // image "src", then sends it. handleMessage therefore runs after onLongClick has
                // returned, and reads the hit-test type at that time.
                Handler handler = new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        int type = webView.getHitTestResult().getType();
                        String src = (String) msg.getData().get("src");
                        String url = (String) msg.getData().get("url");
                        // Only links and images get the context menu
                        if( type == WebView.HitTestResult.UNKNOWN_TYPE       ||
                                type == WebView.HitTestResult.EDIT_TEXT_TYPE ||
                                type == WebView.HitTestResult.EMAIL_TYPE     ||
                                type == WebView.HitTestResult.GEO_TYPE       ||
                                type == WebView.HitTestResult.PHONE_TYPE){
                        } else {
                            BrowserUtils.showLinkMenu(BrowserActivity.this, touchX, touchY, type, src, url);
                        }

                    }
                };
                Message msg = handler.obtainMessage();
                webView.requestFocusNodeHref(msg);

                // The long press is not consumed, so the WebView's own long-press handling still
                // goes ahead.
                return false;
            }
        });
        // Both overloads are overridden because older API levels call only the first. The second
        // also fires for failed sub-resources, which leave the page as it is.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                BrowserUtils.showErrorPage(webView);
            }

            @Override
            public void onReceivedError(WebView webview, WebResourceRequest request,
                                        WebResourceError error) {
                super.onReceivedError(webview, request, error);
                if (request.isForMainFrame()) {
                    BrowserUtils.showErrorPage(webView);
                }
            }
        });
    }

    /**
     * previousProgress holds the last progress value, so handleExternalUrl runs once each time a
     * load first reaches 100, not on repeated 100 reports.
     */
    private class MyWebChromeClient extends WebChromeClient {
        int previousProgress = 0;
        @Override
        public void onProgressChanged(WebView view, int progress) {
            // Both buttons follow the history: each is visible only while the WebView can move in
            // that direction, and gone otherwise. The null checks cover callbacks that arrive
            // after onDestroy.
            if (webView!=null) {
                if (webView.canGoBack()) {
                    if (backButton!=null) {
                        backButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (backButton!=null) {
                        backButton.setVisibility(View.GONE);
                    }
                }
            }
            if (webView!=null) {
                if (webView.canGoForward()) {
                    if (forwardButton!=null) {
                        forwardButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (forwardButton!=null) {
                        forwardButton.setVisibility(View.GONE);
                    }
                }
            }
            progressBar.setProgress(progress);
            // The bar hides at 100 and reappears for any lower value, so a new load shows it
            // again.
            if (progress > 99) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
            if (progress == 100 && previousProgress!=progress) {
                BrowserUtils.handleExternalUrl(webView, BrowserActivity.this);
            }
            previousProgress = progress;
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
            faviconView.setImageBitmap(icon);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Each reported title also hides the address field, which closes an address that was
            // still being edited.
            titleView.setVisibility(View.VISIBLE);
            urlEditText.setVisibility(View.INVISIBLE);
            titleView.setText(title);
        }

        @Override
        public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
            super.onReceivedTouchIconUrl(view, url, precomposed);
        }
    }

    public void forword(View view) {
        if (webView.canGoForward()) {
            webView.goForward();
        }
    }

    public void back(View view) {
        if (webView.canGoBack()) {
            webView.goBack();
        }
    }

    public void close(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Destroyed before being nulled. Nulling it makes later chrome-client callbacks skip their
        // WebView calls. It is null already when onCreate closed for want of a "url" extra.
        if (webView != null) webView.destroy();
        webView = null;
        super.onDestroy();
    }

    public void reload(View view) {
        // Reapplies the current BrowserUtils.blockImages flag before reloading, so a changed
        // setting takes effect on the reloaded page.
        webView.getSettings().setLoadsImagesAutomatically(!BrowserUtils.blockImages);
        webView.reload();
    }

    public void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(INPUT_METHOD_SERVICE);
        View v = this.getCurrentFocus();
        // With nothing focused, a fresh View is used, so there is always a view to take a window
        // token from.
        if (v == null) {
            v = new View(this);
        }
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    public void onPause() {
        super.onPause();
        // pauseTimers applies to all WebViews in the process, not only this one. onResume undoes
        // both steps in the reverse order.
        webView.onPause();
        webView.pauseTimers();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.resumeTimers();
        webView.onResume();
    }
}
