// Stand-in for the GoNative web wrapper's MainActivity: the hybrid screen, a LeanWebView filling
// the screen that opens the agent mobile web with the session cookies and user agent handed over
// by the login screen, and offers the app's NativeBridge to its pages as com_flexmls_native.
package io.gonative.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

public class MainActivity extends Activity {

    private static MainActivity activity;

    private LeanWebView webView;

    /** The hybrid screen that is open, or null. */
    public static MainActivity getActivity() {
        return activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        webView = new LeanWebView(this);
        setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The page's bridge syncs cookies through CookieSyncManager, which must exist first.
        CookieSyncManager.createInstance(getApplicationContext());
        Intent intent = getIntent();
        MyApplication.setCookies(intent.getStringExtra("key.flexmls.com"));
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUserAgentString(intent.getStringExtra("key.user_agent"));
        // Links stay in this WebView.
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new com.rentalio.flexmls.js.NativeBridge(webView), "com_flexmls_native");
        webView.loadUrl("https://" + MyApplication.MobileWebUrl.getUrl(intent.getIntExtra("key.mobile_web_url", 0)) + "/");
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }
}
