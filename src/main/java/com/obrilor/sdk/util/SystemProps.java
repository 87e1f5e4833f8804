/*
 * Reads an Android system property by reflectively calling the hidden
 * android.os.SystemProperties.get(name, default), passing "unknown" as that default.
 */
package com.obrilor.sdk.util;

import java.lang.reflect.Method;

public class SystemProps {
	public static String getSystemProperty(String propName) {
        // This single space is returned unchanged when the class or method cannot be reached or
        // invoked, because both catch blocks swallow the error.
        String value = " ";
        try {
            try {
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getDeclaredMethod("get", new Class<?>[]{
                        String.class,
                        String.class
                });
                Object instance = c.newInstance();
                value = (String) get.invoke(instance, new Object[]{
                        propName,
                        "unknown"
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch(Throwable e) {
        	// 其他错误时返回默认值
        }
        return value;
    }
}
