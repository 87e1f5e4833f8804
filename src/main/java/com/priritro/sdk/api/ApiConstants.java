/*
 * Holds the constants the SDK shares: server endpoint URLs, image and audio asset URLs, menu
 * identifiers, and key strings for storing and looking up values. Most endpoints are built by
 * appending a path to BASE_URL, but a few write out the same prefix in full. Every String here is
 * set from a literal or a concatenation of literals, so each one is a compile-time constant that
 * Java copies into the classes that read it. Those classes must be recompiled after a value
 * changes.
 */
package com.priritro.sdk.api;

public class ApiConstants {

    /**
     * AUTHORITY writes the full address as a literal instead of building on BASE_URL, as do
     * COURSE_TOPICS_URL, USER_VIDEO_URL, PRODUCT, USER and TOPICS_GROUP_LIST_URL. Editing BASE_URL
     * alone leaves all of these at the old address.
     */
    public static final String AUTHORITY = "http://api.example/ott/auth";

    public static final String COURSE_TOPICS_URL = "http://api.example/ott/topics/course";

    /**
     * USER_VIDEO_TLABC_URL further down extends this value, so it follows this literal and not
     * BASE_URL.
     */
    public static final String USER_VIDEO_URL = "http://api.example/ott/user/video";

    /**
     * The _KEY strings have no host or path. Only their exact text matters when a value is stored
     * or looked up by them.
     */
    public static final String COURSE_PLAY_VIDEO_ID_KEY = "course_play_video_id";

    public static final String COURSE_PLAY_GRADE_ID_KEY = "course_play_grade_id";

    public static final String PLAY_VIDEO_LIST_COURSE_KEY = "play_video_list_course";

    public static final String PRODUCT = "http://api.example/ott/product";

    public static final String USER = "http://api.example/ott/user/u";

    /**
     * Has no trailing slash, and every derived URL below appends a path that starts with a slash.
     * For example, VIDEO_URL is this value followed by /video.
     */
    public static final String BASE_URL = "http://api.example/ott";

    /**
     * HOME_HEAD_MENU_OTT, HOME_HEAD_MENU_V2 and HOME_HEAD_MENU_V3 hold different strings, so they
     * never match one another when compared.
     */
    public static final String HOME_HEAD_MENU_OTT = "OTT_3JD_HOME_HEAD_MENU";

    public static final String HOME_HEAD_MENU_V2 = "V2_OTT_HOME_HEAD_MENU";

    public static final String MENU_BG_IMAGE_1 = "http://cdn.example/upload/pics/ott_v2/menu_bg/v2_xxtb/1_bg.jpg";

    public static final String QUIT_KF_IMAGE = "http://cdn.example/upload/pics/ott_v2/ad/quit/kf_20190919.png";

    public static final String SPLASH_IMAGE = "http://cdn.example/upload/pics/ott_v2/activity/act_01/db19-11-11_splash.jpg";

    public static final String QUIT_MENU = "V2_OTT_QUIT";

    public static final String ZHHKT_HEAD_MENU = "V2_OTT_ZHHKT_HEAD_MENU";

    public static final String ZSKT_XC_HEAD_MENU = "V2_OTT_ZSKT_XC_HEAD_MENU";

    /**
     * The file name is already percent-encoded. Encoding it again would escape the percent signs
     * and change the address.
     */
    public static final String BACKGROUND_MUSIC_MP3 = "http://cdn.example/upload/pics/fwmp3/%E8%B4%A2%E7%A5%9E%E5%88%B0.mp3";

    public static final String HOME_HEAD_MENU_V3 = "V3_HOME_HEAD_MENU";

    public static final String TBDC_INDEX_MENU = "OTT_TBDC_INDEX_MENU";

    public static final String TBDC_LION_IMAGE = "http://cdn.example/upload/pics/ott_v2/menu_bg/tbdc/lion.png";

    public static final String TBDC_USER_BG_IMAGE = "http://cdn.example/upload/pics/ott_v2/tbdc/url/tbdc_user_bg_190530.jpg";

    public static final String TBDC_SUBJECT_BG_IMAGE = "http://cdn.example/upload/pics/ott_v2/tbdc/url/tbdc_subject_bg_190530.jpg";

    public static final String TBDC_SUBJECT_COURSELIST_BG_IMAGE = "http://cdn.example/upload/pics/ott_v2/tbdc/bg/tbdc_subject_courselist_bg.jpg";

    public static final String TBDC_ZX_IMAGE = "http://cdn.example/upload/pics/ott_v2/tbdc/bg/tbdc_zx.jpg";

    public static final String ENGLISH_TEST_BG_IMAGE = "http://cdn.example/upload/pics/ott_v2/tbdc/bg/english_test_bg.jpg";

    public static final String TBDC_HOME_BG_MUSIC = "http://cdn.example/upload/pics/ott_v2/tbdc/url/tbdc_home_bg_music.mp3";

    public static final String JKMY_HEAD_MENU = "V2_OTT_JKMY_HEAD_MENU";

    public static final String DLDJ_HEAD_MENU = "V2_OTT_DLDJ_HEAD_MENU";

    public static final String DSMM_HEAD_MENU_KEY = "DSMM_HEAD_MENU";

    public static final String QYKT_HEAD_MENU = "V2_OTT_QYKT_HEAD_MENU";

    public static final String GJB_HEAD_MENU = "OTT_GJB_HEAD_MENU";

    public static final String GJB_SCRATCH_ONE_IMAGE = "http://cdn.example/upload/pics/ott_v2/gjb/scratch_one.png";

    public static final String GJB_SCRATCH_TWO_IMAGE = "http://cdn.example/upload/pics/ott_v2/gjb/scratch_two.png";

    public static final String GJB_C_ONE_IMAGE = "http://cdn.example/upload/pics/ott_v2/gjb/c_one.png";

    public static final String GJB_C_TWO_IMAGE = "http://cdn.example/upload/pics/ott_v2/gjb/c_two.png";

    public static final String V1_OTT_GJB_VIDEO = "V1_OTT_GJB_VIDEO";

    public static final String MSJX_JSON_KEY = "ott_msjx_json";

    /**
     * Unlike the other asset URLs, this one uses https on a different host and ends with a slash.
     * A skin file name is appended directly, with no separator.
     */
    public static final String SKIN_BASE_URL ="https://assets.example/upload/pics/ott_v2/skin/";


    public static final String VIP_COACH_ONE_IMAGE = "http://cdn.example/upload/pics/ott_v2/partner/vip_answer_questions_coach_one.png";

    public static final String VIP_COACH_TWO_IMAGE = "http://cdn.example/upload/pics/ott_v2/partner/vip_answer_questions_coach_two.png";

    public static final String VIP_COACH_THREE_IMAGE = "http://cdn.example/upload/pics/ott_v2/partner/vip_answer_questions_coach_three.png";

    public static final String VIP_COACH_FOUR_IMAGE = "http://cdn.example/upload/pics/ott_v2/partner/vip_answer_questions_coach_four.png";

    public static final String VIP_COACH_FIVE_IMAGE = "http://cdn.example/upload/pics/ott_v2/partner/vip_answer_questions_coach_five.png";

    public static final String VIP_COACH_SIX_IMAGE = "http://cdn.example/upload/pics/ott_v2/partner/vip_answer_questions_coach_six.png";

    public static final String CHANGE_CODE_FOCUS_BTN_IMAGE = "http://cdn.example/upload/pics/ott_v2/menu_bg/btn/v2_xxtb/btn_change_code_focus_letv.png";

    public static final String CHANGE_CODE_DEFAULT_BTN_IMAGE = "http://cdn.example/upload/pics/ott_v2/menu_bg/btn/v2_xxtb/btn_change_code_default_letv.png";

    public static final String XXTB_HOME_LOGO_LETV_IMAGE = "http://cdn.example/upload/pics/ott_v2/menu_bg/v2_xxtb/xxtb_home_logo_letv.png";

    public static final String  EDUCATION_CENTER_FOCUS_BTN_IMAGE = "http://cdn.example/upload/pics/ott_v2/menu_bg/btn/v2_xxtb/btn_education_center_focus.png";

    public static final String  EDUCATION_CENTER_DEFAULT_BTN_IMAGE = "http://cdn.example/upload/pics/ott_v2/menu_bg/btn/v2_xxtb/btn_education_center_default.png";

    public static final String XXTB_HOME_LOGO_HDKT_IMAGE = "http://cdn.example/upload/pics/ott_v2/menu_bg/v2_xxtb/xxtb_home_logo_hdkt.png";

    public static final String  EDUCATION_CENTER_BTN_IMAGE = "http://cdn.example/upload/pics/ott_v2/menu_bg/btn/v2_xxtb/btn_education_center.png";

    public static final String GJB_EDUCATION_CENTER_FOCUS_IMAGE = "http://cdn.example/upload/pics/ott_v2/v1_ott_gjb/btn_education_center_focus_gjb.png";

    public static final String GJB_EDUCATION_CENTER_FOCUS_VIP_IMAGE = "http://cdn.example/upload/pics/ott_v2/v1_ott_gjb/btn_education_center_focus_vip_gjb.png";

    public static final String GJB_EDUCATION_CENTER_DEFAULT_IMAGE = "http://cdn.example/upload/pics/ott_v2/v1_ott_gjb/btn_education_center_default_gjb.png";

    public static final String GJB_EDUCATION_CENTER_DEFAULT_VIP_IMAGE = "http://cdn.example/upload/pics/ott_v2/v1_ott_gjb/btn_education_center_default_vip_gjb.png";

    public static final String  GJB_HDKT_LOGO_IMAGE = "http://cdn.example/upload/pics/ott_v2/menu_bg/v1_ott_gjb/logo_hdkt_gjb.png";

    public static final String  GJB_HDKT_LOGO_VIP_IMAGE = "http://cdn.example/upload/pics/ott_v2/menu_bg/v1_ott_gjb/logo_hdkt_gjb_vip.png";

    public static final String  FREE_ACCESS_CONTENT_BG_IMAGE = "http://cdn.example/upload/pics/ott_v2/partner/free_access_content_bg.png";

    public static final String  MERCHANT_AD_IMAGE = "http://cdn.example/upload/pics/ott_v2/partner/merchant_ad_image.png";

    public static final String  FORUM_IMAGE = "http://cdn.example/upload/pics/ott_v2/ad/quit/forum_image.png";

    public static final String  FREE_XHXB_JM_IMAGE = "http://cdn.example/upload/pics/ott_v2/ad/free/xhxb_jm.png";

    public static final String  FREE_XHXB_QR_IMAGE = "http://cdn.example/upload/pics/ott_v2/ad/free/xhxb_qr.png";


    /**
     * ACT_URL has no trailing slash but ACT_URL_PREFIX ends with one. That makes the prefix the
     * form to append a further path segment to. Both are built from BASE_URL.
     */
    public static final String ACT_URL = BASE_URL + "/act";

    public static final String ACT_URL_PREFIX = BASE_URL + "/act/";

    public static final String VIDEO_URL = BASE_URL + "/video";

    public static final String LOGS_URL = BASE_URL + "/logs";

    public static final String EXAM_URL = BASE_URL + "/exam";

    public static final String EXPERIENCE_URL = BASE_URL + "/experience";

    public static final String TREE_URL = BASE_URL + "/tree";

    public static final String DBAD_URL = BASE_URL + "/dbad";

    public static final String T_URL = BASE_URL + "/t";

    /**
     * Kept as a String so the leading zeros survive. Parsing it as a number would give 0.
     */
    public static final String DEFAULT_CODE = "0000";

    /**
     * The string value is the key itself. Renaming the constant is harmless, but changing the
     * string would stop it matching anything already stored under the old text.
     */
    public static final String APP_BACKGROUND_KEY = "app_backgroud";

    public static final String MY_LABEL = "我的";

    public static final String CHANGE_BACKGROUND_KEY = "change_backgroud";

    public static final String MODULE_4_KEY = "module_4";

    public static final String MODULE_8_KEY = "module_8";

    public static final String MODULE_9_KEY = "module_9";

    public static final String MODULE_2X4_KEY = "module_2X4";

    /**
     * A plain int, unlike SIZE_1000 and SIZE_10001 further down, which are boxed.
     */
    public static final int TYPE_TWO = 2;

    public static final String VIDEO_ID_KEY = "videoid";

    public static final String ZT_ID_KEY = "ztid";

    public static final String START_ACTIVITY_ZT_ID_KEY = "start_activity_zt_id";

    public static final String START_ACTIVITY_MENU_ID_KEY = "start_activity_menu_id";

    public static final String START_ACTIVITY_ZT_STRING_KEY = "start_activity_zt_string";

    /**
     * The CODE_ values are eight-digit strings, so they match only other strings compared with
     * equals, not numbers. Each name repeats its value, so a changed value would leave the name
     * out of step.
     */
    public static final String CODE_11001100 = "11001100";

    public static final String CODE_11001101 = "11001101";

    public static final String CODE_11001102 = "11001102";

    public static final String GJB_YY_KEY = "v1_gjb_yy";

    public static final String GJB_SX_KEY = "v1_gjb_sx";

    public static final String GJB_KX_KEY = "v1_gjb_kx";

    public static final String GJB_BC_KEY = "v1_gjb_bc";

    public static final String TBDC_BG_IMAGE = "http://cdn.example/upload/pics/ott_v2/ott_hdkt/bg/tbdc_bg.jpg";

    public static final String PYD_BG_IMAGE = "http://cdn.example/upload/pics/ott_v2/ott_hdkt/bg/pyd_bg.jpg";

    public static final String FINISH_ACTIVITY_KF_QR_IMAGE = "http://cdn.example/upload/pics/ott_v2/ad/quit/finish_activity_kf_qr.png";

    public static final String FINISH_ACTIVITY_GZH_QR_IMAGE = "http://cdn.example/upload/pics/ott_v2/ad/quit/finish_activity_gzh_qr.png";

    public static final String TBKT_LOGO_KF_IMAGE = "http://cdn.example/upload/pics/ott_v2/menu_bg/v2_xxtb/tbkt_logo_kf.png";

    public static final String ZHKT_LOGO_KF_IMAGE = "http://cdn.example/upload/pics/ott_v2/menu_bg/zhhkt/zhkt_logo_kf.png";

    public static final String XX_ZW_LOGO_BG_IMAGE = "http://cdn.example/upload/pics/ott_v2/menu_bg/xx_zw_logo_bg.jpg";

    public static final String YX_XJ_LOGO_BG_IMAGE = "http://cdn.example/upload/pics/ott_v2/menu_bg/yx_xj_logo_bg.jpg";

    public static final String FREE_XHXB_JM_LETV_IMAGE = "http://cdn.example/upload/pics/ott_v2/ad/free/xhxb_jm_letv.png";

    public static final String FREE_XHXB_QR_LETV_IMAGE = "http://cdn.example/upload/pics/ott_v2/ad/free/xhxb_qr_letv.png";

    public static final String PYD_GZH_QR_IMAGE = "http://cdn.example/upload/pics/ott_v2/menu_bg/pyd_gzh_qr.png";

    public static final String PYD_KF_PHONE_IMAGE = "http://cdn.example/upload/pics/ott_v2/menu_bg/pyd_kf_phone.png";

    public static final String MERCHANT_AD_LETV_IMAGE = "http://cdn.example/upload/pics/ott_v2/partner/merchant_ad_image_letv.png";

    public static final String COMM_URL = BASE_URL + "/comm";

    public static final String STAT_URL = BASE_URL + "/stat";

    public static final String CONFIG_URL = BASE_URL + "/config";

    /**
     * Its text equals CONFIG_URL plus /configList, but it is built from BASE_URL. A change made
     * only to CONFIG_URL would not reach it.
     */
    public static final String CONFIG_LIST_URL = BASE_URL + "/config/configList";

    public static final String TOPICS_URL = BASE_URL+"/topics";

    /**
     * TOPICS_ZTGROUP_URL and TOPICS_MENU_URL sit under the TOPICS_URL path but are built from
     * BASE_URL. They would not follow a change made only to TOPICS_URL.
     */
    public static final String TOPICS_ZTGROUP_URL = BASE_URL+"/topics/ztgroup";

    public static final String TOPICS_MENU_URL = BASE_URL+"/topics/menu";

    /**
     * Built from EXAM_URL, so it is BASE_URL, then /exam, then /page.
     */
    public static final String EXAM_PAGE_URL = EXAM_URL + "/page";

    public static final String USER_VIDEO_TLABC_URL = USER_VIDEO_URL + "/tlabc";

    public static final String ZTGROUP_KEY = "ztgroup";

    public static final String MSJXGROUP_KEY = "msjxgroup";

    public static final String CODE_11001103 = "11001103";

    public static final String CODE_11001104 = "11001104";

    public static final String CODE_11001105 = "11001105";

    public static final String CODE_11001106 = "11001106";

    public static final String START_ZT_SEND_BACKGROUP_KEY = "start_zt_send_backgroup";

    /**
     * This is the text form of one. Comparing it against an int needs parsing, or converting the
     * int to a String first.
     */
    public static final String ONE_VALUE = "1";

    public static final String HOME_TO_COURSE_BACKGROUP_KEY = "home_to_course_backgroup";

    public static final String COURSE_NEXT_ZT_ID_KEY = "course_next_zt_id";

    public static final String COURSE_NEXT_COURSE_PAGE_KEY = "course_next_course_page";

    public static final String TEST_ID_KEY = "testid";

    public static final String ANSWERS_ARRAY_KEY = "answers_array";

    public static final String MARKS_SCORE_KEY = "marks_score";

    /**
     * Declared as a boxed Integer, so unlike the String and int fields here it is not a
     * compile-time constant. Compare it by value with equals or by unboxing. 1000 and 10001 fall
     * outside the range Integer.valueOf caches, so two boxes of the same number can differ under
     * ==.
     */
    public static final Integer SIZE_1000 = 1000;

    public static final Integer SIZE_10001 = 10001;

    /**
     * VIDEO_TYPE and TEST_TYPE are lowercase, and String.equals is case-sensitive, so "Video"
     * would not match.
     */
    public static final String VIDEO_TYPE = "video";

    public static final String TEST_TYPE= "test";

    /**
     * Its text equals TOPICS_URL plus /group_list, but it is written out in full. Neither BASE_URL
     * nor TOPICS_URL changes it.
     */
    public static final String TOPICS_GROUP_LIST_URL = "http://api.example/ott/topics/group_list";

    public static final String LIST_ID_KEY = "list_id";

    public static final String ZT_VIDEO_KEY = "zt_video";

    public static final String GRADE_NAME_KEY = "grade_name";

    public static final String GROUP_TYPE_KEY = "group_type";

    public static final String V3_MENU_XXTB_TJW_KXJ_KEY = "v3_menu_xxtb_tjw_kxj";

    public static final String V2_MENU_XXTB_MSJX_KEY = "v2_menu_xxtb_msjx";
    public static final String V2_MENU_XXTB_MSJX_MORE_KEY = "v2_menu_xxtb_msjx_more";

    public static final String CONFIG_KIND_KEY = "config_kind";

    /**
     * Holds the same text as ZT_ID_KEY, so the two are interchangeable in any lookup. Changing
     * only one would split them.
     */
    public static final String ZTID_KEY = "ztid";

}
