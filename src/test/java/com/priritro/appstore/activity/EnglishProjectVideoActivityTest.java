/*
 * Checks EnglishProjectVideoActivity under the English app's xxyy_tbdc apk type. Opened through
 * TopicStart, it lists a topic's groups, and moving between groups reloads the courses. A course
 * must lead to VideoAuthActivity with its video, its list id and its free flag. The second test
 * starts the screen directly on a topic with no courses of its own and expects two groups listed.
 */
package com.priritro.appstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import com.priritro.appstore.R;
import com.priritro.payment.manager.preference.PreferenceHelper;
import com.priritro.tv.dldj.host.AppRunner;
import com.priritro.tv.dldj.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class EnglishProjectVideoActivityTest {

    private final Host host = new Host();

    @Test
    public void forTheEnglishAppGroupsReloadTheCoursesAndACourseGoesThroughThePlayGate() {
        Activity screen = TopicStart.open(host, "xxyy_tbdc", "LeTV", "zt_yw_kxdyk", "menu_yw_kxdyk");
        assertTrue(screen instanceof EnglishProjectVideoActivity);
        assertTrue(host.texts().contains("新学期的准备"));

        // Right then down moves to a group whose courses include the two titles checked next.
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(host.texts().contains("识字写字"));
        assertTrue(host.texts().contains("写字姿势"));

        // Left from there focuses the course sent to the gate; is_free is read with a default of
        // -1, so a missing extra fails the check.
        host.key(KeyEvent.KEYCODE_DPAD_LEFT);
        Intent gate = TopicStart.ok(screen);
        assertEquals(VideoAuthActivity.class.getName(), gate.getComponent().getClassName());
        assertEquals("v_kx_121", gate.getStringExtra("course_play_video_id"));
        assertEquals("c_kx_121", gate.getStringExtra("list_id"));
        assertEquals(1, gate.getIntExtra("is_free", -1));
    }

    @Test
    public void aTopicWithNoCoursesOfItsOwnStillListsItsGroups() {
        // The screen is started directly here, so apk type, channel and session are stored first.
        PreferenceHelper.put(host.context, "apk_type", "xxyy_tbdc");
        PreferenceHelper.put(host.context, "channel_type", "LeTV");
        host.session("LeTV", "xxyy_tbdc");
        Activity screen = host.start(new Intent(host.context, EnglishProjectVideoActivity.class)
                .putExtra("start_activity_zt_id", "zt_yw_21t").putExtra("zt_type", "zt_yw"));
        // The two rows are the topic's groups, listed although the topic has no courses of its
        // own.
        assertEquals(2, ((ListView) screen.findViewById(R.id.lv_english_project_video_listview)).getCount());
    }
}
