/*
 * Holds the click callback that CustomButton invokes, passing itself as the clicked view.
 */
package com.ralveria.module.baseFunction;

import com.ralveria.baseUi.IView;

public class InterfaceDefine {
    public interface IClickListener {
        void onViewClick(IView mView);
    }
}
