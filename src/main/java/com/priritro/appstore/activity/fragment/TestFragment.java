/*
 * Mock-test page: initView reads its position and config, then loadPage fetches one page of papers
 * on a worker thread and posts the raw result to handler. handler calls showPage, which parses the
 * result into an ExamListVo and sets a new MockTestAdapter on the grid. The adapter reports key
 * presses past the edge through onPageTurn, which fetches the requested page the same way, so
 * every page turn replaces the whole adapter.
 */
package com.priritro.appstore.activity.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

import com.priritro.app.manager.SessionStore;
import com.priritro.appstore.R;
import com.priritro.appstore.adapter.MockTestAdapter;
import com.priritro.appstore.manager.listener.PageTurnListener;
import com.priritro.appstore.manager.prefs.PrefStore;
import com.priritro.appstore.pojo.Config;
import com.priritro.appstore.pojo.ExamListVo;
import com.priritro.appstore.utils.DeviceUtils;
import com.priritro.sdk.api.ApiClient;

import net.tsz.afinal.JsonUtil;

/**
 * 模考: a home page of mock tests, the papers of its menu entry's list, a page (5 rows of 3) at a
 * time; a key past the last row or above the first turns the page, a paper opens the test centre.
 */
public class TestFragment extends BaseFragment implements PageTurnListener {

    /** Papers on a page: the grid's 5 rows of 3. */
    private static final String PAGE_SIZE = "15";

    private int position;
    private Config config;
    private GridView gridView;
    private MockTestAdapter adapter;
    private String apkType;
    private String channelType;

    // The system recreates a fragment with this constructor, and hands it the arguments it had.
    public TestFragment() {
    }

    /**
     * Packs position and config into the arguments, so they survive the page being recreated
     * through the empty constructor; the session is a plain field and is not kept that way.
     */
    public TestFragment(int position, Config config, SessionStore session) {
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putSerializable("config", config);
        setArguments(bundle);
        this.session = session;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mock_test;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // getArguments() is read without a null check, so the page must be created with arguments,
        // as the second constructor does.
        position = getArguments().getInt("position");
        config = (Config) getArguments().getSerializable("config");
        apkType = (String) PrefStore.get(mActivity, "apk_type", "");
        channelType = (String) PrefStore.get(mActivity, "channel_type", "");
        gridView = findViewById(R.id.gv_mock_test_fragment_gridview);
        // Up from the grid goes to the view with id position + 2184.
        gridView.setNextFocusUpId(position + 2184);
        loadPage("1");
    }

    /**
     * pageNo is the 1-based page number as text; the call also passes the page size and the app's
     * version code parsed as an int.
     */
    private void loadPage(final String pageNo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = ApiClient.getConfigList(config.getEntityId(), apkType, channelType, pageNo, PAGE_SIZE,
                        Integer.parseInt(DeviceUtils.getVersionCode(mActivity)), session.getAuthority());
                // Sends the result as message 1; handler reads only obj, not what.
                handler.obtainMessage(1, result).sendToTarget();
            }
        }).start();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showPage((String) msg.obj);
        }
    };

    private void showPage(String result) {
        // Skips empty or "null" results, and results arriving before the grid exists.
        if (TextUtils.isEmpty(result) || "null".equals(result) || gridView == null) {
            return;
        }
        ExamListVo exams = JsonUtil.fromJson(result, ExamListVo.class);
        // The adapter also gets the page's position and config.
        adapter = new MockTestAdapter(mActivity, exams, config, position);
        adapter.setItemListener(this);
        gridView.setAdapter(adapter);
    }

    @Override
    public boolean onPageTurn(View view, int page, KeyEvent event, int position, int direction) {
        // Only page is used; the key, view, position and direction are ignored, and returning true
        // marks the key as handled.
        loadPage(String.valueOf(page));
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued results so showPage does not run after the page is gone.
        handler.removeCallbacksAndMessages(null);
    }
}
