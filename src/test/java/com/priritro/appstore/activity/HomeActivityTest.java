package com.priritro.appstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.priritro.appstore.R;
import com.priritro.appstore.activity.fragment.TestFragment;
import com.priritro.appstore.activity.fragment.TextFragment;
import com.priritro.appstore.activity.fragment.TurnFragment;
import com.priritro.appstore.activity.user.CourseGridFragment;
import com.priritro.appstore.activity.user.UserCenterFragment;
import com.priritro.appstore.adapter.FragmentListAdapter;
import com.priritro.payment.activity.PaymentOneQRActivity;
import com.priritro.payment.manager.preference.PreferenceHelper;
import com.priritro.tv.dldj.host.AppRunner;
import com.priritro.tv.dldj.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppRunner.class)
public class HomeActivityTest {

    private final Host host = new Host();

    /** The home as the deep link opens it for the composition app, after the app's prefs and session. */
    private HomeActivity open() {
        PreferenceHelper.put(host.context, "apk_type", "xx_zw");
        PreferenceHelper.put(host.context, "channel_type", "LeTV");
        host.session("LeTV", "xx_zw");
        return host.start(new Intent(host.context, HomeActivity.class).putExtra("gradePosition", ""));
    }

    private Intent started(Class<?> screen) {
        Intent found = null;
        for (Intent intent : host.started()) {
            if (intent.getComponent() != null && screen.getName().equals(intent.getComponent().getClassName())) {
                found = intent;
            }
        }
        assertNotNull(screen.getSimpleName() + " started", found);
        return found;
    }

    @Test
    public void showsTheServersTabsAndPagesAndTheDpadMovesBetweenThem() {
        HomeActivity home = open();
        RadioGroup tabs = (RadioGroup) home.findViewById(R.id.rg_home_activity_title);
        ViewPager pager = (ViewPager) home.findViewById(R.id.vp_home_course_viewpager);
        String[] titles = {"同步课", "模拟考", "公告", "轮播", "我的"};
        Class<?>[] pages = {CourseGridFragment.class, TestFragment.class, TextFragment.class, TurnFragment.class,
                UserCenterFragment.class};
        assertEquals(titles.length, tabs.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) tabs.getChildAt(i)).getText().toString());
            assertSame(pages[i], ((FragmentListAdapter) pager.getAdapter()).getItem(i).getClass());
        }
        assertSame(tabs.getChildAt(0), host.focused());
        assertTrue(host.texts().contains("第一单元 课文一"));
        assertTrue(host.texts().contains("期中模拟考开放"));

        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertSame(tabs.getChildAt(2), host.focused());
        assertEquals(2, pager.getCurrentItem());
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(R.id.lv_text_fragment_notice, host.focused().getId());
    }

    @Test
    public void aGradePastTheServersTabsOpensTheFirstTab() {
        PreferenceHelper.put(host.context, "apk_type", "zhhkt");
        PreferenceHelper.put(host.context, "channel_type", "LeTV");
        host.session("LeTV", "zhhkt");
        HomeActivity home = host.start(new Intent(host.context, HomeActivity.class).putExtra("gradePosition", "6"));
        RadioGroup tabs = (RadioGroup) home.findViewById(R.id.rg_home_activity_title);
        assertEquals(5, tabs.getChildCount());
        assertSame(tabs.getChildAt(0), host.focused());
    }

    @Test
    public void aCourseTileGoesThroughThePlayGateToPayment() {
        open();
        host.settle(1600); // the grid takes the focus only after 1.5 s
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);

        Intent gate = started(VideoAuthActivity.class);
        assertEquals("v_yw_102", gate.getStringExtra("course_play_video_id"));
        assertEquals("grade_3", gate.getStringExtra("course_play_grade_id"));
        assertEquals("zt_yw_tb_u1", gate.getStringExtra("play_video_list_course"));
        assertTrue(host.top() instanceof PaymentOneQRActivity);
    }

    @Test
    public void theMockTestPageOutlivesARecreationOfTheHomeWithItsPapers() {
        open();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
                new Intent(host.context, HomeActivity.class).putExtra("gradePosition", "")).setup();
        host.settle();
        controller.recreate();
        host.settle();

        GridView papers = (GridView) controller.get().findViewById(R.id.gv_mock_test_fragment_gridview);
        assertEquals(3, papers.getAdapter().getCount());
    }

    @Test
    public void aMockTestOpensItsPapersInTheTestCentre() {
        open();
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(R.id.rl_mock_test_layout, host.focused().getId());
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);

        assertTrue(host.top() instanceof TestCenterActivity);
        assertTrue(host.texts().contains("三年级上册数学期中测试"));
    }
}
