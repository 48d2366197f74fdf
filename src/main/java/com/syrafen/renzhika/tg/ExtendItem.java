package com.syrafen.renzhika.tg;

/**
 * One promoted app of the home screen, read by Gson; the field names must match the JSON keys.
 */
public class ExtendItem {
    /**
     * A key missing from the JSON leaves its field null.
     */
    private String appName;
    private String imageUrl;
    private String appPackageName;

    public String getAppName() {
        return appName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getAppPackageName() {
        return appPackageName;
    }
}
