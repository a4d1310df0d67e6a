/*
 * Shows a page from the listings site in an embedded web view and reloads it with fresh cookies on
 * each resume. Links are routed three ways: a secure link to the main www host logs the user out
 * and opens the login screen, links off the listings domain open in an external app, and the rest
 * load in place.
 */
package com.rentalio.flexmls.web;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.LoginActivity;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.service.StartupHelper;
import com.rentalio.flexmls.util.GeneralUtil;

import io.gonative.android.LeanWebView;
import io.gonative.android.MyApplication;

import java.util.Locale;

public class WebViewActivity extends FragmentActivity
{
    private final static String LOG_TAG = GeneralUtil.logTagForClass(WebViewActivity.class);

    private String uri;

    private LeanWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_webview);

        this.uri = getIntent().getStringExtra("args_key_uri_string");

        // A missing extra is only logged; onResume then calls loadUrl with a null URL.
        if (this.uri == null)
        {
            Log.e(WebViewActivity.LOG_TAG, "Uri string argument was not passed");
        }

        this.initWebView();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Cookies are set before loadUrl so they are in place for the load just after; because
        // loading happens on every resume, returning to this screen reloads the start page.
        MyApplication.setCookies(GeneralUtil.generateCookieString());

        this.webView.onResume();
        this.webView.loadUrl(this.uri);
    }

    @Override
    public void onBackPressed()
    {
        // Back only steps through web history and never calls super, so the back key does not
        // close the activity.
        this.webView.goBack();
    }

    /**
     * Matches the domain itself or any subdomain, ignoring case: m.listings.example passes, while
     * otherlistings.example fails because a dot must come before the suffix. A null host, as for
     * opaque URIs, counts as off the site.
     */
    private static boolean isListingsHost(String host)
    {
        if (host == null)
        {
            return false;
        }

        String lowerHost = host.toLowerCase(Locale.US);

        return lowerHost.equals("listings.example") || lowerHost.endsWith(".listings.example");
    }

    private void initWebView()
    {
        this.webView = (LeanWebView) this.findViewById(R.id.web_view);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                Uri parsedUrl = Uri.parse(url);
                String host = parsedUrl.getHost();
                boolean logout = "https".equalsIgnoreCase(parsedUrl.getScheme()) && "www.listings.example".equalsIgnoreCase(host); //Force logout if clicked on a link to the main site
                boolean offsite = !WebViewActivity.isListingsHost(host);

                if (logout)
                {
                    StartupHelper.getInstance().logout();

                    WebViewActivity.this.startActivity(new Intent(FlexMlsApplication.getInstance().getContext(), LoginActivity.class));
                    // Finishing removes this screen, so pressing back from the login screen does
                    // not return here.
                    WebViewActivity.this.finish();

                    return true;
                }
                else if (offsite)
                {
                    // Returning true stops the web view from also loading the URL after it is
                    // handed to another app.
                    WebViewActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

                    return true;
                }
                else
                {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            @Override
            public void onPageFinished(WebView webView, String s)
            {
                super.onPageFinished(webView, s);
            }
        });
    }
}
