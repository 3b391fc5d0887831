/*
 * Read-only holder of an app's appid, title and download URL. It has no setters and no constructor
 * arguments, so every getter returns null unless the fields are set from outside, for example
 * reflectively.
 */
package com.quavonex.hongbao.def;

public class OutGameBean {
    private String appid;
    private String title;
    private String download_url;

    public String getAppid() {
        return appid;
    }

    public String getTitle() {
        return title;
    }

    public String getDownload_url() {
        return download_url;
    }
}
