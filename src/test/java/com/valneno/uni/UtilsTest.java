/*
 * Tests small utilities. JsonUtils lookups fall back to "" for missing keys, non-object values and
 * broken JSON. ToastUtils called off the main thread shows its toast once the main looper runs.
 * WebActivity switches the shared web view to cache-first mode when the screen returns and back on
 * reload. WxUtils picks the chat or timeline scene and attaches a shrunken thumbnail.
 */
package com.valneno.uni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.webkit.WebSettings;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.valneno.uni.activity.WebActivity;
import com.valneno.uni.utils.JsonUtils;
import com.valneno.uni.utils.ToastUtils;
import com.valneno.uni.utils.WxUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void jsonUtilsGiveEmptyForMissingKeysAndBadJson() {
        String json = "{\"data\":{\"button\":\"share\"},\"name\":\"page\"}";
        // A two-level lookup, data then button; the next three cases are a missing second key, a
        // first key whose value is a string ("name"), and JSON cut short, and all give "".
        assertEquals("share", JsonUtils.getJsonObjectString(json, "data", "button"));
        assertEquals("", JsonUtils.getJsonObjectString(json, "data", "title"));
        assertEquals("", JsonUtils.getJsonObjectString(json, "name", "button"));
        assertEquals("", JsonUtils.getJsonObjectString("{\"data\":", "data", "button"));
        // The one-level optString follows the same rule for a missing key and for text that isn't
        // JSON.
        assertEquals("page", JsonUtils.optString(json, "name"));
        assertEquals("", JsonUtils.optString(json, "title"));
        assertEquals("", JsonUtils.optString("not json", "name"));
    }

    @Test
    public void toastFromAnotherThreadShowsOnTheMainThread() throws Exception {
        // Called from a plain thread; the toast is seen only after waitFor idles the main looper.
        Thread thread = new Thread(() -> ToastUtils.showLongToast("分享失败"));
        thread.start();
        thread.join();
        assertTrue(Host.waitFor(() -> "分享失败".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void returningScreenShowsThePageFromTheCacheOnce() throws Exception {
        Host.useApi();
        ActivityController<WebActivity> web = Robolectric.buildActivity(WebActivity.class,
                new Intent().putExtra("url", "http://www.sitename.example/teachers")).setup();
        // Right after setup the page loads normally.
        assertEquals(WebSettings.LOAD_DEFAULT, Host.loader().getSettings().getCacheMode());
        // A full leave and return; the returning screen now reads from the cache first, and the
        // reload click below switches back, so the cache serves only one showing.
        web.pause().stop().restart().start().resume();
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, Host.loader().getSettings().getCacheMode());
        // Host.click idles the looper after the click, which the reload listener needs.
        Host.click(web.get().findViewById(R.id.btn_reload));
        assertEquals(WebSettings.LOAD_DEFAULT, Host.loader().getSettings().getCacheMode());
    }

    @Test
    public void weChatShareGoesToAChatUnlessTheChannelIsTheTimeline() throws Exception {
        // No activity or API is needed, since WxUtils.share goes straight to the recording IWXAPI.
        List<BaseReq> sent = Host.installWeChat();
        Bitmap image = Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888);
        WxUtils.share("wx_session", "http://app.example/a", "标题", "描述", image);
        WxUtils.share("wx_timeline", "http://app.example/a", "标题", "描述", image);
        // The first call's channel gives the chat scene and only "wx_timeline" gives the timeline,
        // as the test name says.
        assertEquals(SendMessageToWX.Req.WXSceneSession, ((SendMessageToWX.Req) sent.get(0)).scene);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) sent.get(1)).scene);
        byte[] thumb = ((SendMessageToWX.Req) sent.get(0)).message.thumbData;
        Bitmap thumbnail = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
        // A 600x300 image gives a 150x75 thumbnail, a quarter of each side, so the 2:1 ratio is
        // kept.
        assertEquals(150, thumbnail.getWidth());
        assertEquals(75, thumbnail.getHeight());
    }
}
