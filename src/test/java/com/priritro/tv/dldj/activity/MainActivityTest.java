package com.priritro.tv.dldj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.priritro.appstore.R;
import com.priritro.appstore.activity.Home_v2_Activity;
import com.priritro.tv.dldj.host.AppRunner;
import com.priritro.tv.dldj.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class MainActivityTest {

    private final Host host = new Host();

    @Test
    public void aNewUsersLaunchGoesThroughTheSplashToTheHomeWithTheServersTabs() {
        Intent launch = host.context.getPackageManager().getLaunchIntentForPackage(host.context.getPackageName());
        host.start(launch);
        String[] screens = {MainActivity.class.getName(), com.priritro.appstore.activity.MainActivity.class.getName(),
                Home_v2_Activity.class.getName()};
        for (int i = 0; i < screens.length; i++) {
            assertEquals(screens[i], host.started().get(i).getComponent().getClassName());
        }
        // A new user is shown the upsell and the day's offer over the home; Back closes both.
        host.key(KeyEvent.KEYCODE_BACK);
        host.key(KeyEvent.KEYCODE_BACK);
        assertTrue(host.top() instanceof Home_v2_Activity);
        RadioGroup tabs = (RadioGroup) host.top().findViewById(R.id.rg_home_activity_title);
        String[] titles = {"语文", "数学", "体验课", "名师优课", "小灰辅导", "轮播", "精品课", "我的"};
        assertEquals(titles.length, tabs.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) tabs.getChildAt(i)).getText().toString());
        }
    }
}
