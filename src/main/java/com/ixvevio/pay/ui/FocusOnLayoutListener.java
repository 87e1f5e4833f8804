/*
 * One-shot layout listener: on the first global layout it unregisters itself and then moves focus
 * to the activity's pay button, so later layouts leave focus alone.
 */
package com.ixvevio.pay.ui;

import android.view.ViewTreeObserver;

class FocusOnLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final PaymentActivity activity;

    FocusOnLayoutListener(PaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        activity.payButton.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        activity.payButton.requestFocus();
    }
}
