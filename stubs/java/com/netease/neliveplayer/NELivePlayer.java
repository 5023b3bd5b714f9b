/*
 * Stand-in for NetEase's live player SDK (a stream decoder and renderer, not rebuilt). It opens the
 * stream on a background thread and reads its first bytes, then tells its listeners, on the main
 * thread, that it is prepared or that the stream can't be opened. It decodes and draws nothing.
 */
package com.netease.neliveplayer;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Checks only that the data source opens and yields a byte, on a background thread with ten-second
 * timeouts, then reports prepared or an unknown-error code to the listeners on the main looper;
 * start, pause and isPlaying just move a state flag, nothing is decoded or drawn, and a result
 * arriving after release is dropped.
 */
public class NELivePlayer {
    public static final int NELP_EN_UNKNOWN_ERROR = -10001;

    public interface OnPreparedListener {
        void onPrepared(NELivePlayer neLivePlayer);
    }

    public interface OnErrorListener {
        boolean onError(NELivePlayer neLivePlayer, int what, int extra);
    }

    private enum State { IDLE, PREPARING, PREPARED, STARTED, PAUSED, ERROR, RELEASED }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile State state = State.IDLE;
    private String path;
    private OnPreparedListener onPreparedListener;
    private OnErrorListener onErrorListener;

    public void setDataSource(String path) {
        this.path = path;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void prepareAsync() {
        state = State.PREPARING;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URLConnection connection = new URL(path).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    try (InputStream stream = connection.getInputStream()) {
                        if (stream.read(new byte[16]) < 0) {
                            throw new IOException("empty stream");
                        }
                    }
                    finish(State.PREPARED);
                } catch (Exception e) {
                    finish(State.ERROR);
                }
            }
        }, "NELivePlayer-prepare").start();
    }

    private void finish(final State result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (state != State.PREPARING) { // released meanwhile
                    return;
                }
                state = result;
                if (result == State.PREPARED && onPreparedListener != null) {
                    onPreparedListener.onPrepared(NELivePlayer.this);
                } else if (result == State.ERROR && onErrorListener != null) {
                    onErrorListener.onError(NELivePlayer.this, NELP_EN_UNKNOWN_ERROR, 0);
                }
            }
        });
    }

    public void start() {
        if (state == State.PREPARED || state == State.PAUSED) {
            state = State.STARTED;
        }
    }

    public void pause() {
        if (state == State.STARTED) {
            state = State.PAUSED;
        }
    }

    public boolean isPlaying() {
        return state == State.STARTED;
    }

    public void release() {
        state = State.RELEASED;
    }
}
