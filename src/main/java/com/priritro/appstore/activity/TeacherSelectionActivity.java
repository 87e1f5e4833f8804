/*
 * Shows a set of configs loaded by TeacherSelectionPresenter and opens
 * ChannelSubjectAdvertActivity for the one picked. initData builds two lists that share one
 * adapter class, a horizontal row and a four-column grid, then asks the presenter to load. The
 * presenter's result arrives through onConfigsLoaded. That callback refills both backing lists,
 * first four configs to the row and the rest to the grid, and notifies both adapters. Back
 * navigation returns to MainActivity when the screen was opened with isAdvert set, and simply
 * finishes otherwise.
 */
package com.priritro.appstore.activity;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.priritro.appstore.R;
import com.priritro.appstore.adapter.ConfigHorizontalAdapter;
import com.priritro.appstore.presenter.TeacherSelectionPresenter;
import com.priritro.appstore.manager.listener.ItemEventListener;
import com.priritro.appstore.pojo.Config;
import com.priritro.appstore.utils.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class TeacherSelectionActivity extends BaseOneActivity implements TeacherSelectionPresenter.PresenterCallback {
    /**
     * Minimum gap in milliseconds between accepted item clicks in openSubjectAdvert.
     */
    private static final int CLICK_INTERVAL_MS = 1000;

    private LinearLayout backgroundLayout;
    private RecyclerView newContentList, oldContentList;
    private List<Config> newConfigs, oldConfigs;
    private ConfigHorizontalAdapter newContentAdapter;
    private ConfigHorizontalAdapter oldContentAdapter;
    private long lastClickTime = 0;
    private boolean fromAdvert;

    @Override
    public Object createPresenter() {
        return buildPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_teacher_selection;
    }

    public TeacherSelectionPresenter buildPresenter() {
        return new TeacherSelectionPresenter(this, this);
    }

    @Override
    public void initData() {
        if (getIntent() != null) {
            fromAdvert = getIntent().getBooleanExtra("isAdvert", false);
        }

        backgroundLayout = (LinearLayout) findViewById(R.id.ll_teacher_selection_bg);
        newContentList = (RecyclerView) findViewById(R.id.rv_teacher_selection_new_content);
        oldContentList = (RecyclerView) findViewById(R.id.rv_teacher_selection_old_content);

        // showConfigs clears and refills these lists and then notifies the adapters built on them.
        newConfigs = new ArrayList<>();
        oldConfigs = new ArrayList<>();

        newContentAdapter = new ConfigHorizontalAdapter(this, newConfigs);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        linearLayoutManager.setSmoothScrollbarEnabled(true);
        newContentList.setLayoutManager(linearLayoutManager);
        newContentList.setHasFixedSize(true);
        newContentList.setAdapter(newContentAdapter);

        oldContentAdapter = new ConfigHorizontalAdapter(this, oldConfigs);
        // Four columns. For example, 10 configs leave 6 for this grid: one full row and two cells
        // of a second row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        gridLayoutManager.setSmoothScrollbarEnabled(true);
        oldContentList.setLayoutManager(gridLayoutManager);
        oldContentList.addItemDecoration(new SpaceItemDecoration(0, (int) getResources().getDimension(R.dimen.h_20)));
        oldContentList.setHasFixedSize(true);
        oldContentList.setNestedScrollingEnabled(false);
        oldContentList.setAdapter(oldContentAdapter);

        // Listeners are attached before loading starts, so items respond as soon as they appear.
        setItemListeners();

        ((TeacherSelectionPresenter) presenter).loadConfigs();
    }

    private void setItemListeners() {
        newContentAdapter.setItemEventListener(new ItemEventListener() {
            @Override
            public void onItemClick(View view, int pos) {
                openSubjectAdvert(newConfigs, pos);
            }

            @Override
            public void onItemFocusChange(View view, int pos, boolean hasFocus) {
                // Focus is shown by a background drawable, and 0 removes it when focus leaves.
                if (hasFocus) {
                    view.setBackgroundResource(R.drawable.english_project_video_item_left_selector_bg);
                } else {
                    view.setBackgroundResource(0);
                }
            }
        });

        oldContentAdapter.setItemEventListener(new ItemEventListener() {
            @Override
            public void onItemClick(View view, int pos) {
                openSubjectAdvert(oldConfigs, pos);
            }

            @Override
            public void onItemFocusChange(View view, int pos, boolean hasFocus) {
                if (hasFocus) {
                    view.setBackgroundResource(R.drawable.english_project_video_item_left_selector_bg);
                } else {
                    view.setBackgroundResource(0);
                }
            }
        });
    }

    @Override
    public void onConfigsLoaded(List<Config> configs) {
        showConfigs(configs);
    }

    private void showConfigs(List<Config> configs) {
        // A null or empty list leaves the current items and background unchanged.
        if (configs != null  && configs.size() > 0) {
            // Only the first config's picture is used, as the screen background.
            if (!TextUtils.isEmpty(configs.get(0).getRelationalpic())) {
                loadImage(configs.get(0).getRelationalpic(), backgroundLayout, DiskCacheStrategy.SOURCE, false);
            }

            newConfigs.clear();
            oldConfigs.clear();

            // the first four go to the horizontal row, the rest to the grid
            for (int i = 0; i < 4 && i < configs.size(); i++) {
                newConfigs.add(configs.get(i));
            }

            // Starts at 4, so with four or fewer configs the grid stays empty.
            for (int i = 4; i < configs.size(); i++) {
                oldConfigs.add(configs.get(i));
            }

            newContentAdapter.notifyDataSetChanged();
            oldContentAdapter.notifyDataSetChanged();
        }
    }

    private void openSubjectAdvert(List<Config> configs, int pos) {
        // Ignored clicks do not move lastClickTime. After an accepted click at 5000 ms, a click at
        // 5600 is dropped and one at 6100 is accepted.
        if (System.currentTimeMillis() - lastClickTime < CLICK_INTERVAL_MS) {
            return;
        } else {
            lastClickTime = System.currentTimeMillis();
        }

        Intent advert = new Intent(this, ChannelSubjectAdvertActivity.class);
        // The picked config's entity id is passed under start_activity_zt_id.
        advert.putExtra("start_activity_zt_id", configs.get(pos).getEntityId());
        startActivity(advert);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((TeacherSelectionPresenter) presenter).release();
        releaseResources();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // fromAdvert comes from the isAdvert extra read in initData.
        if (fromAdvert) {
            returnToMain();
        } else {
            finish();
        }
    }

    private void returnToMain() {
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        // MainActivity gets the presenter's channel and apk type plus this package name. For apk
        // type "xxtbkt", three more key extras are added.
        intent.putExtra("channelType", ((TeacherSelectionPresenter) presenter).channelType);
        intent.putExtra("apkType", ((TeacherSelectionPresenter) presenter).apkType);
        intent.putExtra("packageName", getPackageName());
        if ("xxtbkt".equals(((TeacherSelectionPresenter) presenter).apkType)) {
            intent.putExtra("dalsaria_ad_appkey", "YOUR_DALSARIA_AD_APPKEY");
            intent.putExtra("dalsaria_ad_appsecret", "YOUR_DALSARIA_AD_APPSECRET");
            intent.putExtra("dalsaria_update_appkey", "YOUR_DALSARIA_UPDATE_APPKEY");
        }
        startActivity(intent);
        finish();
    }
}
