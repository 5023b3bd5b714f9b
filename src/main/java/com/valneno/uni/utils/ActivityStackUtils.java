/*
 * Process-wide list of live screens, filled by UniActivity, that AppExit uses to finish them all.
 */
package com.valneno.uni.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityStackUtils {
    private static ActivityStackUtils instance;
    private final List<Activity> activities = new ArrayList<>();

    public static synchronized ActivityStackUtils create() {
        if (instance == null) {
            instance = new ActivityStackUtils();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void AppExit() { // 关闭所有界面, 不结束进程
        // Loops over a copy so that removals triggered while finishing cannot disturb the
        // iteration; the list is cleared afterwards.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
