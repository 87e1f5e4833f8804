/*
 * Opens the zt_yw_tb topic through TopicStart and checks CourseDatailsActivtiy. The course list
 * follows the focused menu group. Choosing a course must start VideoAuthActivity with the video,
 * grade, course list, position and topic type. The second test checks that the course grid shows
 * neither an exercise button nor the no-exercise label.
 */
package com.priritro.appstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.priritro.tv.dldj.host.AppRunner;
import com.priritro.tv.dldj.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class CourseDatailsActivtiyTest {

    private final Host host = new Host();

    @Test
    public void menuGroupsReloadTheCoursesAndACourseGoesThroughThePlayGate() {
        Activity screen = TopicStart.open(host, "dldj", "LeTV", "zt_yw_tb", "menu_yw_tb");
        assertTrue(screen instanceof CourseDatailsActivtiy);
        assertTrue(host.texts().contains("第一单元"));
        assertTrue(host.texts().contains("大青树下的小学"));

        // Moving right to the next menu group reloads the list with that group's courses.
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(host.texts().contains("古诗三首"));
        assertTrue(host.texts().contains("铺满金色巴掌的水泥道"));

        // Down then right moves into the grid onto its second course, which is why the expected
        // position is 1.
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        // The intent must go to the play gate, VideoAuthActivity, rather than straight to a
        // player.
        Intent gate = TopicStart.ok(screen);
        assertEquals(VideoAuthActivity.class.getName(), gate.getComponent().getClassName());
        assertEquals("v_yw_202", gate.getStringExtra("course_play_video_id"));
        assertEquals("grade_3", gate.getStringExtra("course_play_grade_id"));
        assertEquals("zt_yw_tb_u2", gate.getStringExtra("play_video_list_course"));
        assertEquals(1, gate.getIntExtra("position", -1));
        assertEquals("zt_yw", gate.getStringExtra("zt_type"));
    }

    @Test
    public void theCourseGridLeavesItsClicksToTheGridAndShowsNoExerciseButton() {
        TopicStart.open(host, "dldj", "LeTV", "zt_yw_tb", "menu_yw_tb");
        assertTrue(host.texts().contains("大青树下的小学"));
        // Neither the exercise button text nor the no-exercise text may appear on this grid.
        assertFalse(host.texts().contains("课后练习"));
        assertFalse(host.texts().contains("暂无练习"));
    }
}
