/*
 * Tests WebViewActivity's JavaScript bridge. The activity itself is added as the "android"
 * interface. showButton and hideButton take JSON strings that show or hide the toolbar share item
 * and keep the page's success callback, which a later share click calls through a javascript: URL.
 * shareWx shares to WeChat after fetching the image from the local server, or shows a toast when
 * it can't.
 */
package com.valneno.uni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.valneno.uni.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    /**
     * Only recorded as the web view's last loaded URL; Robolectric's web view fetches nothing.
     */
    private static final String URL = "http://app.example/activity";

    private WebViewActivity open() {
        return Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("url", URL)).setup().get();
    }

    /**
     * A timeline share request; only the image URL differs between calls.
     */
    private static String shareJson(String image) {
        return "{\"platform\":\"微信\",\"data\":{\"channel\":\"wx_timeline\",\"link\":\"http://app.example/a\","
                + "\"title\":\"微信分享\",\"content\":\"text\",\"image\":\"" + image + "\"}}";
    }

    @Test
    public void pageShowsAndHidesTheShareItemThroughTheBridge() throws Exception {
        WebViewActivity screen = open();
        WebView webView = screen.findViewById(R.id.webLoaderView);
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        // The bridge object is the activity itself, so the page calls its methods directly.
        assertSame(screen, shadowOf(webView).getJavascriptInterface("android"));
        for (String name : new String[]{"showButton", "hideButton", "shareWx"}) {
            // Each bridge method must take one String and carry @JavascriptInterface, or a page
            // can't call it on Android 4.2 and later.
            assertTrue(name, WebViewActivity.class.getMethod(name, String.class).isAnnotationPresent(JavascriptInterface.class));
        }
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "活动");
        assertEquals("活动", ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle());

        MenuItem share = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_share);
        screen.hideButton("{\"data\":\"share\"}");
        // Idles the looper once before reading visibility, so a change posted to the main thread
        // takes effect.
        Host.waitFor(() -> true);
        assertFalse(share.isVisible());
        // Here data is an object with button "share", and callbacks.success names the callback
        // that the share item calls later.
        screen.showButton("{\"data\":{\"button\":\"share\"},\"callbacks\":{\"success\":\"h5callback_1000\"}}");
        Host.waitFor(() -> true);
        assertTrue(share.isVisible());
        // Broken JSON and an empty string change nothing, so the item stays visible.
        screen.showButton("{\"data\":");
        screen.hideButton("");
        Host.waitFor(() -> true);
        assertTrue(share.isVisible());

        shadowOf(screen).clickMenuItem(R.id.action_share);
        Host.waitFor(() -> true);
        // The click loads javascript:App.get with the saved callback name and an empty second
        // argument.
        assertEquals("javascript:App.get('h5callback_1000', '');", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void shareWxFetchesTheImageAndShares() throws Exception {
        String host = Host.useApi().host();
        WebViewActivity screen = open();
        screen.shareWx(shareJson("http://" + host + "/files/cover.png"));
        // Without the recording IWXAPI the share is refused with this toast.
        assertEquals("微信暂不支持分享", ShadowToast.getTextOfLatestToast());

        List<BaseReq> sent = Host.installWeChat();
        screen.shareWx(shareJson("http://" + host + "/files/cover.png"));
        // Read right after the call with no wait, so shareWx has already fetched the image and
        // sent the request when it returns.
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("微信分享", req.message.title);

        // missing.png gets a 404 from the server, so the result is a failure toast and no second
        // request; sent stays at size 1.
        screen.shareWx(shareJson("http://" + host + "/files/missing.png"));
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        assertEquals(1, sent.size());
    }

    @Test
    public void webViewScreenWithoutUrlCloses() {
        // An empty url extra, not only a missing one, must close the screen.
        assertTrue(Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("url", "")).setup().get().isFinishing());
    }
}
