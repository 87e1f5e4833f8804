/*
 * Drives the newer user-centre screen against the test backend. Each test first writes the
 * preferences and session that a normal app start leaves behind, then opens the screen with that
 * session as the JSESSIONID extra. One test buys and pays an order so the screen has a product and
 * end date to show, and compares the fields with what the user-info API returns. The others use
 * remote keys to check two things: that a price tile opens QR payment with its details, and that
 * choosing a playback line is stored in preferences.
 */
package com.priritro.appstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.TextView;

import backend.BackendServer;

import com.priritro.appstore.R;
import com.priritro.payment.activity.PaymentOneQRActivity;
import com.priritro.payment.manager.order.PaymentApi;
import com.priritro.payment.manager.preference.PreferenceHelper;
import com.priritro.sdk.api.ApiClient;
import com.priritro.tv.dldj.host.AppRunner;
import com.priritro.tv.dldj.host.Host;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class PydUserActivity_NewTest {

    private final Host host = new Host();
    /**
     * Set by startedApp and passed both to the screen and to the API calls, so each test must call
     * startedApp before open.
     */
    private String session;

    /** The prefs the app's start writes, and its session. */
    private void startedApp() {
        PreferenceHelper.put(host.context, "apk_type", "dldj");
        PreferenceHelper.put(host.context, "channel_type", "LeTV");
        PreferenceHelper.put(host.context, "packageName", "com.priritro.tv.dldj");
        session = host.session("LeTV", "dldj");
    }

    private PydUserActivity_New open() {
        return host.start(new Intent(host.context, PydUserActivity_New.class).putExtra("JSESSIONID", session));
    }

    private static String text(PydUserActivity_New screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheUsersCodeProductEndDateDeviceVersionAndPrices() throws Exception {
        startedApp();
        // The order is created and marked paid before open, so the user already holds a paid
        // product when the screen loads its data.
        PaymentApi.createOrder("v2_set_apk_1_1", "dldj", "LeTV", "test", "", "", session);
        BackendServer.markPaid(BackendServer.lastOrderId());
        PydUserActivity_New screen = open();

        // Expected values are fetched from the user-info API rather than hard-coded, so the
        // assertions follow whatever code and end date the backend issued.
        JSONObject user = new JSONObject(ApiClient.getUserInfo("dldj", "LeTV", session));
        assertEquals(user.getString("uCode"), text(screen, R.id.tv_fragment_user_message_new_ucode));
        assertEquals("月卡", text(screen, R.id.tv_fragment_user_message_new_apk_name));
        assertEquals(user.getString("pEndTime"), text(screen, R.id.tv_fragment_user_message_new_endtime));
        assertTrue(screen.findViewById(R.id.tv_fragment_user_message_new_endtime).isShown());
        // The device label is brand and model joined by an underscore, while the version label
        // only has to end with the channel name.
        assertEquals(Build.BRAND + "_" + Build.MODEL, text(screen, R.id.tv_fragment_user_message_new_device));
        assertTrue(text(screen, R.id.tv_fragment_user_message_new_version).endsWith("_LeTV"));
        assertEquals(3, ((GridView) screen.findViewById(R.id.gv_user_message_new_gridview)).getAdapter().getCount());
    }

    @Test
    public void aPriceOpensPaymentWithItsGrade() {
        startedApp();
        PydUserActivity_New screen = open();
        // The price grid has focus on open. One DPAD_DOWN then OK picks the tile sent as number 2,
        // with grade id all and the userCenterPage order origin.
        assertSame(screen.findViewById(R.id.gv_user_message_new_gridview), host.focused());
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);

        assertTrue(host.top() instanceof PaymentOneQRActivity);
        Intent payment = host.top().getIntent();
        assertEquals(2, payment.getIntExtra("number", -1));
        assertEquals("all", payment.getStringExtra("gradeId"));
        assertEquals("userCenterPage", payment.getStringExtra("orderFrom"));
        assertEquals(session, payment.getStringExtra("JSESSIONID"));
    }

    @Test
    public void theLineSwitchKeepsTheChosenLine() {
        startedApp();
        PydUserActivity_New screen = open();
        // From the initial focus, one DPAD_LEFT reaches the line-2 button. OK on it stores line
        // type 1, so the stored value is one less than the line the button is named for.
        host.key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertSame(screen.findViewById(R.id.iv_user_message_new_video_player_line_2), host.focused());
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);

        assertEquals(1, PreferenceHelper.get(host.context, "play_video_line_type", 0));
    }
}
