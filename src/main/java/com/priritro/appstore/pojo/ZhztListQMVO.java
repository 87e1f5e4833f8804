package com.priritro.appstore.pojo;

import java.util.List;

/**
 * A topic's exercises, in groups.
 */
public class ZhztListQMVO {
    private List<ZhztListQMRes> result;

    public List<ZhztListQMRes> getResult() {
        return result;
    }
}
