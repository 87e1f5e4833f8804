/*
 * Covers PaymentEnglishActivity: package images loaded from the server, D-pad focus between them,
 * an order through a channel that reports failure, a QR order whose success page appears once the
 * server marks it paid, and Back closing the QR panel before the screen. open() writes apk_type
 * and channel_type to the preferences and also passes them as extras with a fresh session, so both
 * sources agree. The QR test relies on the screen polling the order every 2 s, which
 * pollUntilShown drives with real sleeps and host.settle().
 */
package com.priritro.payment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import backend.BackendServer;

import com.priritro.payment.R;
import com.priritro.payment.manager.preference.PreferenceHelper;
import com.priritro.tv.dldj.host.AppRunner;
import com.priritro.tv.dldj.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppRunner.class)
public class PaymentEnglishActivityTest {

    private final Host host = new Host();

    /**
     * The screen as callers open it for apkType xxyy_tbdc. It reads apk_type and channel_type
     * from the preferences, which the app's start writes.
     */
    private PaymentEnglishActivity open(String channel) {
        PreferenceHelper.put(host.context, "apk_type", "xxyy_tbdc");
        PreferenceHelper.put(host.context, "channel_type", channel);
        // days is sent as a String and number as an int, so the screen must read them with those
        // types.
        return host.start(new Intent(host.context, PaymentEnglishActivity.class)
                .putExtra("apkType", "xxyy_tbdc").putExtra("channelType", channel)
                .putExtra("JSESSIONID", host.session(channel, "xxyy_tbdc"))
                .putExtra("days", "0").putExtra("number", 0));
    }

    /** Lets the screen's order poll (every 2 s) run until the view shows, for at most 8 s. */
    private void pollUntilShown(View view) throws InterruptedException {
        // The loop ends once the view shows or 8000 ms pass, which at 200 ms a step is about 40
        // steps, enough for several 2 s polls. On timeout it returns quietly, so the caller's own
        // assertion reports the failure.
        for (long end = System.currentTimeMillis() + 8000; !view.isShown() && System.currentTimeMillis() < end; ) {
            Thread.sleep(200);
            host.settle();
        }
    }

    @Test
    public void showsTheServersPackagesAndMovesBetweenThem() {
        PaymentEnglishActivity screen = open("LeTV");
        ImageView one = (ImageView) screen.findViewById(R.id.pay_english_iv_one);
        ImageView two = (ImageView) screen.findViewById(R.id.pay_english_iv_two);

        // Two presses of Right are needed to reach the second image from where the focus starts.
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertSame(two, host.focused());
        host.key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertSame(one, host.focused());

        // The drawables are checked after the key presses, by which time the images from the
        // server are set.
        assertNotNull(one.getDrawable());
        assertNotNull(two.getDrawable());
    }

    @Test
    public void letvOrderGoesToTheChannelWhichDoesNotPay() {
        PaymentEnglishActivity screen = open("LeTV");
        String before = BackendServer.lastOrderId();

        // A click on the second package orders it at once; a new last order id shows the server
        // received the order.
        host.click(screen.findViewById(R.id.pay_english_iv_two));

        assertNotEquals(before, BackendServer.lastOrderId());
        // The channel's failure shows only as a toast starting with this text; the success layout
        // stays hidden and the screen stays open.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("登录失败"));
        assertEquals(View.GONE, screen.findViewById(R.id.payment_english_success_layout).getVisibility());
        assertSame(screen, host.top());
    }

    @Test
    public void qrOrderShowsItsCodeAndSucceedsOncePaid() throws InterruptedException {
        // This channel shows a QR code on the screen rather than handing payment to a channel SDK.
        PaymentEnglishActivity screen = open("3jidi_BeeMK");
        View success = screen.findViewById(R.id.payment_english_success_layout);

        host.click(screen.findViewById(R.id.pay_english_iv_one));

        assertTrue(screen.findViewById(R.id.payment_english_qr_rl).isShown());
        assertNotNull(((ImageView) screen.findViewById(R.id.payment_english_qr_iv)).getDrawable());
        // 30 and the name are the first package's price and name as the server sends them.
        assertEquals("30", ((TextView) screen.findViewById(R.id.payment_english_qr_money)).getText().toString());
        assertEquals("月卡", ((TextView) screen.findViewById(R.id.payment_english_qr_name)).getText().toString());
        // Waiting past one 2 s poll while the order is unpaid shows that the poll alone does not
        // open the success page.
        Thread.sleep(2500);
        host.settle();
        assertEquals(View.GONE, success.getVisibility());

        // Once the order is paid, a later poll shows success, hides the QR panel and moves focus
        // to the login button.
        BackendServer.markPaid(BackendServer.lastOrderId());
        pollUntilShown(success);

        assertTrue(success.isShown());
        assertEquals(View.GONE, screen.findViewById(R.id.payment_english_qr_rl).getVisibility());
        assertSame(screen.findViewById(R.id.iv_payment_english_login), host.focused());
    }

    @Test
    public void backClosesTheQrPanelThenLeavesWithNoResult() {
        PaymentEnglishActivity screen = open("3jidi_BeeMK");
        host.click(screen.findViewById(R.id.pay_english_iv_one));

        // The first press of Back only hides the QR panel and keeps the screen on top.
        host.key(KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, screen.findViewById(R.id.payment_english_qr_rl).getVisibility());
        assertSame(screen, host.top());

        // The second press of Back finishes the screen without setting a result, so the code reads
        // RESULT_CANCELED.
        host.key(KeyEvent.KEYCODE_BACK);
        assertNull(host.top());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }
}
