/*
 * Sets up process-wide services when the app starts and keeps a static handle to the running
 * Application. onCreate stores the instance first, then sets up error handling, SensorsDataAPI
 * tracking, the shared OkHttp client and the Wx registration. It also holds a user-agent flag that
 * other code sets and reads.
 */
package com.valneno.uni;

import android.app.Application;

import com.valneno.uni.utils.ErrorUtils;
import com.valneno.uni.utils.WxUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.umeng.analytics.AnalyticsConfig;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

public class UniApplication extends Application {
    /**
     * Set in onCreate; null before the Application is created.
     */
    private static UniApplication instance;
    private boolean isUserAgentSetted = false;

    /* 以下为神策相关信息 */
    final String SA_SERVER_URL = "http://sa.sitename.example:8006/sa?project=sa";
    final String SA_CONFIGURE_URL = "http://sa.sitename.example:8006/config/?project=sa";
    final SensorsDataAPI.DebugMode SA_DEBUG_MODE = SensorsDataAPI.DebugMode.DEBUG_OFF;

    public static UniApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before the init calls because initSensors reads it back through getInstance().
        instance = this;

        initError();
        initSensors();
        initOkHttp();

        WxUtils.regToWx(this);
    }

    /**
     * 初始化神策数据采集
     */
    private void initSensors() {
        SensorsDataAPI.sharedInstance(
                this, // 传入 Context
                SA_SERVER_URL, // 数据接收的 URL
                SA_CONFIGURE_URL,  // SDK 控制配置的 URL
                SA_DEBUG_MODE);// Debug 模式选择
        // Any exception while building or submitting the channel and package properties is
        // dropped, so enableAutoTrack below still runs.
        try {
            final JSONObject properties = new JSONObject();
            properties.put("channel", AnalyticsConfig.getChannel(this));
            properties.put("package_name", getInstance().getPackageName());

            // The same properties are set once on the user profile and also registered as super
            // properties sent with each event.
            SensorsDataAPI.sharedInstance(this).profileSetOnce(properties);
            SensorsDataAPI.sharedInstance(this).registerSuperProperties(properties);
        } catch (Exception e) {
        }

        SensorsDataAPI.sharedInstance(this).enableAutoTrack();
    }

    private void initOkHttp() {
        // Connect and read each time out after 10 seconds, and OkHttpUtils requests made elsewhere
        // use this client.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L, TimeUnit.MILLISECONDS)
                .build();
        OkHttpUtils.initClient(okHttpClient);
    }

    /**
     * Only stores the flag; nothing in this class acts on it.
     */
    public void setUserAgentFlag(boolean isSetted) {

        isUserAgentSetted = isSetted;
    }

    public boolean getUserAgentFlag() {

        return isUserAgentSetted;
    }

    private void initError() {
        new ErrorUtils().init(getApplicationContext());
    }


}
