/*
 * Shows one topic's picture, title and note. onCreate reads the topic id from the intent and the
 * app and channel types from prefs, then fetches the topic on a worker thread. The JSON reply
 * comes back to the UI thread through the handler, and showTopic fills the views from it.
 */
package com.priritro.appstore.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.priritro.appstore.R;
import com.priritro.appstore.manager.prefs.PrefStore;
import com.priritro.appstore.pojo.TopicsRes;
import com.priritro.sdk.api.ApiClient;

import net.tsz.afinal.JsonUtil;

/**
 * A channel's subject page: the topic named by start_activity_zt_id, with its picture, title and
 * note. Back closes it.
 */
public class ChannelSubjectAdvertActivity extends BaseActivity {
    private ImageView pictureView;
    private TextView titleText;
    private TextView noteText;

    /**
     * Bound to the UI thread's looper because the activity creates it there, so showTopic may set
     * views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showTopic((String) msg.obj);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_subject_advert);
        pictureView = (ImageView) findViewById(R.id.iv_channel_subject_advert_picture);
        titleText = (TextView) findViewById(R.id.tv_channel_subject_advert_title);
        noteText = (TextView) findViewById(R.id.tv_channel_subject_advert_note);
        final String ztId = getIntent().getStringExtra("start_activity_zt_id");
        // Both prefs default to "", so a missing value is still sent as an empty string.
        final String apkType = (String) PrefStore.get(this, "apk_type", "");
        final String channelType = (String) PrefStore.get(this, "channel_type", "");
        // The server call runs off the UI thread; its result, possibly null, comes back as the
        // message's obj.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = ApiClient.getTopicInfo(ztId, apkType, channelType, session.getAuthority());
                handler.obtainMessage(1, result).sendToTarget();
            }
        }).start();
    }

    private void showTopic(String result) {
        // An empty reply and the literal text "null" both mean no topic, and the views keep their
        // layout defaults.
        if (TextUtils.isEmpty(result) || "null".equals(result)) {
            return;
        }
        // Title and note are set as given, while the picture is loaded only when its address is
        // not empty.
        TopicsRes topic = JsonUtil.fromJson(result, TopicsRes.class);
        titleText.setText(topic.getTitle());
        noteText.setText(topic.getNote());
        if (!TextUtils.isEmpty(topic.getPicture())) {
            loadImage(pictureView, topic.getPicture());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a reply still queued after the screen closes.
        handler.removeCallbacksAndMessages(null);
    }
}
