package com.priritro.sdk.api;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's server: one static method an endpoint, each a form POST through HttpUtil to a path
 * under ApiConstants. The session goes as the "Cookie" parameter. Each returns the reply's body,
 * or null when the call fails. Called from worker threads.
 */
public class ApiClient {

    private static String post(String url, String... namesAndValues) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            params.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        try {
            return HttpUtil.post(url, null, params);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // dicName is "" or "/<dictionary>/", the user's dictionary as a path segment.
    public static String login(String dicName, String apkType, String channelType, String uniqueStr, String uCode,
                               String phone, String password, String deviceName, String session) {
        return post(ApiConstants.USER + "/login" + dicName, "apkType", apkType, "channelType", channelType,
                "uniqueStr", uniqueStr, "uCode", uCode, "phone", phone, "password", password,
                "deviceName", deviceName, "Cookie", session);
    }

    // model is "0" for a new account, "1" to recover a password.
    public static String sendVerifyCode(String uCode, String model, String phone, String session) {
        return post(ApiConstants.USER + "/sendVerifyCode", "uCode", uCode, "model", model, "phone", phone,
                "Cookie", session);
    }

    public static String register(String dicName, String uniqueStr, String uCode, String phone, String code,
                                  String password, String session, String apkType, String channelType) {
        return post(ApiConstants.USER + "/register" + dicName, "uniqueStr", uniqueStr, "uCode", uCode,
                "phone", phone, "code", code, "password", password, "apkType", apkType,
                "channelType", channelType, "Cookie", session);
    }

    public static String findPassword(String dicName, String apkType, String channelType, String uniqueStr,
                                      String uCode, String phone, String code, String password, String session) {
        return post(ApiConstants.USER + "/findPassword" + dicName, "apkType", apkType, "channelType", channelType,
                "uniqueStr", uniqueStr, "uCode", uCode, "phone", phone, "code", code, "password", password,
                "Cookie", session);
    }

    /** The session's user: uCode, pName, pEndTime, uPhoneNum, is_order, ... or {"unlogined":...}. */
    public static String getUserInfo(String apkType, String channelType, String session) {
        return post(ApiConstants.USER + "/info", "apkType", apkType, "channelType", channelType, "Cookie", session);
    }

    /** The same user, looked up in the user's dictionary, with the device that asks. */
    public static String getUserInfoByDicName(String dicName, String apkType, String channelType, String deviceId,
                                              String deviceInfo, String session) {
        return post(ApiConstants.USER + "/info/" + dicName, "apkType", apkType, "channelType", channelType,
                "deviceId", deviceId, "deviceInfo", deviceInfo, "Cookie", session);
    }

    /** The user's signing rights, a JSON array. */
    public static String getSignList(String apkType, String session) {
        return post(ApiConstants.USER + "/signList", "apkType", apkType, "Cookie", session);
    }

    /** The user's orders of a kind: {"code":"0000"} when there is one. */
    public static String queryOrderRecord(String apkType, String type, String session) {
        return post(ApiConstants.USER + "/orderRecord", "apkType", apkType, "type", type, "Cookie", session);
    }

    /** Today's sign-in of a signing right: {"code","msg"}, "0000" when done. */
    public static String signIn(String apkType, String day, String session) {
        return post(ApiConstants.USER + "/signIn", "apkType", apkType, "day", day, "Cookie", session);
    }

    /** Ends the session's login; the reply is not read. */
    public static String logout(String session) {
        return post(ApiConstants.USER + "/logout", "Cookie", session);
    }

    /** Sends the member's tutoring SMS to the phone again: {"code","msg"}. */
    public static String resendSmsCode(String phone, String apkType, String session) {
        return post(ApiConstants.USER + "/resendSms", "phone", phone, "apkType", apkType, "Cookie", session);
    }

    /** A score the user earned (uCode, list_id, score); the reply is not read. */
    public static String addScore(Map<String, String> params) {
        try {
            return HttpUtil.post(ApiConstants.USER + "/score", null, params);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The videos the user watched, a JSON array. */
    public static String getLookRecords(String uCode, String type, String pageNo, String apkType, String session) {
        return post(ApiConstants.USER_VIDEO_URL, "uCode", uCode, "type", type, "pageNo", pageNo, "apkType", apkType,
                "Cookie", session);
    }

    /** Records that the user watched a course; the reply is not read. */
    public static String saveCourseRecord(String uCode, String listId, String videoListCourse, String type,
                                          String gradeName, String groupType, String apkType, String session) {
        return post(ApiConstants.USER_VIDEO_URL + "/record", "uCode", uCode, "list_id", listId,
                "videoListCourse", videoListCourse, "type", type, "grade_name", gradeName, "group_type", groupType,
                "apkType", apkType, "Cookie", session);
    }

    /** Whether the session's user may watch a grade's paid videos: {"result":"true"|"false"} or {"unlogined":...}. */
    public static String checkVideoAuth(String gradeId, String apkType, String subjectId, String ztType, String session) {
        return post(ApiConstants.VIDEO_URL + "/auth", "gradeId", gradeId, "apkType", apkType, "subjectId", subjectId,
                "zt_type", ztType, "Cookie", session);
    }

    /** The same check, for a user of a dictionary, with the device that asks. */
    public static String checkDeviceVideoAuth(String gradeId, String channelType, String apkType, String uniqueStr,
                                              String deviceName, String subjectId, String ztType, String session) {
        return post(ApiConstants.VIDEO_URL + "/auth", "gradeId", gradeId, "channelType", channelType,
                "apkType", apkType, "uniqueStr", uniqueStr, "deviceName", deviceName, "subjectId", subjectId,
                "zt_type", ztType, "Cookie", session);
    }

    /** A video's playable addresses: {"qcloud_video_url_05","qcloud_video_url_01"} or {"unlogined":...}. */
    public static String getVideoInfo(String videoId, String session) {
        return post(ApiConstants.VIDEO_URL, "videoId", videoId, "Cookie", session);
    }

    /** How long a video played; the reply is not read. */
    public static String savePlayDuration(String channelType, String apkType, String duration, String playFlag,
                                          String page, String videoId, String session) {
        return post(ApiConstants.LOGS_URL + "/play", "channelType", channelType, "apkType", apkType,
                "duration", duration, "playFlag", playFlag, "page", page, "videoId", videoId, "Cookie", session);
    }

    /** The configs of a type (a menu, a module's items), a JSON array. */
    public static String getConfigs(String type, String apkType, String channelType, String pageNo, String pageSize,
                                    int versionCode, String session) {
        return post(ApiConstants.CONFIG_URL, "type", type, "apkType", apkType, "channelType", channelType,
                "pageNo", pageNo, "pageSize", pageSize, "versionCode", String.valueOf(versionCode), "Cookie", session);
    }

    /** A page of the configs of a type: {"result":[...],"pageNo","hasNext","nextPage","prePage",...}. */
    public static String getConfigList(String type, String apkType, String channelType, String pageNo, String pageSize,
                                       int versionCode, String session) {
        return post(ApiConstants.CONFIG_LIST_URL, "type", type, "apkType", apkType, "channelType", channelType,
                "pageNo", pageNo, "pageSize", pageSize, "versionCode", String.valueOf(versionCode), "Cookie", session);
    }

    /** A topic: its template, grade, texts and pictures. */
    public static String getTopicInfo(String ztId, String apkType, String channelType, String session) {
        return post(ApiConstants.TOPICS_URL + "/info", "ztId", ztId, "apkType", apkType, "channelType", channelType,
                "Cookie", session);
    }

    /** The groups of a topic, a JSON array. */
    public static String getZtGroups(String ztId, String apkType, String session) {
        return post(ApiConstants.TOPICS_ZTGROUP_URL, "ztId", ztId, "apkType", apkType, "Cookie", session);
    }

    /** The groups of a group type, a JSON array. */
    public static String getZtgroupList(String groupType, String apkType, String session) {
        return post(ApiConstants.TOPICS_GROUP_LIST_URL, "group_type", groupType, "apkType", apkType, "Cookie", session);
    }

    /** The menu of a topic, a JSON array of its buttons and their group types. */
    public static String getCourseList(String ztId, String apkType, String session) {
        return post(ApiConstants.TOPICS_MENU_URL, "ztId", ztId, "apkType", apkType, "Cookie", session);
    }

    /** The menu a home entry names (its linkrule), a JSON array as getCourseList's. */
    public static String getMenusByMenuId(String menuId, String apkType, String session) {
        return post(ApiConstants.TOPICS_MENU_URL, "menuId", menuId, "apkType", apkType, "Cookie", session);
    }

    /** The 21-day plan of a topic: per day {"groupLists":{the day},"userLogLists":[what the user did]}. */
    public static String getDay21Logs(String ztId, String session) {
        return post(ApiConstants.TOPICS_URL + "/day21", "ztId", ztId, "Cookie", session);
    }

    /** A page of a topic's courses of a type ("video" or "test"): {"result":[...],...}. */
    public static String fetchCourses(String zhztinfoid, String pageNo, String pageSize, String type, String session) {
        return post(ApiConstants.COURSE_TOPICS_URL, "zhztinfoid", zhztinfoid, "pageNo", pageNo, "pageSize", pageSize,
                "type", type, "Cookie", session);
    }

    /** The composition tree of a topic, a JSON array of {"id","name"}. */
    public static String getCompositionTree(String zhztinfoid, String session) {
        return post(ApiConstants.TREE_URL, "zhztinfoid", zhztinfoid, "Cookie", session);
    }

    /** A page of the articles under a node of the tree: {"result":[...],...}. */
    public static String fetchArticle(String treeId, String pageSize, String pageNo, String session) {
        return post(ApiConstants.TREE_URL + "/page", "treeId", treeId, "pageSize", pageSize, "pageNo", pageNo,
                "Cookie", session);
    }

    /** The tests of an exam paper, a JSON array. */
    public static String getTestCenters(String examId, String session) {
        return post(ApiConstants.EXAM_URL, "examId", examId, "Cookie", session);
    }

    /** Question pageNo (from 1) of an exercise, one a page: {"result":[{contentPic,...}],"params",...}. */
    public static String getExercisePage(String sourceId, String pageNo, String session) {
        return post(ApiConstants.EXAM_URL + "/page", "sourceid", sourceId, "pageNo", pageNo, "pageSize", "1",
                "Cookie", session);
    }

    /** The answers of an exercise's questions, in order: [{"answer":"A"},...]. */
    public static String getExerciseAnswers(String sourceId, String session) {
        return post(ApiConstants.EXAM_URL + "/answer", "sourceid", sourceId, "Cookie", session);
    }

    /** An English course's words and sentences: {"meTestQuestions":[...]}. */
    public static String getEnglishVideo(String listId, String session) {
        return post(ApiConstants.T_URL, "listId", listId, "Cookie", session);
    }

    /** The start's check: {"date": the server's time in seconds, "dicname": the channel's user dictionary}. */
    public static String checkConnect(String apkType, String channelType, String uniqueStr, String deviceBrand,
                                      String deviceModel, String deviceVersion, String deviceMac) {
        return post(ApiConstants.COMM_URL + "/connect", "apkType", apkType, "channelType", channelType,
                "uniqueStr", uniqueStr, "deviceBrand", deviceBrand, "deviceModel", deviceModel,
                "deviceVersion", deviceVersion, "deviceMac", deviceMac);
    }

    /** Whether the start shows the ad SDK's ad: {"showResult":"true"|"false"}. */
    public static String fetchAdConfig(String channelType, String apkType, String session) {
        return post(ApiConstants.DBAD_URL, "channelType", channelType, "apkType", apkType, "Cookie", session);
    }

    /** The start's statistics event: {"statkey","name"}. */
    public static String fetchStat(String channelType, String apkType) {
        return post(ApiConstants.STAT_URL, "channelType", channelType, "apkType", apkType);
    }

    /** The home screen's pop-up ad: {"ottAdApk":{...}} when there is one. */
    public static String getOttAdApk(String channelType, String apkType, String session) {
        return post(ApiConstants.ACT_URL + "/adApk", "channelType", channelType, "apkType", apkType, "Cookie", session);
    }

    /** Whether the sign-in button shows: [{"icon":"true"|"false"}]. */
    public static String getSignShow() {
        return post(ApiConstants.COMM_URL + "/signShow");
    }

    /** A switch by name: [{"icon": its value}], or [] when it is not set. */
    public static String getChangeCodeShow(String key) {
        return post(ApiConstants.COMM_URL + "/icon", "key", key);
    }

    /** The app's skins, a JSON array. */
    public static String getSkinList(String skinId) {
        return post(ApiConstants.COMM_URL + "/skins", "skinId", skinId);
    }

    /** Posts to an address the caller names. */
    public static String requestUrl(String url) {
        return post(url);
    }

    /** An English subject's two picture rows: {"tbList":[{entityId, picture}],"zxList":[...]}. */
    public static String getEnglishSubject(String entityId, String session) {
        return post(ApiConstants.CONFIG_URL + "/subject", "entityId", entityId, "Cookie", session);
    }

    /** A topic's video courses by their kind, a JSON array of {"kindname","zhztList":[...]}. */
    public static String getKindCourses(String zhztinfoid, String session) {
        return post(ApiConstants.COURSE_TOPICS_URL + "/kind", "zhztinfoid", zhztinfoid, "Cookie", session);
    }

    /** A home's promotion video and its mini-programs: {"video_url","miniprogramPojo":[...]}. */
    public static String getHomeVideo(String type, String apkType, String channelType, String session) {
        return post(ApiConstants.CONFIG_URL + "/video", "type", type, "apkType", apkType, "channelType", channelType,
                "Cookie", session);
    }
}
