/*
 * Shows toasts from any thread using the application context, running directly on the main thread
 * and posting to it otherwise.
 */
package com.valneno.uni.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.valneno.uni.UniApplication;

public class ToastUtils {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void showShortToast(String message) {
        show(message, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(String message) {
        show(message, Toast.LENGTH_LONG);
    }

    private static void show(final String message, final int duration) { // 任意线程都可调用
        Runnable toast = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(UniApplication.getInstance(), message, duration).show();
            }
        };
        // Toast needs a Looper thread, so background callers are routed through the main-looper
        // handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            toast.run();
        } else {
            mainHandler.post(toast);
        }
    }
}
