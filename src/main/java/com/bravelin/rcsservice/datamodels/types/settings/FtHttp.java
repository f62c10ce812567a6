/*
 * Holds one settings key, "FtHttpServerFqdn", in the "FtHttp" category that every constant reports
 * via CATEGORY_PATH.
 */
package com.bravelin.rcsservice.datamodels.types.settings;

public enum FtHttp implements ISettingsConstant {
    CATEGORY_PATH("FtHttp"),
    CONTENT_SERVER_FQDN("FtHttpServerFqdn");

    private final String mPath;

    FtHttp(String path) {
        mPath = path;
    }

    public String getCategoryPath() {
        return FtHttp.CATEGORY_PATH.getPath();
    }

    public String getPath() {
        return mPath;
    }
}
