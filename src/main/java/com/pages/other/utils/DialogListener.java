/*
 * Callbacks a dialog invokes when one of its buttons is clicked.
 */
package com.pages.other.utils;

/**
 * @Description: 弹框按钮点击回调
 */
public interface DialogListener {

    void onPositiveClick(BaseDialog dialog);

    void onNegativeClick(BaseDialog dialog);

    void onNeutralClick();
}
