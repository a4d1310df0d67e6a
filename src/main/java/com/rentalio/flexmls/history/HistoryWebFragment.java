/*
 * Shows a listing's history page in a full-screen dialog that holds a WebView. The listing id goes
 * from newInstance into the argument bundle, then into a field in onCreate, and is saved again
 * with the instance state. initWebView sets up the WebView while the view is built, then asks the
 * preference service for a host; the callback loads that host followed by the id. The page closes
 * the dialog by going to a URL that ends in the exit key, and a main-frame HTTP error shows an
 * error dialog and then closes this one.
 */
package com.rentalio.flexmls.history;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rentalio.flexmls.CallExecutor;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.BaseCallback;
import com.rentalio.flexmls.api.FlexMlsServiceFactory;
import com.rentalio.flexmls.api.Preference;
import com.rentalio.flexmls.api.SparkResponse;
import com.rentalio.flexmls.js.NativeBridge;
import com.rentalio.flexmls.ui.FullScreenDialog;
import com.rentalio.flexmls.ui.GenericDialog;
import com.rentalio.flexmls.util.FlurryEvent;
import com.rentalio.flexmls.util.FlurryUtil;
import com.rentalio.flexmls.util.GeneralUtil;

import io.gonative.android.MyApplication;

public class HistoryWebFragment extends FullScreenDialog {
    private WebView webView;

    private String listingId;

    /**
     * Suffix matched with endsWith, so any URL whose text ends this way closes the dialog and is
     * never loaded.
     */
    private static final String EXIT_KEY = "exit_web_view";

    public HistoryWebFragment() {
    }

    public static HistoryWebFragment newInstance(String listingId) {
        // Logged each time an instance is made, whether or not it is ever shown.
        FlurryUtil.logEvent(FlurryEvent.NAV_HISTORY);
        Bundle args = new Bundle();
        args.putString("listing_id", listingId);
        HistoryWebFragment fragment = new HistoryWebFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If getArgs gives null, listingId stays null and is later formatted into the URL as the
        // text "null".
        Bundle bundle = getArgs(savedInstanceState);
        if (bundle != null) {
            listingId = bundle.getString("listing_id");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key as the argument, so onCreate reads either bundle the same way.
        outState.putString("listing_id", listingId);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.history_web_fragment, container, false);
        initWebView(v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onCreateView runs before onResume, so webView is set here; the cookie string is passed
        // on before the WebView resumes.
        MyApplication.setCookies(GeneralUtil.generateCookieString());
        webView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    private void initWebView(View root) {
        webView = (WebView) root.findViewById(R.id.web_view);
        WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);

        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);
        settings.setUserAgentString(GeneralUtil.getUserAgentHeaderString());

        //remove old interface if applicable
        webView.removeJavascriptInterface("com_flexmls_native");
        // Page scripts reach the NativeBridge through a global object with this name.
        webView.addJavascriptInterface(new NativeBridge(webView), "com_flexmls_native");

        webView.setInitialScale(100);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the load; every other URL falls through to the default
                // handling.
                if (url.endsWith(EXIT_KEY)) {
                    dismiss();
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // Android calls this for any resource that answers with status 400 or above, not
                // only the page itself. Only a failure of the page itself closes the dialog.
                if (!request.isForMainFrame()) {
                    return;
                }
                // The first placeholder is filled with an empty string, so the message reads like
                // "error with  for listing (123) status code (404)".
                String flurryMessage = String.format("HistoryWebFragment error with %s for listing (%s) status code (%s)", "", listingId, errorResponse.getStatusCode());
                FlurryUtil.logEvent(FlurryEvent.WEB_VIEW_ERROR, flurryMessage);

                // getString, getFragmentManager and showing a dialog need a live activity; without
                // one the error is only logged and this dialog stays open.
                if(getActivity()!=null && !getActivity().isFinishing()){
                    GenericDialog.newInstance(getString(R.string.error_title), getString(R.string.error_msg_general_http))
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            })
                            .show(getFragmentManager());

                    // The error dialog is a separate fragment, so it stays on screen after this
                    // one is dismissed.
                    dismiss();
                }else{
                    FlurryUtil.logEvent(FlurryEvent.DEAD_ACTIVITY, "HistoryWebFragment.onReceivedHttpError()");
                }
            }
        });


        // Called only after the clients are set, so the exit check and the error handler already
        // apply to the first page.
        fetchAgentUrlAndLoad();
    }

    private void fetchAgentUrlAndLoad() {
        CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<Preference>>(FlexMlsServiceFactory.instance().getEmissaryApiService().getPreference("lh_webview_agent_url")) {
            @Override
            protected void doHandleResult(SparkResponse<Preference> prefResponse) {

                // With no results nothing is loaded and the WebView stays blank; with several,
                // only the first is used.
                if (!prefResponse.getResponseData().getResults().isEmpty()) {
                    Preference featureFlag = prefResponse.getResponseData().getResults().get(0);
                    webView.loadUrl(String.format("https://%s%s", featureFlag.getValue(), listingId));
                }
            }
        });
    }
}
