/*
 * Builds a tabbed screen from a list of Config objects that ConfigPresenter delivers through
 * onConfigsLoaded. The list is requested in initData, using the end-time request when the intent
 * extra pEndTime is true. When the configs arrive, one RadioButton per config goes into the title
 * group and one ViewPager page per config is built: a UserFragment2 when the config's kind is
 * empty, otherwise a ConfigFragment. Focusing a tab and selecting a page both go through
 * selectButton, which keeps the current page, the checked state and the focus in step. The
 * presenter may also deliver ad JSON, which opens a pop-up activity.
 */
package com.priritro.appstore.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.priritro.appstore.R;
import com.priritro.appstore.adapter.FragmentListAdapter;
import com.priritro.appstore.activity.fragment.ConfigFragment;
import com.priritro.appstore.activity.user.UserFragment2;
import com.priritro.appstore.manager.prefs.PrefStore;
import com.priritro.appstore.presenter.ConfigPresenter;
import com.priritro.appstore.pojo.Config;
import com.priritro.appstore.pojo.OttAdApkVO;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class KangarooMomActivity extends BaseOneActivity implements ConfigPresenter.ConfigView {
    private int pageLimit = 7;
    private boolean endtime = false;
    private String uCode;
    private ImageView kangarooImage;
    private RadioGroup titleGroup;
    private RadioButton[] radioButton;
    /**
     * Index of the tab that last gained focus, -1 before any; it lets the previous tab be reset to
     * its default image.
     */
    private int lastFocuce = -1;
    private ViewPager viewPager;
    private FragmentListAdapter pagerAdapter;
    private List<Fragment> fragments;
    private List<Config> configs;

    @Override
    public Object createPresenter() {
        return buildPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_kangaroo_mom;
    }

    public ConfigPresenter buildPresenter() {
        // The activity is passed both as the context and as the ConfigView that receives the
        // results.
        return new ConfigPresenter(this, this);
    }

    @Override
    public void initData() {
        uCode = (String) PrefStore.get(this, "uCode", "");
        endtime = getIntent().getBooleanExtra("pEndTime", false);
        kangarooImage = (ImageView) findViewById(R.id.kangaroo_iv);
        titleGroup = (RadioGroup) findViewById(R.id.rg_kangaroo_activity_title);
        viewPager = (ViewPager) findViewById(R.id.vp_kangaroo_mom_viewpager);

        //声明对象
        configs = new ArrayList<>();

        if (endtime) {
            ((ConfigPresenter) presenter).requestEndTimeConfigs();
        } else {
            ((ConfigPresenter) presenter).requestConfigs();
        }
    }

    /**
     * Needs a non-empty list: configs.get(0) and radioButton[0] would throw on an empty one.
     */
    private void showConfigs(List<Config> configs) {
        this.configs = configs;
        loadImage(kangarooImage, configs.get(0).getPicture());
        radioButton = new RadioButton[configs.size()];

        for (int i = 0; i < configs.size(); i++) {
            radioButton[i] = (RadioButton) LayoutInflater.from(this).inflate(R.layout.radio_button_baobei_user, null);
            loadImage(radioButton[i], configs.get(i).getBtn_default());
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams((int) getResources().getDimension(R.dimen.w_190),
                    (int) getResources().getDimension(R.dimen.h_89));
            params.setMargins((int) getResources().getDimension(R.dimen.w_5), 0, 0, 0);
            radioButton[i].setLayoutParams(params);
            // Each tab gets the id i + 2184, so that selectButton can find it by id; with three
            // configs the ids are 2184, 2185 and 2186.
            radioButton[i].setId(i + 2184);
            radioButton[i].setOnFocusChangeListener(new ButtonFocusListener(i));
            radioButton[i].setNextFocusDownId(R.id.gv_famous_doctor_fragment_gridview);
            titleGroup.addView(radioButton[i]);
        }

        radioButton[0].requestFocus();
        initViewPager();
    }

    /**
     * Page i is built from configs.get(i) and gets "position" i, so page indexes match tab
     * indexes.
     */
    private void initViewPager() {
        fragments = new ArrayList<>();
        for (int i = 0; i < configs.size(); i++) {
            if(TextUtils.isEmpty(configs.get(i).getKind())) {
                UserFragment2 fragment = new UserFragment2();
                Bundle bdl = new Bundle();
                bdl.putInt("position", i);
                bdl.putString("JSESSIONID", session.getAuthority());
                fragment.setArguments(bdl);
                fragments.add(fragment);
            }else{
                ConfigFragment fragment = new ConfigFragment();
                Bundle bdl = new Bundle();
                bdl.putInt("position", i);
                bdl.putSerializable("config", configs.get(i));
                fragment.setArguments(bdl);
                fragments.add(fragment);
            }
        }
        pagerAdapter = new FragmentListAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new PageChangeListener());
        setScrollDuration(viewPager, 1000);
        // Setting the offscreen limit to the page count keeps every page alive, so pages are not
        // rebuilt while the user switches tabs.
        viewPager.setOffscreenPageLimit(fragments.size());
        radioButton[0].requestFocus();
        selectButton(radioButton[0]);

        session.log("-->数据加载结束");
    }

    /**
     * Scans every tab and compares ids: the matching tab sets the pager page and is checked and
     * focused, and all other tabs are unchecked.
     */
    private void selectButton(RadioButton rb) {
        for (int i = 0; i < radioButton.length; i++) {
            if (radioButton[i].getId() == rb.getId()) {
                viewPager.setCurrentItem(i);
                radioButton[i].setChecked(true);
                radioButton[i].requestFocus();
            } else {
                radioButton[i].setChecked(false);
            }
        }
    }

    /**
     * Holds the index of its tab, so one listener class serves every tab.
     */
    private class ButtonFocusListener implements View.OnFocusChangeListener {
        private int i;

        public ButtonFocusListener(int i) {
            this.i = i;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) { //焦点改变的监听
            if (hasFocus) {
                if (i < radioButton.length) {
                    selectButton(radioButton[i]);
                    // The previous tab's default image is restored before the new tab gets its
                    // focused image, so only one tab looks focused.
                    if (lastFocuce != -1) loadImage(radioButton[lastFocuce], configs.get(lastFocuce).getBtn_default());
                    loadImage(radioButton[i], configs.get(i).getBtn_focused());
                    lastFocuce = i;
                }
            } else if (lastFocuce == i) {
                loadImage(radioButton[i], configs.get(i).getBtn_current());
            }
        }
    }

    /**
     * pagerChange监听
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        /**
         * Swiping to page n selects tab n, so the tabs follow the pager as well as the other way
         * round.
         */
        @Override
        public void onPageSelected(int position) {
            for (int i = 0; i < radioButton.length; i++) {
                if (position == i) {
                    selectButton(radioButton[i]);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * ConfigView interface
     */
    @Override
    public void onConfigsLoaded(List<Config> configs) {
        showConfigs(configs);
    }

    /**
     * The pop-up opens only if the JSON has an "ottAdApk" key and parses. A JSONException is
     * printed and leaves flag false, so on bad input nothing opens.
     */
    @Override
    public void onAdJsonLoaded(String json) {
        boolean flag = false;
        String btnPic = null;
        String adPic = null;
        String adVideo = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                if (object.has("ottAdApk")) {
                    String ottAdApk = object.getString("ottAdApk");
                    OttAdApkVO ottAdApkVO = JsonUtil.fromJson(ottAdApk, OttAdApkVO.class);
                    adPic = ottAdApkVO.getAd_picture();
                    btnPic = ottAdApkVO.getButton01_pic();
                    adVideo = ottAdApkVO.getAd_video();
                    flag = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (flag) {
            //跳转页面
            Intent intent = new Intent(this, ActivityActivityPop.class);
            intent.putExtra("adPic", adPic);
            intent.putExtra("btnPic", btnPic);
            // The extra keys are read by name in the receiving activity, so they must stay spelled
            // exactly as written here.
            intent.putExtra("adVieo", adVideo);
            intent.putExtra("uCode", uCode);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, FinishActivity.class);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result with request code 0 checks the last tab. With request code 1, the
        // FinishActivity result, the activity finishes and System.exit ends the whole process.
        if (resultCode == RESULT_OK && requestCode == 0) {
            radioButton[radioButton.length - 1].setChecked(true);
        }else if(resultCode == RESULT_OK && requestCode == 1){
            finish();
            System.exit(1);
        }
    }
}
