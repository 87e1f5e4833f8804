/*
 * Two lists of rows, tbList and zxList. Their beans have the same two fields, an entity id and a
 * picture, but are separate types. There are getters only, and a list is null when it was never
 * set.
 */
package com.priritro.appstore.pojo;

import java.util.List;

/**
 * The English subject page: its synchronous and special rows.
 */
public class EnglishSubjectEntity {
    private List<TbListBean> tbList;
    private List<ZxListBean> zxList;

    public List<TbListBean> getTbList() {
        return tbList;
    }

    public List<ZxListBean> getZxList() {
        return zxList;
    }

    /**
     * Same shape as ZxListBean; the two are kept apart only by type.
     */
    public static class TbListBean {
        private String entityId;
        private String picture;

        public String getEntityId() {
            return entityId;
        }

        public String getPicture() {
            return picture;
        }
    }

    public static class ZxListBean {
        private String entityId;
        private String picture;

        public String getEntityId() {
            return entityId;
        }

        public String getPicture() {
            return picture;
        }
    }
}
