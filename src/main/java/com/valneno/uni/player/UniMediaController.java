/*
 * Overlay bar that UniVideoView adds at its bottom edge. It starts hidden; toggle switches it and
 * notifies the shown or hidden listener, and its single button pauses or resumes the player and
 * relabels itself. setMediaPlayer must be called before toggle or a click, since both read the
 * player's state.
 */
package com.valneno.uni.player;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.valneno.uni.R;

/**
 * 直播控制条: 显示在UniVideoView上, 唯一的按钮暂停/继续播放
 */
public class UniMediaController extends FrameLayout {
    private final Button mPauseButton;
    private UniVideoView mPlayer;
    private OnShownListener mShownListener;
    private OnHiddenListener mHiddenListener;

    public interface OnShownListener {
        void onShown();
    }

    public interface OnHiddenListener {
        void onHidden();
    }

    public UniMediaController(Context context) {
        super(context);
        setBackgroundColor(ContextCompat.getColor(context, R.color.colorOverlay));
        setVisibility(GONE);
        mPauseButton = new Button(context);
        mPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is refreshed after the change, so it reflects the new playing state.
                if (mPlayer.isPlaying()) {
                    mPlayer.pause();
                } else {
                    mPlayer.start();
                }
                updatePauseButton();
            }
        });
        addView(mPauseButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.START));
    }

    /**
     * Set by UniVideoView.setMediaController.
     */
    void setMediaPlayer(UniVideoView player) {
        mPlayer = player;
    }

    public void setOnShownListener(OnShownListener listener) {
        mShownListener = listener;
    }

    public void setOnHiddenListener(OnHiddenListener listener) {
        mHiddenListener = listener;
    }

    /**
     * Listeners fire after the visibility change, so they see the new state.
     */
    void toggle() {
        if (getVisibility() == VISIBLE) {
            setVisibility(GONE);
            if (mHiddenListener != null) {
                mHiddenListener.onHidden();
            }
        } else {
            // The label is updated before showing, since the player may have started or stopped
            // while the bar was hidden.
            updatePauseButton();
            setVisibility(VISIBLE);
            if (mShownListener != null) {
                mShownListener.onShown();
            }
        }
    }

    private void updatePauseButton() {
        mPauseButton.setText(mPlayer.isPlaying() ? R.string.pause : R.string.play);
    }
}
