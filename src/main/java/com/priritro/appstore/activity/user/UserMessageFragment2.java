/*
 * Shows a TV user-center page with account details, a grid of price packages, recommendation
 * images, a play-line choice and, in some configurations, a monthly-subscription cancel button and
 * an obrilor SDK login button. initView wires the views and starts three background requests: user
 * info, price list and recommendation config. Each worker thread posts its JSON to UserHandler
 * under a message code, and the handler calls the matching parser on the UI thread. The parsers
 * store results in fields that later clicks read: the price list fills the grid and triggers an
 * order request, the order response supplies the values the cancel dialog sends to AppPaySDK, and
 * the monthly query supplies the code that gates that dialog. A MainUpView highlight follows the
 * focused view, a broadcast can hide it, and returning from login, register or payment screens
 * reloads the user info.
 */
package com.priritro.appstore.activity.user;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.priritro.appstore.R;
import com.priritro.appstore.adapter.OrderAdapter;
import com.priritro.appstore.manager.prefs.SharedPrefs;
import com.priritro.appstore.pojo.Config;
import com.priritro.payment.pojo.User;
import com.priritro.appstore.utils.DateUtils;
import com.priritro.appstore.utils.DeviceUtils;
import com.priritro.appstore.utils.PrefSessionFetcher;
import com.priritro.payment.activity.PaymentEnglishActivity;
import com.priritro.payment.activity.PaymentFamousDoctorActivity;
import com.priritro.payment.activity.PaymentGjb_V2_Activity;
import com.priritro.payment.activity.PaymentOneQRActivity;
import com.priritro.payment.activity.PaymentOneQR_V2_Activity;
import com.priritro.payment.activity.PaymentPolymerizeActivity;
import com.priritro.payment.activity.PaymentQyktActivity;
import com.priritro.payment.activity.PhonePaymentActivity;
import com.priritro.payment.activity.UserLoginActivity2;
import com.priritro.payment.activity.UserRegisterActivity2;
import com.priritro.payment.manager.order.PaymentApi;
import com.priritro.payment.manager.broadcast.PaymentManager;
import com.priritro.payment.pojo.SetPriceApk;
import com.priritro.payment.pojo.SetPriceRes;
import com.priritro.payment.pojo.SetPriceResVo;
import com.priritro.payment.util.DialogUtils;
import com.priritro.payment.util.PaymentUtil;
import com.priritro.sdk.api.ApiClient;
import com.priritro.sdk.api.ApiConstants;
import com.open.androidtvwidget.bridge.EffectNoDrawBridge;
import com.open.androidtvwidget.view.GridViewTV;
import com.open.androidtvwidget.view.MainUpView;
import com.yunos.tv.apppaysdk.business.AppPaySDK;
import com.yunos.tv.apppaysdk.business.bean.BusinessError;
import com.yunos.tv.apppaysdk.business.listener.CancelMonthlyOrderCallBack;
import com.yunos.tv.apppaysdk.business.parameters.CancelMonthlyOrderParams;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.util.Log;

/**
 * 用户消息
 */
public class UserMessageFragment2 extends BaseFragment implements View.OnClickListener,
		View.OnFocusChangeListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
	private ImageView loginButton;
	private ImageView registerButton;
	private ImageView switchAccountButton;
	private ImageView greenTickView;

	private ImageView playerLine1View;
	private ImageView playerLine2View;
	
	private ImageView headPortraitView;
	private TextView phoneView;
	private TextView ucodeView;
	private TextView apkNameView;
	private TextView endTimeView;
	private TextView deviceView;
	private TextView versionView;
	private TextView myEquipmentView;
	private TextView nameView;
	private TextView playerView;
	private TextView purchasingServiceView;
	private TextView customerServiceView;
	private ImageView funLoginButton;
	private ImageView alipayCancelButton;
	private GridViewTV gridView;
	private LinearLayout qrcodeLayout;
	private LinearLayout contentLayout;
	/**
	 * Bound to pictureNames once in initView; updatePriceList changes that list in place and
	 * notifies this adapter, so the same list object must stay bound.
	 */
	private OrderAdapter priceAdapter;
	/**
	 * Last parsed price response; parseSetPrice reads the first result's apk id from it to request
	 * an order.
	 */
	private SetPriceResVo setPriceResult;
	private MainUpView mainUpView;
	private EffectNoDrawBridge effectBridge;
	private RadioButton myMessageTab;
	/**
	 * Previous focus target passed to mainUpView.setFocusView so the highlight moves from it;
	 * every focus and selection handler updates it.
	 */
	private View lastFocusedView;
	private String apkType;
	private String channelType;
	private String channelCode = "";
	/**
	 * Rebuilt on each recommendation response, with one ImageView per config entry in response
	 * order.
	 */
	private ImageView[] qrcodeImages;
	/**
	 * Every worker thread reports through this handler; it is created in initView before any
	 * request or delayed runnable uses it.
	 */
	private UserHandler uiHandler;
	/**
	 * Registered at the end of initView and unregistered in onDestroyView.
	 */
	private LoginStateReceiver payStateCallback;//支付回调
	
	/**
	 * Backing list of the grid; the grid position passed to onItemClick indexes into it.
	 */
	private List<String> pictureNames;
	/**
	 * Maps each rewritten picture name to its auto grade. A duplicate name keeps the grade of the
	 * last entry parsed, and entries stay here even when updatePriceList filters the name out of
	 * the grid.
	 */
	private Map<String, String> pictureGrades = new HashMap<String, String>();
	private User user;
	/**
	 * Set by handleOrderResult: false when the order response carries an unlogined key, true
	 * otherwise.
	 */
	private boolean isLogin = true;//是否登录成功
	/**
	 * Singleton from the obrilor SDK, assigned in initObrilorLogin and used by setupFunLogin and
	 * the fun-login dialog.
	 */
	public com.obrilor.sdk.account.ConfigManager obrilorLogin;
	private com.obrilor.sdk.account.AccountInfo obrilorUser;

	/**
	 * Values shared between calls: uCode comes from setData and feeds the monthly query and
	 * cancel; orderCode, productId, productName and notifyUrl come from handleOrderResult; code,
	 * originalOrderCode and cancelErrorMsg come from handleMonthlyOrder.
	 */
	private String uCode, orderCode, pEndTime, productId, productName,
			orderId, orderPrice, orderFrom, notifyUrl, entityId,
			originalOrderCode, code, cancelErrorMsg,
			cancelSuccessMsg, cancelFailMsg,jsessionId;
	/**
	 * isFocus holds the last broadcast value; while it is true, grid selection hides the highlight
	 * instead of moving it. isOrder is parsed from the user's is_order field.
	 */
	private boolean isFocus, isOrder;
	private PrefSessionFetcher dataLoader;

	//funLogin flag
	public boolean funLoginSuccess = false;
	/**
	 * Passed to the SDK's setDebug in initObrilorLogin.
	 */
	private boolean funLoginFlag = false;



	/**
	 * Click handler bound to a fixed tab index; a click records the index and reapplies the tab
	 * state.
	 */
	private class IndexClickListener implements View.OnClickListener {

		private int index;

		public IndexClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			selectedTab = index;
			updateTabState();
		}
	}

	/**
	 * Moves the highlight onto the focused tab and records it as the last focused view; index 0
	 * also checks the my-message radio button.
	 */
	private class IndexFocusListener implements View.OnFocusChangeListener {

		private int index;

		public IndexFocusListener(int index) {
			this.index = index;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus && v != null) {
				mainUpView.setFocusView(v, lastFocusedView, 1.0f);
				v.bringToFront();
				lastFocusedView = v;
				selectedTab = index;
				if (selectedTab == 0) {
					myMessageTab.setChecked(true);
				}
			}
		}
	}

	@Override
	protected void setupListeners(View view) {
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_user_message;
	}

	@Override
	protected void initView(View view) {
		super.initView(view);
		Bundle arguments = getArguments();
		if (arguments != null) {
			// position is handed to OrderAdapter and, offset by 0x888, used as the focus-up target
			// of the tab and the right target of the grid.
			position = arguments.getInt("position");
			jsessionId = arguments.getString("JSESSIONID");
		}

		channelType = (String) SharedPrefs.get(mActivity, "channel_type", "");
		apkType = (String) SharedPrefs.get(mActivity, "apk_type", "");
		// fromType with a suffix appended: a stored value of abc gives abcuserCenterPage, and a
		// missing value gives just userCenterPage.
		orderFrom = (String) SharedPrefs.get(mActivity, "fromType", "") + "userCenterPage";
		entityId = "";
		dataLoader = new PrefSessionFetcher(mActivity);
		// Created before the requests at the end of this method and before the delayed focus
		// runnable, since all of them post through it.
		uiHandler = new UserHandler(this);

		myMessageTab = (RadioButton) findViewById(R.id.iv_user_fragment_1);
		myMessageTab.setNextFocusUpId(position + 0x888);
		myMessageTab.setOnFocusChangeListener(new IndexFocusListener(0));
		myMessageTab.setOnClickListener(new IndexClickListener(0));

		loginButton = (ImageView) findViewById(R.id.iv_fragment_user_message_new_login);
		registerButton = (ImageView) findViewById(R.id.iv_fragment_user_message_new_register);
		switchAccountButton = (ImageView) findViewById(R.id.iv_fragment_user_message_new_switch_account);
		greenTickView = (ImageView) findViewById(R.id.iv_fragment_user_message_new_green_tick);
		playerLine1View = (ImageView) findViewById(R.id.iv_user_message_new_video_player_line_1);
		playerLine2View = (ImageView) findViewById(R.id.iv_user_message_new_video_player_line_2);
		headPortraitView = (ImageView) findViewById(R.id.iv_fragment_user_message_new_head_portrait);
		phoneView = (TextView) findViewById(R.id.tv_fragment_user_message_new_phone);
		ucodeView = (TextView) findViewById(R.id.tv_fragment_user_message_new_ucode);
		apkNameView = (TextView) findViewById(R.id.tv_fragment_user_message_new_apk_name);
		endTimeView = (TextView) findViewById(R.id.tv_fragment_user_message_new_endtime);
		deviceView = (TextView) findViewById(R.id.tv_fragment_user_message_new_device);
		versionView = (TextView) findViewById(R.id.tv_fragment_user_message_new_version);
		myEquipmentView = (TextView) findViewById(R.id.tv_fragment_user_message_new_my_equipment);
		nameView = (TextView) findViewById(R.id.tv_fragment_user_message_new_name);
		playerView = (TextView) findViewById(R.id.tv_user_message_new_player);
		purchasingServiceView = (TextView) findViewById(R.id.tv_user_message_new_purchasing_service);
		customerServiceView = (TextView) findViewById(R.id.tv_user_message_new_customer_service_center);
		gridView = (GridViewTV) findViewById(R.id.gv_user_message_new_gridview);
		if ("".equals(apkType)){
			gridView.setNumColumns(3);
		}

		if (channelType.contains("")) {
			channelCode = "";
			loginButton.setVisibility(View.GONE);
			registerButton.setVisibility(View.GONE);
			switchAccountButton.setVisibility(View.GONE);
			nameView.setVisibility(View.GONE);
		} else {
			if ("".equals(channelType)){
				channelCode = "";
			}else{
				channelCode = "";
			}
			loginButton.setVisibility(View.VISIBLE);
			registerButton.setVisibility(View.VISIBLE);
			switchAccountButton.setVisibility(View.VISIBLE);
			nameView.setVisibility(View.VISIBLE);
		}

		// Highlight frame setup: a 200 ms move animation and a 15, 15, 15, 10 padding around the
		// focused view.
		mainUpView = (MainUpView) findViewById(R.id.mainUpView);
		mainUpView.setEffectBridge(new EffectNoDrawBridge());
		effectBridge = (EffectNoDrawBridge) mainUpView.getEffectBridge();
		effectBridge.setTranDurAnimTime(200);
		mainUpView.setUpRectResource(R.drawable.yellow_light_11);
		mainUpView.setDrawUpRectPadding(new Rect(15, 15, 15, 10));
		mainUpView.bringToFront();

		qrcodeLayout = (LinearLayout) findViewById(R.id.ll_user_message_new_qrcode_layout);
		contentLayout = (LinearLayout) findViewById(R.id.ll_user_message_new_layout);

		funLoginButton = (ImageView) findViewById(R.id.iv_fragment_user_message_new_funlogin);
		alipayCancelButton = (ImageView) findViewById(R.id.iv_fragment_user_message_new_alipay_cancel_monthly);

		if (("".equals(apkType)) || ("".equals(apkType)) || ("".equals(apkType))) {
			// Fills the parent and shifts the content by the w_40 and h_30 dimensions from the
			// left and top.
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			layoutParams.setMargins((int) getResources().getDimension(R.dimen.w_40),
					(int) getResources().getDimension(R.dimen.h_30), 0, 0);
			contentLayout.setLayoutParams(layoutParams);
		}

		if ("".equals(apkType)) {
			// Glide loads the portrait from a drawable resource with RESULT disk caching. The
			// cancel button gets its listeners only in the inner branch, so it responds to clicks
			// only there.
			com.bumptech.glide.Glide.with(mActivity)
					.load(Integer.valueOf(R.drawable.user_head_portrait_qykt))
					.diskCacheStrategy(DiskCacheStrategy.RESULT)
					.into(headPortraitView);
			if ("".equals(channelType)){
				alipayCancelButton.setOnClickListener(this);
				alipayCancelButton.setOnFocusChangeListener(this);

				funLoginButton.setVisibility(View.GONE);
				alipayCancelButton.setVisibility(View.VISIBLE);
			}
		} else {
			com.bumptech.glide.Glide.with(mActivity)
					.load(Integer.valueOf(R.drawable.user_head_portrait))
					.diskCacheStrategy(DiskCacheStrategy.RESULT)
					.into(headPortraitView);
		}

		// 文字大小适配
		phoneView.setTextSize(ScreenScale.getTextSize(R.dimen.w_20));
		ucodeView.setTextSize(ScreenScale.getTextSize(R.dimen.w_24));
		apkNameView.setTextSize(ScreenScale.getTextSize(R.dimen.w_24));
		endTimeView.setTextSize(ScreenScale.getTextSize(R.dimen.w_24));
		deviceView.setTextSize(ScreenScale.getTextSize(R.dimen.w_24));
		versionView.setTextSize(ScreenScale.getTextSize(R.dimen.w_24));
		myEquipmentView.setTextSize(ScreenScale.getTextSize(R.dimen.w_24));
		nameView.setTextSize(ScreenScale.getTextSize(R.dimen.w_28));
		playerView.setTextSize(ScreenScale.getTextSize(R.dimen.w_24));
		purchasingServiceView.setTextSize(ScreenScale.getTextSize(R.dimen.w_24));
		customerServiceView.setTextSize(ScreenScale.getTextSize(R.dimen.w_24));

		if (channelType.contains("")) {
			// The grid cannot take focus for 1500 ms, and then the runnable restores it. Because
			// onDestroy clears the handler, the runnable is dropped if the fragment is destroyed
			// first.
			gridView.setFocusable(false);
			gridView.setFocusableInTouchMode(false);
			uiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					gridView.setFocusable(true);
					gridView.setFocusableInTouchMode(true);
				}
			}, 1500);
		}

		// Setting the grid's right-focus target to itself keeps the right key inside the grid.
		gridView.setOnItemClickListener(this);
		gridView.setOnItemSelectedListener(this);
		gridView.setOnFocusChangeListener(this);
		gridView.setNextFocusUpId(R.id.iv_user_fragment_1);
		gridView.setNextFocusDownId(R.id.iv_user_message_new_video_player_line_2);
		gridView.setNextFocusRightId(R.id.gv_user_message_new_gridview);

		loginButton.setOnClickListener(this);
		loginButton.setOnFocusChangeListener(this);
		registerButton.setOnFocusChangeListener(this);
		registerButton.setOnClickListener(this);
		switchAccountButton.setNextFocusRightId(R.id.gv_user_message_new_gridview);
		switchAccountButton.setNextFocusUpId(R.id.iv_user_fragment_1);
		switchAccountButton.setOnClickListener(this);
		switchAccountButton.setOnFocusChangeListener(this);

		//切换播放线路
		playerLine1View.setOnClickListener(this);
		playerLine2View.setOnClickListener(this);
		playerLine1View.setOnFocusChangeListener(this);
		playerLine2View.setOnFocusChangeListener(this);

		if (TextUtils.equals("", channelType))
			initObrilorLogin();

		// The list and adapter exist before any price response arrives, because parseSetPrice runs
		// later through the handler and fills this list.
		pictureNames = new ArrayList<String>();
		priceAdapter = new OrderAdapter(mActivity, pictureNames, position);
		gridView.setAdapter(priceAdapter);

		//初始化线路颜色
		int line = (Integer) SharedPrefs.get(mActivity, "play_video_line_type", 0);
		if (line == 0){
			playerLine1View.setImageResource(R.drawable.video_player_line_1_focus);
			playerLine2View.setImageResource(R.drawable.video_player_line_2);
		}else if (line == 1){
			playerLine1View.setImageResource(R.drawable.video_player_line_1);
			playerLine2View.setImageResource(R.drawable.video_player_line_2_focus);
		}

		// Labels join their parts with an underscore, for example a version name of 1.2 and
		// channel xyz show as 1.2_xyz.
		versionView.setText("" + DeviceUtils.getVersionName(mActivity)
				+ "_" + channelType);
		deviceView.setText("" + DeviceUtils.getDeviceBrand()
				+ "_" + DeviceUtils.getDeviceModel());

		// Tab state is applied first; the three requests then run in parallel, and their replies
		// reach the handler in whatever order they finish.
		selectedTab = 0;
		updateTabState();
		loadUserInfo();// 获取我的信息
		loadSetPrice();// 动态获取价格
		loadRecommendConfig();// 个人中心推荐位配置
		
		// 注册广播
		payStateCallback = new LoginStateReceiver();
		// The receiver listens for the hasFocuable action through PaymentManager.
		PaymentManager.getInstance().registerReceiver(mActivity, payStateCallback, "hasFocuable");
	}

	/**
	 * Runs on message 10 after SDK init succeeds. Listeners are attached every time, but the
	 * button is shown and the account info cached only when obrilorLogin exists; otherwise init is
	 * retried, which posts 10 again on success.
	 */
	private void setupFunLogin() {
		funLoginButton.setOnFocusChangeListener(this);
		funLoginButton.setOnClickListener(this);
		if (obrilorLogin != null) {
			obrilorUser = obrilorLogin.getAccountInfo();
			funLoginButton.setVisibility(View.VISIBLE);
			funLoginButton.setNextFocusRightId(R.id.gv_user_message_new_gridview);
		}else{
			initObrilorLogin();
		}
	}

	/**
	 * Refreshes the session through dataLoader, then fetches the user JSON on a worker thread and
	 * posts it as message 202 to setData. Called from initView, onFragmentResume, onActivityResult
	 * and the switch-account dialog.
	 */
	private void loadUserInfo() {
		dataLoader.fetchSessionAsync();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String dic = (String) SharedPrefs.get(mActivity, "dicname", "");
				String json;
				// Without a stored dicname only apk type, channel type and session authority are
				// sent; with one, the device id and device code are added.
				if (android.text.TextUtils.isEmpty(dic)) {
					json = ApiClient
							.getUserInfo(apkType,
									channelType,
									session.getAuthority());
				} else {
					json = ApiClient
							.getUserInfoByDicName(
									dic,
									apkType,
									channelType,
									PaymentUtil.getDeviceId(mActivity),
									DeviceUtils.getDeviceCode(mActivity),
									session.getAuthority());
				}
				uiHandler.obtainMessage(202,
						json).sendToTarget();
			}
		}).start();
	}

	/**
	 * Runs on the UI thread; empty JSON or the literal text null leaves every view as it was.
	 */
	private void setData(String json) {
		if (!TextUtils.isEmpty(json) && !"null".equals(json)) {
			user = JsonUtil.fromJson(json, User.class);
			uCode = user.getuCode();
			isOrder = Boolean.parseBoolean(user.getIs_order());
			String phone = user.getuPhoneNum();
			String name = user.getpName();
			ucodeView.setText("" + Html.fromHtml("" + uCode + ""));
			
			// A non-empty product name shows the name and end-time views; nothing here hides them
			// again.
			if (!TextUtils.isEmpty(name)){
				apkNameView.setVisibility(View.VISIBLE);
				endTimeView.setVisibility(View.VISIBLE);
			}
			
			// With no phone number the phone and tick are hidden and bind is stored as false;
			// otherwise the stored is_login flag picks the dark or normal button images.
			if (TextUtils.isEmpty(phone)) {
				phoneView.setVisibility(View.INVISIBLE);
				greenTickView.setVisibility(View.INVISIBLE);
				loginButton.setNextFocusUpId(R.id.iv_user_fragment_1);
				SharedPrefs.put(mActivity, "bind", false);
			} else {
				if ((boolean) SharedPrefs.get(getActivity(), "is_login", false)){
					gridView.setNextFocusRightId(position + 0x888);
					
					loginButton.setImageResource(R.drawable.user_login_fragment_dark);
					registerButton.setImageResource(R.drawable.user_register_fragment_dark);
					
					phoneView.setVisibility(View.VISIBLE);
					greenTickView.setVisibility(View.VISIBLE);
					loginButton.setNextFocusUpId(R.id.iv_user_fragment_1);
					SharedPrefs.put(mActivity, "phoneNumber", phone);// 存储手机号码
					SharedPrefs.put(mActivity, "bind", true);

					String phoneStar = null;
					// The middle four digits are masked: 12345678901 becomes 123****8901, and
					// 123456789012 also becomes 123****8901 because only the first 11 characters
					// are used. Shorter numbers are shown unmasked.
					if (!TextUtils.isEmpty(phone) && phone.length() >= 11)
						phoneStar = phone.substring(0, 3) + "****" + phone.substring(7, 11);
					else
						phoneStar = phone;
					phoneView.setText(phoneStar);
				} else {
					gridView.setNextFocusRightId(position + 0x888);
					
					loginButton.setImageResource(R.drawable.fragment_user_login_button);
					registerButton.setImageResource(R.drawable.fragment_user_regiter_button);
					
					phoneView.setVisibility(View.INVISIBLE);
					greenTickView.setVisibility(View.INVISIBLE);
					loginButton.setNextFocusUpId(R.id.iv_user_fragment_1);
				}
			}

			// days becomes the day count from now to the end date; a parse failure is caught and
			// days keeps its previous value, which startPaymentActivity later sends.
			pEndTime = user.getpEndTime();
			try {
				apkNameView.setText(""+name);

				if (!TextUtils.isEmpty(pEndTime)) {
					Date d1 = new Date();
					Date date = DateUtils.parseDate(pEndTime);
					days = DateUtils.daysBetween(d1, date);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			endTimeView.setText(""+pEndTime);

			if ("".equals(apkType) && "".equals(channelType)) {
				// Queried only after uCode has been parsed just above, because the monthly query
				// sends uCode.
				queryMonthlyOrder();// 请求次月包月信息
			}
		}
	}

	/**
	 * 动态获取价格
	 */
	private void loadSetPrice() {
		// Fetches the price list on a worker thread and posts it as message 1; the version code
		// string must parse as an int.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String jsonVersion = DeviceUtils.getVersionCode(mActivity);
				String json = PaymentApi.getSetPriceList(
						apkType,
						channelType,
						null,
						"",
						Integer.valueOf(Integer.parseInt(jsonVersion)));
				uiHandler.sendMessage(uiHandler.obtainMessage(
						1,
						json));
			}
		}).start();
	}

	/**
	 * 解析处理动态获取价格
	 */
	private void parseSetPrice(String json) {
		// Each result adds either its single apk picture or, when apk is null, every picture in
		// its lists, and each picture's grade is recorded under the rewritten name.
		if (!TextUtils.isEmpty(json) && !TextUtils.equals("null", json)) {
			try {
				setPriceResult = JsonUtil
						.fromJson(json,
								SetPriceResVo.class);
				List<String> pictures = new ArrayList<String>();
				for (SetPriceRes setPriceRes : setPriceResult.getResult()) {
					if (setPriceRes.getApk() != null) {
						String priceName = setPriceRes.getApk().getSetprice_apk_big_prcture();
						String suffix = priceName.substring(priceName.lastIndexOf(".") + 1, priceName.length());
						priceName = priceName.replace(("." + suffix), "");
						// The suffix is kept and _setprice is inserted before it: img/vip.png
						// becomes img/vip_setprice.png. replace removes every occurrence, so
						// a.png.png becomes a_setprice.png.
						priceName = priceName + "_setprice." + suffix;
						pictures.add(priceName);
						pictureGrades.put(priceName, setPriceRes.getApk().getAuto_grade());
					} else if (setPriceRes.getLists() != null) {
						for (SetPriceApk setPriceApk : setPriceRes.getLists()) {
							String priceName = setPriceApk.getSetprice_apk_big_prcture();
							String suffix = priceName.substring(priceName.lastIndexOf(".") + 1,
									priceName.length());
							priceName = priceName.replace(("." + suffix), "");
							priceName = priceName + "_setprice." + suffix;
							pictures.add(priceName);
							pictureGrades.put(priceName, setPriceApk.getAuto_grade());
						}
					}
				}
				// The grid is updated before the order request, so a missing apk on the first
				// result throws into the catch below but leaves the grid filled.
				updatePriceList(pictures);
				
				if ("".equals(apkType) && "".equals(channelType)){
					String productCode = setPriceResult.getResult().get(0).getApk().getId();
					requestOrder(productCode);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * An empty list keeps the grid's previous contents.
	 */
	private void updatePriceList(List<String> pictures) {
		if (pictures.size() > 0) {
			if (channelType.contains("")){
				Iterator<String> iterator = pictures.iterator();
				while (iterator.hasNext()){
					String imageId = iterator.next();
					// Names containing stay or 13.9 are dropped, so grid positions can differ from
					// positions in the response.
					if (imageId.contains("stay") || imageId.contains("13.9")){
						iterator.remove();
					}
				}
			}
			pictureNames.clear();
			pictureNames.addAll(pictures);
			priceAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Fetches the recommendation config on a worker thread and posts it as message 8; it sends
	 * channelCode rather than channelType.
	 */
	private void loadRecommendConfig() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String jsonVersion = DeviceUtils.getVersionCode(mActivity);
				String json = ApiClient.getConfigList(
						"",
						apkType,
						channelCode,
						"",
						"",
						Integer.valueOf(Integer.parseInt(jsonVersion)),
						session.getAuthority()
						);
				uiHandler.obtainMessage(8,
						json).sendToTarget();
			}
		}).start();
	}

	private void handleRecommendConfig(String json) {
		try {
			if (!TextUtils.isEmpty(json) && !("null").equals(json)) {
				JSONObject jsonObject = new JSONObject(json);
				if (jsonObject.has("result")) {
					List<Config> result = new ArrayList<Config>();
					// The result field is read as a string and parsed again as an array, with each
					// element converted by JsonUtil.
					JSONArray jsonArray = new JSONArray(
							jsonObject.optString("result"));
					for (int i = 0; i < jsonArray.length(); i++) {
						Config config = JsonUtil.fromJson(
								jsonArray.getString(i), Config.class);
						result.add(config);
					}
					qrcodeImages = new ImageView[result.size()];
					// Old images are removed first, so each response replaces the previous set
					// instead of adding to it.
					qrcodeLayout.removeAllViews();
					for (int i = 0; i < result.size(); i++) {
						qrcodeImages[i] = new ImageView(mActivity);
						int x = (int) mActivity.getResources().getDimension(R.dimen.w_196);
						int y = (int) mActivity.getResources().getDimension(R.dimen.h_196);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(x, y);
						qrcodeImages[i].setLayoutParams(params);
						qrcodeImages[i].setScaleType(ImageView.ScaleType.CENTER_INSIDE);

						if ("".equals(result.get(i).getRecommendId())){
							qrcodeImages[i].setVisibility(View.GONE);
						} else if (("".equals(channelType) | "".equals(channelType)) && "".equals(apkType) && "".equals(result.get(i).getRecommendId())){
							qrcodeImages[i].setVisibility(View.GONE);
						} else {
							// Visible entries load their picture with disk caching turned off;
							// hidden entries are still added below, with GONE, so child order
							// matches the result order.
							qrcodeImages[i].setVisibility(View.VISIBLE);
							loadImage(result.get(i).getPicture(),
									qrcodeImages[i], DiskCacheStrategy.NONE, true);
						}

						qrcodeLayout.addView(qrcodeImages[i]);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates an order for the product on a worker thread and posts the reply as message 11.
	 */
	private void requestOrder(String productCode) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String json = PaymentApi.createOrder(
						productCode,
						apkType,
						channelType,
						orderFrom,
						"",
						entityId,
						jsessionId);
				uiHandler.sendMessage(uiHandler.obtainMessage(
						11,
						json));
			}
		}).start();
	}

	/**
	 * 解析处理订单
	 */
	private void handleOrderResult(String json) {
		// An unlogined key marks the user as not logged in and shows the login dialog. Code 0000
		// stores the order fields and initialises the pay SDK with the returned key and secret;
		// any other code leaves the earlier fields unchanged.
		if (!TextUtils.isEmpty(json) && !TextUtils.equals("null", json)) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				if (jsonObject.has("unlogined")) {
					isLogin = false;
					DialogUtils.showLoginDialog(mActivity, "", true);
				} else {
					String code = jsonObject.getString("code");
					isLogin = true;
					if (TextUtils.equals("0000", code)) {
						orderId = jsonObject.getString("orderId");
						orderPrice = jsonObject.getString("orderPrice");
						orderCode = jsonObject.getString("orderCode");
						productId = jsonObject.getString("productId");
						productName = jsonObject.getString("productName");
						
						if ("".equals(apkType) && "".equals(channelType)){
							// Drops the first nine characters, so abcdefghiXYZ becomes XYZ.
							productId = productId.substring(9);
						}
						
						notifyUrl = jsonObject.getString("yunos_notify_url");
						String appKey = jsonObject.getString("appKey");
						String appSecret = jsonObject.getString("appSecret");
						initAlipay(appKey, appSecret);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The SDK init result is only logged; getActivity() must be non-null when the order reply
	 * arrives.
	 */
	private void initAlipay(String appKey, String appSecret) {
		boolean flag = AppPaySDK.init(getActivity().getApplication(), appKey,
				appSecret);
		Log.i("TAG", "alipay inIt:" + flag);
	}

	/**
	 * 请求次月信息
	 * */
	private void queryMonthlyOrder() {
		// Queries the monthly order for uCode on a worker thread and posts the reply as message
		// 12.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String data = PaymentApi.queryMonthlyOrder(
						uCode,
						apkType,
						jsessionId);
				uiHandler.obtainMessage(12,
						data).sendToTarget();
			}
		}).start();
	}

	/**
	 * Stores code, which the cancel click reads. 0000 yields originalOrderCode, and any other code
	 * stores msg as cancelErrorMsg. Empty JSON keeps earlier values, and text that is not an
	 * object, such as null, ends in the logged JSONException.
	 */
	private void handleMonthlyOrder(String json) {
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				code = jsonObject.getString("code");
				if (TextUtils.equals("0000", code)) {
					originalOrderCode = jsonObject.getString("orderCode");
				} else
					cancelErrorMsg = jsonObject.getString("msg");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 请求取消信息
	 *
	 */
	private void requestCancelMonthly() {
		// Reports the cancellation to the backend on a worker thread and posts the reply as
		// message 13.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String data = PaymentApi.cancelMonthlyOrder(
						uCode,apkType,jsessionId);
				uiHandler.obtainMessage(
						13, data)
						.sendToTarget();
			}
		}).start();
	}

	private void handleCancelResult(String json) {
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				String code = jsonObject.getString("code");
				// On success the message is shown and the monthly order is queried again, so code
				// and originalOrderCode reflect the new state.
				if (TextUtils.equals("0000", code)) {
					cancelSuccessMsg = jsonObject.getString("msg");
					Toast.makeText(mActivity, cancelSuccessMsg,
							Toast.LENGTH_LONG).show();
					queryMonthlyOrder();// 重新请求次月信息
				} else {
					cancelFailMsg = jsonObject.getString("msg");
					Toast.makeText(mActivity, cancelFailMsg, Toast.LENGTH_LONG)
							.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {

		// The chosen line is stored as 0 or 1, the same values initView reads to colour the
		// buttons.
		if (v.getId() == R.id.iv_user_message_new_video_player_line_1) {
			playerLine1View.setImageResource(R.drawable.video_player_line_1_focus);
			playerLine2View.setImageResource(R.drawable.video_player_line_2);
			SharedPrefs.put(mActivity, "play_video_line_type", 0);
		} else if (v.getId() == R.id.iv_user_message_new_video_player_line_2) {
			playerLine1View.setImageResource(R.drawable.video_player_line_1);
			playerLine2View.setImageResource(R.drawable.video_player_line_2_focus);
			SharedPrefs.put(mActivity, "play_video_line_type", 1);
		} else if (v.getId() == R.id.iv_fragment_user_message_new_login) {
			Intent intent = new Intent(mActivity, UserLoginActivity2.class);
			intent.putExtra("isForceLogin", false);
			intent.putExtra("apkType", apkType);
			intent.putExtra("channelType", channelType);
			intent.putExtra("JSESSIONID", session.getAuthority());
			// Login, register and switch-account all use request code 0; onActivityResult reloads
			// only when the result code is also 0.
			startActivityForResult(intent, 0);
		} else if (v.getId() == R.id.iv_fragment_user_message_new_register) {
			Intent intent = new Intent(mActivity, UserRegisterActivity2.class);
			intent.putExtra("apkType", apkType);
			intent.putExtra("channelType", channelType);
			intent.putExtra("JSESSIONID", session.getAuthority());
			startActivityForResult(intent, 0);
		} else if (v.getId() == R.id.iv_fragment_user_message_new_switch_account) {
			new AlertDialog.Builder(mActivity)
					.setTitle(R.string.dialog_hint)
					.setMessage(R.string.dialog_message)
					.setNeutralButton(R.string.dialog_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// logout and loadUserInfo each start their own thread, so
									// their requests are not ordered relative to each other.
									logout();//调登出接口
									SharedPrefs.put(getActivity(), "is_login", false);
									loadUserInfo();// 获取我的信息
									Intent intent = new Intent(mActivity, UserLoginActivity2.class);
									intent.putExtra("isForceLogin", true);
									intent.putExtra("apkType",apkType);
									intent.putExtra("channelType",channelType);
									intent.putExtra("JSESSIONID",session.getAuthority());
									startActivityForResult(intent, 0);
								}
							})
					.setNegativeButton(R.string.dialog_canel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int which) {
								}
							}).create().show();
		} else if (v.getId() == R.id.iv_fragment_user_message_new_funlogin){
			// Offers two login paths: the neutral button starts a fresh SDK login, and the
			// negative button logs in with the cached account, passing true only when one was
			// cached. The button becomes visible only in setupFunLogin after obrilorLogin is
			// assigned.
			new AlertDialog.Builder(mActivity)
					.setTitle("")
					.setMessage("选择登录方式")
					.setNeutralButton("", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							obrilorLogin.login(funLoginCallback);
						}
					}).setNegativeButton("", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (obrilorUser != null) {
						obrilorLogin.loginWithAccount(obrilorUser, funLoginCallback, true);
					} else {
						obrilorLogin.loginWithAccount(obrilorUser, funLoginCallback, false);
					}
				}
			}).create().show();
		} else if (v.getId() == R.id.iv_fragment_user_message_new_alipay_cancel_monthly) {
			// Cancelling is offered only when the last monthly query returned 0000; otherwise its
			// stored error message is shown.
			if (!TextUtils.equals("0000", code)) {
				Toast.makeText(mActivity, cancelErrorMsg, Toast.LENGTH_LONG)
						.show();
			} else {
				new AlertDialog.Builder(mActivity)
						.setTitle("")
						.setMessage("次月将无法自动续费，权限也会自动到期!")
						.setNeutralButton("",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
														int which) {
										// 取消支付宝包月
										CancelMonthlyOrderParams cancelMonthlyOrderParams = new CancelMonthlyOrderParams();
										// Combines values from three earlier replies: uCode from
										// setData; orderCode, productId, productName and notifyUrl
										// from handleOrderResult; and originalOrderCode from
										// handleMonthlyOrder. Each stays null if its reply never
										// arrived.
										cancelMonthlyOrderParams
												.setBuyer(uCode)
												.setOrderNo(orderCode)
												.setProductId(productId)
												.setProductName(productName)
												.setCallbackUrl(notifyUrl)
												.setOriginalOrderNo(
														originalOrderCode);
										AppPaySDK
												.getInstance()
												.cancelMonthlyOrder(
														cancelMonthlyOrderParams,
														new CancelMonthlyOrderCallBack() {
															@Override
															public void cancelSuccess(
																	String orderNo) {
																Log.e("TAG",
																		"order cancel success,orderNo: "
																				+ orderNo);
																// The backend is updated only when the SDK reports
																// cancelling the same original order number that the
																// monthly query returned.
																if (TextUtils
																		.equals(originalOrderCode,
																				orderNo)) {
																	requestCancelMonthly();// 取消成功,请求后台更新取消状态
																}
															}

															@Override
															public void cancelFailed(
																	BusinessError e) {
																Log.e("TAG",
																		"order cancel failed,error: "
																				+ e.errorMsg);
															}

															@Override
															public void requestFailure(
																	String errorMsg,
																	Exception e) {
																Log.e("TAG",
																		"request failure! errorMsg:"
																				+ errorMsg);
															}
														});
									}
								})
						.setNegativeButton("",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
														int which) {
									}
								}).create().show();
			}
		}
	}

	/**
	 * Days left until pEndTime, computed in setData and 0 before then; read on the payment worker
	 * thread.
	 */
	private Integer days = 0;

	/**
	 * Picks a payment activity class on a worker thread, then starts it for a result with request
	 * code ApiConstants.SIZE_1000. When payment is enabled, a package-name check decides between
	 * the polymerize screen and the apk-type chain; when it is disabled, a channel-type prefix
	 * check can select PhonePaymentActivity first.
	 */
	public void startPaymentActivity(final Integer number, final String gradeId) {
		new Thread(new Runnable() {
			Intent intent;

			public void run() {
				Class pClass;
				if (PaymentUtil.isPaymentEnabled(getContext())) {
					if (!mActivity.getPackageName().endsWith("")&& !mActivity.getPackageName().contains("")) {
							if (apkType.startsWith("")) {
								pClass = PaymentOneQR_V2_Activity.class;
							} else {
								if ("".equals(apkType)) {
									pClass = PaymentEnglishActivity.class;
								} else if ("".equals(apkType)) {
									pClass = PaymentFamousDoctorActivity.class;
								} else if (channelType.contains("")) {
									pClass = PaymentQyktActivity.class;
								} else if ("".equals(apkType)) {
									pClass = PaymentGjb_V2_Activity.class;
								} else {
									pClass = PaymentOneQRActivity.class;
								}
							}
					} else {
						pClass = PaymentPolymerizeActivity.class;
					}
				} else {
					if (channelType.startsWith("")) {
						pClass = PhonePaymentActivity.class;
					} else {
						if (!mActivity.getPackageName().endsWith("") && !mActivity.getPackageName().contains("")) {
								if (apkType.startsWith("")) {
									pClass = PaymentOneQR_V2_Activity.class;
								}else{
									if ("".equals(apkType)) {
										pClass = PaymentEnglishActivity.class;
									} else if ("".equals(apkType)) {
										pClass = PaymentFamousDoctorActivity.class;
									} else if (channelType.contains("")) {
										pClass = PaymentQyktActivity.class;
									} else if ("".equals(apkType)) {
										pClass = PaymentGjb_V2_Activity.class;
									} else {
										pClass = PaymentOneQRActivity.class;
									}
								}
						} else {
							pClass = PaymentPolymerizeActivity.class;
						}
					}
				}

				// number is the grid position, and days is sent as a string, for example 30
				// becomes "30".
				this.intent = new Intent(mActivity, pClass);

				this.intent.putExtra("apkType", apkType);
				this.intent.putExtra("channelType", channelType);
				this.intent.putExtra("JSESSIONID", session.getAuthority());
				this.intent.putExtra("number", number);
				this.intent.putExtra("packageName", (String) SharedPrefs.get(mActivity, "packageName", ""));
				this.intent.putExtra("days", "" + String.valueOf(days));
				this.intent.putExtra("orderFrom", orderFrom);
				this.intent.putExtra("entityId", entityId);
				this.intent.putExtra("isOpenPayment", true);
				this.intent.putExtra("gradeId", gradeId);
				startActivityForResult(this.intent, ApiConstants.SIZE_1000.intValue());
			}
		}).start();
	}

	// 通过反射调用GridView.setSelectionInt(-1)，清除选中项
	public void settleUnselected(View view) {
		// Looks up every declared GridView method named setSelectionInt and invokes it with -1 on
		// the given view, which must be a GridView. Any lookup, access or invocation failure is
		// caught and logged.
		try {
			Class aclass = Class.forName("android.widget.GridView");
			Method[] methods = aclass.getDeclaredMethods();
			for (Method m : methods) {
				if ("setSelectionInt".equals(m.getName())) {
					m.setAccessible(true);
					m.invoke(view, -1);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// The grid position indexes pictureNames, and the grade is looked up by that name; the
		// grade is null if the name has no entry.
		startPaymentActivity(Integer.valueOf(position), pictureGrades.get(pictureNames.get(position)));
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// A null view is ignored. While isFocus is true the highlight is hidden; otherwise the
		// selected cell takes focus and the highlight moves to it.
		if (null != view) {
			if (isFocus) {
				mainUpView.setVisibility(View.GONE);
			} else {
				view.requestFocus();
				mainUpView.setFocusView(view, lastFocusedView, 1.0f);
				lastFocusedView = view;
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Image views and check boxes move the highlight. The grid clears its selection through
		// reflection when it gains focus and through setSelection(-1) when it loses focus.
		if (hasFocus && (v instanceof ImageView)) {
			mainUpView.setFocusView(v, lastFocusedView, 1.0f);
			lastFocusedView = v;
		}
		if (v instanceof GridViewTV) {
			if (hasFocus)
				settleUnselected(gridView);
			else
				gridView.setSelection(-1);
		} 
		if (hasFocus && (v instanceof CheckBox)) {
			mainUpView.setFocusView(v, lastFocusedView, 1.0f);
			lastFocusedView = v;
		}
	}

	/**
	 * Only index 0 is ever assigned or handled.
	 */
	private int selectedTab = 0; // 当前选中项
	/**
	 * Defaults to 0 and is overwritten from the fragment arguments in initView.
	 */
	private int position = 0;

	/**
	 * Only index 0 has a state: it sets the checked background and routes the grid's up key to the
	 * tab.
	 */
	private void updateTabState() {
		Log.i("TAG", "current:" + selectedTab);
		if (selectedTab == 0) {
			myMessageTab
					.setBackgroundResource(R.drawable.user_message_my_message_true);
			myMessageTab.setChecked(true);
		}

		if (selectedTab == 0) { // 我的信息
			gridView.setNextFocusUpId(R.id.iv_user_fragment_1);
		}
	}

	/** 返回后重新加载用户信息 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 with result code 0 covers the account screens; request code 1000 reloads
		// regardless of the result code.
		if ((requestCode == 0 && resultCode == 0)
				|| requestCode == 1000) {
			loadUserInfo();// 获取我的信息
		}
	}

	/**
	 * On success, switches to the UI thread to show a toast and starts a worker that saves the
	 * login id, token and user id with jsessionId. On failure, the code and message are joined
	 * directly, so 5 and err show as 5err.
	 */
	private com.obrilor.sdk.callback.FunLoginCallback2 funLoginCallback = new com.obrilor.sdk.callback.FunLoginCallback2() {
		@Override
		public void onLoginSuccess(com.obrilor.sdk.account.FunLoginListener account) {
			String s = "funUserType=" + account.getFunUserType();
			Log.i("UserFragment", "onLoginSuccess, " + s);
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					new Thread(new Runnable() {
						@Override
						public void run() {
							PaymentApi.saveFunLogin(account.getGameLoginId(), account.getGameToken(), account.getFunUserId(), jsessionId);
						}
					}).start();
					Toast.makeText(mActivity, "风行账号登录成功！", Toast.LENGTH_SHORT).show();
				}
			});
		}

		@Override
		public void onLoginFailure(int errorCode, String errorMsg) {
			Log.i("UserFragment", "funLogin(), onFailure, errdCode = " + errorCode);
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mActivity, errorCode + errorMsg, Toast.LENGTH_SHORT).show();
				}
			});
		}

		@Override
		public void onStateChanged(int code) {

		}
	};

	/**
	 * 接收焦点状态广播
	 */
	class LoginStateReceiver extends BroadcastReceiver {
		/**
		 * A missing isFocus extra counts as true, which hides the highlight; the stored value also
		 * steers onItemSelected.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				isFocus = intent.getBooleanExtra("isFocus", true);
				if (isFocus) {
					mainUpView.clearFocus();
					mainUpView.setVisibility(View.GONE);
				} else
					mainUpView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 初始化风行SDK，成功后获取风行账号信息
	 */
	public void initObrilorLogin(){
		// Uses the SDK singleton with debug set from funLoginFlag. On success it records the flag
		// and posts message 10, which runs setupFunLogin on the handler's thread; on failure it
		// only clears the flag.
		obrilorLogin = com.obrilor.sdk.account.ConfigManager.getInstance();
		obrilorLogin.setDebug(funLoginFlag);
		obrilorLogin.init(getActivity(), new com.obrilor.sdk.callback.FunLoginCallback() {

			@Override
			public void onSuccess(String result) {
				funLoginSuccess = true;
				uiHandler.obtainMessage(10, "").sendToTarget();
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				funLoginSuccess = false;
			}
		});
	}

	/**
	 * Holds the fragment weakly, so messages arriving after the fragment is collected are ignored.
	 * Every message object is cast to String, and the what code picks the parser: 202 user info, 1
	 * prices, 8 recommendations, 11 order, 12 monthly query, 13 cancel result, 10 SDK ready.
	 */
	private static class UserHandler extends Handler {

		WeakReference<UserMessageFragment2> fragmentRef;

		public UserHandler(UserMessageFragment2 fragment) {
			fragmentRef = new WeakReference<UserMessageFragment2>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			UserMessageFragment2 fragment;
			if ((fragment = fragmentRef.get()) != null) {
				String data = (String) msg.obj;
				switch (msg.what) {
					case 202:
						fragment.setData(data);
						break;
					case 1:
						fragment.parseSetPrice(data);
						break;
					case 8:
						fragment.handleRecommendConfig(data);
						break;
					case 11:
						fragment.handleOrderResult(data);
						break;
					case 12:
						fragment.handleMonthlyOrder(data);
						break;
					case 13:
						fragment.handleCancelResult(data);
						break;
					case 10:
						fragment.setupFunLogin();
						break;
					default:
						break;
				}
			}
		}
	}

	@Override
	public void onDestroyView() {
		// Unregistering here matches the registration at the end of initView.
		super.onDestroyView();
		
		// 注销广播
		if (payStateCallback != null)
			PaymentManager.getInstance().unregisterReceiver(mActivity, payStateCallback);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// A null token removes every pending message and runnable, including the delayed focus
		// restore.
		if (uiHandler != null)
			uiHandler.removeCallbacksAndMessages(null);
	}
	
	@Override
	protected void onFragmentResume() {
		// Reloads the user info each time the base fragment reports a resume.
		loadUserInfo();
	}

	/**
	 * Sends the logout request on its own thread and ignores the reply.
	 */
	private void logout(){
	new Thread(new Runnable() {
		@Override
		public void run() {
			ApiClient.logout(session.getAuthority());
		}
	}).start();
}

}
