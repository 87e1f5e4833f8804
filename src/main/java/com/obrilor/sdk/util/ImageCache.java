/*
 * Maps image URLs to file paths under an app cache directory, using external cache when external
 * storage is mounted and internal cache otherwise. One shared instance is built on the first
 * getInstance call. getImagePath spreads files into subdirectories named by the first two
 * characters of the URL's digest, and creates each subdirectory and its .nomedia marker when first
 * needed.
 */
package com.obrilor.sdk.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * 图片缓存路径工具类
 */
public class ImageCache {
    private static final String IMAGE_DIR = "images";
    private static final int maxRetries = 3;
    private static ImageCache instance;
    private File cacheDir;
    private Context mContext;

    /**
     * The Context from the first call is kept for the life of the instance; contexts passed later
     * are ignored.
     */
    public static ImageCache getInstance(Context context) {
        synchronized (ImageCache.class) {
            if (instance == null) {
                instance = new ImageCache(context);
            }
        }
        return instance;
    }

    public ImageCache(Context context) {
        mContext = context;
        cacheDir = createCacheDir(mContext, IMAGE_DIR);
    }

    public File getCacheDir() {
        return cacheDir;
    }

    private File createCacheDir(Context context, String dir) {
        File cacheDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cacheDir = context.getExternalCacheDir();
        } else {
            cacheDir = context.getCacheDir();
        }
        File newDir = new File(cacheDir, dir);
        return newDir;
    }

    /**
     * 获取缓存路径(通过图片的url)
     * @param url
     * @return
     */
    public String getImagePath(String url) {
        String filename = Md5Util.md5(url);
        // A digest "a3b4c5" gives the subdirectory "a3" and the file "b4c5.jpg" inside it;
        // substring throws if the digest has fewer than two characters.
        String dir = filename.substring(0, 2);
        String newDirName = cacheDir.toString() + File.separator + dir;
        File newDirFile = new File(newDirName);
        if (!newDirFile.exists() && !newDirFile.mkdirs()) {
            Log.e("RemoteImageLoader", "newDirFile.mkdirs error");
        }
        File nomedia = new File(newDirName + File.separator + ".nomedia");
        if (!nomedia.exists()) {
            try {
                nomedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        String filenameCode = filename.substring(2, filename.length());
        String path = cacheDir.toString() + File.separator + dir + File.separator + filenameCode + ".jpg";
        return path;
    }

    private String getTempName(String filename) {
        return filename + "_temp";
    }
}
