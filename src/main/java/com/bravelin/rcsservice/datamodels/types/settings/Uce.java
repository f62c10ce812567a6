/*
 * Holds one uncategorised settings key, "BadEventExitTimer"; getCategoryPath returns null as there
 * is no CATEGORY_PATH constant.
 */
package com.bravelin.rcsservice.datamodels.types.settings;

public enum Uce implements ISettingsConstant {

    BAD_EVENT_EXIT_TIMER("BadEventExitTimer");

    private final String mPath;

    Uce(String path) {
        mPath = path;
    }

    public String getCategoryPath() {
        return null;
    }

    public String getPath() {
        return mPath;
    }

}
