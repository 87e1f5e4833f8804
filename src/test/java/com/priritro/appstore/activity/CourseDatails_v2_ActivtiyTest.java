/*
 * Opens the zt_sx_js topic through TopicStart and checks CourseDatails_v2_Activtiy. Moving between
 * groups reloads the courses, and choosing a course must start VideoAuthActivity with that
 * course's video and course list.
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
public class CourseDatails_v2_ActivtiyTest {

    private final Host host = new Host();

    @Test
    public void groupsReloadTheCoursesAndACourseGoesThroughThePlayGate() {
        Activity screen = TopicStart.open(host, "dldj", "LeTV", "zt_sx_js", "menu_sx_js");
        assertTrue(screen instanceof CourseDatails_v2_Activtiy);
        // Down then left puts focus on a group whose courses include the first title.
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        host.key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(host.texts().contains("两位数乘一位数"));

        // Right moves to the next group, and the list reloads with its courses.
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(host.texts().contains("整十数乘一位数"));

        // Down from the group row focuses a course in the reloaded list, so the gate must get the
        // second group's video and list.
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        Intent gate = TopicStart.ok(screen);
        assertEquals(VideoAuthActivity.class.getName(), gate.getComponent().getClassName());
        assertEquals("v_sx_211", gate.getStringExtra("course_play_video_id"));
        assertEquals("zt_sx_js_2", gate.getStringExtra("play_video_list_course"));
    }
}
