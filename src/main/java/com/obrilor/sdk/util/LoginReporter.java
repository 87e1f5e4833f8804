/*
 * Builds ContentValues records for login and payment events and sends each through report. Every
 * report* method puts a click type, plus, where it applies, opera type, user id, status and error
 * code, then calls report with SETTING_LOGIN or SETTING_PAYMENT as source. report picks the sink:
 * if the package listed in its check is installed, the record goes to OttStatistics with report
 * type 9 and the source unchanged; otherwise the source is renamed, package name and channel id
 * are added, and StatisticService records it. A null Context drops the event.
 */
package com.obrilor.sdk.util;

import android.content.ContentValues;
import android.content.Context;

import com.obrilor.android.ottsecurity.OttStatistics;
import com.obrilor.sdk.internal.ChannelSession;
import com.obrilor.statistic.StatisticService;

/*
 * 登录及支付上报类
 */
public class LoginReporter {

	// clicktype
	public static final int CLICK_TYPE_LOGIN_CLICK = 1;
	public static final int CLICK_TYPE_LOGIN = 2;
	public static final int CLICK_TYPE_OPERA = 3;

	// operation Type
	public static final int OPERA_TYPE_LOGIN = 1;
	public static final int OPERA_TYPE_CANCEL = 2;
	public static final int OPERA_TYPE_CLEAR = 3;
	/**
	 * OPERA_TYPE_LOGIN and OPERA_TYPE_PAYMENT are both 1, OPERA_TYPE_CLEAR and OPERA_TYPE_LOGOUT
	 * both 3, so opera_type alone does not tell them apart.
	 */
	public static final int OPERA_TYPE_PAYMENT = 1;
	public static final int OPERA_TYPE_LOGOUT = 3;
	public static final int OPERA_TYPE_LOGIN_LOGTYPE = 2;

	// status
	public static final int STATUS_PENDING = 1;
	/**
	 * STATUS_PENDING equals STATUS_SUCCESS (1) and STATUS_FAILED equals STATUS_FAILURE (2), so
	 * each pair writes the same value.
	 */
	public static final int STATUS_SUCCESS = 1;
	public static final int STATUS_FAILED = 2;
	public static final int STATUS_FAILURE = 2;

	// OTTReport
	public static final int OTT_REPORT_TYPE = 9;
	public static final int OTT_REPORT_CLICK = 10;

	// keys
	public static final String USER_ID_KEY = "user_id";
	public static final String CLICK_TYPE_KEY = "click_type";
	public static final String OPERA_TYPE_KEY = "opera_type";
	public static final String ERR_KEY = "err";
	public static final String STATUS = "status";

	private static final String DEFAULT_USER_ID = "";
	public static final String EMPTY_VALUE = "";
	public static final String SETTING_LOGIN = "setting_login";
	public static final String SETTING_PAYMENT = "setting_payment";
	private static final String SDK_LOGIN_SOURCE = "sdk_login";
	private static final String SDK_PAYMENT_SOURCE = "sdk_payment";
	
	public static void report(Context context, String source, ContentValues cv) {
		if (context != null) {
			// The package check runs on every call; when it passes, no package or channel keys are
			// added.
			if (DeviceUtils.hasAnyPackageInstalled(context, new String[]{"tv.fun.ottsecurity"})) {
				OttStatistics.report(context, OTT_REPORT_TYPE, source, cv);
			} else {
				// Only the two setting sources are renamed, for example setting_payment becomes
				// sdk_payment; any other source passes through unchanged.
				if (SETTING_LOGIN.equals(source)) {
					source = SDK_LOGIN_SOURCE;
				} else if (SETTING_PAYMENT.equals(source)) {
					source = SDK_PAYMENT_SOURCE;
				}
				// These puts change the caller's ContentValues, so a reused cv carries pkg_name
				// and channel_id into later reports.
				cv.put("pkg_name", context.getPackageName());
				cv.put("channel_id", ChannelSession.INSTANCE.getChannelId());
				StatisticService.record(context, EMPTY_VALUE, source, cv);
			}
		}
	}

	/**
	 * Same record as reportLoginOperaSuccess minus the status key.
	 */
	public static void reportLoginOpera(Context context, String userId,
			int operaType) {
		ContentValues cv = new ContentValues();
		cv.put(CLICK_TYPE_KEY, CLICK_TYPE_OPERA);
		cv.put(OPERA_TYPE_KEY, operaType);
		// A null userId is stored as a null value, not skipped.
		cv.put(USER_ID_KEY, userId);
		report(context, SETTING_LOGIN, cv);
	}
	
	public static void reportLoginOperaSuccess(Context context, String userId,
			int operaType) {
		ContentValues cv = new ContentValues();
		cv.put(CLICK_TYPE_KEY, CLICK_TYPE_OPERA);
		cv.put(OPERA_TYPE_KEY, operaType);
		cv.put(USER_ID_KEY, userId);
		cv.put(STATUS, STATUS_SUCCESS);
		report(context, SETTING_LOGIN, cv);
	}

	public static void reportLoginOperaFailure(Context context, String userId,
			int operaType, int errorCode) {
		ContentValues cv = new ContentValues();
		cv.put(CLICK_TYPE_KEY, CLICK_TYPE_OPERA);
		cv.put(OPERA_TYPE_KEY, operaType);
		cv.put(USER_ID_KEY, userId);
		cv.put(STATUS, STATUS_FAILURE);
		cv.put(ERR_KEY, errorCode);
		report(context, SETTING_LOGIN, cv);
	}

	/**
	 * Differs from reportLoginButtonClick only in click type: CLICK_TYPE_LOGIN (2) here,
	 * CLICK_TYPE_LOGIN_CLICK (1) there.
	 */
	public static void reportLoginClick(Context context) {
		ContentValues cv = new ContentValues();
		cv.put(CLICK_TYPE_KEY, CLICK_TYPE_LOGIN);
		report(context, SETTING_LOGIN, cv);
	}

	public static void reportLoginSuccess(Context context, String userId) {
		ContentValues cv = new ContentValues();
		cv.put(CLICK_TYPE_KEY, CLICK_TYPE_LOGIN);
		cv.put(USER_ID_KEY, userId);
		cv.put(STATUS, STATUS_SUCCESS);
		report(context, SETTING_LOGIN, cv);
	}

	public static void reportLoginFailure(Context context, String userId,
			int errorCode) {
		ContentValues cv = new ContentValues();
		cv.put(CLICK_TYPE_KEY, CLICK_TYPE_LOGIN);
		cv.put(USER_ID_KEY, userId);
		cv.put(STATUS, STATUS_FAILED);
		cv.put(ERR_KEY, errorCode);
		report(context, SETTING_LOGIN, cv);
	}

	public static void reportLoginButtonClick(Context context) {
		ContentValues cv = new ContentValues();
		cv.put(CLICK_TYPE_KEY, CLICK_TYPE_LOGIN_CLICK);
		report(context, SETTING_LOGIN, cv);
	}

	public static void reportLoginClickSuccess(Context context, String userId) {
		ContentValues cv = new ContentValues();
		cv.put(CLICK_TYPE_KEY, CLICK_TYPE_LOGIN_CLICK);
		cv.put(USER_ID_KEY, userId);
		cv.put(STATUS, STATUS_SUCCESS);
		report(context, SETTING_LOGIN, cv);
	}

	public static void reportLoginClickFailure(Context context, String userId,
			int errorCode) {
		ContentValues cv = new ContentValues();
		cv.put(CLICK_TYPE_KEY, CLICK_TYPE_LOGIN_CLICK);
		cv.put(USER_ID_KEY, userId);
		cv.put(STATUS, STATUS_FAILED);
		cv.put(ERR_KEY, errorCode);
		report(context, SETTING_LOGIN, cv);
	}

	/**
	 * Reuses CLICK_TYPE_LOGIN_CLICK (1), so it is told apart from the login button click only by
	 * the payment source.
	 */
	public static void reportPaymentClick(Context context, String userId) {
		ContentValues cv = new ContentValues();
		cv.put(CLICK_TYPE_KEY, CLICK_TYPE_LOGIN_CLICK);
		cv.put(USER_ID_KEY, userId);
		report(context, SETTING_PAYMENT, cv);
	}

	/**
	 * Mirrors reportLoginSuccess with click type 2 and success status, adding opera_type and sent
	 * under the payment source.
	 */
	public static void reportPaymentSuccess(Context context, String userId,
			int operatype) {
		ContentValues cv = new ContentValues();
		cv.put(CLICK_TYPE_KEY, CLICK_TYPE_LOGIN);
		cv.put(OPERA_TYPE_KEY, operatype);
		cv.put(USER_ID_KEY, userId);
		cv.put(STATUS, STATUS_SUCCESS);
		report(context, SETTING_PAYMENT, cv);
	}

	public static void reportPaymentFailure(Context context, String userId,
			int operatype, int errorCode) {
		ContentValues cv = new ContentValues();
		cv.put(CLICK_TYPE_KEY, CLICK_TYPE_LOGIN);
		cv.put(OPERA_TYPE_KEY, operatype);
		cv.put(USER_ID_KEY, userId);
		cv.put(STATUS, STATUS_FAILED);
		cv.put(ERR_KEY, errorCode);
		report(context, SETTING_PAYMENT, cv);
	}

	public static void reportPaymentOperaSuccess(Context context, String userId,
			int operatype) {
		ContentValues cv = new ContentValues();
		cv.put(CLICK_TYPE_KEY, CLICK_TYPE_OPERA);
		cv.put(OPERA_TYPE_KEY, operatype);
		cv.put(USER_ID_KEY, userId);
		cv.put(STATUS, STATUS_SUCCESS);
		report(context, SETTING_PAYMENT, cv);
	}

	/**
	 * Unlike reportLoginOperaFailure, no error code is recorded.
	 */
	public static void reportPaymentOperaFailure(Context context,
			String userId, int operatype) {
		ContentValues cv = new ContentValues();
		cv.put(CLICK_TYPE_KEY, CLICK_TYPE_OPERA);
		cv.put(OPERA_TYPE_KEY, operatype);
		cv.put(USER_ID_KEY, userId);
		cv.put(STATUS, STATUS_FAILED);
		report(context, SETTING_PAYMENT, cv);
	}
}
