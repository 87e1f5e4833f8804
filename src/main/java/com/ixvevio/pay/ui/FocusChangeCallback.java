package com.ixvevio.pay.ui;

import android.graphics.Rect;

/**
 * Receives focus changes; a null highlight or rect clears the highlight.
 */
interface FocusChangeCallback {

    /**
     * 回调接口
     *
     * @param hasFocus 是否获得焦点
     * @param highlight 焦点高光背景
     * @param globalRect 焦点控件的边框
     */
    void onFocusChanged(boolean hasFocus, InsetBounds highlight, Rect globalRect);
}
