/*
 * Client-side entry point for in-app payment: static methods create orders, verify payments and
 * start payments against a separately installed payment package. Each entry first checks for an
 * app-store login token; without one, a login flow runs and, on success, stores the arguments and
 * observer in static pending fields and posts a message to a main-thread handler that re-enters
 * the same public method. Order and verify work runs on a worker thread while a progress dialog is
 * shown, and a second handler dismisses it. pay needs bindServices or bindServicesWithCallback to
 * have connected the remote pay service first. Results and error codes reach the caller only
 * through the observer's payResult.
 */
package com.lenovo.leos.payclient;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.lenovo.leos.pay.IInternalPayService;
import com.lenovo.leos.pay.IPayObserver;
import com.lenovo.leos.pay.IPayService;
import com.lenovo.leos.push.PushHelper;
import com.lenovo.leos.push.DeviceInfo;

import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * All state is static, so callers share one context, one pending request and one progress dialog;
 * a later login success overwrites the pending args and observer of an earlier one.
 */
public class PayHelper {

	private static final String TAG = "PK_PAYMENT";
	private static final String APPSTORE_HOST = "appstore.lps.lenovo.com";
	/**
	 * Overwritten by every public entry point, and read later by both handlers, the login flows
	 * and the worker-thread lock.
	 */
	private static Context mContext = null;
	private static IInternalPayService internalService;
	private static IPayService payService;
	/**
	 * Written only by the login callbacks just before they post a message, and read by handler
	 * when that message runs.
	 */
	private static IPayObserver pendingObserver;
	private static String pendingArgs;
	private static ProgressDialog progressDialog;
	private static final String PAYMENT_PACKAGE = "com.lenovo.leos.payment";
	private static final String PUSH_ENGINE_PACKAGE = "com.lenovo.leos.pushengine";

	/**
	 * Built with the no-argument Handler constructor, so it uses the looper of whichever thread
	 * first initializes this class. Message 1 shows the login error toast, while 2, 3 and 4
	 * re-enter createOrder, verifyPay and pay with the pending fields; by then a token should
	 * exist, so the normal path runs.
	 */
	private static Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
				case 1:
					Toast.makeText(mContext, PushHelper.getLoginErrorText(), Toast.LENGTH_SHORT).show();
					break;
				case 2:
					createOrder(mContext, pendingArgs, pendingObserver);
					break;
				case 3:
					verifyPay(mContext, pendingArgs, pendingObserver);
					break;
				case 4:
					pay(mContext, pendingArgs, pendingObserver);
					break;
			}
			super.handleMessage(msg);

		};
	};

	/**
	 * Message 1 is posted by the order and verify worker threads after PayTask returns, and
	 * dismisses the dialog that showProgress last created.
	 */
	private static Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				progressDialog.dismiss();
			}
			super.handleMessage(msg);

		};
	};

	/**
	 * A null result is what sends createOrder, verifyPay and pay into a login flow.
	 */
	private static String getLoginToken() {

		if (mContext == null) {
			return null;
		}
		return PushHelper.getToken(mContext, APPSTORE_HOST, false);
	}

	/**
	 * Writes a ClientInfo root with one child element per device property, with OsName fixed to
	 * "Leos". Any serializer or DeviceInfo exception is logged and null is returned instead of
	 * partial XML.
	 */
	private static String buildClientInfoXml() {

		StringWriter writer = new StringWriter();

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlSerializer serializer = factory.newSerializer();
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", false);
			serializer.startTag(null, "ClientInfo");
			serializer.startTag(null, "DeviceVendor");
			serializer.text(DeviceInfo.getDeviceVendor(mContext));
			serializer.endTag(null, "DeviceVendor");
			serializer.startTag(null, "DeviceFamily");
			serializer.text(DeviceInfo.getDeviceFamily(mContext));
			serializer.endTag(null, "DeviceFamily");
			serializer.startTag(null, "DeviceModel");
			serializer.text(DeviceInfo.getDeviceModel(mContext));
			serializer.endTag(null, "DeviceModel");
			serializer.startTag(null, "DeviceIdType");
			serializer.text(DeviceInfo.getDeviceIdType(mContext));
			serializer.endTag(null, "DeviceIdType");
			serializer.startTag(null, "DeviceId");
			serializer.text(DeviceInfo.getDeviceId(mContext));
			serializer.endTag(null, "DeviceId");
			serializer.startTag(null, "OsName");
			serializer.text("Leos");
			serializer.endTag(null, "OsName");
			serializer.startTag(null, "OsApiLevel");
			serializer.text(DeviceInfo.getOsApiLevel(mContext));
			serializer.endTag(null, "OsApiLevel");
			serializer.startTag(null, "ClientVersion");
			serializer.text(DeviceInfo.getClientVersion(mContext));
			serializer.endTag(null, "ClientVersion");
			serializer.startTag(null, "Lang");
			serializer.text(DeviceInfo.getLanguage(mContext));
			serializer.endTag(null, "Lang");
			serializer.endTag(null, "ClientInfo");
			serializer.endDocument();
			serializer.flush();
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			return null;
		}

		return writer.toString();
	}

	/**
	 * Produces a 14-digit local-time stamp, year through seconds, zero-padded with no separators.
	 * A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
	 */
	private static String getDate() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = new Date();
		return formatter.format(date);
	}

	/**
	 * Splits on '&' and then on '=', and returns the value of the first AppProductDesc key, or
	 * null when the key is absent. For "PayAmount=100&AppProductDesc=Gold" it returns "Gold". A
	 * value stops at any further '=', and the key with no '=' after it throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static String parseProductDesc(String appsParam) {
		String desc = null;
		String[] paramArray = appsParam.split("&");
		for (String param : paramArray) {
			String[] pa = param.split("=");
			if (pa[0].equals("AppProductDesc")) {
				desc = pa[1];
				break;
			}
		}
		return desc;
	}

	/**
	 * Same parsing as parseProductDesc but for the PayAmount key; the amount comes back as
	 * unparsed text, e.g. "100" from "PayAmount=100&AppProductDesc=Gold".
	 */
	private static String parsePayAmount(String appsParam) {
		String amount = null;
		String[] paramArray = appsParam.split("&");
		for (String param : paramArray) {
			String[] pa = param.split("=");
			if (pa[0].equals("PayAmount")) {
				amount = pa[1];
				break;
			}
		}
		return amount;
	}

	/**
	 * Each result is delivered on its own new thread, so the caller never waits on the binder
	 * call. Separate notifications are not ordered, and a RemoteException is only logged.
	 */
	private static void notifyResult(final IPayObserver observer, final String result) {
		new Thread() {
			public void run() {

				try {
					observer.payResult(result);
				} catch (RemoteException e) {
					Log.e(TAG, e.toString());
				}
			};
		}.start();
	}

	/**
	 * A "cancel" or "register" error wins even if result is true, and yields SCU-0001 with no
	 * retry. On success the action picks the message: queryPayInfo gives 3, createOrder gives 2,
	 * and anything else gives 4 (pay). Any other failure shows the toast via message 1 and reports
	 * SCU-0001.
	 */
	private static void loginAndDispatch(final String action, final String args,
			final IPayObserver observer) {

		PushHelper.login(mContext, APPSTORE_HOST, new PushHelper.LoginCallback() {
			public void onLoginResult(boolean result, String error) {
				if (result || error.equals("cancel") || error.equals("register")) {
					if (error.equals("cancel") || error.equals("register")) {

						notifyResult(observer, "SCU-0001");

					} else if (result) {
						if (action.equals("queryPayInfo")) {
							Log.i(TAG, "login-->queryPayInfo");
							pendingArgs = args;
							pendingObserver = observer;
							Message msg = new Message();
							msg.what = 3;
							handler.sendMessage(msg);

						} else if (action.equals("createOrder")) {

							pendingArgs = args;
							pendingObserver = observer;

							Log.i(TAG, "login-->createOrder");

							Message msg = new Message();
							msg.what = 2;
							handler.sendMessage(msg);

						} else {
							Log.i(TAG, "login-->pay");
							pendingArgs = args;
							pendingObserver = observer;

							Message msg = new Message();
							msg.what = 4;
							handler.sendMessage(msg);
						}

					}

				} else {
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
					notifyResult(observer, "SCU-0001");

				}

			}

		}, true);
	}

	/**
	 * Same outcome handling as loginAndDispatch but logs in through loginForOrder; createOrder and
	 * verifyPay use this path, while pay uses loginAndDispatch.
	 */
	private static void loginForVerify(final String action, final String args,
			final IPayObserver observer) {

		PushHelper.loginForOrder(mContext, APPSTORE_HOST, new PushHelper.LoginCallback() {
			public void onLoginResult(boolean result, String error) {
				if (result || error.equals("cancel") || error.equals("register")) {
					if (error.equals("cancel") || error.equals("register")) {

						notifyResult(observer, "SCU-0001");

					} else if (result) {
						if (action.equals("queryPayInfo")) {
							Log.i(TAG, "login-->queryPayInfo");
							pendingArgs = args;
							pendingObserver = observer;
							Message msg = new Message();
							msg.what = 3;
							handler.sendMessage(msg);

						} else if (action.equals("createOrder")) {

							pendingArgs = args;
							pendingObserver = observer;

							Log.i(TAG, "login-->createOrder");

							Message msg = new Message();
							msg.what = 2;
							handler.sendMessage(msg);

						} else {
							Log.i(TAG, "login-->pay");
							pendingArgs = args;
							pendingObserver = observer;

							Message msg = new Message();
							msg.what = 4;
							handler.sendMessage(msg);
						}

					}

				} else {
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
					notifyResult(observer, "SCU-0001");

				}

			}

		}, true);
	}

	/**
	 * Asks the app-store content provider for the row whose pkgname equals this app's package,
	 * quoted into the selection string, and reads appid from the first row. Returns null with no
	 * context, no cursor, no rows, or on any exception.
	 */
	private static String queryAppId() {

		String AppId = null;
		if (mContext != null) {

			String where = "(pkgname=" + "\"" + mContext.getPackageName() + "\"" + ")";
			try {
				Uri uri = Uri.parse("content://com.lenovo.provider.appstore.appinfo/apps");
				Cursor cursor = mContext.getContentResolver()
						.query(uri, null, where, null, null);

				Log.i(TAG, "cursor=" + cursor);

				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					AppId = cursor.getString(cursor.getColumnIndex("appid"));

					Log.i(TAG, "cursor.getColumnIndex=" + cursor.getColumnIndex("appid"));

					Log.i(TAG, "AppId=" + AppId);
				}

			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}

		}

		return AppId;
	}

	private static String getPackageName() {
		if (mContext != null) {
			return mContext.getPackageName();
		} else {
			return null;
		}
	}

	/**
	 * Lowercases only the keys and drops any pair that does not split into exactly two parts;
	 * "Pay=1&Name=Ab&x" becomes "pay=1&name=Ab". The trailing '&' is removed at the end; if no
	 * pair was kept, deleteCharAt(-1) throws StringIndexOutOfBoundsException.
	 */
	private static String toLowerCase(String user) {
		StringBuilder sBuilder = new StringBuilder();

		try {

			String[] array = user.split("&");
			for (String item : array) {
				String[] it = item.split("=");
				if (it.length == 2) {
					sBuilder.append(it[0].toLowerCase());
					sBuilder.append("=");
					sBuilder.append(it[1]);
					sBuilder.append("&");
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return sBuilder.deleteCharAt(sBuilder.length() - 1).toString();

	}

	/**
	 * With an AppId, the keys keep their case and get "&AppId=...&Timestamp=..." appended. Without
	 * one, the keys are lowercased and get "&packagename=...&timestamp=..." appended. For example,
	 * "Pay=1" with no AppId gives "pay=1&packagename=<pkg>&timestamp=<14 digits>".
	 */
	private static String buildSignedParams(String user) {

		// queryAppId is called again when appending, so the provider is queried twice on this
		// branch.
		StringBuilder sBuilder = new StringBuilder();
		String AppId = queryAppId();

		if (AppId != null) {
			sBuilder.append(user);
			sBuilder.append("&AppId=");
			sBuilder.append(queryAppId());
			sBuilder.append("&Timestamp=");
			sBuilder.append(getDate());
		} else {
			sBuilder.append(toLowerCase(user));
			sBuilder.append("&packagename=");
			sBuilder.append(getPackageName());
			sBuilder.append("&timestamp=");
			sBuilder.append(getDate());
		}

		return sBuilder.toString();
	}

	/**
	 * Order of steps: load the payment package's resources, then either log in (which re-enters
	 * here through message 2) or show the pay_wait dialog and run PayTask.createOrder on a worker
	 * thread.
	 */
	public static void createOrder(final Context context, final String args,
			final IPayObserver observer) {

		mContext = context;
		Resources resources = null;

		// If the payment package's resources cannot be loaded, the observer receives SCU-0003.
		try {
			String payPackage = findPaymentPackage(mContext);
			resources = context.getPackageManager().getResourcesForApplication(payPackage);
		} catch (Exception e) {
			e.printStackTrace();
			notifyResult(observer, "SCU-0003");
			return;
		}

		// A null token sends the call through loginForVerify, which comes back here through
		// message 2 only if login succeeds.
		if (getLoginToken() == null) {
			loginForVerify("createOrder", args, observer);

		} else {
			try {
				String payPackage = findPaymentPackage(mContext);
				// getIdentifier takes a fully qualified "package:string/name"; if the string is
				// missing it returns 0, getString throws, and the catch below reports SCU-0003.
				showProgress(resources.getString(resources.getIdentifier(payPackage
						+ ":string/pay_wait", null, null)));
				new Thread() {
					public void run() {
						// Locks on whatever mContext holds when the thread starts, so order and
						// verify tasks for the same context run one at a time.
						synchronized (mContext) {
							try {
								PayTask.createOrder(mContext, args, observer);
								Message msg = new Message();
								msg.what = 1;
								mHandler.sendMessage(msg);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}.start();

			} catch (Exception e) {
				Log.e(TAG, e.toString());
				notifyResult(observer, "SCU-0003");
			}

		}

	}

	/**
	 * Mirrors createOrder with the verifypay_wait text and PayTask.verifyPay; its login action,
	 * queryPayInfo, re-enters here through message 3.
	 */
	public static void verifyPay(final Context context, final String args,
			final IPayObserver observer) {
		mContext = context;
		Resources resources = null;

		try {
			String payPackage = findPaymentPackage(mContext);
			resources = context.getPackageManager().getResourcesForApplication(payPackage);
		} catch (Exception e) {
			e.printStackTrace();
			notifyResult(observer, "SCU-0003");
			return;
		}

		if (getLoginToken() == null) {
			loginForVerify("queryPayInfo", args, observer);

		} else {
			try {
				String payPackage = findPaymentPackage(mContext);
				showProgress(resources.getString(resources.getIdentifier(payPackage
						+ ":string/verifypay_wait", null, null)));
				new Thread() {
					public void run() {
						synchronized (mContext) {
							try {
								PayTask.verifyPay(mContext, args, observer);
								Message msg = new Message();
								msg.what = 1;
								mHandler.sendMessage(msg);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}.start();

			} catch (Exception e) {
				Log.e(TAG, e.toString());
				notifyResult(observer, "SCU-0003");
			}

		}

	}

	/**
	 * Needs no payment resources, only the connected pay service: SCU-0002 if it is missing, login
	 * through loginAndDispatch (re-entering via message 4) without a token, SCU-0003 if the remote
	 * call fails.
	 */
	public static void pay(final Context context, final String args, final IPayObserver observer) {
		mContext = context;

		if ((payConnection == null) || (payService == null)) {
			Log.i(TAG, "pay --> ServiceConnection is no Connection");
			notifyResult(observer, "SCU-0002");

		} else if (getLoginToken() == null) {
			loginAndDispatch("pay", args, observer);

		} else {
			try {
				payService.pay(args, observer);
			} catch (RemoteException e) {
				Log.e(TAG, e.toString());
				notifyResult(observer, "SCU-0003");
			}

		}

	}

	/**
	 * True only when both connections have delivered their binders and neither has since been
	 * unbound or disconnected.
	 */
	public static boolean isServiceBound() {
		return payService != null && internalService != null;
	}

	/**
	 * One-shot signal: onReady runs when both services are connected, or when both are gone.
	 */
	public interface PayCallback {
		void onReady();
	}

	/**
	 * Each is cleared after firing, so a registered callback runs at most once.
	 */
	private static PayCallback bindCallback = null;
	private static PayCallback unbindCallback = null;

	/**
	 * Only whichever of the two connections arrives second finds both services set and fires
	 * bindCallback.
	 */
	private static ServiceConnection payConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder service) {
			Log.i(TAG, "start pay ServiceConnection");
			payService = IPayService.Stub.asInterface(service);
			if (payService != null && internalService != null) {
				if (bindCallback != null) {
					bindCallback.onReady();
				}
				bindCallback = null;
			}
		}

		// Fires unbindCallback only if the internal service is also already gone.
		public void onServiceDisconnected(ComponentName className) {
			payService = null;
			if (payService == null && internalService == null) {
				if (unbindCallback != null) {
					unbindCallback.onReady();
				}
				unbindCallback = null;
			}
		}
	};

	private static ServiceConnection internalConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder service) {
			Log.i(TAG, "start order ServiceConnection");
			internalService = IInternalPayService.Stub.asInterface(service);
			if (payService != null && internalService != null) {
				if (bindCallback != null) {
					bindCallback.onReady();
				}
				bindCallback = null;
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			internalService = null;
			if (payService == null && internalService == null) {
				if (unbindCallback != null) {
					unbindCallback.onReady();
				}
				unbindCallback = null;
			}
		}
	};

	/**
	 * The action is the AIDL interface's fully qualified name, and setting the package makes the
	 * intent explicit, which Android requires for service intents from API 21 on.
	 */
	private static Intent serviceIntent(Context context, String action) {
		Intent intent = new Intent(action);
		intent.setPackage(findPaymentPackage(context));
		return intent;
	}

	/**
	 * Binds only the services not yet connected, so repeated calls do not bind twice.
	 */
	public synchronized static void bindServices(Context context) {
		if (context != null && internalService == null) {
			context.bindService(serviceIntent(context, IInternalPayService.class.getName()),
					internalConnection, Context.BIND_AUTO_CREATE);
		}
		if (context != null && payService == null) {
			context.bindService(serviceIntent(context, IPayService.class.getName()), payConnection,
					Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * If both services are already connected, the callback runs at once on the calling thread.
	 * Otherwise it is stored, and a second call before connection replaces it.
	 */
	public synchronized static void bindServicesWithCallback(final Context context,
			final PayCallback callback) {
		if (payService != null && internalService != null) {
			if (callback != null) {
				callback.onReady();
			}
			return;
		}
		bindCallback = callback;
		if (context != null && internalService == null) {
			context.bindService(serviceIntent(context, IInternalPayService.class.getName()),
					internalConnection, Context.BIND_AUTO_CREATE);
		}
		if (context != null && payService == null) {
			context.bindService(serviceIntent(context, IPayService.class.getName()), payConnection,
					Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * Android does not call onServiceDisconnected for an explicit unbindService, so the references
	 * are cleared here by hand.
	 */
	public synchronized static void unbindServices(Context context) {
		if (context != null && internalService != null) {
			context.unbindService(internalConnection);
			internalService = null;
		}
		if (context != null && payService != null) {
			context.unbindService(payConnection);
			payService = null;
		}
	}

	/**
	 * The callback runs directly at the end, because unbinding does not trigger
	 * onServiceDisconnected. With a null context the fields stay set and the callback stays
	 * stored.
	 */
	public synchronized static void unbindServicesWithCallback(final Context context,
			final PayCallback callback) {
		if (payService == null && internalService == null) {
			if (callback != null) {
				callback.onReady();
			}
			return;
		}
		unbindCallback = callback;
		if (context != null && internalService != null) {
			context.unbindService(internalConnection);
			internalService = null;
		}
		if (context != null && payService != null) {
			context.unbindService(payConnection);
			payService = null;
		}
		if (payService == null && internalService == null) {
			if (unbindCallback != null) {
				unbindCallback.onReady();
			}
			unbindCallback = null;
		}
	}

	// Uses the payment app's package when it is installed, otherwise the push engine's.
	private static String findPaymentPackage(Context context) {

		PackageManager packageManager = context.getPackageManager();
		// Scans every installed package, with signatures requested though only names are read, and
		// runs twice per createOrder or verifyPay call.
		List<PackageInfo> pinfo = packageManager
				.getInstalledPackages(PackageManager.GET_SIGNATURES);
		boolean isFindPayment = false;

		for (Iterator<PackageInfo> it = pinfo.iterator(); it.hasNext();) {
			String p = it.next().packageName;
			if (p.equals(PAYMENT_PACKAGE)) {

				isFindPayment = true;
				continue;
			}
			if (p.equals(PAYMENT_PACKAGE)) {
				break;
			}

		}

		return isFindPayment ? PAYMENT_PACKAGE : PUSH_ENGINE_PACKAGE;

	}

	/**
	 * Replaces the shared dialog reference, so mHandler dismisses only the newest dialog. A
	 * ProgressDialog needs an Activity context; an application context makes show() fail. It ends
	 * up not cancelable.
	 */
	private static void showProgress(String msg) {

		progressDialog = new ProgressDialog(mContext);
		progressDialog.setMessage(msg);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		progressDialog.show();
		progressDialog.setCancelable(false);

	}

}
