/*
 * Crash recorder. init installs it as the default uncaught-exception handler and remembers the
 * previous one. Each crash writes a crash-<millis>.log file in the app's files directory with the
 * thread name and stack trace, then passes the crash on.
 */
package com.valneno.uni.utils;

import android.content.Context;

import java.io.File;
import java.io.PrintWriter;

public class ErrorUtils implements Thread.UncaughtExceptionHandler {
    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    public void init(Context context) {
        this.context = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) { // 记录崩溃信息到应用自己的存储, 再交给原来的处理
        File file = new File(context.getFilesDir(), "crash-" + System.currentTimeMillis() + ".log");
        try (PrintWriter writer = new PrintWriter(file, "UTF-8")) {
            writer.println("thread: " + thread.getName());
            throwable.printStackTrace(writer);
        } catch (Exception ignored) {
        }
        // Chaining keeps whatever crash behaviour was installed before init.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }
}
