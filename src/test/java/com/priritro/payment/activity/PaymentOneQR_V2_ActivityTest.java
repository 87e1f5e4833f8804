/*
 * Drives the two-tier payment screen under Robolectric through a shared Host, which starts the
 * activity from an intent, sends remote-control keys and reports focus and the top activity. The
 * tests call settle on it after sleeping, so the screen's timed and background work can land. Each
 * test opens the screen for one channel type with a session from host.session and walks one path:
 * focus and tile sizing, a QR order a poll finds paid, a billing-SDK unpaid answer and retry, SDK
 * and pay-service failures, a missing session, and back-key exits. Payment state sits in
 * BackendServer, whose lastOrderId, markPaid and per-path call counts the tests read and change
 * between key presses. Waits are bounded sleep-and-settle loops, because the order poll and SDK
 * calls run on timers or worker threads.
 */
package com.priritro.payment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import backend.BackendServer;

import com.priritro.payment.R;
import com.priritro.payment.manager.preference.PreferenceHelper;
import com.priritro.tv.dldj.host.AppRunner;
import com.priritro.tv.dldj.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppRunner.class)
public class PaymentOneQR_V2_ActivityTest {

    private final Host host = new Host();

    /** The screen as a caller opens it for an xxtbkt apk. */
    private Activity open(String channelType, String session) {
        // The session goes in as given, so the null passed by
        // withoutALoggedInSessionNoPaymentStarts reaches the screen as an empty JSESSIONID extra;
        // days is the string "0" while number is the int 0.
        return host.start(new Intent(host.context, PaymentOneQR_V2_Activity.class)
                .putExtra("apkType", "xxtbkt").putExtra("channelType", channelType)
                .putExtra("JSESSIONID", session).putExtra("days", "0").putExtra("number", 0)
                .putExtra("packageName", "com.priritro.tv.dldj").putExtra("orderFrom", "user"));
    }

    private Activity open(String channelType) {
        // The usual signed-in case, with a session the host gets for this channel and the xxtbkt
        // apk type.
        return open(channelType, host.session(channelType, "xxtbkt"));
    }

    private static boolean shown(Activity screen, int id) {
        View view = screen.findViewById(id);
        // An id absent from the current layout reads as hidden instead of throwing, so the success
        // and fail hints can be checked at any point.
        return view != null && view.isShown();
    }

    /** Settles until the screen's order poll (every 2 s) has shown the view. */
    private void awaitShown(Activity screen, int id) throws InterruptedException {
        // At most 50 passes of a 100 ms sleep plus a settle, about five seconds of sleeping, which
        // spans two 2 s poll rounds. The loop stops early once the view shows, and callers assert
        // afterwards, so a timeout still fails the test.
        for (int i = 0; i < 50 && !shown(screen, id); i++) {
            Thread.sleep(100);
            host.settle();
        }
    }

    @Test
    public void showsTheServersPackagesAndTheFocusEnlargesOne() {
        // The row holds one tile per package the server offers, and the first tile takes focus on
        // open.
        Activity screen = open("LeTV");
        ViewGroup row = (ViewGroup) screen.findViewById(R.id.activity_payment_one_qr_v2_product_lLayout);
        assertEquals(3, row.getChildCount());
        View first = row.getChildAt(0).findViewById(R.id.item_payment_v2_iv);
        View second = row.getChildAt(1).findViewById(R.id.item_payment_v2_iv);
        assertSame(first, host.focused());

        // Moving focus one tile right is what triggers the resize checked below.
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);

        assertSame(second, host.focused());
        // Widths are read from layout params, not measured sizes, so no layout pass is needed. The
        // newly focused tile takes the large width and the one it left drops back to the small
        // width.
        assertEquals(770, second.getLayoutParams().width);
        assertEquals(155, first.getLayoutParams().width);
    }

    @Test
    public void onAQrChannelEveryPackageShowsWholeBeforeAnOrder() {
        // On this QR channel no tile may be clipped before any order is placed.
        Activity screen = open("3jidi_hn");
        ViewGroup row = (ViewGroup) screen.findViewById(R.id.activity_payment_one_qr_v2_product_lLayout);
        assertEquals(3, row.getChildCount());
        for (int i = 0; i < row.getChildCount(); i++) {
            View tile = row.getChildAt(i).findViewById(R.id.item_payment_v2_iv);
            Rect shown = new Rect();
            // getGlobalVisibleRect is false when none of the tile is visible, and a visible width
            // equal to the tile's own width means nothing is cut off at either side.
            assertTrue(tile.getGlobalVisibleRect(shown));
            assertEquals(tile.getWidth(), shown.width());
        }
    }

    /**
     * NATIVE graphics mode makes drawing into the bitmap produce real pixels, which the pixel scan
     * below relies on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPackageTilesPictureCarriesAWordOnItsColour() {
        Activity screen = open("LeTV");
        ViewGroup row = (ViewGroup) screen.findViewById(R.id.activity_payment_one_qr_v2_product_lLayout);
        // The second tile's picture is drawn at its intrinsic size into a bitmap of the same size.
        Drawable picture = ((ImageView) row.getChildAt(1).findViewById(R.id.item_payment_v2_iv)).getDrawable();
        Bitmap drawn = Bitmap.createBitmap(picture.getIntrinsicWidth(), picture.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        picture.setBounds(0, 0, drawn.getWidth(), drawn.getHeight());
        picture.draw(new Canvas(drawn));

        // A plain picture differs from its corner only by the rounding of 16-bit colour; letters far more.
        int corner = drawn.getPixel(0, 0);
        // widest keeps the largest per-pixel sum of absolute red, green and blue differences from
        // the corner, ranging 0 to 765. For example, a corner of (200, 50, 50) against a white
        // letter pixel gives 55 + 205 + 205 = 465.
        int widest = 0;
        for (int x = 0; x < drawn.getWidth(); x++) {
            for (int y = 0; y < drawn.getHeight(); y++) {
                int pixel = drawn.getPixel(x, y);
                widest = Math.max(widest, Math.abs(Color.red(pixel) - Color.red(corner))
                        + Math.abs(Color.green(pixel) - Color.green(corner)) + Math.abs(Color.blue(pixel) - Color.blue(corner)));
            }
        }
        // 16-bit rounding moves red or blue by under 8 and green by under 4, a sum below 20, so
        // only drawn text can pass 100.
        assertTrue(widest > 100);
    }

    @Test
    public void qrOrderWaitsUnpaidAndShowsSuccessOnceThePollFindsItPaid() throws InterruptedException {
        Activity screen = open("3jidi_hn");
        // A centre press on the first, focused package places an order, and on this channel the QR
        // panel opens at once.
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);

        assertTrue(shown(screen, R.id.payment_qr_rl));
        // One settle while the order is still unpaid must not bring up the success hint.
        host.settle();
        assertFalse(shown(screen, R.id.iv_payment_activity_pay_succeed_hint));

        // Marking the most recent order paid on the server is the change the screen's poll has to
        // notice.
        BackendServer.markPaid(BackendServer.lastOrderId());
        awaitShown(screen, R.id.iv_payment_activity_pay_succeed_hint);

        assertTrue(shown(screen, R.id.iv_payment_activity_pay_succeed_hint));
        assertFalse(shown(screen, R.id.payment_qr_rl));
        // After success, focus moves to the register button on the success page.
        assertSame(screen.findViewById(R.id.iv_payment_activity_pay_succeed_register), host.focused());
    }

    @Test
    public void aPaidYearPackageAsksForThePrizePhoneNumber() throws InterruptedException {
        Activity screen = open("3jidi_hn");
        // Two right presses reach the third package, the year package whose payment then asks for
        // a phone number.
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        BackendServer.markPaid(BackendServer.lastOrderId());
        awaitShown(screen, R.id.et_pay_activity_phone);

        assertSame(screen.findViewById(R.id.et_pay_activity_phone), host.focused());
        // The number is typed into the focused phone field, then confirmed with the tick button
        // and the positive button of the dialog that follows.
        host.type("13800138000");
        host.click(screen.findViewById(R.id.iv_pay_activity_true));
        // The confirm dialog has no owner activity, so Host.dialog() does not see it.
        host.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));

        // Confirming stores the number under the phoneNumber preference and starts the register
        // screen.
        assertEquals("13800138000", PreferenceHelper.get(host.context, "phoneNumber", ""));
        assertTrue(host.top() instanceof UserRegisterActivity2);
    }

    @Test
    public void billingSdkAnswersUnpaidAndTheFailPageShows() {
        Activity screen = open("ShaFa");
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        // The ShaFa SDK's pay screen opens; leaving it answers unpaid (12).
        host.key(KeyEvent.KEYCODE_BACK);

        // The unpaid answer shows only the fail page, with focus on the button a further centre
        // press acts on.
        assertTrue(shown(screen, R.id.iv_payment_activity_pay_fail_hint));
        assertFalse(shown(screen, R.id.iv_payment_activity_pay_succeed_hint));
        assertSame(screen.findViewById(R.id.iv_payment_activity_pay_over_payment), host.focused());
    }

    @Test
    public void aRetryFromTheFailPageThatIsPaidShowsTheSuccessPageAlone() throws InterruptedException {
        Activity screen = open("ShaFa");
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        host.key(KeyEvent.KEYCODE_BACK);
        // Back answers unpaid as in the test above, and this centre press on the fail page's
        // focused button retries the payment.
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        // In the ShaFa pay screen again: the first way's QR code, which the user pays.
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        // The retry's order is the last one created, so marking it paid stands for the user paying
        // by QR.
        BackendServer.markPaid(BackendServer.lastOrderId());
        awaitShown(screen, R.id.iv_payment_activity_pay_succeed_hint);

        assertTrue(shown(screen, R.id.iv_payment_activity_pay_succeed_hint));
        // The fail page from the first attempt must be gone, not left showing beside the success
        // page.
        assertFalse(shown(screen, R.id.iv_payment_activity_pay_fail_hint));
    }

    /** Settles until the server has had the call, which the SDK makes on a worker thread. */
    private void awaitCalls(String path, int count) throws InterruptedException {
        // Same bound as awaitShown, about five seconds of sleeping at most. The count is compared
        // as at least, so extra calls also end the wait.
        for (int i = 0; i < 50 && BackendServer.calls(path) < count; i++) {
            Thread.sleep(100);
            host.settle();
        }
    }

    @Test
    public void besTvPaymentWithNoSignedInUserIsReportedFailedToTheSdkServerAndTheScreen() throws InterruptedException {
        // Call counts accumulate across the whole run, so the test takes them before opening and
        // compares only the increases.
        int started = BackendServer.calls("/report/paystart");
        int completed = BackendServer.calls("/report/paycomplete");
        Activity screen = open("bestv");
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);

        // The wait is keyed on paycomplete; afterwards paystart and paycomplete must each have
        // risen by exactly one.
        awaitCalls("/report/paycomplete", completed + 1);
        assertEquals(started + 1, BackendServer.calls("/report/paystart"));
        assertEquals(completed + 1, BackendServer.calls("/report/paycomplete"));
        // The SDK failure reaches the user as this toast, while the payment screen stays on top
        // with no success hint.
        assertEquals("支付初始化失败:用户未登录", ShadowToast.getTextOfLatestToast());
        assertSame(screen, host.top());
        assertFalse(shown(screen, R.id.iv_payment_activity_pay_succeed_hint));
    }

    @Test
    public void lenovoPaymentBindsTheDevicesPayServiceThroughThePayClientAndItsSignInFails() {
        Activity screen = open("LenovoSTV");
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);

        // The pay client asks for the device's Lenovo pay services, which this device lacks.
        assertEquals(2, shadowOf((Application) host.context).getBoundServiceConnections().size());
        // The sign-in failure is reported as a toast, and the payment screen stays on top.
        assertEquals("联想账号服务不可用", ShadowToast.getTextOfLatestToast());
        assertSame(screen, host.top());
        assertFalse(shown(screen, R.id.iv_payment_activity_pay_succeed_hint));
    }

    @Test
    public void withoutALoggedInSessionNoPaymentStarts() {
        // A null session stands for a user who is not signed in.
        Activity screen = open("ShaFa", null);
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);

        // The centre press only shows an order-error toast: the fail page stays hidden and the
        // package row remains, so no payment flow began.
        assertEquals("订单异常!", ShadowToast.getTextOfLatestToast());
        assertSame(screen, host.top());
        assertFalse(shown(screen, R.id.iv_payment_activity_pay_fail_hint));
        assertTrue(shown(screen, R.id.activity_payment_one_qr_v2_product_lLayout));
    }

    @Test
    public void backHidesTheQrPanelThenLeavesWithMinus1000() {
        Activity screen = open("3jidi_hn");
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);

        // The first back press only hides the QR panel and leaves the screen open.
        host.key(KeyEvent.KEYCODE_BACK);
        assertFalse(shown(screen, R.id.payment_qr_rl));
        assertSame(screen, host.top());

        // The second back press finishes the screen with result code -1000 and sends a
        // payment_activity_back broadcast. get(0) means this must be the first broadcast the
        // application sent in this test.
        host.key(KeyEvent.KEYCODE_BACK);
        assertNull(host.top());
        assertEquals(-1000, shadowOf(screen).getResultCode());
        assertEquals("payment_activity_back",
                shadowOf((Application) host.context).getBroadcastIntents().get(0).getAction());
    }
}
