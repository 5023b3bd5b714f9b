/*
 * Container that receives the shared WebView from WebLoaderSession.visit and stretches it to fill
 * the frame.
 */
package com.valneno.uni.loader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class WebLoaderView extends FrameLayout {

    public WebLoaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void showWebView(WebView webView) { // 把共用的WebView移到本界面
        if (webView.getParent() == this) {
            return;
        }
        // A view can have only one parent, so the WebView is detached from the previous screen's
        // container before it is added here.
        if (webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
