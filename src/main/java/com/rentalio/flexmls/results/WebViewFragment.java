/*
 * Full-screen dialog hosting a WebView that either loads a URL or renders an HTML string, chosen
 * by DataType. Title, type and content go through the arguments and saved state, with the enum
 * stored by its name. onCreateView configures the WebView and starts loading. onResume and onPause
 * forward to the WebView so its content pauses with the fragment. HTTP errors from loaded
 * resources are always logged. A toast appears unless the URL matches a non-essential file or the
 * same status code was seen within the window tracked by isLastErrorExpired.
 */
package com.rentalio.flexmls.results;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rentalio.flexmls.R;
import com.rentalio.flexmls.ui.FullScreenDialog;
import com.rentalio.flexmls.ui.GenericDialog;
import com.rentalio.flexmls.ui.UiUtil;
import com.rentalio.flexmls.util.FlurryEvent;
import com.rentalio.flexmls.util.FlurryUtil;
import com.rentalio.flexmls.util.GeneralUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class WebViewFragment extends FullScreenDialog {
    public static enum DataType {URI, HTML}

    private static final String LOG_TAG = GeneralUtil.logTagForClass(WebViewFragment.class);
    /**
     * Value in milliseconds. A repeated status code must come more than this long after the
     * previous one to raise another toast.
     */
    private static final int ERROR_EXPIRATION_TIME = 1000;
    /**
     * These are matched as substrings anywhere in the request URL, so any address containing
     * "favicon" is skipped.
     */
    private static final String[] relaxingFiles = {"favicon", "active_reel"};

    private String title;
    private DataType dataType;
    private String data;
    private WebView webView;

    /**
     * Holds the last error time for each HTTP status code. It is created lazily on the first
     * error.
     */
    private Map<Integer, Long> lastErrorTimes;

    public static WebViewFragment newInstance(String title, DataType dataType, String data) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("data_type", dataType.name());
        args.putString("data", data);

        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArgs(savedInstanceState);
        if (args != null) {
            title = args.getString("title");
            // valueOf restores the enum from the name written by newInstance or
            // onSaveInstanceState. A name that is not a DataType constant throws
            // IllegalArgumentException.
            dataType = DataType.valueOf(args.getString("data_type"));
            data = args.getString("data");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("title", title);
        outState.putString("data_type", dataType.name());
        outState.putString("data", data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_webview, container, false);
        initToolbar(rootView);
        initWebView(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // webView is assigned in onCreateView through initWebView, which runs before onResume.
        webView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    // Private

    private void initToolbar(View rootView) {
        Toolbar toolbar = (Toolbar)rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebViewFragment.this.dismiss();
            }
        });
        toolbar.setTitle(title);
    }

    private void initWebView(View rootView) {
        webView = (WebView)rootView.findViewById(R.id.web_view);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Together with the wide viewport, overview mode lays the page out at full width, zoomed
        // out to fit the screen.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        webView.setInitialScale(100);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            // Errors for non-essential files are ignored, as are
            // errors repeating the same status code within a second.
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request,
                WebResourceResponse errorResponse)
            {
                // Every HTTP error is logged with its status code, before any throttling or
                // filtering.
                String message = String.format("%s", errorResponse.getStatusCode());
                FlurryUtil.logEvent(FlurryEvent.DATA_ANOMALY, message);

                // isLastErrorExpired runs first and records the time even when the URL is then
                // filtered out. A favicon 404 therefore also starts the quiet window for 404s from
                // other resources.
                if (isLastErrorExpired(errorResponse.getStatusCode()) &&
                    StringUtils.indexOfAny(request.getUrl().toString(), relaxingFiles) < 0)
                {
                    // The toast is shown only while the fragment is attached to an activity that
                    // is not finishing. Otherwise the event is logged instead.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        UiUtil.showToast(R.string.error_msg_http);
                    }
                    else {
                        FlurryUtil.logEvent(FlurryEvent.DEAD_ACTIVITY, "WebViewFragment.onReivedHttpErrror()");
                    }
                }
            }
        });

        loadWebView();
    }

    private void loadWebView() {
        switch (dataType) {
            case URI:
                webView.loadUrl(data);
                break;
            case HTML:
                // HTML referencing a .swf file is not loaded. An error dialog appears instead, and
                // its OK button closes both the dialog and this fragment.
                if (data.contains(".swf")) {
                    String message = getString(R.string.error_msg_flash_video);
                    FlurryUtil.logEvent(FlurryEvent.DATA_ANOMALY, message);

                    GenericDialog.newInstance(getString(R.string.error_title), message)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                WebViewFragment.this.dismiss();
                            }
                        }).show(getFragmentManager());
                    break;
                }
                // The HTML string is rendered with a null base URL as UTF-8 text/html.
                webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
                break;
        }
    }

    private boolean isLastErrorExpired(int errorCode) {
        long currentTime = System.currentTimeMillis();

        long lastErrorTime;
        if (lastErrorTimes == null) {
            lastErrorTimes = new HashMap<>();
            lastErrorTime = 0;
        }
        else {
            Long storedTime = lastErrorTimes.get(errorCode);
            lastErrorTime = storedTime != null ? storedTime : 0;
        }

        lastErrorTimes.put(errorCode, currentTime);
        // The comparison is strictly greater, and the first call for a code compares against 0, so
        // it returns true. The stored time updates on every call, suppressed ones included, so
        // steady errors extend the quiet period. For example, a 404 at t=10000 returns true and
        // one at 10600 returns false (600). One at 11500 also returns false (900 from 10600), and
        // one at 12600 returns true (1100). Each status code has its own entry.
        return (currentTime - lastErrorTime) > ERROR_EXPIRATION_TIME;
    }
}
