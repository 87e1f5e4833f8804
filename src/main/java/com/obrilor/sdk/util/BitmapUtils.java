/*
 * Moves images between Drawable, Bitmap, byte-array and file form. saveDrawable renders a drawable
 * into a new bitmap with drawableToBitmap, writes it as PNG through saveBitmap and then recycles
 * it; getBytes reads a whole file into memory, and decodeFile hands a path to BitmapFactory. I/O
 * errors are printed, not thrown, so callers see only a missing file or a null result.
 */
package com.obrilor.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
    public static final String TAG = "ImageUtil";

    public static void saveBitmap(String dir, String fileName, Bitmap bitmap) {

        // 创建文件
        File file = new File(dir, fileName);

        // The directory is not created here, so a missing dir ends in the FileNotFoundException
        // branch and nothing is written.
        if (file.exists()) {
            file.delete();
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // PNG is lossless, so the quality argument 90 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);

            fos.flush();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void saveDrawable(String dir, String fileName,
                                    Drawable drawable) {
        Bitmap bitmap = drawableToBitmap(drawable);
        saveBitmap(dir, fileName, bitmap);
        // The bitmap was made only for this write and is freed straight after it.
        bitmap.recycle();

    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // Sized to the drawable's intrinsic size; a drawable without one reports -1 and
        // createBitmap throws. Non-opaque drawables get ARGB_8888 to keep alpha, opaque ones
        // RGB_565 at 2 bytes per pixel instead of 4.
        Bitmap bitmap = Bitmap
                .createBitmap(
                        drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight(),
                        drawable.getOpacity() != PixelFormat.OPAQUE ? Config.ARGB_8888
                                : Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // draw paints only inside the drawable's bounds, so without this the canvas could stay
        // blank.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Only builds the path of name under the app's internal cache dir; no file is created.
     */
    public static String getCachePath(Context context, String name) {
        File cacheDir = context.getCacheDir();
        String path = cacheDir.getAbsolutePath();
        File file = new File(path, name);
        return file.getAbsolutePath();
    }

    public static byte[] getBytes(String filePath) {
        byte[] buffer = null;
        try {
            File file = new File(filePath);
            FileInputStream fis = new FileInputStream(file);
            // Copies in 1000-byte chunks until read returns -1; a missing file or read error
            // leaves buffer null.
            ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
            byte[] b = new byte[1000];
            int n;
            while ((n = fis.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            fis.close();
            bos.close();
            buffer = bos.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer;
    }

    public static Bitmap decodeFile(String filePath) {
        return BitmapFactory.decodeFile(filePath);
    }
}
