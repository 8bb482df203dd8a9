package com.ralveria.widget.dialog;

import static android.view.KeyEvent.*;
import static com.ralveria.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.ralveria.module.baseFunction.StaticFunction;
import com.ralveria.module.data.DataDefine;
import com.ralveria.widget.dialog.callback.DialogKeyListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DialogHelperTest {
    Activity a = Robolectric.buildActivity(Activity.class).setup().get();
    DialogHelper h = StaticFunction.getDialogHelper();
    String log = "";
    Object item;

    void listen() {
        h.setDialogItemClickListener((i, o) -> {
            log += i;
            item = o;
        });
        h.setDialogKeyListener(new DialogKeyListener() {
            public void cancle() {
                log += "c";
            }

            public void backDismiss() {
                log += "b";
            }

            public void operation() {
                log += "o";
            }
        });
    }

    void keys(String expected, int... keys) {
        for (int k : keys) {
            press(a, k);
        }
        assertEquals(expected, log);
        assertNull(dialog());
        log = "";
    }

    @Test
    public void eachChoiceCallsItsListener() {
        h.setContext(a);
        ArrayList<DataDefine.ItemDataListVer> list = new ArrayList<>(Arrays.asList(new DataDefine.ItemDataListVer(), new DataDefine.ItemDataListVer()));
        h.showDialogListVer("t", "s", list);
        listen();
        keys("1", KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
        assertSame(list.get(1), item);
        View v = new View(a);
        h.showDialogOneButton("t", v, "b");
        keys("0", KEYCODE_DPAD_CENTER);
        assertSame(v, item);
        h.showDialogOneButton("t", new View(a), "b");
        keys("o", KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
        h.showDialogOneButton("t", "x", "b");
        keys("o", KEYCODE_DPAD_CENTER);
        h.showDialogTwoButtonMini("t", "x");
        keys("o", KEYCODE_DPAD_CENTER);
        h.showDialogTwoButtonMini("t", "x");
        keys("c", KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
        for (Runnable show : new Runnable[]{() -> h.showDialogListVer("t", "s", list), () -> h.showDialogListHor("t", "s", new ArrayList<>()),
                () -> h.showDialogImg(0), () -> h.showDialogGif(0), () -> h.showDialogOneButton("t", "x", "b"),
                () -> h.showDialogNoButton("x"), () -> h.showDialogTwoButtonMini("t", "x"), () -> h.showDialogTimeOut("t", "x", 3)}) {
            show.run();
            keys("b", KEYCODE_BACK);
        }
    }

    static void sec(int n) {
        for (int i = 0; i < n; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    @Test
    public void timeOutCountsDown() {
        h.setContext(a);
        h.showDialogTimeOut("t", "x", 3);
        listen();
        assertEquals("t|x|3|", dialogTexts());
        sec(2);
        assertEquals("t|x|1|", dialogTexts());
        assertEquals("", log);
        sec(1);
        keys("o");
        h.showDialogTimeOut("t", "x", 3);
        sec(2);
        keys("c", KEYCODE_DPAD_CENTER);
        sec(5);
        assertEquals("", log);
    }
}
