/*
 * Drives the ShaFa payment path through a shared Host. Each test starts PaymentOneQR_V2_Activity
 * with ShaFa channel extras and a fresh session, then presses the centre key to choose the first
 * package. It then works on the PaymentActivity that lands on top. The checks read the host's
 * shown texts, focus and top screen, and count live Timer threads, to see the order prompt, the
 * unpaid return, the order history and the number of running polls.
 */
package com.ixvevio.pay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.priritro.payment.R;
import com.priritro.payment.activity.PaymentOneQR_V2_Activity;
import com.priritro.tv.dldj.host.AppRunner;
import com.priritro.tv.dldj.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The ShaFa pay SDK's screen, as a ShaFa payment opens it. */
@RunWith(AppRunner.class)
public class PaymentActivityTest {

    private final Host host = new Host();

    /**
     * Returns the ShaFa screen, and hands the payment activity beneath it back through the
     * one-element array so a caller can inspect it after leaving. The cast holds only because
     * choosing a package puts PaymentActivity on top.
     */
    private PaymentActivity choosePackage(Activity[] payment) {
        payment[0] = host.start(new Intent(host.context, PaymentOneQR_V2_Activity.class)
                .putExtra("apkType", "xxtbkt").putExtra("channelType", "ShaFa")
                .putExtra("JSESSIONID", host.session("ShaFa", "xxtbkt")).putExtra("days", "0").putExtra("number", 0)
                .putExtra("packageName", "com.priritro.tv.dldj").putExtra("orderFrom", "user"));
        // The centre key picks the focused package, which hands control to the ShaFa screen.
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        return (PaymentActivity) host.top();
    }

    @Test
    public void payingShowsTheServersOrderCodeAndLeavingEndsUnpaid() {
        Activity[] payment = new Activity[1];
        PaymentActivity shafa = choosePackage(payment);
        assertSame(shafa.payButton, host.focused());

        // Pressing the focused pay button asks for an order; the scan-to-pay prompt appears only
        // once the order's QR is on screen.
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(host.texts().contains("请用手机扫码支付"));

        // Back leaves the ShaFa screen without paying, so the original payment screen must be on
        // top again with its failure hint visible.
        host.key(KeyEvent.KEYCODE_BACK);
        assertSame(payment[0], host.top());
        assertTrue(payment[0].findViewById(R.id.iv_payment_activity_pay_fail_hint).isShown());
    }

    @Test
    public void aScreenThatTheSystemRestoresInANewProcessCloses() {
        // A new process has no order and no callback waiting.
        PaymentActivity.setPending(null, null);
        PaymentActivity restored = Robolectric.buildActivity(PaymentActivity.class).setup(new Bundle()).get();

        assertTrue(restored.isFinishing());
    }

    @Test
    public void aSecondWayChosenBeforeTheFirstOrderIsMadeLeavesOnePoll() {
        PaymentActivity shafa = choosePackage(new Activity[1]);
        // The count is taken before choosing a way, so timers left by earlier tests or by the host
        // do not affect the check.
        int polls = pollTimers();
        shafa.payButton.performClick();
        host.click(shafa.altPayButton);

        // Two choices, the second made before the first order exists, must add exactly one timer
        // thread between them.
        assertEquals(polls + 1, pollTimers());
    }

    /**
     * Counts live threads whose names start with Timer-, the name java.util.Timer gives its
     * threads. The count stands for polls only if each poll runs on its own Timer.
     */
    private static int pollTimers() {
        int timers = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-")) {
                timers++;
            }
        }
        return timers;
    }

    @Test
    public void historyListsTheOrdersMadeOnThisDevice() {
        PaymentActivity shafa = choosePackage(new Activity[1]);
        host.click(shafa.payButton);
        host.click(shafa.altPayButton);

        // The two clicks above made two orders, so the history dialog must total two, each marked
        // pending payment and each a month card.
        host.click(shafa.historyButton);

        assertNotNull(host.dialog());
        assertTrue(host.texts().contains("共计 2 笔订单"));
        assertEquals(2, java.util.Collections.frequency(host.texts(), "待支付"));
        assertEquals(2, java.util.Collections.frequency(host.texts(), "月卡"));
    }
}
