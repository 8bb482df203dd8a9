/*
 * initPlay only registers a surface callback, and playback begins in surfaceCreated. A callback
 * added after the surface already exists gets no surfaceCreated, so initPlay must run before the
 * surface is created. Each creation opens the asset, prepares asynchronously and starts once
 * prepared. surfaceDestroyed or stop releases the player and unregisters the callback. Completion
 * goes to the listener, which a looping player does not call.
 */
package com.ralveria.cloudgameclient.main.activity;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ralveria.module.utils.LogHelper;

/**
 * Plays a bundled video on a SurfaceView once its surface exists.
 */
public class SimpleMediaPlay {
    private static final String TAG = "xlh*SimpleMediaPlay";
    private MediaPlayer mMediaPlayer;
    private SurfaceHolder mHolder;
    private ISimpleMediaPlay mISimpleMediaPlay;
    private SurfaceHolder.Callback mCallback;

    public interface ISimpleMediaPlay {
        void onCompletion();
    }

    public void setISimpleMediaPlay(ISimpleMediaPlay listener) {
        mISimpleMediaPlay = listener;
    }

    public void initPlay(final Context context, SurfaceView surfaceView, final String assetName, final boolean loop) {
        mHolder = surfaceView.getHolder();
        // Kept in a field so stop can unregister it.
        mCallback = new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                play(context, holder, assetName, loop);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // stop also removes this callback, so a surface created later does not play again.
                stop();
            }
        };
        mHolder.addCallback(mCallback);
    }

    private void play(Context context, SurfaceHolder holder, String assetName, boolean loop) {
        // Releases any earlier player first so only one exists.
        release();
        try {
            AssetFileDescriptor afd = context.getAssets().openFd(assetName);
            MediaPlayer player = new MediaPlayer();
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // The player already has the descriptor, so the asset handle can be closed.
            afd.close();
            player.setDisplay(holder);
            player.setLooping(loop);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // prepareAsync returns before the player is ready, so playback starts here.
                    mp.start();
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (mISimpleMediaPlay != null) {
                        mISimpleMediaPlay.onCompletion();
                    }
                }
            });
            // Stored before prepareAsync so a stop during preparation still releases it.
            mMediaPlayer = player;
            player.prepareAsync();
        } catch (Exception e) {
            // On failure nothing plays and no completion is reported.
            LogHelper.debugLog(TAG, "play " + assetName + " failed: " + e);
        }
    }

    /** Stops and releases the player; safe before play began and when called twice. */
    public void stop() {
        if (mHolder != null && mCallback != null) {
            // Unregistering keeps a later surfaceCreated from restarting playback after stop.
            mHolder.removeCallback(mCallback);
        }
        release();
    }

    private void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
