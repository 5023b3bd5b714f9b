/*
 * Shows one page through the shared WebLoaderSession. onCreate reads the "url" extra into
 * location, sets up the toolbar, configures the session's WebView and visits location with this
 * activity as the adapter. The session then reports back through the WebLoaderAdapter methods:
 * load errors reveal the error layout, and proposed navigations are routed by host and path to
 * another activity, a reload in place or an external viewer. getDefault is called again for every
 * visit, so each visit re-binds the activity, adapter and view before visiting, and onRestart does
 * the same using a cached snapshot.
 */
package com.valneno.uni.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valneno.uni.R;
import com.valneno.uni.UniApplication;
import com.valneno.uni.loader.WebLoaderAdapter;
import com.valneno.uni.loader.WebLoaderSession;
import com.valneno.uni.loader.WebLoaderView;
import com.valneno.uni.utils.ToastUtils;
import com.valneno.uni.utils.WxUtils;

public class WebActivity extends WebCommonActivity implements WebLoaderAdapter {

    @BindView(R.id.webLoaderView)
    WebLoaderView webLoaderView;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    /**
     * Nullable so that binding still works when the layout has no error view; reload checks for
     * null, and setErrorView ignores a null view.
     */
    @Nullable
    @BindView(R.id.view_web_error)
    LinearLayout viewWebError;
    @Nullable
    @BindView(R.id.btn_reload)
    Button btnReload;

    /**
     * The address used by the first visit, by reload and by onRestart. It stays empty until
     * getIntentData fills it.
     */
    private String location = ""; // 当前网址

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackEnable(true);
        // Replaces the layout that WebCommonActivity.onCreate set. ButterKnife.bind has to come
        // after this so the bound views come from activity_web.
        setContentView(R.layout.activity_web);
        ButterKnife.bind(this);
        // finish() only schedules the close, so the toolbar and loader setup below still run even
        // when the address was rejected.
        getIntentData(getIntent()); // getIntent获取网址
        initToolbar(); // 初始化toolbar
        initWebLoader(); // 初始化JavaScript加载器
    }


    public void getIntentData(Intent intent) { // getIntent获取网址
        if (intent.getExtras() != null) {
            location = intent.getExtras().getString("url", "");
        }
        // Example: with no extras, location stays "" and the activity finishes; a one-character
        // "url" extra fails the length test in the same way.
        if (TextUtils.isEmpty(location) || location.length() < 2) {
            finish();
        }
    }


    private void initToolbar() { // 初始化toolbar
        setToolbarTitle("载入中..");
        if (toolbar != null) {
            toolbar.setTitleTextColor(getResources().getColor(R.color.colorToolbarTitle));
        }
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The navigation icon closes the activity rather than stepping back through the page
        // history.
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


    /**
     * Only status 500 shows the error layout here. Every other code is ignored, so onReceivedError
     * shows the layout itself.
     */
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
    public void onClick(View view) { // 点击事件入口
        switch (view.getId()) {
            case R.id.btn_reload:
                reload();
                break;
            default:
                break;
        }
    }


    /**
     * setUserAgentString does nothing once the application flag is set. The error layout is hidden
     * only when it exists in this layout, and then the same location is visited again.
     */
    private void reload() { // reload
        setUserAgentString();
        if (viewWebError != null) {
            viewWebError.setVisibility(View.GONE);
            webLoaderView.setVisibility(View.VISIBLE);
        }
        WebLoaderSession
                .getDefault(this)
                .activity(this)
                .adapter(this)
                .view(webLoaderView)
                .visit(location);
    }


    /**
     * Settings and the chrome client are applied to the session's WebView before the first visit,
     * so scripts, storage and title updates are active for that page.
     */
    private void initWebLoader() { // 初始化JavaScript加载器
        initWebSettings(WebLoaderSession.getDefault(this).getWebView());
        WebLoaderSession.getDefault(this).getWebView().setWebChromeClient(new WebChromeClient());
        WebLoaderSession
                .getDefault(this)
                .activity(this)
                .adapter(this)
                .view(webLoaderView)
                .visit(location);
        addJavaScriptInterface();
    }



    /**
     *  处理标题和视频封面
     */

    class WebChromeClient extends android.webkit.WebChromeClient {

        /**
         * Decoded from a drawable the first time the WebView asks for it, then reused.
         */
        private Bitmap mDefaultVideoPoster;

        @Override
        public void onReceivedTitle(WebView webView, String title) {
            super.onReceivedTitle(webView, title);
            // The page title replaces the loading placeholder set in initToolbar.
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










    /**
     * 微信分享和返回
     */


    private void addJavaScriptInterface() {
        // Exposes this activity to page scripts under the name "android".
        WebLoaderSession.getDefault(this).addJavascriptInterface(this, "android");
    }

    /**
     * Runs when the user comes back, for example from an activity opened by
     * visitProposedToLocationWithAction. It revisits location and asks the session to restore from
     * its cached snapshot.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        WebLoaderSession
                .getDefault(this)
                .activity(this)
                .adapter(this)
                .restoreWithCachedSnapshot(true)
                .view(webLoaderView)
                .visit(location);
    }

    @Override
    public void onPageFinished() {

    }

    @Override
    public void pageInvalidated() {
        setErrorView(viewWebError, true);
    }

    /**
     * Shows the error layout for every code; for 500, handleError has already done the same.
     */
    @Override
    public void onReceivedError(int code) {
        handleError(code);
        setErrorView(viewWebError, true);
    }

    @Override
    public void requestFailedWithStatusCode(int code) {
        handleError(code);
    }

    @Override
    public void visitCompleted() {

    }

    /**
     * Routes a link the page proposes. Links on the service domain whose path contains
     * "/landings/" open LandingPageActivity, and those containing "/courses/" open CourseActivity.
     * Other service links open a new WebActivity through openDetail, unless the action is
     * "replace", in which case they are revisited here. Links on any other host go to an external
     * viewer.
     */
    @Override
    public void visitProposedToLocationWithAction(String location, String action) {
        boolean serviceHost = isServiceHost(location, "valneno.example");
        // "/landings/" is tested first, so a URL that contains both "/landings/" and "/courses/"
        // opens the landing page.
        if(serviceHost && location.contains("/landings/")) {
            Intent intent = new Intent(this, LandingPageActivity.class);
            intent.putExtra("url", location);
            startActivity(intent);
        } else if(serviceHost && location.contains("/courses/")) {
            Intent intent = new Intent(this, CourseActivity.class);
            intent.putExtra("url", location);
            startActivity(intent);
        } else if(serviceHost) {
            if(!action.equals("replace")) {
                openDetail(location);
            } else { // replace时在当前页面重新加载
                Log.d("location", "visitProposedToLocationWithAction NO startActivity location为：" + location);
                WebLoaderSession
                        .getDefault(this)
                        .activity(this)
                        .adapter(this)
                        .view(webLoaderView)
                        .visit(location);
            }
        } else {
            // Hands the link to any app that can view it, and shows a toast when none is
            // installed.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(location));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                ToastUtils.showShortToast("无法打开此链接");
            }
        }
    }


    /**
     * Shares through WxUtils with the bundled share_wx drawable as the image, or shows a toast
     * when WxUtils.canShare() returns false.
     */
    private void shareToWx(String channel, String link, String title, String description) {
        if(WxUtils.canShare()) {
            Log.d("fuck", "微信分享 action:" + channel + " link:" + link + " title:" + title + " content:" + description);
            WxUtils.share(channel, link, title, description, BitmapFactory.decodeResource(getResources(), R.drawable.share_wx));
        } else {
            ToastUtils.showShortToast("微信暂不支持分享");
        }
    }

}
