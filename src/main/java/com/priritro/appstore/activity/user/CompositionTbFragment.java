/*
 * Shows a composition topic as a row of title radio buttons above a two-column grid of articles,
 * and opens an article or a purchase page when a grid item is clicked. initView reads the topic
 * and grade from the arguments and calls loadComposition, whose tree reply (message 200) builds
 * the titles and loads the first title's articles. The first load and each title click fetch an
 * article page (message 201) that fills the grid. A grid click starts an authorization check
 * (message 1), and its reply decides which activity starts. Network calls run on new threads and
 * pass their replies to the shared handler, which runs each step on its looper.
 */
package com.priritro.appstore.activity.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.priritro.appstore.R;
import com.priritro.appstore.adapter.TbCompositionAdapter;
import com.priritro.appstore.activity.TbComposition_Article_Activity;
import com.priritro.appstore.activity.VideoAuthActivity;
import com.priritro.appstore.manager.prefs.SharedPrefs;
import com.priritro.appstore.pojo.Composition;
import com.priritro.appstore.pojo.QuestionPage;
import com.priritro.appstore.pojo.ResultBack;
import com.priritro.appstore.pojo.Ztgroup;
import com.priritro.appstore.utils.DeviceUtils;
import com.priritro.appstore.utils.PrefSessionFetcher;
import com.priritro.payment.util.ScreenUtils;
import com.priritro.payment.util.PaymentUtil;
import com.priritro.sdk.api.ApiClient;
import com.open.androidtvwidget.view.GridViewTV;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步作文页面的Fragment
 *
 */
public class CompositionTbFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

    private RadioGroup titleGroup;
    private GridViewTV gridView;
    private ImageView bgImage;
    private View view;
    private int width, height;
    /**
     * Title categories from the tree reply, in order; index i matches titleButtons[i] and the
     * button whose id is i + 1365.
     */
    private List<Composition.Result> results;
    /**
     * Articles of the current page in grid order; handleArticleResult reads the clicked item's id
     * by grid position.
     */
    private List<ResultBack> resultBacks;
    private String result, uniqueStr, deviceName;
    private String gradeId, fromType, zt_type;
    private Ztgroup ztgroup;
    private QuestionPage questionPage;
    /**
     * Title whose articles the grid shows; its id is sent as treeId when an article opens, and a
     * grid click opens nothing while it is null.
     */
    private Composition.Result selectedResult;
    private RadioButton[] titleButtons;
    private TbCompositionAdapter questionAdapter;
    private ResultBack resultBack;
    private PrefSessionFetcher loginHelper = null;
    private String courseType;
    private int position;
    private String apkType;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_composition_tb;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        this.width = ScreenUtils.getScreenWidth(getActivity());
        this.height = ScreenUtils.getScreenHeight(getActivity());

        titleGroup = (RadioGroup) view.findViewById(R.id.rg_fragment_composition_tb_composition_title);
        gridView = (GridViewTV) view.findViewById(R.id.gv_fragment_composition_tb_composition_list);
        bgImage = (ImageView) view.findViewById(R.id.view_composition_bg);
        // The background is decoded at half the screen size, e.g. a 1920x1080 screen gives a
        // 960x540 bitmap.
        Glide.with(mActivity)
                .load(R.drawable.bg_tbzw_fragment)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .override(width / 2, height / 2)
                .into(bgImage);
        uniqueStr = PaymentUtil.getDeviceId(mActivity);
        deviceName = DeviceUtils.getDeviceName(mActivity);
        loginHelper = new PrefSessionFetcher(mActivity);

        apkType = (String) SharedPrefs.get(mActivity,"apk_type","");

        // These values come only from the arguments: loadComposition and the purchase intent read
        // ztgroup, and the authorization check sends gradeId and zt_type.
        if (getArguments() != null){

            ztgroup = (Ztgroup) getArguments().getSerializable("ztgroup");
            position = getArguments().getInt("position");
            gradeId = getArguments().getString("gradeId");
            fromType = getArguments().getString("fromType");
            zt_type = getArguments().getString("zt_type");

        }

        gridView.setNumColumns(2);
        gridView.setOnItemSelectedListener(this);
        gridView.setOnItemClickListener(this);
        if (gridView.getChildCount() > 0) {
            gridView.getChildAt(0).requestFocus();
            gridView.setSelection(0);
        }
        // Focus moving up from the grid goes to the view whose id is position plus an offset
        // chosen by apkType, e.g. position 2 with "xxtbkt" gives id 2459; other apk types keep the
        // default.
        if ("xxtbkt".equals(apkType)) {
            gridView.setNextFocusUpId(position + 2457);
        } else if ("xx_zw".equals(apkType)){
            gridView.setNextFocusUpId(position + 819);
        }

        // Starts the chain: the tree reply loads the first title's articles.
        loadComposition();
    }

    @Override
    protected void setupListeners(View view){

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any queued 200, 201 or 1 messages so they are not handled after destroy. Worker
        // threads that are still running can still post later; a tree or an article page that
        // comes once the fragment has no activity is dropped by its handler.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Fetches the title tree for the topic on a worker thread; the reply, possibly null or empty,
     * goes to the handler as message 200.
     */
    private void loadComposition(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                result = ApiClient.getCompositionTree(ztgroup.getZhztinfoid(), session.getAuthority());
                handler.obtainMessage(200, result).sendToTarget();
            }
        }).start();
    }

    /**
     * Fetches a page of articles for one title id. Each reply replaces the grid's adapter, so the
     * grid shows the last reply to arrive.
     */
    private void loadArticleList(final String id){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String resultStr = ApiClient.fetchArticle(id, "150", "1", session.getAuthority());
                handler.obtainMessage(201, resultStr).sendToTarget();
            }
        }).start();
    }

    /**
     * The "result" array is parsed again item by item into resultBacks, and that list replaces
     * questionPage's own list. After this, a grid position indexes questionPage.getResult() and
     * resultBacks alike. An empty reply, or one without "result", leaves the previous adapter in
     * place, as does one that comes once the fragment has no activity. JSON errors are only logged.
     */
    private void handleQuestionPage(String result){
        if (!TextUtils.isEmpty(result) && getActivity() != null){

            try {
                JSONObject jsonObject = new JSONObject(result);
                questionPage = JsonUtil.fromJson(result, QuestionPage.class);

                String paperStr;
                if (jsonObject.has("result")){
                    paperStr = jsonObject.optString("result");
                    JSONArray jsonArray = new JSONArray(paperStr);
                    resultBacks = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++){

                        resultBack = JsonUtil.fromJson(jsonArray.get(i).toString(), ResultBack.class);
                        resultBacks.add(resultBack);
                    }
                    questionPage.setResult(resultBacks);
                    questionAdapter = new TbCompositionAdapter(getContext(), questionPage);
                    gridView.setAdapter(questionAdapter);

                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Each array element becomes one Composition.Result. A parse error partway through keeps the
     * items read so far. An empty list creates no titles and loads no articles, and neither does a
     * tree that comes once the fragment has no activity.
     */
    private void handleCompositionTree(String result1) {
        if (!TextUtils.isEmpty(result1) && getActivity() != null) {
            try {
                // The reply must be a JSON array of title objects; any other text throws, which is
                // logged.
                JSONArray array = new JSONArray(result1);
                results = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    String name = array.optString(i);
                    Composition.Result compositionResult = JsonUtil.fromJson(name, Composition.Result.class);
                    results.add(compositionResult);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // 没有分类时不创建标题
            if (results == null || results.isEmpty()) {
                return;
            }
            titleButtons = new RadioButton[results.size()];

            for (int i = 0; i < results.size(); i++){
                // Inflated without a parent, so RadioGroup layout params with 10-pixel margins are
                // set on the button here.
                titleButtons[i] = (RadioButton) LayoutInflater.from(getActivity()).inflate(R.layout.radio_button_composition_title, null);
                RadioGroup.LayoutParams p = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                p.setMargins(10,10,10,10);
                titleButtons[i].setLayoutParams(p);
                // 设置文本周围的间距
                titleButtons[i].setPadding(10, 10 , 10 , 10);

                titleButtons[i].setBackgroundResource(R.drawable.tbcomposition_tree_selector);
                // 设置文本颜色
                titleButtons[i].setTextColor(Color.WHITE);
                titleButtons[i].setText(results.get(i).getName());
                titleButtons[i].setOnClickListener(new TitleClickListener(i));

                // Ids are offset by 1365 so that TitleClickListener can match them, e.g. the third
                // title (i = 2) gets id 1367.
                titleButtons[i].setId(i + 1365);
                // 将RadioButton添加到RadioGroup中
                titleGroup.addView(titleButtons[i]);
            }
            if (results != null && results.size() > 0){
                // The first title starts checked and focused and its articles load at once;
                // selectedResult is set so a grid click has a tree id. Its focus-up target uses
                // the same offsets as the grid.
                titleButtons[0].setChecked(true);
                titleButtons[0].requestFocus();
                if ("xxtbkt".equals(apkType)) {
                    titleButtons[0].setNextFocusUpId(position + 2457);
                } else if ("xx_zw".equals(apkType)){
                    titleButtons[0].setNextFocusUpId(position + 819);
                }
                loadArticleList(results.get(0).getId());
                selectedResult = results.get(0);
            }
        }
    }

    /**
     * Each title button gets its own listener that holds its index; a click marks the button
     * checked, records the title in selectedResult and reloads the grid with that title's
     * articles.
     */
    private class TitleClickListener implements View.OnClickListener{

        private int position;
        public TitleClickListener(int i) {
            position = i;
        }

        @Override
        public void onClick(View v) {
            // The view id must equal index plus 1365, the id set in handleCompositionTree, so a
            // listener acts only for the button it was built for.
            if (v.getId() == position + 1365){

                //改变状态
                ((RadioButton)v).setChecked(true);
                selectedResult = results.get(position);
                loadArticleList(results.get(position).getId());

            }
        }
    }


    /**
     * Built with the no-argument constructor, so it handles messages on the looper of the thread
     * that creates the fragment.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // 200 carries the tree, 201 an article page, and 1 an authorization reply with the
            // grid position in arg1; other codes are ignored.
            switch (msg.what){
                case 200:
                    String result = (String) msg.obj;
                    handleCompositionTree(result);
                    break;
                case 201:
                    String result1 = (String) msg.obj;
                    handleQuestionPage(result1);
                    break;
                case 1:
                    String result2 = (String) msg.obj;
                    int position = msg.arg1;
                    handleArticleResult(result2, position);
                    break;
            }
        }
    };

    /**
     * Runs the authorization check for a grid position on a worker thread, both for a click and as
     * a retry from handleArticleResult. A non-empty "dicname" preference selects the device check,
     * which also sends the device id and name; otherwise the plain check is used. The reply and
     * the position return as message 1.
     */
    public void fetchResults(final int position){

        new Thread(new Runnable() {
            @Override
            public void run() {
                String resultStr;

                String apk_type = (String) SharedPrefs.get(getContext(),"apk_type","");
                String channel_type = (String) SharedPrefs.get(getContext(),"channel_type","");
                String area = (String) SharedPrefs.get(getContext(),"dicname","");
                if (!TextUtils.isEmpty(area)) {

                    resultStr = ApiClient.checkDeviceVideoAuth(gradeId, channel_type, apk_type, uniqueStr, deviceName, courseType, zt_type, session.getAuthority());
                } else {

                    resultStr = ApiClient.checkVideoAuth(gradeId, apk_type, courseType, zt_type, session.getAuthority());
                }
                Message obtain = Message.obtain();
                obtain.obj = resultStr;
                obtain.what = 1;
                obtain.arg1 = position;
                handler.sendMessage(obtain);
            }
        }).start();

    }

    /**
     * Acts on the authorization reply for a grid position; an empty reply or the literal "null"
     * does nothing. A reply with "unlogined" refreshes the session off the main thread, then
     * repeats the check for the same position. Otherwise the "result" string is stored as
     * "permissions" and one activity starts. A reply without "result" throws; the exception is
     * logged and nothing starts.
     */
    public void handleArticleResult(String result, final int position){

        if (!TextUtils.isEmpty(result) && !TextUtils.equals("null", result)){

            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("unlogined")){
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // 同步登录状态
                            loginHelper.fetchSession();
                            // 重新请求权限
                            fetchResults(position);
                        }
                    }).start();
                } else {
                    String resultStr = jsonObject.getString("result");
                    SharedPrefs.put(getContext(),"permissions",resultStr);

                    // position indexes questionPage.getResult() and resultBacks, which
                    // handleQuestionPage keeps as the same list.
                    if (selectedResult != null){
                        // An item whose is_free is not 1 opens the article directly. For is_free 1
                        // the stored result decides: "false" opens VideoAuthActivity with the
                        // topic and grade, and any other value opens the article.
                        if (questionPage.getResult().get(position).getIs_free() != 1) {
                            Intent intent = new Intent(getActivity(), TbComposition_Article_Activity.class);
                            intent.putExtra("articleId", resultBacks.get(position).getId());
                            intent.putExtra("treeId", selectedResult.getId());
                            intent.putExtra("position", position);
                            getActivity().startActivity(intent);
                        } else {
                            if (TextUtils.equals("false", resultStr)){
                                Intent intent = new Intent(getActivity(), VideoAuthActivity.class);
                                intent.putExtra("course_play_grade_id", gradeId);
                                intent.putExtra("play_video_list_course", ztgroup.getZhztinfoid());
                                // orderFrom joins fromType and "topicsPage", e.g. fromType "home"
                                // gives "hometopicsPage".
                                intent.putExtra("orderFrom", fromType + "topicsPage");
                                intent.putExtra("is_free", questionPage.getResult().get(position).getIs_free());
                                intent.putExtra("zt_type", zt_type);
                                getActivity().startActivity(intent);
                            } else {
                                Intent intent = new Intent(getActivity(), TbComposition_Article_Activity.class);
                                intent.putExtra("articleId", resultBacks.get(position).getId());
                                intent.putExtra("treeId", selectedResult.getId());
                                intent.putExtra("position", position);
                                getActivity().startActivity(intent);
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A click opens nothing directly; it starts the check whose reply picks the target.
        fetchResults(position);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (view != null){
            // The adapter's highlighted position follows the grid selection as the D-pad moves it.
            questionAdapter.setSelectedPosition(position);
        }
    }
}
