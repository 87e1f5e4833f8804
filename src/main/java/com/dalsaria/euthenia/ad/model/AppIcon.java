/*
 * Holds an app icon's download address, its MD5 and the package name it belongs to, as a
 * serializable record with key-name constants. The package name starts out as the value read from
 * AdManager's context when the instance is created, and setPackageName can replace it.
 */
package com.dalsaria.euthenia.ad.model;

import com.dalsaria.euthenia.manager.AdManager;

import java.io.Serializable;

public class AppIcon implements Serializable {
    /**
     * icon url
     */
    private String iconUrl;
    /**
     * iconUrl MD5
     */
    private String iconMd5;
    /**
     * from package name
     */
    private String packageName = AdManager.getContext().getPackageName();


    public static final String APP_ICON_KEY = "app_icon";

    public static final String APP_ICON_URL_KEY = "app_icon_url";
    public static final String APP_ICON_MD5_KEY = "app_icon_md5";
    public static final String FROM_PACKAGE_NAME_KEY = "from_package_name";


    /**
     * Creating an instance runs the packageName initializer, so AdManager must already hold a
     * context. If getContext returns null, construction throws NullPointerException.
     */
    public AppIcon() {
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getIconMd5() {
        return iconMd5;
    }

    public void setIconMd5(String iconMd5) {
        this.iconMd5 = iconMd5;
    }

}
