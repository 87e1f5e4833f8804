package com.priritro.appstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.RadioButton;

import com.priritro.appstore.R;

import com.priritro.payment.activity.PaymentFamousDoctorActivity;
import com.priritro.payment.manager.preference.PreferenceHelper;
import com.priritro.tv.dldj.host.AppRunner;
import com.priritro.tv.dldj.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class FamousDoctorTopicsActivityTest {

    private final Host host = new Host();

    /** The famous doctor app's screen as the splash or a link opens it (extra: the link's topic, if any). */
    private Activity open(Intent extras) {
        PreferenceHelper.put(host.context, "apk_type", "jkmy");
        PreferenceHelper.put(host.context, "channel_type", "LeTV");
        host.session("LeTV", "jkmy");
        return host.start(extras.setClass(host.context, FamousDoctorTopicsActivity.class));
    }

    private RadioButton title(Activity screen, int index) {
        return (RadioButton) screen.findViewById(273 + index);
    }

    @Test
    public void asTheHomeItShowsTheAppsTopicsAndACourseGoesThroughThePlayGate() {
        Activity screen = open(new Intent().putExtra("gradePosition", ""));
        assertEquals("儿科名医", title(screen, 0).getText().toString());
        assertEquals("皮肤科名医", title(screen, 2).getText().toString());
        assertTrue(title(screen, 0).isChecked());
        // Back is left of the titles (the first focus may sit there: the host's known limit).
        host.key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(R.id.famous_back_iv, host.focused().getId());
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertSame(title(screen, 0), host.focused());
        assertTrue(host.texts().contains("儿童常见过敏"));

        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertSame(title(screen, 1), host.focused());
        assertTrue(title(screen, 1).isChecked());
        assertFalse(title(screen, 0).isChecked());
        assertTrue(host.texts().contains("胃病的预防"));
        assertFalse(host.texts().contains("儿童常见过敏"));

        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        Intent gate = null;
        for (Intent intent : host.started()) {
            if (VideoAuthActivity.class.getName().equals(intent.getComponent().getClassName())) {
                gate = intent;
            }
        }
        assertNotNull(gate);
        assertEquals("v_jk_201", gate.getStringExtra("course_play_video_id"));
        assertEquals("grade_jkmy", gate.getStringExtra("course_play_grade_id"));
        assertTrue(host.top() instanceof PaymentFamousDoctorActivity);
    }

    @Test
    public void aLinkedTopicIsTheOneChosenAmongItsSiblings() {
        Activity screen = open(new Intent().putExtra("start_activity_zt_id", "jkmy_pf"));
        assertFalse(title(screen, 0).isChecked());
        assertTrue(title(screen, 2).isChecked());
    }
}
