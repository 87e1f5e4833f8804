/*
 * Builds a TV user-center screen that shows account details, a grid of price-package pictures, a
 * row of config pictures, the playback line choice and device info, and starts login, register,
 * payment and monthly-cancel flows. Each network call runs on a new worker thread and posts its
 * raw string reply to UserHandler under a numeric what code, so parsing and view updates happen on
 * the main thread. Replies chain through shared fields: the price list may create an order, whose
 * reply fills the order fields and initialises AppPaySDK. User info supplies uCode for the
 * monthly-status query, and the cancel flow needs all of these.
 */
package com.priritro.appstore.activity.user;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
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
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.priritro.appstore.R;
import com.priritro.appstore.adapter.OrderAdapter;
import com.priritro.appstore.manager.prefs.SharedPrefs;
import com.priritro.appstore.pojo.Config;
import com.priritro.appstore.utils.DateUtils;
import com.priritro.appstore.utils.DeviceUtils;
import com.priritro.appstore.utils.PrefSessionFetcher;
import com.priritro.payment.activity.PaymentGjb_V2_Activity;
import com.priritro.payment.activity.PaymentQyktActivity;
import com.priritro.payment.activity.PhonePaymentActivity;
import com.priritro.payment.activity.UserLoginActivity2;
import com.priritro.payment.activity.UserRegisterActivity2;
import com.priritro.payment.manager.broadcast.PaymentManager;
import com.priritro.payment.manager.order.PaymentApi;
import com.priritro.payment.pojo.SetPriceApk;
import com.priritro.payment.pojo.SetPriceRes;
import com.priritro.payment.pojo.SetPriceResVo;
import com.priritro.payment.pojo.User;
import com.priritro.payment.util.DialogUtils;
import com.priritro.payment.util.PaymentUtil;
import com.priritro.sdk.api.ApiClient;
import com.priritro.sdk.api.ApiConstants;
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
 * 个人中心
 */

public class UserFragment extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

	/**
	 * Both are read from shared preferences in initView. The channel type picks the layout
	 * branches, the payment activity and several request arguments, and it is also appended to the
	 * version text.
	 */
	private String channelType;
	private String apkType;
	private PrefSessionFetcher dataCacheManager;

	private GridViewTV gridView;
	private List<String> imagePaths;
	private OrderAdapter gridAdapter;

	private MainUpView upView;
	private com.open.androidtvwidget.bridge.EffectNoDrawBridge effectBridge;
	private View focusedView;

	private ImageView loginButton;
	private ImageView registerButton;
	private ImageView switchAccountButton;
	private ImageView greenTickIcon;
	private ImageView playerLine1Icon;
	private ImageView playerLine2Icon;
	private ImageView headPortrait;
	private TextView phoneText;
	private TextView ucodeText;
	private TextView apkNameText;
	private TextView endTimeText;
	private TextView deviceText;
	private TextView versionText;
	private TextView myEquipmentText;
	private TextView nameText;
	private TextView playerText;
	private TextView purchasingServiceText;
	private TextView customerServiceText;
	private LinearLayout qrCodeLayout;
	private ImageView[] qrCodeImages;
	private LinearLayout messageLayout;
	private LinearLayout backgroundLayout;
	private ImageView funLoginButton;

	private SetPriceResVo priceResult;
	/**
	 * Maps each rewritten package picture path to its auto grade, so a grid click can pass the
	 * grade on to payment. A path that appears twice keeps the grade put last.
	 */
	private Map<String, String> pictureGrades = new HashMap<String, String>();
	/**
	 * Holds the stored fromType preference with userCenterPage appended, e.g. a stored home gives
	 * homeuserCenterPage. It is sent with created orders and with payment intents.
	 */
	private String orderFrom;
	private String entityId;
	/**
	 * Holds the last code from a monthly-status reply. The cancel button opens its confirm dialog
	 * only while this equals 0000; otherwise it toasts monthlyErrorMsg.
	 */
	private String code;
	private UserHandler handler;

	/**
	 * Receives every worker-thread reply on the thread it was created on and routes it by what: 1
	 * price list, 8 config, 11 order, 12 monthly status, 13 cancel, 202 user info. The fragment is
	 * held weakly so a queued message cannot keep a dead fragment alive, and once the fragment has
	 * been collected the message is dropped.
	 */
	private static class UserHandler extends Handler {
		WeakReference<UserFragment> userRef;
		public UserHandler(UserFragment fragment) {
			userRef = new WeakReference<>(fragment);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			UserFragment fragment = userRef.get();
			if (fragment != null) {
				// Every sender passes the raw reply string as obj, possibly null, and each target
				// method checks for empty input itself before parsing.
				String result = (String) msg.obj;
				switch (msg.what) {
					// 设置价格
					case 1:
						fragment.handlePriceResponse(result);
						break;
					// 订单信息
					case 11:
						fragment.handleAlipayResponse(result);
						break;
					// 包月状态
					case 12:
						fragment.handleMonthlyStatus(result);
						break;
					// 取消包月
					case 13:
						fragment.handleCancelResponse(result);
						break;
					// 功能配置
					case 8:
						fragment.handleConfigResponse(result);
						break;
					// 用户信息
					case 202:
						fragment.setData(result);
						break;
				}
			}
		}
	}

	/**
	 * Set by setData from the user info reply. loadMonthlyStatus, cancelMonthlyOrder and the
	 * AppPaySDK cancel params all read it, so they carry a user code only after user info has
	 * arrived.
	 */
	private String uCode;
	// 应用信息
	private String productName;
	/**
	 * orderCode, productId, productName and notifyUrl are filled by handleAlipayResponse from a
	 * successful order reply, and later become the AppPaySDK cancel params.
	 */
	private String orderCode;
	private String productId;
	private String pEndTime;
	// 回调地址
	private String notifyUrl;
	private User user;
	// 包月
	private String originalOrderCode;
	private ImageView cancelMonthlyButton;
	private String monthlyErrorMsg;
	private String cancelSuccessMsg;
	private String cancelFailMsg;

	private String channelParam = "";

	// funlogin
	public com.obrilor.sdk.account.ConfigManager funLoginApi;
	public boolean funLoginReady = false;
	private boolean funLoginFlag = false;
	private com.obrilor.sdk.account.AccountInfo funUser;
	/**
	 * Callback for the fun-login calls made from the funlogin dialog. On success it saves the
	 * login id, token and user id with the session authority on a fresh thread, like every other
	 * PaymentApi call here, and then toasts. On failure it toasts the error code joined directly
	 * to the reason, e.g. code 3 and reason timeout give 3timeout.
	 */
	private com.obrilor.sdk.callback.FunLoginCallback2 funLoginListener = new com.obrilor.sdk.callback.FunLoginCallback2() {
		@Override
		public void onLoginSuccess(com.obrilor.sdk.account.FunLoginListener info) {
			final com.obrilor.sdk.account.FunLoginListener funLoginInfo = info;
			final String toastText = "funUserType=" + info.getFunUserType();
			Log.i("UserFragment", "onLoginSuccess, " + toastText);
			// The SDK callback is not assumed to run on the main thread, so toasts are posted
			// through runOnUiThread.
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					new Thread(new Runnable() {
						@Override
						public void run() {
							PaymentApi.saveFunLogin(funLoginInfo.getGameLoginId(), funLoginInfo.getGameToken(), funLoginInfo.getFunUserId(), session.getAuthority());
						}
					}).start();
					Toast.makeText(mActivity, "风行账号登录成功！", Toast.LENGTH_SHORT).show();

				}
			});
		}

		@Override
		public void onLoginFailure(int errCode, String reason) {
			Log.i("UserFragment", "funLogin(), onFailure, errdCode = " + errCode);
			final String resonToast = "" + errCode + reason + "";
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mActivity, resonToast,
							Toast.LENGTH_SHORT).show();
				}
			});
		}

		@Override
		public void onStateChanged(int i) {

		}
	};

	private boolean isFocus;
	/**
	 * Holds the days left on the product, computed in setData. It stays 0 until an end time
	 * parses, and is passed to payment as the days extra.
	 */
	private Integer remainingDays = 0;
	private UserFocusReceiver loginReceiver;
	private boolean loginRequired = true;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_international_class_user;
	}

	@Override
	protected void initData(View view) {

	}

	@Override
	protected void initView(View rootView) {
		super.initView(rootView);
		// Preferences are read first because most branches below depend on channelType and
		// apkType.
		channelType = (String) SharedPrefs.get(mActivity, "channel_type", "");
		apkType = (String) SharedPrefs.get(mActivity, "apk_type", "");
		orderFrom = (String) SharedPrefs.get(mActivity, "fromType", "") + "userCenterPage";
		entityId = "";

		dataCacheManager = new PrefSessionFetcher(mActivity);
		// The handler is created before loadPayInfo and loadConfigList start their threads, since
		// every worker thread posts its reply here.
		handler = new UserHandler(this);
		loginReceiver = new UserFocusReceiver();
		// Registered here and unregistered in onDestroyView. Its broadcasts show or hide the focus
		// frame.
		PaymentManager.getInstance().registerReceiver(mActivity, loginReceiver, "hasFocuable");

		// 登录按钮
		loginButton = (ImageView) findViewById(R.id.iv_fragment_user_message_new_login);
		registerButton = (ImageView) findViewById(R.id.iv_fragment_user_message_new_register);
		switchAccountButton = (ImageView) findViewById(R.id.iv_fragment_user_message_new_switch_account);
		// 登录成功图标
		greenTickIcon = (ImageView) findViewById(R.id.iv_fragment_user_message_new_green_tick);
		// 视频源图标
		playerLine1Icon = (ImageView) findViewById(R.id.iv_user_message_new_video_player_line_1);
		playerLine2Icon = (ImageView) findViewById(R.id.iv_user_message_new_video_player_line_2);
		// 头像
		headPortrait = (ImageView) findViewById(R.id.iv_fragment_user_message_new_head_portrait);
		// 手机号码
		phoneText = (TextView) findViewById(R.id.tv_fragment_user_message_new_phone);
		// Ucode
		ucodeText = (TextView) findViewById(R.id.tv_fragment_user_message_new_ucode);
		// 应用名称
		apkNameText = (TextView) findViewById(R.id.tv_fragment_user_message_new_apk_name);
		// 到期时间
		endTimeText = (TextView) findViewById(R.id.tv_fragment_user_message_new_endtime);
		// 设备信息
		deviceText = (TextView) findViewById(R.id.tv_fragment_user_message_new_device);
		// 版本号
		versionText = (TextView) findViewById(R.id.tv_fragment_user_message_new_version);
		// 我的装备
		myEquipmentText = (TextView) findViewById(R.id.tv_fragment_user_message_new_my_equipment);
		// 用户名
		nameText = (TextView) findViewById(R.id.tv_fragment_user_message_new_name);
		// 视频源显示
		playerText = (TextView) findViewById(R.id.tv_user_message_new_player);
		// 购买记录
		purchasingServiceText = (TextView) findViewById(R.id.tv_user_message_new_purchasing_service);
		// 客服中心
		customerServiceText = (TextView) findViewById(R.id.tv_user_message_new_customer_service_center);
		// 装备列表
		gridView = (GridViewTV) findViewById(R.id.gv_user_message_new_gridview);
		// 移动框
		upView = (MainUpView) findViewById(R.id.mainUpView);
		// 移动效果
		upView.setEffectBridge(new com.open.androidtvwidget.bridge.EffectNoDrawBridge());
		// The bridge is read back from upView to give the focus frame a 200 ms move animation.
		effectBridge = (com.open.androidtvwidget.bridge.EffectNoDrawBridge) upView.getEffectBridge();
		effectBridge.setTranDurAnimTime(200);
		// 矩形框背景
		upView.setUpRectResource(R.drawable.yellow_light_11);
		upView.setDrawUpRectPadding(new Rect(15, 15, 15, 10));
		// 矩形框显示在最前面
		upView.bringToFront();
		// 二维码信息
		qrCodeLayout = (LinearLayout) findViewById(R.id.ll_user_message_new_qrcode_layout);
		// 用户信息
		messageLayout = (LinearLayout) findViewById(R.id.ll_user_message_new_layout);
		// 用户信息背景
		backgroundLayout = (LinearLayout) findViewById(R.id.ll_fragment_user_message_new_bg);
		backgroundLayout.setBackgroundResource(R.drawable.user_info_shape_dash_line);
		// 调整与左上角的距离
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		// Moves the user info block right by w_40 and down by h_170 inside its FrameLayout parent.
		params.setMargins((int) getResources().getDimension(R.dimen.w_40), (int) getResources().getDimension(R.dimen.h_170), 0, 0);
		messageLayout.setLayoutParams(params);

		// 设置按钮宽度
		LinearLayout.LayoutParams myEquipmentParams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.w_110), (int) getResources().getDimension(R.dimen.h_40));
		myEquipmentParams.setMargins((int) getResources().getDimension(R.dimen.w_40), 0, 0, 0);
		myEquipmentText.setLayoutParams(myEquipmentParams);

		LinearLayout.LayoutParams buyRecordParams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.w_110), (int) getResources().getDimension(R.dimen.h_40));
		buyRecordParams.setMargins((int) getResources().getDimension(R.dimen.w_10), 0, 0, 0);
		purchasingServiceText.setLayoutParams(buyRecordParams);

		// 风行登录按钮
		funLoginButton = (ImageView) findViewById(R.id.iv_fragment_user_message_new_funlogin);
		// 设置头像
		loadImage(Integer.valueOf(R.drawable.user_head_portrait_qykt), headPortrait, DiskCacheStrategy.RESULT);

		// 设置字体大小
		phoneText.setTextSize(ScreenScale.getTextSize(R.dimen.w_20));
		ucodeText.setTextSize(ScreenScale.getTextSize(R.dimen.w_24));
		apkNameText.setTextSize(ScreenScale.getTextSize(R.dimen.w_24));
		endTimeText.setTextSize(ScreenScale.getTextSize(R.dimen.w_24));
		deviceText.setTextSize(ScreenScale.getTextSize(R.dimen.w_24));
		versionText.setTextSize(ScreenScale.getTextSize(R.dimen.w_24));
		myEquipmentText.setTextSize(ScreenScale.getTextSize(R.dimen.w_24));
		nameText.setTextSize(ScreenScale.getTextSize(R.dimen.w_28));
		playerText.setTextSize(ScreenScale.getTextSize(R.dimen.w_24));
		purchasingServiceText.setTextSize(ScreenScale.getTextSize(R.dimen.w_24));
		customerServiceText.setTextSize(ScreenScale.getTextSize(R.dimen.w_24));

		// 焦点监听
		gridView.setOnItemClickListener(this);
		gridView.setOnItemSelectedListener(this);
		gridView.setOnFocusChangeListener(this);
		// Pressing down from the grid goes to the second playback line icon. Pressing right
		// targets the grid itself, so the right key cannot leave the list.
		gridView.setNextFocusDownId(R.id.iv_user_message_new_video_player_line_2);
		gridView.setNextFocusRightId(R.id.gv_user_message_new_gridview);

		loginButton.setOnClickListener(this);
		loginButton.setOnFocusChangeListener(this);
		registerButton.setOnFocusChangeListener(this);
		registerButton.setOnClickListener(this);
		// Pressing right from switch account jumps into the grid, and pressing up goes to
		// iv_international_user.
		switchAccountButton.setNextFocusRightId(R.id.gv_user_message_new_gridview);
		switchAccountButton.setNextFocusUpId(R.id.iv_international_user);
		switchAccountButton.setOnClickListener(this);
		switchAccountButton.setOnFocusChangeListener(this);
		playerLine1Icon.setOnClickListener(this);
		playerLine2Icon.setOnClickListener(this);
		playerLine1Icon.setOnFocusChangeListener(this);
		playerLine2Icon.setOnFocusChangeListener(this);

		// The channel type decides between three layouts: fun login is initialised; or the grid
		// gets two columns, with the monthly-cancel button shown for one channel; or the grid gets
		// three columns with extra side padding.
		if (TextUtils.equals("", channelType)) {
			initFunLogin();
		} else if (channelType.contains("")) {
			if (channelType.equals("")) {
				cancelMonthlyButton = (ImageView) findViewById(R.id.iv_fragment_user_message_new_alipay_cancel_monthly);
				cancelMonthlyButton.setOnClickListener(this);
				cancelMonthlyButton.setOnFocusChangeListener(this);
				cancelMonthlyButton.setVisibility(View.VISIBLE);
			}
			// 装备列表
			gridView.setNumColumns(2);
		} else {
			// 装备列表
			gridView.setNumColumns(3);
			gridView.setPadding((int) getResources().getDimension(R.dimen.w_10), 0, (int) getResources().getDimension(R.dimen.w_50), 0);
		}

		// The login, register, switch account and name views are shown or hidden by channel. Each
		// branch also sets channelParam, which the config request sends later.
		if (channelType.contains("")) {
			channelParam = "";
			loginButton.setVisibility(View.GONE);
			registerButton.setVisibility(View.GONE);
			switchAccountButton.setVisibility(View.GONE);
			nameText.setVisibility(View.GONE);
		} else if ("".equals(channelType)) {
			channelParam = "";
			loginButton.setVisibility(View.VISIBLE);
			registerButton.setVisibility(View.VISIBLE);
			switchAccountButton.setVisibility(View.VISIBLE);
			nameText.setVisibility(View.VISIBLE);
		} else {
			channelParam = "";
			loginButton.setVisibility(View.VISIBLE);
			registerButton.setVisibility(View.VISIBLE);
			switchAccountButton.setVisibility(View.VISIBLE);
			nameText.setVisibility(View.VISIBLE);
		}

		// 设价图片列表
		imagePaths = new ArrayList<>();
		// refreshPriceList clears and refills this same list before notifying the adapter it was
		// passed to.
		gridAdapter = new OrderAdapter(mActivity, imagePaths, 0);
		gridView.setAdapter(gridAdapter);

		int intValue = (int) SharedPrefs.get(mActivity, "play_video_line_type", 0);
		if (intValue == 0) {
			playerLine1Icon.setImageResource(R.drawable.video_player_line_1_focus);
			playerLine2Icon.setImageResource(R.drawable.video_player_line_2);
		} else if (intValue == 1) {
			playerLine1Icon.setImageResource(R.drawable.video_player_line_1);
			playerLine2Icon.setImageResource(R.drawable.video_player_line_2_focus);
		}
		String versionName = DeviceUtils.getVersionName(mActivity);
		// For example, version name 2.1 with channel type abc is shown as 2.1_abc.
		versionText.setText("" + versionName + "_" + channelType);
		deviceText.setText("" + DeviceUtils.getDeviceBrand() + "_" + DeviceUtils.getDeviceModel());
		// The price list and config load once per view here. User info loads in onResume instead,
		// so it refreshes each time the fragment comes back.
		loadPayInfo();
		loadConfigList();
	}

	// 风行登录
	private void bindFunLogin() {
		// Runs on the main thread after fun-login init succeeds. It wires the button, caches the
		// current account info for the funlogin dialog and shows the button. If funLoginApi is
		// still null it starts init again, which calls back here on success.
		funLoginButton.setOnFocusChangeListener(this);
		funLoginButton.setOnClickListener(this);
		if (funLoginApi != null) {
			funUser = funLoginApi.getAccountInfo();
			funLoginButton.setVisibility(View.VISIBLE);
			funLoginButton.setNextFocusRightId(R.id.gv_user_message_new_gridview);
		} else {
			initFunLogin();
		}
	}

	// 获取用户信息
	private void loadUserInfo() {
		dataCacheManager.fetchSessionAsync();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result;
				// A stored dicname switches to the lookup that also sends two device ids;
				// otherwise user info is requested by apk type, channel type and session
				// authority. Either reply reaches setData as message 202.
				String dicname = (String) SharedPrefs.get(mActivity, "dicname", "");
				if (TextUtils.isEmpty(dicname)) {
					result = ApiClient.getUserInfo(apkType, channelType, session.getAuthority());
				} else {
					result = ApiClient.getUserInfoByDicName(dicname, apkType, channelType, PaymentUtil.getDeviceId(mActivity),
							DeviceUtils.getDeviceId(mActivity), session.getAuthority());
				}
				handler.obtainMessage(202, result).sendToTarget();
			}
		}).start();
	}

	private void setData(String result) {
		// An empty reply or the literal text null leaves every view as it was.
		if (!TextUtils.isEmpty(result) && !"null".equals(result)) {
			user = JsonUtil.fromJson(result, User.class);
			uCode = user.getuCode();
			String uPhoneNum = user.getuPhoneNum();
			String pName = user.getpName();
			// Html.fromHtml turns any markup in the code into styled text, and the concatenation
			// then keeps only its plain characters.
			ucodeText.setText("" + Html.fromHtml("" + uCode + ""));
			// The app name and end time are only ever made visible here. A later reply never hides
			// them again.
			if (!TextUtils.isEmpty(pName)) {
				apkNameText.setVisibility(View.VISIBLE);
				endTimeText.setVisibility(View.VISIBLE);
			}
			// With no phone number, the phone and tick are hidden and bind is stored as false.
			if (TextUtils.isEmpty(uPhoneNum)) {
				phoneText.setVisibility(View.INVISIBLE);
				greenTickIcon.setVisibility(View.INVISIBLE);
				loginButton.setNextFocusUpId(R.id.iv_international_user);
				loginButton.setNextFocusLeftId(R.id.iv_international_user);
				SharedPrefs.put(mActivity, "bind", false);
			} else {
				// With a phone number, the is_login preference picks the look. If set, the buttons
				// turn dark, the phone and tick show, and phoneNumber plus bind true are stored.
				// If not, the normal buttons return and the phone and tick hide.
				Boolean isLogin = (Boolean) SharedPrefs.get(getActivity(), "is_login", false);
				if (isLogin) {
					loginButton.setImageResource(R.drawable.user_login_fragment_dark);
					registerButton.setImageResource(R.drawable.user_register_fragment_dark);
					phoneText.setVisibility(View.VISIBLE);
					greenTickIcon.setVisibility(View.VISIBLE);
					loginButton.setNextFocusUpId(R.id.iv_international_user);
					loginButton.setNextFocusLeftId(R.id.iv_international_user);
					SharedPrefs.put(mActivity, "phoneNumber", uPhoneNum);
					SharedPrefs.put(mActivity, "bind", true);

					// 显示手机号码前三位，后四位
					String newPhoneNum = null;
					// Numbers of at least 11 characters are masked, e.g. 13812345678 becomes
					// 138****5678, keeping characters 0 to 2 and 7 to 10. Characters after the
					// eleventh are dropped, and shorter numbers are shown whole.
					if (!TextUtils.isEmpty(uPhoneNum) && uPhoneNum.length() >= 11) {
						newPhoneNum = uPhoneNum.substring(0, 3) + "****" + uPhoneNum.substring(7, 11);
					}
					phoneText.setText(newPhoneNum != null ? newPhoneNum : uPhoneNum);
				} else {
					loginButton.setImageResource(R.drawable.fragment_user_login_button);
					registerButton.setImageResource(R.drawable.fragment_user_regiter_button);
					phoneText.setVisibility(View.INVISIBLE);
					greenTickIcon.setVisibility(View.INVISIBLE);
					loginButton.setNextFocusUpId(R.id.iv_international_user);
					loginButton.setNextFocusLeftId(R.id.iv_international_user);
				}
			}
			pEndTime = user.getpEndTime();
			// 计算剩余天数
			try {
				// String concatenation turns a missing name into the text null, and the same
				// happens to the end time below.
				apkNameText.setText("" + pName);
				if (!TextUtils.isEmpty(pEndTime)) {
					// A parse or date failure is caught below and keeps the previous
					// remainingDays.
					remainingDays = DateUtils.daysBetween(new Date(), DateUtils.parseDate(pEndTime));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			endTimeText.setText("" + pEndTime);
			// 获取包月支付状态
			if ("".equals(channelType)) {
				// Runs after uCode has been set above, because the monthly query sends it.
				loadMonthlyStatus();
			}
		}
	}

	// 获取设价列表
	private void loadPayInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The version code string is parsed to a number for the request. The reply arrives
				// as message 1.
				String versionCode = DeviceUtils.getVersionCode(mActivity);
				String result = PaymentApi.getSetPriceList(apkType, channelType, null,
						"", Integer.valueOf(Integer.parseInt(versionCode)));
				handler.sendMessage(handler.obtainMessage(1, result));
			}
		}).start();
	}

	/**
	 * Builds the grid picture list from the price reply. A result entry with an apk adds one
	 * picture; otherwise each entry of its lists adds one, and an entry with neither adds nothing.
	 * Each path is recorded in pictureGrades with its auto grade. Any exception, such as a null
	 * picture path or a reply that fails to parse, is printed and ends the rest of this method.
	 */
	private void handlePriceResponse(String priceData) {
		if (!TextUtils.isEmpty(priceData) && !TextUtils.equals("null", priceData)) {
			try {
				priceResult = JsonUtil.fromJson(priceData, SetPriceResVo.class);
				List<String> imagePathList = new ArrayList<>();
				for (SetPriceRes setPriceRes : priceResult.getResult()) {
					if (setPriceRes.getApk() != null) {
						String setprice_apk_big_prcture = setPriceRes.getApk().getSetprice_apk_big_prcture();
						// Keeps the extension after the last dot and inserts _setprice before it,
						// e.g. img/pack.png gives suffix png and becomes img/pack_setprice.png.
						// replace removes every occurrence of the dot plus suffix, not only the
						// last one.
						String suffix = setprice_apk_big_prcture.substring(setprice_apk_big_prcture.lastIndexOf(".") + 1, setprice_apk_big_prcture.length());
						setprice_apk_big_prcture = setprice_apk_big_prcture.replace("." + suffix, "") + "_setprice." + suffix;
						imagePathList.add(setprice_apk_big_prcture);
						pictureGrades.put(setprice_apk_big_prcture, setPriceRes.getApk().getAuto_grade());
					} else if (setPriceRes.getLists() != null) {
						for (SetPriceApk setPriceApk : setPriceRes.getLists()) {
							String setprice_apk_big_prcture = setPriceApk.getSetprice_apk_big_prcture();
							String suffix = setprice_apk_big_prcture.substring(setprice_apk_big_prcture.lastIndexOf(".") + 1, setprice_apk_big_prcture.length());
							setprice_apk_big_prcture = setprice_apk_big_prcture.replace("." + suffix, "") + "_setprice." + suffix;
							imagePathList.add(setprice_apk_big_prcture);
							pictureGrades.put(setprice_apk_big_prcture, setPriceApk.getAuto_grade());
						}
					}
				}
				// The grid is refreshed before the order step, so the pictures show even if the
				// order step throws.
				refreshPriceList(imagePathList);

				if ("".equals(channelType)) {
					// Only the first result's apk id is ordered. An empty result, or a first entry
					// without an apk, throws and lands in the catch below.
					SetPriceRes setPriceRes = priceResult.getResult().get(0);
					requestOrder(setPriceRes.getApk().getId());
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 刷新设价显示列表
	private void refreshPriceList(List<String> imagePathList) {
		// An empty list leaves the grid showing its previous pictures. Paths containing stay or
		// 13.9 are dropped through the iterator, which allows removal while looping. pictureGrades
		// keeps their entries, but no grid position reaches them.
		if (imagePathList.size() > 0) {
			Iterator<String> iterator = imagePathList.iterator();
			while (iterator.hasNext()) {
				String setpriceImagePath = iterator.next();
				if (setpriceImagePath.contains("stay") || setpriceImagePath.contains("13.9")) {
					iterator.remove();
				}
			}
			imagePaths.clear();
			imagePaths.addAll(imagePathList);
			gridAdapter.notifyDataSetChanged();
		}
	}

	private void loadConfigList() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// channelParam is set in initView before this thread starts. The reply arrives as
				// message 8.
				String versionCode = DeviceUtils.getVersionCode(mActivity);
				String result = ApiClient.getConfigList("", apkType, channelParam, "", "",
						Integer.valueOf(Integer.parseInt(versionCode)), session.getAuthority());
				handler.obtainMessage(8, result).sendToTarget();
			}
		}).start();
	}

	/**
	 * Rebuilds the picture row from the result array of the config reply, one ImageView per Config
	 * in array order. The whole array is parsed before removeAllViews, so a JSONException while
	 * parsing leaves the old row in place. A reply without result changes nothing, and a repeat
	 * reply replaces the row rather than appending to it.
	 */
	private void handleConfigResponse(String result) {
		List<Config> configs;
		try {
			if (!TextUtils.isEmpty(result) && !"null".equals(result)) {
				JSONObject object = new JSONObject(result);
				if (object.has("result")) {
					configs = new ArrayList<>();
					JSONArray jsonArray = new JSONArray(object.optString("result"));
					for (int i = 0; i < jsonArray.length(); i++) {
						Config config = JsonUtil.fromJson(jsonArray.getString(i), Config.class);
						configs.add(config);
					}
					qrCodeImages = new ImageView[configs.size()];
					qrCodeLayout.removeAllViews();
					for (int i = 0; i < configs.size(); i++) {
						qrCodeImages[i] = new ImageView(mActivity);
						int width = (int) mActivity.getResources().getDimension(R.dimen.w_200);
						int height = (int) mActivity.getResources().getDimension(R.dimen.h_200);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
						qrCodeImages[i].setLayoutParams(params);
						qrCodeImages[i].setPadding((int) getResources().getDimension(R.dimen.w_10), 0, (int) getResources().getDimension(R.dimen.w_30), 0);
						qrCodeImages[i].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
						// A config whose recommend id is the empty string still takes a slot, but
						// that slot is GONE. Others load their picture with Glide, which skips the
						// disk cache but still uses the memory cache.
						if ("".equals(configs.get(i).getRecommendId())) {
							qrCodeImages[i].setVisibility(View.GONE);
						} else {
							qrCodeImages[i].setVisibility(View.VISIBLE);
							Glide.with(mActivity).load(
									configs.get(i).getPicture()).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(false)
									.into(qrCodeImages[i]);
						}
						qrCodeLayout.addView(qrCodeImages[i]);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void requestOrder(final String apkId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Creates an order for the given apk id, tagged with orderFrom and entityId. The
				// reply goes to handleAlipayResponse as message 11.
				String result = PaymentApi.createOrder(apkId, apkType, channelType, orderFrom,
						"", entityId, session.getAuthority());
				handler.sendMessage(handler.obtainMessage(11, result));
			}
		}).start();
	}

	/**
	 * If the reply has an unlogined key, the login dialog is shown. Otherwise a 0000 code stores
	 * the order fields that the monthly cancel uses and initialises AppPaySDK with the returned
	 * app key and secret. getString throws for a missing key, so fields read before it stay set
	 * and AppPaySDK is not initialised.
	 */
	private void handleAlipayResponse(String result) {
		if (TextUtils.isEmpty(result) || TextUtils.equals("null", result)) {
			return;
		}
		try {
			JSONObject object = new JSONObject(result);
			if (object.has("unlogined")) {
				loginRequired = false;
				DialogUtils.showLoginDialog(mActivity, "", true);
			} else {
				String code = object.getString("code");
				loginRequired = true;
				if (TextUtils.equals("0000", code)) {
					orderCode = object.getString("orderCode");
					productId = object.getString("productId");
					productName = object.getString("productName");
					if ("".equals(channelType)) {
						// For this channel the product id drops its first nine characters.
						productId = productId.substring(9);
					}
					notifyUrl = object.getString("yunos_notify_url");
					initAlipay(object.getString("appKey"), object.getString("appSecret"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initAlipay(String appKey, String appSecret) {
		// Initialises the SDK on the Application; the returned flag is only logged.
		boolean init = AppPaySDK.init(getActivity().getApplication(), appKey, appSecret);
		Log.i("TAG", "alipay inIt:" + init);
	}

	private void loadMonthlyStatus() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Sends uCode. It is called only from setData, after uCode is set, and again after
				// a successful cancel.
				String result = PaymentApi.queryMonthlyOrder(uCode, apkType, session.getAuthority());
				handler.obtainMessage(12, result).sendToTarget();
			}
		}).start();
	}

	/**
	 * Stores the status code in the code field. Code 0000 stores the original order number needed
	 * by the cancel params; any other code stores the message that the cancel button will toast. A
	 * missing key throws and leaves earlier values unchanged.
	 */
	private void handleMonthlyStatus(String result) {
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject object = new JSONObject(result);
				code = object.getString("code");
				if (TextUtils.equals("0000", code)) {
					originalOrderCode = object.getString("orderCode");
				} else {
					monthlyErrorMsg = object.getString("msg");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void cancelMonthlyOrder() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// This is the server-side cancel. It runs only after AppPaySDK reports success for
				// the matching original order.
				String result = PaymentApi.cancelMonthlyOrder(uCode, apkType, session.getAuthority());
				handler.obtainMessage(13, result).sendToTarget();
			}
		}).start();
	}

	/**
	 * On 0000 it toasts the server message and reloads the monthly status, which updates code for
	 * the next button press. Any other code only toasts.
	 */
	private void handleCancelResponse(String result) {
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject object = new JSONObject(result);
				String code = object.getString("code");
				if (TextUtils.equals("0000", code)) {
					cancelSuccessMsg = object.getString("msg");
					Toast.makeText(mActivity, cancelSuccessMsg, Toast.LENGTH_LONG).show();
					loadMonthlyStatus();
				} else {
					cancelFailMsg = object.getString("msg");
					Toast.makeText(mActivity, cancelFailMsg, Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Each resume reloads user info, so the account views refresh after returning from other
		// screens.
		loadUserInfo();
	}

	@Override
	public void onClick(View v) {
		// The two line icons act as a radio pair. The chosen icon gets the focus image, and its
		// index is stored under play_video_line_type, the key initView reads.
		if (v.getId() == R.id.iv_user_message_new_video_player_line_1) {
			playerLine1Icon.setImageResource(R.drawable.video_player_line_1_focus);
			playerLine2Icon.setImageResource(R.drawable.video_player_line_2);
			SharedPrefs.put(mActivity, "play_video_line_type", 0);
		} else if (v.getId() == R.id.iv_user_message_new_video_player_line_2) {
			playerLine1Icon.setImageResource(R.drawable.video_player_line_1);
			playerLine2Icon.setImageResource(R.drawable.video_player_line_2_focus);
			SharedPrefs.put(mActivity, "play_video_line_type", 1);
		} else if (v.getId() == R.id.iv_fragment_user_message_new_login) {
			// Request code 0 is the one onActivityResult watches for login, register and switch
			// account. isForceLogin false opens a normal login.
			Intent intent = new Intent(mActivity, UserLoginActivity2.class);
			intent.putExtra("isForceLogin", false);
			intent.putExtra("apkType", apkType);
			intent.putExtra("channelType", channelType);
			intent.putExtra("JSESSIONID", session.getAuthority());
			startActivityForResult(intent, 0);
		} else if (v.getId() == R.id.iv_fragment_user_message_new_register) {
			Intent intent = new Intent(mActivity, UserRegisterActivity2.class);
			intent.putExtra("apkType", apkType);
			intent.putExtra("channelType", channelType);
			intent.putExtra("JSESSIONID", session.getAuthority());
			startActivityForResult(intent, 0);
		} else if (v.getId() == R.id.iv_fragment_user_message_new_switch_account) {
			// Confirming clears is_login before opening a forced login, so the next setData shows
			// the logged-out buttons unless is_login is set again.
			AlertDialog alertDialog = new AlertDialog.Builder(mActivity)
					.setTitle(R.string.dialog_hint).setMessage(R.string.dialog_message)
					.setNeutralButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							SharedPrefs.put(mActivity, "is_login", false);
							Intent intent = new Intent(mActivity, UserLoginActivity2.class);
							intent.putExtra("isForceLogin", true);
							intent.putExtra("apkType", apkType);
							intent.putExtra("channelType", channelType);
							intent.putExtra("JSESSIONID", session.getAuthority());
							startActivityForResult(intent, 0);
						}
					}).setNegativeButton(R.string.dialog_canel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create();
			alertDialog.show();
		} else if (v.getId() == R.id.iv_fragment_user_message_new_funlogin) {
			AlertDialog alertDialog = new AlertDialog.Builder(mActivity)
					.setTitle("").setMessage("选择登录方式")
					.setNeutralButton("", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The click listener is set only in bindFunLogin, which runs after
							// funLoginApi has been initialised.
							funLoginApi.login(funLoginListener);
						}
					}).setNegativeButton("", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The third argument is true only when bindFunLogin found stored
							// account info.
							if (funUser != null) {
								funLoginApi.loginWithAccount(funUser, funLoginListener, true);
							} else {
								funLoginApi.loginWithAccount(funUser, funLoginListener, false);
							}
						}
					}).create();
			alertDialog.show();
		} else if (v.getId() == R.id.iv_fragment_user_message_new_alipay_cancel_monthly) {
			// The dialog appears only after a monthly-status reply with code 0000. Before any
			// reply code is null, so the toast branch runs.
			if (TextUtils.equals("0000", code)) {
				AlertDialog alertDialog = new AlertDialog.Builder(mActivity)
						.setTitle("").setMessage("次月将无法自动续费，权限也会自动到期!")
						.setNeutralButton("", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Combines state from three replies: uCode from user info;
								// orderCode, productId, productName and notifyUrl from the order
								// reply; and originalOrderCode from the monthly status.
								CancelMonthlyOrderParams params = new CancelMonthlyOrderParams();
								params.setBuyer(uCode)
										.setOrderNo(orderCode)
										.setProductId(productId)
										.setProductName(productName)
										.setCallbackUrl(notifyUrl)
										.setOriginalOrderNo(originalOrderCode);
								AppPaySDK.getInstance().cancelMonthlyOrder(params, new CancelMonthlyOrderCallBack() {
									@Override
									public void requestFailure(String s, Exception e) {
										Log.i("TAG", "request failure! errorMsg:" + s);
									}

									@Override
									public void cancelFailed(BusinessError businessError) {
										Log.i("TAG", "order cancel failed,error: " + businessError.errorMsg);
									}

									@Override
									public void cancelSuccess(String s) {
										Log.i("TAG", "order cancel success,orderNo: " + s);
										// The server cancel follows only when AppPaySDK confirms
										// the same original order number. Request and cancel
										// failures are only logged.
										if (TextUtils.equals(originalOrderCode, s)) {
											cancelMonthlyOrder();
										}
									}
								});
							}
						}).setNegativeButton("", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).create();
				alertDialog.show();
			} else {
				Toast.makeText(mActivity, monthlyErrorMsg, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Opens the payment screen for a grid position from a worker thread. The target class depends
	 * on whether PaymentUtil reports payment enabled and on channelType. Extras carry the session,
	 * the position and grade, the packageName preference and remainingDays as text, e.g. 30
	 * becomes the string 30. onActivityResult reloads user info for request code 1000 whatever the
	 * result.
	 */
	public void startPayment(final Integer position, final String gradeId) {
		new Thread(new Runnable() {
			private Intent intent;

			@Override
			public void run() {
				Class<?> activity = null;
				if (PaymentUtil.isPaymentEnabled(mActivity)) {
					if (channelType.contains("")) {
						activity = PaymentQyktActivity.class;
					} else {
						activity = PaymentGjb_V2_Activity.class;
					}
				} else if (channelType.startsWith("")) {
					activity = PhonePaymentActivity.class;
				}
				intent = new Intent(mActivity, activity);
				intent.putExtra("apkType", apkType);
				intent.putExtra("channelType", channelType);
				intent.putExtra("JSESSIONID", session.getAuthority());
				intent.putExtra("number", position);
				intent.putExtra("packageName", (String) SharedPrefs.get(mActivity, "packageName", ""));
				intent.putExtra("days", "" + String.valueOf(remainingDays));
				intent.putExtra("orderFrom", orderFrom);
				intent.putExtra("entityId", entityId);
				intent.putExtra("gradeId", gradeId);
				startActivityForResult(intent, ApiConstants.SIZE_1000.intValue());
			}
		}).start();
	}

	// 通过反射清除GridView的选中项
	public void settleUnselected(View view) {
		try {
			Method method;
			Method[] methods = Class.forName("android.widget.GridView").getDeclaredMethods();
			for (int i = 0; i < methods.length; i++) {
				method = methods[i];
				String method_name = method.getName();
				if ("setSelectionInt".equals(method_name)) {
					method.setAccessible(true);
					method.invoke(view, -1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// ImageView获得焦点时移动框
		if (hasFocus && v instanceof ImageView) {
			// The frame animates from the previously focused view to this one. focusedView is then
			// updated so the next move starts here.
			upView.setFocusView(v, focusedView, 1.0F);
			focusedView = v;
		}

		// When the grid gains focus its selection is cleared by reflection; when it loses focus
		// the selection is set to -1.
		if (v instanceof GridViewTV) {
			if (hasFocus) {
				settleUnselected(gridView);
			} else {
				gridView.setSelection(-1);
			}
		}
		// CheckBox获得焦点时移动框
		if (hasFocus && v instanceof CheckBox) {
			upView.setFocusView(v, focusedView, 1.0F);
			focusedView = v;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The grade sent to payment is the auto grade of the package whose picture is shown there.
		startPayment(position, pictureGrades.get(imagePaths.get(position)));
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// If the frame is INVISIBLE it is switched to GONE instead of moving. Otherwise the
		// selected child takes focus and the frame moves onto it.
		if (view != null) {
			if (upView.getVisibility() == View.INVISIBLE) {
				upView.setVisibility(View.GONE);
			} else {
				view.requestFocus();
				upView.setFocusView(view, focusedView, 1.0F);
				focusedView = view;
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	// funlogin
	public void initFunLogin() {
		// Gets the singleton and sets its debug flag from funLoginFlag, which stays false here. On
		// init success, funLoginReady is set and the button is bound on the main thread; on
		// failure, funLoginReady is only cleared.
		funLoginApi = com.obrilor.sdk.account.ConfigManager.getInstance();
		funLoginApi.setDebug(funLoginFlag);
		funLoginApi.init(mActivity, new com.obrilor.sdk.callback.FunLoginCallback() {
			@Override
			public void onSuccess(String message) {
				funLoginReady = true;
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						bindFunLogin();
					}
				});
			}

			@Override
			public void onFailure(int i, String s) {
				funLoginReady = false;
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 返回后重新获取用户信息
		if ((requestCode == 0 && resultCode == 0) || (requestCode == 1000)) {
			loadUserInfo();
		}
	}

	/**
	 * Toggles the focus frame on broadcasts registered in initView. An isFocus extra of true,
	 * which is also the default when the extra is absent, clears the frame's focus and hides it;
	 * false shows it again.
	 */
	class UserFocusReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				isFocus = intent.getBooleanExtra("isFocus", true);
				if (isFocus) {
					upView.clearFocus();
					upView.setVisibility(View.GONE);
				} else {
					upView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Undoes the registration made in initView.
		if (loginReceiver != null) {
			PaymentManager.getInstance().unregisterReceiver(mActivity, loginReceiver);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Drops replies still queued, so no handler method runs for them after destroy.
		handler.removeCallbacksAndMessages(null);
	}
}
