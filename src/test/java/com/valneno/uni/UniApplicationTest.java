/*
 * Checks what UniApplication sets up when Robolectric starts it: ErrorUtils as the default
 * uncaught-exception handler, the Sensors Data analytics settings, OkHttpUtils timeouts of 10 s,
 * and a registered WeChat api. A second test checks that ErrorUtils writes a crash- file into the
 * files dir and then passes the same throwable to the handler that was the default before init.
 */
package com.valneno.uni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.valneno.uni.utils.ErrorUtils;
import com.valneno.uni.utils.WxUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
public class UniApplicationTest {

    @Test
    public void startInstallsCrashHandlerAnalyticsHttpClientAndWeChat() throws Exception {
        // No activity is built; Robolectric creates the application before each test, so the
        // checks below see what its start set up.
        UniApplication app = UniApplication.getInstance();
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ErrorUtils);

        SensorsDataAPI analytics = SensorsDataAPI.sharedInstance(app);
        assertEquals("http://sa.sitename.example:8006/sa?project=sa", analytics.getServerUrl());
        assertEquals("http://sa.sitename.example:8006/config/?project=sa", analytics.getConfigureUrl());
        assertEquals(SensorsDataAPI.DebugMode.DEBUG_OFF, analytics.getDebugMode());
        // Channel and package name are read from the super properties attached to events; channel
        // is also checked in the profile.
        assertEquals("official", analytics.getSuperProperties().getString("channel"));
        assertEquals("com.valneno.uni", analytics.getSuperProperties().getString("package_name"));
        assertEquals("official", analytics.getProfile().getString("channel"));
        assertTrue(analytics.isAutoTrackEnabled());

        OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient();
        assertEquals(10000, client.connectTimeoutMillis());
        assertEquals(10000, client.readTimeoutMillis());

        // The same field that Host.installWeChat replaces; here it only has to be set.
        Field weChat = WxUtils.class.getDeclaredField("api");
        weChat.setAccessible(true);
        assertNotNull(weChat.get(null));
    }

    @Test
    public void uncaughtExceptionIsRecordedThenHandedOn() throws Exception {
        final Throwable[] handedOn = new Throwable[1];
        // Installed before init, so ErrorUtils finds this recording handler as the current default
        // and hands crashes on to it; set after init, it would replace ErrorUtils instead.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> handedOn[0] = throwable);
        new ErrorUtils().init(UniApplication.getInstance());

        final RuntimeException crash = new IllegalStateException("boom");
        // Thrown on a new thread so that it reaches the default handler; join returns only after
        // the handler has run on that thread.
        Thread thread = new Thread(() -> {
            throw crash;
        });
        thread.start();
        thread.join();

        assertSame(crash, handedOn[0]);
        // Exactly one crash- file, since this is the only crash raised in the test.
        File[] records = UniApplication.getInstance().getFilesDir().listFiles((dir, name) -> name.startsWith("crash-"));
        assertEquals(1, records.length);
        String record = new String(Files.readAllBytes(records[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(record.contains("java.lang.IllegalStateException: boom"));
        // The record must hold the exception line and a stack frame from this test class, the
        // lambda that threw.
        assertTrue(record.contains("at com.valneno.uni.UniApplicationTest"));
    }
}
