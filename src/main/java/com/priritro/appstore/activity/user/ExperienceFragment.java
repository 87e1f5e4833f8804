/*
 * Lists the user's experience courses in a TV-style grid with a moving highlight frame and opens
 * the authorization screen for the one clicked. initView reads the cached apk and channel types
 * and wires the grid listeners and the frame. It then starts loadConfigs, which fetches the list
 * on a worker thread and posts it as message 100 to the main-thread handler that builds the
 * adapter. A receiver registered for the "hasFocuable" action hides or shows the frame; it is
 * unregistered in onDestroyView, and pending handler work is cleared in onDestroy.
 */
package com.priritro.appstore.activity.user;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.priritro.appstore.R;
import com.priritro.appstore.activity.VideoAuthActivity;
import com.priritro.appstore.adapter.SmallStudentAdapter;
import com.priritro.appstore.manager.prefs.SharedPrefs;
import com.priritro.appstore.pojo.Config;
import com.priritro.appstore.pojo.ConfigResultRes;
import com.priritro.payment.manager.broadcast.PaymentManager;
import com.priritro.sdk.api.ApiClient;
import com.open.androidtvwidget.bridge.EffectNoDrawBridge;
import com.open.androidtvwidget.view.GridViewTV;
import com.open.androidtvwidget.view.MainUpView;

import java.util.ArrayList;

import net.tsz.afinal.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//我的体验课程
public class ExperienceFragment extends BaseFragment implements
        View.OnFocusChangeListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener{
    private int position;
    private View prevSelectedView; //用于保存 当前选择的 item
    private String channelType, apkType;
private MainUpView upView;//移动边框
private EffectNoDrawBridge effectBridge;
private SmallStudentAdapter adapter;
    private GridViewTV gridView;

private ConfigResultRes configResult;
//广播中的焦点状态
private boolean isFocus;
    private boolean changeCodeFocus;
//VisibilityReceiver
private VisibilityReceiver receiver;
@Override
protected int getLayoutId() {
        return R.layout.fragment_experience;
        }

@Override
protected void initView(View view) {
        super.initView(view);
        Bundle bundle = getArguments();
        if (bundle != null) {
            position = bundle.getInt("position");
        }
    // 获取缓存的apk_type和channel_type
    apkType = (String) SharedPrefs.get(mActivity, "apk_type", "");
        channelType = (String) SharedPrefs.get(mActivity, "channel_type", "");
        gridView = (GridViewTV) view.findViewById(R.id.gv_experience_fragement_gridview);
upView = (MainUpView) view.findViewById(R.id.mainUpView);
        if(channelType.contains("")){
        // Grid focus is withheld at first and restored by a runnable posted 1500 ms later on the
        // same handler that onDestroy clears.
        gridView.setFocusable(false);
        gridView.setFocusableInTouchMode(false);
        handler.postDelayed(new Runnable() {       //延时后才允许获焦
@Override
public void run() {
        gridView.setFocusable(true);
        gridView.setFocusableInTouchMode(true);
        }
        }, 1500);
        }
        gridView.setOnItemSelectedListener(this);
        gridView.setOnItemClickListener(this);
        gridView.setOnFocusChangeListener(this);
        gridView.setNextFocusUpId(position + 2184);
        upView.setEffectBridge(new EffectNoDrawBridge());
        // The bridge is read back from the view after being set so that its 200 ms move animation
        // can be configured.
        effectBridge = (EffectNoDrawBridge)upView.getEffectBridge();
        effectBridge.setTranDurAnimTime(200);
        upView.setUpRectResource(R.drawable.white_light_10);
        upView.setDrawUpRectPadding(new Rect(15, 15, 15, 15));
        upView.bringToFront();
        loadConfigs();

        //注册广播接收器
        receiver = new VisibilityReceiver();
        PaymentManager.getInstance().registerReceiver(mActivity, receiver, "hasFocuable");
        }

@Override
protected void setupListeners(View view) {

        }

@Override
protected void onFragmentResume() {
        super.onFragmentResume();
        // Rebinds items only when an adapter exists, that is, after the config list has arrived.
        if(adapter!=null){
        adapter.notifyDataSetChanged();
        }
        }

@Override
protected void onFragmentPause() {
        super.onFragmentPause();
        // Recycles the adapter's images while the fragment is hidden and requests a garbage
        // collection; onFragmentResume rebinds them.
        if(adapter!=null) {
        adapter.recycleImages();
        }
        System.gc();
        }

@SuppressLint("HandlerLeak")
private Handler handler = new Handler(){
    @Override
    public void handleMessage(Message msg) {
        // The body is parsed twice: once into ConfigResultRes and once by hand to build the Config
        // list that replaces its configs. Any other message, or an empty body, shows the
        // no-courses toast.
        if(msg.what == 100 && !TextUtils.isEmpty((String) msg.obj)){
            try {
                configResult = JsonUtil.fromJson((String) msg.obj, ConfigResultRes.class);
                configs = new ArrayList<>();
                JSONObject jsonObject  = new JSONObject((String) msg.obj);
                JSONArray jsonArray = jsonObject.getJSONArray("result");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Config config = JsonUtil.fromJson(jsonArray.optString(i), Config.class);
                        configs.add(config);
                    }
                    configResult.setConfigs(configs);
                    // A new adapter is set on every response rather than the old one being
                    // updated.
                    adapter = new SmallStudentAdapter(mActivity,configResult);
                    gridView.setAdapter(adapter);
                    }

            }catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            Toast.makeText(mActivity,"暂时没有体验课程",Toast.LENGTH_LONG).show();
        }
    }
};


//加载体验课数据
private void loadConfigs(){
    new Thread(new Runnable() {
        @Override
        public void run() {
            String jsonResult = ApiClient.getConfigList(
                    "",
                    apkType,
                    channelType,
                    "",
                    "",
                    0,
                    session.getAuthority()
            );
            handler.obtainMessage(100,jsonResult).sendToTarget();
        }
    }).start();
}

/**
 * Rebuilt from each response and attached to configResult; onItemClick reads courses only through
 * configResult.
 */
private ArrayList<Config> configs;
@Override
public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    Intent intent = new Intent(mActivity, VideoAuthActivity.class);
    // is_free is put as 0 only when is_publish is "1"; otherwise the extra is left out.
    if("1".equals(configResult.getConfigs().get(position).getIs_publish())){
    intent.putExtra("is_free",0);
    }
    intent.putExtra("isType",1);
    intent.putExtra("course_play_grade_id",configResult.getConfigs().get(position).getEntitygrade());
    intent.putExtra("course_play_video_id",configResult.getConfigs().get(position).getEntityId());
    mActivity.startActivity(intent);
    }

@Override
public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    if (view != null) {
        view.bringToFront();
        // Animates the frame from the previous item to the new one at scale 1.0.
        upView.setFocusView(view, prevSelectedView, 1.0f);
        // 记录上一次选择的 view, 以便于上一次的 view 恢复.
        prevSelectedView = view;
    }
    }

@Override
public void onNothingSelected(AdapterView<?> parent) {

    }

@Override
public void onFocusChange(View view, boolean isFocus) {
    // When the grid itself gains focus and has children, the frame jumps to the first visible
    // child and the selection resets to 0, so focus enters at the first item.
    if ((view != null) && (view instanceof GridViewTV) && isFocus) {
            GridViewTV gridViewTV = (GridViewTV) view;
            if (gridViewTV.getChildCount() > 0) {
            gridViewTV.getChildAt(0).bringToFront();
            upView.setFocusView(gridViewTV.getChildAt(0), prevSelectedView, 1.0f);
            gridViewTV.setSelection(0);
            prevSelectedView = gridViewTV.getChildAt(0);
            }
            }
            }

    class VisibilityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // isFocus defaults to true, so an intent without that extra hides the frame; the
                // frame shows only when both flags are false.
                isFocus = intent.getBooleanExtra("isFocus", true);
                changeCodeFocus = intent.getBooleanExtra("isChangeCodeFocus", false);
                if (isFocus || changeCodeFocus) {
                    upView.clearFocus();
                    upView.setVisibility(View.GONE);
                } else {
                    upView.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //注销广播接收器
        if (receiver != null) {
            PaymentManager.getInstance().unregisterReceiver(mActivity, receiver);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Also removes the delayed focus runnable if it has not yet run.
        if (handler != null){
            handler.removeCallbacksAndMessages(null);
        }
    }
}
