/*
 * Fetches the groups of one topic on a background thread, then builds one radio button and one
 * TermReviewFragment per group, paired by index in a ViewPager. The handler receives the raw
 * response on the main thread, parses it into Ztgroup objects and passes them to showRadioButtons.
 * Selection stays in sync both ways: focusing a button and swiping the pager both go through
 * selectButton, which moves the pager and checks only the matching button. initViews must run
 * before loadData, because it reads the topic id, grade and preference values that the request and
 * the fragments use.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.priritro.appstore.R;
import com.priritro.appstore.adapter.FragmentListAdapter;
import com.priritro.appstore.activity.user.TermReviewFragment;
import com.priritro.appstore.manager.prefs.PrefStore;
import com.priritro.appstore.pojo.Ztgroup;
import com.priritro.appstore.utils.ButtonDrawableHelper;
import com.priritro.sdk.api.ApiClient;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;

public class TermReview_Activity extends BaseActivity {
	private RadioGroup radioGroup;
	private RadioButton[] radioButtons;
	private ViewPager viewPager;
	private FrameLayout backgroundLayout;
	private ImageView backImage;
	private String apkType;
	private String channelType;

	private String ztId;// 专题编号ID
	private String gradeId;// 年级ID
	private String homeBackground;
	// 装载fragments
	private List<Fragment> fragments;
	private FragmentListAdapter pagerAdapter;
	private String zt_type;
	private String grade_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_termreview);
		initViews();
		setBackClickListener();
		loadData(ztId);// 加载专题分组数据
	}
	
	/**
	 * Every message first dismisses the loading dialog. Only code 200, posted by loadData, is
	 * processed. An empty body or the literal text "null" shows a toast instead of building tabs,
	 * and malformed JSON shows the same toast.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissDialog();
			if (msg.what == 200) {
				try {
					if (TextUtils.isEmpty((String) msg.obj) || "null".equals(msg.obj)) {
						Toast.makeText(TermReview_Activity.this, R.string._data_is_null, Toast.LENGTH_SHORT).show();
					} else {
						JSONArray array = new JSONArray((String) msg.obj);
						List<Ztgroup> ztgroupList = new ArrayList<Ztgroup>();
						// Each array element is read back as a JSON string and mapped to a
						// Ztgroup. Order is kept, so list index i later pairs button i with
						// fragment i.
						for(int i = 0; i<array.length(); i++) {
							Ztgroup ztgroup = JsonUtil.fromJson(array.getString(i), Ztgroup.class);
							ztgroupList.add(ztgroup);
						}
						showRadioButtons(ztgroupList);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(TermReview_Activity.this, R.string._data_is_null, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/**
	 * The request runs off the main thread, and the result string is posted with code 200 so the
	 * handler parses it on the thread that created the handler. The showDialog here is balanced by
	 * dismissDialog in handleMessage.
	 */
	public void loadData(final String zId) {
		showDialog();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = ApiClient.getZtGroups(zId, apkType, session.getAuthority());
				handler.obtainMessage(200, result).sendToTarget();
			}
		}).start();
	}

	private void showRadioButtons(List<Ztgroup> ztgroupList) {
		// Buttons and fragments are rebuilt from scratch. Index i in radioButtons, fragments and
		// ztgroupList refers to the same group throughout.
		radioButtons = new RadioButton[ztgroupList.size()];
		fragments = new ArrayList<Fragment>();
		for (int i = 0; i < radioButtons.length; i++) {
			radioButtons[i] = (RadioButton) LayoutInflater.from(this).inflate(
					R.layout.radio_button_user_zkyw, null);
			// Ids run consecutively from a fixed base, so each button gets a distinct id;
			// selectButton compares these ids to find a button's index. For example, the third
			// group gets base + 2.
			radioButtons[i].setId(2457 + i);
			// The group is set on the shared helper instance just before loadAndApply for the same
			// index, so each button is paired with its own group; keep the two calls in this
			// order.
			ButtonDrawableHelper.getInstance(this).setZtGroup(ztgroupList.get(i));
			ButtonDrawableHelper.getInstance(this).loadAndApply(radioButtons[i], radioGroup, i,
					5);
			radioButtons[i]
					.setOnFocusChangeListener(new ItemFocusListener(i));
			radioGroup.addView(radioButtons[i]);

			// Each fragment gets its group and position, plus the grade, package type, channel
			// type, topic type and grade name read in initViews.
			TermReviewFragment contentFragment = new TermReviewFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("ztgroup", ztgroupList.get(i));
			bundle.putInt("position", i);
			bundle.putString("gradeId", gradeId);
			bundle.putString("apk_type", apkType);
			bundle.putString("channel_type", channelType);
			bundle.putString("zt_type", zt_type);
			bundle.putString("grade_name", grade_name);
			contentFragment.setArguments(bundle);
			fragments.add(contentFragment);
		}
		pagerAdapter = new FragmentListAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(new PageChangeListener());
		// The offscreen limit equals the number of pages, so the ViewPager keeps every fragment
		// alive rather than destroying distant ones while tabs are switched.
		viewPager.setOffscreenPageLimit(fragments.size());
		setScrollDuration(viewPager, 1000);
		boolean flag = false;
		// Looks for the group whose id matches the ztId from the intent; a match becomes the
		// checked, focused and shown tab.
		for (int i = 0; i < ztgroupList.size(); i++) {
			if (ztgroupList.get(i).getZhztinfoid().equals(ztId)) {
				radioButtons[i].setChecked(true);
				radioButtons[i].requestFocus();
				selectButton(radioButtons[i]);
				flag = true;
			}
		}
		// Falls back to the first tab only when no topic id was passed. If an id was passed but
		// matched no group, nothing is selected here. For example, with ztId empty and three
		// groups, button 0 is checked and page 0 is shown.
		if (TextUtils.isEmpty(ztId) && !flag && radioButtons.length > 0) {
			radioButtons[0].setChecked(true);
			radioButtons[0].requestFocus();
			selectButton(radioButtons[0]);
		}
	}

	/**
	 * 顶部列表索引条目获取焦点的监听事件
	 */
	private class ItemFocusListener implements View.OnFocusChangeListener {
		private int number;

		public ItemFocusListener(int number) {
			this.number = number;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Only gaining focus triggers selection, and the stored index is checked against the
			// current array length before use.
			if (hasFocus && number < radioButtons.length) {
				selectButton(radioButtons[number]);
			}
		}

	}

	/**
	 * 对页面某一个index进行选择
	 *
	 */
	private void selectButton(RadioButton radioButton) {
		// Walks all buttons so that exactly one stays checked: the match moves the pager to its
		// index and every other button is cleared. Moving the pager can call back into this method
		// through onPageSelected for the page it lands on.
		for (int i = 0; i < radioButtons.length; i++) {
			if (radioButtons[i].getId() == radioButton.getId()) {
				viewPager.setCurrentItem(i);
				radioButtons[i].setChecked(true);
			} else {
				radioButtons[i].setChecked(false);
			}
		}
	}

	/**
	 * viewPager切换监听
	 *
	 */
	private class PageChangeListener implements
			ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Maps the newly selected page index back to its button, so the tab row follows
			// swipes.
			for (int i = 0; i < radioButtons.length; i++) {
				if (position == i) {
					selectButton(radioButtons[i]);
				}
			}
		}
	}

	/**
	 * 给返回按钮设置点击事件
	 */
	private void setBackClickListener() {
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 从布局文件中获取页面视图
	 */
	private void initViews() {
		backgroundLayout = (FrameLayout) findViewById(R.id.fl_trem_review_bg);
		backImage = (ImageView) findViewById(R.id.iv_termreview_activity_back);
		radioGroup = (RadioGroup) findViewById(R.id.rg_termreview_activity);
		viewPager = (ViewPager) findViewById(R.id.vp_termreview_activity_viewpager);
		// Grade, topic id, topic type and grade name come from the intent; ztId drives both the
		// request and which tab starts selected.
		if (getIntent() != null){
			gradeId = getIntent().getStringExtra("course_play_grade_id");
			ztId = getIntent().getStringExtra("start_activity_zt_id");
			zt_type = getIntent().getStringExtra("zt_type");
			grade_name = getIntent().getStringExtra("grade_name");
		}
		// Read with an empty default. An empty home background falls back to the fixed image URL
		// below.
		homeBackground = (String) PrefStore.get(this, "home_to_course_backgroup", "");
		apkType = (String) PrefStore.get(getApplication(), "apk_type", "");
		channelType = (String) PrefStore.get(getApplication(), "channel_type", "");
		if (TextUtils.isEmpty(homeBackground)) {
			loadImage(backgroundLayout, "http://static.example/upload/pics/ott_v2/menu_bg/v2_xxtb/1_bg.jpg");
		} else {
			loadImage(backgroundLayout, homeBackground);
		}
	}
}
