/*
 * Exercises the account SDK's sign-in screens as reached from a FunTV payment. choosePackage
 * starts PaymentOneQR_V2_Activity with FunTV extras and returns the sign-in dialog it raises. Each
 * of the first two tests follows one button of that dialog, and checks that leaving returns to the
 * payment screen without the success hint. BackendServer call counts are read before an action, so
 * only new calls count. The last test builds BaseActivity directly with Robolectric to check that
 * a recreation keeps the forgotten-password fragment and the typed phone number.
 */
package com.obrilor.sdk.internal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;

import com.obrilor.sdk.account1.R;
import com.priritro.payment.activity.PaymentOneQR_V2_Activity;
import com.priritro.tv.dldj.host.AppRunner;
import com.priritro.tv.dldj.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The bundled account SDK's screens, as a FunTV payment reaches them. */
@RunWith(AppRunner.class)
public class BaseActivityTest {

    private final Host host = new Host();

    /** A FunTV payment screen after choosing the first package: it asks how to sign in. */
    private AlertDialog choosePackage() {
        Activity screen = host.start(new Intent(host.context, PaymentOneQR_V2_Activity.class)
                .putExtra("apkType", "xxtbkt").putExtra("channelType", "FunTV")
                .putExtra("JSESSIONID", host.session("FunTV", "xxtbkt")).putExtra("days", "0").putExtra("number", 0)
                .putExtra("packageName", "com.priritro.tv.dldj").putExtra("orderFrom", "user"));
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        // On FunTV, choosing a package keeps the payment screen on top and shows a dialog instead
        // of starting a new screen; the cast expects that dialog to be an AlertDialog.
        assertSame(screen, host.top());
        return (AlertDialog) host.dialog();
    }

    /**
     * A missing succeed-hint view counts as not paid, as does one that exists but is hidden.
     */
    private static boolean paidShown(Activity payment) {
        View success = payment.findViewById(com.priritro.payment.R.id.iv_payment_activity_pay_succeed_hint);
        return success != null && success.isShown();
    }

    @Test
    public void accountSignInShowsThePhoneLoginAndBackLeavesTheOrderUnpaid() {
        AlertDialog dialog = choosePackage();
        Activity payment = host.top();
        // The negative button is the account sign-in choice; it opens the SDK's login screen on
        // top with focus in the username field.
        host.click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));

        Activity login = host.top();
        assertTrue(login instanceof BaseActivity);
        assertSame(login.findViewById(R.id.edittext_username), host.focused());
        assertTrue(login.findViewById(R.id.edittext_password).isShown());
        assertTrue(login.findViewById(R.id.register).isShown());
        // Only a phone number is typed, into the focused username field, so the empty password
        // fails the minimum-length check that the toast names.
        host.type("13800138000");
        host.click(login.findViewById(R.id.login));
        assertEquals("密码至少6位", ShadowToast.getTextOfLatestToast());

        // Back closes the login screen without signing in, so the same payment screen returns to
        // the top, still unpaid.
        host.key(KeyEvent.KEYCODE_BACK);
        assertSame(payment, host.top());
        assertFalse(paidShown(payment));
    }

    @Test
    public void guestSignInAsksTheSdkServerForItsKeyAndEndsUnpaid() throws InterruptedException {
        // The key endpoint's count is read first, so the loop below can wait for exactly one new
        // call, whatever earlier tests did.
        int asked = BackendServer.calls("/app/v1/key");
        AlertDialog dialog = choosePackage();
        Activity payment = host.top();

        // The neutral button is the guest sign-in choice.
        host.click(dialog.getButton(DialogInterface.BUTTON_NEUTRAL));
        // The SDK's worker thread may be one the host saw before, which it does not wait for.
        for (int i = 0; i < 50 && BackendServer.calls("/app/v1/key") == asked; i++) {
            // At most 50 tries 100 ms apart, about five seconds in all; each pass lets the host
            // settle before the count is checked again.
            Thread.sleep(100);
            host.settle();
        }

        // The key's answer is sealed with the SDK's blanked built-in key: the sign-in fails.
        assertEquals(asked + 1, BackendServer.calls("/app/v1/key"));
        assertSame(payment, host.top());
        assertFalse(paidShown(payment));
    }

    @Test
    public void theForgottenPasswordScreenOutlivesARecreationWithItsPhoneNumber() {
        // Built straight from Robolectric with the login type in the extra, rather than through a
        // payment, so the test controls recreation itself.
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class,
                new Intent(host.context, BaseActivity.class).putExtra(BaseActivity.EXTRA_EMPTY, BaseActivity.TYPE_LOGIN)).setup();
        ((TextView) controller.get().findViewById(R.id.edittext_username)).setText("13800138000");
        // The main looper is idled after the click so that the forgotten-password screen is in
        // place before recreation.
        controller.get().findViewById(R.id.pwd_forget).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Recreation destroys and rebuilds the activity from its saved state; idling again lets
        // the restored screen attach before the views are read.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one child means the restored screen was not added twice, and its phone field and
        // reset title must come back as they were before.
        assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.base_fragment_container)).getChildCount());
        assertEquals("13800138000", ((TextView) controller.get().findViewById(R.id.edittext_phone)).getText().toString());
        assertEquals(controller.get().getString(R.string.phone_bind_title_reset),
                ((TextView) controller.get().findViewById(R.id.phone_bind_title)).getText().toString());
    }
}
