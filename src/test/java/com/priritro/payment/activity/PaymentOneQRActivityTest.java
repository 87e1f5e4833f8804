/*
 * Covers PaymentOneQRActivity for apk type dldj. The tests order a package through a channel that
 * answers unpaid and deliver a paid retry through onActivityResult for request 1000. They also
 * order the sub-package that Down chooses on the last package, send input before the price list
 * arrives, and press Back with the in-screen pay view open. open() gives the first package image
 * focus by hand. The swipe test stops BackendServer so no prices arrive, and restarts it in
 * finally.
 */
package com.priritro.payment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.priritro.payment.R;
import com.priritro.tv.dldj.host.AppRunner;
import com.priritro.tv.dldj.host.Host;

import java.io.IOException;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

import backend.BackendServer;

@RunWith(AppRunner.class)
public class PaymentOneQRActivityTest {

    private final Host host = new Host();

    private PaymentOneQRActivity open(String channelType) {
        PaymentOneQRActivity screen = host.start(new Intent(host.context, PaymentOneQRActivity.class)
                .putExtra("apkType", "dldj").putExtra("channelType", channelType)
                .putExtra("JSESSIONID", host.session(channelType, "dldj"))
                .putExtra("packageName", "com.priritro.tv.dldj").putExtra("days", "0"));
        // The layout's <requestFocus/>, which a device applies and Robolectric does not.
        screen.findViewById(R.id.riv_payment_activity_current_image).requestFocus();
        return screen;
    }

    @Test
    public void ordersTheChosenPackageAndShowsFailWhenTheChannelAnswersUnpaid() {
        PaymentOneQRActivity screen = open("LeTV");
        ImageView current = (ImageView) screen.findViewById(R.id.riv_payment_activity_current_image);
        assertNotNull(current.getDrawable());

        // Right leaves the focus on the same image; the Centre below orders whatever package that
        // image then shows.
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertSame(current, host.focused());
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);

        assertEquals("季卡", ((TextView) screen.findViewById(R.id.payment_english_qr_name)).getText().toString());
        // A non-null last order id shows the order reached the server.
        assertNotNull(BackendServer.lastOrderId());
        // Focus on the pay-over button marks the fail page.
        assertSame(screen.findViewById(R.id.iv_payment_activity_pay_over_payment), host.focused());
        // findViewById returns null because the succeed hint is not in the view tree at all on the
        // fail page.
        assertNull(screen.findViewById(R.id.iv_payment_activity_pay_succeed_hint));
        assertSame(screen, host.top());
    }

    @Test
    public void aRetryFromTheFailPageThatIsPaidShowsTheSuccessPageAlone() {
        PaymentOneQRActivity screen = open("LeTV");
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertSame(screen.findViewById(R.id.iv_payment_activity_pay_over_payment), host.focused());

        // Centre on the fail page's button starts the retry; its result for request 1000 is
        // delivered to the screen directly below.
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        // The channel's cashier (started for request 1000) answers that the user paid.
        screen.onActivityResult(1000, Activity.RESULT_OK, new Intent().putExtra("back", 1));
        host.settle();

        // After a paid result only the succeed hint shows, and the fail hint is hidden rather than
        // left underneath.
        assertTrue(screen.findViewById(R.id.iv_payment_activity_pay_succeed_hint).isShown());
        assertFalse(screen.findViewById(R.id.iv_payment_activity_pay_fail_hint).isShown());
    }

    @Test
    public void okOnTheLastPackageOrdersTheSubPackageThatDownChose() {
        PaymentOneQRActivity screen = open("LeTV");
        // Left reaches the last package, and Down on it picks a sub-package, which Centre then
        // orders; its name carries a second part after the dot.
        host.key(KeyEvent.KEYCODE_DPAD_LEFT);
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);

        assertEquals("年卡·数学", ((TextView) screen.findViewById(R.id.payment_english_qr_name)).getText().toString());
    }

    @Test
    public void aSwipeOrOkBeforeThePricesCameLeavesTheScreenAsItIs() throws IOException {
        // With the server stopped the price list never comes, so the swipe and the Centre press
        // meet a screen with no packages.
        BackendServer.stop();
        try {
            PaymentOneQRActivity screen = open("LeTV");
            View packages = screen.findViewById(R.id.ll_payment_activity_xuanze_package);
            // All three touch events share t as their down time, with event times 0, 50 and 100 ms
            // after it.
            long t = SystemClock.uptimeMillis();
            // across the next package's picture, which takes no touch of its own
            packages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1300, 280, 0));
            // The move goes from x 1300 to x 1000 at the same y, a 300-pixel swipe to the left.
            packages.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 1000, 280, 0));
            packages.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 1000, 280, 0));
            // Centre with no prices must neither order nor close; the screen stays on top.
            host.key(KeyEvent.KEYCODE_DPAD_CENTER);
            assertSame(screen, host.top());
        } finally {
            // Restarted in finally so the server runs again even when an assertion above fails.
            BackendServer.start();
        }
    }

    @Test
    public void backClosesTheHuanPayViewThenLeavesWithMinus1000() {
        PaymentOneQRActivity screen = open("HuanWang");
        // Centre on the first package with this channel opens its in-screen pay view.
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        View huanPay = screen.findViewById(R.id.huanwang_pay_view);
        assertEquals(View.VISIBLE, huanPay.getVisibility());

        host.key(KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, huanPay.getVisibility());
        assertSame(screen, host.top());

        // The second press of Back finishes the screen with result code -1000 rather than
        // RESULT_CANCELED.
        host.key(KeyEvent.KEYCODE_BACK);
        assertNull(host.top());
        assertEquals(-1000, shadowOf(screen).getResultCode());
        List<Intent> sent = shadowOf((Application) host.context).getBroadcastIntents();
        // Only the most recent broadcast is checked: its action must be payment_activity_back, and
        // earlier broadcasts do not matter.
        assertTrue(!sent.isEmpty() && "payment_activity_back".equals(sent.get(sent.size() - 1).getAction()));
    }
}
