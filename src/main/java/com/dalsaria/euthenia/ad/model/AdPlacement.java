/*
 * Describes one placement rule for an ad as a serializable record: placement id, source package
 * name, owning ad id, frequency scope and its package name, a timestamp the field comment calls a
 * serial number, p time, monitoring entries, the Advertisement itself, its FreqControl, ad key, ad
 * sign, an app icon switch and an AppIcon. scopePackageName is derived from freqScope through
 * FreqScopeHelper whenever setFreqScope or refreshScopePackageName runs, but setScopePackageName
 * can overwrite it directly. getAdvertisementOrThrow gives callers either a non-null Advertisement
 * or an AdException. AD_PLACEMENT_KEY equals ad_placement, and the other constants are per-field
 * key strings.
 */
package com.dalsaria.euthenia.ad.model;

import com.dalsaria.euthenia.provider.base.exception.AdException;
import com.dalsaria.euthenia.provider.dal.db.helper.FreqScopeHelper;

import java.io.Serializable;
import java.util.List;

/**
 * 投放规则实体
 */

public class AdPlacement implements Serializable {

    /**
     * placement id
     */
    private Long placementId;
    /**
     * from package name
     */
    private String fromPackageName;
    /**
     * ad id 投放规则对应广告
     */
    private Long adId;
    /**
     * 投放范围
     */
    private Integer freqScope;
    /**
     * freqScope 对应的包名
     */
    private String scopePackageName;
    /**
     * 序列号
     */
    private Long timeStamp;
    /**
     * p time
     */
    private Long pTime;
    /**
     * monitors 监测数据
     */
    private List<Monitor> monitors;
    /**
     * 广告
     */
    private Advertisement advertisement;
    /**
     * 单条广告的投放控制
     */
    private FreqControl freqControl;
    /**
     * ad key
     */
    private String adKey;
    /**
     * ad_sign
     */
    private String adSign;
    /**
     * app icon switch
     */
    private Integer appIconSwitch;
    /**
     * appIcon
     */
    private AppIcon appIcon;


    public static final String AD_PLACEMENT_KEY = "ad_placement";

    public static final String AD_ID_KEY = "adid";
    public static final String PLACEMENT_ID_KEY = "placement_id";
    public static final String FROM_PACKAGE_NAME_KEY = "from_package_name";
    public static final String FREQ_SCOPE_KEY = "freq_scope";
    public static final String P_TIME_KEY = "p_time";
    public static final String SCOPE_PACKAGE_NAME_KEY = "scope_package_name";
    public static final String AD_KEY_KEY = "ad_key";
    public static final String TIME_STAMP_KEY = "time_stamp";
    public static final String APP_ICON_SWITCH_KEY = "app_icon_switch";
    public static final String AD_SIGN_KEY = "ad_sign";

    public AdPlacement() {
    }

    /**
     * Links the placement to its ad from the start. adId is not copied from the Advertisement, so
     * getAdId stays null until setAdId is called.
     */
    public AdPlacement(Advertisement advertisement) {
        this.advertisement = advertisement;
    }

    public Integer getAppIconSwitch() {
        return appIconSwitch;
    }

    public void setAppIconSwitch(Integer appIconSwitch) {
        this.appIconSwitch = appIconSwitch;
    }

    public Long getPlacementId() {
        return placementId;
    }

    public void setPlacementId(Long placementId) {
        this.placementId = placementId;
    }

    public String getFromPackageName() {
        return fromPackageName;
    }

    public void setFromPackageName(String fromPackageName) {
        this.fromPackageName = fromPackageName;
    }

    public Long getAdId() {
        return adId;
    }

    public void setAdId(Long adId) {
        this.adId = adId;
    }

    public Integer getFreqScope() {
        return freqScope;
    }

    /**
     * Each call overwrites scopePackageName with whatever FreqScopeHelper returns for the new
     * scope, including a null scope. If a custom name must survive, call setScopePackageName after
     * this, not before.
     */
    public void setFreqScope(Integer freqScope) {
        this.freqScope = freqScope;
        this.scopePackageName = FreqScopeHelper.getScopePackageName(freqScope);
    }

    public Long getPTime() {
        return pTime;
    }

    public void setPTime(Long pTime) {
        this.pTime = pTime;
    }

    public List<Monitor> getMonitors() {
        return monitors;
    }

    /**
     * Keeps the caller's list object itself rather than a copy, so later changes to that list show
     * through getMonitors.
     */
    public void setMonitors(List<Monitor> monitors) {
        this.monitors = monitors;
    }

    public Advertisement getAdvertisement() {
        return advertisement;
    }

    /**
     * Use this where the ad must be present. It returns the same object as getAdvertisement but
     * turns a null into an AdException with the message "advertisement is null". The exception
     * must be unchecked, since the method declares no throws clause.
     */
    public Advertisement getAdvertisementOrThrow() {
        if (advertisement == null) {
            throw new AdException("advertisement is null");
        }
        return advertisement;
    }

    public void setAdvertisement(Advertisement advertisement) {
        this.advertisement = advertisement;
    }

    public FreqControl getFreqControl() {
        return freqControl;
    }

    public void setFreqControl(FreqControl freqControl) {
        this.freqControl = freqControl;
    }

    public String getScopePackageName() {
        return scopePackageName;
    }

    /**
     * Writes the name without looking at freqScope, so the two can disagree until setFreqScope or
     * refreshScopePackageName runs again.
     */
    public void setScopePackageName(String scopePackageName) {
        this.scopePackageName = scopePackageName;
    }

    public String getAdKey() {
        return adKey;
    }

    public void setAdKey(String adKey) {
        this.adKey = adKey;
    }

    public Long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(Long timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * Recomputes the name from the current freqScope and discards any value written through
     * setScopePackageName.
     */
    public void refreshScopePackageName() {
        this.scopePackageName = FreqScopeHelper.getScopePackageName(freqScope);
    }

    public String getAdSign() {
        return adSign;
    }

    public void setAdSign(String adSign) {
        this.adSign = adSign;
    }

    public AppIcon getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(AppIcon appIcon) {
        this.appIcon = appIcon;
    }

    @Override
    public String toString() {
        // Omits adSign, appIconSwitch and appIcon. The monitors, advertisement and freqControl
        // values print through their own toString, so an Advertisement's contents are printed as
        // well.
        return "AdPlacement{" +
                ", placementId=" + placementId +
                ", fromPackageName='" + fromPackageName + '\'' +
                ", adId=" + adId +
                ", freqScope=" + freqScope +
                ", scopePackageName='" + scopePackageName + '\'' +
                ", timeStamp=" + timeStamp +
                ", pTime=" + pTime +
                ", monitors=" + monitors +
                ", advertisement=" + advertisement +
                ", freqControl=" + freqControl +
                ", adkey=" + adKey +
                '}';
    }
}
