package com.ralveria.baseUi;

import android.view.KeyEvent;

/**
 * A view that its screen focuses by hand and hands keys to.
 */
public interface IView {
    /**
     * Marks the view focused or not by hand, apart from Android's own focus.
     */
    void setMFocus(boolean focus);

    boolean dispatchKeyEvent(KeyEvent event);
}
