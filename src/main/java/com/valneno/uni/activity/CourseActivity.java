/*
 * Shows one course page in the web loader and adds a share action for it. The course ID is cut
 * from the "url" intent extra, the page at that URL is visited through WebLoaderSession, and a
 * separate HTTP request fetches the course title used as the share title. Loader callbacks send
 * errors to the error view and send link taps back into this view, to a new landing or course
 * activity, or to an outside app. The reload button repeats both the title request and the page
 * load.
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
import com.valneno.uni.bean.CourseDetailInfo;
import com.valneno.uni.callbacks.CourseDetailCallback;
import com.valneno.uni.loader.WebLoaderAdapter;
import com.valneno.uni.loader.WebLoaderSession;
import com.valneno.uni.loader.WebLoaderView;
import com.valneno.uni.utils.ToastUtils;
import com.valneno.uni.utils.WxUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

public class CourseActivity extends WebCommonActivity implements WebLoaderAdapter {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.webLoaderView)
    WebLoaderView webLoaderView;
    @BindView(R.id.view_web_error)
    LinearLayout viewWebError;
    @BindView(R.id.btn_reload)
    Button btnReload;

    /**
     * Page URL from the "url" extra; courseID is parsed from it, and shareTitle stays empty until
     * the course detail response sets it.
     */
    private String location = "";
    private String courseID = "";
    private String shareTitle = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course);
        ButterKnife.bind(this);

        // finish() in getIntentData does not stop this method, so the toolbar and loader are still
        // set up; an unparsed courseID stays empty and the toast branch runs.
        getIntentData(getIntent());
        initToolbar();
        initWebLoader();
        if (courseID.length() > 0) {
            fetchCourseDetail(courseID);
        } else {
            ToastUtils.showShortToast("获取分享信息失败");
        }
    }

    @OnClick(R.id.btn_reload)
    public void onClick() {
        reload();
    }

    /**
     * Refreshes the user agent, requests the share title again, swaps the error view back to the
     * loader view and reloads the WebView.
     */
    private void reload() {
        setUserAgentString();
        fetchCourseDetail(courseID);
        if (viewWebError != null) {
            viewWebError.setVisibility(View.GONE);
            webLoaderView.setVisibility(View.VISIBLE);
        }
        WebLoaderSession.getDefault(this).getWebView().reload();
    }

    @Override
    public void getIntentData(Intent intent) {
        if (intent.getExtras() != null) {
            location = intent.getExtras().getString("url", "");
        }

        // courseID is the text after the first "/courses/" and before any "?". Example:
        // "…/courses/42?from=a" splits into ["…", "42?from=a"], giving "42";
        // "…/courses/42/lessons" gives "42/lessons". A URL without "/courses/" yields one element
        // and closes the activity.
        if (!TextUtils.isEmpty(location) && location.length() >= 2) {
            String[] split = location.split("/courses/");

            if (split.length < 2) {
                finish();
            } else if (split[1].contains("?")) {
                courseID = split[1].substring(0, split[1].indexOf("?"));
            } else {
                courseID = split[1];
            }

        } else {
            finish();
        }
    }

    private void initToolbar() {
        // Placeholder title; WebChromeClient.onReceivedTitle replaces it with the page title.
        setToolbarTitle("载入中..");
        if (toolbar != null) {
            toolbar.setTitleTextColor(getResources().getColor(R.color.textPrimary));
        }
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            //返回按钮
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The navigation arrow closes this activity instead of going to a parent activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected void setToolbarTitle(String title) {
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }


    private void initWebLoader() {
        // Web settings and the chrome client go on the session's WebView before the session is
        // bound to this activity, adapter and view and visits location.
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

    @Override
    protected void onRestart() {
        super.onRestart();

        // On return to this activity the session is bound to it again and revisits location,
        // asking to restore from a cached snapshot.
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

    /**
     * Every received error shows the error view; handleError adds nothing beyond that here, since
     * its only case does the same.
     */
    @Override
    public void onReceivedError(int errorCode) {
        handleError(errorCode);
        setErrorView(viewWebError, true);
    }

    /**
     * HTTP failures show the error view only for status 500; other codes leave the page as it is.
     */
    @Override
    public void requestFailedWithStatusCode(int statusCode) {
        handleError(statusCode);
    }

    @Override
    public void visitCompleted() {

    }

    /**
     * Routes a link the page proposes. On the service host, landing and course links open new
     * activities, and other links either load in place (action "replace") or go to openDetail.
     * Links to other hosts go to any app that handles ACTION_VIEW, with a toast when none does. So
     * a course link starts a second CourseActivity rather than moving this one.
     */
    @Override
    public void visitProposedToLocationWithAction(String location, String action) {
        boolean serviceHost = isServiceHost(location, "sitename.example");
        if (serviceHost && location.contains("/landings/")) {
            Intent intent = new Intent(this, LandingPageActivity.class);
            intent.putExtra("url", location);
            startActivity(intent);
        } else if (serviceHost && location.contains("/courses/")) {
            Intent intent = new Intent(this, CourseActivity.class);
            intent.putExtra("url", location);
            startActivity(intent);
        } else if (serviceHost) {

            // Only the "replace" action keeps navigation in this view, binding the session again
            // and visiting the new location.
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
                // Shares the page URL with shareTitle; if the detail request has not returned or
                // has failed, the title is empty.
                shareToWx("wechat_moments", location, shareTitle, "在示例App上学习专业的心理课程");
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("ResourceType")
    private void shareToWx(String action, String link, String title, String content) {
        // When sharing is allowed, the share_wx drawable is decoded as the share image on each
        // call.
        if (WxUtils.canShare()) {
            Log.d("fuck", "微信分享 action:" + action + " link:" + link + " title:" + title + " content:" + content);
            WxUtils.share(action, link, title, content, BitmapFactory.decodeResource(getResources(), R.drawable.share_wx));
        } else {
            ToastUtils.showShortToast("微信暂不支持分享");
        }
    }

    /**
     * Only code 500 shows the error view; all other codes are ignored.
     */
    private void handleError(int code) {
        switch (code) {
            case 500:
                setErrorView(viewWebError, true);
                break;
            default:
                break;
        }
    }


    /**
     * 获取课程详情
     *
     */
    private void fetchCourseDetail(String courseID) {
        // GETs HOST + "/api/v1/courses/" + courseID, which CourseDetailCallback parses into
        // CourseDetailInfo; a failure only shows a toast and leaves shareTitle unchanged.
        OkHttpUtils
                .get()
                .url(UniClient.HOST + UniClient.getCoursesDetail(courseID))
                .build()
                .execute(new CourseDetailCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showShortToast("获取分享信息失败，请下拉刷新重新获取");
                    }

                    @Override
                    public void onResponse(CourseDetailInfo response, int id) {

                        // The title is taken only when the response has a self link.
                        if(response.getData().getLinks().getSelf()!=null){
                            shareTitle = "推荐课程：" + response.getData().getAttributes().getTitle();
                        }
                    }
                });
    }


    /**
     * Chrome client for the session's WebView: page titles go to the toolbar, and the default
     * video poster is decoded once and then reused from mDefaultVideoPoster.
     */
    class WebChromeClient extends android.webkit.WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            setToolbarTitle(title);
        }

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

}
