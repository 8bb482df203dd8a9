/*
 * Tests of the prize screen against the platform stub. They cover phone-number checks, the wheel
 * stopping on the sector the stub drew for that number, the result dialog, a failed draw, the
 * give-up prompt on back, and the focus frame. JUnit builds a new instance for each test, so each
 * test starts with a fresh activity.
 */
package com.ralveria.cloudgameclient.prize;

import static android.view.KeyEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;

import com.ralveria.TestSupport;
import com.ralveria.cloudgameclient.main.view.LuckPanLayout;
import com.ralveria.dangbei.angelo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class PrizeActivityTest extends TestSupport {
    PrizeActivity a = Robolectric.buildActivity(PrizeActivity.class).setup().get();
    Button b = a.findViewById(R.id.activity_prize_button_prize);
    EditText e = a.findViewById(R.id.activity_prize_edit_phone);
    int end = -1;

    @Test
    public void aRightNumberSpinsTheWheelToTheDraw() throws Exception {
        // The first click has an empty field and the second has 10 digits. Both must toast, so the
        // count is 2 and the last toast is the wrong-number message.
        b.performClick();
        e.setText("1381234567");
        b.performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("您输入的手机号有误，请重新输入！", ShadowToast.getTextOfLatestToast());
        LuckPanLayout l = a.findViewById(R.id.activity_prize_layout_luckpan);
        // The activity's own listener is wrapped rather than replaced, so end records the sector
        // and the result dialog still appears.
        LuckPanLayout.AnimationEndListener app = l.getAnimationEndListener();
        l.setAnimationEndListener(pos -> {
            end = pos;
            app.endAnimation(pos);
        });
        e.setText("13812345678");
        // The click runs while the test holds the platform object's monitor, so anything
        // synchronized on it waits until the click returns.
        synchronized (platform) {
            b.performClick();
        }
        waitFor(() -> {
            // Each check advances the main looper by 500 ms, so the spin can run until the result
            // dialog shows.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return dialog() != null;
        });
        // The sector the stub drew for this number: the wheel must stop there, and the dialog must
        // name that index of R.array.names.
        int drawn = platform.drawOf("13812345678");
        assertEquals(drawn, end);
        assertEquals("提示！|您抽中了：" + a.getResources().getStringArray(R.array.names)[drawn] + "|确定|", dialogTexts());
        press(a, KEYCODE_DPAD_CENTER);
        assertTrue(a.isFinishing());
    }

    @Test
    public void aFailedDrawToasts() throws Exception {
        platform.stop();
        e.setText("13812345678");
        b.performClick();
        waitFor(() -> "抽奖失败，请稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void backAsksWhetherToGiveUp() {
        press(a, KEYCODE_BACK);
        assertEquals("提示！|是否要放弃抽奖资格？|确定|取消|", dialogTexts());
        // Right moves to cancel, which closes the dialog without finishing. Back, then centre on
        // the first button, finishes.
        press(a, KEYCODE_DPAD_RIGHT);
        press(a, KEYCODE_DPAD_CENTER);
        assertNull(dialog());
        assertFalse(a.isFinishing());
        press(a, KEYCODE_BACK);
        press(a, KEYCODE_DPAD_CENTER);
        assertTrue(a.isFinishing());
    }

    @Test
    public void theFrameFollowsTheFocus() {
        // The same LayoutParams object is read after each focus change, so the frame's y must be
        // updated in place: 547 for the button, 325 for the field.
        AbsoluteLayout.LayoutParams p = (AbsoluteLayout.LayoutParams) a.findViewById(R.id.activity_prize_focused).getLayoutParams();
        b.requestFocus();
        assertEquals(547, p.y);
        e.requestFocus();
        assertEquals(325, p.y);
    }
}
