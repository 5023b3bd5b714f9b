/*
 * Plays a live stream in a UniVideoView, taking the stream address from the "videopath" intent
 * extra, and shows a fixed web page below it through the shared WebLoaderSession. onCreate reads
 * the extras, sizes the player area as a 16:9 box of the screen width, configures and starts the
 * player, then visits the page. The refresh menu item releases and rebuilds the player and
 * revisits the page. The share item sends the live page link with a title built from the "title"
 * extra. Page errors from the WebLoaderAdapter callbacks swap the web view for viewLiveWebError.
 */
package com.valneno.uni.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.valneno.uni.R;
import com.valneno.uni.UniApplication;
import com.valneno.uni.bean.LatestInfo;
import com.valneno.uni.callbacks.LatestLiveInfoCallback;
import com.valneno.uni.loader.WebLoaderAdapter;
import com.valneno.uni.loader.WebLoaderSession;
import com.valneno.uni.loader.WebLoaderView;
import com.valneno.uni.player.UniMediaController;
import com.valneno.uni.player.UniVideoView;
import com.valneno.uni.utils.ToastUtils;
import com.valneno.uni.utils.WxUtils;
import com.netease.neliveplayer.NELivePlayer;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

public class LiveActivity extends WebCommonActivity implements WebLoaderAdapter {
    /**
     * Page shown under the player and revisited on restart and reload; the share item uses the
     * same address as a literal.
     */
    private String location = "http://web.service.example/live";
    private String mTitle = "";
    /**
     * Stream address; an empty value closes the activity in getIntentData. fetchLatestLiveInfo can
     * replace it, and the player only reads it again when initPlayer runs.
     */
    private String videoPath = "";
    /**
     * Image address without a scheme; initPlayer prepends "http:" before loading it.
     */
    private String bgUrl = "";

    private UniMediaController mMediaController;
    private View mLoadingView;


    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @Nullable
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    @Nullable
    @BindView(R.id.view_live_web_error)
    LinearLayout viewLiveWebError;
    @BindView(R.id.webLoaderView)
    WebLoaderView webLoaderView;
    @BindView(R.id.buffering_prompt)
    LinearLayout bufferingPrompt;
    @BindView(R.id.video_view)
    UniVideoView videoView;

    /**
     * Starts false and is not reassigned in this class, so onPause leaves the stream playing; the
     * same flag is handed to the player in initPlayer.
     */
    private boolean pauseInBackground = false;    // 是否后台暂停


    /**
     * Filled by measurePlayerSize and used as the target size of the background image.
     */
    private int mScreenWidth;
    private int mPlayerHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackEnable(true);
        setContentView(R.layout.activity_live);
        ButterKnife.bind(this);
        getIntentData(getIntent());

        initToolbar();
        // Must come before initPlayer, whose Glide target is sized from the measured values.
        measurePlayerSize();
        initPlayer();
        initWebLoader();
    }

    private void initToolbar() {
        toolbar.setTitle("正在直播");
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorToolbarTitle));
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Releases the player before finishing so the stream stops along with the page.
                videoView.release_resource();
                finish();
            }
        });
    }


    private void measurePlayerSize() {
        mScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
        // Integer arithmetic rounds down: a 1080-pixel-wide screen gives 1080 * 9 / 16 = 607.
        mPlayerHeight = mScreenWidth * 9 / 16;
    }


    /**
     * reload calls this again after release_resource, so each call builds a fresh
     * UniMediaController, sets the options and path before start(), and reloads the background
     * image.
     */
    private void initPlayer() {
        mMediaController = new UniMediaController(this);
        videoView.setMediaController(mMediaController);
        mLoadingView = findViewById(R.id.buffering_prompt);
        videoView.setBufferingIndicator(mLoadingView);
        // MediaType 设置
        videoView.setMediaType("livestream");
        //硬解码选择
        videoView.setBufferStrategy(0);
        videoView.setHardwareDecoder(true);
        //视频路径设置
        videoView.setVideoPath(videoPath);

        //后台播放
        videoView.setPauseInBackground(pauseInBackground);
        videoView.requestFocus();
        videoView.start();
        mMediaController.setOnShownListener(new UniMediaController.OnShownListener() {
            @Override
            public void onShown() {
                // Redraws the video view whenever the controller appears.
                videoView.invalidate();
            }
        });
        mMediaController.setOnHiddenListener(new UniMediaController.OnHiddenListener() {
            @Override
            public void onHidden() {
            }
        });
        // Stream failures show a long toast pointing the user to the refresh item.
        videoView.setOnErrorListener(new NELivePlayer.OnErrorListener() {
            @Override
            public boolean onError(NELivePlayer neLivePlayer, int what, int extra) {
                ToastUtils.showLongToast("直播视频拉流失败，请点击右上角刷新按钮重试");
                return true;
            }
        });



        Glide.with(this)
                .load("http:"+bgUrl)
                .asBitmap()
                .centerCrop()
                .into(new SimpleTarget<Bitmap>(mScreenWidth, mPlayerHeight) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        videoView.setBackground(new BitmapDrawable(resource));
                    }
                });

    }


    /**
     * A finish() call here does not stop onCreate, so with an empty videopath the player and web
     * setup still run before the activity closes.
     */
    public void getIntentData(Intent intent) {
        if (intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            videoPath = bundle.getString("videopath", "");
            bgUrl = bundle.getString("bgUrl", "");
            mTitle = bundle.getString("title", "");
        }

        if (TextUtils.isEmpty(videoPath)) {
            finish();
        }
    }

    /**
     * Replaces videoPath with push_url from the latest broadcast. The running player keeps its old
     * path until reload calls initPlayer. A null push_url or a failed request only shows a toast.
     */
    private void fetchLatestLiveInfo() {
        OkHttpUtils.get().url("https://api.service.example/api/v1/broadcasts/latest")
                .build().execute(new LatestLiveInfoCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.showShortToast("获取直播地址失败\n" + e.getMessage());
            }

            @Override
            public void onResponse(LatestInfo response, int id) {
                if (response.getData().getAttributes().getPush_url() != null) {
                    videoPath = response.getData().getAttributes().getPush_url();
                } else {
                    ToastUtils.showShortToast("获取直播地址失败");
                }
            }
        });
    }

    private void handleError(int code) {
        switch (code) {

        }
    }

    /**
     * Releases the old stream, then rebuilds and restarts the player. It shows the web view again
     * only if the error view is bound, and then revisits location.
     */
    private void reload() {
        videoView.release_resource();
        initPlayer();

        if (viewLiveWebError != null) {
            viewLiveWebError.setVisibility(View.GONE);
            webLoaderView.setVisibility(View.VISIBLE);
        }

        WebLoaderSession.getDefault(this)
                .activity(this)
                .adapter(this)
                .view(webLoaderView)
                .visit(location);
    }


    /*
    * ****************************************************************************
    * 以下是W E B 部 分
    * ****************************************************************************
    * */

    private void initWebLoader() {
        // Settings and the "android" script interface are applied before the chrome client is set
        // and the page is visited.
        initWebSettings(WebLoaderSession.getDefault(this).getWebView());

        addJavaScriptInterface();

        WebLoaderSession.getDefault(this).getWebView().setWebChromeClient(new WebChromeClient());
        WebLoaderSession.getDefault(this)
                .activity(this)
                .adapter(this)
                .view(webLoaderView)
                .visit(location);
    }

    private void addJavaScriptInterface() {
        WebLoaderSession.getDefault(this).addJavascriptInterface(this, "android");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Rebinds the shared default session to this activity and view on return, because other
        // activities bind the same session, and restores from its cached snapshot.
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
        setErrorView(viewLiveWebError, true);
    }

    @Override
    public void onReceivedError(int errorCode) {
        handleError(errorCode);
        // Every received web error shows the error view.
        setErrorView(viewLiveWebError, true);
    }

    @Override
    public void requestFailedWithStatusCode(int statusCode) {
        handleError(statusCode);
    }

    @Override
    public void visitCompleted() {

    }

    /**
     * Same routing as the landing page. Same-host "/landings/" and "/courses/" addresses open
     * their own activities, checked in that order. Other same-host addresses load in place when
     * action is "replace" and otherwise go to openDetail. Other hosts open in an external viewer,
     * with a toast if none is installed.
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
        getMenuInflater().inflate(R.menu.menu_live, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_refresh:
                reload();
                break;
            case R.id.action_share:
                // A fixed prefix plus the "title" extra, or a fixed fallback when that extra is
                // null or empty.
                String share_title = "正在直播：";
                if (mTitle != null && mTitle.length() != 0) {
                    share_title += mTitle;
                } else {
                    share_title += "专业咨询师经验分享";
                }
                // The shared link is always the fixed live page address, not the page currently
                // shown.
                shareToWx("wechat_moments", "http://web.service.example/live", share_title, "在示例学堂上学习专业的心理课程");
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    private void shareToWx(String action, String link, String title, String content) {
        if (WxUtils.canShare()) {
            Log.d("fuck", "微信分享 action:" + action + " link:" + link + " title:" + title + " content:" + content);
            WxUtils.share(action, link, title, content, BitmapFactory.decodeResource(getResources(), R.drawable.share_wx));
        } else {
            ToastUtils.showShortToast("微信暂不支持分享");
        }
    }


    @Override
    public void onPause() {
        // Pauses only when pauseInBackground is set; otherwise playback continues while the
        // activity is in the background.
        if (pauseInBackground) {
            videoView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This also runs right after onCreate, so it follows the start() already issued in
        // initPlayer.
        videoView.start();
    }


    /**
     * Unlike the landing page, page titles are not forwarded, so the toolbar keeps the title set
     * in initToolbar.
     */
    class WebChromeClient extends android.webkit.WebChromeClient {
        private Bitmap mDefaultVideoPoster;

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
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
     * Shows progressBar while a page loads and hides it when loading ends. A load error swaps the
     * web view for the error view; both views are null-checked because they are optional bindings.
     */
    class WebViewClient extends android.webkit.WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);

            if (viewLiveWebError != null) {
                viewLiveWebError.setVisibility(View.VISIBLE);
                webLoaderView.setVisibility(View.GONE);
            }
        }
    }

}
