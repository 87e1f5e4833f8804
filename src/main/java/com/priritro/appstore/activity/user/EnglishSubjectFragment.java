/*
 * Shows the courses of one English topic group in a grid and, when a course is picked, checks the
 * user's video permission and opens the matching screen. Network calls run on plain background
 * threads and post their JSON to a ResultHandler, which runs parseCourses or handleResult on the
 * main thread. initView must run first, because it reads the arguments, prefs and device id that
 * the later requests use, and it creates the handler they post to. courseList is shared by
 * parsing, the adapter and the permission branches, which index into it by grid position.
 */
package com.priritro.appstore.activity.user;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;

import com.priritro.appstore.R;
import com.priritro.appstore.activity.EnglishTestActivity;
import com.priritro.appstore.activity.EnglishVideoActivity;
import com.priritro.appstore.activity.VideoAuthActivity;
import com.priritro.appstore.adapter.EnglishSubjectCourseAdapter;
import com.priritro.appstore.manager.prefs.SharedPrefs;
import com.priritro.appstore.pojo.CourseData;
import com.priritro.appstore.pojo.GroupList;
import com.priritro.appstore.utils.DeviceUtils;
import com.priritro.appstore.utils.Logger;
import com.priritro.appstore.utils.PrefSessionFetcher;
import com.priritro.payment.manager.view.CustomGridView;
import com.priritro.payment.util.PaymentUtil;
import com.priritro.sdk.api.ApiClient;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 英语专题课程列表Fragment
 */
public class EnglishSubjectFragment extends BaseFragment{
/**
 * Topic group passed in through the arguments; its getZhztinfoid value selects which courses are
 * fetched and is forwarded to the authorization screen.
 */
private GroupList groupList;
    private int position;
    private CustomGridView gridView;
    private EnglishSubjectCourseAdapter adapter;
    private String gradeId;
    private PrefSessionFetcher accountManager = null;
    private String subjectType, apkType, channelType, zt_type;
    private String uniqueStr;
    private String deviceName;
    private ResultHandler resultHandler;
    /**
     * Backing list for the grid: parseCourses clears and refills it rather than reassigning it, so
     * it stays the same instance that initView handed to the adapter, and handleResult reads the
     * picked course from it by position.
     */
    private List<CourseData.ResultBean> courseList;
@Override
protected int getLayoutId() {
        return R.layout.fragment_courselist_english_subject;
        }

@RequiresApi(api = Build.VERSION_CODES.M)
@Override
protected void initView(View view) {
        super.initView(view);
        courseList = new ArrayList<>();
    // 获取缓存的apk_type和channel_type
    apkType = (String) SharedPrefs.get(getContext(), "apk_type", "");
    channelType= (String) SharedPrefs.get(getContext(), "channel_type", "");
    // Device id and name are sent only with the device-aware check in loadPermission.
    uniqueStr = PaymentUtil.getDeviceId(mActivity);
    deviceName = DeviceUtils.getDeviceName(mActivity);
    accountManager = new PrefSessionFetcher(mActivity);
        // 获取传入参数
    if(getArguments()!=null){
            // Without arguments, position stays 0 and groupList, zt_type and gradeId stay null.
            position = getArguments().getInt("position");
        groupList = (GroupList) getArguments().getSerializable("groupLists");
            zt_type = getArguments().getString("zt_type");
        gradeId = getArguments().getString("gradeId");
        }

    gridView = (CustomGridView) findViewById(R.id.gv_english_subject_courselist_content_bg);
        adapter = new EnglishSubjectCourseAdapter(mActivity,courseList,zt_type,this,position,groupList);
        gridView.setAdapter(adapter);
        // Created after the adapter but before loadCourses, because the worker thread started
        // there posts to this handler.
        resultHandler = new ResultHandler(this);
    //加载数据

    loadCourses();
}



    /**
     * Holds the fragment weakly so queued results do not keep a destroyed fragment in memory; if
     * it has been collected, the message is dropped. Message 1 carries the course-list JSON, and
     * message 2 carries the permission JSON with the tapped index in arg1 and the word type in the
     * data bundle.
     */
    private static class ResultHandler extends Handler {
        WeakReference<EnglishSubjectFragment> ref;

        public ResultHandler(EnglishSubjectFragment fragment) {
            ref = new WeakReference<>(fragment);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            EnglishSubjectFragment fragment = ref.get();
            if (fragment != null) {
                if (msg.what == 1) {
                    fragment.parseCourses((String) msg.obj);
                } else if (msg.what == 2) {
                    int index = msg.arg1;
                    String wordType = null;
                    if (msg.getData() != null) {
                        wordType = msg.getData().getString("word_type");
                    }
                    fragment.handleResult((String) msg.obj, index, wordType);
                }
            }
        }
    }

    @Override
    protected void setupListeners(View view) {

    }

    /**
     * Fetches the group's courses off the main thread and hands the raw response to the handler as
     * message 1.
     */
    public void loadCourses() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String jsonStr = ApiClient.fetchCourses(
                        groupList.getZhztinfoid(),
                        "1",
                        "100",
                        "video",
                        session.getAuthority()
                );
                resultHandler.obtainMessage(1, jsonStr).sendToTarget();
            }
        }).start();
    }

    private void parseCourses(String jsonStr) {
        try {
                // An empty or literal "null" response skips parsing, so the list keeps its
                // previous contents, yet the adapter is still notified.
                if (!TextUtils.isEmpty(jsonStr) && !"null".equals(jsonStr)) {
                    Logger.e("TAG setCourseData", "setCourseData :" + jsonStr);
                    if (courseList != null) {
                        courseList.clear();
                    }
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    if (jsonObject.has("result")) {
                        // Each array element is turned back into a JSON string with optString and
                        // mapped to a ResultBean; a response without "result" leaves the list
                        // empty after the clear.
                        JSONArray jsonArray = jsonObject.optJSONArray("result");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            CourseData.ResultBean courseData = JsonUtil.fromJson(jsonArray.optString(i),  CourseData.ResultBean.class);
                            courseList.add(courseData);
                        }
                    }
                }
            adapter.notifyDataSetChanged();
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

/**
 * Picks the permission check by the cached dicname pref: when it is set, the request also carries
 * channel type, device id and device name; otherwise the shorter form is sent. The reply goes to
 * handleResult as message 2 with the grid position and word type attached, since those choose and
 * fill the next screen.
 */
public void loadPermission(final int position, final String wordType) {

        new Thread(new Runnable() {
@Override
public void run() {
        String json;
        String dicname = (String) SharedPrefs.get(mActivity, "dicname", "");
                if (!TextUtils.isEmpty(dicname)) {
                json = ApiClient.checkDeviceVideoAuth(
                        gradeId,
                        channelType,
                        apkType,
                        uniqueStr,
                        deviceName,
                        subjectType,
                        zt_type,
                        session.getAuthority()
                );
                } else {
                json = ApiClient.checkVideoAuth(
                        gradeId,
                        apkType,
                        subjectType,
                        zt_type,
                        session.getAuthority()
                );
                }
                Message message = Message.obtain();
                message.obj = json;
                message.what = 2;
                message.arg1 = position;
                Bundle bundle = new Bundle();
                bundle.putString("word_type", wordType);
                message.setData(bundle);
                resultHandler.sendMessage(message);
                }
        }).start();
        }

/**
 * Routes a tapped course by the permission reply. An "unlogined" key triggers a session fetch and
 * a full repeat of loadPermission on a new thread. Word type "100" leads to the video player and
 * any other word type to the test screen; that second branch also caches the result under the
 * permissions pref. In both branches a course whose is_free is not 1 opens its target directly,
 * while for is_free 1 a result of "false" opens VideoAuthActivity instead. Example: is_free 1,
 * result "true", word type "100" opens EnglishVideoActivity.
 */
private void handleResult(String result, final int position, final String wordType) {
        if (!TextUtils.isEmpty(result) && !TextUtils.equals("null", result)) {
                try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("unlogined")) {
                //未登陆
                new Thread(new Runnable() {
@Override
public void run() {
        //先登陆
        accountManager.fetchSession();
        //再重新获取权限
        loadPermission(position, wordType);
        }
        }).start();
        } else if (TextUtils.equals("100", wordType)) {
        // getString throws JSONException when "result" is absent; the outer catch swallows it, so
        // nothing opens.
        String permissionResult = jsonObject.getString("result");
        // An empty list opens nothing.
        if (courseList != null && courseList.size() > 0) {
        if (courseList.get(position).getIs_free() != 1) {
        Intent intent = new Intent(mActivity, EnglishVideoActivity.class);
        // The player receives the whole list plus the index and the raw reply string.
        intent.putExtra("courseDataList", (Serializable) courseList);
        intent.putExtra("position", position);
        intent.putExtra("result", result);
        mActivity.startActivity(intent);
        } else {
        if (TextUtils.equals("false", permissionResult)) {
        Intent intent = new Intent(mActivity, VideoAuthActivity.class);
        intent.putExtra("course_play_grade_id", gradeId);
        intent.putExtra("play_video_list_course", groupList.getZhztinfoid());
        intent.putExtra("is_free", courseList.get(position).getIs_free());
        intent.putExtra("list_id", courseList.get(position).getId());
        intent.putExtra("zt_type", zt_type);
        mActivity.startActivity(intent);
        } else {
        Intent intent = new Intent(mActivity, EnglishVideoActivity.class);
        intent.putExtra("courseDataList", (Serializable) courseList);
        intent.putExtra("position", position);
        intent.putExtra("result", result);
        mActivity.startActivity(intent);
        }
        }
        }
        } else {
        String permissionResult = jsonObject.getString("result");
        SharedPrefs.put(mActivity, "permissions", permissionResult);
        if (courseList != null && courseList.size() > 0) {
        if (courseList.get(position).getIs_free() != 1) {
        Intent intent = new Intent(mActivity, EnglishTestActivity.class);
        intent.putExtra("list_id", courseList.get(position).getId());
        intent.putExtra("word_type", wordType);
        intent.putExtra("course_play_grade_id", gradeId);
        intent.putExtra("play_video_list_course", groupList.getZhztinfoid());
        intent.putExtra("is_free", courseList.get(position).getIs_free());
        intent.putExtra("zt_type", zt_type);
        mActivity.startActivity(intent);
        } else {
        if (TextUtils.equals("false", permissionResult)) {
        Intent intent = new Intent(mActivity, VideoAuthActivity.class);
        intent.putExtra("course_play_grade_id", gradeId);
        intent.putExtra("play_video_list_course", groupList.getZhztinfoid());
        intent.putExtra("is_free", courseList.get(position).getIs_free());
        intent.putExtra("zt_type", zt_type);
        intent.putExtra("list_id", courseList.get(position).getId());
        mActivity.startActivity(intent);
        } else {
        Intent intent = new Intent(mActivity, EnglishTestActivity.class);
        intent.putExtra("list_id", courseList.get(position).getId());
        intent.putExtra("word_type", wordType);
        intent.putExtra("course_play_grade_id", gradeId);
        intent.putExtra("play_video_list_course", groupList.getZhztinfoid());
        intent.putExtra("is_free", courseList.get(position).getIs_free());
        intent.putExtra("zt_type", zt_type);
        mActivity.startActivity(intent);
        }
        }
        }
        }
        } catch (JSONException e) {
        e.printStackTrace();
        }
        }
        }

@Override
public void onDestroy() {
        super.onDestroy();
        // Drops results still queued so they are not handled after destruction.
        if (resultHandler != null) {
        resultHandler.removeCallbacksAndMessages(null);
        }
        }
}
