/*
 * Drives the qykt payment screen through Host for two kinds of channel. On the QR channel, an
 * order counts as paid once BackendServer marks it and the screen's poll notices. On the monthly
 * channel, the first package goes to billing and the fail page shows. Each test opens the screen
 * with the caller extras, presses keys and checks which parts of the layout are shown.
 * successWithin turns the timed poll into a bounded wait that reports whether success appeared,
 * and the back test checks that overlays close before the screen finishes with RESULT_CANCELED.
 */
package com.priritro.payment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.priritro.payment.R;
import com.priritro.tv.dldj.host.AppRunner;
import com.priritro.tv.dldj.host.Host;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class PaymentQyktActivityTest {

    private final Host host = new Host();

    /** The screen as the callers start it (VideoAuthActivity, UserInfoBouncedActivity, UserCenterFragment). */
    private PaymentQyktActivity open(String apkType, String channelType) {
        // entityId and gradeId go in as empty strings.
        return host.start(new Intent(host.context, PaymentQyktActivity.class)
                .putExtra("apkType", apkType).putExtra("channelType", channelType)
                .putExtra("JSESSIONID", host.session(channelType, apkType))
                .putExtra("packageName", "com.priritro.tv.dldj").putExtra("days", "0")
                .putExtra("orderFrom", "user").putExtra("entityId", "").putExtra("gradeId", ""));
    }

    private static boolean shown(Activity screen, int id) {
        // Expects the id to exist in the layout; isShown is also false when any parent is hidden.
        return screen.findViewById(id).isShown();
    }

    /** Lets the screen's order poll (every 2 s) run until the success page shows, or the time is up. */
    private boolean successWithin(Activity screen, long millis) throws InterruptedException {
        // Wall-clock deadline with a 200 ms sleep between settles: 3000 ms allows about 15 passes
        // and 10000 ms about 50.
        long end = System.currentTimeMillis() + millis;
        while (!shown(screen, R.id.payment_famous_doctor_success_layout) && System.currentTimeMillis() < end) {
            Thread.sleep(200);
            host.settle();
        }
        // Checked again after the loop, so a success that lands on the last pass still counts.
        return shown(screen, R.id.payment_famous_doctor_success_layout);
    }

    @Test
    public void qrOrderShowsSuccessOnlyOnceThePollSeesItPaid() throws InterruptedException {
        PaymentQyktActivity screen = open("qykt", "3jidi_dldj");
        // Focus starts on the first tile and right moves it to the second; left returns to the
        // first before ordering.
        assertEquals(R.id.pay_famous_doctor_iv_one, host.focused().getId());
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(R.id.pay_famous_doctor_iv_two, host.focused().getId());
        host.key(KeyEvent.KEYCODE_DPAD_LEFT);

        String before = BackendServer.lastOrderId();
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        String order = BackendServer.lastOrderId();
        // The centre press must create a new order on the server.
        assertNotEquals(before, order);
        assertEquals(true, shown(screen, R.id.payment_famous_doctor_qr_rl));
        // The QR panel shows the first package's price and name.
        assertEquals("30", ((TextView) screen.findViewById(R.id.payment_english_qr_money)).getText().toString());
        assertEquals("月卡", ((TextView) screen.findViewById(R.id.payment_english_qr_name)).getText().toString());
        // Three seconds span at least one 2 s poll, so an unpaid order must still not show
        // success.
        assertFalse(successWithin(screen, 3000));

        BackendServer.markPaid(order);
        // Once the order is marked paid, success gets up to 10 s to appear, and the package body
        // is then hidden.
        assertTrue(successWithin(screen, 10000));
        assertEquals(View.GONE, screen.findViewById(R.id.payment_famous_doctor_boby_layout).getVisibility());
    }

    @Test
    public void monthlyChannelHandsTheFirstPackageToBillingAndShowsItsFailure() {
        PaymentQyktActivity screen = open("qykt", "YunOS_by");
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        // On this channel a right press leaves focus on the first tile.
        assertEquals(R.id.pay_famous_doctor_iv_one, host.focused().getId());

        String before = BackendServer.lastOrderId();
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertNotEquals(before, BackendServer.lastOrderId());
        // Billing ends on the fail page with focus on its button. A centre press there places
        // another new order, which also ends on the fail page.
        assertEquals(true, shown(screen, R.id.payment_famous_doctor_fail_layout));
        assertEquals(View.GONE, screen.findViewById(R.id.payment_famous_doctor_success_layout).getVisibility());
        assertEquals(R.id.iv_payment_activity_pay_over_payment, host.focused().getId());

        before = BackendServer.lastOrderId();
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertNotEquals(before, BackendServer.lastOrderId());
        assertEquals(true, shown(screen, R.id.payment_famous_doctor_fail_layout));
    }

    @Test
    public void backClosesTheQrPanelOrHuanPayViewThenLeavesWithNoResult() {
        PaymentQyktActivity screen = open("qykt", "3jidi_dldj");
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(true, shown(screen, R.id.payment_famous_doctor_qr_rl));

        host.key(KeyEvent.KEYCODE_BACK);
        assertSame(screen, host.top());
        assertEquals(false, shown(screen, R.id.payment_famous_doctor_qr_rl));
        assertEquals(true, shown(screen, R.id.payment_famous_doctor_boby_layout));

        host.key(KeyEvent.KEYCODE_BACK);
        assertNull(host.top());
        // This screen leaves with RESULT_CANCELED rather than a custom result code.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());

        // The same two-step back sequence runs for the channel whose centre press opens the
        // in-screen pay view.
        screen = open("qykt", "HuanWang");
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(true, shown(screen, R.id.huanwang_pay_view));
        host.key(KeyEvent.KEYCODE_BACK);
        assertSame(screen, host.top());
        assertEquals(false, shown(screen, R.id.huanwang_pay_view));
        host.key(KeyEvent.KEYCODE_BACK);
        assertNull(host.top());
    }
}
