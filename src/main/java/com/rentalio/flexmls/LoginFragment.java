/*
 * newInstance puts the title, username and page address into the arguments. onCreate reads them
 * back with the same keys, and onSaveInstanceState writes them again, so the three key strings
 * must match in all three places. onCreateView puts the title on a toolbar whose navigation button
 * dismisses the dialog. It then enables JavaScript and loads the address with the username
 * appended, checking every navigation the page makes for a ticket.
 */
package com.rentalio.flexmls;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rentalio.flexmls.ui.FullScreenDialog;

/**
 * The identity provider's login page for single sign-on. When the page hands back a ticket (a
 * "ticket" parameter on the address it goes to), the ticket is broadcast as IDP_TICKET and the
 * dialog closes.
 */
public class LoginFragment extends FullScreenDialog {

    private String title;
    private String username;
    private String uri;

    public static LoginFragment newInstance(String title, String username, String uri) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("username", username);
        args.putString("args_key_uri_string", uri);

        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keys read here must match those written by newInstance and onSaveInstanceState.
        Bundle args = getArgs(savedInstanceState);
        title = args.getString("title");
        username = args.getString("username");
        uri = args.getString("args_key_uri_string");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
        outState.putString("username", username);
        outState.putString("args_key_uri_string", uri);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_webview, container, false);
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        WebView webView = (WebView) rootView.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // With no ticket, or an empty one, false lets the WebView load the address itself;
                // an address carrying ?ticket=abc instead broadcasts abc.
                String ticket = Uri.parse(url).getQueryParameter("ticket");
                if (ticket == null || ticket.isEmpty()) {
                    return false;
                }
                Intent intent = new Intent("IDP_TICKET");
                intent.putExtra("ticket", ticket);
                // A local broadcast, so only receivers in this app that are registered for
                // IDP_TICKET get the ticket.
                LocalBroadcastManager.getInstance(view.getContext()).sendBroadcast(intent);
                dismiss();
                // Returning true stops the WebView from loading the address that carried the
                // ticket.
                return true;
            }
        });
        // appendQueryParameter encodes the username and adds it after any query the address
        // already has; for example, a page path /login and user jo become /login?username=jo.
        webView.loadUrl(Uri.parse(uri).buildUpon().appendQueryParameter("username", username).build().toString());
        return rootView;
    }
}
