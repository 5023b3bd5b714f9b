/*
 * Shows a landing page from the "url" intent extra in the shared WebLoaderSession web view and
 * lets the user share it through WxUtils. onCreate reads the extra and takes bannerID from the
 * path segment after "/landings/". It then sets up the toolbar and the web session, and fetches
 * banner info whose title becomes shareTitle. Navigation requests from the page are routed in
 * visitProposedToLocationWithAction to other activities, to the same session or to an external
 * viewer. Failures reported through the WebLoaderAdapter callbacks swap the web view for
 * viewWebError, and the reload button restores it.
 */
package com.valneno.uni.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valneno.uni.R;
import com.valneno.uni.UniApplication;
import com.valneno.uni.UniClient;
import com.valneno.uni.bean.BannerInfoBean;
import com.valneno.uni.callbacks.BannerInfoCallback;
import com.valneno.uni.loader.WebLoaderAdapter;
import com.valneno.uni.loader.WebLoaderSession;
import com.valneno.uni.loader.WebLoaderView;
import com.valneno.uni.utils.ToastUtils;
import com.valneno.uni.utils.WxUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

public class LandingPageActivity extends WebCommonActivity implements WebLoaderAdapter {
    /**
     * Full page address from the intent; it is visited on create, restart and reload, and it is
     * also the link that gets shared.
     */
    private String location = "";

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.webLoaderView)
    WebLoaderView webLoaderView;
    @BindView(R.id.view_web_error)
    LinearLayout viewWebError;
    @BindView(R.id.btn_reload)
    Button btnReload;
    /**
     * Path segment after "/landings/" with any query removed; while it is empty, no banner info is
     * requested.
     */
    private String bannerID = "";
    /**
     * Stays empty until fetchBannerInfo succeeds, so sharing before then sends an empty title.
     */
    private String shareTitle = ""; //分享标题

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing_page);
        ButterKnife.bind(this);

        // Must run before initWebLoader, which visits location.
        getIntentData(getIntent());

        initToolbar();
        initWebLoader();

        // A finish() call inside getIntentData does not stop onCreate, so with a bad or missing
        // url the setup above still runs and bannerID stays empty, which leads to this toast.
        if (bannerID.length() > 0) {
            fetchBannerInfo(bannerID);
        } else {
            ToastUtils.showShortToast("获取分享信息失败");
        }

    }

    @OnClick(R.id.btn_reload)
    public void onClick() {
        reload();
    }

    /**
     * Refetches banner info too, so a failed share-title request is retried; the error and web
     * views are only toggled when the error view was bound.
     */
    private void reload() {
        setUserAgentString();
        fetchBannerInfo(bannerID);

        if (viewWebError != null) {
            viewWebError.setVisibility(View.GONE);
            webLoaderView.setVisibility(View.VISIBLE);
        }

        WebLoaderSession.getDefault(this).getWebView().reload();
    }


    public void getIntentData(Intent intent) {
        if (intent.getExtras() != null) {
            location = intent.getExtras().getString("url", "");
        }

        if (TextUtils.isEmpty(location) || location.length() < 2) {
            finish();
        } else {
            String[] parts = location.split("/landings/");
            if (parts.length < 2) {
                finish();
            } else if (parts[1].contains("?")) {
                bannerID = parts[1].substring(0, parts[1].indexOf("?"));
            } else {
                bannerID = parts[1];
            }
        }
    }


    //处理toolbar和相关的事件
    private void initToolbar() {
        setToolbarTitle("载入中..");
        if (toolbar != null) {
            toolbar.setTitleTextColor(getResources().getColor(R.color.textPrimary));
        }

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The Up arrow closes this activity instead of navigating to a parent screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    protected void setToolbarTitle(String title) {
        if (null != toolbar) {
            toolbar.setTitle(title);
        }
    }

    private void initWebLoader() {
        WebView web = WebLoaderSession.getDefault(this).getWebView();
        initWebSettings(web);
        // Set before the visit below so that the title of the first page also reaches the toolbar.
        WebLoaderSession.getDefault(this).getWebView().setWebChromeClient(new WebChromeClient());

        // Binds the shared session to this activity and view, with this activity as the adapter
        // that receives the callbacks below.
        WebLoaderSession.getDefault(this)
                .activity(this)
                .adapter(this)
                .view(webLoaderView)
                .visit(location);
        addJavaScriptInterface();
    }

    private void addJavaScriptInterface() {
        WebLoaderSession.getDefault(this).addJavascriptInterface(this, "android");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Rebinds the shared default session to this activity and view on return, because other
        // activities bind the same session to themselves, and revisits using the cached snapshot.
        WebLoaderSession.getDefault(this)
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

    @Override
    public void onReceivedError(int errorCode) {
        handleError(errorCode);
        // Every received error shows the error view, whatever handleError did with the code.
        setErrorView(viewWebError, true);
    }

    @Override
    public void requestFailedWithStatusCode(int statusCode) {
        // HTTP failures only reach the error view through handleError, which reacts to status 500
        // alone.
        handleError(statusCode);
    }

    @Override
    public void visitCompleted() {

    }

    /**
     * Checks run in order, so a same-host address containing both "/landings/" and "/courses/"
     * opens a landing page. Other same-host addresses load in place when action is "replace" and
     * otherwise go to openDetail. Any other host goes to an external ACTION_VIEW handler, with a
     * toast if none is installed.
     */
    @Override
    public void visitProposedToLocationWithAction(String location, String action) {
        boolean serviceHost = isServiceHost(location, "service.example");
        if (serviceHost && location.contains("/landings/")) {
            Intent it = new Intent(this, LandingPageActivity.class);
            it.putExtra("url", location);
            startActivity(it);
        } else if (serviceHost && location.contains("/courses/")) {
            Intent it = new Intent(this, CourseActivity.class);
            it.putExtra("url", location);
            startActivity(it);
        } else if (serviceHost) {
            if (
                    !action.equals("replace")
                    ) {
                openDetail(location);
            } else {
                Log.d("location", "visitProposedToLocationWithAction NO startActivity location为：" + location);
                WebLoaderSession.getDefault(this)
                        .activity(this)
                        .adapter(this)
                        .view(webLoaderView)
                        .visit(location);
            }
        } else {
            Intent it = new Intent(Intent.ACTION_VIEW);
            it.setData(Uri.parse(location));

            try {
                startActivity(it);
            } catch (ActivityNotFoundException e) {
                ToastUtils.showShortToast("无法打开此链接");
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_action_bar, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_share:
                // Shares the page address with the title loaded by fetchBannerInfo.
                shareToWx("wechat_moments", location, shareTitle, "在示例学堂上学习专业的心理课程");
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void shareToWx(String action, String link, String title, String content) {
        // When WxUtils.canShare is false, only a toast is shown.
        if (WxUtils.canShare()) {
            Log.d("fuck", "微信分享 action:" + action + " link:" + link + " title:" + title + " content:" + content);
            WxUtils.share(action, link, title, content, BitmapFactory.decodeResource(getResources(), R.drawable.share_wx));
        } else {
            ToastUtils.showShortToast("微信暂不支持分享");
        }
    }

    private void handleError(int code) {
        switch (code) {

            case 500:
                setErrorView(viewWebError, true);
                break;
        }
    }

    /**
     * Forwards page titles to the toolbar, replacing the initial title set in initToolbar.
     */
    class WebChromeClient extends android.webkit.WebChromeClient {
        private Bitmap mDefaultVideoPoster;

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            setToolbarTitle(title);
        }


        @Override
        public Bitmap getDefaultVideoPoster() {
            // Decodes the poster once per client instance and returns the cached bitmap
            // afterwards.
            if (mDefaultVideoPoster == null) {
                mDefaultVideoPoster = BitmapFactory.decodeResource(
                        UniApplication.getInstance().getResources(),
                        R.drawable.video_default);
                return mDefaultVideoPoster;
            }
            return mDefaultVideoPoster;
        }
    }


    /**
     * 获取微信分享内容
     * Location: [HOST]/landings/[BANNER_ID]
     */
    private void fetchBannerInfo(String bannerID) {
        // The request path is built by UniClient.getBannerTitle from the banner id.
        String url = "https://api.service.example" + UniClient.getBannerTitle(bannerID);
        OkHttpUtils.get().url(url).build().execute(new BannerInfoCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.showShortToast("获取分享信息失败，请下拉刷新重新获取");
            }

            @Override
            public void onResponse(BannerInfoBean response, int id) {
                // shareTitle changes only when the response carries a self link; otherwise it
                // keeps its previous value.
                if (response.getData().getLinks().getSelf() != null) {
                    shareTitle = response.getData().getAttributes().getTitle();
                }
            }
        });

    }

}
