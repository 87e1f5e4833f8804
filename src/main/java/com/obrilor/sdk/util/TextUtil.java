package com.obrilor.sdk.util;

import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 字符串处理工具
 */
public class TextUtil {

    /**
     * Null, "", whitespace-only and the exact text "null" all count as empty; "NULL" or " null "
     * do not.
     */
    public static boolean isEmpty(String str) {
        if (TextUtils.isEmpty(str) || (null != str && "".equals(str.trim())) || (null != str && "null".equals(str))) {
            return true;
        }
        return false;
    }

    /**
     * 获取文字的宽度
     * @param text
     * @param fontSize
     * @return
     */
    public static int measureTextWidth(String text, float fontSize) {
        // getTextBounds gives the tight box of the drawn glyphs, which can differ from
        // Paint.measureText. A null text throws.
        Paint paint = new Paint();
        paint.setTextSize(fontSize);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.width();
    }

    /**
     * 获取文字的宽度 (dp)
     * @param text
     * @param fontSize
     * @param metrics
     * @return
     */
    public static int measureTextWidthDp(String text, float fontSize, DisplayMetrics metrics) {
        Paint paint = new Paint();
        // Converts dp to px, e.g. 14 dp at density 2.0 gives 28.5 px. The returned width is in
        // pixels.
        float px = fontSize * metrics.density + 0.5f;
        paint.setTextSize(px);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.width();
    }

    /**
     * Read input stream until EOF and return the data read from the stream as a
     * String. It uses utf-8 as default encoding.
     *
     * @param is The input stream to read until EOF.
     * @return String containing the data read from the stream. Null will be
     *         returned if the stream was null.
     */
    public static String readStreamToString(InputStream is) throws Exception {
        // A null stream gives null rather than an exception.
        if (null == is) {
            return null;
        }

        try {
            byte[] buffer = new byte[4096];
            int bytesRead = -1;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            while (-1 != (bytesRead = is.read(buffer))) {
                out.write(buffer, 0, bytesRead);
            }
            // Decoding waits until all bytes are read, so UTF-8 characters split across 4 KB
            // chunks still decode correctly.
            String str = new String(out.toByteArray(), "utf-8");
            out.close();
            return str;
        } catch (Exception e) {
            throw e;
        } finally {
            // The stream is closed on every path, so the caller must not use it afterwards.
            if (null != is) {
                is.close();
            }
        }

    }

}
