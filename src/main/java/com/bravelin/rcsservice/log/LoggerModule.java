/*
 * Lists the logging modules, each with a print-enabled flag, its tag from RcsTags and a category
 * number; several modules share a category. The static helpers translate between these:
 * getActiveCategories gathers the categories that have at least one enabled module,
 * getCategoryFromTag maps an exact tag to its category, and getFullNameFromTag joins the names of
 * every module in a category.
 */
package com.bravelin.rcsservice.log;

import java.util.HashSet;
import java.util.Set;

/**
 * List of modules for log, can be enabled/disabled individually
 */
public enum LoggerModule {
    /**
     * Category -1 is what getCategoryFromTag returns when no tag matches; INVALID is disabled, so
     * -1 is never active.
     */
    INVALID                     (false, "INVALID_TAG"   , -1),

    // 1 - Foundation
    SHANNON_RCS_SERVICE         (true , RcsTags.SHANNON_RCS_SERVICE , 1),
    REGISTRATION                (true , RcsTags.REGISTRATION , 1),
    DELEGATE                    (true , RcsTags.DELEGATE , 1),

    // 2 - Service
    UCE                         (true , RcsTags.UCE , 2),

    // 3 - Supportive
    CONFIGURATION               (true , RcsTags.CONFIGURATION , 3),
    DATABASE                    (true , RcsTags.DATABASE , 3),

    // 4 - Commons
    AUTHENTICATION              (true , RcsTags.AUTHENTICATION , 4),
    DATAMODELS                  (true , RcsTags.DATAMODELS , 4),

    // 5 - Connection
    CONNECTION                  (true , RcsTags.CONNECTION , 5),
    NETWORK                     (true , RcsTags.NETWORK , 5),
    PROXY                       (true , RcsTags.PROXY , 5),

    // 6 - Others
    CHAT                        (false , RcsTags.CHAT , 6),
    /**
     * Every category 6 module is disabled, so category 6 is absent from getActiveCategories.
     */
    CLIENTS                     (false , RcsTags.CLIENTS , 6),
    CRYPTO                      (false , RcsTags.CRYPTO , 6),
    FILETRANSFER                (false , RcsTags.FILETRANSFER , 6),
    GEOLOCATION                 (false , RcsTags.GEOLOCATION , 6),
    MAAP                        (false , RcsTags.MAAP, 6),
    SESSION                     (false , RcsTags.SESSION, 6),
    TIME                        (false , RcsTags.TIME, 6),
    UTIL                        (false , RcsTags.UTIL, 6),
    SMS                         (false , RcsTags.SMS, 6),

    // 7 - Specific Function Development
    SPECIFIC                    (true , RcsTags.SPECIFIC , 7),

    // 8 - Device Provisioning
    DEVICEPROVISIONING          (true , RcsTags.DEVICEPROVISIONING , 8),

    // 9 - Profile
    PROFILE                     (true , RcsTags.PROFILE , 9),

    // 10 - Compatibility
    COMPATIBILITY               (true , RcsTags.COMPATIBILITY , 10),

    ;

    private final boolean mPrintEnabled;
    private final String mModuleTag;
    private final int mCategory;

    LoggerModule(boolean enable, String tag, int category) {
        mPrintEnabled = enable;
        mModuleTag = tag;
        mCategory = category;
    }

    public int getCategory() {
        return mCategory;
    }

    /**
     * Returns a raw Set of Integer categories; for the table above that is {1,2,3,4,5,7,8,9,10}.
     */
    public static Set getActiveCategories() {
        Set set = new HashSet();

        for (LoggerModule masterTag : LoggerModule.values()) {
            // A category counts as active if any of its modules is enabled; category 1 has three
            // enabled modules yet is added once.
            if (!set.contains(masterTag.mCategory) && masterTag.mPrintEnabled) {
                set.add(masterTag.mCategory);
            }
        }

        return set;
    }


    public static int getCategoryFromTag(String tag) {
        for (LoggerModule masterTag : LoggerModule.values()) {
            // Only an exact match counts: a compound tag such as RcsTags.UCE_FRAMEWORK,
            // "[UCE#][FRWK]", matches no module and yields -1.
            if (masterTag.mModuleTag.equals(tag)) {
                return masterTag.mCategory;
            }
        }
        return INVALID.mCategory;
    }

    /**
     * Example: category 5 gives "[CONNECTION][NETWORK][PROXY]" in declaration order, and a
     * category with no modules gives an empty string.
     */
    public static String getFullNameFromTag(int category) {
        StringBuilder builder = new StringBuilder();
        for (LoggerModule tag : LoggerModule.values()) {
            if (tag.mCategory == category) {
                builder.append("[").append(tag.name()).append("]");
            }
        }
        return builder.toString();
    }
}
