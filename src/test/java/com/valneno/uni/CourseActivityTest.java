/*
 * Robolectric tests for the course screen. Each test opens it with an optional url extra and waits
 * through Host.awaitApi. The tests then check what the shared WebView loaded, the share request
 * sent to WeChat, the failure toasts and the toolbar title.
 */
package com.valneno.uni;

import static com.valneno.uni.Host.loader;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.valneno.uni.activity.CourseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CourseActivityTest {

    /**
     * Omitting the extra when url is null lets the test cover a missing url, not just an empty
     * one.
     */
    private CourseActivity open(String url) throws Exception {
        Host.useApi();
        Intent intent = new Intent();
        if (url != null) {
            intent.putExtra("url", url);
        }
        CourseActivity course = Robolectric.buildActivity(CourseActivity.class, intent).setup().get();
        Host.awaitApi();
        return course;
    }

    @Test
    public void courseSharesItsTitleToTheWeChatTimeline() throws Exception {
        String url = "http://www.sitename.example/courses/42?x=1";
        CourseActivity course = open(url);
        // The course page itself, query included, is loaded into the shared WebView.
        assertEquals(url, shadowOf(loader()).getLastLoadedUrl());
        // The returned list collects the requests that the share action sends.
        List<BaseReq> sent = Host.installWeChat();

        shadowOf(course).clickMenuItem(R.id.action_share);
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        // The expected title is a fixed prefix followed by the course title from the detail
        // response.
        assertEquals("推荐课程：心理咨询入门", req.message.title);
        assertEquals(url, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertTrue(req.message.thumbData.length > 0);
    }

    @Test
    public void unknownCourseLeavesTheShareTitleEmpty() throws Exception {
        CourseActivity course = open("http://www.sitename.example/courses/999");
        assertEquals("获取分享信息失败，请下拉刷新重新获取", ShadowToast.getTextOfLatestToast());
        List<BaseReq> sent = Host.installWeChat();
        shadowOf(course).clickMenuItem(R.id.action_share);
        // Sharing still proceeds, with an empty title, when the lookup failed.
        assertEquals("", ((SendMessageToWX.Req) sent.get(0)).message.title);
    }

    @Test
    public void courseWithoutUrlCloses() throws Exception {
        assertTrue(open(null).isFinishing());
        assertEquals("获取分享信息失败", ShadowToast.getTextOfLatestToast());
        // A url ending in a slash, with no course id, is treated like a missing url.
        assertTrue(open("http://www.sitename.example/courses/").isFinishing());
    }

    @Test
    public void toolbarShowsThePageTitle() throws Exception {
        CourseActivity course = open("http://www.sitename.example/courses/42");
        // The title comes from the WebView's chrome client, not from the detail response.
        shadowOf(loader()).getWebChromeClient().onReceivedTitle(loader(), "心理咨询入门 - 课程");
        assertEquals("心理咨询入门 - 课程", ((Toolbar) course.findViewById(R.id.toolbar)).getTitle());
    }
}
