/*
 * Shows a TV-style grid of course entries fetched from the server and opens a video screen for the
 * one clicked. initView reads the fragment arguments and preferences, sets up the moving highlight
 * frame and starts requestData. requestData fetches the list on a background thread and posts it
 * to the handler, which calls setData to parse it and attach the adapter. Selection and focus
 * callbacks move the highlight frame, and a broadcast receiver shows or hides it. The receiver is
 * registered in initView and unregistered in onDestroyView.
 */
package com.priritro.appstore.activity.user;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.priritro.appstore.R;
import com.priritro.appstore.adapter.SmallStudentAdapter;
import com.priritro.appstore.activity.VideoAuthActivity;
import com.priritro.appstore.manager.prefs.SharedPrefs;
import com.priritro.appstore.pojo.Config;
import com.priritro.appstore.pojo.ConfigResultRes;
import com.priritro.payment.manager.broadcast.PaymentManager;
import com.priritro.sdk.api.ApiClient;
import com.open.androidtvwidget.bridge.EffectNoDrawBridge;
import com.open.androidtvwidget.view.GridViewTV;
import com.open.androidtvwidget.view.MainUpView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseGridFragment extends BaseFragment implements View.OnFocusChangeListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Rebuilt on each setData call, in the same order as the response's "result" array.
     */
    private List<Config> configs;
    private GridViewTV gridView;
    private MainUpView mainUpView;
    private EffectNoDrawBridge effectBridge;
    /**
     * Handed to MainUpView as the previous view so the frame can move from the old item to the new
     * one.
     */
    private View lastSelectedView;
    private int position;
    private SmallStudentAdapter adapter;
    private Config config;
    private String apkType, channelType;
    /**
     * Stays null until setData parses a response; onItemClick reads its entries by grid position.
     */
    private ConfigResultRes resultRes;
    private boolean isFocus;
    private FocusReceiver focusReceiver;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_zk_yw;
    }

    @Override
    protected void lazyLoad(View rootView) {

    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // The arguments must carry "position" and a serializable "config"; the config's entity id
        // is later sent in requestData.
        position = getArguments().getInt("position");
        config = (Config) getArguments().getSerializable("config");
        apkType = (String) SharedPrefs.get(mActivity, "apk_type", "");
        channelType = (String) SharedPrefs.get(mActivity, "channel_type", "");
        gridView = (GridViewTV) findViewById(R.id.zk_zw_gridview);
        mainUpView = (MainUpView) findViewById(R.id.mainUpView);
        // The bridge must be set before getEffectBridge is cast back to EffectNoDrawBridge below.
        mainUpView.setEffectBridge(new EffectNoDrawBridge());
        mainUpView.setUpRectResource(R.drawable.kuang_course_9);
        effectBridge = (EffectNoDrawBridge) mainUpView.getEffectBridge();
        effectBridge.setTranDurAnimTime(200);
        // The same w_15 dimension is used for all four sides, so the frame reaches equally past
        // every edge of the item.
        mainUpView.setDrawUpRectPadding(new Rect((int) mActivity.getResources().getDimension(R.dimen.w_15), (int) mActivity.getResources().getDimension(R.dimen.w_15), (int) mActivity.getResources().getDimension(R.dimen.w_15), (int) mActivity.getResources().getDimension(R.dimen.w_15)));
        mainUpView.bringToFront();
        // Grid stays unfocusable for a short moment after the view is created
        if (channelType.contains("")) {
            gridView.setFocusable(false);
            gridView.setFocusableInTouchMode(false);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    gridView.setFocusable(true);
                    gridView.setFocusableInTouchMode(true);
                }
            }, 1500);
        }
        gridView.setOnItemClickListener(this);
        gridView.setOnItemSelectedListener(this);
        gridView.setOnFocusChangeListener(this);
        // The up-target id is derived from the position argument: position 0 gives 2184 and
        // position 3 gives 2187.
        gridView.setNextFocusUpId(position + 2184);
        requestData("1");
        focusReceiver = new FocusReceiver();
        // Listens for the "hasFocuable" action until onDestroyView unregisters it.
        PaymentManager.getInstance().registerReceiver(mActivity, focusReceiver, "hasFocuable");
    }

    class FocusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // A missing extra counts as true, which hides the frame.
                isFocus = intent.getBooleanExtra("isFocus", true);
                if (isFocus) {
                    mainUpView.clearFocus();
                    // GONE also removes the frame from layout, not just from view.
                    mainUpView.setVisibility(View.GONE);
                } else {
                    mainUpView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void requestData(final String type) {
        // The network call runs off the main thread, and its result goes back through the handler
        // so view changes happen on the handler's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = ApiClient.getConfigList(config.getEntityId(), apkType, channelType, type, "", 0, session.getAuthority());
                // Message code 101 matches the only case handleMessage acts on.
                handler.obtainMessage(101, json).sendToTarget();
            }
        }).start();
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 101) {
                String json = (String) msg.obj;
                setData(json);
            }
        }
    };

    private void setData(String json) {
        try {
            // The JSON is read twice: once into the result object as a whole, then item by item
            // from "result", whose list replaces the result's configs.
            resultRes = JsonUtil.fromJson(json, ConfigResultRes.class);
            configs = new ArrayList<Config>();
            JSONObject jsonObject = new JSONObject(json);
            // getJSONArray throws JSONException when "result" is missing, so the adapter is then
            // not replaced.
            JSONArray jsonArray = jsonObject.getJSONArray("result");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    Config config = JsonUtil.fromJson(jsonArray.optString(i), Config.class);
                    configs.add(config);
                }
                resultRes.setConfigs(configs);
                // A new adapter is made for each response instead of updating the old one.
                adapter = new SmallStudentAdapter(getActivity(), resultRes);
                gridView.setAdapter(adapter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        if (view != null) {
            view.bringToFront();
            // A scale of 1f moves the frame without enlarging the item.
            mainUpView.setFocusView(view, lastSelectedView, 1f);
            lastSelectedView = view;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        if (view != null && view instanceof GridViewTV) {
            if (b) {
                GridViewTV tempGridView = (GridViewTV) view;
                // When the grid gains focus, the frame and selection jump to the first child, as
                // long as the grid has any children.
                if (tempGridView.getChildCount() > 0) {
                    tempGridView.getChildAt(0).bringToFront();
                    mainUpView.setFocusView(tempGridView.getChildAt(0), lastSelectedView, 1f);
                    tempGridView.setSelection(0);
                    lastSelectedView = tempGridView.getChildAt(0);
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The background preference is only overwritten when the entry has a picture, so an empty
        // picture keeps the earlier value.
        if (!TextUtils.isEmpty(resultRes.getConfigs().get(i).getPicture())) {
            SharedPrefs.put(mActivity, "home_to_course_backgroup", resultRes.getConfigs().get(i).getPicture());
        }
        Intent intent = new Intent(mActivity, VideoAuthActivity.class);
        // Index i works as the list index because configs was built in the same order the adapter
        // shows.
        intent.putExtra("course_play_video_id", resultRes.getConfigs().get(i).getEntityId());
        intent.putExtra("course_play_grade_id", resultRes.getConfigs().get(i).getEntitygrade());
        intent.putExtra("play_video_list_course", resultRes.getConfigs().get(i).getLinkrule());
        intent.putExtra("zt_type", "zt_type");
        intent.putExtra("isType", 1);
        intent.putExtra("isType", 1);
        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check skips unregistering when initView never ran.
        if (focusReceiver != null) {
            PaymentManager.getInstance().unregisterReceiver(mActivity, focusReceiver);
        }
    }
}
