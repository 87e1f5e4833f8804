/*
 * Opens the term review topic through TopicStart and checks that it lands on TermReview_Activity.
 * Its group tabs must turn the view pager. OK on a lesson must hand the play gate the lesson's
 * video, list and group ids.
 */
package com.priritro.appstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.priritro.appstore.R;
import com.priritro.tv.dldj.host.AppRunner;
import com.priritro.tv.dldj.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class TermReview_ActivityTest {

    private final Host host = new Host();

    @Test
    public void groupTabsTurnThePagesAndALessonGoesThroughThePlayGate() {
        Activity screen = TopicStart.open(host, "dldj", "LeTV", "zt_yw_qmfx", "menu_yw_qmfx");
        assertTrue(screen instanceof TermReview_Activity);
        ViewPager pages = (ViewPager) screen.findViewById(R.id.vp_termreview_activity_viewpager);
        assertTrue(host.texts().contains("第一单元复习"));
        assertTrue(host.texts().contains("单元测试"));

        // Two rights move from the first tab to the second, so the pager is on page index 1 and
        // the second unit's review title appears.
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(1, pages.getCurrentItem());
        assertTrue(host.texts().contains("第二单元复习"));

        // Down moves focus from the tabs onto the current page's lessons before OK.
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        Intent gate = TopicStart.ok(screen);
        assertEquals(VideoAuthActivity.class.getName(), gate.getComponent().getClassName());
        assertEquals("v_fx_201", gate.getStringExtra("course_play_video_id"));
        assertEquals("zt_yw_qmfx_2", gate.getStringExtra("play_video_list_course"));
        assertEquals("c_fx_201", gate.getStringExtra("list_id"));
        assertEquals("yw_qmfx", gate.getStringExtra("group_type"));
    }
}
