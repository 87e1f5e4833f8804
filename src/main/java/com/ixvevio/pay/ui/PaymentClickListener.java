/*
 * Click listener that matches the clicked view by identity against the activity's buttons. The two
 * pay buttons start payment with 1 or 2, and the history button opens the order history dialog.
 */
package com.ixvevio.pay.ui;

import android.view.View;

class PaymentClickListener implements View.OnClickListener {

    final PaymentActivity activity;

    PaymentClickListener(PaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (v == activity.payButton) {
            activity.startPayment(1);
        } else if (v == activity.altPayButton) {
            activity.startPayment(2);
        } else if (v == activity.historyButton) {
            // 查询历史订单信息
            new OrderHistoryDialog(activity).show();
        }
    }
}
