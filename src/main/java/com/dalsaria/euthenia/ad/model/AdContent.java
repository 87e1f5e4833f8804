/*
 * Holds one piece of ad material as a serializable record: the media address and its MD5, file
 * length, ad type, cover image address and MD5, an m3u8 address, a close time and a file MD5, each
 * read and written through a getter and setter. The no-argument constructor fills uuid, which the
 * field comment calls the local primary key, from UuidUtil.randomUuid; the adId constructor does
 * not. The constants are fixed key strings in lower case that mirror the field names, and
 * AD_CONTENT_KEY equals the table name in the class comment. getFileLength and getCloseTime change
 * what a null field reads as.
 */
package com.dalsaria.euthenia.ad.model;

import com.dalsaria.euthenia.provider.dal.db.util.UuidUtil;

import java.io.Serializable;

/**
 * ad_content表实体
 */
public class AdContent implements Serializable {
    /**
     * uuid 本地主键
     */
    private String uuid;
    /**
     * ad id
     */
    private Long adId;
    /**
     * 素材地址
     */
    private String adMediaUrl;
    /**
     * 素材Md5
     */
    private String md5;
    /**
     * 文件大小
     */
    private Integer fileLength;
    /**
     * 广告类型
     */
    private Integer adType;
    /**
     * 封面图
     */
    private String converUrl;
    /**
     * 封面图 （下载后的md5）
     */
    private String converMd5;

    /**
     * m3u8url
     */
    private String m3u8Url;
    /**
     * close time
     */
    private Long closeTime;
    /**
     * 文件的md5码
     */
    private String fileMd5;

    /**
     * Same text as the ad_content table named in the class comment. The per-field keys below are
     * mostly underscore-separated lower-case forms of the field names, such as adid for adId.
     */
    public static final String AD_CONTENT_KEY = "ad_content";

    public static final String UUID_KEY = "uuid";
    public static final String AD_ID_KEY = "adid";
    public static final String AD_MEDIA_URL_KEY = "ad_media_url";
    public static final String MD5_KEY = "md5";
    public static final String AD_TYPE_KEY = "ad_type";
    public static final String CONVER_URL_KEY = "converurl";
    public static final String CONVER_MD5_KEY = "convermd5";
    public static final String M3U8_URL_KEY = "m3u8url";
    public static final String CLOSE_TIME_KEY = "closetime";
    public static final String FILE_MD5_KEY = "file_md5";
    public static final String MATERIAL_BYTE_KEY = "materialbyte";

    /**
     * A record built this way starts with a uuid from UuidUtil.randomUuid, so the caller does not
     * have to choose its local key.
     */
    public AdContent() {
        uuid = UuidUtil.randomUuid();
    }

    /**
     * Sets only adId. Unlike the no-argument constructor, it generates no uuid, so uuid stays null
     * until setUuid is called.
     */
    public AdContent(Long adId) {
        this.adId = adId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public Long getAdId() {
        return adId;
    }

    public void setAdId(Long adId) {
        this.adId = adId;
    }

    public String getAdMediaUrl() {
        return adMediaUrl;
    }

    public void setAdMediaUrl(String adMediaUrl) {
        this.adMediaUrl = adMediaUrl;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public Integer getAdType() {
        return adType;
    }

    public void setAdType(Integer adType) {
        this.adType = adType;
    }

    public String getConverUrl() {
        return converUrl;
    }

    public void setConverUrl(String converUrl) {
        this.converUrl = converUrl;
    }

    public String getConverMd5() {
        return converMd5;
    }

    public void setConverMd5(String converMd5) {
        this.converMd5 = converMd5;
    }

    public String getM3u8Url() {
        return m3u8Url;
    }

    public void setM3u8Url(String m3u8Url) {
        this.m3u8Url = m3u8Url;
    }

    /**
     * Returns a primitive long, so the boxed field is unboxed. If closeTime was never set, this
     * throws NullPointerException, so set it before reading.
     */
    public long getCloseTime() {
        return closeTime;
    }

    public void setCloseTime(Long closeTime) {
        this.closeTime = closeTime;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }

    /**
     * Reads an unset length as -1 instead of null. For example, a record with no setFileLength
     * call, or one after setFileLength(null), reports -1, while setFileLength(2048) reports 2048.
     */
    public Integer getFileLength() {
        return fileLength == null ? -1 : fileLength;
    }

    public void setFileLength(Integer fileLength) {
        this.fileLength = fileLength;
    }

    @Override
    public String toString() {
        // Prints most fields for logging but leaves out fileMd5. fileLength prints the raw field,
        // so an unset length shows as null here but as -1 from getFileLength.
        return "AdContent{" +
                "uuid=" + uuid +
                ", adId=" + adId +
                ", adMediaUrl='" + adMediaUrl + '\'' +
                ", md5='" + md5 + '\'' +
                ", fileLength='" + fileLength + '\'' +
                ", adType=" + adType +
                ", converurl=" + converUrl +
                ", convermd5=" + converMd5 +
                ", m3u8url=" + m3u8Url +
                ", closetime=" + closeTime +
                '}';
    }
}
