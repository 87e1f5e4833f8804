package com.priritro.appstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import backend.BackendServer;

import com.priritro.appstore.R;
import com.priritro.payment.activity.PaymentOneQRActivity;
import com.priritro.tv.dldj.host.AppRunner;
import com.priritro.tv.dldj.host.Host;

import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

@RunWith(AppRunner.class)
public class MainActivityTest {

    private final Host host = new Host();

    /** The app started from the launcher, as another app (or a link) starts it, with these extras. */
    private void launch(String... extras) {
        Intent launch = host.context.getPackageManager().getLaunchIntentForPackage(host.context.getPackageName());
        for (int i = 0; i < extras.length; i += 2) {
            launch.putExtra(extras[i], extras[i + 1]);
        }
        host.start(launch);
    }

    private Intent started(Class<?> screen) {
        Intent found = null;
        for (Intent intent : host.started()) {
            if (intent.getComponent() != null && screen.getName().equals(intent.getComponent().getClassName())) {
                found = intent;
            }
        }
        assertNotNull(screen.getSimpleName() + " started", found);
        return found;
    }

    @Test
    public void aTopicLaunchOpensThatTopic() {
        launch("fromType", "topcisPageAct", "entityId", "zt_yw_kxdyk");
        assertEquals("zt_yw_kxdyk", started(TopicsActivity.class).getStringExtra("start_activity_zt_id"));
        assertNotNull(started(ZtDatailsActivtiy.class));
        for (Intent intent : host.started()) {
            assertFalse(Home_v2_Activity.class.getName().equals(intent.getComponent().getClassName()));
        }
    }

    @Test
    public void aPlayerLaunchOpensThePlayGateWhichSendsANonMemberToPayment() {
        launch("fromType", "playerAct", "videoId", "v_yw_101", "gradeId", "zt_yw_tb_u1", "entityId", "zt_yw_tb_u1");
        Intent gate = started(VideoAuthActivity.class);
        assertEquals("v_yw_101", gate.getStringExtra("course_play_video_id"));
        assertEquals("zt_yw_tb_u1", gate.getStringExtra("course_play_grade_id"));
        assertNotNull(started(PaymentOneQRActivity.class));
    }

    @Test
    public void withTheServerDownTheSplashShowsItsNoticeAndGivesUpAfterThreeTries() throws IOException {
        BackendServer.stop();
        try {
            launch();
        } finally {
            BackendServer.start();
        }
        assertSame(MainActivity.class, host.top().getClass());
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.ll_main_activity).getVisibility());
        assertEquals(Arrays.asList("toast: " + host.context.getString(R.string.connects_toast)), host.news());
        int tries = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TAG")) {
            tries += item.msg.startsWith("机顶盒唯一标识符") ? 1 : 0;
        }
        assertEquals(3, tries);
    }

    @Test
    public void anEmptyAdConfigAnswerStillForwardsToTheHome() throws IOException, InterruptedException {
        BackendServer.stop();
        try {
            launch();
        } finally {
            BackendServer.start();
        }
        MainActivity splash = (MainActivity) host.top();
        splash.handler.obtainMessage(1003, "").sendToTarget();
        String home = Home_v2_Activity.class.getName();
        String next = null;
        for (long end = System.currentTimeMillis() + 5000; !home.equals(next) && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(splash).getNextStartedActivity();
            next = started == null ? next : started.getComponent().getClassName();
        }
        assertEquals(home, next);
    }
}
