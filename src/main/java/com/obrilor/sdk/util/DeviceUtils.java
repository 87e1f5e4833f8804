/*
 * Collects static device helpers: a device identifier, screen size, a TV check, input checks,
 * bundled text and font resources, and MAC checks. getMacAddress is the entry for the identifier.
 * It tries the wired Ethernet address first and otherwise getDeviceId, which falls through the
 * IMEI, the SIM serial, the Wi-Fi hardware address and a stored random UUID, each tagged with a
 * prefix. The result is kept in cachedMac for getCachedMac and later calls. isTvDevice caches its
 * package check in two static flags, and isUsername reuses the MAC patterns of isValidMacAddress.
 */
package com.obrilor.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.obrilor.sdk.account1.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.UUID;
import java.util.regex.Pattern;

public class DeviceUtils {

    private static final String TAG = "Utils";
    /**
     * Identifier found by getMacAddress; while it is empty nothing is cached, and once it is
     * non-empty every later getMacAddress call returns it for the life of the process.
     */
    private static String cachedMac = "";
    /**
     * Set after isTvDevice has run its package check once; together with tvDeviceFlag it makes
     * that check run only once per process.
     */
    private static boolean macChecked = false;
    private static boolean tvDeviceFlag = false;

    /**
     * 获取有线网 MAC 地址，读取 /sys/class/net/eth0/address 内的文本
     *
     * @return MAC 地址，若读不到，返回空字符串
     */
    private static String readEthMacAddress() {
        StringBuilder sb = new StringBuilder(12);
        BufferedReader br = null;
        try {
            // Reads the whole eth0 address file in 24-char chunks; trim at the end drops the
            // trailing newline, and any failure, such as no eth0 interface, leaves the builder
            // empty so the method returns "".
            br = new BufferedReader(new FileReader("/sys/class/net/eth0/address"));
            char[] buffer = new char[24];
            int len;
            while ((len = br.read(buffer)) > 0) {
                sb.append(buffer, 0, len);
            }
        } catch (Exception e) {
            Log.e(TAG, "Couldn't read mac address", e);
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }

        return sb.toString().trim();
    }

    /**
     * 获取 TV 的 MAC 地址
     *
     * @return MAC 地址，若读不到，返回 null
     */
    private static String readTvMacAddress() {
        // Loads a TV platform class by reflection, opens its declared constructors, builds an
        // instance with the first one reported accessible using no arguments, and asks
        // getEnvironment for "macaddr"; null comes back if the class is absent or any reflective
        // step throws.
        String mac = null;

        Class<?> cls = null;
        try {
            cls = Class.forName("com.mstar.android.tvapi.common.TvManager");
            Constructor<?>[] cons = cls.getDeclaredConstructors();
            AccessibleObject.setAccessible(cons, true);

            for (Constructor<?> con : cons) {
                if (con.isAccessible()) {
                    Object obj = con.newInstance();

                    Class cls2 = (Class) cls;
                    Method method = cls2.getMethod("getEnvironment", String.class);
                    mac = (String) method.invoke(obj, "macaddr");

                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mac;
    }

    /**
     * Get the cached MAC address, or read the Ethernet MAC address,
     * falling back to a device id.
     */
    public static String getMacAddress(Context context) {
        if (!TextUtils.isEmpty(cachedMac))
            return cachedMac;

        // The Ethernet address is stored exactly as read, without a prefix, whereas the fallback
        // values carry a prefix such as "imei" or "wifi".
        String macAddress = readEthMacAddress();
        Log.i(TAG, "getLocalEthMacAddress, mac = " + macAddress);

        if (!TextUtils.isEmpty(macAddress)) {
            cachedMac = macAddress;
            return macAddress;
        }

        macAddress = getDeviceId(context);
        Log.i(TAG, "getDeviceId, mac = " + macAddress);

        // Cached even when getDeviceId returns "unknown"; that value is non-empty, so the fallback
        // chain runs at most once per process.
        cachedMac = macAddress;

        return cachedMac;
    }

    /**
     * Only reports the cache: it returns "" until getMacAddress has stored a value.
     */
    public static String getCachedMac() {
        Log.i(TAG, "Utils, mac = " + cachedMac);
        return cachedMac;
    }

    /**
     * Returns the first non-empty source with a prefix: "imei" plus the IMEI, "sn" plus the SIM
     * serial, "wifi" plus the hex wlan0 address, "id" plus the stored UUID, otherwise "unknown".
     * Each step catches its own exceptions, for example a missing phone permission, so a failure
     * falls through to the next source.
     */
    private static String getDeviceId(Context context) {
        StringBuilder tId = new StringBuilder();
        String deviceId;

        try {
            TelephonyManager telephonyManager = (TelephonyManager)context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = telephonyManager.getDeviceId();
            if (!TextUtils.isEmpty(deviceId)) {
                // IMEI if supported
                tId.append("imei");
                tId.append(deviceId);
                Log.i(TAG, "getDeviceId IMEI: " + tId.toString());
                return tId.toString();
            }
        }  catch (Exception e) {
            e.printStackTrace();
        }

        try {
            deviceId = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE))
                    .getSimSerialNumber();
            if(!TextUtils.isEmpty(deviceId) ) {
                // sn if ready
                tId.append( "sn");
                tId.append( deviceId );
                Log.i(TAG, "getDeviceId sn: " + tId.toString());
                return tId.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // WiFi MAC address
            NetworkInterface netInt = NetworkInterface.getByName("wlan0");
            if (netInt != null) {
                byte[] hardwareAddress = netInt.getHardwareAddress();
                if (hardwareAddress != null) {
                    deviceId = CryptoUtil.bytesToHex(hardwareAddress);
                    // Discards the Wi-Fi address unless isValidMacAddress accepts its hex form,
                    // which also rules out all-zero, all-ff and 02:00:00:00:00:00 values.
                    if(isValidMacAddress(deviceId)){
                        tId.append("wifi");
                        tId.append(deviceId);
                        Log.i(TAG, "getDeviceId wifiMac: " + tId.toString());
                        return tId.toString();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            deviceId = getUUID(context);
            if( !TextUtils.isEmpty(deviceId)) {
                // unique DEVICE ID
                tId.append("id");
                tId.append(deviceId);
                Log.i(TAG, "getDeviceId uuid: " + tId.toString());
                return tId.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "unknown";
    }


    private static String getUUID(Context context) {
        // The UUID is created once and written back under "uuid", so later calls reading the same
        // key get the same value.
        String uuid = AccountPrefs.getString2(context, "uuid", null);
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            AccountPrefs.putString(context, "uuid", uuid);
        }
        return uuid;
    }
    /**
     * 获取屏幕宽度
     * @param context 上下文
     * @return 屏幕像素点宽度
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics metric = new DisplayMetrics();
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 获取屏幕高度
     * @param context 上下文
     * @return 屏幕像素点高度
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics metric = new DisplayMetrics();
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 是否手机号
     */
    public static boolean isPhoneNumber(String username) {
        if (TextUtils.isEmpty(username)) {
            return false;
        }

        // Only the length is checked: any 11-char string counts, so "13800000000" is true while
        // "+8613800000000" (14 chars) is false.
        return username.length() == 11;
    }

    /**
     * 验证密码是否合法
     */
    public static boolean isPasswordValid(String password) {
        if (TextUtils.isEmpty(password)) {
            return false;
        }
        // Requires at least 6 characters, with no upper bound and no rule on which characters are
        // used.
        return password.length() >= 6;
    }

    /**
     * 判断是否安装了指定列表中的某个Package
     */
    public static boolean hasAnyPackageInstalled(Context ctx, String[] packageNames) {
        // A null or empty array gives false; the loop stops at the first installed package.
        if (packageNames == null || packageNames.length <= 0) {
            return false;
        }

        for (String packageName: packageNames) {
            if (isPackageInstalled(ctx, packageName)) {
                return true;
            }
        }

        return false;
    }

    private static boolean isPackageInstalled(Context ctx, String packageName) {
        if (packageName == null || "".equals(packageName)) {
            return false;
        }

        // GET_UNINSTALLED_PACKAGES also lets the lookup find apps that were uninstalled but kept
        // their data. NameNotFoundException means not installed; any other exception falls through
        // to true.
        try {
            ctx.getPackageManager().getApplicationInfo(packageName
                    , PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }


    /**
     * 判断是否 TV 设备，以安装有 tv.fun 配套程序为准
     */
    public static boolean isTvDevice(Context ctx) {
        // After the first call the stored result is returned, so a package installed later is not
        // noticed until the process restarts.
        if (macChecked) {
            return tvDeviceFlag;
        }

        // True when either of the two companion packages is present.
        tvDeviceFlag = hasAnyPackageInstalled(ctx, new String[]{"tv.fun.settings", "tv.fun.guide"});

        macChecked = true;

        return tvDeviceFlag;
    }

    public static String readAssetText(Context context, String name) {
        // Lines are joined without separators, so an asset holding "a\nb" yields "ab". The reader
        // uses the platform default charset, and if the asset cannot be opened the result is "".
        StringBuffer sb = new StringBuffer();

        try {
            InputStream inputStream = context.getResources().getAssets().open(name);

            InputStreamReader streamReader = new InputStreamReader(inputStream);

            BufferedReader bufReader = new BufferedReader(streamReader);

            String readline = "";
            try {
                while ((readline = bufReader.readLine()) != null) {
                    sb.append(readline);
                }
            } finally {
                bufReader.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sb.toString();
    }

    /**
     * Always reads the payagreement raw resource, joining its lines without separators exactly as
     * readAssetText does.
     */
    public static String readPayAgreementText(Context context, String name) {
        StringBuffer sb = new StringBuffer();

        try {
            InputStream inputStream = context.getResources().openRawResource(R.raw.payagreement);

            InputStreamReader streamReader = new InputStreamReader(inputStream);

            BufferedReader bufReader = new BufferedReader(streamReader);

            String readline = "";
            try {
                while ((readline = bufReader.readLine()) != null) {
                    sb.append(readline);
                }
            } finally {
                bufReader.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sb.toString();
    }

    /**
     * Returns true only when this call copied the font; it returns false when the file already
     * exists, when the files directory cannot be created, or when the copy throws.
     */
    public static boolean copyIconFontIfAbsent(Context context) {
        File fontFile;
        File privateDir;

        // Create the directory if it doesn't already exist.
        privateDir = context.getFilesDir();
        if (!privateDir.exists() && !privateDir.mkdirs()) {
            Log.i(TAG, "filesDir.mkdirs() failed.");
            return false;
        }

        fontFile = new File(privateDir, "iconfont.ttf");
        if (!fontFile.exists()) {
            InputStream inputStream = null;
            FileOutputStream outputStream = null;

            try {
                inputStream = context.getResources().openRawResource(R.raw.iconfont);
                outputStream = new FileOutputStream(fontFile);

                byte[] buffer = new byte[1024 * 8];
                int len;
                while ((len = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, len);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            return true;
        }

        return false;
    }

    /**
     * Accepts three forms: six hex pairs joined by '-', six joined by ':', or 12 bare hex digits.
     * In each form it rejects all zeros, all ff in any case, and the 02-00-00-00-00-00 value; for
     * example "FF:FF:FF:FF:FF:FF" is lower-cased and rejected.
     */
    public static boolean isValidMacAddress(String address) {
        if (TextUtils.isEmpty(address)) {
            return false;
        }
        if (Pattern.compile("^[A-Fa-f0-9]{2}(-[A-Fa-f0-9]{2}){5}$").matcher(address).find()) {
            return !"00-00-00-00-00-00".equals(address) && !"ff-ff-ff-ff-ff-ff".equals(address.toLowerCase()) && !"02-00-00-00-00-00".equals(address);
        }
        if (Pattern.compile("^[A-Fa-f0-9]{2}(:[A-Fa-f0-9]{2}){5}$").matcher(address).find()) {
            return !"00:00:00:00:00:00".equals(address) && !"ff:ff:ff:ff:ff:ff".equals(address.toLowerCase()) && !"02:00:00:00:00:00".equals(address);
        }
        if (Pattern.compile("^[A-Fa-f0-9]{12}$").matcher(address).find()) {
            return !"000000000000".equals(address) && !"ffffffffffff".equals(address.toLowerCase()) && !"020000000000".equals(address);
        } else {
            return false;
        }
    }

    public static boolean isPreMarshmallow() {
        // SDK level 23 is Android 6.0, the first release with runtime permissions.
        return Build.VERSION.SDK_INT < 23;
    }

    // True if the name is neither a MAC address nor a mobile phone number.
    public static boolean isUsername(String username) {
        if (TextUtils.isEmpty(username))
            return false;

        if(Pattern.compile("^[A-Fa-f0-9]{2}(-[A-Fa-f0-9]{2}){5}$").matcher(username).find())
            return false;

        if(Pattern.compile("^[A-Fa-f0-9]{2}(:[A-Fa-f0-9]{2}){5}$").matcher(username).find())
            return false;

        String phone = username;
        // A 12-char all-digit string such as "013812345678" also matches the hex pattern, so it is
        // rejected here before the phone checks run.
        if (username.length() == 12 && Pattern.compile("^[A-Fa-f0-9]{12}$").matcher(username).find())
            return false;
        else if (username.length() >= 11) {
            if (phone.startsWith("+"))
                phone = phone.substring(1);

            if (phone.startsWith("0"))
                phone = phone.substring(1);

            if (phone.startsWith("86"))
                phone = phone.substring(2);

            if (phone.length() == 11 && Pattern.compile("^[1][\\d]{10}$").matcher(phone).find())
                return false;
        }

        return true;
    }

    public static boolean isValidUsername(String username) {
        if (TextUtils.isEmpty(username))
            return false;

        // Commas are refused before the MAC and phone checks.
        if (username.contains(","))
            return false;

        return isUsername(username);
    }
}
