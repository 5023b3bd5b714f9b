/*
 * Live video surface built on NELivePlayer. setVideoPath releases any old player, creates a new
 * one, wires the prepared and error handlers, shows the buffering indicator and prepares
 * asynchronously. start and pause record whether playback is wanted, so a start issued before
 * preparation finishes takes effect in onPrepared. A touch-down toggles the attached
 * UniMediaController, which calls back into start, pause and isPlaying.
 */
package com.valneno.uni.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.netease.neliveplayer.NELivePlayer;

/**
 * 直播画面: 用NELivePlayer播放视频地址, 缓冲时显示缓冲提示, 触摸时显示/隐藏控制条
 */
public class UniVideoView extends FrameLayout {
    private NELivePlayer mPlayer;
    private UniMediaController mMediaController;
    private View mBufferingIndicator;
    private NELivePlayer.OnErrorListener mOnErrorListener;
    private String mMediaType = "livestream";
    private int mBufferStrategy = 0;
    private boolean mHardwareDecoder = false;
    private boolean mPauseInBackground = false;
    /**
     * Playback intent that lasts until preparation ends; start sets it and pause clears it.
     */
    private boolean mStartWhenPrepared = false;

    public UniVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMediaController(UniMediaController controller) {
        // Only one controller is kept as a child; a replaced one is removed first.
        if (mMediaController != null) {
            removeView(mMediaController);
        }
        mMediaController = controller;
        // Wires the controller back to this view before it can be shown or clicked.
        controller.setMediaPlayer(this);
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setBufferingIndicator(View bufferingIndicator) {
        mBufferingIndicator = bufferingIndicator;
    }

    public void setMediaType(String mediaType) {
        mMediaType = mediaType;
    }

    public void setBufferStrategy(int bufferStrategy) {
        mBufferStrategy = bufferStrategy;
    }

    public void setHardwareDecoder(boolean hardwareDecoder) {
        mHardwareDecoder = hardwareDecoder;
    }

    public void setPauseInBackground(boolean pauseInBackground) {
        mPauseInBackground = pauseInBackground;
    }

    public void setOnErrorListener(NELivePlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setVideoPath(String path) { // 换新地址时释放原来的播放器
        release_resource();
        mPlayer = new NELivePlayer();
        mPlayer.setOnPreparedListener(new NELivePlayer.OnPreparedListener() {
            @Override
            public void onPrepared(NELivePlayer neLivePlayer) {
                // Preparation has finished, so buffering is hidden whether or not playback starts;
                // a pause before preparing leaves the stream ready but stopped.
                showBuffering(false);
                if (mStartWhenPrepared) {
                    neLivePlayer.start();
                }
            }
        });
        mPlayer.setOnErrorListener(new NELivePlayer.OnErrorListener() {
            @Override
            public boolean onError(NELivePlayer neLivePlayer, int what, int extra) {
                // Buffering is hidden on any error. The error counts as handled only if an outer
                // listener exists and returns true.
                showBuffering(false);
                return mOnErrorListener != null && mOnErrorListener.onError(neLivePlayer, what, extra);
            }
        });
        mPlayer.setDataSource(path);
        // The indicator goes up before prepareAsync, so it is visible for the whole preparation.
        showBuffering(true);
        mPlayer.prepareAsync();
    }

    private void showBuffering(boolean show) {
        if (mBufferingIndicator != null) {
            mBufferingIndicator.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void start() {
        mStartWhenPrepared = true;
        // Before setVideoPath, or after release_resource, only the flag changes.
        if (mPlayer != null) {
            mPlayer.start();
        }
    }

    public void pause() {
        mStartWhenPrepared = false;
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    public boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    public void release_resource() {
        if (mPlayer != null) {
            mPlayer.release();
            // Cleared so later start, pause and isPlaying calls do nothing instead of touching a
            // released player.
            mPlayer = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && mMediaController != null) {
            mMediaController.toggle();
        }
        // Returning true for every event keeps the whole gesture here, and only ACTION_DOWN
        // toggles, so one tap flips the bar once.
        return true;
    }
}
