/*
 * Tests for the startup clip. The media shadow reports a 2000 ms clip, so home must open only
 * after that clip ends, and a key press must skip straight to home. In both cases the startup
 * screen finishes after MainActivity is started.
 */
package com.ralveria.cloudgameclient.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ralveria.TestSupport;
import com.ralveria.dangbei.angelo.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

public class StartUpActivityTest extends TestSupport {
    @Before
    public void media() {
        // Every data source gets a 2000 ms duration with no preparation delay, so playback timing
        // depends only on looper time.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    @Test
    public void theClipPlaysThenHomeOpens() {
        StartUpActivity activity = Robolectric.buildActivity(StartUpActivity.class).setup().get();
        SurfaceView view = activity.findViewById(R.id.surfaceView);
        // The fake surface holder never creates a surface itself, so each registered callback is
        // fired by hand to run the activity's surface-ready path.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(view.getHolder());
        }
        // At 1000 ms the clip is still playing, so nothing may have started. By 2500 ms in total
        // it has ended and home must be launched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anyKeySkipsTheClip() {
        StartUpActivity activity = Robolectric.buildActivity(StartUpActivity.class).setup().get();
        press(activity, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
