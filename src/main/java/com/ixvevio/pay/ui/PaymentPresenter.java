/*
 * Drives one payment. startPay creates an order for the chosen way, records its number, shows its
 * QR code and starts a Timer that queries the order every 3 seconds after a first 3-second wait.
 * When a query reports status 1, polling stops, the activity's result is marked paid, and
 * DelayedCallbackRunner is posted 1.5 seconds later on the main thread. payRequest numbers the
 * attempts, so the QR answer of an older attempt, or one arriving after release, is not shown.
 */
package com.ixvevio.pay.ui;

import android.os.Handler;
import android.os.Looper;

import com.ixvevio.pay.AppConfig;
import com.ixvevio.pay.a_2;
import com.ixvevio.pay.api.OrderDetailApi;
import com.ixvevio.pay.api.PayOrderApi;
import com.ixvevio.pay.model.OrderDetail;
import com.ixvevio.pay.record.OrderManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Makes the order at the pay server, shows its QR code and asks the server every few seconds
 * whether it is paid. A paid order closes the screen a moment later.
 */
class PaymentPresenter {

    interface PaymentEvents {
        void onStartPay();

        void onFinishPayment();
    }

    PaymentEvents events;

    private static final long POLL_MILLIS = 3000;
    private static final long CLOSE_DELAY_MILLIS = 1500;

    private final PaymentActivity activity;
    private final a_2 order;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Timer pollTimer;
    private int payRequest;

    PaymentPresenter(PaymentActivity activity, a_2 order) {
        this.activity = activity;
        this.order = order;
    }

    void startPay(int way) {
        stopPolling();
        // For example, if the user picks way 1 and then way 2 before the first answer arrives,
        // payRequest is 2. The first answer carries request 1, so it is recorded and then dropped.
        final int request = ++payRequest;
        if (events != null) {
            events.onStartPay();
        }
        PayOrderApi.createOrder(order, way, AppConfig.getAppKey(), new PayOrderApi.OrderCallback() {
            @Override
            public void onSuccess(String orderNo, String qrContent) {
                // The number is saved before the staleness check, so superseded orders still
                // appear in the order history.
                OrderManager.getInstance(activity).addOrderId(orderNo);
                if (request != payRequest) {
                    return;
                }
                activity.showQrCode(qrContent);
                startPolling(orderNo);
            }

            @Override
            public void onFailure(int code, String message) {
                activity.showMessage("下单失败（" + code + "）");
            }
        });
    }

    private void startPolling(final String orderNo) {
        pollTimer = new Timer();
        pollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's thread. The answer comes back on the main thread through
                // PayServer, which is where pollTimer is also read and cleared.
                OrderDetailApi.queryOrderDetail(orderNo, AppConfig.getAppKey(), AppConfig.getAppSecret(),
                        new OrderDetailApi.OrderDetailCallback() {
                            @Override
                            public void onFailure(int code, String message, Throwable e) {
                            }

                            @Override
                            public void onSuccess(Object result) {
                                // The pollTimer check ignores answers that arrive after polling
                                // has stopped, so a paid order is acted on only once.
                                if (((OrderDetail) result).status == 1 && pollTimer != null) {
                                    stopPolling();
                                    activity.resultHandler.paid = true;
                                    activity.showMessage("支付成功");
                                    handler.postDelayed(new DelayedCallbackRunner(PaymentPresenter.this),
                                            CLOSE_DELAY_MILLIS);
                                }
                            }
                        });
            }
        }, POLL_MILLIS, POLL_MILLIS);
    }

    private void stopPolling() {
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
    }

    /** The user leaves the screen. */
    void finishPayment() {
        if (events != null) {
            events.onFinishPayment();
        }
    }

    void release() {
        // Bumping payRequest makes an order still being created be ignored when its answer comes.
        // Removing the handler's callbacks drops a pending close.
        payRequest++;
        stopPolling();
        handler.removeCallbacksAndMessages(null);
        events = null;
    }
}
