/*
 * Drives WebActivity through the shared web view's clients. The screen loads its url extra and
 * takes the page title from the chrome client. It shows an error view on an HTTP error and hides
 * it again when reload loads the same url. Links on its own service host go to CourseActivity and
 * other links to ACTION_VIEW; without a url the screen finishes.
 */
package com.valneno.uni;

import static com.valneno.uni.Host.loader;
import static com.valneno.uni.Host.page;
import static com.valneno.uni.Host.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebResourceResponse;

import com.valneno.uni.activity.CourseActivity;
import com.valneno.uni.activity.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void webScreenShowsThePageWithItsTitleAndReloads() throws Exception {
        Host.useApi();
        String url = "http://www.sitename.example/teachers";
        WebActivity web = Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("url", url)).setup().get();
        assertEquals(url, shadowOf(loader()).getLastLoadedUrl());

        // Calls the chrome client directly, as the web view would when the page reports its title.
        shadowOf(loader()).getWebChromeClient().onReceivedTitle(loader(), "名师团队");
        assertEquals("名师团队", ((Toolbar) web.findViewById(R.id.toolbar)).getTitle());

        // A 500 response for the main frame; null headers and body are enough to make the screen
        // show its error view.
        page().onReceivedHttpError(loader(), request(url, false),
                new WebResourceResponse("text/html", "utf-8", 500, "Server Error", null, null));
        assertEquals(View.VISIBLE, web.findViewById(R.id.view_web_error).getVisibility());
        // Clears the last URL, so the assert after reload proves the url was loaded again.
        loader().loadUrl("about:blank");
        Host.click(web.findViewById(R.id.btn_reload));
        assertEquals(View.GONE, web.findViewById(R.id.view_web_error).getVisibility());
        assertEquals(url, shadowOf(loader()).getLastLoadedUrl());
    }

    @Test
    public void onlyServiceLinksOpenScreensOfTheApp() throws Exception {
        Host.useApi();
        WebActivity web = Robolectric.buildActivity(WebActivity.class,
                new Intent().putExtra("url", "http://www.valneno.example/teachers")).setup().get();
        // A /courses/42 path on the service's own host opens CourseActivity.
        page().shouldOverrideUrlLoading(loader(), request("http://www.valneno.example/courses/42", false));
        assertEquals(CourseActivity.class.getName(),
                shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        // The same path on another host, with the service name only inside the path, is not an app
        // link and leaves through ACTION_VIEW.
        page().shouldOverrideUrlLoading(loader(), request("http://elsewhere.example/valneno/courses/42", false));
        assertEquals(Intent.ACTION_VIEW, shadowOf(web).getNextStartedActivity().getAction());
    }

    @Test
    public void webScreenWithoutUrlCloses() {
        // No extras at all, so there is no url.
        assertTrue(Robolectric.buildActivity(WebActivity.class).setup().get().isFinishing());
    }
}
