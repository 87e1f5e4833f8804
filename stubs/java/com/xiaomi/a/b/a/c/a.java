package com.xiaomi.a.b.a.c;

/**
 * Stand-in for the XiaoMi TV pay SDK's payment result (not served; the app uses it under this
 * name). The app reads nothing from it.
 */
public class a {
}
