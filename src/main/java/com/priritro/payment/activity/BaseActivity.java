/*
 * Serves as the shared base activity for the payment screens. In onCreate it removes the title
 * bar, builds the helper, controller and session store that subclasses use, disables the keyguard,
 * prepares a screen wake lock and caches the display size in public fields. The wake lock is held
 * only between onResume and onPause, so the screen stays on while the activity is visible.
 * showDialog and dismissDialog control one loading dialog, and onDestroy dismisses it as well.
 */
package com.priritro.payment.activity;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;

import com.priritro.payment.R;
import com.priritro.payment.common.ActivityController;
import com.priritro.payment.common.ActivityHelper;
import com.priritro.payment.util.DialogUtils;
import com.priritro.app.manager.SessionStore;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalBitmap;

public class BaseActivity extends FinalActivity {

	public ActivityHelper activityHelper;

	public ActivityController activityController;

	public SessionStore paymentManager;

	private Dialog loadingDialog; // 等待对话框

	private WakeLock mWakeLock;
	// 屏幕宽高信息
	public int width;
	public int height;
	public float density;
	public int densityDpi;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before content is added, so subclasses
		// must call setContentView only after super.onCreate returns.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		activityHelper = new ActivityHelper(this);
		activityController = new ActivityController(this);
		paymentManager = new SessionStore(this);

		// mWakeLock must be created here because onResume dereferences it without a null check.
		initWakeLock();
		initDisplayMetrics();
	}

	private void initWakeLock() {
		// 得到键盘锁管理器对象
		KeyguardManager km = (KeyguardManager) BaseActivity.this
				.getSystemService(BaseActivity.this.KEYGUARD_SERVICE);
		KeyguardLock kl = km.newKeyguardLock("KeyguardLock");
		// 解锁
		kl.disableKeyguard();

		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// WakeLock的Flags
		int flags = PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE
				| PowerManager.SCREEN_DIM_WAKE_LOCK;
		// 获取WakeLock
		mWakeLock = powerManager.newWakeLock(flags, "SimpleTimer");
	}

	/**
	 * Empty hook that subclasses override to receive a message string.
	 */
	public void onMessage(String info) {
	}

	/**
	 * Each call builds a new dialog and replaces the stored reference, so dismissDialog reaches
	 * only the most recent one.
	 */
	public void showDialog() {
		loadingDialog = DialogUtils.createLoadingDialog(this,
				getString(R.string.request_data), true);
		loadingDialog.show();
	}

	public void dismissDialog() {
		// The null check covers a dismiss that happens before showDialog was ever called.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	public void loadImage(View view,String url) {
		FinalBitmap.create(BaseActivity.this).display(view,url);
	}

	public void loadImage(View view,String url,int defaultsrc,int errosrc){
		FinalBitmap.create(BaseActivity.this).display(view, url, defaultsrc, errosrc);
	}


	/**
	 * Values are in raw pixels; for example, a density of 2.0 corresponds to a densityDpi of 320.
	 */
	public void initDisplayMetrics() {
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
		density = dm.density;
		densityDpi = dm.densityDpi;
	}


	@Override
	protected void onResume() {
		super.onResume();
		mWakeLock.acquire();
	}


	@Override
	protected void onPause() {
		super.onPause();
		// Releasing a lock that is not held throws, so the release is guarded.
		if (mWakeLock.isHeld()) {
			mWakeLock.release();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the dialog from staying attached to the window of a destroyed
		// activity.
		dismissDialog();
	}
}
