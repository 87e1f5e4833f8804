/*
 * Presenter events handler that relays payment start to the activity's result handler. On finish,
 * it notifies that handler and then closes the activity.
 */
package com.ixvevio.pay.ui;

class PaymentEventsImpl implements PaymentPresenter.PaymentEvents {

    final PaymentActivity activity;

    PaymentEventsImpl(PaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStartPay() {
        activity.resultHandler.onPayStart();
    }

    @Override
    public void onFinishPayment() {
        activity.resultHandler.onPayFinish();
        activity.finish();
    }
}
