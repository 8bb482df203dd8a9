/*
 * Drives MychGameClient.playGame from a plain activity: checks the request code and extras of the
 * activity it starts, runs GamePlayer on that intent, and checks that the client's event listener
 * hears nothing while the player runs and "exit" once it is destroyed.
 */
package com.ralveria;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ralveria.cloudgameclient.main.MainApplication;
import com.ralveria.cloudgameclient.player.GamePlayer;
import com.ralveria.dangbei.angelo.R;
import com.ralveria.stubs.PlatformServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

public class MychGameClientTest extends TestSupport {
    @Test
    public void playGameOpensThePlayerThatReportsItsExit() throws Exception {
        // Gives every media source the player opens a duration of one hour (3600000 ms) and no
        // preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        MychGameClient client = new MychGameClient(home);
        List<String> events = new ArrayList<>();
        client.setEventListener(event -> events.add(event.mInfo));
        bindUser("alice", 600);
        client.playGame(MainApplication.mychClient.launchUrl(PlatformServer.GAME_SRC), 600, MychGameClient.DecodeType.DECODE_HARDWARE2, 1);
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        Intent intent = started.intent;
        // Request code 1, the time 600 passed through, and DECODE_HARDWARE2 arriving as decodeType
        // 2.
        assertEquals("1 600 2", started.requestCode + " " + intent.getIntExtra("time", 0) + " " + intent.getIntExtra("decodeType", 0));
        assertArrayEquals(new String[]{home.getString(R.string.tip_game_start_1), home.getString(R.string.tip_game_start_2),
                home.getString(R.string.tip_game_start_3)}, intent.getStringArrayExtra("tips"));
        ActivityController<GamePlayer> player = Robolectric.buildActivity(GamePlayer.class, intent).setup();
        // Waits until game.received(20) holds three entries before the player is torn down.
        waitFor(() -> game.received(20).size() == 3);
        assertEquals("[]", events.toString());
        // Pausing, stopping and destroying the player is what produces the single "exit" event.
        player.pause().stop().destroy();
        assertEquals("[exit]", events.toString());
    }
}
