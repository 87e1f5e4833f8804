/*
 * Opens the phone-channel payment screen with a dldj session and orders the second of its three
 * listed packages. While unpaid, the screen shows a QR image and stays on top. Once BackendServer
 * marks that order paid and the host settles, the screen must finish with result code 1.
 */
package com.priritro.payment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import backend.BackendServer;

import com.priritro.payment.R;
import com.priritro.tv.dldj.host.AppRunner;
import com.priritro.tv.dldj.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class PhonePaymentActivityTest {

    private final Host host = new Host();

    private Activity open() {
        return host.start(new Intent(host.context, PhonePaymentActivity.class)
                .putExtra("apkType", "dldj").putExtra("channelType", "3jidi_phone_cm")
                .putExtra("JSESSIONID", host.session("3jidi_phone_cm", "dldj")).putExtra("days", "0"));
    }

    @Test
    public void ordersTheChosenPackageAndClosesWhenItIsPaid() {
        Activity screen = open();
        ListView list = (ListView) screen.findViewById(R.id.lv_phone_payment_product);
        assertEquals(3, list.getCount());

        // Down then centre chooses the second package and places the order that lastOrderId
        // returns below.
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);

        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_phone_payment_qr).getVisibility());
        assertSame(screen, host.top());

        BackendServer.markPaid(BackendServer.lastOrderId());
        // The screen gets 2500 ms of settling to notice the payment; after that it must have
        // finished with result code 1 and left the top.
        host.settle(2500);

        assertEquals(1, shadowOf(screen).getResultCode());
        assertNull(host.top());
    }
}
