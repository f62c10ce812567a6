/*
 * Holds the one "composerAuth" settings key; every constant, CATEGORY_PATH included, reports
 * "EnrichedCall" as its category through CATEGORY_PATH's stored path.
 */
package com.bravelin.rcsservice.datamodels.types.settings;

public enum EnrichedCall implements ISettingsConstant {
    CATEGORY_PATH("EnrichedCall"),
    COMPOSER_AUTH("composerAuth");

    private final String mPath;

    EnrichedCall(String path) {
        mPath = path;
    }

    public String getCategoryPath() {
        return EnrichedCall.CATEGORY_PATH.getPath();
    }

    public String getPath() {
        return mPath;
    }
}
