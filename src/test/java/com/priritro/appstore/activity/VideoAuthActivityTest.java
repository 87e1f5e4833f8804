/*
 * Exercises VideoAuthActivity, the gate a course's video passes through. Depending on the is_free
 * extra, whether the user has a paid order, the stored play_video_line_type and the apk_type, it
 * opens either the payment screen or one of four players. startApp writes the preferences the
 * app's start would and creates a session, and play builds the intent the course screens send.
 * Tests change preferences between calls to play, so each later play sees the earlier writes.
 */
package com.priritro.appstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.priritro.app.player.EnglishIjkPlayerActivity;
import com.priritro.app.player.EnglishPlayerActivity;
import com.priritro.app.player.IjkPlayerActivity;
import com.priritro.app.player.PlayerActivity;
import com.priritro.app.player.R;
import com.priritro.payment.activity.PaymentOneQRActivity;
import com.priritro.payment.manager.preference.PreferenceHelper;
import com.priritro.tv.dldj.host.AppRunner;
import com.priritro.tv.dldj.host.Host;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class VideoAuthActivityTest {

    private final Host host = new Host();

    /** The prefs the app's start writes, and its session. */
    private void startApp(String apkType) {
        PreferenceHelper.put(host.context, "apk_type", apkType);
        PreferenceHelper.put(host.context, "channel_type", "LeTV");
        PreferenceHelper.put(host.context, "packageName", "com.priritro.tv.dldj");
        // The returned session is not kept; no extra in play() carries it.
        host.session("LeTV", apkType);
    }

    /** A course's video opened as the course screens open it. */
    private Activity play(String videoId, int isFree) {
        // In these tests an is_free of 0 plays directly and 1 goes to payment first; the grade and
        // the course list both name zt_yw_tb_u1.
        return host.start(new Intent(host.context, VideoAuthActivity.class)
                .putExtra("course_play_video_id", videoId).putExtra("course_play_grade_id", "zt_yw_tb_u1")
                .putExtra("is_free", isFree).putExtra("orderFrom", "course").putExtra("play_video_list_course", "zt_yw_tb_u1"));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void freeCoursePlaysTheServersVideoWithTimeAndProgressOkPausesAndBackCloses() {
        startApp("dldj");
        Activity player = play("v_yw_101", 0);
        // With no line stored, a dldj app gets IjkPlayerActivity.
        assertEquals(IjkPlayerActivity.class, player.getClass());
        // The player URL is the server's address for this video id, with _05.mp4 appended to the
        // id.
        assertEquals("http://media.example/video/v_yw_101_05.mp4", player.getIntent().getStringExtra("playerURL"));
        assertEquals("v_yw_101", player.getIntent().getStringExtra("course_play_video_id"));
        // 10:00 is the video's total length as the player formats it, in minutes and seconds.
        assertEquals("10:00", text(player, R.id.player_total_time_tv_id));
        // After two seconds of playback, both the time label and the seek bar must have moved off
        // zero.
        host.settle(2000);
        String played = text(player, R.id.player_play_time_tv_id);
        assertNotEquals("00:00", played);
        assertTrue(((SeekBar) player.findViewById(R.id.player_seekBar_id)).getProgress() > 0);

        // Centre pauses: the pause icon shows, and the time stays the same across another two
        // seconds.
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(View.VISIBLE, player.findViewById(R.id.player_pause_id).getVisibility());
        played = text(player, R.id.player_play_time_tv_id);
        host.settle(2000);
        assertEquals(played, text(player, R.id.player_play_time_tv_id));

        // A second press of Centre resumes playback and hides the icon, and the time moves on from
        // where it paused.
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(View.GONE, player.findViewById(R.id.player_pause_id).getVisibility());
        host.settle(2000);
        assertNotEquals(played, text(player, R.id.player_play_time_tv_id));

        // Back from the player leaves no activity at all, so the gate does not stay under the
        // player.
        host.key(KeyEvent.KEYCODE_BACK);
        assertNull(host.top());
    }

    @Test
    public void paidCourseOpensPaymentThenPlaysOnceTheOrderIsPaid() {
        startApp("dldj");
        // is_free 1 with no paid order sends the gate to the payment screen instead of a player.
        Activity payment = play("v_yw_102", 1);
        assertEquals(PaymentOneQRActivity.class, payment.getClass());
        // The layout's initial focus is applied by hand so that the centre key orders this
        // package.
        payment.findViewById(com.priritro.payment.R.id.riv_payment_activity_current_image).requestFocus();
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        // Marking the order paid on the server lets the second play of the same video pass the
        // gate.
        BackendServer.markPaid(BackendServer.lastOrderId());
        // Nothing remains under the payment screen once Back closes it.
        host.key(KeyEvent.KEYCODE_BACK);
        assertNull(host.top());

        Activity player = play("v_yw_102", 1);
        assertEquals(IjkPlayerActivity.class, player.getClass());
        assertEquals("http://media.example/video/v_yw_102_05.mp4", player.getIntent().getStringExtra("playerURL"));
    }

    @Test
    public void lineChoicePicksThePlayerEnglishAppsHaveTheirOwn() {
        startApp("xxyy_tbdc");
        assertEquals(EnglishIjkPlayerActivity.class, play("v_yw_101", 0).getClass());
        // Back closes this player before the preference changes and the next play starts.
        host.key(KeyEvent.KEYCODE_BACK);

        PreferenceHelper.put(host.context, "play_video_line_type", 1);
        Activity english = play("v_yw_101", 0);
        assertEquals(EnglishPlayerActivity.class, english.getClass());
        host.settle(2000);
        assertNotEquals("00:00", text(english, R.id.player_play_time_tv_id));

        PreferenceHelper.put(host.context, "apk_type", "dldj");
        Activity player = play("v_yw_101", 0);
        assertEquals(PlayerActivity.class, player.getClass());
        host.settle(2000);
        assertNotEquals("00:00", text(player, R.id.player_play_time_tv_id));
    }

    @Test
    public void englishPlayersLineSwitchHandsTheGateItsResultOneBackEndsAndReportsTheTime() {
        startApp("xxyy_tbdc");
        PreferenceHelper.put(host.context, "play_video_line_type", 1);
        assertEquals(EnglishPlayerActivity.class, play("v_yw_101", 0).getClass());
        // The baseline count is taken after the player opened, so only a report sent on leaving is
        // counted.
        int reported = BackendServer.calls("/ott/logs/play");
        // This key sequence from the English player switches the line; the result returns to the
        // gate, which then opens the Ijk English player.
        host.key(KeyEvent.KEYCODE_BACK);
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(EnglishIjkPlayerActivity.class, host.top().getClass());

        // One press of Back from the switched player leaves nothing open, and exactly one more
        // play report reaches the server.
        host.key(KeyEvent.KEYCODE_BACK);
        assertNull(host.top());
        assertEquals(reported + 1, BackendServer.calls("/ott/logs/play"));
    }
}
