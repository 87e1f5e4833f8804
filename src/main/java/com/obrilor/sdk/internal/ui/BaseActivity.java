/*
 * Hosts one fragment container for the login and pay screens. onCreate decorates the root layout
 * with a background and corner images taken from ChannelSession. It then adds a LoginFragment or
 * PayQrCodeFragment according to the launching intent's type extra, and registers a receiver for
 * the pay-completed broadcast. currentFragment records the last fragment added or replaced, and
 * the menu and back key handling branches on it. Fragments call back into showLoading,
 * replaceFragment and showPayFragment. onDestroy unregisters the receiver, releases the pay
 * fragment and the shared ChannelSession, and dismisses any loading dialog.
 */
package com.obrilor.sdk.internal.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obrilor.sdk.account1.R;
import com.obrilor.sdk.internal.ChannelSession;
import com.obrilor.sdk.internal.ui.widget.LoadingDialog;
import com.obrilor.sdk.api.Account;

public class BaseActivity extends FragmentActivity {
    private static final String TAG = "BaseActivity";
    /**
     * Key of the serializable Account extra that carries the pay data.
     */
    public static final String EXTRA_DATA = "data";
    public static final String EXTRA_EMPTY = "";
    public static final String TYPE_PAY = "pay";
    public static final String TYPE_LOGIN = "login";
    public static final String EXTRA_PHONE = "phone";

    /**
     * Set only on the pay path or on recreation, so for a login launch it stays null and
     * showPayFragment hands null to PayQrCodeFragment.
     */
    private Account payData;
    private String phoneNumber;
    /**
     * Updated by addFragment, replaceFragment and the recreation lookup; removeFragment leaves it
     * unchanged.
     */
    private Fragment currentFragment;
    private PayCompletedReceiver payReceiver;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_fragment);

        // Must run after setContentView, because setCornerImages looks up base_container in the
        // layout that was just set.
        setCornerImages(
                ChannelSession.INSTANCE.getViewX(),
                ChannelSession.INSTANCE.getViewY(),
                ChannelSession.INSTANCE.getViewWidth(),
                ChannelSession.INSTANCE.getViewHeight(),
                ChannelSession.INSTANCE.getViewPadding());

        Intent intent = getIntent();
        String type = intent.getStringExtra(EXTRA_EMPTY);
        phoneNumber = intent.getStringExtra(EXTRA_PHONE);

        // The fragment manager restores the shown fragment on recreation, so nothing is added
        // here; adding one would stack a second fragment in the container.
        if (savedInstanceState != null) {
            // Recreated: the system has restored the fragment that was shown.
            currentFragment = getSupportFragmentManager().findFragmentById(R.id.base_fragment_container);
            payData = (Account) intent.getSerializableExtra(EXTRA_DATA);
        } else if (TYPE_LOGIN.equalsIgnoreCase(type)) {
            Fragment fragment = new LoginFragment(phoneNumber);
            addFragment(fragment);
        } else if (TYPE_PAY.equalsIgnoreCase(type)) {
            payData = (Account) intent.getSerializableExtra(EXTRA_DATA);
            Fragment fragment = new PayQrCodeFragment(payData);
            addFragment(fragment);
        }

        // Runs on every path, including recreation, so the activity can finish whenever a
        // pay-completed broadcast arrives.
        registerPayReceiver();
    }

    /**
     * Uses add rather than replace, so the current fragment stays in the container beneath the new
     * pay fragment.
     */
    public void showPayFragment() {
        Fragment fragment = new PayQrCodeFragment(payData);
        addFragment(fragment);
    }

    /**
     * Any existing dialog is always dismissed first, so at most one is held; passing false only
     * dismisses it.
     */
    protected void showLoading(boolean flag){
        if(loadingDialog != null){
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if(flag){
            loadingDialog = new LoadingDialog(this);
            loadingDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterPayReceiver();

        if (currentFragment instanceof PayQrCodeFragment) {
            ((PayQrCodeFragment) currentFragment).release();
        }

        // The session singleton is released together with this activity, so a later launch starts
        // from a released session.
        ChannelSession.INSTANCE.release();
        showLoading(false);
    }

    /**
     * The menu check ignores the event action, so both the press and the release of the menu key
     * call showAgreement while the pay screen is current.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        //菜单键
        if(KeyEvent.KEYCODE_MENU == event.getKeyCode() &&
                currentFragment instanceof PayQrCodeFragment){
            PayQrCodeFragment fragment = (PayQrCodeFragment) currentFragment;
            fragment.showAgreement();
            return true;
        }

        // Back on the pay screen opens the exit dialog, and on PhoneBindAction it returns to a new
        // login screen; both consume the key. Back on LoginFragment reports state 0 and then falls
        // through, so the default back handling still runs.
        if(event.getAction() == KeyEvent.ACTION_DOWN &&
                event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            if(currentFragment instanceof PayQrCodeFragment){
                PayQrCodeFragment fragment = (PayQrCodeFragment) currentFragment;
                fragment.showExitDialog();
                return true;
            }else if(currentFragment instanceof PhoneBindAction){
                replaceFragment(new LoginFragment(phoneNumber));
                return true;
            }else if(currentFragment instanceof LoginFragment){
                if(ChannelSession.INSTANCE.getListener() != null){
                    ChannelSession.INSTANCE.getListener().onStateChanged(0);
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    //======================================================================
    //   Fragment management
    //======================================================================
    protected void addFragment(Fragment fragment) {
        // commit is asynchronous, but currentFragment is set at once, so key handling sees the new
        // fragment before the transaction has run.
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.base_fragment_container, fragment)
                .commit();
        this.currentFragment = fragment;
    }

    /**
     * replace removes every fragment in the container, including any stacked earlier by
     * addFragment or showPayFragment.
     */
    protected void replaceFragment(Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.base_fragment_container, fragment)
                .commit();
        this.currentFragment = fragment;
    }

    /**
     * currentFragment is not cleared, so it can still point at the removed fragment.
     */
    protected void removeFragment(Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .remove(fragment)
                .commit();
    }

    //======================================================================
    //   Pay Completed Receiver
    //======================================================================
    private void registerPayReceiver() {
        // Unregistering first means a repeated call never leaves an earlier receiver registered.
        unregisterPayReceiver();

        this.payReceiver = new PayCompletedReceiver();

        IntentFilter intentFilter = new IntentFilter();
        // Only broadcasts with exactly this action string reach the receiver.
        intentFilter.addAction("com.obrilor.sdk.ACTION_PAY_COMPLETED");
        registerReceiver(payReceiver, intentFilter);
    }

    private void unregisterPayReceiver() {
        if (payReceiver != null) {
            unregisterReceiver(payReceiver);
            payReceiver = null;
        }
    }

    /**
     * Reads the "result" extra, which defaults to false when missing, to pick the success or
     * failure string. The string is only logged, not shown. The activity finishes in either case.
     */
    private class PayCompletedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                Log.i(TAG, "mReceiver.onReceive(), ntent == null");
                return;
            }

            if ("com.obrilor.sdk.ACTION_PAY_COMPLETED".equals(intent.getAction())) {
                boolean payResult = intent.getBooleanExtra("result", false);
                String toastMsg = context.getString(payResult ? R.string.toast_pay_success
                        : R.string.toast_pay_failed);
                Log.i(TAG, "action=" + intent.getAction() + toastMsg);
                finish();
            }
        }
    }

    /**
     * A background id of zero or less falls back to R.color.activity_bg. The top corners are added
     * for ids of zero or more, and zero maps to R.drawable.left or R.drawable.right. The bottom
     * corners are added only for positive ids. For example, idLeftTop 0 shows R.drawable.left and
     * -1 shows nothing, while idLeftBottom 0 shows nothing.
     */
    protected void setCornerImages(int idBg, int idLeftTop,
                                   int idLeftBottom, int idRightTop, int idRightBottom) {
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.base_container);

        // bg
        relativeLayout.setBackgroundResource(idBg <= 0 ? R.color.activity_bg : idBg);

        // left top
        if (idLeftTop >= 0) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            lp.leftMargin = 0;
            lp.topMargin = 0;
            // RelativeLayout children sit at the top by default, so aligning left is enough to pin
            // this image to the top-left corner.
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            ImageView iv = new ImageView(this);
            iv.setImageResource(idLeftTop <= 0 ? R.drawable.left : idLeftTop);
            relativeLayout.addView(iv, lp);
        }

        // left bottom
        if (idLeftBottom > 0) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = 0;
            lp.bottomMargin = 0;
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            // Both rules are needed to pin the image to the bottom-left corner; without the bottom
            // rule it would sit at the top.
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            ImageView iv = new ImageView(this);
            iv.setImageResource(idLeftBottom <= 0 ? R.drawable.left : idLeftBottom);
            relativeLayout.addView(iv, lp);
        }

        // right top
        if (idRightTop >= 0) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            lp.rightMargin = 0;
            lp.topMargin = 0;
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            ImageView iv = new ImageView(this);
            iv.setImageResource(idRightTop <= 0 ? R.drawable.right : idRightTop);
            relativeLayout.addView(iv, lp);
        }

        // right bottom
        if (idRightBottom > 0) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.rightMargin = 0;
            lp.bottomMargin = 0;
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // Right and bottom alignment together pin this image to the bottom-right corner.
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            ImageView iv = new ImageView(this);
            iv.setImageResource(idRightBottom <= 0 ? R.drawable.right : idRightBottom);

            relativeLayout.addView(iv, lp);
        }
    }
}
