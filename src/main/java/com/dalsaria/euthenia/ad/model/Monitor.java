/*
 * Holds one monitoring entry that ties a view url and a click url to a placement id and an ad id,
 * as a serializable record. The constructor fills uuid, which the field comment calls the primary
 * key, from UuidUtil.randomUuid, and setUuid can replace it. MONITOR_KEY equals monitor, and the
 * other constants are per-field key strings.
 */
package com.dalsaria.euthenia.ad.model;

import com.dalsaria.euthenia.provider.dal.db.util.UuidUtil;

import java.io.Serializable;

/**
 * 监测数据实体
 */

public class Monitor implements Serializable {

    /**
     * 主键id uuid;
     */
    private String uuid;
    /**
     * placement id
     */
    private Long placementId;
    /**
     * view url
     */
    private String viewUrl;
    /**
     * ad id
     */
    private Long adId;
    /**
     * click url
     */
    private String clickUrl;


    public static final String MONITOR_KEY = "monitor";

    public static final String UUID_KEY = "uuid";
    public static final String PLACEMENT_ID_KEY = "placement_id";
    /**
     * Spelled ad_id here, while the content, placement, advertisement and frequency-control
     * classes use adid for their ad id key.
     */
    public static final String AD_ID_KEY = "ad_id";
    public static final String VIEW_URL_KEY = "view_url";
    public static final String CLICK_URL_KEY = "click_url";

    public Monitor() {
        this.uuid = UuidUtil.randomUuid();
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public Long getPlacementId() {
        return placementId;
    }

    public void setPlacementId(Long placementId) {
        this.placementId = placementId;
    }

    public String getViewUrl() {
        return viewUrl;
    }

    public void setViewUrl(String viewUrl) {
        this.viewUrl = viewUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public Long getAdId() {
        return adId;
    }

    public void setAdId(Long adId) {
        this.adId = adId;
    }

    @Override
    public String toString() {
        // Prints every field and quotes adId and both url strings.
        return "Monitor{" +
                "uuid=" + uuid +
                ", placementId=" + placementId +
                ", viewUrl='" + viewUrl + '\'' +
                ", adId='" + adId + '\'' +
                ", clickUrl='" + clickUrl + '\'' +
                '}';
    }

}
