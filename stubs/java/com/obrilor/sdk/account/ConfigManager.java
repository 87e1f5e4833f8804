package com.obrilor.sdk.account;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obrilor.sdk.account.callback.FunLoginCallback;
import com.obrilor.sdk.account.callback.FunLoginCallback2;
import com.obrilor.sdk.api.Account;
import com.obrilor.sdk.api.callback.PayStatusCallback;

/**
 * Stand-in for the Fun (obrilor) account and pay SDK's manager, whose own facade is not in the
 * repo. There is no Fun account service here: init never answers (the screens answer an init
 * failure by starting init again, so a failure would loop), no account is stored, and sign-in and
 * payment answer failure. Nothing is ever paid; a payment is only ever confirmed by the app's own
 * server poll.
 */
public class ConfigManager {

    private static ConfigManager instance;

    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    public void setDebug(boolean debug) {
    }

    public void init(Context context, FunLoginCallback callback) {
    }

    /** The stored account, or null when there is none. */
    public AccountInfo getAccountInfo() {
        return null;
    }

    /** Sign in with the device (guest) account. */
    public void login(FunLoginCallback2 callback) {
        answerLoginFailure(callback);
    }

    /** Sign in with a Fun account; silent uses the stored one, else the sign-in screen. */
    public void loginWithAccount(AccountInfo account, FunLoginCallback2 callback, boolean silent) {
        answerLoginFailure(callback);
    }

    /** Pay an order as the signed-in account. */
    public void pay(Account order, PayStatusCallback callback) {
        answerPayFailure(callback);
    }

    /** Pay an order without an account. */
    public void payAsGuest(Account order, PayStatusCallback callback) {
        answerPayFailure(callback);
    }

    /** Pass on the result of the app's own server poll to the pay screen. */
    public void notifyPayResult(boolean paid) {
    }

    private void answerLoginFailure(final FunLoginCallback2 callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onLoginFailure(-1, "Fun account service not available");
            }
        });
    }

    private void answerPayFailure(final PayStatusCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.reportError(-1, "Fun pay service not available");
            }
        });
    }
}
