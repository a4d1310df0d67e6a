/*
 * Shows a c3pi launch URL inside a WebView, with a title bar and a Done button that closes the
 * screen. The URL and title come from the intent extras args_key_uri_string and title. Missing
 * extras are logged, but the screen still opens.
 */
package com.rentalio.flexmls.c3pi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.rentalio.flexmls.R;
import com.rentalio.flexmls.util.GeneralUtil;

import io.gonative.android.MyApplication;

public class WebViewActivity extends Activity
{
	public static final String LOG_TAG = GeneralUtil.logTagForClass(WebViewActivity.class);
	
	private String uriString;
	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.c3pi_web_view);

        Intent intent = getIntent();
        uriString = intent.getStringExtra("args_key_uri_string");
        String title = intent.getStringExtra("title");

        if (uriString == null)
        {
        	Log.e(LOG_TAG, "Uri string argument was not passed");
        }
        
        if (title == null)
        {
        	Log.e(LOG_TAG, "title string argument was not passed");
        }
        
        TextView titlebarTitle = (TextView) findViewById(R.id.title);
		TextView done = (TextView) findViewById(R.id.done);

        webView = (WebView) findViewById(R.id.web_view);
        // JavaScript is enabled, and the custom client keeps every link navigation inside this
        // WebView.
        webView.setWebViewClient(new CustomWebViewClient());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        
        titlebarTitle.setText(title);
        
        done.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View view)
			{
				finish();
			}
		});
    }
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// A newly generated cookie string is set before each load. As a result, every resume,
		// including the first one after onCreate, reloads the URL.
		MyApplication.setCookies(GeneralUtil.generateCookieString());
    	webView.loadUrl(uriString);
	}
	
	private class CustomWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String urlString)
		{
			// Returning false lets the WebView load the URL itself instead of handing it to
			// another app.
			return false;
		}
	}
}
