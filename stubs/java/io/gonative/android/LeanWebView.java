// Stand-in for the GoNative web wrapper's LeanWebView: the WebView its screens use, here a plain
// WebView that layout XML can create.
package io.gonative.android;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class LeanWebView extends WebView {

    public LeanWebView(Context context) {
        super(context);
    }

    public LeanWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LeanWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
