/*
 * Version details for a game: title, content, download URL and package name. It is Serializable so
 * UpdateActivity can read it from an Intent extra, and its packageName becomes the downloaded
 * file's base name.
 */
package com.quavonex.hongbao.def;

import java.io.Serializable;

public class VersionConfig implements Serializable {
    private String title;
    private String content;
    private String downloadUrl;
    private String packageName;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getPackageName() {
        return packageName;
    }
}
