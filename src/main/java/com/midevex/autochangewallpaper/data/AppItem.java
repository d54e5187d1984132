/*
 * Plain holder, filled through its setters and read through its getters. Every field starts null
 * and no setter checks its argument, so readers must allow for a missing name or url.
 */
package com.midevex.autochangewallpaper.data;

/**
 * One app of the more-apps feeds: its name, its store url and the url of its icon.
 */
public class AppItem {
    private String appName;
    private String appUrl;
    private String imgUrl;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
