/*
 * Tests the composition part of the synchronous Chinese course. From the topic screen, keys move
 * to the composition menu and its article grid. OK on an article either opens the reader or, for a
 * paid article and an unpaid user, the play gate. The reader test also presses the sound button
 * and inspects the media player's Robolectric shadow to confirm the article's audio address is
 * playing.
 */
package com.priritro.appstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.widget.RadioButton;

import com.priritro.appstore.R;
import com.priritro.tv.dldj.host.AppRunner;
import com.priritro.tv.dldj.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(AppRunner.class)
public class TbComposition_Article_ActivityTest {

    /**
     * The audio address the reader is expected to hand to its media player for the free article.
     */
    private static final String AUDIO = "http://media.example/audio/a_zw_101.mp3";

    private final Host host = new Host();

    /** The synchronous course's composition menu, with the first title's articles in the grid. */
    private Activity compositions() {
        Activity screen = TopicStart.open(host, "dldj", "LeTV", "zt_yw_tb", "menu_yw_tb");
        // Up, right and OK pick the composition entry on the menu; the final right moves focus
        // into the article grid onto its first article.
        host.key(KeyEvent.KEYCODE_DPAD_UP);
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(host.texts().contains("我的好朋友"));
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        return screen;
    }

    @Test
    public void aFreeArticleShowsItsTextAndPlaysItsAudioWhileThePaidOneIsLocked() throws InterruptedException {
        Activity screen = compositions();

        // okAndWait is needed because this screen asks the server on a worker thread before
        // requesting the next activity. settle then runs the pending work so the reader becomes
        // the top activity.
        Intent article = TopicStart.okAndWait(screen);
        assertEquals(TbComposition_Article_Activity.class.getName(), article.getComponent().getClassName());
        host.settle();
        Activity reader = host.top();
        assertTrue(reader instanceof TbComposition_Article_Activity);
        assertTrue(host.texts().contains("我的好朋友"));
        assertTrue(host.texts().contains("我的好朋友叫小明，他有一双大大的眼睛，笑起来像弯弯的月亮……"));
        RadioButton paid = (RadioButton) reader.findViewById(274);
        assertEquals("我的妈妈", paid.getText().toString());
        assertFalse(paid.isEnabled());

        host.click(reader.findViewById(R.id.iv_tbcomposition_article_activity_sound));
        MediaPlayer player = ReflectionHelpers.getField(reader, "mediaPlayer");
        assertTrue(player.isPlaying());
        assertEquals(DataSource.toDataSource(AUDIO), shadowOf(player).getDataSource());
    }

    @Test
    public void aPaidArticleGoesToThePlayGateForAnUnpaidUser() throws InterruptedException {
        Activity screen = compositions();
        // One more step right moves focus to the second, paid article.
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);

        Intent gate = TopicStart.okAndWait(screen);
        assertEquals(VideoAuthActivity.class.getName(), gate.getComponent().getClassName());
        assertEquals(1, gate.getIntExtra("is_free", 0));
        assertEquals("zt_yw_tb_zw", gate.getStringExtra("play_video_list_course"));
        assertEquals("grade_3", gate.getStringExtra("course_play_grade_id"));
    }
}
