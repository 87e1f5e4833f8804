package com.priritro.appstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.priritro.appstore.R;
import com.priritro.payment.manager.preference.PreferenceHelper;
import com.priritro.tv.dldj.host.AppRunner;
import com.priritro.tv.dldj.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class EnglishWord_Home_ActivityTest {

    private final Host host = new Host();

    @Test
    public void aNewUserGetsTheOfferThenTheGradesOpenTheirSubjectsAndTheUserCentre() {
        PreferenceHelper.put(host.context, "apk_type", "xxyy_tbdc");
        PreferenceHelper.put(host.context, "channel_type", "LeTV");
        PreferenceHelper.put(host.context, "packageName", "com.priritro.tv.dldj");
        host.session("LeTV", "xxyy_tbdc");
        // As the splash starts the home of a user whose package has ended (a new one has none).
        host.start(new Intent(host.context, EnglishWord_Home_Activity.class).putExtra("", true).putExtra("pEndTime", true));
        assertEquals(ActivityActivityPop.class, host.top().getClass());
        host.key(KeyEvent.KEYCODE_BACK);

        EnglishWord_Home_Activity home = (EnglishWord_Home_Activity) host.top();
        // The server's menu: a picture on every grade button and on the user centre's.
        for (int id : new int[] {R.id.one_image, R.id.two_image, R.id.three_image, R.id.four_image,
                R.id.five_image, R.id.six_image, R.id.user_image}) {
            assertNotNull(((ImageView) home.findViewById(id)).getDrawable());
        }
        assertSame(home.findViewById(R.id.one_image), host.focused());
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertSame(home.findViewById(R.id.two_image), host.focused());
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(EnglishSubjectActivity.class, host.top().getClass());
        assertEquals("tbdc_grade_2", host.top().getIntent().getStringExtra("entityId"));

        host.key(KeyEvent.KEYCODE_BACK);
        assertSame(home, host.top());
        host.key(KeyEvent.KEYCODE_DPAD_UP);
        assertSame(home.findViewById(R.id.user_image), host.focused());
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(EnglishWordUserActivity.class, host.top().getClass());
    }
}
