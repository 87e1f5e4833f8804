/*
 * Tests the English word drill, with a faked media player that makes every audio last one second
 * and counts how often each address is opened. open() stores the app type, channel and package
 * name, fetches the unit's video courses through ApiClient, and starts the drill at position 0. It
 * also passes the video-auth reply for the current session as "result". The first test pays for a
 * package before opening the drill, then traces the playback cycle: each word plays three times,
 * then its sentence plays three times, then the next word comes up. The second test opens the
 * drill with no package and expects it to hand over to payment and finish.
 */
package com.priritro.appstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import backend.BackendServer;

import com.priritro.appstore.R;
import com.priritro.appstore.pojo.CourseData;
import com.priritro.payment.activity.PaymentEnglishActivity;
import com.priritro.payment.manager.order.PaymentApi;
import com.priritro.payment.manager.preference.PreferenceHelper;
import com.priritro.sdk.api.ApiClient;
import com.priritro.tv.dldj.host.AppRunner;
import com.priritro.tv.dldj.host.Host;

import net.tsz.afinal.JsonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(AppRunner.class)
public class EnglishVideoActivityTest {

    private final Host host = new Host();
    /** How often each audio was opened. */
    private final Map<String, Integer> opened = new HashMap<String, Integer>();
    /**
     * Each test sets this before calling open(), because open() sends it with both server calls.
     */
    private String session;

    /**
     * The provider is registered in the constructor so that it is in place before any drill
     * creates a player.
     */
    public EnglishVideoActivityTest() {
        // A word's or a sentence's audio lasts a second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // The player's data source is read through reflection, so counts are kept per audio
            // address.
            String url = ReflectionHelpers.getField(source, "dataSource");
            // The first open of an address stores 1, and each later open adds one.
            opened.put(url, opened.containsKey(url) ? opened.get(url) + 1 : 1);
            // The duration is 1000 ms with no preparation delay, so each play ends after one
            // second of settled time.
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
    }

    /** The drill as the subject's word-list page opens it: the unit's word lists, from the first. */
    private EnglishVideoActivity open() throws Exception {
        PreferenceHelper.put(host.context, "apk_type", "xxyy_tbdc");
        PreferenceHelper.put(host.context, "channel_type", "LeTV");
        PreferenceHelper.put(host.context, "packageName", "com.priritro.tv.dldj");
        // A page size of 100 on page 1 fetches the unit's word lists in one call. A failed call
        // returns null, which makes the JSON parse throw and fails the test.
        JSONArray result = new JSONObject(ApiClient.fetchCourses("zt_yy_g1s_u1", "1", "100", "video", session)).getJSONArray("result");
        List<CourseData.ResultBean> lists = new ArrayList<CourseData.ResultBean>();
        for (int i = 0; i < result.length(); i++) {
            lists.add(JsonUtil.fromJson(result.getString(i), CourseData.ResultBean.class));
        }
        // The grade, subject and topic-type arguments of the auth check are null; only the app
        // type and session are sent.
        return host.start(new Intent(host.context, EnglishVideoActivity.class)
                .putExtra("courseDataList", (Serializable) lists).putExtra("position", 0)
                .putExtra("result", ApiClient.checkVideoAuth(null, "xxyy_tbdc", null, null, session)));
    }

    private static String text(EnglishVideoActivity drill, int id) {
        return ((TextView) drill.findViewById(id)).getText().toString();
    }

    private static int colour(EnglishVideoActivity drill, int id) {
        return ((TextView) drill.findViewById(id)).getCurrentTextColor();
    }

    /**
     * Settles at most 20 times and stops early once the condition holds. The final assert makes a
     * stalled drill fail rather than loop forever.
     */
    private void settleUntil(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 20 && !done.getAsBoolean(); i++) {
            host.settle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void playsTheWordThenTheSentenceThreeTimesEachThenTheNextWord() throws Exception {
        session = host.session("LeTV", "xxyy_tbdc");
        // The order is created and then marked paid on the backend, which gives this session a
        // package before the drill opens.
        PaymentApi.createOrder("v2_set_apk_1_1", "xxyy_tbdc", "LeTV", "test", "", "", session);
        BackendServer.markPaid(BackendServer.lastOrderId());
        final EnglishVideoActivity drill = open();
        assertEquals("apple", text(drill, R.id.english_word_tv));
        assertEquals("/ˈæpl/", text(drill, R.id.english_symbol_tv));
        assertEquals("苹果", text(drill, R.id.english_chinese_tv));
        assertEquals("I have an apple.", text(drill, R.id.english_sentence_tv));
        int red = drill.getResources().getColor(R.color.home_title_red);
        // The word is highlighted red at the start, because it plays first.
        assertEquals(red, colour(drill, R.id.english_word_tv));

        final String word = "http://media.example/audio/apple_word.mp3";
        final String sentence = "http://media.example/audio/apple_sentence.mp3";
        // The sentence turning red marks the end of the word phase, so by then the word's audio
        // has been opened exactly three times.
        settleUntil(() -> colour(drill, R.id.english_sentence_tv) == red);
        assertEquals(Integer.valueOf(3), opened.get(word));
        assertEquals(red, colour(drill, R.id.english_sentence_tv));

        // The next word, "cat", appears only after the sentence has played three times. The apple
        // word count staying at 3 shows it was not replayed.
        settleUntil(() -> "cat".equals(text(drill, R.id.english_word_tv)));
        assertEquals(Integer.valueOf(3), opened.get(sentence));
        assertEquals(Integer.valueOf(3), opened.get(word));
        assertEquals(red, colour(drill, R.id.english_word_tv));
    }

    @Test
    public void aPaidWordForAUserWithoutAPackageGoesToPayment() throws Exception {
        session = host.session("LeTV", "xxyy_tbdc");
        // No order is made here, so this session has no package.
        EnglishVideoActivity drill = open();
        settleUntil(() -> host.top() instanceof PaymentEnglishActivity);
        Intent payment = host.top().getIntent();
        assertEquals("xxyy_tbdc", payment.getStringExtra("apkType"));
        assertEquals(session, payment.getStringExtra("JSESSIONID"));
        assertNotNull(payment.getStringExtra("days"));
        // The drill must already be destroyed, not just covered by the payment screen.
        assertTrue(drill.isDestroyed());
    }
}
