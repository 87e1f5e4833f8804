/*
 * Carries one display callback, per the class comment: which placement and ad were shown, when,
 * for how long and whether the ad was clicked. It also holds the app version, ad key and sign,
 * close date, frequency settings, a retry count and a result url. The constructor fills uuid from
 * UuidUtil.randomUuid. Every value is boxed and may be null, and getIsTriggeredOrDefault is the
 * only read here that substitutes a default. TRANSMIT_REQUEST_KEY equals transmit_request, and the
 * other constants are key strings.
 */
package com.dalsaria.euthenia.ad.model;

import com.dalsaria.euthenia.provider.dal.db.util.UuidUtil;

import java.io.Serializable;

/**
 * 展示回调实体
 */

public class TransmitRequest implements Serializable {

    /**
     * uuid
     */
    private String uuid;
    /**
     * ad placement id
     */
    private Long placementId;
    /**
     * display time
     */
    private Long displayTime;
    /**
     * retryCount
     */
    private Integer retryCount;
    /**
     * package name
     */
    private String packageName;
    /**
     * 广告是否被点击
     */
    private Integer isTriggered;
    /**
     * result: URL
     */
    private String resultUrl;
    /**
     * app version
     */
    private String appVersion;
    /**
     * ad key
     */
    private String adKey;
    /**
     * duration
     */
    private Integer duration;
    /**
     * ad id
     */
    private Long adId;
    /**
     * ad position
     */
    private Integer adPosition;
    /**
     * 关闭日期
     */
    private Long closeDate;
    /**
     * 单日投放量
     */
    private Integer dailyFreq;
    /**
     * 总投放量
     */
    private Integer totalFreq;
    /**
     * 频控类型
     */
    private Integer freqType;
    /**
     * 投放次数
     */
    private Integer freqCount;
    /**
     * sign
     */
    private String adSign;

    public static final String TRANSMIT_REQUEST_KEY = "transmit_request";

    public static final String PLACEMENT_ID_KEY = "placement_id";
    public static final String DISPLAY_TIME_KEY = "display_time";
    public static final String DURATION_KEY = "duration";
    public static final String AD_KEY_KEY = "ad_key";
    public static final String APP_VERSION_KEY = "app_version";
    public static final String RETRY_COUNT_KEY = "retry_count";
    public static final String AD_FROM_KEY = "ad_from";
    public static final String AD_POSITION_KEY = "ad_position";
    /**
     * Uses ad_id, as Monitor does, rather than the adid spelling used by the placement and
     * advertisement classes.
     */
    public static final String AD_ID_KEY = "ad_id";
    public static final String PACKAGE_NAME_KEY = "package_name";
    public static final String IS_TRIGGERED_KEY = "is_triggered";
    public static final String UUID_KEY = "uuid";
    public static final String RESULT_URL_KEY = "result_url";
    public static final String CLOSE_DATE_KEY = "close_date";
    public static final String DAILY_FREQ_KEY = "daily_freq";
    public static final String TOTAL_FREQ_KEY = "total_freq";
    public static final String FREQ_TYPE_KEY = "freq_type";
    public static final String AD_SIGN_KEY = "ad_sign";


    /**
     * Fills uuid at construction, so every request built this way has one before any setter runs.
     */
    public TransmitRequest() {
        uuid = UuidUtil.randomUuid();
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getAdKey() {
        return adKey;
    }

    public void setAdKey(String adKey) {
        this.adKey = adKey;
    }

    public Long getPlacementId() {
        return placementId;
    }

    public void setPlacementId(Long placementId) {
        this.placementId = placementId;
    }

    public Long getDisplayTime() {
        return displayTime;
    }

    public void setDisplayTime(Long displayTime) {
        this.displayTime = displayTime;
    }

    public Integer getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(Integer retryCount) {
        this.retryCount = retryCount;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Integer getIsTriggered() {
        return isTriggered;
    }

    /**
     * The parameter shares its name with the field, so this.isTriggered is the stored value and
     * the bare name is the fallback. For example, with nothing stored, getIsTriggeredOrDefault(0)
     * returns 0, and after setIsTriggered(1) it returns 1.
     */
    public int getIsTriggeredOrDefault(int isTriggered) {
        return this.isTriggered != null ? this.isTriggered : isTriggered;
    }

    public void setIsTriggered(Integer isTriggered) {
        this.isTriggered = isTriggered;
    }

    public String getResultUrl() {
        return resultUrl;
    }

    public void setResultUrl(String resultUrl) {
        this.resultUrl = resultUrl;
    }

    public Long getCloseDate() {
        return closeDate;
    }

    public void setCloseDate(Long closeDate) {
        this.closeDate = closeDate;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public Integer getDailyFreq() {
        return dailyFreq;
    }

    public void setDailyFreq(Integer dailyFreq) {
        this.dailyFreq = dailyFreq;
    }

    public String getAdSign() {
        return adSign;
    }

    public void setAdSign(String adSign) {
        this.adSign = adSign;
    }

    public Long getAdId() {
        return adId;
    }

    public void setAdId(Long adId) {
        this.adId = adId;
    }

    public Integer getAdPosition() {
        return adPosition;
    }

    /**
     * Stored raw: unlike Advertisement.getAdPosition, this class applies no splash fallback, so an
     * unset position stays null.
     */
    public void setAdPosition(Integer adPosition) {
        this.adPosition = adPosition;
    }

    public Integer getTotalFreq() {
        return totalFreq;
    }

    public void setTotalFreq(Integer totalFreq) {
        this.totalFreq = totalFreq;
    }

    public Integer getFreqType() {
        return freqType;
    }

    public void setFreqType(Integer freqType) {
        this.freqType = freqType;
    }

    public Integer getFreqCount() {
        return freqCount;
    }

    public void setFreqCount(Integer freqCount) {
        this.freqCount = freqCount;
    }

    @Override
    public String toString() {
        // Omits closeDate, dailyFreq, totalFreq, freqType, freqCount and adSign. resultUrl prints
        // without the quotes that appVersion, adKey and packageName get.
        return "TransmitRequest{" +
                "uuid=" + uuid +
                ", appVersion='" + appVersion + '\'' +
                ", adKey='" + adKey + '\'' +
                ", placementId=" + placementId +
                ", displayTime=" + displayTime +
                ", retryCount=" + retryCount +
                ", packageName='" + packageName + '\'' +
                ", isTriggered=" + isTriggered +
                ", resultUrl=" + resultUrl +
                ", duration=" + duration +
                ", adId=" + adId +
                ", adPosition=" + adPosition +
                '}';
    }
}
