/*
 * Records delivery limits for one ad as a serializable record: the scope, its derived scope
 * package name, daily and total caps, the counts already recorded against each cap, and a daily
 * frequency time. setFreqScope recomputes scopePackageName through FreqScopeHelper, the same way
 * AdPlacement does, while setScopePackageName writes the name directly. The caps and counts are
 * boxed and may be null. The OrDefault getters substitute a default the caller supplies, so a cap
 * can be compared with its count as plain ints.
 */
package com.dalsaria.euthenia.ad.model;

import com.dalsaria.euthenia.provider.dal.db.helper.FreqScopeHelper;

import java.io.Serializable;

/**
 * 投放控制实体
 */

public class FreqControl implements Serializable {

    /**
     * ad id
     */
    private Long adId;
    /**
     * scope package name
     */
    private String scopePackageName;
    /**
     * freq_scope 投放范围
     */
    private Integer freqScope;
    /**
     * daily freq 单日投放数
     */
    private Integer dailyFreq;
    /**
     * total freq 总投放数
     */
    private Integer totalFreq;
    /**
     * 日投放已被记录数量
     */
    private Integer dailyFreqCount;
    /**
     * 总投放已被记录数量
     */
    private Integer totalFreqCount;
    /**
     * daily freq time
     */
    private Long dailyFreqTime;


    public static final String FREQ_CONTROL_KEY = "freq_control";

    public static final String AD_ID_KEY = "adid";
    public static final String SCOPE_PACKAGE_NAME_KEY = "scope_package_name";
    public static final String FREQ_SCOPE_KEY = "freq_scope";
    public static final String DAILY_FREQ_KEY = "daily_freq";
    public static final String TOTAL_FREQ_KEY = "total_freq";
    public static final String DAILY_FREQ_COUNT_KEY = "daily_freq_count";
    public static final String TOTAL_FREQ_COUNT_KEY = "total_freq_count";
    public static final String DAILY_FREQ_TIME_KEY = "daily_freq_time";


    public FreqControl() {
    }

    public Long getAdId() {
        return adId;
    }

    public void setAdId(Long adId) {
        this.adId = adId;
    }

    public String getScopePackageName() {
        return scopePackageName;
    }

    public void setScopePackageName(String scopePackageName) {
        this.scopePackageName = scopePackageName;
    }

    public Integer getFreqScope() {
        return freqScope;
    }

    /**
     * Order matters here: the scope is stored before refreshScopePackageName reads it, so the
     * derived name matches the new scope. A later setScopePackageName call still overrides it.
     */
    public void setFreqScope(Integer freqScope) {
        this.freqScope = freqScope;
        refreshScopePackageName();
    }

    /**
     * Can also be called on its own to re-derive the name after setScopePackageName has changed
     * it.
     */
    public void refreshScopePackageName() {
        this.scopePackageName = FreqScopeHelper.getScopePackageName(freqScope);
    }

    public Integer getDailyFreq() {
        return dailyFreq;
    }

    /**
     * Worked case: with dailyFreq 3 and dailyFreqCount unset, getDailyFreqOrDefault(0) returns 3
     * and getDailyFreqCountOrDefault(0) returns 0. The cap and the count can then be compared
     * without null checks.
     */
    public int getDailyFreqOrDefault(int defaultFreq) {
        return dailyFreq != null ? dailyFreq : defaultFreq;
    }

    public void setDailyFreq(Integer dailyFreq) {
        this.dailyFreq = dailyFreq;
    }

    public Integer getTotalFreq() {
        return totalFreq;
    }

    public int getTotalFreqOrDefault(int defaultFreq) {
        return totalFreq != null ? totalFreq : defaultFreq;
    }

    public void setTotalFreq(Integer totalFreq) {
        this.totalFreq = totalFreq;
    }

    public Integer getDailyFreqCount() {
        return dailyFreqCount;
    }

    public int getDailyFreqCountOrDefault(int defaultFreq) {
        return dailyFreqCount != null ? dailyFreqCount : defaultFreq;
    }

    public void setDailyFreqCount(Integer dailyFreqCount) {
        this.dailyFreqCount = dailyFreqCount;
    }

    public Integer getTotalFreqCount() {
        return totalFreqCount;
    }

    public int getTotalFreqCountOrDefault(int defaultFreq) {
        return totalFreqCount != null ? totalFreqCount : defaultFreq;
    }

    public void setTotalFreqCount(Integer totalFreqCount) {
        this.totalFreqCount = totalFreqCount;
    }

    public Long getDailyFreqTime() {
        return dailyFreqTime;
    }

    /**
     * Returns a primitive long. When no daily frequency time was recorded, passing 0L yields 0.
     */
    public long getDailyFreqTimeOrDefault(long defaultFreq) {
        return dailyFreqTime != null ? dailyFreqTime : defaultFreq;
    }

    public void setDailyFreqTime(Long dailyFreqTime) {
        this.dailyFreqTime = dailyFreqTime;
    }

    @Override
    public String toString() {
        // Prints every field, and unset values show as the text null.
        return "FreqControl{" +
                ", adId=" + adId +
                ", scopePackageName='" + scopePackageName + '\'' +
                ", freqScope=" + freqScope +
                ", dailyFreq=" + dailyFreq +
                ", totalFreq=" + totalFreq +
                ", dailyFreqCount=" + dailyFreqCount +
                ", totalFreqCount=" + totalFreqCount +
                ", dailyFreqTime=" + dailyFreqTime +
                '}';
    }
}
