package com.ralveria.widget.dialog.callback;

/**
 * At most one method runs per close; a dialog replaced by another calls none.
 */
public interface DialogKeyListener {
    /** The dialog was answered no, or a key stopped its count-down. */
    void cancle();

    /** BACK closed the dialog. */
    void backDismiss();

    /** The dialog's button was chosen, or its count-down ran out. */
    void operation();
}
