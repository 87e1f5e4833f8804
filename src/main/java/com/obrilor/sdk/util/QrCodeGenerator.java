/*
 * Builds QR code bitmaps with an optional centered logo and can save them as PNG files in the
 * image cache. createQrBitmap encodes the text with ZXing as UTF-8. addQuietZone crops the code to
 * its dark-module bounds and re-pads it by a margin derived from border. The modules are then
 * painted black on white, with the logo from scaleLogo pasted over the middle, and the result is
 * rescaled. generateQrCodeFile writes that bitmap to a file under QrCodeImg and returns its path,
 * or null on failure.
 */
package com.obrilor.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

public class QrCodeGenerator {

    static final String TAG = "UriTo2D";
    /**
     * 创建一个二维码的图像（生成二维码）
     * @param strddd 字符串
     * @param logo logo 可以为 null,
     * @param width 宽度
     * @param height 高度
     * @param border 白边
     * @return 二维码图像，失败时为 null
     */
    public static  Bitmap createQrBitmap(String strddd, Bitmap logo, int width, int height, int border) {

        try {
             // 判断内容合法性
            if (strddd == null || "".equals(strddd) || strddd.length() < 1) {
                return null;
            }
            Hashtable<EncodeHintType, String> hst = new Hashtable<>();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8"); // 设置字符编码
            QRCodeWriter writer = new QRCodeWriter();
            BitMatrix bt = writer.encode(strddd, BarcodeFormat.QR_CODE, width, height, hst);

            int[] rec = bt.getEnclosingRectangle();
            // Converts the border into module-space pixels of the cropped code, with integer
            // division truncating: border 10, width 300 and rec[3] 250 give 2500 / 280 = 8.
            int margin = (int)((float) border * rec[3]) / (width - border * 2);
            Log.i(TAG, "margin:" + margin + ",border:" + border + ",rec[3]:" + rec[3]);
            BitMatrix newBT = addQuietZone(bt, margin);

            int codeWidth = rec[3] + 2 * margin;
            int codeHeight = rec[2] + 2 * margin;

            int centerX = 0; // logo在二维码中的位置X，Y坐标
            int centerY = 0;
            // scaleLogo returns null for a null logo, which leaves centerX and centerY at 0; the
            // pixel loop reads that as "no logo".
            Bitmap newLogo = scaleLogo(logo, codeWidth, codeHeight);
            if(newLogo != null) {
                centerX = (codeWidth - newLogo.getWidth()) / 2;
                centerY = (codeHeight - newLogo.getHeight()) / 2;
            }
            int[] pixels = new int[codeWidth * codeHeight];
            for (int y = 0; y < codeHeight; y++) {
                for (int x = 0; x < codeWidth; x++) {
                    // Pixels outside the logo's rectangle, or every pixel when there is no logo,
                    // take the module colour: opaque black for a set bit, opaque white otherwise.
                    if (centerX == 0 || centerY == 0 || x < centerX || x >= centerX + newLogo.getWidth()
                            || y < centerY || y >= centerY + newLogo.getHeight()) {
                        if (newBT.get(x, y)) {
                            pixels[y * codeWidth + x] = 0xff000000;
                        } else {
                            pixels[y * codeWidth + x] = 0xffffffff;
                        }
                    } else {
                        int pixel = newLogo.getPixel(x - centerX, y - centerY);
                        // A value of 0 is fully transparent black, so transparent logo areas show
                        // the QR module beneath instead of a black hole.
                        if (pixel == 0) {
                            if (newBT.get(x, y)) {
                                pixel = 0xff000000;
                            } else {
                                pixel = 0xffffffff;
                            }
                        }
                        pixels[y * codeWidth + x] = pixel;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(codeWidth, codeHeight, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, codeWidth, 0, 0, codeWidth, codeHeight);
            float scaleWidth = width / (float)codeWidth;
            float scaleHeight = width / (float)codeHeight;
            Log.i(TAG, "scaleWidth:" + scaleWidth + ",scaleHeight:" + scaleHeight);
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);// 长和宽放大缩小的比例
            // Makes a filtered, scaled copy; the unscaled intermediate is then recycled and only
            // the copy is returned.
            Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, codeWidth, codeHeight, matrix, true);
            if (bitmap != null) {
                bitmap.recycle();
            }
            return resizeBmp;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String generateQrCodeFile(Context context, String content, Bitmap bitmap, String fileName, int width, int height, int border) {
        long startTime = System.currentTimeMillis();
        String path = ImageCache.getInstance(context).getCacheDir() + "QrCodeImg/";
        Log.i(TAG, "path:" + path);
        File wx_path = new File(path);
        // mkdir creates only the last directory level and its result is unchecked; if it fails,
        // opening the stream throws FileNotFoundException.
        if (!wx_path.exists()) {
            wx_path.mkdir();
        }

        File file = new File(path, fileName);
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream outputStream = new FileOutputStream(file);
            Bitmap qrCode = createQrBitmap(content, bitmap, width, height,border);
            // The stream has already created the file, so when no bitmap could be made an empty
            // file stays behind and null is returned.
            if (qrCode == null) {
                outputStream.flush();
                outputStream.close();
                return null;
            }
            qrCode.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            qrCode.recycle();
            Log.i(TAG, "generate2Dmap:" + (System.currentTimeMillis() - startTime) + "ms");
            return (path + fileName);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 裁掉原有白边，按指定宽度重新加上白边
     * @param matrix
     * @param margin
     * @return
     */
    private static BitMatrix addQuietZone(BitMatrix matrix, int margin) {
        int doubleMargin = 2 * margin;
        // getEnclosingRectangle gives {left, top, width, height} of the set modules, so the copy
        // below drops ZXing's own padding and shifts each module by margin.
        int[] rec = matrix.getEnclosingRectangle();
        int width = rec[2] + doubleMargin; // *** use this to find width of image
        int height = rec[3] + doubleMargin; // *** use this to find height
        BitMatrix newMatrix = new BitMatrix(width, height);
        newMatrix.clear();

        // With rec {20, 20, 250, 250} and margin 8, the new matrix is 266 square; source (20,20)
        // lands at (8,8) and the outer 8-pixel ring stays clear.
        for (int i = margin; i < width - margin; i++) {
            for (int j = margin; j < height - margin; j++) {
                if (matrix.get(i - margin + rec[0], j - margin + rec[1])) {
                    newMatrix.set(i, j);
                }
            }
        }
        return newMatrix;
    }

    private static Bitmap scaleLogo(Bitmap bitmap, int viewWidth, int viewHeight) {
        if(bitmap == null){
            return null;
        }
        Matrix matrix = new Matrix();

        // The logo is fitted inside one sixth of each dimension, keeping its aspect ratio: a
        // 200x100 logo on a 266x266 code scales by min(0.222, 0.443), to about 44x22.
        float widthMultiplication = viewWidth * 1.0f / 6 / bitmap.getWidth();
        float heightMultiplication = viewHeight * 1.0f / 6 / bitmap.getHeight();
        float multiplication = Math.min(widthMultiplication, heightMultiplication);

        matrix.postScale(multiplication, multiplication);
        Bitmap logo = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return logo;
    }

}
