/*
 * Holds fixed values shared across the share SDK: server and link URLs, version strings, request
 * and preference keys, and result codes, plus a few mutable static switches.
 */
package com.umeng.socialize.util;

/**
 * 放置一些常用固定的常量
 */
public class ShareConstants {

    public static final String BASE_URL = "https://log.umsns.com/";
    public static final String OS = "Android";
    public static final String SDK_VERSION = "6.8.2";

    public static final String PROTOCOL_VERSION = "3.0";

    public static final String SOCIAL_URL = "http://www.umeng.com/social";

    public static final String QQ_DOWNLOAD_URL = "https://log.umsns.com/link/qq/download/";

    public static final String WEIXIN_DOWNLOAD_URL = "https://log.umsns.com/link/weixin/download/";

    public static final String SOCIALIZE_PACKAGE = "com.umeng.socialize";

    public static final String KEY_TITLE = "title";
    public static final String KEY_TEXT = "txt";
    public static final String KEY_REQUEST_TIME = "request_time";
    public static final String KEY_MEDIA = "media";
    public static final String KEY_PIC = "pic";
    public static final String KEY_LOCATION = "location";
    public static final String KEY_AT = "at";

    public static final String KEY_SHARE_TYPE = "u_sharetype";
    public static final String KEY_USER_ID = "user_id";

    public static final String KEY_SHARE_EDIT_OPEN = "is_open_share_edit";
    public static final int REQUEST_CODE_SHARE = 1998;
    public static final String PREFS_NAME = "umeng_socialize";

    /**
     * The fields from here down are non-final statics, so any code in the process can change them
     * and every reader then sees the new value.
     */
    public static String sExtra = "";
    public static String sSharePath;
    public static boolean sLogEnabled = true;

    public static boolean sShareEditEnabled = true;
    public static boolean sTestMode = false;

    /**
     * Each code is CODE_BASE plus a consecutive offset, for example CODE_AUTH is 1000 + 23577 =
     * 24577 and CODE_CANCEL is 1000 + 23584 = 24584, so the codes form one contiguous run.
     */
    public static final int CODE_BASE = 1000;
    public static final int CODE_AUTH = CODE_BASE + 23577;
    public static final int CODE_LOGIN = CODE_BASE + 23578;
    public static final int CODE_SHARE_RESULT = CODE_BASE + 23579;
    public static final int CODE_DELETE = CODE_BASE + 23580;
    public static final int CODE_QUERY = CODE_BASE + 23581;
    public static final int CODE_UPLOAD = CODE_BASE + 23582;
    public static final int CODE_DOWNLOAD = CODE_BASE + 23583;
    public static final int CODE_CANCEL = CODE_BASE + 23584;
}
