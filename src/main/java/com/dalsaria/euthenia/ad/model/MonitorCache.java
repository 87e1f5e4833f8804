/*
 * Holds a stored monitoring record, per the class comment, with a monitor string, its placement
 * id, a retransmission count and a package name. The constructor gives the record a uuid from
 * UuidUtil.randomUuid. equals and hashCode depend on uuid alone, so two instances with the same
 * uuid count as one element in a HashSet or as one key in a HashMap, even when their other fields
 * differ.
 */
package com.dalsaria.euthenia.ad.model;

import com.dalsaria.euthenia.provider.dal.db.util.UuidUtil;

import java.io.Serializable;

/**
 * 监测数据历史
 */

public class MonitorCache implements Serializable {

    /**
     * 主键
     */
    private String uuid;
    /**
     * monitor
     */
    private String monitor;
    /**
     * placement id
     */
    private Long placementId;
    /**
     * retryCount 重传计数
     */
    private Integer retryCount;
    /**
     * package name
     */
    private String packageName;


    public static final String MONITOR_CACHE_KEY = "monitor_cache";

    public static final String UUID_KEY = "uuid";
    public static final String PLACEMENT_ID_KEY = "placement_id";
    public static final String MONITOR_KEY = "monitor";
    public static final String RETRY_COUNT_KEY = "retry_count";
    public static final String PACKAGE_NAME_KEY = "package_name";


    /**
     * Fills uuid at construction, so equals and hashCode have a value to work with unless setUuid
     * later sets it to null.
     */
    public MonitorCache() {
        this.uuid = UuidUtil.randomUuid();
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getMonitor() {
        return monitor;
    }

    public void setMonitor(String monitor) {
        this.monitor = monitor;
    }

    public Long getPlacementId() {
        return placementId;
    }

    public void setPlacementId(Long placementId) {
        this.placementId = placementId;
    }

    public Integer getRetryCount() {
        return retryCount;
    }

    /**
     * getRetryCountOrDefault(0) on a fresh instance returns 0. After setRetryCount(2), it returns
     * 2.
     */
    public int getRetryCountOrDefault(int defaultRetryCount) {
        return retryCount != null ? retryCount : defaultRetryCount;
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

    @Override
    public String toString() {
        return "MonitorCache{" +
                "uuid=" + uuid +
                ", monitor='" + monitor + '\'' +
                ", placementId=" + placementId +
                ", retryCount=" + retryCount +
                ", packageName='" + packageName + '\'' +
                '}';
    }

    /**
     * Compares only uuid. Two instances with uuid "a" are equal even if their monitor text
     * differs, and two with null uuids are also equal. The exact-class check means an instance of
     * a subclass never equals a plain MonitorCache.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || this.getClass() != obj.getClass()) return false;

        MonitorCache that = (MonitorCache) obj;

        return this.uuid == null ? that.uuid == null : this.uuid.equals(that.uuid);
    }

    /**
     * Matches equals by hashing uuid alone, with 0 for a null uuid. Changing uuid after putting
     * the object in a hash set or map changes its hash, so lookups no longer find it.
     */
    @Override
    public int hashCode() {
        return uuid != null ? uuid.hashCode() : 0;
    }
}
