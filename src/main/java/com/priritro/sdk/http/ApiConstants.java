/*
 * Collects the client's shared constants: HTTP endpoint URLs built by appending paths to BASE_URL,
 * absolute CDN URLs for images and audio, menu identifiers, product codes, and key strings. Every
 * member is static and final, so the String and int constants are compile-time constants that may
 * be inlined into the classes using them, and those classes then need recompiling after a change.
 */
package com.priritro.sdk.http;

public class ApiConstants {
    /**
     * Root of every endpoint URL below. Changing it moves all of them, but not the CDN asset URLs,
     * which are written out in full.
     */
    public static final String BASE_URL = "http://api.vendor.example/ott";
    /**
     * Menu identifier: a plain name rather than a URL, so it is not joined to BASE_URL.
     */
    public static final String OTT_HOME_HEAD_MENU = "OTT_3JD_HOME_HEAD_MENU";
    //新版菜单
    public static final String V2_HOME_HEAD_MENU = "V2_OTT_HOME_HEAD_MENU";
    //账号
    public static final String AUTHORITY = BASE_URL + "/auth";
    //产品
    public static final String PRODUCT = BASE_URL + "/product";
    //用户base_url
    public static final String USER = BASE_URL + "/user/u";

    //教练图片
    public static final String COACH_IMAGE_ONE = "http://cdn.vendor.example/upload/pics/ott_v2/xiaohui/vip_answer_questions_coach_one.png";
    /**
     * Coach images are absolute CDN addresses that do not depend on BASE_URL; the six names differ
     * only in the last word of the file name.
     */
    public static final String COACH_IMAGE_TWO = "http://cdn.vendor.example/upload/pics/ott_v2/xiaohui/vip_answer_questions_coach_two.png";
    public static final String COACH_IMAGE_THREE = "http://cdn.vendor.example/upload/pics/ott_v2/xiaohui/vip_answer_questions_coach_three.png";
    public static final String COACH_IMAGE_FOUR = "http://cdn.vendor.example/upload/pics/ott_v2/xiaohui/vip_answer_questions_coach_four.png";
    public static final String COACH_IMAGE_FIVE = "http://cdn.vendor.example/upload/pics/ott_v2/xiaohui/vip_answer_questions_coach_five.png";
    public static final String COACH_IMAGE_SIX = "http://cdn.vendor.example/upload/pics/ott_v2/xiaohui/vip_answer_questions_coach_six.png";
    public static final String FREE_ACCESS_BG_IMAGE = "http://cdn.vendor.example/upload/pics/ott_v2/xiaohui/free_access_content_bg.png";
    public static final String CHINA_MERCHANTS_IMAGE = "http://cdn.vendor.example/upload/pics/ott_v2/xiaohui/china_merchants_image.png";
    //退出广告：论坛图片
    public static final String XIAOHUI_FORUM_IMAGE = "http://cdn.vendor.example/upload/pics/ott_v2/ad/quit/xiaohui_forum_image.png";
    //菜单背景图片
    public static final String XXTB_MENU_BG_IMAGE = "http://cdn.vendor.example/upload/pics/ott_v2/menu_bg/v2_xxtb/1_bg.jpg";
    //退出广告图片
    public static final String KF_QUIT_IMAGE = "http://cdn.vendor.example/upload/pics/ott_v2/ad/quit/kf_20190919.png";
    //启动广告图片
    public static final String SPLASH_IMAGE = "http://cdn.vendor.example/upload/pics/ott_v2/activity/act_01/db19-11-11_splash.jpg";

    //OTT退出菜单
    public static final String V2_QUIT_MENU = "V2_OTT_QUIT";

    /**
     * Like the other V2 head menus, this name carries the V2_OTT_ prefix.
     */
    public static final String ZHHKT_HEAD_MENU = "V2_OTT_ZHHKT_HEAD_MENU";

    public static final String ZSKT_XC_HEAD_MENU = "V2_OTT_ZSKT_XC_HEAD_MENU";

    /**
     * The file name is already percent-encoded, so pass this string as is; encoding it again would
     * turn each % into %25 and break the address.
     */
    public static final String FWMP3_AUDIO_URL = "http://cdn.vendor.example/upload/pics/fwmp3/%E8%B4%A2%E7%A5%9E%E5%88%B0.mp3";
    //V3版本头部菜单
    public static final String V3_HOME_HEAD_MENU = "V3_HOME_HEAD_MENU";
    public final static String LOGS_URL = BASE_URL + "/logs";
    //考试
    public final static String EXAM_URL = BASE_URL + "/exam";


    public final static String EXPERIENCE_URL = BASE_URL + "/experience";
    //知识树
    public final static String TREE_URL = BASE_URL + "/tree";
    public final static String DBAD_URL = BASE_URL + "/dbad";
    public final static String T_URL = BASE_URL + "/t";

    public final static String COMM_URL = BASE_URL + "/comm";

    public final static String STAT_URL = BASE_URL + "/stat";

    public final static String CONFIG_URL = BASE_URL + "/config";
    public final static String TOPICS_URL = BASE_URL + "/topics";
    /**
     * These sub-paths repeat the /topics and /exam segments literally instead of building on
     * TOPICS_URL or EXAM_URL, so renaming a parent path means editing each of these lines.
     */
    public final static String TOPICS_ZTGROUP_URL = BASE_URL + "/topics/ztgroup";
    public final static String TOPICS_MENU_URL = BASE_URL + "/topics/menu";
    public final static String EXAM_PAGE_URL = BASE_URL + "/exam/page";
    public final static String ACT_URL = BASE_URL + "/act";
    /**
     * Ends with a slash so a segment can be appended directly: ACT_PREFIX_URL + "7" gives BASE_URL
     * + "/act/7". ACT_URL has no trailing slash.
     */
    public final static String ACT_PREFIX_URL = BASE_URL + "/act/";
    public final static String VIDEO_URL = BASE_URL + "/video";

    /**
     * Menu name without the V2_ prefix, unlike the head menus above.
     */
    public final static String TBDC_INDEX_MENU = "OTT_TBDC_INDEX_MENU";


    public final static String TBDC_LION_IMAGE = "http://cdn.vendor.example/upload/pics/ott_v2/menu_bg/tbdc/lion.png";


    public final static String JKMY_HEAD_MENU = "V2_OTT_JKMY_HEAD_MENU";

    public final static String DLDJ_HEAD_MENU = "V2_OTT_DLDJ_HEAD_MENU";
    public final static String DSMM_HEAD_MENU = "DSMM_HEAD_MENU";

    public final static String QYKT_HEAD_MENU = "V2_OTT_QYKT_HEAD_MENU";
    /**
     * The GJB menu and video names are upper case, while the four tags below use the lower-case
     * v1_gjb_ prefix.
     */
    public final static String GJB_HEAD_MENU = "OTT_GJB_HEAD_MENU";
    public final static String GJB_VIDEO = "V1_OTT_GJB_VIDEO";
    public final static String GJB_YY_TAG = "v1_gjb_yy";
    public final static String GJB_SX_TAG = "v1_gjb_sx";
    public final static String GJB_KX_TAG = "v1_gjb_kx";
    public final static String GJB_BC_TAG = "v1_gjb_bc";


    //背景音乐
    public static final String TBDC_HOME_MUSIC_URL = "http://cdn.vendor.example/upload/pics/ott_v2/tbdc/url/tbdc_home_bg_music.mp3";
    public static final String TBDC_USER_BG_IMAGE = "http://cdn.vendor.example/upload/pics/ott_v2/tbdc/url/tbdc_user_bg_190530.jpg";
    public static final String TBDC_SUBJECT_BG_IMAGE = "http://cdn.vendor.example/upload/pics/ott_v2/tbdc/url/tbdc_subject_bg_190530.jpg";
    public static final String TBDC_SUBJECT_COURSELIST_BG = "http://cdn.vendor.example/upload/pics/ott_v2/tbdc/bg/tbdc_subject_courselist_bg.jpg";
    //中学背景图片
    public static final String TBDC_ZX_IMAGE = "http://cdn.vendor.example/upload/pics/ott_v2/tbdc/bg/tbdc_zx.jpg";
    //英语考试界面背景
    public static final String ENGLISH_TEST_BG = "http://cdn.vendor.example/upload/pics/ott_v2/tbdc/bg/english_test_bg.jpg";

    /**
     * Four-character text code, kept as a String so its leading zeros survive; compare it with
     * equals, not ==.
     */
    public static final String DEFAULT_CODE = "0000";
    /**
     * Key strings must match exactly wherever they are written and read, spelling included, so use
     * the constant rather than retyping the text.
     */
    public static final String APP_BACKGROUND_KEY = "app_backgroud";
    public static final String MY_LABEL = "我的";
    public static final String CHANGE_BACKGROUND_KEY = "change_backgroud";
    public static final String MODULE_4_KEY = "module_4";
    public static final String MODULE_8_KEY = "module_8";
    public static final String MODULE_9_KEY = "module_9";
    public static final String MODULE_2X4_KEY = "module_2X4";

    public static final int GRID_SPAN_COUNT = 2;
    public static final String VIDEO_ID_KEY = "videoid";
    public static final String ZT_ID_KEY = "ztid";
    public static final String START_ACTIVITY_ZT_ID_KEY = "start_activity_zt_id";
    public static final String START_ACTIVITY_MENU_ID_KEY = "start_activity_menu_id";
    public static final String START_ACTIVITY_ZT_STRING_KEY = "start_activity_zt_string";
    /**
     * Boxed Integer, not int. 1000 and 10001 lie outside the -128..127 Integer cache, so ==
     * against another Integer compares references; use equals or intValue().
     */
    public static final Integer DEFAULT_LIMIT = 1000;
    public static final Integer CODE_10001 = 10001;

    /**
     * Six consecutive codes from 11001100 to 11001105, held as strings; compare them with equals
     * rather than ==.
     */
    public static final String PRODUCT_CODE_1 = "11001100";
    public static final String PRODUCT_CODE_2 = "11001101";
    public static final String PRODUCT_CODE_3 = "11001102";
    public static final String PRODUCT_CODE_4 = "11001103";
    public static final String PRODUCT_CODE_5 = "11001104";
    public static final String PRODUCT_CODE_6 = "11001105";

    public static final String START_ZT_SEND_BACKGROUND_KEY = "start_zt_send_backgroup";

    /**
     * This is the text "1", not the int 1, so it matches only string values.
     */
    public static final String VALUE_ONE = "1";

    public static final String HOME_TO_COURSE_BACKGROUND_KEY = "home_to_course_backgroup";

    public static final String COURSE_NEXT_ZT_ID_KEY = "course_next_zt_id";

    public static final String COURSE_NEXT_COURSE_PAGE_KEY = "course_next_course_page";

    //考试
    public static final String TEST_ID_KEY = "testid";
    /**
     * Exam keys, grouped with TEST_ID_KEY above.
     */
    public static final String ANSWERS_ARRAY_KEY = "answers_array";
    public static final String MARKS_SCORE_KEY = "marks_score";

    /**
     * Type values that tell video items from test items. String.equals on these lower-case values
     * is case-sensitive.
     */
    public static final String VIDEO_TYPE = "video";
    public static final String TEST_TYPE = "test";

    /**
     * Another /topics sub-path, built from BASE_URL rather than from TOPICS_URL.
     */
    public static final String TOPICS_GROUP_LIST_URL = BASE_URL + "/topics/group_list";

    public static final String LIST_ID_KEY = "list_id";

    public static final String ZT_VIDEO_KEY = "zt_video";

    public static final String GRADE_NAME_KEY = "grade_name";

    public static final String GROUP_TYPE_KEY = "group_type";
    public static final String TOPICS_COURSE_URL = BASE_URL + "/topics/course";
    //用户视频
    public static final String USER_VIDEO_URL = BASE_URL + "/user/video";

    public static final String COURSE_PLAY_VIDEO_ID_KEY = "course_play_video_id";

    public static final String COURSE_PLAY_GRADE_ID_KEY = "course_play_grade_id";

    public static final String PLAY_VIDEO_LIST_COURSE_KEY = "play_video_list_course";

}
