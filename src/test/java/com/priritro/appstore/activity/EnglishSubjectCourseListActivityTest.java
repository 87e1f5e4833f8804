/*
 * Drives the English subject's course list through the test Host: TopicStart opens the topic for
 * an app type, channel, topic and menu, and each test checks the screen it lands on. The first
 * test turns to the second page with the D-pad, clicks a course tile there, and checks the drill
 * screen it starts and the words it shows. The second test checks how the tabs are laid out, and
 * that moving focus right past the first page's tiles turns the page and checks the matching tab.
 */
package com.priritro.appstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.RadioButton;

import com.priritro.appstore.R;
import com.priritro.appstore.adapter.FragmentListAdapter;
import com.priritro.appstore.pojo.CourseData;
import com.priritro.tv.dldj.host.AppRunner;
import com.priritro.tv.dldj.host.Host;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class EnglishSubjectCourseListActivityTest {

    private final Host host = new Host();

    @Test
    @SuppressWarnings("unchecked")
    public void forTheEnglishAppGroupTabsTurnThePagesAndACourseOpensItsWords() {
        // The returned activity must be the course list itself; "Unit 1 Hello" is a course title
        // expected on the opening page.
        Activity screen = TopicStart.open(host, "xxyy_tbdc", "LeTV", "zt_yy_tb", "menu_yy_tb");
        assertTrue(screen instanceof EnglishSubjectCourseListActivity);
        assertTrue(host.texts().contains("Unit 1 Hello"));

        // After two presses right, the pager is expected to be on its second page, which is index
        // 1.
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        ViewPager pages = (ViewPager) screen.findViewById(R.id.vp_english_subject_course_list);
        assertEquals(1, pages.getCurrentItem());

        // Each page is a fragment from the pager's adapter with its own grid; the clickable view
        // is the image of the grid's first tile.
        GridView courses = (GridView) ((FragmentListAdapter) pages.getAdapter()).getItem(1).getView()
                .findViewById(R.id.gv_english_subject_courselist_content_bg);
        host.click(courses.getChildAt(0).findViewById(R.id.iv_item_englishsubjectcourselist_image));
        assertTrue(host.top() instanceof EnglishVideoActivity);
        List<CourseData.ResultBean> list =
                (List<CourseData.ResultBean>) host.top().getIntent().getSerializableExtra("courseDataList");
        // The drill receives the whole course list plus a position, so the list and the index
        // together must name the clicked tile's course, c_yy_201.
        assertEquals("c_yy_201", list.get(host.top().getIntent().getIntExtra("position", -1)).getId());
        assertTrue(host.texts().contains("I see red."));
    }

    @Test
    public void theTabOfThePageShownIsTheCheckedOneAndTheTabsStandApart() {
        Activity screen = TopicStart.open(host, "xxyy_tbdc", "LeTV", "zt_yy_tb", "menu_yy_tb");
        // These ids are used as plain numbers; the test relies only on their naming the first and
        // second tab.
        RadioButton first = (RadioButton) screen.findViewById(273);
        RadioButton second = (RadioButton) screen.findViewById(274);
        assertTrue(second.getLeft() > first.getRight());

        // Right along the first page's tiles and their buttons, past the last one.
        ViewPager pages = (ViewPager) screen.findViewById(R.id.vp_english_subject_course_list);
        ((FragmentListAdapter) pages.getAdapter()).getItem(0).getView()
                .findViewById(R.id.iv_item_englishsubjectcourselist_image).requestFocus();
        // Starting from the first tile's image, five presses right step across the first page's
        // tiles and their buttons and beyond the last one, which must move focus onto page 1.
        for (int i = 0; i < 5; i++) {
            host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        assertEquals(1, pages.getCurrentItem());
        // The checked tab follows the page shown, so only the second tab is checked.
        assertTrue(second.isChecked());
        assertFalse(first.isChecked());
    }
}
