/*
 * Robolectric tests for the launcher screen. launch resolves the package's launch intent, checks
 * that it targets HomeActivity, builds the screen and waits through Host.awaitApi. Tests then
 * drive the shared WebView's client through Host.page and Host.loader to check link routing, error
 * views, reloads, the user agent and the poster. They also swap the HTTP client through ApiServer
 * to vary the broadcast data.
 */
package com.valneno.uni;

import static com.valneno.uni.Host.loader;
import static com.valneno.uni.Host.page;
import static com.valneno.uni.Host.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceResponse;

import com.valneno.uni.activity.CourseActivity;
import com.valneno.uni.activity.HomeActivity;
import com.valneno.uni.activity.LandingPageActivity;
import com.valneno.uni.activity.LiveActivity;
import com.valneno.uni.activity.WebActivity;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.OkHttpClient;

import site.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private HomeActivity launch() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.valneno.uni");
        // Fails early if the manifest's launcher points at another activity.
        assertEquals(HomeActivity.class.getName(), launcher.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
        Host.awaitApi();
        return home;
    }

    @Test
    public void homeShowsTheSitePageAndKeepsTheLatestBroadcastForTheLiveScreen() throws Exception {
        // host is captured so that the expected media addresses can be built from the same server.
        String host = Host.useApi().host();
        HomeActivity home = launch();

        Toolbar toolbar = home.findViewById(R.id.toolbar);
        assertNotNull(home.getSupportActionBar());
        assertNotNull(toolbar.getMenu().findItem(R.id.action_share));
        assertEquals("http://www.sitename.example", shadowOf(loader()).getLastLoadedUrl());

        // A followed /live link opens LiveActivity with the broadcast fetched at startup: the flv
        // pull address, a slide address kept in its protocol-relative // form, and the title.
        page().shouldOverrideUrlLoading(loader(), request("http://www.sitename.example/live", false));
        Intent live = shadowOf(home).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), live.getComponent().getClassName());
        Bundle extras = live.getExtras();
        assertEquals("http://" + host + "/files/live.flv", extras.getString("videopath"));
        assertEquals("//" + host + "/files/cover.png", extras.getString("bgUrl"));
        assertEquals("心理咨询师经验分享", extras.getString("title"));
    }

    @Test
    public void homeToastsWhenTheBroadcastCannotBeFetched() throws Exception {
        // Pointing the client at a stopped server makes the startup fetch fail.
        ApiServer down = new ApiServer(new File("stubs/api/data.json"));
        down.stop();
        OkHttpUtils.initClient(down.client(OkHttpUtils.getInstance().getOkHttpClient()));
        launch();
        // The failure toast carries the message, a newline and further detail.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("获取直播地址失败\n"));
    }

    @Test
    public void broadcastWithoutPullUrlOrSlidesDoesNotStopTheHomeScreen() throws Exception {
        // app is the client the application started with, reused as the base for each server built
        // below.
        OkHttpClient app = OkHttpUtils.getInstance().getOkHttpClient();
        // A broadcast with no pull_url must only toast the plain failure message, without a detail
        // line, and must not stop the screen.
        serveBroadcast(app, "{\"id\":\"2\",\"title\":\"预告\",\"push_url\":\"rtmp://{host}/live/2\",\"ppts\":[]}");
        launch();
        assertEquals("获取直播地址失败", ShadowToast.getTextOfLatestToast());

        // With pull_url present but an empty slide list, the live link still starts LiveActivity
        // with the address.
        serveBroadcast(app, "{\"id\":\"3\",\"title\":\"预告\",\"pull_url\":{\"flv\":\"http://{host}/files/live.flv\"},\"ppts\":[]}");
        HomeActivity home = launch();
        page().shouldOverrideUrlLoading(loader(), request("http://www.sitename.example/live", false));
        assertTrue(shadowOf(home).getNextStartedActivity().getStringExtra("videopath").endsWith("/files/live.flv"));
    }

    /**
     * Writes a one-broadcast data file and reinstalls a client built from app, so each call
     * replaces the previous server.
     */
    private static void serveBroadcast(OkHttpClient app, String broadcast) throws Exception {
        File data = File.createTempFile("data", ".json");
        data.deleteOnExit();
        Files.write(data.toPath(), ("{\"broadcasts\":[" + broadcast + "]}").getBytes(StandardCharsets.UTF_8));
        OkHttpUtils.initClient(new ApiServer(data).client(app));
    }

    @Test
    public void shareWithoutWeChatSaysSo() throws Exception {
        Host.useApi();
        shadowOf(launch()).clickMenuItem(R.id.action_share);
        // Without Host.installWeChat, sharing reports that WeChat cannot share.
        assertEquals("微信暂不支持分享", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backTwiceWithinTwoSecondsClosesEveryScreen() throws Exception {
        Host.useApi();
        // The course screen is created first, so the test can show that exiting also finishes
        // screens other than home.
        CourseActivity course = Robolectric.buildActivity(CourseActivity.class,
                new Intent().putExtra("url", "http://www.sitename.example/courses/42")).setup().get();
        HomeActivity home = launch();

        home.onBackPressed();
        // The first press only warns and keeps home open.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        // The second press finishes home and the earlier course screen together.
        assertTrue(home.isFinishing());
        assertTrue(course.isFinishing());
    }

    @Test
    public void followedLinksOpenTheirScreens() throws Exception {
        Host.useApi();
        HomeActivity home = launch();

        // Each followed link is routed by its path: courses go to CourseActivity with the url,
        // landings to LandingPageActivity, and other site pages to WebActivity.
        page().shouldOverrideUrlLoading(loader(), request("http://www.sitename.example/courses/42", false));
        Intent course = shadowOf(home).getNextStartedActivity();
        assertEquals(CourseActivity.class.getName(), course.getComponent().getClassName());
        assertEquals("http://www.sitename.example/courses/42", course.getStringExtra("url"));

        page().shouldOverrideUrlLoading(loader(), request("http://www.sitename.example/landings/7", false));
        assertEquals(LandingPageActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        page().shouldOverrideUrlLoading(loader(), request("http://www.sitename.example/teachers", false));
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.sitename.example/teachers", web.getStringExtra("url"));

        // A redirect starts no screen and is loaded in place instead.
        page().shouldOverrideUrlLoading(loader(), request("http://www.sitename.example/home", true));
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals("http://www.sitename.example/home", shadowOf(loader()).getLastLoadedUrl());

        // Foreign hosts, including one that only contains the site name, open externally through
        // ACTION_VIEW.
        page().shouldOverrideUrlLoading(loader(), request("http://elsewhere.example/a", false));
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://elsewhere.example/a", view.getDataString());

        page().shouldOverrideUrlLoading(loader(), request("http://sitename.elsewhere.example/courses/42", false));
        assertEquals(Intent.ACTION_VIEW, shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void pageErrorsShowTheErrorViewAndReloadHidesIt() throws Exception {
        Host.useApi();
        HomeActivity home = launch();
        View error = home.findViewById(R.id.view_web_error);

        // A 404 on the page leaves the error view hidden, while a 500 shows it.
        page().onReceivedHttpError(loader(), request("http://www.sitename.example", false),
                new WebResourceResponse("text/html", "utf-8", 404, "Not Found", null, null));
        assertEquals(View.GONE, error.getVisibility());
        page().onReceivedHttpError(loader(), request("http://www.sitename.example", false),
                new WebResourceResponse("text/html", "utf-8", 500, "Server Error", null, null));
        assertEquals(View.VISIBLE, error.getVisibility());

        // Reload hides the view and reloads the WebView exactly once per click.
        Host.click(home.findViewById(R.id.btn_reload));
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(1, shadowOf(loader()).getReloadInvocations());

        // Network errors such as a failed host lookup, and a lost render process, also show the
        // error view.
        page().onReceivedError(loader(), request("http://www.sitename.example", false), new WebResourceError() {
            public int getErrorCode() { return android.webkit.WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        assertEquals(View.VISIBLE, error.getVisibility());
        Host.click(home.findViewById(R.id.btn_reload));
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(2, shadowOf(loader()).getReloadInvocations());
        page().onRenderProcessGone(loader(), null);
        assertEquals(View.VISIBLE, error.getVisibility());
    }

    @Test
    public void userAgentGetsTheAppMarkOncePerRun() throws Exception {
        Host.useApi();
        launch();
        // A second screen sets up the same shared WebView, so the mark must not be appended twice.
        Robolectric.buildActivity(WebActivity.class,
                new Intent().putExtra("url", "http://www.sitename.example/teachers")).setup();
        String userAgent = loader().getSettings().getUserAgentString();
        assertTrue(userAgent.endsWith(" ValnenoUni/20161202"));
        assertEquals(userAgent.indexOf("ValnenoUni"), userAgent.lastIndexOf("ValnenoUni"));
    }

    @Test
    public void videoPosterIsTheDefaultPlaceholder() throws Exception {
        Host.useApi();
        launch();
        // Checks only the size of the poster bitmap that the chrome client supplies for video
        // elements.
        Bitmap poster = shadowOf(loader()).getWebChromeClient().getDefaultVideoPoster();
        assertEquals(160, poster.getWidth());
        assertEquals(90, poster.getHeight());
    }
}
