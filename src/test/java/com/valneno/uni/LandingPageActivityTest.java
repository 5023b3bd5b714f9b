/*
 * Checks LandingPageActivity: its toolbar share sends a WeChat message whose title comes from the
 * landing record served by ApiServer. Its web client sends links on the service host to
 * CourseActivity, other web links to an ACTION_VIEW intent, and a scheme nothing can open to a
 * toast. Without a usable url the screen closes during setup.
 */
package com.valneno.uni;

import static com.valneno.uni.Host.loader;
import static com.valneno.uni.Host.page;
import static com.valneno.uni.Host.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.valneno.uni.activity.CourseActivity;
import com.valneno.uni.activity.LandingPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LandingPageActivityTest {

    @Test
    public void landingPageSharesItsBannerTitle() throws Exception {
        Host.useApi();
        LandingPageActivity landing = Robolectric.buildActivity(LandingPageActivity.class,
                new Intent().putExtra("url", "http://web.service.example/landings/7?from=home")).setup().get();
        // The share title comes from the API response, so the test waits for the call and its
        // callback before clicking share.
        Host.awaitApi();
        // Installed after setup, so sent.get(0) is the first request sent from here on.
        List<BaseReq> sent = Host.installWeChat();
        shadowOf(landing).clickMenuItem(R.id.action_share);
        assertEquals("新学期课程推荐", ((SendMessageToWX.Req) sent.get(0)).message.title);
    }

    @Test
    public void onlyServiceLinksOpenScreensOfTheApp() throws Exception {
        Host.useApi();
        LandingPageActivity landing = Robolectric.buildActivity(LandingPageActivity.class,
                new Intent().putExtra("url", "http://web.service.example/landings/7")).setup().get();
        // A tap-like, non-redirect main-frame request; the return value is not checked, only the
        // activity it started.
        page().shouldOverrideUrlLoading(loader(), request("http://web.service.example/courses/42", false));
        assertEquals(CourseActivity.class.getName(),
                shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
        // The same path on another host starts no app screen, only an ACTION_VIEW intent.
        page().shouldOverrideUrlLoading(loader(), request("http://evil.example/courses/42", false));
        assertEquals(Intent.ACTION_VIEW, shadowOf(landing).getNextStartedActivity().getAction());

        // Makes Robolectric check that an activity resolves each started intent, so starting the
        // alipays scheme, which nothing here handles, fails and the test expects the screen's
        // toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        page().shouldOverrideUrlLoading(loader(), request("alipays://platformapi/startapp", false));
        assertEquals("无法打开此链接", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void landingPageWithoutUrlCloses() throws Exception {
        Host.useApi();
        // Two closing cases: no extra at all, and a landings path with nothing after its last
        // slash.
        assertTrue(Robolectric.buildActivity(LandingPageActivity.class).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(LandingPageActivity.class,
                new Intent().putExtra("url", "http://web.service.example/landings/")).setup().get().isFinishing());
    }
}
