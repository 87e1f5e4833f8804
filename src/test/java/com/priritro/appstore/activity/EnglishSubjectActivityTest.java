/*
 * Checks EnglishSubjectActivity for grade 1, as the home's first grade button opens it. The
 * subject row, the synchronous row and the special row must each hold their pictures, and D-pad
 * keys move focus across and between them. Pressing centre on a picture starts a topic, and
 * topic() finds the last such intent so its topic id can be read. Back returns to the grade
 * screen, so a second picture can be chosen in the same run.
 */
package com.priritro.appstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.priritro.appstore.R;
import com.priritro.payment.manager.preference.PreferenceHelper;
import com.priritro.tv.dldj.host.AppRunner;
import com.priritro.tv.dldj.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class EnglishSubjectActivityTest {

    private final Host host = new Host();

    @Test
    public void aGradesSubjectsShowTheirRowsAndAPictureOpensItsTopic() {
        PreferenceHelper.put(host.context, "apk_type", "xxyy_tbdc");
        PreferenceHelper.put(host.context, "channel_type", "LeTV");
        host.session("LeTV", "xxyy_tbdc");
        // As the home's first grade button opens it.
        EnglishSubjectActivity screen = host.start(new Intent(host.context, EnglishSubjectActivity.class)
                .putExtra("entityId", "tbdc_grade_1"));
        LinearLayout subjects = (LinearLayout) screen.findViewById(R.id.frame_linear);
        LinearLayout synchronous = (LinearLayout) screen.findViewById(R.id.tb_linear);
        LinearLayout special = (LinearLayout) screen.findViewById(R.id.zx_linear);
        // Two subjects, one synchronous picture and three special pictures, with focus starting on
        // the first subject.
        assertEquals(2, subjects.getChildCount());
        assertSame(subjects.getChildAt(0), host.focused());
        assertEquals(1, synchronous.getChildCount());
        assertEquals(3, special.getChildCount());

        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertSame(subjects.getChildAt(1), host.focused());
        // Down from the second subject moves to the synchronous row's only picture.
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertSame(synchronous.getChildAt(0), host.focused());
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("zt_yy_g1x", topic().getStringExtra("start_activity_zt_id"));

        // Back returns from the topic; down then lands on a special picture whose index is read
        // rather than assumed.
        host.key(KeyEvent.KEYCODE_BACK);
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        int index = special.indexOfChild(host.focused());
        // Left moves one picture back, so its topic id is the entry before index in the specials
        // order; index 0 would fail here.
        host.key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertSame(special.getChildAt(index - 1), host.focused());
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        String[] specials = {"zt_yy_zx_phonics", "zt_yy_zx_song", "zt_yy_zx_story"};
        assertEquals(specials[index - 1], topic().getStringExtra("start_activity_zt_id"));
    }

    /** The topic screen started last (the router that opens the topic's own screen). */
    private Intent topic() {
        Intent topic = null;
        for (Intent intent : host.started()) {
            if (intent.getComponent().getClassName().equals(TopicsActivity.class.getName())) {
                topic = intent;
            }
        }
        assertNotNull(topic);
        return topic;
    }
}
