/*
 * Covers PaymentFamousDoctorActivity for apk type jkmy across three channels. The first channel's
 * SDK reports the system unsupported after the order; the second opens its own pay screen, which
 * answers unpaid and leads to a fail page with a pay-again button; the third shows an in-screen
 * pay view that Back closes. open() writes the preferences the screen reads, starts it with the
 * callers' extras and a session, and presses Left so every test counts its D-pad steps from Back.
 * The server's last order id shows whether a new order was made.
 */
package com.priritro.payment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.priritro.payment.R;
import com.priritro.payment.manager.preference.PreferenceHelper;
import com.priritro.tv.dldj.host.AppRunner;
import com.priritro.tv.dldj.host.Host;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppRunner.class)
public class PaymentFamousDoctorActivityTest {

    private final Host host = new Host();

    /**
     * The screen as the callers open it for apkType "jkmy". It takes apkType and channelType from
     * the prefs the app's start writes, not from the extras.
     */
    private PaymentFamousDoctorActivity open(String channelType) {
        PreferenceHelper.put(host.context, "apk_type", "jkmy");
        PreferenceHelper.put(host.context, "channel_type", channelType);
        PaymentFamousDoctorActivity screen = host.start(new Intent(host.context, PaymentFamousDoctorActivity.class)
                .putExtra("apkType", "jkmy").putExtra("channelType", channelType)
                .putExtra("JSESSIONID", host.session(channelType, "jkmy"))
                .putExtra("number", 0).putExtra("packageName", "com.priritro.tv.dldj")
                .putExtra("days", "0").putExtra("orderFrom", "user_center").putExtra("entityId", ""));
        // The first package has the focus, or Back when the price list came before the window was
        // shown; Left leaves it on Back either way.
        host.key(KeyEvent.KEYCODE_DPAD_LEFT);
        return screen;
    }

    private static int visibility(Activity screen, int id) {
        return screen.findViewById(id).getVisibility();
    }

    @Test
    public void choosingAPackageOrdersItAndTheChannelSdksAnswerUnpaid() {
        PaymentFamousDoctorActivity screen = open("LeTV");

        // From Back, one press of Right reaches the first package and a second press reaches the
        // second.
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(R.id.pay_famous_doctor_iv_one, host.focused().getId());
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(R.id.pay_famous_doctor_iv_two, host.focused().getId());
        String before = BackendServer.lastOrderId();
        // Centre orders the focused package, and the screen puts that package's name and price in
        // the QR fields.
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);

        // An order of the server's second package; the XiaoMi stand-in answers "unsupported".
        assertNotEquals(before, BackendServer.lastOrderId());
        // These values are the server's second package: its name and a price of 80.
        assertEquals("季卡", ((TextView) screen.findViewById(R.id.payment_english_qr_name)).getText().toString());
        assertEquals("80", ((TextView) screen.findViewById(R.id.payment_english_qr_money)).getText().toString());
        // The toast is the channel SDK's answer; the body stays shown and success stays hidden, so
        // an unpaid answer does not close the screen.
        assertEquals("电视/系统版本不支持,请升级系统", ShadowToast.getTextOfLatestToast());
        assertSame(screen, host.top());
        assertEquals(View.VISIBLE, visibility(screen, R.id.payment_famous_doctor_boby_layout));
        assertEquals(View.GONE, visibility(screen, R.id.payment_famous_doctor_success_layout));
    }

    @Test
    public void shaFaFailureShowsTheFailPageWhoseButtonOrdersAgain() {
        // This channel's SDK opens a pay screen of its own.
        PaymentFamousDoctorActivity screen = open("ShaFa");

        // Right then Centre orders the first package, since the focus started on Back.
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        // The ShaFa SDK's pay screen opens; leaving it answers unpaid (12).
        host.key(KeyEvent.KEYCODE_BACK);
        // The unpaid answer (12) brings up the fail layout, with focus on its pay-again button.
        assertEquals(View.VISIBLE, visibility(screen, R.id.payment_famous_doctor_fail_layout));
        assertEquals(R.id.iv_payment_famous_doctor_pay_over_payment, host.focused().getId());
        // The first order's id is kept so the retry can be seen making a new one.
        String first = BackendServer.lastOrderId();

        // Centre on pay-again orders again, and Back leaves the SDK's pay screen unpaid a second
        // time, so the fail page returns.
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        host.key(KeyEvent.KEYCODE_BACK);
        assertNotEquals(first, BackendServer.lastOrderId());
        assertEquals(View.VISIBLE, visibility(screen, R.id.payment_famous_doctor_fail_layout));
        assertEquals(View.GONE, visibility(screen, R.id.payment_famous_doctor_success_layout));
    }

    @Test
    public void backClosesTheHuanPayViewThenLeavesWithNoResult() {
        // This channel shows its pay view inside the screen instead of in a separate activity.
        PaymentFamousDoctorActivity screen = open("HuanWang");

        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(View.VISIBLE, visibility(screen, R.id.huanwang_pay_view));

        // The first press of Back hides only the pay view.
        host.key(KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, visibility(screen, R.id.huanwang_pay_view));
        assertSame(screen, host.top());

        // The second press of Back finishes the screen with no result set, which reads as
        // RESULT_CANCELED.
        host.key(KeyEvent.KEYCODE_BACK);
        assertNull(host.top());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }
}
