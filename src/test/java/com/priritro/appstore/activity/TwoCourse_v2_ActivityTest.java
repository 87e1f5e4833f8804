/*
 * Checks the pinyin course screen for the pyd_v2 app type. On open it must build two groups, three
 * menu titles and two episodes, and start playing in its video view. One test opens payment from a
 * paid episode and then switches groups. The other clicks a group and destroys the screen before
 * the answer is handled, passing as long as nothing throws when the late answer is settled.
 */
package com.priritro.appstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.priritro.appstore.R;
import com.priritro.payment.activity.PaymentPolymerizeActivity;
import com.priritro.payment.manager.preference.PreferenceHelper;
import com.priritro.tv.dldj.host.AppRunner;
import com.priritro.tv.dldj.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;

@RunWith(AppRunner.class)
public class TwoCourse_v2_ActivityTest {

    private final Host host = new Host();

    /**
     * Counts a container's children, which is how the test reads how many groups, titles or
     * episodes were built.
     */
    private static int count(TwoCourse_v2_Activity screen, int id) {
        return ((ViewGroup) screen.findViewById(id)).getChildCount();
    }

    @Test
    public void thePinyinHomesMenusGroupsAndEpisodesAFreeOnePlaysAPaidOneGoesToPayment() {
        PreferenceHelper.put(host.context, "apk_type", "pyd_v2");
        PreferenceHelper.put(host.context, "channel_type", "LeTV");
        host.session("LeTV", "pyd_v2");
        TwoCourse_v2_Activity screen = host.start(new Intent(host.context, TwoCourse_v2_Activity.class)
                .putExtra("gradePosition", ""));
        assertEquals(2, count(screen, R.id.rg_two_course_group));
        assertEquals(3, count(screen, R.id.rg_two_course_title));
        assertEquals(2, count(screen, R.id.ll_two_course_video_list));
        assertTrue(((IjkVideoView) screen.findViewById(R.id.video_view)).isPlaying());

        // Right moves to the paid episode. OK on it opens aggregated payment with the app type
        // passed along, and BACK returns to this screen.
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(host.top() instanceof PaymentPolymerizeActivity);
        assertEquals("pyd_v2", host.top().getIntent().getStringExtra("apkType"));
        host.key(KeyEvent.KEYCODE_BACK);

        // Choosing the second group rebuilds the titles and episodes from that group's data, one
        // of each.
        host.click(((ViewGroup) screen.findViewById(R.id.rg_two_course_group)).getChildAt(1));
        assertEquals(1, count(screen, R.id.rg_two_course_title));
        assertEquals(1, count(screen, R.id.ll_two_course_video_list));
    }

    @Test
    public void aGroupsAnswersThatComeAfterTheScreenClosedAreDropped() {
        PreferenceHelper.put(host.context, "apk_type", "pyd_v2");
        PreferenceHelper.put(host.context, "channel_type", "LeTV");
        host.session("LeTV", "pyd_v2");
        // Built with a controller instead of host.start so the test can pause, stop and destroy
        // the screen itself.
        ActivityController<TwoCourse_v2_Activity> controller = Robolectric.buildActivity(TwoCourse_v2_Activity.class,
                new Intent(host.context, TwoCourse_v2_Activity.class).putExtra("gradePosition", "")).setup();
        host.settle();
        ((ViewGroup) controller.get().findViewById(R.id.rg_two_course_group)).getChildAt(1).performClick();
        controller.pause().stop().destroy();
        host.settle();
    }
}
