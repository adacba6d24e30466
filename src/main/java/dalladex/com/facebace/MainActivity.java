/*
 * Launcher screen holding one AdvancedWebView: onCreate lets BrowserUtils configure the view and
 * then loads its base URL, and each later lifecycle callback passes pause, resume or destroy on to
 * that view.
 */
package dalladex.com.facebace;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The launcher screen: Facebook's mobile site in a web view that keeps other hosts out.
 */
public class MainActivity extends AppCompatActivity {
    private AdvancedWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        webView = (AdvancedWebView) findViewById(R.id.webview);
        BrowserUtils.configureWebView(webView);
        webView.loadUrl(BrowserUtils.getBaseUrl());
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
        // pauseTimers stops JavaScript timers and layout work for every WebView in the process,
        // not only this one, and resumeTimers in onResume undoes it.
        webView.pauseTimers();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.resumeTimers();
        webView.onResume();
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
