/*
 * Routes to another screen without calling setContentView. It reads the topic id and related
 * extras, fetches the topic info on a background thread, and uses the returned template id, the
 * package type, the channel type and the incoming topic string to choose which screen to open.
 * Shared extras (background picture, menu id, topic id, grade name) are added to whichever target
 * is chosen, then the activity finishes. With no topic id, no request is made; with no template id
 * in the response, start is never called and the activity stays open.
 */
package com.priritro.appstore.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.priritro.appstore.manager.prefs.PrefStore;
import com.priritro.appstore.pojo.TopicsRes;
import com.priritro.sdk.api.ApiClient;

import net.tsz.afinal.JsonUtil;

public class TopicsActivity extends BaseActivity {
	private Intent intent;
	private String activityMenuId;// 上一个页面的menyId
	private String menuId;// 接口上的menuId
	private String entityId; // 专题编号ID
	private String ztString; // 用于判断跳转的页面
	private String grade_name;
	private Intent launchIntent;
	private String apkType;
	private String result;
	private TopicsRes topicsRes;
	private String channelType;
	private boolean showAd = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Code 1000 carries the raw topic info. It is parsed into TopicsRes, and start is
			// called only when a template with a non-empty id is present; topicsRes is kept in a
			// field because start reads it.
			switch (msg.what) {
				case 1000:
					if (!TextUtils.isEmpty((String) msg.obj)) {
						topicsRes = JsonUtil.fromJson((String) msg.obj, TopicsRes.class);
						if (topicsRes != null
								&& topicsRes.getTemplate() != null
								&& !TextUtils.isEmpty(topicsRes.getTemplate().getId())) {
							start(topicsRes.getTemplate().getId());
						}
					}
					break;
				default:
					break;
			}
		}
	};

	private void init() {
		intent = getIntent();
		activityMenuId = intent.getStringExtra("start_activity_menu_id");
		entityId = intent.getStringExtra("start_activity_zt_id");
		ztString = intent.getStringExtra("start_activity_zt_string");
		menuId = intent.getStringExtra("menuId");
		showAd = getIntent().getBooleanExtra("isShowAd",false);
		grade_name = intent.getStringExtra("grade_name");
		channelType = (String)PrefStore.get(this, "channel_type", "");
		apkType = (String) PrefStore.get(getApplication(), "apk_type", "");

		// entityId gates the request: without it, nothing is fetched and nothing is routed.
		if (!TextUtils.isEmpty(entityId)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					result = ApiClient.getTopicInfo(entityId, apkType, channelType, session.getAuthority());
					handler.obtainMessage(1000, result).sendToTarget();
				}
			}).start();
		}
	}
	
	private void start(String topicsTemplateId) {
		launchIntent = new Intent();

		// Branch order matters. Templates 11001100 and 11001102 are checked before the topic
		// string, so "start_activity_zt_string" and "testid" decide only for other templates, and
		// templates 11001103 to 11001105 are reached only after both string checks fail. For
		// example, template 11001103 with ztString "testid" opens SpecialExercisesActivity, not
		// TermReview_Activity.
		if ("11001100".equals(topicsTemplateId)) {
			if ("xxyy_tbdc".equals(apkType)) {
				launchIntent.setClass(this, EnglishSubjectCourseListActivity.class);
				launchIntent.putExtra("zt_type", topicsRes.getZt_type());
				launchIntent.putExtra("course_play_grade_id", topicsRes.getGrades().getId());
			} else if (("xxtbkt".equals(apkType)||"v3_xcg_tbkt".equals(apkType)||"qykt".equals(apkType)) && channelType.contains("YunOS")) {
				launchIntent.setClass(this, TbCourseActivity.class);
				launchIntent.putExtra("menuId", menuId);
				launchIntent.putExtra("position", getIntent().getIntExtra("position", 0));
				launchIntent.putExtra("course_play_grade_id", topicsRes.getGrades().getId());
				launchIntent.putExtra("zt_type", topicsRes.getZt_type());
				launchIntent.putExtra("isShowAd",showAd);
			} else {
				launchIntent.setClass(this, CourseDatailsActivtiy.class);
				launchIntent.putExtra("menuId", menuId);
				launchIntent.putExtra("position", getIntent().getIntExtra("position", 0));
				launchIntent.putExtra("course_play_grade_id", topicsRes.getGrades().getId());
				launchIntent.putExtra("zt_type", topicsRes.getZt_type());
				launchIntent.putExtra("isShowAd",showAd);
			}
		} else if ("11001102".equals(topicsTemplateId)) {
			launchIntent.setClass(this, CourseDatails_v2_Activtiy.class);
			launchIntent.putExtra("course_play_grade_id", topicsRes.getGrades().getId());
			launchIntent.putExtra("position", getIntent().getIntExtra("position", 0));
			launchIntent.putExtra("zt_type", topicsRes.getZt_type());
        } else if ("start_activity_zt_string".equals(ztString)) {
            launchIntent.setClass(this, ZtDatailsActivtiy.class);
			launchIntent.putExtra("course_play_grade_id", topicsRes.getGrades().getId());
			launchIntent.putExtra("isShowAd",showAd);
			launchIntent.putExtra("zt_type", topicsRes.getZt_type());
        } else if ("testid".equals(ztString)) {
			// This target receives only the shared extras added below.
			launchIntent.setClass(this, SpecialExercisesActivity.class);
		} else if ("11001103".equals(topicsTemplateId)) {
			launchIntent.setClass(this, TermReview_Activity.class);
			launchIntent.putExtra("position", getIntent().getIntExtra("position", 0));
			launchIntent.putExtra("course_play_grade_id", topicsRes.getGrades().getId());
			launchIntent.putExtra("zt_type", topicsRes.getZt_type());
		} else if ("11001104".equals(topicsTemplateId)) {
			launchIntent.setClass(this, Days21Activity.class);
			launchIntent.putExtra("position", getIntent().getIntExtra("position", 0));
			launchIntent.putExtra("course_play_grade_id", topicsRes.getGrades().getId());
			launchIntent.putExtra("note", topicsRes.getNote());
			launchIntent.putExtra("picture_small", topicsRes.getPicture_small());
			launchIntent.putExtra("zt_type", topicsRes.getZt_type());
		} else if ("11001105".equals(topicsTemplateId)) {
			// Both targets get the grade, title, topic type and kind. They differ in the target
			// class and in whether the note is sent under "gradeName" or "note".
			if ("xxyy_tbdc".equals(apkType)) {
				launchIntent.setClass(this, EnglishProjectVideoActivity.class);
				launchIntent.putExtra("course_play_grade_id", topicsRes.getGrades().getId());
				launchIntent.putExtra("gradeName", topicsRes.getNote());
				launchIntent.putExtra("gradeTitle", topicsRes.getTitle());
				launchIntent.putExtra("zt_type", topicsRes.getZt_type());
				launchIntent.putExtra("kind", topicsRes.getKind());
			}else {
				launchIntent.setClass(this, SchoolOpens_Activity.class);
				launchIntent.putExtra("course_play_grade_id", topicsRes.getGrades().getId());
				launchIntent.putExtra("note", topicsRes.getNote());
				launchIntent.putExtra("gradeTitle", topicsRes.getTitle());
				launchIntent.putExtra("zt_type", topicsRes.getZt_type());
				launchIntent.putExtra("kind", topicsRes.getKind());
			}
		}
		// These extras are added to every intent, including one left without a target class.
		launchIntent.putExtra("start_zt_send_backgroup", topicsRes.getPicture());
		launchIntent.putExtra("start_activity_menu_id", activityMenuId);
		launchIntent.putExtra("start_activity_zt_id", entityId);
		launchIntent.putExtra("grade_name", grade_name);
		// A template with no screen of its own here opens nothing.
		if (launchIntent.getComponent() != null) {
			startActivity(launchIntent);
		}
		// finish runs whether or not a target was started, so this screen does not stay on the
		// back stack after routing.
		finish();
	}
}
