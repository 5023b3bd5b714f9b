/*
 * Owns one WebView per Application and lends it to whichever screen configured it last. A screen
 * calls activity, adapter and view, then visit, which moves the WebView into its WebLoaderView and
 * loads the address. The inner Client intercepts every navigation and main-frame failure and
 * forwards it to the adapter, but only while that screen is not finishing. Because these fields
 * are shared, the most recent screen to call the setters receives all callbacks.
 */
package com.valneno.uni.loader;

import android.app.Activity;
import android.content.Context;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 全App共用一个WebView: 各界面把它放进自己的WebLoaderView再访问网址,
 * 页面里点开的链接不在WebView中跳转, 而是交给当前界面的WebLoaderAdapter处理
 */
public class WebLoaderSession {
    /**
     * Passed along with a proposed location: redirects get ACTION_REPLACE, and all other followed
     * links get ACTION_ADVANCE.
     */
    public static final String ACTION_ADVANCE = "advance";
    public static final String ACTION_REPLACE = "replace";

    private static WebLoaderSession defaultSession;

    private final WebView webView;
    private Activity activity;
    private WebLoaderAdapter adapter;
    private WebLoaderView view;
    private boolean restoreWithCachedSnapshot = false;

    private WebLoaderSession(Context context) {
        webView = new WebView(context);
        webView.setWebViewClient(new Client());
    }

    /**
     * A new session is built when none exists or the stored one belongs to a different Application
     * context, so a WebView is never reused across Application instances.
     */
    public static synchronized WebLoaderSession getDefault(Context context) { // 每个Application一个
        Context application = context.getApplicationContext();
        if (defaultSession == null || defaultSession.webView.getContext() != application) {
            defaultSession = new WebLoaderSession(application);
        }
        return defaultSession;
    }

    public WebView getWebView() {
        return webView;
    }

    public WebLoaderSession activity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public WebLoaderSession adapter(WebLoaderAdapter adapter) {
        this.adapter = adapter;
        return this;
    }

    public WebLoaderSession view(WebLoaderView view) {
        this.view = view;
        return this;
    }

    // 为true时, 下一次visit优先显示WebView缓存中的页面
    public WebLoaderSession restoreWithCachedSnapshot(boolean restoreWithCachedSnapshot) {
        this.restoreWithCachedSnapshot = restoreWithCachedSnapshot;
        return this;
    }

    public void addJavascriptInterface(Object object, String name) {
        webView.addJavascriptInterface(object, name);
    }

    /**
     * view must already be set. The cache flag is consumed here, so only this one visit prefers
     * cached content; the next visit uses the default mode unless the flag is set again.
     */
    public void visit(String location) {
        view.showWebView(webView);
        webView.getSettings().setCacheMode(restoreWithCachedSnapshot
                ? WebSettings.LOAD_CACHE_ELSE_NETWORK : WebSettings.LOAD_DEFAULT);
        restoreWithCachedSnapshot = false;
        webView.loadUrl(location);
    }

    private boolean isCurrent() { // 回调只交给当前访问且未关闭的界面
        return adapter != null && !activity.isFinishing();
    }

    private class Client extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (isCurrent()) {
                adapter.visitProposedToLocationWithAction(request.getUrl().toString(),
                        request.isRedirect() ? ACTION_REPLACE : ACTION_ADVANCE);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (isCurrent()) {
                adapter.onPageFinished();
                adapter.visitCompleted();
            }
        }

        /**
         * Only main-frame failures reach the adapter; errors from images, scripts or subframes are
         * ignored.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (request.isForMainFrame() && isCurrent()) {
                adapter.onReceivedError(error.getErrorCode());
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
            if (request.isForMainFrame() && isCurrent()) {
                adapter.requestFailedWithStatusCode(response.getStatusCode());
            }
        }

        /**
         * Returning true tells WebView that the loss was handled, so the app process keeps
         * running.
         */
        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            if (isCurrent()) {
                adapter.pageInvalidated();
            }
            return true;
        }
    }
}
