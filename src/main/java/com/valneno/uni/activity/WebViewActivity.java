/*
 * Shows a page in the layout's own WebView rather than through the shared session, and lets page
 * scripts control the toolbar menu and WxUtils sharing through methods exposed under the name
 * "android". A page calls showButton to reveal the share menu item and store the name of its
 * success callback; tapping that item later runs the callback through js_callback, which loads a
 * javascript: URL on the UI thread. shareWx downloads the image named in its JSON, decodes it and
 * passes it to WxUtils. Menu changes take effect only after onCreateOptionsMenu has stored mMenu.
 */
package com.valneno.uni.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valneno.uni.R;
import com.valneno.uni.UniApplication;
import com.valneno.uni.utils.JsonUtils;
import com.valneno.uni.utils.ToastUtils;
import com.valneno.uni.utils.WxUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WebViewActivity extends WebCommonActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.webLoaderView)
    WebView webView;

    @BindView(R.id.view_web_error)
    LinearLayout viewWebError;

    @BindView(R.id.btn_reload)
    Button btnReload;

    private String location = ""; // 当前网址
    private String ask_callbacks = "";
    private String add_callbacks = "";
    /**
     * Name of the page function to run when the share item is tapped. An empty value means
     * clickButton does nothing.
     */
    private String share_callbacks = "";
    private String pingpp_callbacks = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        ButterKnife.bind(this);
        getIntentData(getIntent()); // getIntent获取网址
        initToolbar(); // 初始化toolbar
        initWebLoader(); // 初始化JavaScript加载器
    }


    public void getIntentData(Intent intent) { // getIntent获取网址
        if (intent.getExtras() != null) {
            // The fixed fallback applies only when extras exist but have no "url". With no extras
            // at all, location stays empty and the activity finishes.
            location = intent.getExtras().getString("url", "http://app.example");
        }
        if (TextUtils.isEmpty(location) || location.length() < 2) {
            finish();
        }
    }


    private void initToolbar() { // 初始化toolbar
        setToolbarTitle("载入中..");
        if (toolbar != null) {
            toolbar.setTitleTextColor(getResources().getColor(R.color.textPrimary));
        }
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    protected void setToolbarTitle(String title) {
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }


    private void handleError(int errorCode) { // 根据错误码显示页面
        switch (errorCode) {
            case 500:
                setErrorView(viewWebError, true);
                break;
            default:
                break;
        }
    }


    @OnClick(R.id.btn_reload)
    public void onClick() { // 点击事件入口
        reload();
    }


    private void reload() { // reload
        if (viewWebError != null) {
            viewWebError.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        }
        // Reloads whatever page the WebView shows now, which may differ from location after
        // in-page navigation.
        webView.reload();
    }


    private void initWebLoader() { // 初始化WebView加载器
        initWebSettings(webView);
        webView.setWebChromeClient(new WebChromeClient());
        // The interface is registered before loadUrl, so the first page can already reach the
        // "android" object.
        addJavaScriptInterface();
        webView.loadUrl(location);
    }


    @JavascriptInterface
    private void addJavaScriptInterface() {
        webView.addJavascriptInterface(this, "android");
    }

    @JavascriptInterface
    public void post(String json) {

    }

    // {"data":{"button":"share"},"callbacks":{"success":"h5callback_1000","fasle":"h5callback_1001"} }
    // 显示一个按钮
    @JavascriptInterface
    public void showButton(String json) {
        // Bridge methods are called from page scripts off the UI thread, which is why controlShare
        // posts to it. Only "share" is handled: it shows the share item and keeps
        // callbacks.success, for example "h5callback_1000", in share_callbacks.
        Log.d("testt", "WebActivity post() json为：" + json);
        if (!TextUtils.isEmpty(json)) {
            switch (JsonUtils.getJsonObjectString(json, "data", "button")) {
                case "share":
                    controlShare(true); // 显示分享按钮
                    share_callbacks = JsonUtils.getJsonObjectString(json, "callbacks", "success");
                    break;
                default:
                    break;
            }
        }
    }

    // {"data":"share"}
    // 隐藏一个按钮
    @JavascriptInterface
    public void hideButton(String json) {
        if (!TextUtils.isEmpty(json)) {
            // Unlike showButton, "data" is read here as a plain string rather than an object.
            switch (JsonUtils.optString(json, "data")) {
                case "share":
                    controlShare(false); // 隐藏分享按钮
                    break;
                default:
                    break;
            }
        }
    }


    // {"platform": "微信", data:{"channel":"wx_timeline","link":"...","title":"微信分享","content":"this is share weixin text", "image" : "..."}}
    @JavascriptInterface
    public void shareWx(String json) {
        // The image is downloaded on the thread that called the bridge before sharing. Any
        // exception, from a bad URL or a failed connection or decode, ends in the failure toast.
        try {
            String channel = JsonUtils.getJsonObjectString(json, "data", "channel");
            String link = JsonUtils.getJsonObjectString(json, "data", "link");
            String title = JsonUtils.getJsonObjectString(json, "data", "title");
            String description = JsonUtils.getJsonObjectString(json, "data", "content");
            String image = JsonUtils.getJsonObjectString(json, "data", "image");

            URL url = new URL(image);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream input = conn.getInputStream();
            Bitmap immutableBpm = BitmapFactory.decodeStream(input);//这里即为从服务器上请求下来的图片,已经成为了Bitmap对象.
            input.close();
            conn.disconnect();
            shareToWx(channel, link, title, description, immutableBpm);
            // Frees the bitmap's pixels as soon as WxUtils.share returns.
            immutableBpm.recycle();
        } catch (Exception exception) {
            Log.d("fuck", "exception :" + exception.getMessage());
            ToastUtils.showShortToast("分享失败");
        }
    }

    /**
     * Shows a toast instead of sharing when WxUtils.canShare() returns false.
     */
    private void shareToWx(String channel, String link, String title, String description, Bitmap bitmap) {
        if(WxUtils.canShare()) {
            WxUtils.share(channel, link, title, description, bitmap);
        } else {
            ToastUtils.showShortToast("微信暂不支持分享");
        }
    }


    /***
     *  处理标题和视频封面
     */

    class WebChromeClient extends android.webkit.WebChromeClient {

        private Bitmap mDefaultVideoPoster;

        @Override
        public void onReceivedTitle(WebView webView, String title) {
            super.onReceivedTitle(webView, title);
            setToolbarTitle(title);

        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            if (mDefaultVideoPoster == null) {
                mDefaultVideoPoster = BitmapFactory.decodeResource(UniApplication.getInstance().getResources(), R.drawable.video_default);
                return mDefaultVideoPoster;
            } else {
                return mDefaultVideoPoster;
            }
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_share:
                // Runs the callback the page registered through showButton. Until the page has
                // registered one, the tap does nothing.
                clickButton(share_callbacks);
                break;
            case R.id.action_refresh:
                reload();
                break;
            default:
                break;

        }
        // The superclass still sees every item, so items not handled here fall through to it.
        return super.onOptionsItemSelected(item);
    }

    private void clickButton(String callback) {
        if (!TextUtils.isEmpty(callback)) {
            js_callback(callback);
        }
    }


    protected int setMenu() {
        return R.menu.menu_action_bar;
    }

    protected void onInitMenu(Menu menu) {
        controlShare(false);
    }


    /**
     * Set by onCreateOptionsMenu. While it is null, controlShare calls are dropped rather than
     * queued.
     */
    private Menu mMenu;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) { // 创建菜单项
        mMenu = menu;
        getMenuInflater().inflate(R.menu.menu_action_bar, menu);
        return super.onCreateOptionsMenu(menu);
    }


    public void controlShare(final boolean isShow) { // 控制分享按钮的显示
        if (mMenu != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Posted to the UI thread because the bridge methods that call controlShare
                    // run on another thread.
                    mMenu.findItem(R.id.action_share).setVisible(isShow);
                }
            });
        }
    }


    private void js_callback(final String callback, final String str) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Example: callback "h5callback_1000" with "" gives
                // javascript:App.get('h5callback_1000', '');
                webView.loadUrl("javascript:App.get('" + callback + "', '" + str + "');");
            }
        });
    }

    private void js_callback(final String callback) {
        js_callback(callback, "");
    }

}
