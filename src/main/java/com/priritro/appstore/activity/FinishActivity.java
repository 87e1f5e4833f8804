/*
 * Builds the quit screen and lets the user close with result 1 or -1 or open one of up to four
 * promoted items. onCreate wires the buttons, item views and focus frame, reads the channel and
 * apk type and creates the session, then calls requestQuitInfo. requestQuitInfo fetches a config
 * string on a worker thread and posts it to handler as message 10. showConfigs turns that reply
 * into item images or falls back to a default layout. The same handler is passed to each
 * EntityOpener, and messages 1, 2, 3 and -2 carrying an item index switch that item's view between
 * completed and default.
 */
package com.priritro.appstore.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.priritro.appstore.R;
import com.priritro.app.manager.SessionStore;
import com.priritro.appstore.manager.prefs.PrefStore;
import com.priritro.appstore.manager.view.ProgressImageView;
import com.priritro.appstore.pojo.Config;
import com.priritro.appstore.pojo.ConfigResultRes;
import com.priritro.appstore.utils.DeviceUtils;
import com.priritro.payment.util.DrawableUtils;
import com.priritro.appstore.utils.EntityOpener;
import com.priritro.sdk.api.ApiClient;
import com.open.androidtvwidget.bridge.EffectNoDrawBridge;
import com.open.androidtvwidget.view.MainUpView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class FinishActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Bridge of the focus frame (upView); its move animation time is set to 200 in onCreate.
     */
    private EffectNoDrawBridge effectBridge;
    private ImageView lookButton;
    private ImageView finishButton;
    private ImageView qrImage;
    private MainUpView upView;
    /**
     * View that held the focus frame last; setFocusView moves the frame from it to the new view.
     */
    private View lastFocusedView;
    private LinearLayout layout1, layout2;
    private RelativeLayout rootLayout;
    private ProgressImageView[] itemViews = new ProgressImageView[4];
    /**
     * One EntityOpener per item view, so index i of both arrays refers to the same promoted slot.
     */
    private EntityOpener[] itemHelpers = new EntityOpener[itemViews.length];
    private String channelType;
    private String apkType;
    private void requestQuitInfo() {
        // The network call runs off the UI thread, and its result goes back through handler as
        // message 10 so that view updates happen on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The version string is parsed with Integer.parseInt before it is passed to
                // getConfigList.
                String versionName = DeviceUtils.getVersionCode(FinishActivity.this);
                String config = ApiClient.getConfigList("V2_OTT_QUIT"
                        , apkType, channelType, "1", "4", Integer.parseInt(versionName), session.getAuthority());
                handler.obtainMessage(10, config).sendToTarget();
            }
        }).start();
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // For codes 1, 2, 3 and -2, obj is an item index. Indexes of 4 or more are
                // ignored, and only visible items change state.
                int currentPosition = (int) msg.obj;
                if (currentPosition < itemViews.length) {
                    if (itemViews[currentPosition] != null && itemViews[currentPosition].getVisibility() == View.VISIBLE) {
                        itemViews[currentPosition].showCompleted();
                    }
                }
            } else if (msg.what == 2) {
                int currentPosition = (int) msg.obj;
                if (currentPosition < itemViews.length) {
                    if (itemViews[currentPosition] != null && itemViews[currentPosition].getVisibility() == View.VISIBLE) {
                        itemViews[currentPosition].showDefault();
                    }
                }
            } else if (msg.what == 3) {
                int currentPosition = (int) msg.obj;
                if (currentPosition < itemViews.length) {
                    if (itemViews[currentPosition] != null && itemViews[currentPosition].getVisibility() == View.VISIBLE) {
                        itemViews[currentPosition].showDefault();
                    }
                }
            } else if (msg.what == -2) {
                int currentPosition = (int) msg.obj;
                if (currentPosition < itemViews.length) {
                    if (itemViews[currentPosition] != null && itemViews[currentPosition].getVisibility() == View.VISIBLE) {
                        itemViews[currentPosition].showDefault();
                    }
                }

            } else if (msg.what == 10) {
                // 显示退出界面的图片信息，getConfigs
                showConfigs(msg);
            }
        }

        // Reads the "result" array and converts each element to a Config. An empty reply or empty
        // array shows the default layout. Parse errors are caught and also fall back to the
        // default layout.
        private void showConfigs(Message msg) {
            try {
                String back = (String) msg.obj;
                if (!TextUtils.isEmpty(back)) {
                    rootLayout.setBackgroundDrawable(DrawableUtils.loadDrawable(R.drawable.finish_bg_31, FinishActivity.this));
                    layout1.setVisibility(View.VISIBLE);
                    layout2.setVisibility(View.VISIBLE);
                    // A non-empty reply first shows the promoted layout and then parses. If
                    // parsing throws, the catch below switches back to the default layout.
                    configResult = new ConfigResultRes();
                    List<Config> config = new ArrayList<Config>();
                    JSONObject jsonObject = new JSONObject(back);
                    JSONArray array = jsonObject.getJSONArray("result");
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            // Each array element is re-read as a JSON string and mapped to a
                            // Config by JsonUtil.
                            String json = array.optString(i);
                            Config c = JsonUtil.fromJson(json, Config.class);
                            config.add(c);
                        }
                    }
                    if (config.size() == 0) {
                        // 如果没有获取到配置 则使用默认布局
                        showDefaultLayout();
                    } else {
                        configResult.setConfigs(config);
                        // 配置 icon
                        if (configResult != null && configResult.getConfigs() != null && configResult.getConfigs().size() > 0) {
                            // Binds at most four items. With 6 configs only the first 4 are used.
                            // With 2 configs, items 3 and 4 keep their layout visibility and get
                            // no click listener.
                            for (int i = 0; i < configResult.getConfigs().size() && i < itemViews.length; i++) {
                                bindConfigItem(configResult.getConfigs().get(i), itemViews[i]);
                            }
                        }
                    }
                } else {
                    // 如果没有获取到配置 则使用默认布局
                    showDefaultLayout();
                }
            } catch (Exception e) {
                e.printStackTrace();
                showDefaultLayout();
            }
        }

        private void showDefaultLayout() {
            rootLayout.setBackgroundDrawable(DrawableUtils.loadDrawable(R.drawable.finish_bg11, FinishActivity.this));
            layout1.setVisibility(View.GONE);
            layout2.setVisibility(View.GONE);
            // The default layout has no promoted items, so the QR image and both buttons are moved
            // to fixed offsets.
            setMargins(qrImage, (int) getResources().getDimension(R.dimen.w_500), (int) getResources().getDimension(R.dimen.w_150));
            setMargins(lookButton, (int) getResources().getDimension(R.dimen.w_450), (int) getResources().getDimension(R.dimen.w_550));
            setMargins(finishButton, (int) getResources().getDimension(R.dimen.w_700), (int) getResources().getDimension(R.dimen.w_550));
        }

        private void setMargins(ImageView imageView, int x, int y) {
            // Copies the view's current width and height into fresh RelativeLayout params and sets
            // only the left and top margins.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imageView.getLayoutParams());
            layoutParams.leftMargin = x;
            layoutParams.topMargin = y;
            imageView.setLayoutParams(layoutParams);
        }

        private void bindConfigItem(Config config, ImageView view) {
            if (config == null || TextUtils.isEmpty(config.getPicture())) {
                // An item without a picture is hidden. It also gets no click listener, so onClick
                // only ever sees items whose index has a config.
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
                loadImage(view, config.getPicture());
                view.setOnFocusChangeListener(FinishActivity.this);
                view.setOnClickListener(FinishActivity.this);
            }
        }
    };
    private ConfigResultRes configResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish);
        lookButton = (ImageView) findViewById(R.id.iv_finish_activity_button_look);
        finishButton = (ImageView) findViewById(R.id.iv_finish_activity_button_finish);
        qrImage = (ImageView) findViewById(R.id.iv_finish_activity_qr);
        rootLayout = (RelativeLayout) findViewById(R.id.relativelayout);
        layout1 = (LinearLayout) findViewById(R.id.ll_layout_1);
        layout2 = (LinearLayout) findViewById(R.id.ll_layout_2);
        itemViews[0] = (ProgressImageView) findViewById(R.id.tv_item_finish_activity_item_1);
        itemViews[1] = (ProgressImageView) findViewById(R.id.tv_item_finish_activity_item_2);
        itemViews[2] = (ProgressImageView) findViewById(R.id.tv_item_finish_activity_item_3);
        itemViews[3] = (ProgressImageView) findViewById(R.id.tv_item_finish_activity_item_4);
        for (int i = 0; i < itemHelpers.length; i++) {
            // Each EntityOpener shares the handler, which is how item state messages reach this
            // activity.
            itemHelpers[i] = new EntityOpener(FinishActivity.this, handler);
            itemViews[i].showDefault();
            itemViews[i].setFocusable(true);
            itemViews[i].setFocusableInTouchMode(true);
        }
        upView = (MainUpView) findViewById(R.id.mainUpView);
        lookButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        lookButton.setOnFocusChangeListener(this);
        finishButton.setOnFocusChangeListener(this);
        Glide.with(this).load(R.drawable.finish_activity_qr).into(qrImage);
        upView.setEffectBridge(new EffectNoDrawBridge());
        effectBridge = (EffectNoDrawBridge) upView.getEffectBridge();
        effectBridge.setTranDurAnimTime(200);
        upView.setUpRectResource(R.drawable.white_light_10);// 设定边框图片
        upView.setDrawUpRectPadding(new Rect((int) getResources().getDimension(R.dimen.w_10), (int) getResources().getDimension(R.dimen.h_10),
                (int) getResources().getDimension(R.dimen.w_10), (int) getResources().getDimension(R.dimen.h_10)));

        // Both values default to an empty string and are sent with the config request.
        channelType = (String) PrefStore.get(getApplication(), "channel_type", "");
        apkType = (String) PrefStore.get(getApplication(), "apk_type", "");
        // The session must be set before requestQuitInfo, because the worker thread reads
        // session.getAuthority().
        session = new SessionStore(this);

        if (lookButton != null) {
            lookButton.requestFocus();
            upView.setFocusView(lookButton, lastFocusedView, 1.0f);
            lastFocusedView = lookButton;
        }

        requestQuitInfo();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_finish_activity_button_look) {
            // Result 1 for the look button and -1 for the finish button; onBackPressed also
            // returns 1.
            setResult(1);
            finish();
        } else if (v.getId() == R.id.iv_finish_activity_button_finish) {
            setResult(-1);
            finish();
        } else if (v.getId() == R.id.tv_item_finish_activity_item_1) {
            // configs has an entry at this index, because bindConfigItem sets the click listener
            // only for indexes below configs.size().
            playConfigItem(configResult.getConfigs().get(0), itemHelpers[0], 0);
        } else if (v.getId() == R.id.tv_item_finish_activity_item_2) {
            playConfigItem(configResult.getConfigs().get(1), itemHelpers[1], 1);
        } else if (v.getId() == R.id.tv_item_finish_activity_item_3) {
            playConfigItem(configResult.getConfigs().get(2), itemHelpers[2], 2);
        } else if (v.getId() == R.id.tv_item_finish_activity_item_4) {
            playConfigItem(configResult.getConfigs().get(3), itemHelpers[3], 3);
        }
    }

    private void playConfigItem(Config config, EntityOpener helper, int index) {
        // Opens the item only when it has a non-empty grade and its kind is not "2". Otherwise the
        // click does nothing.
        if (config != null && !TextUtils.isEmpty(config.getEntitygrade())) {
            if (!config.getKind().equals("2")) {
                helper.open(config.getEntitysubject(), config.getEntitygrade(), index);
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v != null) {
            // hasFocus is not checked, so the frame is moved on focus loss as well as gain, and
            // lastFocusedView becomes whichever view reported last.
            upView.setFocusView(v, lastFocusedView, 1.0f);
            lastFocusedView = v;
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives 1.
        setResult(1);
        super.onBackPressed();
        finish();
    }
}
