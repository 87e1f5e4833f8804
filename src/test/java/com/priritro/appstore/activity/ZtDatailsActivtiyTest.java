/*
 * Opens TopicsActivity with the extras the splash sends for a topic the app was started for, and
 * checks that the topic details screen ends up on top showing that topic's title and course names.
 * TopicStart.ok returns an intent for VideoAuthActivity, and the test reads the video id, course
 * list and is_free flag from it.
 */
package com.priritro.appstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.priritro.payment.manager.preference.PreferenceHelper;
import com.priritro.tv.dldj.host.AppRunner;
import com.priritro.tv.dldj.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class ZtDatailsActivtiyTest {

    private final Host host = new Host();

    @Test
    public void aTopicOpenedFromTheStartShowsItsCoursesAndACourseGoesThroughThePlayGate() {
        PreferenceHelper.put(host.context, "apk_type", "dldj");
        PreferenceHelper.put(host.context, "channel_type", "LeTV");
        host.session("LeTV", "dldj");
        // As the splash opens a topic the app was started for.
        Activity screen = host.start(new Intent(host.context, TopicsActivity.class)
                .putExtra("start_activity_zt_id", "zt_sx_sw")
                .putExtra("start_activity_zt_string", "start_activity_zt_string"));
        // host.start returns the screen on top, which is the details screen rather than
        // TopicsActivity itself.
        assertTrue(screen instanceof ZtDatailsActivtiy);
        assertTrue(host.texts().contains("数学思维训练"));
        assertTrue(host.texts().contains("找规律"));
        assertTrue(host.texts().contains("巧数图形"));

        // The returned intent targets the play gate, carrying the topic id as its course list.
        Intent gate = TopicStart.ok(screen);
        assertEquals(VideoAuthActivity.class.getName(), gate.getComponent().getClassName());
        assertEquals("v_sx_101", gate.getStringExtra("course_play_video_id"));
        assertEquals("zt_sx_sw", gate.getStringExtra("play_video_list_course"));
        // The default of -1 makes a missing is_free fail; 0 is the case the gate plays without
        // payment.
        assertEquals(0, gate.getIntExtra("is_free", -1));
    }
}
