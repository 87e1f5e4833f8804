package com.priritro.appstore.pojo;

import java.util.List;

/**
 * A page of configs. Callers read the reply's "result" array themselves and set it here.
 */
public class ConfigResultRes {
    private List<Config> configs;
    private int pageNo;
    private boolean hasNext;
    private int nextPage;
    private int prePage;

    public List<Config> getConfigs() {
        return configs;
    }

    public void setConfigs(List<Config> configs) {
        this.configs = configs;
    }

    public int getPageNo() {
        return pageNo;
    }

    public boolean isHasNext() {
        return hasNext;
    }

    public int getNextPage() {
        return nextPage;
    }

    public int getPrePage() {
        return prePage;
    }
}
