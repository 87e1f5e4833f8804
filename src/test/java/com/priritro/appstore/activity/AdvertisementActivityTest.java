package com.priritro.appstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import backend.BackendServer;

import com.priritro.appstore.R;
import com.priritro.payment.activity.PaymentOneQRActivity;
import com.priritro.payment.manager.preference.PreferenceHelper;
import com.priritro.tv.dldj.host.AppRunner;
import com.priritro.tv.dldj.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class AdvertisementActivityTest {

    private final Host host = new Host();

    /** A link opened from outside the app, on a device that has never run it. */
    private Activity open(String query) {
        // The link is started as an ACTION_VIEW intent, the way another app would open it.
        return host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("com.priritro.tv.dldj://open?" + query)));
    }

    /**
     * Gives the most recent intent the host started, so the target of the latest link; it fails
     * when nothing was started.
     */
    private Intent last() {
        return host.started().get(host.started().size() - 1);
    }

    @Test
    public void aHomeLinkConnectsANewUserAndOpensTheHomeOfItsApkTypeAtItsTab() {
        // gradePosition=2 must land on tab index 1 with its title focused, and a non-empty user
        // code shows that a new user was registered on the way.
        Activity home = open("id=&menuId=&apkType=xx_zw&channelType=LeTV&startType=1&gradePosition=2");
        assertTrue(home instanceof HomeActivity);
        assertEquals("xx_zw", PreferenceHelper.get(host.context, "apk_type", ""));
        assertFalse(((String) PreferenceHelper.get(host.context, "uCode", "")).isEmpty());
        assertEquals("模拟考", ((TextView) host.focused()).getText().toString());
        assertEquals(1, ((ViewPager) home.findViewById(R.id.vp_home_course_viewpager)).getCurrentItem());
    }

    @Test
    public void eachApkTypesHomeLinkOpensItsHome() {
        // Each row pairs an apk type with the simple class name of the home its link must start;
        // several types share a home.
        String[][] homes = {{"xxtbkt", "Home_v2_Activity"}, {"dldj", "Home_v2_Activity"},
                {"pyd_v2", "TwoCourse_v2_Activity"}, {"zhhkt", "HomeActivity"}, {"zskt_xc", "HomeActivity"},
                {"jkmy", "FamousDoctorTopicsActivity"}, {"xxyy_tbdc", "EnglishWord_Home_Activity"},
                {"v1_ott_gjb", "InternationalClassActivity"}};
        for (String[] home : homes) {
            open("id=&menuId=&apkType=" + home[0] + "&channelType=LeTV&startType=1&gradePosition=1");
            // The apk type is the assertion message, so a failure names the row that broke.
            assertEquals(home[0], "com.priritro.appstore.activity." + home[1], last().getComponent().getClassName());
            // gradePosition is passed on to the home as a string extra, unchanged.
            assertEquals("1", last().getStringExtra("gradePosition"));
        }
    }

    @Test
    public void aTopicLinkOpensTheScreenOfTheTopicsTemplate() {
        // The link gives no grade, yet the topic screen must receive grade_3 together with the
        // topic id and show the topic's first unit.
        Activity topic = open("id=zt_yw_qmfx&menuId=&apkType=xxtbkt&channelType=LeTV&startType=2&gradePosition=");
        assertTrue(topic instanceof TermReview_Activity);
        assertEquals("zt_yw_qmfx", topic.getIntent().getStringExtra("start_activity_zt_id"));
        assertEquals("grade_3", topic.getIntent().getStringExtra("course_play_grade_id"));
        assertTrue(host.texts().contains("第一单元复习"));
    }

    @Test
    public void aPaymentLinkOpensThePaymentScreenOfItsApkType() {
        // The payment intent must carry the link's apk type and channel, the userCenterPage order
        // source, this grade id and a session the router filled in.
        Activity payment = open("id=&menuId=&apkType=xx_zw&channelType=LeTV&startType=3&gradePosition=");
        assertTrue(payment instanceof PaymentOneQRActivity);
        Intent intent = payment.getIntent();
        assertEquals("xx_zw", intent.getStringExtra("apkType"));
        assertEquals("LeTV", intent.getStringExtra("channelType"));
        assertEquals("userCenterPage", intent.getStringExtra("orderFrom"));
        assertEquals("84500042-a0a3-498a-a523-e8a9d010cc2c", intent.getStringExtra("gradeId"));
        assertFalse(intent.getStringExtra("JSESSIONID").isEmpty());
    }

    @Test
    public void aLinkWithAPartMissingOpensNothing() {
        int topicCalls = BackendServer.calls("/ott/topics/info");
        // This query has no gradePosition parameter at all, unlike the other links, where it is
        // present but empty.
        Activity router = open("id=zt_yw_tb&menuId=menu_yw_tb&apkType=xx_zw&channelType=LeTV&startType=2");
        assertTrue(router instanceof AdvertisementActivity);
        assertSame(router, host.top());
        // Only the link's own intent was started, and the topics endpoint's call count is
        // unchanged.
        assertEquals(1, host.started().size());
        assertEquals(topicCalls, BackendServer.calls("/ott/topics/info"));
    }
}
