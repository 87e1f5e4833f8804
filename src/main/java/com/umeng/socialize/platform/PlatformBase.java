/*
 * Abstract base for one share platform adapter, holding the state and default behaviour that
 * concrete platforms build on. attach records the application context from ContextHolder, the auth
 * callback and, when passed an Activity, a weak reference to it; setInfo supplies the platform
 * configuration, read through getInfoOrDefault. Subclasses must implement authorize, while the
 * lifecycle hooks (share start and end, activity result, resume, release) do nothing here and the
 * capability checks answer true. The fallback methods replace a null listener with one that only
 * logs, and normalizeGender maps raw profile gender values onto the shared male and female
 * constants.
 */
package com.umeng.socialize.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.model.GenderValues;
import com.umeng.socialize.model.SharePlatform;
import com.umeng.socialize.tools.ContextHolder;
import com.umeng.socialize.tools.SdkLog;
import com.umeng.socialize.PlatformInfo;
import com.umeng.socialize.ShareCompleteListener;
import com.umeng.socialize.ShareContent;
import com.umeng.socialize.ShareListener;
import com.umeng.socialize.SocialConfig;

import java.lang.ref.WeakReference;
import java.util.Map;

public abstract class PlatformBase {

    /**
     * Weak so the adapter does not keep an Activity alive; stays null unless attach receives an
     * Activity.
     */
    protected WeakReference<Activity> activityRef;

    /**
     * Null until setInfo is called; read it through getInfoOrDefault to avoid handling null.
     */
    protected PlatformInfo info;

    protected static final String KEY_ACCESS_TOKEN_FIELD = "accessToken";
    protected static final String KEY_REFRESH_TOKEN_CAMEL = "refreshToken";
    protected static final String KEY_REFRESH_TOKEN = "refresh_token";
    protected static final String KEY_EXPIRATION = "expiration";
    protected static final String KEY_EXPIRES_IN = "expires_in";
    protected static final String KEY_ICON_URL = "iconurl";
    protected static final String KEY_GENDER = "gender";
    protected static final String KEY_PROVINCE = "province";
    protected static final String KEY_ACCESS_SECRET = "access_secret";
    protected static final String KEY_OPENID = "openid";
    protected static final String KEY_UNIONID = "unionid";
    protected static final String KEY_USID = "usid";
    protected static final String KEY_JSON = "json";
    protected static final String KEY_FIRST_NAME = "first_name";
    protected static final String KEY_LAST_NAME = "last_name";
    protected static final String ID = "id";
    protected static final String NAME = "name";
    protected static final String MIDDLE_NAME = "middle_name";
    protected static final String EMAIL = "email";
    protected static final String COUNTRY = "country";
    protected static final String REGION = "region";
    protected static final String CITY = "city";
    protected static final String KEY_ACCESS_TOKEN = "access_token";
    protected static final String KEY_UID = "uid";
    @Deprecated
    protected static final String KEY_SCREEN_NAME = "screen_name";
    @Deprecated
    protected static final String KEY_PROFILE_IMAGE_URL = "profile_image_url";

    private Context mContext = null;
    private SocialConfig.AuthCallback authCallback = null;


    public PlatformBase() {
    }


    protected int flags = 32768;


    public void attach(Context context, SocialConfig.AuthCallback authCallback) {
        // The stored context comes from ContextHolder, not from the argument; the argument is only
        // checked for being an Activity.
        this.mContext = ContextHolder.getContext();
        this.authCallback = authCallback;

        if (context instanceof Activity) {
            activityRef = new WeakReference<>((Activity) context);
        }
    }

    final public void setInfo(PlatformInfo info) {
        this.info = info;
    }

    public abstract boolean authorize(ShareContent content, final ShareListener shareListener);


    /**
     * Returns the given listener unchanged when non-null, otherwise a listener that ignores
     * onStart and only logs the other three events, so callers can invoke it without null checks.
     */
    public ShareListener fallbackAuthListener(final ShareListener shareListener) {
        return shareListener != null ? shareListener : new ShareListener() {
            @Override
            public void onStart(SharePlatform platform) {

            }

            @Override
            public void onError(SharePlatform platform, Throwable errMsg) {
                SdkLog.log("onError---> sharelistener = null");
            }

            @Override
            public void onCancel(SharePlatform platform) {
                SdkLog.log("onCancel---> sharelistener = null");
            }

            @Override
            public void onResult(SharePlatform platform) {
                SdkLog.log("onResult---> sharelistener = null");
            }
        };
    }

    public void onShareStart(ShareCompleteListener shareCompleteListener) {

    }

    public void logPlatformInfo(ShareCompleteListener shareCompleteListener) {
        SdkLog.d("\'getPlatformInfo\', it works!");
    }


    public void onShareEnd(ShareCompleteListener shareCompleteListener) {

    }

    public void setListener(ShareCompleteListener listener) {
    }

    /**
     * Same pattern as fallbackAuthListener for completion listeners: a non-null listener is
     * returned as is, a null one is replaced by a logging-only listener.
     */
    public ShareCompleteListener fallbackShareListener(ShareCompleteListener shareListener) {
        return shareListener != null ? shareListener : new ShareCompleteListener() {
            @Override
            public void onStart(SharePlatform platform) {

            }

            @Override
            public void onError(SharePlatform platform, int stCode, Throwable errMsg) {
                SdkLog.log("onError---> sharelistener = null");
            }

            @Override
            public void onComplete(SharePlatform platform, int stCode, Map<String, String> data) {
                SdkLog.log("onComplete---> sharelistener = null");
            }

            @Override
            public void onCancel(SharePlatform platform, int stCode) {
                SdkLog.log("onCancel---> sharelistener = null");
            }
        };
    }


    /**
     * Matching is exact and case-sensitive: "m", "1" or "男" give MALE, "f", "0" or "女" give
     * FEMALE, and any other string comes back unchanged, so "M" stays "M". Integers 1 and 0 map
     * the same way, Integer 2 gives "2", other types give toString(), and null gives "".
     */
    public String normalizeGender(Object value) {

        if (value == null) {
            return "";
        }
        String male = GenderValues.MALE;
        String female = GenderValues.FEMALE;

        if (value instanceof String) {
            if (value.equals("m") || value.equals("1") || value.equals("男")) {
                return male;
            } else if (value.equals("f") || value.equals("0") || value.equals("女")) {
                return female;
            } else {
                return value.toString();
            }
        } else if (value instanceof Integer) {
            Integer num = (Integer) value;
            if (num == 1) {
                return male;
            } else if (num == 0) {
                return female;
            } else {
                return value.toString();
            }
        } else {
            return value.toString();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public Context getContext() {
        return mContext;
    }

    public SocialConfig.AuthCallback getAuthCallback() {
        return authCallback;
    }


    /**
     * Logs an error and still returns true, so a platform that does not override this is treated
     * as installed.
     */
    public boolean checkInstalled() {
        SdkLog.e("该平台不支持查询安装");
        return true;
    }

    public boolean isShareSupported() {
        return true;
    }

    public boolean checkSdkSupport() {
        SdkLog.e("该平台不支持查询sdk支持");
        return true;
    }

    public String getVersion() {
        return "";
    }

    public boolean supportsShareEdit() {
        return false;
    }

    /**
     * One instance shared by every adapter, so changes made to it through getInfoOrDefault are
     * seen by all adapters that have no info of their own.
     */
    private static final PlatformInfo defaultInfo = new PlatformInfo();

    protected final PlatformInfo getInfoOrDefault() {
        return info == null ? defaultInfo : info;
    }

    /**
     * Returns 0 unless overridden.
     */
    public int getPlatformId() {
        return 0;
    }

    public void onResume() {

    }

    /**
     * Like the other capability checks, logs that the query is unsupported and answers true.
     */
    public boolean checkAuthSupport() {
        SdkLog.e("该平台不支持查询是否授权");
        return true;
    }

    public void release() {

    }
}
