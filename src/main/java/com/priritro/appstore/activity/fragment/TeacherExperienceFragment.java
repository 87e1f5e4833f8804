/*
 * Shows a screen with a title, a vertical strip of long pictures, a grid of video entries and a
 * pay button, all driven by key focus with a MainUpView highlight. initView reads stored settings,
 * wires the focus listeners and starts two background threads that fetch config lists. Each thread
 * posts its raw JSON through MessageHandler, code 100 for videos and 200 for pictures, and the
 * handler hands it to setData or setPicture. focusedView and selectedIndex are shared by all the
 * focus callbacks so the highlight can move from the previous target. A grid click opens
 * VideoAuthActivity, and the pay button picks a payment screen from apkType and channelType.
 */
package com.priritro.appstore.activity.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.priritro.appstore.R;
import com.priritro.appstore.activity.VideoAuthActivity;
import com.priritro.appstore.adapter.SmallStudentAdapter;
import com.priritro.appstore.manager.prefs.PrefStore;
import com.priritro.appstore.pojo.Config;
import com.priritro.appstore.pojo.ConfigResultRes;
import com.priritro.payment.activity.PaymentEnglishActivity;
import com.priritro.payment.activity.PaymentFamousDoctorActivity;
import com.priritro.payment.activity.PaymentOneQRActivity;
import com.priritro.payment.activity.PaymentOneQR_V2_Activity;
import com.priritro.payment.activity.PaymentQyktActivity;
import com.priritro.payment.activity.PhonePaymentActivity;
import com.priritro.payment.util.PaymentUtil;
import com.priritro.sdk.api.ApiClient;
import com.priritro.sdk.http.ApiConstants;
import com.open.androidtvwidget.view.MainUpView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import net.tsz.afinal.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//教师体验
public class TeacherExperienceFragment extends BaseFragment implements AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {

    /**
     * Previous highlight target: each focus callback passes it to setFocusView as the old view and
     * then replaces it, so the highlight moves from wherever it last was.
     */
    private View focusedView;
    private MainUpView mainUpView;
    private com.open.androidtvwidget.bridge.EffectNoDrawBridge effectBridge;
    private TextView titleText;
    private GridView gridView;
    /**
     * Read from the arguments and left at 0 when none are given; it sets the id that the grid and
     * the scroll view move up to.
     */
    private int position;
    private String apkType;
    private String channelType;
    private String uCode;
    private int days;
    private String defaultGradeId;
    private ScrollView imageScroll;
    private View previewView;
    private LinearLayout pictureContainer;
    private RelativeLayout payLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tercher_experience;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // Missing keys default to "" and 0, which match none of the apkType or channelType checks
        // that test for a specific value.
        apkType = (String) PrefStore.get(mActivity, "apk_type", "");
        channelType = (String) PrefStore.get(mActivity, "channel_type", "");
        uCode = (String) PrefStore.get(mActivity, "uCode", "");
        days = (Integer) PrefStore.get(mActivity, "days", 0);
        // Grade id passed to startPaymentActivity by the pay button.
        defaultGradeId = "84500042-a0a3-498a-a523-e8a9d010cc2c";
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            position = bundle.getInt("position");
        }

        // The handler must exist before loadVideoList and loadPictureList start, since their
        // threads post to it. It is built here, so its messages run on the looper of the thread
        // calling initView, where setData and setPicture can touch views.
        handler = new MessageHandler(this);

        mainUpView = (MainUpView) view.findViewById(R.id.mainUpView);
        mainUpView.setEffectBridge(new com.open.androidtvwidget.bridge.EffectNoDrawBridge());
        effectBridge = (com.open.androidtvwidget.bridge.EffectNoDrawBridge) mainUpView.getEffectBridge();
        effectBridge.setTranDurAnimTime(200);
        mainUpView.setUpRectResource(R.drawable.white_light_10);
        // Adds 15 px of padding on every side around the highlight drawable.
        mainUpView.setDrawUpRectPadding(new Rect(15, 15, 15, 15));
        mainUpView.bringToFront();
        previewView = view.findViewById(R.id.iv_View);
        pictureContainer = (LinearLayout) view.findViewById(R.id.linear);
        payLayout = (RelativeLayout) view.findViewById(R.id.payRelative);
        titleText = (TextView) view.findViewById(R.id.activity_teacher_experience_text);
        titleText.setTextSize(ScreenScale.getTextSize(R.dimen.w_22));
        gridView = (GridView) view.findViewById(R.id.gv_experience_fragement_gridview);
        // Down from the grid targets the grid itself, so pressing down does not leave it.
        gridView.setNextFocusDownId(R.id.gv_experience_fragement_gridview);
        // Up goes to the view whose id is position plus 2184; setData sets this again after the
        // adapter is attached.
        gridView.setNextFocusUpId(position + 2184);
        gridView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The child index is the adapter position minus the first visible position:
                    // with selectedIndex 7 and first visible position 4, child 3 gets the
                    // highlight.
                    mainUpView.setFocusView(gridView.getChildAt(selectedIndex - gridView.getFirstVisiblePosition()), focusedView, 1.0f);
                    focusedView = gridView.getChildAt(selectedIndex - gridView.getFirstVisiblePosition());
                }
            }
        });
        imageScroll = (ScrollView) view.findViewById(R.id.image_scroll);
        imageScroll.setNextFocusUpId(position + 2184);
        imageScroll.setNextFocusRightId(R.id.gv_experience_fragement_gridview);
        imageScroll.setNextFocusDownId(R.id.payRelative);
        imageScroll.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    if (view != null) {
                        // The highlight frames previewView instead of the scroll view itself.
                        mainUpView.setFocusView(previewView, focusedView, 1.0f);
                        focusedView = previewView;
                    }
                }
            }
        });
        payLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    if (view != null) {
                        mainUpView.setFocusView(view, focusedView, 1.0f);
                        focusedView = view;
                    }
                }
            }
        });
        payLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Always passes number 0 together with the fixed default grade id.
                startPaymentActivity(0, defaultGradeId);
            }
        });
        loadVideoList();
        loadPictureList();
    }

    @Override
    protected void initData(View view) {
    }

    /**
     * Last grid position reported by onItemSelected; the grid focus listener uses it to put the
     * highlight back when focus re-enters the grid.
     */
    private int selectedIndex = 0;

    /**
     * Fetches the video config list off the main thread with grade "1", size "20" and grade id 0.
     * The key depends on whether apkType is qykt, and the raw reply is posted as message 100.
     */
    private void loadVideoList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String refs;
                String grade = "1";
                String size = "20";
                String gradeId = "0";
                if ("qykt".equals(apkType)) {
                    refs = ApiClient.getConfigList("qykt_msyk_vid", apkType, channelType, grade, size, Integer.valueOf(gradeId), session.getAuthority());
                } else {
                    refs = ApiClient.getConfigList("v2_xxtb_msyk_vid", apkType, channelType, grade, size, Integer.valueOf(gradeId), session.getAuthority());
                }
                handler.obtainMessage(100, refs).sendToTarget();
            }
        }).start();
    }

    /**
     * Works like loadVideoList but uses the picture key and message 200, which routes the reply to
     * setPicture.
     */
    private void loadPictureList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String refs;
                String grade = "1";
                String size = "20";
                String gradeId = "0";
                if ("qykt".equals(apkType)) {
                    refs = ApiClient.getConfigList("qykt_msyk_pic", apkType, channelType, grade, size, Integer.valueOf(gradeId), session.getAuthority());
                } else {
                    refs = ApiClient.getConfigList("v2_xxtb_msyk_pic", apkType, channelType, grade, size, Integer.valueOf(gradeId), session.getAuthority());
                }
                handler.obtainMessage(200, refs).sendToTarget();
            }
        }).start();
    }

    /**
     * Picture strip state, filled once per reply by setPicture.
     */
    private ConfigResultRes pictureResult;
    private ArrayList<Config> pictureConfigs;
    private ImageView[] pictureViews;

    /**
     * Parses the reply twice: JsonUtil builds the result object, then each entry of the "result"
     * array is parsed on its own and that list replaces the object's configs. For qykt the first
     * entry is dropped and every later one both sets the title and becomes a picture. Otherwise
     * the first entry only supplies the title. With three entries, qykt shows entries 1 and 2
     * under entry 2's title; other apk types show entries 1 and 2 under entry 0's title.
     */
    private void setPicture(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                pictureResult = JsonUtil.fromJson(json, ConfigResultRes.class);
                pictureConfigs = new ArrayList<Config>();
                JSONObject jsonObject = new JSONObject(json);
                JSONArray jsonArray = jsonObject.getJSONArray("result");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Config config = JsonUtil.fromJson(jsonArray.optString(i), Config.class);
                        if ("qykt".equals(apkType)) {
                            if (i != 0) {
                                setTv(config.getTitle());
                                pictureConfigs.add(config);
                            }
                        } else {
                            if (i == 0) {
                                setTv(config.getTitle());
                            } else {
                                pictureConfigs.add(config);
                            }
                        }
                    }
                    pictureResult.setConfigs(pictureConfigs);
                    // One ImageView per kept entry, inflated without a parent and appended to the
                    // container in order. Ids start at 1638, so the second picture gets 1639.
                    pictureViews = new ImageView[pictureResult.getConfigs().size()];
                    for (int i = 0; i < pictureResult.getConfigs().size(); i++) {
                        pictureViews[i] = (ImageView) LayoutInflater.from(getActivity()).inflate(
                                R.layout.image_long_iv, null);
                        pictureViews[i].setId(i + 1638);
                        loadImage(pictureResult.getConfigs().get(i).getPicture(), pictureViews[i], DiskCacheStrategy.NONE);
                        pictureContainer.addView(pictureViews[i]);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private ConfigResultRes configResult;
    private ArrayList<Config> configs;
    private SmallStudentAdapter adapter;

    /**
     * Skips empty input and the literal text "null". Listeners and the adapter are attached only
     * when the result array has at least one entry, so onItemClick can rely on configResult being
     * set.
     */
    private void setData(String json) {
        try {
            if (!TextUtils.isEmpty(json) && !"null".equals(json)) {
                configResult = JsonUtil.fromJson(json, ConfigResultRes.class);
                configs = new ArrayList<Config>();
                JSONObject jsonObject = new JSONObject(json);
                JSONArray jsonArray = jsonObject.getJSONArray("result");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Config config = JsonUtil.fromJson(jsonArray.optString(i), Config.class);
                        configs.add(config);
                    }
                    configResult.setConfigs(configs);
                    gridView.setOnItemSelectedListener(this);
                    gridView.setOnItemClickListener(this);
                    adapter = new SmallStudentAdapter(mActivity, configResult);
                    gridView.setNextFocusUpId(position + 2184);
                    gridView.setAdapter(adapter);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private MessageHandler handler;

    /**
     * Static and holding the fragment weakly, so queued messages do not keep a destroyed fragment
     * alive; once the reference is cleared, handleMessage drops each message.
     */
    private static class MessageHandler extends Handler {

        WeakReference<TeacherExperienceFragment> activityRef;

        public MessageHandler(TeacherExperienceFragment activity) {
            activityRef = new WeakReference<TeacherExperienceFragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TeacherExperienceFragment activity = activityRef.get();
            if (activity != null) {
                String tip = (String) msg.obj;
                // Code 100 carries the video list and 200 the picture list; any other code is
                // ignored.
                if (msg.what == 100) {
                    activity.setData(tip);
                }
                if (msg.what == 200) {
                    activity.setPicture(tip);
                }
            }
        }
    }

    /**
     * Empty or null titles are skipped, so the previous text stays.
     */
    private void setTv(String title) {
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (view != null) {
            mainUpView.setFocusView(view, focusedView, 1.0f);
            focusedView = view;
            // This position is the grid position, which shadows the field of the same name.
            selectedIndex = position;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        view.requestFocus();
        Intent intent = new Intent(mActivity, VideoAuthActivity.class);
        // is_free is added, as 0, only when is_publish is "1"; otherwise the extra is absent.
        if ("1".equals(configResult.getConfigs().get(position).getIs_publish())) {
            intent.putExtra("is_free", 0);
        }
        intent.putExtra("course_play_grade_id", configResult.getConfigs().get(position).getEntitygrade());
        intent.putExtra("course_play_video_id", configResult.getConfigs().get(position).getEntityId());
        mActivity.startActivity(intent);
    }

    /**
     * Picks the payment screen from apkType and channelType on a new thread, fills the intent with
     * session and stored values, and starts it for a result.
     */
    public void startPaymentActivity(Integer num, String gradeId) {
        new Thread(new Runnable() {
            Intent intent;

            @Override
            public void run() {
                Class c;
                // Both branches run the same chain, except that without payment enabled a
                // channelType starting with "3jidi_phone_" picks PhonePaymentActivity first. Order
                // matters: an apkType containing "xxtbkt" wins over a channelType containing
                // "_by". For example, apkType "v3_cz_tbkt" with channelType "XiaoMi_tv" skips the
                // V2 screen and, lacking "_by", ends at PaymentOneQRActivity.
                if (PaymentUtil.isPaymentEnabled(getContext())) {
                    if (apkType.contains("xxtbkt") || ("v3_cz_tbkt".equals(apkType) && !channelType.contains("XiaoMi"))) {
                        c = PaymentOneQR_V2_Activity.class;
                    } else if ("xxyy_tbdc".equals(apkType)) {
                        c = PaymentEnglishActivity.class;
                    } else if ("jkmy".equals(apkType)) {
                        c = PaymentFamousDoctorActivity.class;
                    } else if ("qykt".equals(apkType) || channelType.contains("_by") || "v1_ott_gjb".equals(apkType)) {
                        c = PaymentQyktActivity.class;
                    } else {
                        c = PaymentOneQRActivity.class;
                    }
                } else {
                    if (channelType.startsWith("3jidi_phone_")) {
                        c = PhonePaymentActivity.class;
                    } else if (apkType.contains("xxtbkt") || ("v3_cz_tbkt".equals(apkType) && !channelType.contains("XiaoMi"))) {
                        c = PaymentOneQR_V2_Activity.class;
                    } else if ("xxyy_tbdc".equals(apkType)) {
                        c = PaymentEnglishActivity.class;
                    } else if ("jkmy".equals(apkType)) {
                        c = PaymentFamousDoctorActivity.class;
                    } else if ("qykt".equals(apkType) || channelType.contains("_by") || "v1_ott_gjb".equals(apkType)) {
                        c = PaymentQyktActivity.class;
                    } else {
                        c = PaymentOneQRActivity.class;
                    }
                }
                intent = new Intent(mActivity, c);
                intent.putExtra("apkType", apkType);
                intent.putExtra("channelType", channelType);
                intent.putExtra("JSESSIONID", session.getAuthority());
                intent.putExtra("uCode", uCode);
                intent.putExtra("number", num);
                intent.putExtra("packageName", (String) PrefStore.get(mActivity, "packageName", ""));
                // days is sent as a string, and orderFrom is the stored fromType with
                // "userCenterPage" appended.
                intent.putExtra("days", "" + days);
                intent.putExtra("orderFrom", (String) PrefStore.get(mActivity, "fromType", "") + "userCenterPage");
                intent.putExtra("entityId", "userCenterPageID");
                intent.putExtra("isOpenPayment", true);
                intent.putExtra("gradeId", gradeId);
                // ApiConstants.DEFAULT_LIMIT serves as the request code.
                startActivityForResult(intent, ApiConstants.DEFAULT_LIMIT.intValue());
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing queued messages and clearing the reference keeps setData and setPicture from
        // running after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        handler.activityRef.clear();
    }
}
