package com.priritro.appstore.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.priritro.payment.manager.preference.PreferenceHelper;
import com.priritro.tv.dldj.host.Host;

/** How the home opens a topic, and the remote's OK key on a topic screen. */
final class TopicStart {

    private TopicStart() {
    }

    /**
     * A topic opened as a home entry opens it: TopicsActivity with the entry's position, menu id
     * (its linkrule), topic id and title, on a device of the app type and channel, with a session.
     */
    static Activity open(Host host, String apkType, String channel, String ztId, String menuId) {
        PreferenceHelper.put(host.context, "apk_type", apkType);
        PreferenceHelper.put(host.context, "channel_type", channel);
        host.session(channel, apkType);
        return host.start(new Intent(host.context, TopicsActivity.class)
                .putExtra("position", 0).putExtra("menuId", menuId)
                .putExtra("start_activity_zt_id", ztId).putExtra("start_activity_menu_id", "")
                .putExtra("grade_name", "语文"));
    }

    /**
     * OK pressed on the focused view, and the screen the app asked for then (the newest), read
     * before the host starts it.
     */
    static Intent ok(Activity screen) {
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        return shadowOf(screen).peekNextStartedActivity();
    }

    /**
     * OK pressed on the focused view of a screen that asks the server first (on a worker thread),
     * and the screen the app asked for then (within 5 s).
     */
    static Intent okAndWait(Activity screen) throws InterruptedException {
        Intent before = shadowOf(screen).peekNextStartedActivity();
        Intent started = ok(screen);
        for (long end = System.currentTimeMillis() + 5000; started == before && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(screen).peekNextStartedActivity();
        }
        return started;
    }
}
