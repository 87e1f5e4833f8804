/*
 * Covers PaymentGjb_V2_Activity as the user centre opens it for apk type dldj. The tests check the
 * three package images from the server and focus moving with a widened focused image. They also
 * check an order through a channel that reports unsupported, a channel SDK answer of unpaid that
 * leads to a fail page and a second order, and Back closing an in-screen pay view before the
 * screen. open() writes no preferences; it passes apkType, channelType and a session as extras
 * only. Each test judges the outcome by which layouts are visible and whether the server's last
 * order id changed.
 */
package com.priritro.payment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.priritro.payment.R;
import com.priritro.tv.dldj.host.AppRunner;
import com.priritro.tv.dldj.host.Host;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppRunner.class)
public class PaymentGjb_V2_ActivityTest {

    private final Host host = new Host();

    /** The screen as the user centre opens it. */
    private PaymentGjb_V2_Activity open(String channelType) {
        return host.start(new Intent(host.context, PaymentGjb_V2_Activity.class)
                .putExtra("apkType", "dldj").putExtra("channelType", channelType)
                .putExtra("JSESSIONID", host.session(channelType, "dldj"))
                .putExtra("number", 0).putExtra("packageName", "").putExtra("days", "0")
                .putExtra("orderFrom", "user").putExtra("entityId", "").putExtra("gradeId", ""));
    }

    /**
     * Reads the width from the layout params, the size the screen set, not the measured width.
     */
    private static int width(Activity screen, int id) {
        return screen.findViewById(id).getLayoutParams().width;
    }

    @Test
    public void showsTheServersPackagesAndMovesTheFocus() {
        PaymentGjb_V2_Activity screen = open("LeTV");

        assertNotNull(((ImageView) screen.findViewById(R.id.pay_famous_doctor_iv_one)).getDrawable());
        assertNotNull(((ImageView) screen.findViewById(R.id.pay_famous_doctor_iv_two)).getDrawable());
        assertNotNull(((ImageView) screen.findViewById(R.id.pay_famous_doctor_iv_three)).getDrawable());
        // Here the first image has the focus on start, so one press of Right reaches the second.
        assertEquals(R.id.pay_famous_doctor_iv_one, host.focused().getId());

        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);

        assertEquals(R.id.pay_famous_doctor_iv_two, host.focused().getId());
        // The focused image is set 579 wide and the other 289, about half, so the focus is shown
        // by size.
        assertEquals(579, width(screen, R.id.pay_famous_doctor_iv_two));
        assertEquals(289, width(screen, R.id.pay_famous_doctor_iv_one));
    }

    @Test
    public void choosingAPackageOrdersItAndTheChannelLeavesItUnpaid() {
        PaymentGjb_V2_Activity screen = open("LeTV");
        String before = BackendServer.lastOrderId();

        // Right then Centre orders the second package.
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);

        assertNotEquals(before, BackendServer.lastOrderId());
        // The channel's answer is this toast; the body stays shown and success stays hidden.
        assertEquals("电视/系统版本不支持,请升级系统", ShadowToast.getTextOfLatestToast());
        assertSame(screen, host.top());
        assertEquals(View.GONE, screen.findViewById(R.id.payment_gjb_success_layout).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.payment_famous_doctor_boby_layout).getVisibility());
    }

    @Test
    public void aRefusedPaymentShowsTheFailPageAndPayAgainOrdersAgain() {
        PaymentGjb_V2_Activity screen = open("ShaFa");

        // With focus on the first image, Centre orders it at once.
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        // The ShaFa SDK's pay screen opens; leaving it answers unpaid (12).
        host.key(KeyEvent.KEYCODE_BACK);
        // Taken after the first order and its unpaid answer, so the retry must produce a different
        // id.
        String first = BackendServer.lastOrderId();

        assertEquals(View.VISIBLE, screen.findViewById(R.id.payment_gjb_fail_layout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.payment_gjb_success_layout).getVisibility());
        // Focus moves to the fail page's pay-again button, so the Centre below presses it.
        assertEquals(R.id.iv_pay_fail_over_payment, host.focused().getId());

        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        // Back leaves the SDK's pay screen again, unpaid, and the fail page stays.
        host.key(KeyEvent.KEYCODE_BACK);

        assertNotEquals(first, BackendServer.lastOrderId());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.payment_gjb_fail_layout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.payment_gjb_success_layout).getVisibility());
    }

    @Test
    public void backClosesTheHuanPayViewThenLeavesTheScreen() {
        PaymentGjb_V2_Activity screen = open("HuanWang");

        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.huanwang_pay_view).getVisibility());

        // The first press of Back hides only the pay view and keeps the screen on top.
        host.key(KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, screen.findViewById(R.id.huanwang_pay_view).getVisibility());
        assertSame(screen, host.top());

        // The second press of Back finishes the screen with no result set, which reads as
        // RESULT_CANCELED.
        host.key(KeyEvent.KEYCODE_BACK);
        assertNull(host.top());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }
}
