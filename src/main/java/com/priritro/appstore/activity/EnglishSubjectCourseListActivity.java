/*
 * Fetches the topic's groups on a worker thread. It then builds one RadioButton tab and one
 * EnglishSubjectFragment page per group and hangs the pages on a ViewPager. Tab focus moves the
 * pager and a page change checks its tab, so tabs and pages stay in step whichever moves first.
 * tabs is indexed like the pages and is null until showGroups has run.
 */
package com.priritro.appstore.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.priritro.appstore.R;
import com.priritro.appstore.activity.user.EnglishSubjectFragment;
import com.priritro.appstore.adapter.FragmentListAdapter;
import com.priritro.appstore.manager.prefs.PrefStore;
import com.priritro.appstore.pojo.GroupList;
import com.priritro.appstore.pojo.Ztgroup;
import com.priritro.sdk.api.ApiClient;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * An English topic's course list: its groups as tabs (ids 273 + index, where the courses' up
 * key goes) over one EnglishSubjectFragment page per group; focusing a tab turns to its page, and
 * the tab of the page shown is the checked one.
 */
public class EnglishSubjectCourseListActivity extends BaseActivity {

    private RadioGroup tabGroup;
    private ViewPager pager;
    /**
     * Same order and length as the parsed groups; the listeners index it by tab or page position.
     */
    private RadioButton[] tabs;
    private String ztId, gradeId, zt_type;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showGroups((String) msg.obj);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_english_subject_course_list);
        ztId = getIntent().getStringExtra("start_activity_zt_id");
        gradeId = getIntent().getStringExtra("course_play_grade_id");
        zt_type = getIntent().getStringExtra("zt_type");
        loadImage(findViewById(R.id.iv_english_subject_course_list_bg), getIntent().getStringExtra("start_zt_send_backgroup"));
        findViewById(R.id.iv_english_subject_course_list_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tabGroup = (RadioGroup) findViewById(R.id.rg_english_subject_course_list);
        pager = (ViewPager) findViewById(R.id.vp_english_subject_course_list);
        // Read on the main thread from stored preferences, empty if never stored, then captured by
        // the worker.
        final String apkType = (String) PrefStore.get(this, "apk_type", "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.obtainMessage(1, ApiClient.getZtGroups(ztId, apkType, session.getAuthority())).sendToTarget();
            }
        }).start();
    }

    /**
     * An empty answer leaves the screen without tabs or pages.
     */
    private void showGroups(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        List<Fragment> pages = new ArrayList<Fragment>();
        try {
            JSONArray array = new JSONArray(json);
            // Sized from the array before parsing. If an element fails, later slots stay null, but
            // only parsed groups get pages, so page positions never reach those slots.
            tabs = new RadioButton[array.length()];
            for (int i = 0; i < array.length(); i++) {
                // Each element is parsed twice: as a Ztgroup for the tab title, and as a GroupList
                // for the page.
                Ztgroup group = JsonUtil.fromJson(array.getString(i), Ztgroup.class);
                tabs[i] = (RadioButton) LayoutInflater.from(this).inflate(R.layout.radio_button_composition_title, null);
                // Ids run 273, 274, ..., so the third tab gets 275; RadioGroup checks its buttons
                // by these ids, one at a time.
                tabs[i].setId(273 + i);
                tabs[i].setText(group.getZhztinfo_title());
                tabs[i].setBackgroundResource(R.drawable.conrse_radiobutton_bg);
                // A final copy of i, so each listener refers to its own tab and page.
                final int index = i;
                tabs[i].setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Only gaining focus acts; losing it leaves the checked tab and page as
                        // they are.
                        if (hasFocus) {
                            tabs[index].setChecked(true);
                            pager.setCurrentItem(index);
                        }
                    }
                });
                RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,
                        RadioGroup.LayoutParams.WRAP_CONTENT);
                // Margins and padding are raw pixels, not dp.
                params.setMargins(10, 10, 10, 10);
                tabs[i].setPadding(10, 10, 10, 10);
                tabGroup.addView(tabs[i], params);

                Bundle bundle = new Bundle();
                bundle.putInt("position", i);
                bundle.putSerializable("groupLists", JsonUtil.fromJson(array.getString(i), GroupList.class));
                bundle.putString("zt_type", zt_type);
                bundle.putString("gradeId", gradeId);
                Fragment page = new EnglishSubjectFragment();
                page.setArguments(bundle);
                pages.add(page);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // With no parsed group the pager stays without an adapter and no tab is checked.
        if (pages.isEmpty()) {
            return;
        }
        pager.setAdapter(new FragmentListAdapter(getSupportFragmentManager(), pages));
        // Keeps every page alive. With 5 groups, all 5 fragments stay created, so turning tabs
        // does not rebuild them.
        pager.setOffscreenPageLimit(pages.size());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabs[position].setChecked(true);
            }
        });
        // Starts on the first group. When focus moves to this tab, its focus listener also sets
        // page 0.
        tabs[0].setChecked(true);
        tabs[0].requestFocus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending groups answer so it never builds tabs after the screen closes.
        handler.removeCallbacksAndMessages(null);
    }
}
