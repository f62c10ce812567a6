/*
 * Settings keys for one category: each constant holds a path string, and every constant reports
 * "AttAcsTestMode", read from CATEGORY_PATH, as its category.
 */
package com.bravelin.rcsservice.datamodels.types.settings;

public enum AttAcsTestMode implements ISettingsConstant {
    CATEGORY_PATH("AttAcsTestMode"),
    ACS_URL_PRESET("AcsUrlPreset");

    private final String mPath;

    AttAcsTestMode(String path) {
        mPath = path;
    }

    public String getCategoryPath() { return AttAcsTestMode.CATEGORY_PATH.getPath(); }

    public String getPath() {
        return mPath;
    }
}
