/*
 * An ImageView with only the constructor that layout inflation needs.
 */
package com.ralveria.baseUi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MImageView extends ImageView {
    public MImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
