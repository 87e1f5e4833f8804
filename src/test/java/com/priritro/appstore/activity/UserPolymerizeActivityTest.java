/*
 * Drives the user-info screen using a session from the host, and orders created through PaymentApi
 * and marked paid on BackendServer. The first test compares the screen's fields with what
 * ApiClient.getUserInfo returns for the same session. The second stores a playback-line choice
 * through the D-pad, and the third follows the monthly-cancel button through its confirm dialog to
 * the billing SDK's failure answer. Each test writes apk_type and channel_type to the preferences
 * and sets session before calling open(), which reads that field.
 */
package com.priritro.appstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;
import android.widget.TextView;

import backend.BackendServer;

import com.priritro.appstore.R;
import com.priritro.payment.manager.order.PaymentApi;
import com.priritro.payment.manager.preference.PreferenceHelper;
import com.priritro.sdk.api.ApiClient;
import com.priritro.tv.dldj.host.AppRunner;
import com.priritro.tv.dldj.host.Host;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

@RunWith(AppRunner.class)
public class UserPolymerizeActivityTest {

    private final Host host = new Host();
    private String session;

    /**
     * Opens the screen with the current test's session; session must be set first, or a null extra
     * is sent.
     */
    private UserPolymerizeActivity open() {
        return host.start(new Intent(host.context, UserPolymerizeActivity.class).putExtra("JSESSIONID", session));
    }

    /**
     * Used for every field check; the id must name a TextView or the cast fails.
     */
    private static String text(UserPolymerizeActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheUsersCodeProductEndDateDeviceAndVersion() throws Exception {
        PreferenceHelper.put(host.context, "apk_type", "dldj");
        PreferenceHelper.put(host.context, "channel_type", "LeTV");
        session = host.session("LeTV", "dldj");
        // Creating the order and marking it paid before open() means the screen loads a user who
        // already owns package v2_set_apk_1_1.
        PaymentApi.createOrder("v2_set_apk_1_1", "dldj", "LeTV", "test", "", "", session);
        BackendServer.markPaid(BackendServer.lastOrderId());
        UserPolymerizeActivity screen = open();

        // The expected user code and end time come from the same API with the same session, so the
        // test hardcodes neither.
        JSONObject user = new JSONObject(ApiClient.getUserInfo("dldj", "LeTV", session));
        assertEquals(user.getString("uCode"), text(screen, R.id.tv_fragment_user_message_new_ucode));
        assertEquals("月卡", text(screen, R.id.tv_fragment_user_message_new_apk_name));
        assertEquals(user.getString("pEndTime"), text(screen, R.id.tv_fragment_user_message_new_endtime));
        assertTrue(screen.findViewById(R.id.tv_fragment_user_message_new_endtime).isShown());
        // The device field is Build.BRAND and Build.MODEL joined by an underscore; for example,
        // brand X and model Y give X_Y.
        assertEquals(Build.BRAND + "_" + Build.MODEL, text(screen, R.id.tv_fragment_user_message_new_device));
        // Only the suffix is checked: the version field must end with an underscore followed by
        // the channel type.
        assertTrue(text(screen, R.id.tv_fragment_user_message_new_version).endsWith("_LeTV"));
    }

    @Test
    public void theLineSwitchKeepsTheChosenLine() {
        PreferenceHelper.put(host.context, "apk_type", "dldj");
        PreferenceHelper.put(host.context, "channel_type", "LeTV");
        session = host.session("LeTV", "dldj");
        UserPolymerizeActivity screen = open();
        // Two presses of Down reach the row of line choices, and Right moves focus from the first
        // line to the second.
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertSame(screen.findViewById(R.id.iv_user_message_new_video_player_line_2), host.focused());
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);

        // The second line is stored as 1 under play_video_line_type, the key VideoAuthActivity's
        // tests set to pick a player. The 0 passed here is only the default for when nothing was
        // stored.
        assertEquals(1, PreferenceHelper.get(host.context, "play_video_line_type", 0));
    }

    /**
     * Blank apk and channel types (the blanked literals give the subscription cancel to those) and
     * a paid renewing order on YunOS: the cancel, once confirmed, goes to the YunOS billing SDK,
     * whose stand-in answers a request failure; so the app never asks its server to stop the
     * renewal.
     */
    @Test
    public void theMonthlyCancelGoesToTheYunOsBillingSdk() {
        PreferenceHelper.put(host.context, "apk_type", "");
        PreferenceHelper.put(host.context, "channel_type", "");
        session = host.session("YunOS_tv", "dldj");
        // The order carries the same empty apk type as the preferences, with the same package as
        // the first test.
        PaymentApi.createOrder("v2_set_apk_1_1", "", "YunOS_tv", "test", "", "", session);
        BackendServer.markPaid(BackendServer.lastOrderId());
        UserPolymerizeActivity screen = open();

        // The cancel button opens a confirm dialog rather than cancelling at once.
        host.click(screen.findViewById(R.id.iv_fragment_user_message_new_alipay_cancel_monthly));
        AlertDialog confirm = (AlertDialog) host.dialog();
        assertNotNull(confirm);
        // Its label is blanked, so the dialog hides the button; its listener is what confirms.
        confirm.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Lets the cancel request and its callback run before the log is read.
        host.settle();

        boolean answered = false;
        // The SDK's answer can be seen only in the log under tag TAG, as a message starting with
        // "request failure!".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TAG")) {
            answered |= item.msg.startsWith("request failure!");
        }
        assertTrue(answered);
        // A count of zero on the server's cancel endpoint shows the confirm made no server call
        // after the SDK failed.
        assertEquals(0, BackendServer.calls("/ott/product/cancelMonthlyOrder"));
    }
}
