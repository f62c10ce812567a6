/*
 * Sorts a set of requested feature tag strings into accepted and denied sets for one slot, doing
 * all the work in the constructor so the getters only read results. Each string is normalized to
 * its complete tag form by trying three FeatureTag parsers in turn. A chatbot version string is
 * instead parsed into a version-to-mask map and kept as written if any version bit came out.
 * Anything unrecognized is denied with reason code 4, and a final pass denies the four standalone
 * messaging tags unless all four were accepted.
 */
package com.bravelin.rcsservice.sipdelegate;

import android.telephony.ims.FeatureTagState;

import com.bravelin.rcsservice.datamodels.useragent.FeatureTag;
import com.bravelin.rcsservice.log.SLogger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Wrapper Class to process request tag
 * check and validate the tag with their common rules
 * and return approved/accepted or denied tag sets
 */

public class FeatureTagWrapper {

    private static final String TAG = "[SIPD]";
    private final int mSlotId;
    private final Set mRequest;
    /**
     * Accepted tags in complete form, plus any accepted chatbot version string in its original
     * form.
     */
    private final Set<String> mWrappedTag = new HashSet<>();
    private final Set mDenied = new HashSet<>();
    /**
     * Stays null until a request string starts with the chatbot version tag; when several do, the
     * last one wins, even if it is denied.
     */
    private Map mChatBotVersion = null;
    /**
     * Left set by the latest getBitmask call; processTag reads this field, not the mapped byte, to
     * decide acceptance.
     */
    private int mBitmask = 0;

    public FeatureTagWrapper(int slotId, Set request) {
        mSlotId = slotId;
        mRequest = request;
        processTag();
    }

    private void processTag() {
        // Prepare the Set of tags back to ImsService
        for (Iterator iterator = mRequest.iterator(); iterator.hasNext(); ) {
            String item = (String) iterator.next();

            // The parsers are tried in order and the first non-null result wins, so a string
            // matching several forms is stored through the earliest one.
            FeatureTag featureTag = FeatureTag.fromString(item);

            if (featureTag != null) {
                mWrappedTag.add(featureTag.getCompleteTag());
                continue;
            }

            // simple tag value
            featureTag = FeatureTag.fromSimpleValue(item);
            if (featureTag != null) {
                mWrappedTag.add(featureTag.getCompleteTag());
                continue;
            }

            //for complete tag e.g. OMA_CPM_LARGE_PAGER_MODE_CPM_MESSAGE
            featureTag = FeatureTag.fromCompleteValue(item);
            if (featureTag != null) {
                mWrappedTag.add(featureTag.getCompleteTag());
                continue;
            }

            //for chatbot version
            if (item.startsWith(FeatureTag.CHATBOT_VERSION_SUPPORT.getTagValue())) {
                mChatBotVersion = extractBotVersion(item);
                // add to tag list only if a supported version was parsed, otherwise deny it
                if (mBitmask != 0) {
                    mWrappedTag.add(item);
                    continue;
                }
            }
            // Reached by strings no parser recognized and by chatbot version strings whose mask
            // field came out zero.
            mDenied.add(new FeatureTagState(item, 4));
        }
        //validate preference and standalone tags
        standaloneValidator();
    }

    private void standaloneValidator() {
        // Handler logic to process and verify tags for standalone only
        Set mRequiredset = new HashSet<>();
        mRequiredset.add(FeatureTag.OMA_CPM_LARGE_PAGER_MODE_CPM_MESSAGE.getCompleteTag());
        mRequiredset.add(FeatureTag.OMA_CPM_LARGE_MODE_CPM_MESSAGE.getCompleteTag());//standalone
        mRequiredset.add(FeatureTag.OMA_CPM_PAGER_MODE_CPM_MESSAGE.getCompleteTag());
        mRequiredset.add(FeatureTag.OMA_CPM_DEFERRED_MESSAGE.getCompleteTag());
        // Example: if only the pager-mode and large-mode tags were accepted, both are removed and
        // denied, and nothing is added for the two that were never requested.
        if (!mWrappedTag.containsAll(mRequiredset)) {
            /*
             *  The standalone tags are only accepted together.
             *  If not all of them are requested, the requested ones are removed and denied.
             */

            for (String requiredtag : (Set<String>) mRequiredset) {
                if (mWrappedTag.contains(requiredtag)) {
                    SLogger.dbg(TAG, mSlotId, "standaloneValidator, denied : " + requiredtag);
                    mWrappedTag.remove(requiredtag);
                    mDenied.add(new FeatureTagState(requiredtag, 4));
                }
            }
        }
    }

    private HashMap extractBotVersion(String featureString) {
        // Skips the tag prefix plus the one character after it and strips double quotes, leaving a
        // rule list such as #=1,#=2.
        String version = featureString.substring(FeatureTag.CHATBOT_VERSION_SUPPORT.getTagValue().length() + 1).replaceAll("\"", "");
        HashMap map = new HashMap();
        // Shifting right by one moves version 1 to bit 0; e.g. "#<=3" gives mask 14 (bits 1 to 3),
        // which becomes 7. The byte cast keeps only the low eight bits.
        map.put(version, (byte) ((getBitmask(version) >> 1) & 0xFF));
        return map;
    }

    private int toInt(String value) {
        final String num_only = "\\d+";
        // Anything but plain digits, including a sign, yields -1, which getBitmask treats as an
        // invalid bound.
        if (value.matches(num_only)) {
            return Integer.parseInt(value);
        } else {
            SLogger.dbg(TAG, mSlotId, "toInt, unsupported : " + value + ", only int version supported");
            return -1;
        }
    }

    /**
     * Version n sets bit n, so bit 0 is never used. Rules in none of the three forms are ignored,
     * and a bound of zero or below makes the method return 0 at once. Example: "#=1,#3:4" sets
     * bits 1, 3 and 4, giving 26.
     */
    private int getBitmask(String version) {
        // Supported version rules, separated by ",":
        // "#=x" (Exact Match)
        // "#<=x" (Up to and including)
        // "#x:x" (Range)

        mBitmask = 0;
        if (version != null) {
            for (String sepRule : version.split(",")) {
                if (sepRule.startsWith("#=")) {
                    int botVersion = toInt(sepRule.substring(2));
                    if(botVersion > 0) {
                        mBitmask |= (1 << botVersion);
                    } else {
                        return 0;
                    }
                } else if (sepRule.startsWith("#<=")) {
                    int botVersion = toInt(sepRule.substring(3));
                    if(botVersion > 0) {
                        for (int i = 1; i <= botVersion; i++) mBitmask |= (1 << i);
                    } else {
                        return 0;
                    }
                } else if (sepRule.startsWith("#") && sepRule.contains(":")) {
                    // Splitting on runs of characters other than digits, minus and plus turns
                    // "3:4" into the two bounds.
                    String[] range = sepRule.substring(1).split("[^0-9-+]+");
                    int start = toInt(range[0]);
                    int end = toInt(range[1]);
                    if(start > 0 && end > 0) {
                        for (int i = start; i <= end; i++) mBitmask |= (1 << i);
                    } else {
                        return 0;
                    }
                }
            }
            return mBitmask;
        } else return 0;
    }

    /**
     * Returns the internal set itself, so changes made by the caller alter this wrapper's result.
     */
    public Set<String> getFeatureTagList() {
        return mWrappedTag;
    }

    public Map getChatBotVersion() {
        return mChatBotVersion;
    }

    public Set getDeniedTag() {
        return mDenied;
    }
}
