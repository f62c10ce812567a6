/*
 * Settings keys of the "General" category, grouped by the marker comments into security, group
 * chat and file transfer entries. Every constant returns "General" from getCategoryPath, read from
 * CATEGORY_PATH.
 */
package com.bravelin.rcsservice.datamodels.types.settings;

public enum General implements ISettingsConstant {
    CATEGORY_PATH("General"),

    //[Security]
    ALLOW_ALL_HTTP_CERTIFICATES("AllowAllHttpCertificates"),
    ALLOW_ALL_HOST_NAMES("AllowAllHostNames"),

    //[Group chat]
    USE_MANUAL_MAX_ADHOC_GROUP_SIZE("UseManualMaxAdhocGroupSize"),
    MAX_ADHOC_GROUP_SIZE("MaxAdhocGroupSize"),

    //[File transfer]
    USE_MANUAL_MAX_SIZE_FILE_TR("UseManualMaxSizeFileTr"),
    MAX_SIZE_FILE_TR("MaxSizeFileTr");

    private final String mPath;

    General(String path) {
        mPath = path;
    }

    /**
     * Same result for every constant, CATEGORY_PATH included.
     */
    public String getCategoryPath() {
        return General.CATEGORY_PATH.getPath();
    }

    public String getPath() {
        return mPath;
    }
}
