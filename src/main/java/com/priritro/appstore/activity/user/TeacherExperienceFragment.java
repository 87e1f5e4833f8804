/*
 * Shows a TV-style teacher-experience page: a scrollable column of long images, a grid of course
 * entries and a pay button, all moved through by D-pad focus while a MainUpView highlight slides
 * to the focused view. initView reads settings from SharedPrefs, wires the focus and click
 * listeners, then starts two background requests. Their JSON strings come back through
 * MessageHandler to setData, which fills the grid, and setPicture, which fills the images. Every
 * focus path passes lastFocusedView so the highlight moves from its previous target. Grid clicks
 * open VideoAuthActivity, the pay layout opens a payment screen, and pause and resume release and
 * reload the images.
 */
package com.priritro.appstore.activity.user;

import android.content.BroadcastReceiver;
import android.content.Context;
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

import com.bumptech.glide.Glide;
import com.priritro.appstore.R;
import com.priritro.appstore.activity.VideoAuthActivity;
import com.priritro.appstore.adapter.SmallStudentAdapter;
import com.priritro.appstore.manager.prefs.SharedPrefs;
import com.priritro.appstore.pojo.Config;
import com.priritro.appstore.pojo.ConfigResultRes;
import com.priritro.payment.activity.PaymentEnglishActivity;
import com.priritro.payment.activity.PaymentFamousDoctorActivity;
import com.priritro.payment.activity.PaymentGjb_V2_Activity;
import com.priritro.payment.activity.PaymentOneQRActivity;
import com.priritro.payment.activity.PaymentOneQR_V2_Activity;
import com.priritro.payment.activity.PaymentPolymerizeActivity;
import com.priritro.payment.activity.PaymentQyktActivity;
import com.priritro.payment.activity.PhonePaymentActivity;
import com.priritro.payment.manager.broadcast.PaymentManager;
import com.priritro.payment.util.PaymentUtil;
import com.priritro.sdk.api.ApiClient;
import com.priritro.sdk.api.ApiConstants;
import com.open.androidtvwidget.bridge.EffectNoDrawBridge;
import com.open.androidtvwidget.view.MainUpView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 名师体验界面
 */

public class TeacherExperienceFragment extends BaseFragment implements  AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener{

    /**
     * Minimum gap in milliseconds between accepted grid clicks; onItemClick drops any click that
     * comes sooner after the last accepted one.
     */
    private static final int CLICK_INTERVAL = 1000;
    private SmallStudentAdapter gridAdapter;
    private View pictureView;
    private LinearLayout pictureContainer;
    private TextView titleText;
    private MessageHandler handler;
    /**
     * Grid data: configList holds the parsed entries and is placed into configResult, which the
     * adapter and onItemClick read by position.
     */
    private ArrayList<Config> configList;
    private ConfigResultRes configResult;
    /**
     * Image data in the same shape as the grid pair, but without the response's first entry;
     * onFragmentResume indexes these configs in step with pictureViewList.
     */
    private ArrayList<Config> pictureConfigs;
    private ConfigResultRes pictureResult;
    private GridView gridView;

    private ScrollView scrollView;
    private MainUpView mainUpView;
    private EffectNoDrawBridge effectBridge;
    /**
     * The view the highlight last sat on, given as the old view to each setFocusView call so
     * MainUpView can move from it; each focus path updates it afterwards.
     */
    private View lastFocusedView;
    /**
     * Grid position last reported by onItemSelected; the grid focus listener uses it to put the
     * highlight back on the right cell.
     */
    private int selectedPosition = 0;
    private ImageView[] pictureViews;
    private long lastClickTime = 0;
    private String apkType;
    private String channelType;
    private boolean isFocus;
    private FocusStateReceiver focusReceiver;
    /**
     * Every inflated long image, in the same order as pictureResult's configs, kept so pause and
     * resume can clear and reload them.
     */
    private List<ImageView> pictureViewList;
    /**
     * Position from the arguments bundle; it stays 0 when no bundle is given and feeds the id used
     * as the up-focus target.
     */
    private int position;
    private RelativeLayout payLayout;
    private String uCode;
    private int days;
    private String gradeId;


    /**
     * Delivers the request results on the thread that created it in initView; it holds the
     * fragment weakly, so a pending message doesn't keep the fragment alive and is dropped once
     * the fragment is gone.
     */
    private static class MessageHandler extends Handler {
        WeakReference<TeacherExperienceFragment> weakActivity;

        public MessageHandler(TeacherExperienceFragment fragment) {
            weakActivity = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TeacherExperienceFragment activity = weakActivity.get();
            if (activity != null) {
                String result = (String) msg.obj;
                // what 100 carries the grid response and 200 the image response; obj is the raw
                // JSON string and may be null.
                if (msg.what == 100) {
                    activity.setData(result);
                }
                if (msg.what == 200) {
                    activity.setPicture(result);
                }
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tercher_experience;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // Settings are read once here; uCode is later passed unchanged to the payment screen and
        // days is passed as a string.
        apkType = (String) SharedPrefs.get(mActivity, "apk_type", "");
        channelType = (String) SharedPrefs.get(mActivity, "channel_type", "");
        uCode = (String) SharedPrefs.get(mActivity, "uCode","");
        days = (int) SharedPrefs.get(mActivity, "days",0);
        gradeId = "";
        focusReceiver = new FocusStateReceiver();
        // Registered for the hasFocuable broadcast and unregistered in onDetachView, so the two
        // calls must stay paired.
        PaymentManager.getInstance().registerReceiver(mActivity,focusReceiver,"hasFocuable");
        pictureViewList = new ArrayList<>();
        Bundle bundle = getArguments();
        if (null != bundle) {
            position = bundle.getInt("position");
        }
        handler = new MessageHandler(this);
        mainUpView = (MainUpView) view.findViewById(R.id.mainUpView);
        // The bridge has to be set before getEffectBridge is cast back; 200 ms is how long the
        // highlight takes to move.
        mainUpView.setEffectBridge(new EffectNoDrawBridge());
        effectBridge = (EffectNoDrawBridge) mainUpView.getEffectBridge();
        effectBridge.setTranDurAnimTime(200);
        mainUpView.setUpRectResource(R.drawable.white_light_10);
        mainUpView.setDrawUpRectPadding(new Rect(15, 15, 15, 15));
        mainUpView.bringToFront();

        pictureView = view.findViewById(R.id.iv_View);
        pictureContainer = (LinearLayout) view.findViewById(R.id.linear);
        payLayout = (RelativeLayout) view.findViewById(R.id.payRelative);
        titleText = (TextView) view.findViewById(R.id.activity_teacher_experience_text);
        titleText.setTextSize(ScreenScale.getTextSize(R.dimen.w_22));
        gridView = (GridView) view.findViewById(R.id.gv_experience_fragement_gridview);
        // Down from the grid stays on the grid, and up goes to an id offset from position, the
        // same target setData sets again once the adapter exists.
        gridView.setNextFocusDownId(R.id.gv_experience_fragement_gridview);
        gridView.setNextFocusUpId(position + 2184);
        // Grid focus is blocked for 1.5 s and then restored; posting through handler lets
        // onDestroy cancel a pending restore with removeCallbacksAndMessages.
        if (channelType.contains("")) {
            gridView.setFocusable(false);
            gridView.setFocusableInTouchMode(false);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    gridView.setFocusable(true);
                    gridView.setFocusableInTouchMode(true);
                }
            }, 1500L);
        }
        gridView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // getChildAt takes an index among the visible children, so the first visible
                    // position is subtracted: with selectedPosition 7 and first visible 4, child 3
                    // gets the highlight; if that cell is off screen the result is null.
                    mainUpView.setFocusView(gridView.getChildAt(selectedPosition - gridView.getFirstVisiblePosition()), lastFocusedView, 1F);
                    lastFocusedView = gridView.getChildAt(selectedPosition - gridView.getFirstVisiblePosition());
                }
            }
        });

        scrollView = (ScrollView) view.findViewById(R.id.image_scroll);
        scrollView.setNextFocusUpId(position + 2184);
        // Right from the image column goes to the grid and down goes to the pay layout.
        scrollView.setNextFocusRightId(R.id.gv_experience_fragement_gridview);
        scrollView.setNextFocusDownId(R.id.payRelative);
        scrollView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && v != null) {
                    // The highlight is drawn around pictureView rather than around the scroll view
                    // that holds focus.
                    mainUpView.setFocusView(pictureView, lastFocusedView, 1F);
                    lastFocusedView = pictureView;
                }
            }
        });
        payLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && v != null) {
                    mainUpView.setFocusView(v, lastFocusedView, 1F);
                    lastFocusedView = v;
                }
            }
        });
        payLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // A pay click passes number 0 and the current gradeId.
                startPaymentActivity(0,gradeId);
            }
        });
        // Both requests run at the same time and may finish in either order; the handler treats
        // each result on its own.
        requestConfigs();
        requestPictures();
    }

    /**
     * Runs ApiClient.getConfigList on a new thread, away from the UI thread, and posts its string
     * result as message 100 for setData.
     */
    private void requestConfigs() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = ApiClient.getConfigList("".equals(apkType) ? "" : "", apkType, channelType, "", "", 0, session.getAuthority());

                handler.obtainMessage(100, result).sendToTarget();
            }
        }).start();
    }

    /**
     * Same call as requestConfigs, but the result is posted as message 200 so it reaches
     * setPicture.
     */
    private void requestPictures() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = ApiClient.getConfigList("".equals(apkType) ? "" : "", apkType, channelType, "", "", 0, session.getAuthority());

                handler.obtainMessage(200, result).sendToTarget();
            }
        }).start();
    }

    /**
     * Parses the response twice: JsonUtil reads the wrapper and org.json reads the result array,
     * whose entries are converted one by one. Index 0 is skipped, so a three-entry array gives two
     * images, and each kept entry offers its title, so the last non-empty one wins. A missing
     * result key throws JSONException, which is printed.
     */
    private void setPicture(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                pictureResult = JsonUtil.fromJson(json, ConfigResultRes.class);
                pictureConfigs = new ArrayList<>();
                JSONArray result = new JSONObject(json).getJSONArray("result");
                if (null != result) {
                    for (int i = 0; i < result.length(); i++) {
                        Config configRes = JsonUtil.fromJson(result.optString(i), Config.class);
                        if (i!=0){
                            setTitle(configRes.getTitle());
                            pictureConfigs.add(configRes);
                        }
                    }
                    pictureResult.setConfigs(pictureConfigs);
                    pictureViews = new ImageView[pictureResult.getConfigs().size()];
                    for (int i = 0; i < pictureResult.getConfigs().size(); i++) {
                        pictureViews[i] = (ImageView) LayoutInflater.from(getActivity()).inflate(R.layout.image_long_iv, null);
                        // Ids are offset from the index so each image view gets its own id.
                        pictureViews[i].setId(i + 1638);
                        loadImage(pictureViews[i], pictureResult.getConfigs().get(i).getPicture()); //加载长图片
                        pictureContainer.addView(pictureViews[i]);
                        pictureViewList.add(pictureViews[i]);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the grid from the response; an empty or null string, the literal text null and an
     * empty result array are all ignored, which leaves the grid with no adapter and no listeners,
     * so clicks never read an empty configResult.
     */
    private void setData(String json) {
        try {
            if (!TextUtils.isEmpty(json) && !"null".equals(json)) {
                configResult = JsonUtil.fromJson(json, ConfigResultRes.class);
                configList = new ArrayList<>();
                JSONArray result = new JSONObject(json).getJSONArray("result");
                if (null != result && result.length() > 0) {
                    for (int i = 0; i < result.length(); i++) {
                        Config configRes = JsonUtil.fromJson(result.optString(i), Config.class);
                        configList.add(configRes);
                    }
                    configResult.setConfigs(configList);
                    gridView.setOnItemSelectedListener(this);
                    gridView.setOnItemClickListener(this);
                    gridAdapter = new SmallStudentAdapter(mActivity, configResult);
                    gridView.setNextFocusUpId(position + 2184);
                    gridView.setAdapter(gridAdapter);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDetachView(View view) {
        PaymentManager.getInstance().unregisterReceiver(mActivity, focusReceiver);
    }

    /**
     * Empty titles are ignored so an earlier title stays in place.
     */
    private void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Focus is requested before the throttle check, so even an ignored click moves focus to
        // the tapped cell.
        view.requestFocus();
        // A click at 5000 ms after one accepted at 4500 ms gives a 500 ms gap, below 1000, and is
        // dropped without updating lastClickTime.
        if (System.currentTimeMillis() - lastClickTime < CLICK_INTERVAL) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        Intent intent = new Intent(mActivity, VideoAuthActivity.class);
        // is_free is set to 0 only for entries whose is_publish is "1"; for the rest the extra is
        // absent.
        if ("1".equals(configResult.getConfigs().get(position).getIs_publish())) {
            intent.putExtra("is_free", 0);
        }
        intent.putExtra("isType",1);
        intent.putExtra("course_play_grade_id", configResult.getConfigs().get(position).getEntitygrade());
        intent.putExtra("course_play_video_id", configResult.getConfigs().get(position).getEntityId());
        mActivity.startActivity(intent);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // view can be null when the selection changes with no visible child; then neither the
        // highlight nor selectedPosition changes.
        if (view != null) {
            mainUpView.setFocusView(view, lastFocusedView, 1F);
            lastFocusedView = view;
            this.selectedPosition = position;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Shows or hides the highlight on each broadcast: isFocus true, which is also the default when
     * the extra is missing, clears and hides MainUpView, while false shows it again.
     */
    class FocusStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                isFocus = intent.getBooleanExtra("isFocus", true);
                if (isFocus) {
                    mainUpView.clearFocus();
                    mainUpView.setVisibility(View.GONE);
                }else {
                    mainUpView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Picks the payment activity class from whether PaymentUtil reports payment enabled, the
     * package name, apkType and channelType. It then fills the intent with the session, the
     * settings and the caller's number and gradeId, and starts it for a result with
     * ApiConstants.SIZE_1000 as the request code. The work runs on a new thread.
     */
    public void startPaymentActivity(final Integer number, final String gradeId) {
        new Thread(new Runnable() {
            Intent intent;
            @Override
            public void run() {
                Class<?> tClass;
                tClass = PaymentUtil.isPaymentEnabled(getContext())
                        ? (!mActivity.getPackageName().endsWith("") && !mActivity.getPackageName().contains(""))
                                ? (apkType.startsWith("") ? PaymentOneQR_V2_Activity.class
                                        : "".equals(apkType) ? PaymentEnglishActivity.class
                                        : "".equals(apkType) ? PaymentFamousDoctorActivity.class
                                        : channelType.contains("") ? PaymentQyktActivity.class
                                        : "".equals(apkType) ? PaymentGjb_V2_Activity.class
                                        : PaymentOneQRActivity.class)
                                : PaymentPolymerizeActivity.class
                        : channelType.startsWith("") ? PhonePaymentActivity.class
                        : (!mActivity.getPackageName().endsWith("") && !mActivity.getPackageName().contains(""))
                                ? (apkType.startsWith("") ? PaymentOneQR_V2_Activity.class
                                        : "".equals(apkType) ? PaymentEnglishActivity.class
                                        : "".equals(apkType) ? PaymentFamousDoctorActivity.class
                                        : channelType.contains("") ? PaymentQyktActivity.class
                                        : "".equals(apkType) ? PaymentGjb_V2_Activity.class
                                        : PaymentOneQRActivity.class)
                                : PaymentPolymerizeActivity.class;
                intent = new Intent(mActivity, tClass);
                intent.putExtra("apkType", apkType);
                intent.putExtra("channelType", channelType);
                intent.putExtra("JSESSIONID", session.getAuthority());
                intent.putExtra("uCode",uCode);
                intent.putExtra("number", number);
                String packageName = (String) SharedPrefs.get(mActivity, "packageName", "");
                intent.putExtra("packageName",packageName);
                // days is sent as a string, so 30 becomes "30".
                intent.putExtra("days", ""+days);
                String fromType = (String) SharedPrefs.get(mActivity, "fromType", "");
                // The stored fromType gets userCenterPage appended and is sent as the order
                // source.
                fromType = fromType + "userCenterPage";
                intent.putExtra("orderFrom", fromType);
                String entityId = "userCenterPageID";
                intent.putExtra("entityId", entityId);
                intent.putExtra("isOpenPayment", true);
                intent.putExtra("gradeId", gradeId);
                startActivityForResult(intent, ApiConstants.SIZE_1000);
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes every pending message and the delayed focus-restore runnable, then clears the
        // weak reference so a result posted later finds no fragment and is dropped.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.weakActivity.clear();
        }
    }

    @Override
    protected void onFragmentResume() {
        super.onFragmentResume();
        // Reloads each image by the same index in configs, which relies on setPicture having added
        // exactly one view per config.
        if (pictureResult != null && pictureResult.getConfigs().size() != 0) {
            for (int i = 0; i < pictureViewList.size(); i++) {
                loadImage(pictureViewList.get(i),pictureResult.getConfigs().get(i).getPicture()); //加载长图片
            }
        }
        // Rebinds the grid so images the adapter recycled on pause are loaded again.
        if (null != gridAdapter) {
            gridAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onFragmentPause() {
        super.onFragmentPause();
        // Clears Glide's hold on each long image and has the adapter recycle its images, undoing
        // what onFragmentResume loads, then asks the VM to collect.
        for (int i = 0; i < pictureViewList.size(); i++) {
            Glide.clear(pictureViewList.get(i)); //释放长图片
        }
        if (null != gridAdapter) {
            gridAdapter.recycleImages();
        }
        System.gc();
    }
}
