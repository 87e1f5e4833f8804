/*
 * Notice page: initView reads its position and config, fetches the config's list on a worker
 * thread and posts the raw result to handler. handler runs showNotices, which parses each entry of
 * the "result" array into a Notice and shows them through a NoticeAdapter. The fetch runs once per
 * view creation and asks only for page 1.
 */
package com.priritro.appstore.activity.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.priritro.appstore.R;
import com.priritro.appstore.adapter.NoticeAdapter;
import com.priritro.appstore.manager.prefs.PrefStore;
import com.priritro.appstore.pojo.Config;
import com.priritro.appstore.pojo.Notice;
import com.priritro.appstore.utils.DeviceUtils;
import com.priritro.sdk.api.ApiClient;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文字: a home page of notices, the texts of its menu entry's list (name and date) in a list.
 */
public class TextFragment extends BaseFragment {

    private int position;
    private Config config;
    private ListView noticeList;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_text;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        Bundle bundle = getArguments();
        if (bundle != null) {
            position = bundle.getInt("position");
            config = (Config) bundle.getSerializable("config");
        }
        noticeList = findViewById(R.id.lv_text_fragment_notice);
        // Up from the list goes to the view with id position + 2184, e.g. 2184 for the page at
        // position 0.
        noticeList.setNextFocusUpId(position + 2184);
        final String apkType = (String) PrefStore.get(mActivity, "apk_type", "");
        final String channelType = (String) PrefStore.get(mActivity, "channel_type", "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Besides the list id, the call passes the app's version code parsed as an int.
                String result = ApiClient.getConfigList(config.getEntityId(), apkType, channelType, "1", "",
                        Integer.parseInt(DeviceUtils.getVersionCode(mActivity)), session.getAuthority());
                handler.obtainMessage(1, result).sendToTarget();
            }
        }).start();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showNotices((String) msg.obj);
        }
    };

    private void showNotices(String result) {
        // Skips empty or "null" results, and results arriving before the list view exists.
        if (TextUtils.isEmpty(result) || "null".equals(result) || noticeList == null) {
            return;
        }
        List<Notice> notices = new ArrayList<Notice>();
        try {
            JSONArray array = new JSONObject(result).getJSONArray("result");
            for (int i = 0; i < array.length(); i++) {
                notices.add(JsonUtil.fromJson(array.getString(i), Notice.class));
            }
        } catch (JSONException e) {
            // A parse error stops the loop; notices parsed before it are still shown, and an empty
            // list is shown if none were parsed.
            e.printStackTrace();
        }
        noticeList.setAdapter(new NoticeAdapter(mActivity, notices));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued results so showNotices does not run on a destroyed page.
        handler.removeCallbacksAndMessages(null);
    }
}
