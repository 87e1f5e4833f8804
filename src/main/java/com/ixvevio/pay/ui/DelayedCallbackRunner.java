/*
 * Runnable that, when run, calls onFinishPayment on the presenter's events listener, and does
 * nothing if no listener is set.
 */
package com.ixvevio.pay.ui;

class DelayedCallbackRunner implements Runnable {

    final PaymentPresenter presenter;

    DelayedCallbackRunner(PaymentPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        if (presenter.events != null) {
            presenter.events.onFinishPayment();
        }
    }
}
