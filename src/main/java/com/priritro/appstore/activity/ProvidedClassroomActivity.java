/*
 * Fetches the classroom configs on a worker thread, using the intent's apk and channel types and
 * the app's version code. It parses them into configs, which the adapter shares, then refreshes
 * the list. A loading dialog is shown from the request until the answer is handled. List selection
 * goes to the adapter so it can mark the selected row, or -1 when none is selected.
 */
package com.priritro.appstore.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priritro.appstore.R;
import com.priritro.appstore.adapter.ProvidedClassroomAdapter;
import com.priritro.appstore.pojo.Config;
import com.priritro.appstore.utils.DeviceUtils;
import com.priritro.sdk.api.ApiClient;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The education centre a home opens: the classrooms offered for the caller's apk and channel type,
 * one picture each, the focused one in its focused picture. Back closes it.
 */
public class ProvidedClassroomActivity extends BaseActivity {

    /** The config list of the offered classrooms. */
    private static final String CLASSROOM_MENU = "OTT_EDUCATION_CENTER";

    private ListView classroomList;
    private ProvidedClassroomAdapter adapter;
    private List<Config> configs = new ArrayList<Config>();

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showClassrooms((String) msg.obj);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_provided_classroom);
        classroomList = (ListView) findViewById(R.id.lv_provided_classroom);
        // The adapter gets this same list, so rows appear by filling configs and calling
        // notifyDataSetChanged.
        adapter = new ProvidedClassroomAdapter(this, configs);
        classroomList.setAdapter(adapter);
        classroomList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                adapter.setSelectedPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                adapter.setSelectedPosition(-1);
            }
        });
        final String apkType = getIntent().getStringExtra("apkType");
        final String channelType = getIntent().getStringExtra("channelType");
        showDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The version code string is turned into an int before the call; all of this runs
                // on the worker thread.
                String result = ApiClient.getConfigs(CLASSROOM_MENU, apkType, channelType, null, null,
                        Integer.parseInt(DeviceUtils.getVersionCode(ProvidedClassroomActivity.this)), session.getAuthority());
                handler.obtainMessage(1, result).sendToTarget();
            }
        }).start();
    }

    private void showClassrooms(String result) {
        // Dismissed before any check, so the dialog also closes when the answer is empty.
        dismissDialog();
        // A literal "null" answer is treated like no answer.
        if (TextUtils.isEmpty(result) || "null".equals(result)) {
            return;
        }
        try {
            JSONArray array = new JSONArray(result);
            for (int i = 0; i < array.length(); i++) {
                configs.add(JsonUtil.fromJson(array.getString(i), Config.class));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        adapter.notifyDataSetChanged();
        // Takes focus only when there is at least one classroom to select.
        if (configs.size() > 0) {
            classroomList.requestFocus();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending answer so it never fills the list after the screen closes.
        handler.removeCallbacksAndMessages(null);
    }
}
