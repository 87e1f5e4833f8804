/*
 * Runs the synchronous course topic as the xxtbkt app on the YunOS_tv channel and checks that it
 * opens TbCourseActivity. Moving right must reload the course list for the next group. OK on a
 * course must send the play gate its video id, list zt_yw_tb_u2, a not-free flag and the group
 * type.
 */
package com.priritro.appstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.priritro.tv.dldj.host.AppRunner;
import com.priritro.tv.dldj.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class TbCourseActivityTest {

    private final Host host = new Host();

    @Test
    public void onYunOsTheSyncCourseGroupsReloadTheCoursesAndACourseGoesThroughThePlayGate() {
        Activity screen = TopicStart.open(host, "xxtbkt", "YunOS_tv", "zt_yw_tb", "menu_yw_tb");
        assertTrue(screen instanceof TbCourseActivity);
        assertTrue(host.texts().contains("大青树下的小学"));

        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(host.texts().contains("古诗三首"));

        // The is_free default of -1 makes the check fail unless the extra is present and really 0.
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        Intent gate = TopicStart.ok(screen);
        assertEquals(VideoAuthActivity.class.getName(), gate.getComponent().getClassName());
        assertEquals("v_yw_201", gate.getStringExtra("course_play_video_id"));
        assertEquals("zt_yw_tb_u2", gate.getStringExtra("play_video_list_course"));
        assertEquals(0, gate.getIntExtra("is_free", -1));
        assertEquals("yw_tb_kw", gate.getStringExtra("group_type"));
    }
}
