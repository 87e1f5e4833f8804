/*
 * Serves as the base for a platform handler that subclasses extend by implementing a(d_2, i_2) and
 * overriding the default queries and hooks. a(Context, listener) must run first: it fills
 * mContext, cIG and, for an Activity, the weak reference cJa. Until then getContext and Sy return
 * null. Sz, b and e never return null, falling back to a shared holder or to listeners that only
 * log. aM normalizes gender values from different platforms into f.cHy and f.cHx.
 */
package com.umeng.socialize.e;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.b.d;
import com.umeng.socialize.b.f;
import com.umeng.socialize.b_2;
import com.umeng.socialize.d_2;
import com.umeng.socialize.f_2;
import com.umeng.socialize.h_2;
import com.umeng.socialize.i_2;

import java.lang.ref.WeakReference;
import java.util.Map;

public abstract class c {
    /**
     * 公共字段
     */
    protected static final String ID = "id";
    protected static final String NAME = "name";
    protected static final String MIDDLE_NAME = "middle_name";
    protected static final String CITY = "city";
    protected static final String COUNTRY = "country";
    protected static final String REGION = "region";
    protected static final String EMAIL = "email";


    protected static final String cHU = "uid";
    protected static final String cIH = "usid";
    protected static final String cII = "unionid";
    protected static final String cIJ = "openid";
    protected static final String cIK = "accessToken";
    protected static final String cIL = "access_token";
    protected static final String cIM = "refreshToken";
    protected static final String cIN = "refresh_token";
    protected static final String cIO = "expiration";
    protected static final String cIP = "expires_in";
    protected static final String cIQ = "iconurl";
    protected static final String cIR = "gender";
    @Deprecated
    protected static final String cIS = "screen_name";
    @Deprecated
    protected static final String cIT = "profile_image_url";
    protected static final String cIU = "province";
    protected static final String cIV = "access_secret";

    protected static final String cIW = "first_name";
    protected static final String cIX = "last_name";

    protected static final String cIY = "json";


    /**
     * This single instance is shared by all subclasses and is returned by Sz whenever no holder
     * has been set.
     */
    private static final h_2 cJc = new h_2();

    /**
     * Set only when the context passed to a(Context, ...) is an Activity; the weak reference lets
     * the Activity be collected, so get() may return null.
     */
    protected WeakReference<Activity> cJa;

    protected h_2 cJb;

    /**
     * Filled from com.umeng.socialize.i.a.getContext() rather than from the context argument, and
     * null until a(Context, ...) runs.
     */
    private Context mContext = null;

    private b_2.c cIG = null;

    protected int cIZ = 0X8000;


    public boolean SA() {
        return true;
    }

    /**
     * The base versions of SD, SB and SC log an error and still return true, so subclasses that
     * support these queries override them.
     */
    public boolean SD() {
        com.umeng.socialize.i.c.e("该平台不支持查询是否授权");
        return true;
    }


    /**
     * The base SE returns an empty string, SF returns 0 and SG returns false.
     */
    public String SE() {
        return "";
    }


    public int SF() {
        return 0;
    }

    public boolean SB() {
        com.umeng.socialize.i.c.e("该平台不支持查询安装");
        return true;
    }

    public boolean SC() {
        com.umeng.socialize.i.c.e("该平台不支持查询sdk支持");
        return true;
    }

    public boolean SG() {
        return false;
    }

    public b_2.c Sy() {
        return cIG;
    }

    /**
     * Never returns null: falls back to cJc until a(h_2) supplies a holder, and passing null to
     * a(h_2) restores the fallback.
     */
    protected final h_2 Sz() {
        if (cJb == null) {
            return cJc;
        }
        return this.cJb;
    }

    /**
     * The context argument only decides whether cJa is set; mContext comes from the shared
     * application context.
     */
    public void a(Context context, b_2.c listener) {
        mContext = com.umeng.socialize.i.a.getContext();
        cIG = listener;
        if (context instanceof Activity) {
            cJa = new WeakReference<>((Activity) context);
        }
    }

    public void a(f_2 listener) {
    }

    public void release() {
    }

    public final void a(h_2 holder) {
        this.cJb = holder;
    }

    public abstract boolean a(d_2 shareMedia,
                              i_2 shareListener);

    /**
     * 用于处理各个平台的性别标识
     */
    public String aM(Object value) {
        String m = f.cHy;
        String female = f.cHx;
        String gender = "";
        // A null value yields an empty string, not null.
        if (value == null) {
            return gender;
        } else if (value instanceof String) {
            // For example "1" becomes f.cHy and "女" becomes f.cHx, while an unmatched string such
            // as "unknown" is returned unchanged.
            if (value.equals("m") || value.equals("1") || value.equals("男")) {
                gender = m;
            } else if (value.equals("f") || value.equals("0") || value.equals("女")) {
                gender = female;
            } else {
                gender = value.toString();
            }
        } else if (value instanceof Integer) {
            // Integer 1 and 0 map the same way as the strings; other integers, such as 2, become
            // "2".
            Integer userGender = (Integer) value;
            if (userGender == 1) {
                gender = m;
            } else if (userGender == 0) {
                gender = female;
            } else {
                gender = value.toString();
            }
        } else {
            // Other types fall through to toString, so a Long 1L yields "1" rather than the mapped
            // value.
            gender = value.toString();
        }
        return gender;
    }


    /**
     * Returns a non-null listener unchanged; for null it returns a replacement whose error, result
     * and cancel callbacks only log, so callers can invoke it without null checks.
     */
    public i_2 b(i_2 shareListener) {
        if (shareListener != null) {
            return shareListener;
        }
        return new i_2() {
            @Override
            public void a(d info, Throwable t) {
                com.umeng.socialize.i.c.og(
                        "onError---> sharelistener = null");
            }

            // c does nothing at all, not even logging.
            @Override
            public void c(d info) {
            }

            @Override
            public void e(d info) {
                com.umeng.socialize.i.c.og(
                        "onResult---> sharelistener = null");
            }

            @Override
            public void onCancel(d info) {
                com.umeng.socialize.i.c.og(
                        "onCancel---> sharelistener = null");
            }
        };
    }

    /**
     * The base version only logs a debug message and never calls the listener.
     */
    public void d(
            f_2 shareListener) {
        com.umeng.socialize.i.c.d("'getPlatformInfo', it works!");
    }

    /**
     * Follows the same pattern for f_2: a non-null listener comes back unchanged and a null one is
     * replaced by an object whose callbacks only log.
     */
    public f_2 e(f_2 listener) {
        if (listener != null) {
            return listener;
        }
        return new f_2() {

            @Override
            public void c(d platform) {
            }

            @Override
            public void a(d platform, int action, Map<String, String> err) {
                com.umeng.socialize.i.c.og(
                        "onComplete---> sharelistener = null");
            }

            @Override
            public void a(d platform, int status, Throwable err) {
                com.umeng.socialize.i.c.og(
                        "onError---> sharelistener = null");
            }

            @Override
            public void onCancel(d platform, int action) {
                com.umeng.socialize.i.c.og(
                        "onCancel---> sharelistener = null");
            }
        };
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * These listener hooks and the resume and activity-result callbacks are empty in the base
     * class, so a platform that needs them must override them.
     */
    public void b(f_2 uiListener) {
    }

    public void c(f_2 listener) {
    }


    public void onResume() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

}
