/*
 * Shows, for one tab, a grid of the videos in a list fetched by the tab config's entityId, with a
 * MainUpView highlight that follows the selected cell. initView reads the tab's position and
 * config from the arguments, sets up the grid and the highlight, then fetches the list on a worker
 * thread. The result comes back through ConfigHandler as message 1, and showVideos fills videos
 * and sets the grid's adapter. videos is shared by showVideos and onItemClick, so a clicked cell's
 * position indexes the same list the adapter was built from. Pausing frees the adapter's pictures,
 * and resuming rebinds them.
 */
package com.priritro.appstore.activity.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.priritro.appstore.R;
import com.priritro.appstore.activity.VideoAuthActivity;
import com.priritro.appstore.adapter.SmallStudentAdapter;
import com.priritro.appstore.manager.prefs.PrefStore;
import com.priritro.appstore.pojo.Config;
import com.priritro.appstore.pojo.ConfigResultRes;
import com.priritro.sdk.api.ApiClient;
import com.open.androidtvwidget.bridge.EffectNoDrawBridge;
import com.open.androidtvwidget.view.GridViewTV;
import com.open.androidtvwidget.view.MainUpView;

import net.tsz.afinal.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * A tab of a config home (the kangaroo home): the grid of the videos its config lists (the config's
 * entityId is the list's type). A video goes through the play gate; up goes back to the tab.
 */
public class ConfigFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemSelectedListener, View.OnFocusChangeListener {
    /**
     * The tab's index in its pager; it decides which view the up key leads to.
     */
    private int position;
    private Config config;
    private GridViewTV gridView;
    private MainUpView mainUpView;
    private View lastSelectedView;
    private SmallStudentAdapter adapter;
    /**
     * Filled by showVideos and read by onItemClick; it stays empty until the list arrives.
     */
    private List<Config> videos = new ArrayList<Config>();
    /**
     * Holds the fragment weakly, so a list arriving after the page is gone cannot keep it alive.
     */
    private ConfigHandler handler;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_famous_doctor;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        Bundle bundle = getArguments();
        if (bundle != null) {
            position = bundle.getInt("position");
            config = (Config) bundle.getSerializable("config");
        }
        handler = new ConfigHandler(this);
        gridView = findViewById(R.id.gv_famous_doctor_fragment_gridview);
        mainUpView = findViewById(R.id.mainUpView);
        // The bridge animates the highlight between cells; the next line makes each move take 200
        // ms.
        mainUpView.setEffectBridge(new EffectNoDrawBridge());
        ((EffectNoDrawBridge) mainUpView.getEffectBridge()).setTranDurAnimTime(200);
        mainUpView.setUpRectResource(R.drawable.white_light_10);
        // The highlight is drawn 15 px outside each side of the focused cell.
        mainUpView.setDrawUpRectPadding(new Rect(15, 15, 15, 15));
        // Brought above the grid so the highlight is not drawn under the cells.
        mainUpView.bringToFront();
        // Up from the grid goes to the view whose id is position + 2184, e.g. id 2186 for the tab
        // at position 2.
        gridView.setNextFocusUpId(position + 2184);
        gridView.setOnItemClickListener(this);
        gridView.setOnItemSelectedListener(this);
        gridView.setOnFocusChangeListener(this);
        final String apkType = (String) PrefStore.get(mActivity, "apk_type", "");
        final String channelType = (String) PrefStore.get(mActivity, "channel_type", "");
        // The network call runs off the main thread; its result is handed back to the main thread
        // through handler as message 1.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = ApiClient.getConfigList(config.getEntityId(), apkType, channelType, "1", "", 0, session.getAuthority());
                handler.obtainMessage(1, result).sendToTarget();
            }
        }).start();
    }

    private void showVideos(String result) {
        // No data, or the literal text "null", leaves the grid empty.
        if (TextUtils.isEmpty(result) || "null".equals(result)) {
            return;
        }
        try {
            JSONArray array = new JSONObject(result).getJSONArray("result");
            for (int i = 0; i < array.length(); i++) {
                videos.add(JsonUtil.fromJson(array.getString(i), Config.class));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The adapter takes its configs wrapped in a ConfigResultRes.
        ConfigResultRes res = new ConfigResultRes();
        res.setConfigs(videos);
        adapter = new SmallStudentAdapter(mActivity, res);
        gridView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is the cell's index, which matches videos because the adapter was built from
        // that list.
        Config video = videos.get(position);
        Intent intent = new Intent(mActivity, VideoAuthActivity.class);
        // A video the list publishes as free plays without the rights check.
        if ("1".equals(video.getIs_publish())) {
            intent.putExtra("is_free", 0);
        }
        intent.putExtra("course_play_video_id", video.getEntityId());
        intent.putExtra("course_play_grade_id", video.getEntitygrade());
        // The tab's own list id goes along with the video's id and grade.
        intent.putExtra("play_video_list_course", config.getEntityId());
        mActivity.startActivity(intent);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (view != null) {
            view.bringToFront();
            // Moves the highlight from the previous cell to this one at scale 1.0, so the cell is
            // framed but not enlarged; a null view leaves the highlight where it is.
            mainUpView.setFocusView(view, lastSelectedView, 1.0f);
            lastSelectedView = view;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // When focus enters the grid, e.g. coming down from the tab, the first cell is selected
        // and highlighted; an empty grid is left alone.
        if (hasFocus && gridView.getChildCount() > 0) {
            gridView.setSelection(0);
            gridView.getChildAt(0).bringToFront();
            // getChildAt(0) is the first visible child of the grid.
            mainUpView.setFocusView(gridView.getChildAt(0), lastSelectedView, 1.0f);
            lastSelectedView = gridView.getChildAt(0);
        }
    }

    @Override
    protected void onFragmentPause() {
        super.onFragmentPause();
        if (adapter != null) {
            // Frees the pictures while the tab is hidden; the grid keeps its adapter.
            adapter.recycleImages();
        }
    }

    @Override
    protected void onFragmentResume() {
        super.onFragmentResume();
        if (adapter != null) {
            // Rebinding the cells loads the pictures that were freed on pause.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops a list result still queued, so showVideos does not run on a destroyed page.
            handler.removeCallbacksAndMessages(null);
        }
    }

    private static class ConfigHandler extends Handler {
        private final WeakReference<ConfigFragment> fragmentRef;

        ConfigHandler(ConfigFragment fragment) {
            fragmentRef = new WeakReference<ConfigFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ConfigFragment fragment = fragmentRef.get();
            // Messages other than what 1, and any arriving after the fragment is collected, are
            // ignored.
            if (fragment != null && msg.what == 1) {
                fragment.showVideos((String) msg.obj);
            }
        }
    }
}
