/*
 * Stand-in for the Sensors Analytics SDK (an analytics service, not rebuilt; the served versions lack
 * these calls). It keeps what the app gives it and sends nothing.
 */
package com.sensorsdata.analytics.android.sdk;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class SensorsDataAPI {
    public enum DebugMode { DEBUG_OFF, DEBUG_ONLY, DEBUG_AND_TRACK }

    private static SensorsDataAPI instance;
    private final String serverUrl;
    private final String configureUrl;
    private final DebugMode debugMode;
    private final JSONObject superProperties = new JSONObject();
    private final JSONObject profile = new JSONObject();
    private boolean autoTrack = false;

    private SensorsDataAPI(String serverUrl, String configureUrl, DebugMode debugMode) {
        this.serverUrl = serverUrl;
        this.configureUrl = configureUrl;
        this.debugMode = debugMode;
    }

    /**
     * Each call here builds a fresh instance and replaces the one held, while the Sensors SDK
     * keeps the first instance made for an application context and returns it again.
     */
    public static synchronized SensorsDataAPI sharedInstance(Context context, String serverUrl,
                                                             String configureUrl, DebugMode debugMode) {
        instance = new SensorsDataAPI(serverUrl, configureUrl, debugMode);
        return instance;
    }

    public static synchronized SensorsDataAPI sharedInstance(Context context) {
        // Before the other overload has run, this gives null, while the Sensors SDK gives an empty
        // implementation whose calls do nothing.
        return instance;
    }

    /** Sets each property of the user's profile that is not set yet. */
    public void profileSetOnce(JSONObject properties) throws JSONException {
        for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!profile.has(key)) {
                profile.put(key, properties.get(key));
            }
        }
    }

    /** Properties that every event would carry. */
    public void registerSuperProperties(JSONObject properties) throws JSONException {
        for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
            String key = keys.next();
            superProperties.put(key, properties.get(key));
        }
    }

    public void enableAutoTrack() {
        autoTrack = true;
    }

    public boolean isAutoTrackEnabled() {
        return autoTrack;
    }

    public JSONObject getSuperProperties() {
        return superProperties;
    }

    public JSONObject getProfile() {
        return profile;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getConfigureUrl() {
        return configureUrl;
    }

    public DebugMode getDebugMode() {
        return debugMode;
    }
}
