/*
 * Start screen that shows the home page in the web loader and fetches the latest broadcast so that
 * a live link can open at once. fetchLatestLiveInfo fills videoPath, bgUrl and title, which
 * visitProposedToLocationWithAction later hands to LiveActivity. Other link routing, error display
 * and reload follow the same loader callbacks as the course screen. Pressing back twice within two
 * seconds exits the app.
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
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valneno.uni.R;
import com.valneno.uni.UniApplication;
import com.valneno.uni.UniClient;
import com.valneno.uni.bean.LatestInfo;
import com.valneno.uni.callbacks.LatestLiveInfoCallback;
import com.valneno.uni.loader.WebLoaderAdapter;
import com.valneno.uni.loader.WebLoaderSession;
import com.valneno.uni.loader.WebLoaderView;
import com.valneno.uni.utils.ActivityStackUtils;
import com.valneno.uni.utils.ToastUtils;
import com.valneno.uni.utils.WxUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

public class HomeActivity extends WebCommonActivity implements WebLoaderAdapter {
    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * always show it.
     */
    private long mExitTime = 0;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.webLoaderView)
    WebLoaderView webLoaderView;

    @Nullable
    @BindView(R.id.view_web_error)
    LinearLayout viewWebError;

    @Nullable
    @BindView(R.id.btn_reload)
    Button btnReload;

    String location = "http://www.sitename.example";
    /**
     * Filled by fetchLatestLiveInfo and passed to LiveActivity; empty until the first good
     * response.
     */
    String videoPath  ="";
    String bgUrl = "";
    String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);
        ButterKnife.bind(this);

        initToolbar();
        initWebLoader();
        // Runs alongside the page load, so a live link tapped before the response arrives passes
        // empty strings.
        fetchLatestLiveInfo();
    }


    /**
     * 获取首页直播VideoPath拿到播放地址
     *
     */
    private void fetchLatestLiveInfo() {
        // GETs HOST + "/api/v1/broadcasts/latest". With no pull URL only a toast shows and the
        // fields keep their earlier values; an empty ppts list likewise leaves bgUrl as it was,
        // otherwise the first slide is used.
        OkHttpUtils
                .get()
                .url(UniClient.HOST + UniClient.API_LATEST_LIVE_INFO)
                .build()
                .execute(new LatestLiveInfoCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showShortToast("获取直播地址失败\n" + e.getMessage());
                    }

                    @Override
                    public void onResponse(LatestInfo response, int id) {
                        if (response.getData().getAttributes().getPull_url() != null) {
                            videoPath =  response.getData().getAttributes().getPull_url().getFlv();
                            if (!response.getData().getAttributes().getPpts().isEmpty()) {
                                bgUrl = response.getData().getAttributes().getPpts().get(0);
                            }
                            title = response.getData().getAttributes().getTitle();
                        } else {
                            ToastUtils.showShortToast("获取直播地址失败");
                        }

                    }
                });
    }

    /**
     * Unlike the course screen, no title colour, back arrow or placeholder title is set here.
     */
    private void initToolbar() {
        setSupportActionBar(toolbar);
    }


    private void initWebLoader() {
        initWebSettings(WebLoaderSession.getDefault(this).getWebView());
        WebLoaderSession.getDefault(this)
                .getWebView()
                .setWebChromeClient(new WebChromeClient());

        WebLoaderSession.getDefault(this)
                .activity(this)
                .adapter(this)
                .view(webLoaderView)
                .visit(location);
        addJavaScriptInterface();
    }

    private void addJavaScriptInterface() {
        WebLoaderSession.getDefault(this)
                .addJavascriptInterface(this, "android");
    }


    /**
     * Logs every code, but only 500 shows the error view.
     */
    private void handleError(int code) {
        Log.e("testt", "errorCode为" + code);
        switch (code) {
            case 500:
                setErrorView(viewWebError, true);
                break;
            default:
                break;
        }
    }

    @OnClick(R.id.btn_reload)
    public void onClick() {
        reload();
    }

    /**
     * Same as the course screen's reload, but it refreshes the live info instead of the share
     * title.
     */
    private void reload() {
        setUserAgentString();
        fetchLatestLiveInfo();
        if (viewWebError != null) {
            viewWebError.setVisibility(View.GONE);
            webLoaderView.setVisibility(View.VISIBLE);
        }
        WebLoaderSession.getDefault(this).getWebView().reload();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Binds the session again on return and revisits the home URL, without the cached-snapshot
        // option that the course screen uses.
        WebLoaderSession.getDefault(this)
                .activity(this)
                .adapter(this)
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
     * Every received error shows the error view, whatever handleError decides.
     */
    @Override
    public void onReceivedError(int errorCode) {
        handleError(errorCode);
        setErrorView(viewWebError, true);
    }

    /**
     * HTTP failures show the error view only for status 500.
     */
    @Override
    public void requestFailedWithStatusCode(int statusCode) {
        handleError(statusCode);
    }

    @Override
    public void visitCompleted() {

    }

    @Override
    public void visitProposedToLocationWithAction(String location, String action) {
        boolean serviceHost = isServiceHost(location, "sitename.example");

        // Checked first and regardless of host, so any URL containing "/live" (for example
        // "…/lives/3") opens LiveActivity with the stored stream fields.
        if (location.contains("/live")) {
            Intent intent = new Intent(this, LiveActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("videopath",videoPath);
            bundle.putString("bgUrl",bgUrl);
            bundle.putString("title",title);
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (serviceHost && location.contains("/landings/")) {
            Intent intent = new Intent(this, LandingPageActivity.class);
            intent.putExtra("url", location);
            startActivity(intent);
        } else if (serviceHost && location.contains("/courses/")) {
            Intent intent = new Intent(this, CourseActivity.class);
            intent.putExtra("url", location);
            startActivity(intent);
        } else if (serviceHost) {

            if (!action.equals("replace")) {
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
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(location));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                ToastUtils.showShortToast("无法打开此链接");
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_action_bar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_share:
                // The home share always uses a fixed link, title and text, not the current page.
                shareToWx("wechat_moments", "http://www.sitename.example/", "示例App", "心理咨询师养成之路 - 在这里成为优秀的心理咨询师");
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("ResourceType")
    private void shareToWx(String action, String link, String title, String content) {
        // The share_wx drawable is decoded afresh as the share image on each share.
        if (WxUtils.canShare()) {
            Log.d("fuck", "微信分享 action:" + action + " link:" + link + " title:" + title + " content:" + content);
            WxUtils.share(action, link, title, content, BitmapFactory.decodeResource(getResources(), R.drawable.share_wx));
        } else {
            ToastUtils.showShortToast("微信暂不支持分享");
        }
    }



    /**
     * Has no onReceivedTitle, so page titles never reach the toolbar; the poster bitmap is decoded
     * once and cached.
     */
    class WebChromeClient extends android.webkit.WebChromeClient {
        private Bitmap mDefaultVideoPoster;

        @Override
        public Bitmap getDefaultVideoPoster() {
            if (null == mDefaultVideoPoster) {
                mDefaultVideoPoster = BitmapFactory.decodeResource(UniApplication.getInstance().getResources(), R.drawable.video_default);
                return mDefaultVideoPoster;
            } else {
                return mDefaultVideoPoster;
            }
        }
    }

    /**
     * Double-press exit. Example: a press at 10000 ms is 10000 past 0, so it shows the toast and
     * records 10000. A press at 11500 is 1500 later, within 2000, so the activity finishes and
     * ActivityStackUtils exits the app. A press at 12500 instead would show the toast again.
     */
    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        if ((currentTime - mExitTime) > 2000L) {
            ToastUtils.showShortToast("再按一次退出程序");
            mExitTime = currentTime;
        } else {
            finish();
            ActivityStackUtils.create().AppExit();
        }
    }


}
