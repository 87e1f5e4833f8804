package com.priritro.appstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.priritro.appstore.R;
import com.priritro.payment.manager.preference.PreferenceHelper;
import com.priritro.tv.dldj.host.AppRunner;
import com.priritro.tv.dldj.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class FinishActivityTest {

    private final Host host = new Host();

    /** Back on the home, as the splash starts it. */
    private FinishActivity backOnTheHome() {
        PreferenceHelper.put(host.context, "apk_type", "dldj");
        PreferenceHelper.put(host.context, "channel_type", "LeTV");
        host.session("LeTV", "dldj");
        host.start(new Intent(host.context, Home_v2_Activity.class).putExtra("", true));
        host.key(KeyEvent.KEYCODE_BACK);
        return (FinishActivity) host.top();
    }

    @Test
    public void backOnTheHomeOpensTheExitScreenWhoseStayReturns() {
        FinishActivity exit = backOnTheHome();
        int[] items = {R.id.tv_item_finish_activity_item_1, R.id.tv_item_finish_activity_item_2,
                R.id.tv_item_finish_activity_item_3, R.id.tv_item_finish_activity_item_4};
        for (int item : items) {
            assertTrue(exit.findViewById(item).isShown());
        }
        assertSame(exit.findViewById(R.id.iv_finish_activity_button_look), host.focused());

        host.key(KeyEvent.KEYCODE_DPAD_CENTER);

        assertTrue(host.top() instanceof Home_v2_Activity);
        assertTrue(host.top().findViewById(2184).isShown());
    }

    @Test
    public void quitClosesTheExitScreenWithTheResultThatEndsTheHome() {
        FinishActivity exit = backOnTheHome();
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        View quit = exit.findViewById(R.id.iv_finish_activity_button_finish);
        assertSame(quit, host.focused());

        // Not through the host: the home answers RESULT_OK with System.exit, which would end the test's JVM.
        quit.performClick();

        assertTrue(exit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(exit).getResultCode());
    }
}
