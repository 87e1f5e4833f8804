/*
 * Opens the teacher selection screen with the app type, channel and session a normal start sets.
 * It checks that the teachers are split into a four-item row and a two-item grid. It also checks
 * that OK on a grid teacher opens the channel subject page for that teacher's topic id.
 */
package com.priritro.appstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;

import com.priritro.appstore.R;
import com.priritro.payment.manager.preference.PreferenceHelper;
import com.priritro.tv.dldj.host.AppRunner;
import com.priritro.tv.dldj.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class TeacherSelectionActivityTest {

    private final Host host = new Host();

    @Test
    public void theFirstTeachersInARowTheOthersInAGridEachOpensItsSubjectPage() {
        PreferenceHelper.put(host.context, "apk_type", "dldj");
        PreferenceHelper.put(host.context, "channel_type", "LeTV");
        host.session("LeTV", "dldj");
        TeacherSelectionActivity screen = host.start(new Intent(host.context, TeacherSelectionActivity.class));
        RecyclerView row = (RecyclerView) screen.findViewById(R.id.rv_teacher_selection_new_content);
        RecyclerView grid = (RecyclerView) screen.findViewById(R.id.rv_teacher_selection_old_content);
        assertEquals(4, row.getAdapter().getItemCount());
        assertEquals(2, grid.getAdapter().getItemCount());
        assertTrue(host.texts().contains("王老师·语文同步"));
        assertTrue(host.texts().contains("陈老师·数学解题"));

        // Down moves focus out of the row into the grid and right moves along it. The chosen
        // teacher's topic id zt_sx_js reaches the subject page as start_activity_zt_id, and that
        // page then shows the topic's course title.
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(grid.hasFocus());
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(host.top() instanceof ChannelSubjectAdvertActivity);
        assertEquals("zt_sx_js", host.top().getIntent().getStringExtra("start_activity_zt_id"));
        assertTrue(host.texts().contains("计算专题精讲"));
    }
}
