/*
 * Drives the list-based payment screen through Host with a dldj session, reading the packages the
 * backend serves from its ListView. The tests cover moving through the list, a package list
 * missing its own package, ordering while unpaid and paying again, a paid answer delivered to
 * onActivityResult, and back-key exits from the in-screen pay view. BackendServer.lastOrderId
 * shows whether a centre press created an order. A LocalBroadcastManager receiver catches what the
 * screen tells the rest of the app after a payment.
 */
package com.priritro.payment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.priritro.payment.R;
import com.priritro.payment.manager.preference.PreferenceHelper;
import com.priritro.payment.pojo.SetPriceRes;
import com.priritro.tv.dldj.host.AppRunner;
import com.priritro.tv.dldj.host.Host;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class PaymentPolymerizeActivityTest {

    private final Host host = new Host();

    /** Started as the user centre starts it. */
    private PaymentPolymerizeActivity open(String channelType) {
        // packageName here is the test app's own package, not the fixed package name the QR
        // screens are given.
        return host.start(new Intent(host.context, PaymentPolymerizeActivity.class)
                .putExtra("apkType", "dldj").putExtra("channelType", channelType)
                .putExtra("JSESSIONID", host.session(channelType, "dldj"))
                .putExtra("number", 0).putExtra("packageName", host.context.getPackageName())
                .putExtra("days", "0"));
    }

    @Test
    public void showsTheServersPackagesAndMovesBetweenThem() {
        PaymentPolymerizeActivity screen = open("LeTV");
        ListView list = (ListView) screen.findViewById(R.id.payment_polymerize_lsitview);

        // Three rows come back, the third carrying apk id v2_set_apk_1_3, and the list itself
        // holds focus on open.
        assertEquals(3, list.getCount());
        assertEquals("v2_set_apk_1_3", ((SetPriceRes) list.getItemAtPosition(2)).getApk().getId());
        assertSame(list, host.focused());

        // Down moves the selection to 1, and up brings it back to 0.
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(1, list.getSelectedItemPosition());
        host.key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(0, list.getSelectedItemPosition());
    }

    @Test
    public void aPackageListWithoutItsOwnPackageLeavesTheOthersShown() {
        // dsmm_tc's first package is only a list (stubs/data/prices.json), as the user centres read it.
        PaymentPolymerizeActivity screen = host.start(new Intent(host.context, PaymentPolymerizeActivity.class)
                .putExtra("apkType", "dsmm_tc").putExtra("channelType", "LeTV")
                .putExtra("JSESSIONID", host.session("LeTV", "dsmm_tc")).putExtra("number", 0).putExtra("days", "0"));
        ListView list = (ListView) screen.findViewById(R.id.payment_polymerize_lsitview);

        // Only one row is listed, the entry with id v2_set_apk_2_2, which is what remains once the
        // entry without its own package is left out; no packageName extra is passed.
        assertEquals(1, list.getCount());
        assertEquals("v2_set_apk_2_2", ((SetPriceRes) list.getItemAtPosition(0)).getApk().getId());
    }

    @Test
    public void choosingAPackageOrdersItAndShowsTheFailPageWhileUnpaid() {
        PaymentPolymerizeActivity screen = open("LeTV");

        // Down then centre orders the second package; a non-null last order id shows the order
        // reached the server.
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);

        String order = BackendServer.lastOrderId();
        assertNotNull(order);
        assertEquals("季卡", ((TextView) screen.findViewById(R.id.payment_english_qr_name)).getText().toString());
        // While unpaid, the fail page shows and the success page is gone, with focus on the button
        // that pays again.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.payment_famous_doctor_fail_layout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.payment_famous_doctor_success_layout).getVisibility());
        assertSame(screen.findViewById(R.id.iv_payment_activity_pay_over_payment), host.focused());

        // Pay again: a new order for the same package.
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        // The repeat press must create a different order id, and success stays hidden.
        assertNotEquals(order, BackendServer.lastOrderId());
        assertEquals(View.GONE, screen.findViewById(R.id.payment_famous_doctor_success_layout).getVisibility());
    }

    @Test
    public void aPaidOrderShowsSuccessAndTellsTheApp() {
        // Collects every LocalBroadcastManager broadcast with action policy; the list is final so
        // the anonymous receiver can add to it.
        final List<Intent> policies = new ArrayList<Intent>();
        LocalBroadcastManager.getInstance(host.context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                policies.add(intent);
            }
        }, new IntentFilter("policy"));
        PaymentPolymerizeActivity screen = open("LeTV");
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);

        // The channel's cashier (started for request 1000) answers that the user paid.
        screen.onActivityResult(1000, Activity.RESULT_OK, new Intent().putExtra("back", 1));
        // The settle lets work started by the result run before the checks.
        host.settle();

        assertEquals(View.VISIBLE, screen.findViewById(R.id.payment_famous_doctor_success_layout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.payment_famous_doctor_fail_layout).getVisibility());
        // The default of -1 tells a missing days preference from a stored one; the expected 0
        // matches the days extra passed on open.
        assertEquals(0, PreferenceHelper.get(host.context, "days", -1));
        // At least one policy broadcast must have been received.
        assertFalse(policies.isEmpty());
    }

    @Test
    public void backClosesTheHuanPayPageThenLeavesWithMinus1000() {
        PaymentPolymerizeActivity screen = open("HuanWang");
        // On this channel, centre opens the pay view inside the screen.
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        View huanPay = screen.findViewById(R.id.huanwang_pay_view);
        assertEquals(View.VISIBLE, huanPay.getVisibility());

        // The first back press hides that view and keeps the screen on top; a second back press
        // finishes it with result code -1000.
        host.key(KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, huanPay.getVisibility());
        assertSame(screen, host.top());

        host.key(KeyEvent.KEYCODE_BACK);
        assertNull(host.top());
        assertEquals(-1000, shadowOf(screen).getResultCode());
    }
}
