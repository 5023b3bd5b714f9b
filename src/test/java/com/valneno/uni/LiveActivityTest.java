/*
 * Exercises LiveActivity. open() builds the screen with a stream path, a cover URL and a title
 * that all point at the local ApiServer. The tests then run the main looper until the UniVideoView
 * plays and check the cover, the live page in the shared web view, refresh, the touch controller,
 * a failing stream's long toast, and closing when no path is given.
 */
package com.valneno.uni;

import static com.valneno.uni.Host.loader;
import static com.valneno.uni.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.valneno.uni.activity.LiveActivity;
import com.valneno.uni.player.UniVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {

    /**
     * Set by open; only the first test uses it, to pause and resume the screen.
     */
    private ActivityController<LiveActivity> screen;

    private LiveActivity open(String videoPath) throws Exception {
        // A new Glide, as each start of the app has: Robolectric drops the main looper's messages between
        // tests, so the last test's Glide may hold a load that never ends and that this test's cover would join.
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        // Static, so invoked with a null target; getDeclaredMethod finds it whatever its access,
        // and setAccessible allows the call.
        tearDown.setAccessible(true);
        tearDown.invoke(null);
        // Called before the screen is built, so the stream, the cover and the API calls all go to
        // the local server; host() is its host and port.
        String host = Host.useApi().host();
        screen = Robolectric.buildActivity(LiveActivity.class, new Intent()
                .putExtra("videopath", videoPath.replace("{host}", host))
                .putExtra("bgUrl", "//" + host + "/files/cover.png")
                .putExtra("title", "心理咨询师经验分享")).setup();
        return screen.get();
    }

    @Test
    public void liveScreenPlaysTheStreamOverItsCover() throws Exception {
        final LiveActivity live = open("http://{host}/files/live.flv");
        final UniVideoView video = live.findViewById(R.id.video_view);
        final View buffering = live.findViewById(R.id.buffering_prompt);
        assertEquals("正在直播", ((Toolbar) live.findViewById(R.id.toolbar)).getTitle());
        assertEquals("http://web.service.example/live", shadowOf(loader()).getLastLoadedUrl());
        // The hidden buffering prompt and playback must hold in the same poll; the 10 s of waitFor
        // leaves time to fetch the stream.
        assertTrue(waitFor(() -> buffering.getVisibility() == View.GONE && video.isPlaying()));
        // The cover arrives on its own schedule, so it gets a second poll; it counts as loaded
        // once the background is a BitmapDrawable.
        assertTrue(waitFor(() -> video.getBackground() instanceof BitmapDrawable));
        // No toast, so the stream failure toast checked in a later test did not appear during a
        // good start.
        assertEquals(0, ShadowToast.shownToastCount());
        // Pausing and then resuming must leave the stream playing, checked at once with no wait.
        screen.pause().resume();
        assertTrue(video.isPlaying());

        List<BaseReq> sent = Host.installWeChat();
        shadowOf(live).clickMenuItem(R.id.action_share);
        // The share title is the live prefix followed by the intent's title extra.
        assertEquals("正在直播：心理咨询师经验分享", ((SendMessageToWX.Req) sent.get(0)).message.title);
    }

    @Test
    public void refreshOpensThePlayerAndThePageAgain() throws Exception {
        final LiveActivity live = open("http://{host}/files/live.flv");
        final UniVideoView video = live.findViewById(R.id.video_view);
        assertTrue(waitFor(video::isPlaying));
        // Replaces the last loaded URL, so the next assert proves that refresh loaded the live
        // page again.
        loader().loadUrl("about:blank");

        shadowOf(live).clickMenuItem(R.id.action_refresh);
        // Checked right after refresh, before the looper runs: playback has stopped and the
        // buffering prompt shows, then playback returns within the wait.
        assertFalse(video.isPlaying());
        assertEquals(View.VISIBLE, live.findViewById(R.id.buffering_prompt).getVisibility());
        assertEquals("http://web.service.example/live", shadowOf(loader()).getLastLoadedUrl());
        assertTrue(waitFor(video::isPlaying));
    }

    @Test
    public void controllerShowsOnTouchAndPausesTheStream() throws Exception {
        final LiveActivity live = open("http://{host}/files/live.flv");
        final UniVideoView video = live.findViewById(R.id.video_view);
        assertTrue(waitFor(video::isPlaying));
        // The controller is the video view's first child and stays hidden while playing until a
        // touch.
        View controller = video.getChildAt(0);
        assertEquals(View.GONE, controller.getVisibility());

        // A single ACTION_DOWN at (10, 10) toggles the controller: this one shows it, the one
        // after the clicks hides it.
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.VISIBLE, controller.getVisibility());
        ((ViewGroup) controller).getChildAt(0).performClick();
        assertFalse(video.isPlaying());
        ((ViewGroup) controller).getChildAt(0).performClick();
        assertTrue(video.isPlaying());
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.GONE, controller.getVisibility());
    }

    @Test
    public void streamThatDoesNotAnswerGivesALongToast() throws Exception {
        // missing.flv is not in the files folder, so the server answers 404 and the stream fails;
        // the test waits until the refresh hint is the latest toast.
        LiveActivity live = open("http://{host}/files/missing.flv");
        assertTrue(waitFor(() -> "直播视频拉流失败，请点击右上角刷新按钮重试".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(android.widget.Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        // After the failure the buffering prompt is hidden.
        assertEquals(View.GONE, live.findViewById(R.id.buffering_prompt).getVisibility());
    }

    @Test
    public void liveScreenWithoutVideoPathCloses() throws Exception {
        // An empty path has no {host} to replace, so the screen gets "" and must finish during
        // setup.
        assertTrue(open("").isFinishing());
    }
}
