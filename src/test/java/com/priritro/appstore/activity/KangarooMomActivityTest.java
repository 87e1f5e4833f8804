package com.priritro.appstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.priritro.appstore.R;
import com.priritro.appstore.activity.fragment.ConfigFragment;
import com.priritro.appstore.activity.user.UserFragment2;
import com.priritro.appstore.adapter.FragmentListAdapter;
import com.priritro.payment.activity.PaymentPolymerizeActivity;
import com.priritro.payment.manager.preference.PreferenceHelper;
import com.priritro.payment.pojo.User;
import com.priritro.sdk.api.ApiClient;
import com.priritro.tv.dldj.host.AppRunner;
import com.priritro.tv.dldj.host.Host;

import net.tsz.afinal.JsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class KangarooMomActivityTest {

    private final Host host = new Host();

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
    public void theServersTabsTheirVideosThroughThePlayGateAndTheUserTabsPackage() {
        PreferenceHelper.put(host.context, "apk_type", "dsmm");
        PreferenceHelper.put(host.context, "channel_type", "LeTV");
        PreferenceHelper.put(host.context, "packageName", "com.priritro.tv.dldj");
        String session = host.session("LeTV", "dsmm");
        // As the splash starts the home of a new user: the offer first.
        host.start(new Intent(host.context, KangarooMomActivity.class).putExtra("", true).putExtra("pEndTime", true));
        assertEquals(ActivityActivityPop.class, host.top().getClass());
        host.key(KeyEvent.KEYCODE_BACK);
        KangarooMomActivity home = (KangarooMomActivity) host.top();

        RadioGroup tabs = (RadioGroup) home.findViewById(R.id.rg_kangaroo_activity_title);
        ViewPager pager = (ViewPager) home.findViewById(R.id.vp_kangaroo_mom_viewpager);
        FragmentListAdapter pages = (FragmentListAdapter) pager.getAdapter();
        assertEquals(3, tabs.getChildCount());
        assertEquals(ConfigFragment.class, pages.getItem(0).getClass());
        assertEquals(ConfigFragment.class, pages.getItem(1).getClass());
        assertEquals(UserFragment2.class, pages.getItem(2).getClass());
        assertSame(tabs.getChildAt(0), host.focused());

        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertSame(tabs.getChildAt(1), host.focused());
        assertTrue(((RadioButton) tabs.getChildAt(1)).isChecked());
        assertEquals(1, pager.getCurrentItem());
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        Intent gate = started(VideoAuthActivity.class);
        assertEquals("v_dsmm_qz_2", gate.getStringExtra("course_play_video_id"));
        assertEquals("grade_dsmm", gate.getStringExtra("course_play_grade_id"));
        assertEquals("dsmm_qz", gate.getStringExtra("play_video_list_course"));
        assertFalse(gate.hasExtra("is_free"));
        while (host.top() != home) {
            host.key(KeyEvent.KEYCODE_BACK);
        }

        host.key(KeyEvent.KEYCODE_DPAD_UP);
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(2, pager.getCurrentItem());
        String uCode = JsonUtil.fromJson(ApiClient.getUserInfo("dsmm", "LeTV", session), User.class).getuCode();
        assertEquals(uCode, ((TextView) pages.getItem(2).getView().findViewById(R.id.tv_fragment_user_message_new_ucode)).getText().toString());
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertSame(pages.getItem(2).getView().findViewById(R.id.kangaroo_iv_user_pay), host.focused());
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(PaymentPolymerizeActivity.class, host.top().getClass());
        Intent payment = host.top().getIntent();
        assertEquals("dsmm", payment.getStringExtra("apkType"));
        assertEquals(session, payment.getStringExtra("JSESSIONID"));
        assertEquals(0, payment.getIntExtra("number", -1));
    }

    @Test
    public void aUserTabFirstShowsTheUserAtTheStartKeepsItsPhoneAndOffersItsFirstPackage() {
        // XiaoMi's kangaroo menu (stubs/data/homes.json) puts the user tab first: the pager shows it
        // before the page has its view. dsmm_tc's first package is a list (stubs/data/prices.json).
        PreferenceHelper.put(host.context, "apk_type", "dsmm_tc");
        PreferenceHelper.put(host.context, "channel_type", "XiaoMi");
        String session = host.session("XiaoMi", "dsmm_tc");
        // Logged in with a phone: the user tab keeps the number, which the payment screens read.
        ApiClient.login("", "dsmm_tc", "XiaoMi", "", "", "13800138000", "123456", "", session);
        PreferenceHelper.put(host.context, "is_login", true);
        KangarooMomActivity home = host.start(new Intent(host.context, KangarooMomActivity.class));

        FragmentListAdapter pages = (FragmentListAdapter) ((ViewPager) home.findViewById(R.id.vp_kangaroo_mom_viewpager)).getAdapter();
        assertEquals(UserFragment2.class, pages.getItem(0).getClass());
        String uCode = JsonUtil.fromJson(ApiClient.getUserInfo("dsmm_tc", "XiaoMi", session), User.class).getuCode();
        assertEquals(uCode, ((TextView) pages.getItem(0).getView().findViewById(R.id.tv_fragment_user_message_new_ucode)).getText().toString());
        assertEquals("13800138000", PreferenceHelper.get(host.context, "phoneNumber", ""));

        host.click(pages.getItem(0).getView().findViewById(R.id.kangaroo_iv_user_pay));
        assertEquals("grade_dsmm", started(PaymentPolymerizeActivity.class).getStringExtra("gradeId"));
    }
}
