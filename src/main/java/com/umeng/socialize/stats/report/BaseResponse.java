/*
 * Holds a URL and a typed result field that subclasses fill by parsing a raw body in
 * parseResponse.
 */
package com.umeng.socialize.stats.report;

public abstract class BaseResponse<T> {
    public T result;

    private String url;


    public BaseResponse(String url){
        this.url = url;
    }

    public abstract void parseResponse(String json);

    public String getUrl(){
        return this.url;
    }

    public static double bytesToMb(long bytes) {
        return (double)bytes / 1024.0D / 1024.0D;
    }
}
