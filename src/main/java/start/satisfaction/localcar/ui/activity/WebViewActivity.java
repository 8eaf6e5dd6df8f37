/*
 * Shows the page named by the "url" extra in a WebView under a toolbar whose back arrow acts like
 * the back key. The page client shows a progress panel only if a load takes more than one second.
 * On a load error it loads about:blank, which serves as a marker: finishing on it shows the
 * not-available panel and clears history, and back navigation never steps onto it. mailto links go
 * to an outside email app and all other links load inside the view.
 */
package start.satisfaction.localcar.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.yandex.metrica.YandexMetrica;

import start.satisfaction.localcar.Constants;
import start.satisfaction.localcar.R;

public class WebViewActivity extends BaseActivity {
    private WebView webView;
    private LinearLayout progress_layout, not_available;
    private Toolbar toolbar;
    private ImageView previous, settings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.webview);

        progress_layout = (LinearLayout) findViewById(R.id.progress_layout);
        not_available = (LinearLayout) findViewById(R.id.not_available);

        toolbar = (Toolbar) findViewById(R.id.action_bar);
        setSupportActionBar(toolbar);
        // On API 22 and up the toolbar is padded down by the status bar height, taken from
        // BaseActivity's getStatusBarHeight.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            toolbar.setPadding(0, getStatusBarHeight(), 0, 0);
        }

        previous = (ImageView) findViewById(R.id.previous);
        previous.setVisibility(View.VISIBLE);
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        settings = (ImageView) findViewById(R.id.settings);
        settings.setVisibility(View.GONE);

        // init webview
        webView = (WebView) findViewById(R.id.webview);
        WebSettings web_settings = webView.getSettings();
        web_settings.setDefaultTextEncodingName("utf-8");
        web_settings.setUseWideViewPort(true);
        web_settings.setBuiltInZoomControls(false);
        // Subclasses MyWebViewClient, so the mailto handling below is kept alongside the progress
        // and error handling.
        WebViewClient webViewClient = new MyWebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The one-second delay keeps fast loads from flashing the panel; onPageFinished
                // removes the pending runnable.
                handler.postDelayed(showProgressBar, 1000);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                handler.removeCallbacks(showProgressBar);
                progress_layout.setVisibility(View.GONE);
                // about:blank is only reached through onReceivedError here, so it stands for a
                // failed load.
                if ("about:blank".equals(url)) {
                    not_available.setVisibility(View.VISIBLE);
                    // Clearing history on the blank page means back cannot step onto the failed
                    // page again and finishes instead.
                    view.clearHistory();
                } else {
                    not_available.setVisibility(View.GONE);
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Swapping in about:blank routes the error through onPageFinished, which shows the
                // not-available panel.
                view.loadUrl("about:blank");
            }
        };
        webView.setWebViewClient(webViewClient);

        logger.logEvent(Constants.METRICA_WEBVIEW_ACTIVITY);
        YandexMetrica.reportEvent(Constants.METRICA_WEBVIEW_ACTIVITY);
    }

    /**
     * Links open in this WebView rather than in an outside browser, with mailto the only
     * exception.
     */
    public class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("mailto:")) {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                view.loadUrl(url);
            }
            // Returning true stops the WebView's own handling, so the else branch loads the link
            // itself; a mailto with no app to take it is only logged.
            return true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from an email app reloads the url from the start.
        if (getIntent().hasExtra("url")) {
            webView.loadUrl(getIntent().getStringExtra("url"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // The WebView is detached from its parent and emptied before destroy().
            ViewGroup view_GRP = (ViewGroup) webView.getParent();
            if (view_GRP != null) {
                view_GRP.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
        }
        webView = null;
    }

    @Override
    public void onBackPressed() {
        WebBackForwardList webBackForwardList = webView.copyBackForwardList();
        // canGoBack short-circuits first, so the previous index is at least 0; with history
        // [about:blank, page] at index 1 the previous entry is blank, so the activity finishes
        // rather than going back to the error marker.
        if(webView.canGoBack() && !"about:blank".equals(webBackForwardList.getItemAtIndex(webBackForwardList.getCurrentIndex() - 1).getUrl())) {
            webView.goBack();
        } else {
            // Passing true also clears the cache files on disk.
            webView.clearCache(true);
            finish();
        }
    }

    private Runnable showProgressBar = new Runnable() {
        @Override
        public void run() {
            progress_layout.setVisibility(View.VISIBLE);
        }
    };
}
