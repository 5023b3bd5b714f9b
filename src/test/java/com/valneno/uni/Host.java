/*
 * Shared helpers for the Robolectric tests. useApi starts one local ApiServer per JVM and points
 * OkHttpUtils' client at it, so tests call it before building a screen that fetches data. waitFor,
 * click and awaitApi run the paused main looper, so callbacks posted to the main thread actually
 * happen. loader and page reach the WebLoaderSession web view and its client, and request builds
 * the main-frame requests that tests feed to that client. installWeChat swaps WxUtils' private api
 * field for a proxy that records requests, so it has to be called before the share that a test
 * checks.
 */
package com.valneno.uni;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.valneno.uni.loader.WebLoaderSession;
import com.valneno.uni.utils.WxUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import site.ApiServer;

/** The host's part for the tests and the start: network, the page's calls, WeChat, the main looper. */
public final class Host {
    /**
     * Static, so the server and its port last for the whole JVM across test classes; nothing here
     * stops it.
     */
    private static ApiServer api;

    /** Starts the API stand-in once and hands OkHttpUtils the app's client with the API hosts sent to it. */
    public static ApiServer useApi() throws IOException {
        if (api == null) {
            // Only the first call reads the data file, from the api.data system property or else a
            // path relative to the working directory.
            api = new ApiServer(new File(System.getProperty("api.data", "stubs/api/data.json")));
        }
        // Runs on every call, not just the first, so whatever client OkHttpUtils holds at that
        // moment gets the redirect; newBuilder keeps that client's settings, such as its timeouts.
        OkHttpUtils.initClient(api.client(OkHttpUtils.getInstance().getOkHttpClient()));
        return api;
    }

    /** Runs the main looper until the condition holds, for 10 s at most. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms until a deadline 10 000 ms ahead; a condition that never holds gives
        // false after about 10 s instead of throwing, so callers assert on the result.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            // Read before idling, so a true result still lets the looper run once more and deliver
            // what was posted meanwhile; waitFor(() -> true) is therefore a single idle of the
            // main looper.
            boolean done = condition.getAsBoolean();
            shadowOf(Looper.getMainLooper()).idle();
            if (done) {
                return true;
            }
        }
        return false;
    }

    /** Clicks the view and runs the main looper, as ButterKnife's click listener needs before the next click. */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the API calls in flight and their callbacks. */
    public static boolean awaitApi() throws InterruptedException {
        // The dispatcher's count drops to zero once the calls are done; the idle after the true
        // check then runs the response callbacks queued on the main looper.
        return waitFor(() -> OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
    }

    public static WebView loader() {
        // The web view held by WebLoaderSession's default session for the application; tests read
        // its last loaded URL through Robolectric's shadow.
        return WebLoaderSession.getDefault(RuntimeEnvironment.getApplication()).getWebView();
    }

    public static WebViewClient page() {
        // The client the app set on that view, so tests can call its callbacks directly as the web
        // view would.
        return shadowOf(loader()).getWebViewClient();
    }

    /** A request of the page's main frame, as a web view hands it to its client. */
    public static WebResourceRequest request(final String url, final boolean redirect) {
        // Only the URL and redirect flag vary; hasGesture is the opposite of redirect, so
        // request(url, false) looks like a user tap and request(url, true) like a server redirect,
        // with GET and no headers.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return redirect; }
            public boolean hasGesture() { return !redirect; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /**
     * WeChat as installed on the phone: the SDK's IWXAPI that WxUtils registered is replaced by one
     * that says WeChat is installed and keeps each request sent to it.
     */
    public static List<BaseReq> installWeChat() throws Exception {
        final List<BaseReq> sent = new ArrayList<>();
        // Reflection on WxUtils' static field named api; if that field is renamed, this throws
        // NoSuchFieldException.
        Field field = WxUtils.class.getDeclaredField("api");
        field.setAccessible(true);
        field.set(null, Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) {
                        // The returned list is the one filled here, so tests read requests by
                        // index after a share, sent.get(0) being the first sendReq.
                        sent.add((BaseReq) args[0]);
                    }
                    // Every method returning boolean answers true, so the installed check and
                    // sendReq succeed; all others get null, which suits object and void returns.
                    return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                }));
        return sent;
    }
}
