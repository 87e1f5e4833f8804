package com.obrilor.sdk.account;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.obrilor.sdk.api.Account;
import com.obrilor.sdk.api.callback.PayStatusCallback;
import com.obrilor.sdk.callback.FunLoginCallback;
import com.obrilor.sdk.callback.FunLoginCallback2;
import com.obrilor.sdk.internal.Callback;
import com.obrilor.sdk.internal.ChannelSession;
import com.obrilor.sdk.internal.MacUserManager;
import com.obrilor.sdk.internal.SdkConstants;
import com.obrilor.sdk.internal.UserAccountManager;
import com.obrilor.sdk.internal.http.request.LoginRequest2;
import com.obrilor.sdk.internal.http.response.Common2Response;
import com.obrilor.sdk.internal.http.response.LoginResponse;
import com.obrilor.sdk.internal.task.TaskManager;
import com.obrilor.sdk.internal.ui.BaseActivity;
import com.obrilor.sdk.util.DeviceUtils;

/**
 * SDK 入口：账号登录与支付。
 *
 * init readies the SDK (context, the device's MAC, the account store) and answers with the device
 * account's user id, which it asks the account server for when none is kept yet. Every request
 * that is signed needs the app key, which is asked for once, before the first such request.
 * Callbacks come on the SDK's worker threads. A payment's result is never decided here: the pay
 * screen only shows the order's QR code, and the app reports the result it got from its own
 * server through notifyPayResult.
 */
public class ConfigManager {

    private static ConfigManager instance;

    private Context context;
    private boolean debug;
    private String appKey;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ConfigManager() {
    }

    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean testIsDebug() {
        return debug;
    }

    /** Accounts are kept in the SDK's own preferences, not in the shared system settings. */
    public boolean isAccountPrefsEnabled() {
        return true;
    }

    public void init(Context context, final FunLoginCallback callback) {
        this.context = context.getApplicationContext();
        TaskManager.getInstance().setContext(this.context);
        DeviceUtils.getMacAddress(this.context);
        UserAccountManager.INSTANCE.upgradeStorage(this.context);

        final String deviceUserId = MacUserManager.INSTANCE.getMacAccountId(this.context);
        if (!TextUtils.isEmpty(deviceUserId)) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(deviceUserId);
                }
            });
            return;
        }
        // The device account is asked for by the device's MAC; the answer is kept by
        // MacUserManager, and its user id comes back as the response's message.
        TaskManager.getInstance().refreshAccounts(new Callback<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse response) {
                callback.onSuccess(response.getRetMsg());
            }

            @Override
            public void onError(int errorCode, String message) {
                callback.onFailure(errorCode, message);
            }
        });
    }

    /** The default account kept on this device, else the latest named one, else null. */
    public AccountInfo getAccountInfo() {
        AccountInfo account = UserAccountManager.INSTANCE.getDefaultAccount(context);
        if (account == null) {
            account = UserAccountManager.INSTANCE.getLatestAccount(context);
        }
        return account;
    }

    /** Signs in with the device (MAC) account, registering it on first use. */
    public void login(final FunLoginCallback2 callback) {
        withAppKey(new Runnable() {
            @Override
            public void run() {
                TaskManager.getInstance().getAccountToken(new LoginRequest2(null, null, null),
                        loginCallback(callback));
            }
        }, loginFailure(callback));
    }

    /**
     * silent: signs in with the token kept for the account. Otherwise the sign-in screen opens
     * (phone number and password), with the account's name filled in.
     */
    public void loginWithAccount(final AccountInfo account, final FunLoginCallback2 callback, boolean silent) {
        if (silent) {
            withAppKey(new Runnable() {
                @Override
                public void run() {
                    TaskManager.getInstance().getAccountSession(
                            UserAccountManager.INSTANCE.getAccountSession(context, account),
                            loginCallback(callback));
                }
            }, loginFailure(callback));
            return;
        }
        ChannelSession.INSTANCE.setListener(callback);
        startScreen(new Intent(context, BaseActivity.class)
                .putExtra(BaseActivity.EXTRA_EMPTY, BaseActivity.TYPE_LOGIN)
                .putExtra(BaseActivity.EXTRA_PHONE, account != null ? account.getAccountName() : null));
    }

    /** Pays an order as the signed-in account: the pay screen shows a QR code per pay gateway. */
    public void pay(Account order, PayStatusCallback callback) {
        startPay(order, callback, true);
    }

    /** Pays an order without an account. */
    public void payAsGuest(Account order, PayStatusCallback callback) {
        startPay(order, callback, false);
    }

    /** The result the app got from its own server: the pay screen closes. */
    public void notifyPayResult(boolean paid) {
        context.sendBroadcast(new Intent(SdkConstants.ACTION_PAY_COMPLETED).putExtra("result", paid));
    }

    private void startPay(final Account order, final PayStatusCallback callback, final boolean accountPay) {
        withAppKey(new Runnable() {
            @Override
            public void run() {
                ChannelSession.INSTANCE.setComponents(callback, order, null);
                startScreen(new Intent(context, BaseActivity.class)
                        .putExtra(BaseActivity.EXTRA_EMPTY, BaseActivity.TYPE_PAY)
                        .putExtra(BaseActivity.EXTRA_DATA, order)
                        .putExtra("isAccountPay", accountPay));
            }
        }, new Failure() {
            @Override
            public void onError(int errorCode, String message) {
                callback.reportError(errorCode, message);
            }
        });
    }

    private void startScreen(final Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                context.startActivity(intent);
            }
        });
    }

    /** A request's failure before it is sent. */
    private interface Failure {
        void onError(int errorCode, String message);
    }

    private static Failure loginFailure(final FunLoginCallback2 callback) {
        return new Failure() {
            @Override
            public void onError(int errorCode, String message) {
                callback.onLoginFailure(errorCode, message);
            }
        };
    }

    /** Runs a signed request, asking the server for the app key first when there is none yet. */
    private void withAppKey(final Runnable request, final Failure failure) {
        if (!TextUtils.isEmpty(appKey)) {
            request.run();
            return;
        }
        TaskManager.getInstance().listAccounts(new Callback<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse response) {
                appKey = response.getData();
                TaskManager.getInstance().setAppKey(appKey);
                request.run();
            }

            @Override
            public void onError(int errorCode, String message) {
                failure.onError(errorCode, message);
            }
        });
    }

    private static Callback<Common2Response> loginCallback(final FunLoginCallback2 callback) {
        return new Callback<Common2Response>() {
            @Override
            public void onSuccess(Common2Response response) {
                callback.onLoginSuccess(new FunLoginListener(response.getFunUserName(),
                        response.getFunUserType(), response.getGameLoginId(), response.getGamePwd()));
            }

            @Override
            public void onError(int errorCode, String message) {
                callback.onLoginFailure(errorCode, message);
            }
        };
    }
}
