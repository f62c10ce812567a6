/*
 * Settings keys without a category: the enum has no CATEGORY_PATH constant, so getCategoryPath
 * returns null for each key.
 */
package com.bravelin.rcsservice.datamodels.types.settings;

public enum ImsConfig implements ISettingsConstant {
    CAPAB_POLL_INTERVAL("CapPollInterval"),
    MAX_RCL_LIST_SIZE("MaxListNum"),
    CAPAB_CACHE_EXPIRY("CapCacheExp"),
    GZIP_FLAG("GzipFlag");

    private final String mPath;

    ImsConfig(String path) {
        mPath = path;
    }

    @Override
    public String getCategoryPath() {
        // Callers of getCategoryPath must handle this null.
        return null;
    }

    public String getPath() {
        return mPath;
    }
}
