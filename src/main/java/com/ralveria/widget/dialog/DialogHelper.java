/*
 * Builds each dialog from a layout inside a fresh Dialog whose key events all go to onKey, so the
 * Dialog's own key handling never runs. Every show* goes through show(), which closes the previous
 * dialog and count-down and resets the choice state; the caller then adds choices with addItem and
 * addButton and calls focus(0). mChoices and mActions are parallel lists, so a choice's index in
 * one is its index in the other and its place in the arrow-key order. The count-down is posted to
 * a Handler on the main looper, and setContext must come before any show*.
 */
package com.ralveria.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralveria.dangbei.angelo.R;
import com.ralveria.module.baseFunction.KeyCode;
import com.ralveria.module.data.DataDefine;
import com.ralveria.widget.dialog.callback.DialogItemClickListener;
import com.ralveria.widget.dialog.callback.DialogKeyListener;

import java.util.ArrayList;

/**
 * Shows the app's dialogs, one at a time. The choices of a dialog (its rows and buttons) are walked
 * with the arrow keys and chosen with OK; BACK closes any dialog and calls backDismiss(). The
 * listeners are read when a choice is made, so they may be set after show*.
 */
public class DialogHelper {
    /**
     * ARGB colours that focus() paints behind the focused and unfocused choices; ItemViewListVer
     * uses the focused one too.
     */
    public static final int COLOR_FOCUSED = 0xFFD35400;
    public static final int COLOR_NORMAL = 0xFF3A4A60;

    private Context mContext;
    private Dialog mDialog;
    private DialogItemClickListener mItemClickListener;
    private DialogKeyListener mKeyListener;
    /**
     * Views and their actions at the same indices, in the order added: list rows or content first,
     * then buttons.
     */
    private final ArrayList<View> mChoices = new ArrayList<View>();
    private final ArrayList<Runnable> mActions = new ArrayList<Runnable>();
    /**
     * Index into both lists, kept within 0..size-1 by focus().
     */
    private int mFocus;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Non-null only while a count-down dialog is ticking; while it is set, onKey treats any key
     * press as cancelling, and dismiss() clears it.
     */
    private Runnable mCountDown;

    public void setContext(Context context) {
        mContext = context;
    }

    public void setDialogItemClickListener(DialogItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setDialogKeyListener(DialogKeyListener listener) {
        mKeyListener = listener;
    }

    /**
     * Reads mDialog once so the null check and isShowing() see the same dialog.
     */
    public boolean isShowing() {
        Dialog dialog = mDialog;
        return dialog != null && dialog.isShowing();
    }

    /**
     * Each row gets index i and its data object, so onItemClickListener receives the
     * ItemDataListVer chosen; focus starts on the first row, and an empty list leaves nothing to
     * choose.
     */
    public void showDialogListVer(String title, String subtitle, ArrayList<DataDefine.ItemDataListVer> list) {
        View view = show(R.layout.view_dialog_list_ver);
        setText(view, R.id.view_dialog_list_ver_title, title);
        setText(view, R.id.view_dialog_list_ver_title_bottom, subtitle);
        ViewGroup rows = view.findViewById(R.id.view_dialog_list_ver_list);
        for (int i = 0; i < list.size(); i++) {
            ItemViewListVer row = new ItemViewListVer(mContext);
            row.setData(list.get(i));
            rows.addView(row);
            addItem(row, i, list.get(i));
        }
        focus(0);
    }

    public void showDialogListHor(String title, String subtitle, ArrayList<DataDefine.ItemDataListHor> list) {
        View view = show(R.layout.view_dialog_list_hor);
        setText(view, R.id.view_dialog_items_title, title);
        setText(view, R.id.view_dialog_items_discort, subtitle);
        ViewGroup rows = view.findViewById(R.id.view_dialog_items_list);
        for (int i = 0; i < list.size(); i++) {
            View item = LayoutInflater.from(mContext).inflate(R.layout.item_dialog_list_hor_order, rows, false);
            // The time is shown divided by 60 with a 分钟 suffix, so 3600 shows as 60分钟, and the
            // price follows a ￥ sign.
            setText(item, R.id.view_item_dialog_list_hor_order_lay_text_time, list.get(i).time / 60 + "分钟");
            setText(item, R.id.view_item_dialog_list_hor_order_lay_text_money, "￥" + list.get(i).price);
            rows.addView(item);
            addItem(item, i, list.get(i));
        }
        focus(0);
    }

    public void showDialogImg(int drawable) {
        View view = show(R.layout.view_dialog_img);
        ((ImageView) view.findViewById(R.id.view_dialog_img_img)).setImageResource(drawable);
        addButton(view, R.id.view_dialog_img_button_confirm, "确定", true);
        focus(0);
    }

    /** The loading dialog; it stays until the next dialog replaces it. There is one look, 0. */
    public void showDialogGif(int type) {
        // No choices are added, so OK does nothing and only BACK or a later show* closes it.
        show(R.layout.view_dialog_gif);
    }

    /** Choosing the content calls onItemClickListener(0, content); the button calls operation(). */
    public void showDialogOneButton(String title, View content, String button) {
        View view = show(R.layout.view_dialog_one_button);
        setText(view, R.id.view_dialog_one_button_title, title);
        ((ViewGroup) view.findViewById(R.id.view_dialog_one_button_discort)).addView(content);
        // The content is choice 0 and the button choice 1, so focus starts on the content and
        // RIGHT or DOWN reaches the button.
        addItem(content, 0, content);
        addButton(view, R.id.view_dialog_one_button_confirm, button, true);
        focus(0);
    }

    public void showDialogOneButton(String title, String text, String button) {
        View view = show(R.layout.view_dialog_one_button);
        setText(view, R.id.view_dialog_one_button_title, title);
        // Unlike the View overload, this text is not a choice, so the button is choice 0 and the
        // only one.
        TextView content = new TextView(mContext);
        content.setTextColor(0xFFFFFFFF);
        content.setTextSize(20);
        content.setText(text);
        ((ViewGroup) view.findViewById(R.id.view_dialog_one_button_discort)).addView(content);
        addButton(view, R.id.view_dialog_one_button_confirm, button, true);
        focus(0);
    }

    public void showDialogNoButton(String text) {
        // No choices are added and focus() is not called, so only BACK or a later show* closes
        // this dialog.
        setText(show(R.layout.view_dialog_no_button), R.id.view_dialog_no_button_discort, text);
    }

    /** Confirm calls operation(), cancel calls cancle(). */
    public void showDialogTwoButtonMini(String title, String text) {
        View view = show(R.layout.view_dialog_two_button_mini);
        setText(view, R.id.view_dialog_two_button_mini_title, title);
        setText(view, R.id.view_dialog_two_button_mini_discort, text);
        // Confirm is added first, so it is choice 0 and starts focused; RIGHT or DOWN moves to
        // cancel.
        addButton(view, R.id.view_dialog_two_button_mini_confirm, "确定", true);
        addButton(view, R.id.view_dialog_two_button_mini_cancle, "取消", false);
        focus(0);
    }

    /** Counts seconds down to 0, then calls operation(); a key pressed first calls cancle(). */
    public void showDialogTimeOut(String title, String text, final int seconds) {
        final View view = show(R.layout.view_dialog_timeout);
        setText(view, R.id.view_dialog_timeout_text_title, title);
        setText(view, R.id.view_dialog_timeout_text_discort, text);
        setText(view, R.id.view_dialog_timeout_text_time, String.valueOf(seconds));
        // Ticks once a second, the first tick one second after showing: with seconds 3 the text
        // reads 3, 2, 1, then 0, and operation() runs at the 0 tick; with seconds 0 or 1 the first
        // tick already ends it.
        mCountDown = new Runnable() {
            int mLeft = seconds;

            @Override
            public void run() {
                mLeft--;
                setText(view, R.id.view_dialog_timeout_text_time, String.valueOf(mLeft));
                if (mLeft > 0) {
                    mHandler.postDelayed(this, 1000);
                } else {
                    DialogKeyListener listener = mKeyListener;
                    // Dismissing before the callback matters: a dialog opened by operation() would
                    // otherwise be closed by this dismiss().
                    dismiss();
                    if (listener != null) {
                        listener.operation();
                    }
                }
            }
        };
        mHandler.postDelayed(mCountDown, 1000);
    }

    private View show(int layout) {
        // Closes the previous dialog and stops any count-down first, so at most one dialog exists
        // and a stale tick cannot reach the new one.
        dismiss();
        mChoices.clear();
        mActions.clear();
        // Reset here because focus() returns early on a dialog with no choices and would otherwise
        // leave the old index.
        mFocus = 0;
        View view = LayoutInflater.from(mContext).inflate(layout, null);
        Dialog dialog = new Dialog(mContext) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                // onKey returns true for every event, so BACK reaches backDismiss() through onKey
                // and not through the Dialog's cancel.
                return onKey(event);
            }
        };
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.show();
        mDialog = dialog;
        return view;
    }

    private void dismiss() {
        if (mCountDown != null) {
            mHandler.removeCallbacks(mCountDown);
            mCountDown = null;
        }
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    private boolean onKey(KeyEvent event) {
        // Only presses act; releases are swallowed too, so each key acts once.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return true;
        }
        int keyCode = KeyCode.getKeyCode(event);
        DialogKeyListener listener = mKeyListener;
        // On a count-down dialog any pressed key ends it: BACK reports backDismiss(), any other
        // key cancle(), and arrows or OK never navigate there.
        if (keyCode == KeyEvent.KEYCODE_BACK || mCountDown != null) {
            dismiss();
            if (listener != null) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    listener.backDismiss();
                } else {
                    listener.cancle();
                }
            }
            return true;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // focus() clamps rather than wraps, so UP on the first choice and DOWN on the last
                // leave focus where it is.
                focus(mFocus - 1);
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                focus(mFocus + 1);
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // Dialogs without choices ignore OK; otherwise mFocus is a valid index because
                // focus() clamped it.
                if (!mActions.isEmpty()) {
                    mActions.get(mFocus).run();
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void focus(int index) {
        if (mChoices.isEmpty()) {
            return;
        }
        // With 3 choices, index -1 becomes 0 and 3 becomes 2; every choice is repainted so only
        // one carries the focused colour.
        mFocus = Math.max(0, Math.min(index, mChoices.size() - 1));
        for (int i = 0; i < mChoices.size(); i++) {
            mChoices.get(i).setBackgroundColor(i == mFocus ? COLOR_FOCUSED : COLOR_NORMAL);
        }
    }

    /**
     * item is handed back unchanged as the listener's second argument, whether a data record or
     * the content view itself.
     */
    private void addItem(View view, final int index, final Object item) {
        mChoices.add(view);
        mActions.add(new Runnable() {
            @Override
            public void run() {
                DialogItemClickListener listener = mItemClickListener;
                // As in the count-down, closing before the callback keeps a dialog the listener
                // opens from being closed here.
                dismiss();
                if (listener != null) {
                    listener.onItemClickListener(index, item);
                }
            }
        });
    }

    /** A button that calls operation(), or cancle() when it is not the confirming one. */
    private void addButton(View dialogView, int id, String text, final boolean confirm) {
        TextView button = dialogView.findViewById(id);
        button.setText(text);
        mChoices.add(button);
        mActions.add(new Runnable() {
            @Override
            public void run() {
                DialogKeyListener listener = mKeyListener;
                dismiss();
                if (listener != null && confirm) {
                    listener.operation();
                } else if (listener != null) {
                    listener.cancle();
                }
            }
        });
    }

    private static void setText(View view, int id, String text) {
        ((TextView) view.findViewById(id)).setText(text);
    }
}
