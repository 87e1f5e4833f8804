/*
 * Checks Days21Activity for the 21-day topic. A course record saved for day 1's Chinese video
 * opens day 2, so the screen must start on day 2 with its subjects in the right-hand list.
 * firstCourse reads the first course id shown, and is compared as focus moves between days.
 * Choosing a video must go through VideoAuthActivity with day21 as the source and the course id as
 * list_id.
 */
package com.priritro.appstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.priritro.app.manager.SessionStore;
import com.priritro.appstore.R;
import com.priritro.appstore.pojo.CourseResultRes;
import com.priritro.sdk.api.ApiClient;
import com.priritro.tv.dldj.host.AppRunner;
import com.priritro.tv.dldj.host.Host;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class Days21ActivityTest {

    private final Host host = new Host();

    @SuppressWarnings("unchecked")
    private String firstCourse(Activity screen) {
        ListView subjects = (ListView) screen.findViewById(R.id.lv_days21_right);
        return ((List<CourseResultRes>) subjects.getAdapter().getItem(0)).get(0).getId();
    }

    @Test
    public void daysReloadTheirSubjectsAndAVideoGoesThroughThePlayGate() {
        // The user watched day 1's Chinese video (the player keeps such a record), so day 2 is open.
        host.session("LeTV", "dldj");
        // The record is saved under the session's authority before the screen opens, so the screen
        // sees it when it loads.
        ApiClient.saveCourseRecord("", "c_21_1_yw", "zt_yw_21t_d1", "1", "语文", "yw_21t", "dldj",
                new SessionStore(host.context).getAuthority());
        Activity screen = TopicStart.open(host, "dldj", "LeTV", "zt_yw_21t", "menu_yw_21t");
        assertTrue(screen instanceof Days21Activity);
        assertTrue(host.texts().contains("第2天"));
        assertEquals("c_21_2_yw", firstCourse(screen));
        // Day 1's math, not yet watched, shows its not-finished mark beside the finished Chinese.
        GridView calendar = (GridView) screen.findViewById(R.id.act_days21_rili_iv);
        assertNotNull(((ImageView) calendar.getChildAt(0).findViewById(R.id.iv_rili_item_math)).getDrawable());

        // Left moves to day 1, and the subject list reloads with day 1's courses.
        host.key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("c_21_1_yw", firstCourse(screen));

        // Two rights return to day 2 and then move into its subjects, so the gate must get day 2's
        // Chinese video.
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        Intent gate = TopicStart.ok(screen);
        assertEquals(VideoAuthActivity.class.getName(), gate.getComponent().getClassName());
        assertEquals("v_21_2_yw", gate.getStringExtra("course_play_video_id"));
        assertEquals("day21", gate.getStringExtra("fromType"));
        assertEquals("c_21_2_yw", gate.getStringExtra("list_id"));
    }
}
