/*
 * Spins the wheel inside PrizeActivity to each listed sector and checks that the end listener
 * reports that same sector.
 */
package com.ralveria.cloudgameclient.main.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralveria.cloudgameclient.prize.PrizeActivity;
import com.ralveria.dangbei.angelo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LuckPanLayoutTest {
    int end;

    @Test
    public void theWheelStopsOnTheSectorAsked() {
        LuckPanLayout l = Robolectric.buildActivity(PrizeActivity.class).setup().get().findViewById(R.id.activity_prize_layout_luckpan);
        l.setAnimationEndListener(pos -> end = pos);
        // The list repeats sectors (5 twice, 0 twice), so a spin that starts on its own target is
        // covered.
        for (int pos : new int[]{3, 0, 5, 5, 1, 4, 2, 0}) {
            end = -1;
            // A second rotate to another sector (1 when the target is 0, otherwise 0) follows at
            // once. The first request must still win, and the 9 s idle lets the animation finish.
            l.rotate(pos, 100);
            l.rotate(pos == 0 ? 1 : 0, 100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
            assertEquals(pos, end);
        }
    }
}
