package com.ralveria.widget.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralveria.dangbei.angelo.R;
import com.ralveria.module.data.DataDefine;

/**
 * One game server row: its area, its measured delay and how busy it is.
 */
public class ItemViewListVer extends LinearLayout {
    /**
     * Indexed by data.state: 0, 1 and 2 pick these texts in this order.
     */
    private static final int[] STATES = {
            R.string.item_list_dialog_state_normal,
            R.string.item_list_dialog_state_flow,
            R.string.item_list_dialog_state_full
    };

    public ItemViewListVer(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.item_dialog_list_ver, this, true);
    }

    /**
     * A negative delay shows 超时. A state outside 0..2 is clamped: -1 shows the first text, 5 the
     * last.
     */
    public void setData(DataDefine.ItemDataListVer data) {
        ((TextView) findViewById(R.id.item_dialog_list_ver_area)).setText(data.area);
        ((TextView) findViewById(R.id.item_dialog_list_ver_speed)).setText(data.delay >= 0 ? data.delay + "ms" : "超时");
        ((TextView) findViewById(R.id.item_dialog_list_ver_state)).setText(STATES[Math.max(0, Math.min(data.state, STATES.length - 1))]);
    }

    /** As a stand-alone row (not one of a list) it shows itself focused. */
    public void setModule(boolean module) {
        // 0 is a fully transparent colour, so an unfocused row has no background of its own.
        setBackgroundColor(module ? DialogHelper.COLOR_FOCUSED : 0);
    }
}
