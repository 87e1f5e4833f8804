package com.xiaomi.a.b.a.d;

/**
 * Stand-in for the XiaoMi TV pay SDK's payment callback (not served; the app uses it under this
 * name).
 */
public interface a {

    /** Paid. */
    void a(com.xiaomi.a.b.a.c.a result);

    void onError(int code, String message);
}
