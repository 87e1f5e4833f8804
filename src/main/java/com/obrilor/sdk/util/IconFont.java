/*
 * Loads the icon font from iconfont.ttf in the app's files directory, after asking DeviceUtils to
 * place it there, and caches the Typeface in a static field.
 */
package com.obrilor.sdk.util;

import android.content.Context;
import android.graphics.Typeface;

import java.io.File;

public class IconFont {

    public static final String ICON_CODE_B = "\ue6fc";
    public static final String ICON_CODE_A = "\ue7f4";
    public static Typeface typeface;

    public static Typeface getTypeface(Context context) {
        DeviceUtils.copyIconFontIfAbsent(context);
        if (typeface == null) {
            typeface = Typeface.createFromFile(new File(context.getFilesDir(), "iconfont.ttf"));
        }
        return typeface;
    }
}
