/*
 * Holds one ad as a serializable record: type, settlement party, its AdContent list, display
 * seconds and duration, open and close dates, click switch and parameters, an ad-label flag, skip
 * time, target url, ad position, source and UI styles. Most numeric fields are boxed and may be
 * null. The matching OrDefault getters turn a null into a default the caller supplies, and
 * getAdPosition falls back to the splash position. ADVERTISEMENT_KEY equals advertisement, and the
 * other constants are per-field key strings.
 */
package com.dalsaria.euthenia.ad.model;

import com.dalsaria.euthenia.provider.base.constant.AdPosition;
import com.dalsaria.euthenia.ui.style.entity.UiStyle;

import java.io.Serializable;
import java.util.List;

/**
 * 广告实体
 */

public class Advertisement implements Serializable {

    /**
     * ad id
     */
    private Long adId;
    /**
     * 广告类型
     */
    private Integer adType;
    /**
     * 委刊方
     */
    private String settlement;
    /**
     * 批量
     */
    private List<AdContent> contents;
    /**
     * 素材显示时间 播放时长
     */
    private Integer seconds;

    /**
     * duration
     */
    private Integer duration;
    /**
     * 开始日期
     */
    private Long openDate;
    /**
     * 结束日期
     */
    private Long closeDate;
    /**
     * 点击开关
     */
    private Integer clickable;
    /**
     * 权重
     */
    private Integer weight;
    /**
     * 点击参数
     */
    private String clickParams;
    /**
     * 是否显示广告标识
     */
    private Integer showAd;
    /**
     * 跳过时间
     */
    private Integer skipTime;
    /**
     * 跳转url
     */
    private String url;
    /**
     * 广告位
     */
    private Integer adPosition;

    /**
     * 广告来源
     */
    private Integer adFrom;


    private List<UiStyle> uiStyles;

    /**
     * fields
     */
    public static final String ADVERTISEMENT_KEY = "advertisement";

    public static final String AD_ID_KEY = "adid";
    public static final String AD_TYPE_KEY = "ad_type";
    public static final String SETTLEMENT_KEY = "settlement";
    public static final String SECONDS_KEY = "seconds";
    public static final String OPEN_DATE_KEY = "open_date";
    public static final String CLOSE_DATE_KEY = "close_date";
    public static final String SKIP_TIME_KEY = "skip_time";
    public static final String CLICKABLE_KEY = "clickable";
    public static final String CLICK_PARAMS_KEY = "click_params";
    public static final String IS_FULLSCREEN_KEY = "is_fullscreen";
    public static final String IS_SHOW_AD_KEY = "is_show_ad";
    public static final String AD_FROM_KEY = "ad_from";
    public static final String URL_KEY = "url";
    public static final String AD_POSITION_KEY = "ad_position";

    public Advertisement() {
    }

    public Long getAdId() {
        return adId;
    }

    public void setAdId(Long adId) {
        this.adId = adId;
    }

    public Integer getAdType() {
        return adType;
    }

    /**
     * Unboxes without risk of a null failure. For example, getAdTypeOrDefault(0) returns 0 when no
     * type was set and the stored type otherwise.
     */
    public int getAdTypeOrDefault(int defaultAdType) {
        return adType != null ? adType : defaultAdType;
    }

    public void setAdType(Integer adType) {
        this.adType = adType;
    }

    public String getSettlement() {
        return settlement;
    }

    public void setSettlement(String settlement) {
        this.settlement = settlement;
    }

    public List<AdContent> getContents() {
        return contents;
    }

    /**
     * Keeps the caller's list object, not a copy, so items added to it later appear in
     * getContents.
     */
    public void setContents(List<AdContent> contents) {
        this.contents = contents;
    }

    public Integer getSeconds() {
        return seconds;
    }

    public void setSeconds(Integer seconds) {
        this.seconds = seconds;
    }

    /**
     * With seconds set to 5 this returns 5. With seconds unset it returns defaultSeconds.
     */
    public int getSecondsOrDefault(int defaultSeconds) {
        return seconds != null ? seconds : defaultSeconds;
    }

    public Long getOpenDate() {
        return openDate;
    }

    public void setOpenDate(Long openDate) {
        this.openDate = openDate;
    }

    /**
     * Returns a primitive long. With openDate unset, getOpenDateOrDefault(0L) gives 0, and the
     * same holds for getCloseDateOrDefault.
     */
    public long getOpenDateOrDefault(long defaultDate) {
        return openDate != null ? openDate : defaultDate;
    }

    public Long getCloseDate() {
        return closeDate;
    }

    public void setCloseDate(Long closeDate) {
        this.closeDate = closeDate;
    }

    public long getCloseDateOrDefault(long defaultDate) {
        return closeDate != null ? closeDate : defaultDate;
    }

    public Integer getClickable() {
        return clickable;
    }

    public void setClickable(Integer clickable) {
        this.clickable = clickable;
    }

    /**
     * Only the stored value 1 counts as clickable: 1 gives true, while 0 or 2 give false. Only a
     * null falls back to defaultValue.
     */
    public boolean isClickableOrDefault(boolean defaultValue) {
        return clickable != null ? (clickable == 1) : defaultValue;
    }

    public String getClickParams() {
        return clickParams;
    }

    public void setClickParams(String clickParams) {
        this.clickParams = clickParams;
    }

    public Integer getShowAd() {
        return showAd;
    }

    public void setShowAd(Integer showAd) {
        this.showAd = showAd;
    }

    /**
     * Unlike isClickableOrDefault, this returns the raw int flag and does not turn it into a
     * boolean.
     */
    public int getShowAdOrDefault(int defaultValue) {
        return showAd != null ? showAd : defaultValue;
    }

    public Integer getSkipTime() {
        return skipTime;
    }

    public void setSkipTime(Integer skipTime) {
        this.skipTime = skipTime;
    }

    public int getSkipTimeOrDefault(int defaultValue) {
        return skipTime != null ? skipTime : defaultValue;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Never returns null: an unset position reads as AdPosition.SPLASH's value, so callers cannot
     * tell it apart from an explicit splash position. toString and the field itself still hold
     * null.
     */
    public Integer getAdPosition() {
        return adPosition == null ? AdPosition.SPLASH.getValue() : adPosition;
    }

    public void setAdPosition(Integer adPosition) {
        this.adPosition = adPosition;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public Integer getAdFrom() {
        return adFrom;
    }

    public void setAdFrom(Integer adFrom) {
        this.adFrom = adFrom;
    }

    public List<UiStyle> getUiStyles() {
        return uiStyles;
    }

    public void setUiStyles(List uiStyles) {
        this.uiStyles = uiStyles;
    }


    @Override
    public String toString() {
        // Omits duration, adFrom and uiStyles. adPosition prints the raw field, so an unset
        // position shows as null here, not as the splash value.
        return "Advertisement{" +
                "adId=" + adId +
                ", adType=" + adType +
                ", settlement='" + settlement + '\'' +
                ", contents=" + contents +
                ", seconds=" + seconds +
                ", openDate=" + openDate +
                ", closeDate=" + closeDate +
                ", clickable=" + clickable +
                ", weight=" + weight +
                ", clickParams='" + clickParams + '\'' +
                ", showAd=" + showAd +
                ", skipTime=" + skipTime +
                ", url='" + url + '\'' +
                ", adPosition=" + adPosition +
                '}';
    }
}
