package com.priritro.appstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.TextView;

import com.priritro.appstore.R;
import com.priritro.appstore.pojo.Config;
import com.priritro.payment.manager.preference.PreferenceHelper;
import com.priritro.tv.dldj.host.AppRunner;
import com.priritro.tv.dldj.host.Host;

import net.tsz.afinal.JsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class GameSpecialActivityTest {

    private final Host host = new Host();

    @Test
    public void theSpecialsCoursesGoThroughThePlayGateAndBackCloses() {
        PreferenceHelper.put(host.context, "apk_type", "dldj");
        PreferenceHelper.put(host.context, "channel_type", "LeTV");
        PreferenceHelper.put(host.context, "picture", "http://cdn.example/upload/pics/ott_v2/dldj/bg.jpg");
        PreferenceHelper.put(host.context, "linkrule", "http://cdn.example/upload/pics/ott_v2/dldj/qr.png");
        host.session("LeTV", "dldj");
        Config special = JsonUtil.fromJson("{\"entityId\":\"dldj_zt_1\",\"title\":\"益智闯关\"}", Config.class);
        GameSpecialActivity screen = host.start(new Intent(host.context, GameSpecialActivity.class)
                .putExtra("config", special));
        host.settle(1100); // the grid takes the focus again a second after its courses come
        assertEquals("益智闯关", ((TextView) screen.findViewById(R.id.game_special_title)).getText().toString());
        GridView grid = (GridView) screen.findViewById(R.id.gv_game_special_gridview);
        assertEquals(2, grid.getAdapter().getCount());
        assertSame(grid, host.focused());

        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        Intent gate = host.started().get(1);
        assertEquals(VideoAuthActivity.class.getName(), gate.getComponent().getClassName());
        assertEquals("v_dj_102", gate.getStringExtra("course_play_video_id"));
        assertEquals(1, gate.getIntExtra("is_free", -1));
        assertEquals("c_dj_102", gate.getStringExtra("list_id"));
        assertEquals("dldj_zt_1", gate.getStringExtra("play_video_list_course"));
        assertEquals("益智闯关", gate.getStringExtra("grade_name"));

        assertTrue(host.top() instanceof com.priritro.payment.activity.PaymentOneQRActivity);
        host.key(KeyEvent.KEYCODE_BACK);
        assertSame(screen, host.top());
        host.key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(R.id.game_special_back, host.focused().getId());
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(screen.isFinishing());
    }
}
