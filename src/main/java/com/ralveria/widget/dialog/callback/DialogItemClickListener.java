/*
 * Reports the index and object of the choice picked in a dialog.
 */
package com.ralveria.widget.dialog.callback;

public interface DialogItemClickListener {
    void onItemClickListener(int index, Object o);
}
