/*
 * Base class for the web activities. It supplies the WebView settings, user-agent tagging, showing
 * and hiding of the error view, the host test for links and the intent that opens a link in a new
 * WebActivity. setUserAgentString changes the shared WebLoaderSession's WebView only once per
 * process, because a flag on UniApplication guards it.
 */
package com.valneno.uni.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.valneno.uni.R;
import com.valneno.uni.UniApplication;
import com.valneno.uni.base.UniActivity;
import com.valneno.uni.loader.WebLoaderSession;

import java.util.Locale;

public class WebCommonActivity extends UniActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses call setContentView again after super.onCreate, which replaces this layout.
        setContentView(R.layout.activity_web_common);
        setUserAgentString(); //只执行一次，设置一次后会记录在App全局变量中
    }


    /**
     * A null errorView leaves the screen unchanged; flag true shows the view and false hides it.
     */
    public void setErrorView(View errorView, boolean flag) { // 错误界面显示关闭,传入错误界面view
        if (flag) {
            if (errorView != null) {
                errorView.setVisibility(View.VISIBLE);
            }
        } else {
            if (errorView != null) {
                errorView.setVisibility(View.GONE);
            }
        }
    }


    public void setUserAgentString() { // 为Web设置userAgent
        // The flag makes the suffix get appended only once. Without it, every call, including each
        // reload in WebActivity, would add another copy to the same WebView's agent string.
        if (!UniApplication.getInstance().getUserAgentFlag()) {
            String userAgentString = WebLoaderSession.getDefault(this).getWebView().getSettings().getUserAgentString();
            userAgentString += " ValnenoUni/20161202";
            WebLoaderSession.getDefault(this).getWebView().getSettings().setUserAgentString(userAgentString);
            UniApplication.getInstance().setUserAgentFlag(true);
        }
    }


    @SuppressLint("setJavaScriptEnabled")
    public void initWebSettings(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);//支持javascript
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true); //开启数据库
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT); // 默认缓存模式
        webSettings.setAppCacheEnabled(true); //设置允许存储缓存
        // The app cache is stored under the application's cache directory.
        webSettings.setAppCachePath(getApplication().getCacheDir().getAbsolutePath()); // 缓存地址
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    }

    /**
     * Puts the link in the "url" extra that WebActivity.getIntentData reads.
     */
    public void openDetail(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public boolean isServiceHost(String location, String domain) { // 链接的主机是domain或其子域名
        String host = Uri.parse(location).getHost();
        if (host == null) {
            return false;
        }
        // Hosts are lowercased with Locale.ROOT, so mixed-case hosts still match. domain itself is
        // not lowercased, so it must be passed in lowercase.
        host = host.toLowerCase(Locale.ROOT);
        // Example with domain D: host D or sub.D matches, but xD does not, because a suffix match
        // must start with a dot. A URL with no host, such as a relative or opaque one, returns
        // false at the null check.
        return host.equals(domain) || host.endsWith("." + domain);
    }

}
