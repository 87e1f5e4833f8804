/*
 * Shows the user's watch records in a list beside a button image that changes with focus. initView
 * reads apkType and uCode from the arguments and binds an empty list to the adapter. Records are
 * fetched only when the button gains focus. A worker thread posts the reply as message 1 to
 * RecordHandler, which passes it to handleRecords only while the fragment can still be reached.
 */
package com.priritro.appstore.activity.user;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.priritro.appstore.R;
import com.priritro.appstore.adapter.LookRecordAdapter;
import com.priritro.appstore.pojo.LookRecord;
import com.priritro.sdk.api.ApiClient;
import com.open.androidtvwidget.view.ListViewTV;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 观看记录
 *
 */
public class UserLookRecordFragment extends BaseFragment implements View.OnFocusChangeListener {

    private ImageView chargeVideoButton, chargeVideoDescribe;
    private ListViewTV chargeVideoList;
    private List<LookRecord> lookRecords;
    private LookRecordAdapter recordAdapter;
    private String apkType;
    private String uCode;
    private RecordHandler handler;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_look_record;
    }

    @Override
    protected void initView(View view){
        super.initView(view);

        if (getArguments() != null){
            apkType = getArguments().getString("apkType");
            uCode = getArguments().getString("uCode");
        }

        handler = new RecordHandler(this);

        chargeVideoButton = (ImageView) findViewById(R.id.iv_charge_video_btn);
        chargeVideoDescribe = (ImageView) findViewById(R.id.iv_charge_video_describe);

        chargeVideoList = (ListViewTV) findViewById(R.id.lv_charge_video_details);

        chargeVideoButton.setOnFocusChangeListener(this);
        chargeVideoList.setOnFocusChangeListener(this);

        // Moving right or up from the button leads to the same view id.
        chargeVideoButton.setNextFocusRightId(R.id.btn_user_fragment_look_record);
        chargeVideoButton.setNextFocusUpId(R.id.btn_user_fragment_look_record);

        loadImage(R.drawable.btn_user_charge_video_default, chargeVideoButton, DiskCacheStrategy.RESULT);
        loadImage(R.drawable.charge_video_describe_image, chargeVideoDescribe, DiskCacheStrategy.RESULT);

        // The adapter keeps this list instance. handleRecords clears and refills it and never
        // replaces it, so notifyDataSetChanged shows the new rows.
        lookRecords = new ArrayList<>();
        recordAdapter = new LookRecordAdapter(lookRecords, mActivity);
        chargeVideoList.setAdapter(recordAdapter);

    }

    private void loadLookRecords(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Requests "video" records for uCode and apkType; each time the button gains
                // focus, a new request is sent.
                String resultStr = ApiClient.getLookRecords(uCode, "video", "1", apkType, session.getAuthority());
                handler.obtainMessage(1, resultStr).sendToTarget();
            }
        }).start();
    }

    private void handleRecords(String result){
        try {
            // An empty or "null" reply keeps the records already shown. The list is cleared before
            // it is refilled, so refocusing does not append duplicates. A parse error keeps the
            // records already shown, since the shared list changes only after parsing completes.
            if (TextUtils.isEmpty(result) || "null".equals(result)){
                return;
            }
            JSONArray jsonArray = new JSONArray(result);
            List<LookRecord> parsed = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++){
                String record = jsonArray.optString(i);
                LookRecord lookRecord = JsonUtil.fromJson(record, LookRecord.class);
                parsed.add(lookRecord);
            }
            if (lookRecords != null && lookRecords.size() > 0){
                lookRecords.clear();
            }
            lookRecords.addAll(parsed);
            recordAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only the button and the list register this listener. When the button gains focus,
        // records are fetched and its focused image shows; when it loses focus, the default image
        // returns. When the list gains focus, the button is set to its focused image again, and
        // the list losing focus changes nothing.
        if (v instanceof ImageView){
            if (hasFocus){
                loadLookRecords();
                loadImage(R.drawable.btn_user_charge_video_focus, chargeVideoButton, DiskCacheStrategy.RESULT);
            } else {
                loadImage(R.drawable.btn_user_charge_video_default, chargeVideoButton, DiskCacheStrategy.RESULT);
            }
        }
        if (v instanceof ListViewTV){
            if (hasFocus){
                loadImage(R.drawable.btn_user_charge_video_focus, chargeVideoButton, DiskCacheStrategy.RESULT);
            }
        }
    }

    @Override
    protected void setupListeners(View view) {

    }

    /**
     * Holds the fragment only weakly, so queued replies do not keep it reachable; a reply for a
     * fragment that has been collected is dropped.
     */
    private static class RecordHandler extends Handler{

        WeakReference<UserLookRecordFragment> fragmentRef;
        public RecordHandler(UserLookRecordFragment fragment) {
            fragmentRef = new WeakReference<UserLookRecordFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            UserLookRecordFragment fragment = fragmentRef.get();
            if (fragment != null){
                String result = (String) msg.obj;
                // Only code 1 is handled; obj is the raw reply and may be null, which
                // handleRecords ignores.
                switch (msg.what) {
                    case 1:
                        fragment.handleRecords(result);
                        break;
                }
            }
        }
    }
}
