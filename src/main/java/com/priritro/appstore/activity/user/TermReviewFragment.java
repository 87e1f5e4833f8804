/*
 * Shows one review topic: its cover, title, note, a grid of video courses and a grid of practice
 * tests. initView reads the topic group and request parameters from the fragment arguments, then
 * loadTopicInfo fetches the topic on a worker thread and posts code 200 to handler. The handler's
 * showTopicInfo fills the header and starts two more fetches through loadList. Those fetches
 * deliver code 201 with dispatchMessage, so showList runs on the worker thread and moves its view
 * changes onto the UI thread with runOnUiThread. The arguments must hold a ztgroup, because
 * initView and both loaders read it.
 */
package com.priritro.appstore.activity.user;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priritro.appstore.R;
import com.priritro.appstore.adapter.ZhztTestAdapter;
import com.priritro.appstore.adapter.TermReviewCurriculumAdapter;
import com.priritro.payment.manager.view.CustomGridView;
import com.priritro.appstore.pojo.Course;
import com.priritro.appstore.pojo.CourseResultRes;
import com.priritro.appstore.pojo.Coursekind;
import com.priritro.appstore.pojo.TopicsRes;
import com.priritro.appstore.pojo.ZhztListQMRes;
import com.priritro.appstore.pojo.ZhztListQMVO;
import com.priritro.appstore.pojo.Ztgroup;
import com.priritro.sdk.api.ApiClient;
import com.open.androidtvwidget.view.GridViewTV;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TermReviewFragment extends BaseFragment {
    private LinearLayout practiceLayout;
    private LinearLayout curriculumLayout;
    /**
     * Written by the topic-info worker thread; the handler takes the same string from msg.obj, not
     * from this field.
     */
    private String result;
    private Ztgroup ztGroup;
    private String gradeId;
    /**
     * Set by showList for the video list and read again inside the posted UI runnable, which sees
     * whatever value the field holds when it runs.
     */
    private Course course;
    private ImageView imageView;
    private TextView titleView;
    private TextView describeView;
    private TextView curriculumView;
    private TextView practiceView;
    private GridViewTV curriculumGridView;
    private CustomGridView practiceGridView;
    /**
     * Set on the worker thread for the test list and read later by the UI runnable, like course.
     */
    private ZhztListQMVO testList;
    private String apkType;
    private String channelType;
    /**
     * Passed along with zt_type, grade_name and group_type to TermReviewCurriculumAdapter when the
     * video grid is built.
     */
    private int position;
    private String zt_type;
    private String grade_name;
    private String group_type;




    @Override
    protected int getLayoutId() {
        return R.layout.fragment_termreview;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        imageView = (ImageView) view.findViewById(R.id.iv_termreview_fragment_imageview);
        titleView = (TextView) view.findViewById(R.id.tv_termreview_fragment_title);
        describeView = (TextView) view.findViewById(R.id.tv_termreview_fragment_describe);
        curriculumView = (TextView) view.findViewById(R.id.tv_termreview_fragment_curriculum);
        practiceView = (TextView) view.findViewById(R.id.tv_termreview_fragment_practice);
        curriculumLayout = (LinearLayout) view.findViewById(R.id.llayout_termreview_fragment_curriculum);
        curriculumGridView = (GridViewTV) view.findViewById(R.id.gv_termreview_fragment_curriculum);
        practiceLayout = (LinearLayout) view.findViewById(R.id.llayout_termreview_fragment_practice);
        practiceGridView = (CustomGridView) view.findViewById(R.id.gv_termreview_fragment_practice);


        // ztgroup must be supplied, because the line after this block and both loaders dereference
        // ztGroup.
        if (getArguments() != null) {
            ztGroup = (Ztgroup) getArguments().getSerializable("ztgroup");
            position = getArguments().getInt("position");
            gradeId = getArguments().getString("gradeId");
            apkType = getArguments().getString("apk_type");
            channelType = getArguments().getString("channel_type");
            zt_type=getArguments().getString("zt_type");
            grade_name=getArguments().getString("grade_name");

        }
        group_type = ztGroup.getGroup_type();

        // The cover is loaded through FinalBitmap only when the group has a non-empty cover URL;
        // otherwise GONE removes the view from the layout instead of just hiding it.
        if (!TextUtils.isEmpty(ztGroup.getBook_cover())) {

            imageView.setVisibility(View.VISIBLE);
            FinalBitmap.create(mActivity).display(imageView, ztGroup.getBook_cover());

        } else {

            imageView.setVisibility(View.GONE);
        }
        // Starts the request chain; the title, description and both grids fill in only after the
        // responses arrive.
        loadTopicInfo();
    }

    @Override
    protected void setupListeners(View view) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any queued code 200 message so showTopicInfo does not touch the views of a
        // destroyed fragment; list results are not queued, so this call does not affect them.
        handler.removeCallbacksAndMessages(null);
    }

    /*请求主题信息*/
    public void loadTopicInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on a worker thread; the response string, which may be empty, reaches the
                // handler as msg.obj.
                result = ApiClient.getTopicInfo(ztGroup.getZhztinfoid(),apkType,channelType,session.getAuthority());
                // sendToTarget queues the message on the handler's looper, so showTopicInfo runs
                // there and not on this worker thread.
                handler.obtainMessage(200, result).sendToTarget();
            }
        }).start();
    }

    /*处理返回的主题信息*/
    public void showTopicInfo(String result) {
        // An empty or null response leaves the header blank and skips both list requests.
        if (!TextUtils.isEmpty(result)) {
            TopicsRes topicsRes = JsonUtil.fromJson(result, TopicsRes.class);
            titleView.setText(topicsRes.getTitle());
            describeView.setText(topicsRes.getNote());
            // Each list is fetched on its own thread, so the video and test sections may arrive
            // and render in either order.
            loadList("video");
            loadList("test");
        }
    }

    /*请求视频和练习*/
    public void loadList(final String listType) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = ApiClient.fetchCourses(ztGroup.getZhztinfoid(), "1", "12", listType, session.getAuthority());
                Message message = new Message();
                message.what = 201;
                message.obj = result;
                Bundle bundle = new Bundle();
                bundle.putString("listType", listType);
                message.setData(bundle);
                // dispatchMessage calls handleMessage directly on this worker thread instead of
                // queuing it, which is why showList wraps its view updates in runOnUiThread.
                handler.dispatchMessage(message);
            }
        }).start();
    }


    /*处理返回的视频列表和练习列表*/
    public void showList(String result,String listType) {
        if (!TextUtils.isEmpty(result)) {

            if(TextUtils.equals(listType,"video")) { //视频列表

                List<CourseResultRes> result_list = new ArrayList<CourseResultRes>();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Course is built from the whole response, then its course list is rebuilt
                    // item by item below; if there is no result key, nothing is rendered.
                    course =JsonUtil.fromJson(result,Course.class);
                    if (jsonObject.has("result")){
                        JSONArray jsonArray = new JSONArray(jsonObject.getString("result"));
                        for (int i = 0; i < jsonArray.length(); i++) {
                            CourseResultRes resultRes =JsonUtil.fromJson(jsonArray.get(i).toString(), CourseResultRes.class);
                            JSONObject jsonKind=jsonArray.optJSONObject(i);
                            JSONObject kindObject=jsonKind.optJSONObject("coursekind");
                            // The kind is attached only when the coursekind object exists and has
                            // kindname; otherwise the item keeps what JsonUtil produced for it.
                            if(kindObject!=null){
                                if(kindObject.has("kindname")){
                                    Coursekind coursekind=JsonUtil.fromJson(kindObject.toString(), Coursekind.class);
                                    resultRes.setCoursekind(coursekind);
                                }
                            }
                            result_list.add(resultRes);
                        }
                        course.setResultRes(result_list);
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    if(course != null){
                                        // One column per course: 4 courses give 4 columns, while 2
                                        // courses are laid out in 3 columns, leaving one cell
                                        // empty.
                                        Integer columnNumber = course.getResultRes().size();
                                        //两列时按三列排布
                                        if(columnNumber == 2){
                                            columnNumber = 3;
                                        }
                                        curriculumGridView.setNumColumns(columnNumber);
                                        curriculumGridView.setAdapter(new TermReviewCurriculumAdapter(mActivity,course,zt_type,position,grade_name,group_type));
                                        List<CourseResultRes> resultRes=course.getResultRes();
                                        // The section label is the first course's kind name; an
                                        // empty list or a missing kind throws, and the catch below
                                        // leaves the label as laid out while the adapter stays
                                        // set.
                                        curriculumView.setText(resultRes.get(0).getCoursekind().getKindname());
                                    }
                                }catch (NullPointerException e) {

                                }
                                catch (IndexOutOfBoundsException e) {

                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    // A malformed body is only logged, and the video section stays as laid out.
                    e.printStackTrace();
                }
            }
            else if(TextUtils.equals(listType,"test")){
                testList = JsonUtil.fromJson(result, ZhztListQMVO.class);
                // The number of test groups, counted here on the worker thread and captured as
                // final for the runnable; a null list or null result counts as 0.
                final Integer columnNumber = (testList != null && testList.getResult() != null) ? testList.getResult().size() : 0;
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            if(testList != null){
                                // With no tests the practice section is left untouched, and the
                                // curriculum block gets full width and a top margin of h_100.
                                if(columnNumber == 0){
                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    layoutParams.setMargins(0, (int) mActivity.getResources().getDimension(R.dimen.h_100), 0, 0);
                                    curriculumLayout.setLayoutParams(layoutParams);
                                }else{
                                    practiceLayout.setVisibility(View.VISIBLE);
                                    practiceGridView.setAdapter(new ZhztTestAdapter(mActivity,testList));
                                    // The label comes from the first course of the first test
                                    // group; an empty inner list or a missing kind is caught
                                    // below, after the adapter has already been set.
                                    ZhztListQMRes zhztListQMRes=testList.getResult().get(0);
                                    List<CourseResultRes> list=zhztListQMRes.getList();
                                    practiceView.setText(list.get(0).getCoursekind().getKindname());

                                }
                            }
                        }catch (NullPointerException e) {
                        }
                        catch (IndexOutOfBoundsException e) {
                        }
                    }
                });
            }
        }



    }

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the fragment. Code 200 carries topic JSON, code 201 carries list JSON with listType
     * in the data bundle, and any other code is ignored.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200:
                    String result = (String) msg.obj;
                    showTopicInfo(result);
                    break;
                case 201:
                    result = (String) msg.obj;
                    Bundle bundle=msg.getData();
                    String listType=bundle.getString("listType");
                    showList(result, listType);
                    break;
            }
        }
    };


}
