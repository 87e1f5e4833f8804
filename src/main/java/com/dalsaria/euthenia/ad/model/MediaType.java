/*
 * Gives each material kind a fixed integer code, per the class comment, and classifies a raw code
 * as an image or not.
 */
package com.dalsaria.euthenia.ad.model;

/**
 * 素材类型  1：图片 、 2: 视频 、3： gif 、4： APP 、-1 未知 、-1001 测试
 */

public enum MediaType {

    IMAGE(1),

    VIDEO(2),

    IMAGE_GIF(3),

    UNKNOWN(-1),

    TEST_TEXT(-1001),

    APP(4),

    ;

    private int value;

    MediaType(int type) {
        this.value = type;
    }

    /**
     * Both IMAGE and IMAGE_GIF count as images: codes 1 and 3 return true, and 2 or -1 return
     * false. A null returns false instead of failing on unboxing.
     */
    public static boolean isImage(Integer mediaType) {
        return mediaType != null && (IMAGE.value == mediaType || IMAGE_GIF.value == mediaType);
    }

    public int getValue() {
        return this.value;
    }

}
