package com.priritro.appstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.priritro.appstore.R;
import com.priritro.tv.dldj.host.AppRunner;
import com.priritro.tv.dldj.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class FinishActivity_V2Test {

    private final Host host = new Host();

    private FinishActivity_V2 open() {
        return host.start(new Intent(host.context, FinishActivity_V2.class)
                .putExtra("picture", "http://cdn.example/upload/pics/ott_v2/ad/quit/quit_v2.png"));
    }

    @Test
    public void showsItsPictureAndItsButtonsAnswerStayOrLeave() {
        FinishActivity_V2 exit = open();
        assertNotNull(((ImageView) exit.findViewById(R.id.iv_finish_v2_imageview)).getDrawable());
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertSame(exit.findViewById(R.id.bt_finish_v2_no), host.focused());
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(exit.isFinishing());
        assertEquals(1, shadowOf(exit).getResultCode());

        FinishActivity_V2 again = open();
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertSame(again.findViewById(R.id.bt_finish_v2_yes), host.focused());
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(again.isFinishing());
        assertEquals(-1, shadowOf(again).getResultCode());
    }
}
