/*
 * Converts between feature tag strings and the long capability bitmask defined by FeatureTagMap,
 * and decides which tag names this service supports. Bits 0 to 30 each map to one tag, and bit 31
 * flags that bits 32 to 63 are in use. Those upper bits carry extended tags plus a chatbot version
 * byte. Decoding that byte needs the instance's context and slot to reach the version map held by
 * the SipTransportImpl container, while the other conversions are static.
 */
package com.bravelin.rcsservice.sipdelegate;

import android.content.Context;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FeatureTagBitmask {

    private static final int BOT_VERSION_OFFSET = 39;
    private final Context mContext;
    private final int mSlotId;

    public FeatureTagBitmask(Context context, int slotId) {
        mContext = context;
        mSlotId = slotId;
    }

    /**
     * A tag is accepted if FeatureTagMap knows its exact name, if it equals one of the three
     * separate CPM messaging tags, or if its name contains the chatbot version tag value as a
     * substring.
     */
    public static boolean contains(FeatureTag featureTag) {
        boolean containsFlag = false;
        if (FeatureTagMap.getEnumByFeatureTagName(featureTag.getName())
                != FeatureTagMap.RCSC_UNKNOWN) {
            containsFlag = true;
        }

        if (!containsFlag
                && (featureTag.getName()
                .equals(
                        com.bravelin.rcsservice.datamodels.useragent.FeatureTag.OMA_CPM_LARGE_MODE_CPM_MESSAGE
                                .getCompleteTag())
                || featureTag.getName()
                .equals(
                        com.bravelin.rcsservice.datamodels.useragent.FeatureTag.OMA_CPM_PAGER_MODE_CPM_MESSAGE
                                .getCompleteTag())
                || featureTag.getName()
                .equals(
                        com.bravelin.rcsservice.datamodels.useragent.FeatureTag.OMA_CPM_DEFERRED_MESSAGE
                                .getCompleteTag())
                || featureTag.getName()
                .contains(com.bravelin.rcsservice.datamodels.useragent.FeatureTag.CHATBOT_VERSION_SUPPORT
                        .getTagValue()))) {
            containsFlag = true;
        }
        return containsFlag;
    }

    public Set<String> getFeatureTagSet(long bitmask) {
        final Set<String> featureTags = new HashSet<>();

        // Bits whose entry has a null type, such as 0x200, are skipped, and so are bits matching
        // no entry, such as 0x2000; bit 31 is the extension flag and has no tag.
        for (int i = 0; i < 32; i++) {
            long bit = 1L << i;

            if ((bitmask & bit) != 0) {
                String rcsFeatureName = FeatureTagMap.getEnumByLong(bit).getType();
                if (rcsFeatureName != null) {
                    featureTags.add(rcsFeatureName);
                }
            }
        }

        // Upper bits are read only when bit 31 is set; calculateBitmask sets that bit whenever a
        // mask exceeds 0x80000000.
        if ((FeatureTagMap.RCSC_CAP_MASK64BIT_EXTENDED.getValue() & bitmask) != 0) {
            for (int i = 32; i < 64; i++) {
                long bit = 1L << i;
                if ((bitmask & bit) != 0) {
                    // Bit 38 is the version flag; the loop then adds 8 to i, and with its own i++
                    // it resumes at bit 47, past the version byte in bits 39 to 46.
                    if (bit == FeatureTagMap.RCSC_EXT_CAP_CHATBOT_VERSION_SUPPORT.getValue()) {
                        String prefix = com.bravelin.rcsservice.datamodels.useragent.FeatureTag.CHATBOT_VERSION_SUPPORT.getCompleteTag();
                        Map<String, Byte> version =
                                SipTransportImpl.getInstance(mContext, mSlotId)
                                        .getSipDelegateContainer().getBotVersion();
                        // Example: bits 39 to 46 holding 0x02 match a map value of 2; the tag then
                        // gets that value's key as its quoted value.
                        Byte encodedVersion = (byte) ((bitmask >> BOT_VERSION_OFFSET) & 0xFF);
                        // Takes the first entry whose byte equals the decoded version; if no entry
                        // matches, no version tag is added.
                        for (Map.Entry<String, Byte> entry : version.entrySet()) {
                            if (encodedVersion.equals(entry.getValue())) {
                                featureTags.add(prefix + "=" + "\"" + entry.getKey() + "\"");
                                break;
                            }
                        }
                        // skip the bits holding the bot version
                        i = i + 8;
                    } else {
                        String rcsFeatureName = FeatureTagMap.getEnumByLong(bit).getType();
                        if (rcsFeatureName != null) {
                            featureTags.add(rcsFeatureName);
                        }
                    }
                }
            }
        }
        // Runs after decoding so that the combined standalone tag from bit 0x1 also brings in its
        // three separate tags.
        addMissingTags(featureTags);
        return featureTags;
    }

    private void addMissingTags(Set<String> featureTags) {
        // Example: mask 0x1 decodes to the combined large and pager tag, and this adds the large
        // mode, pager mode and deferred tags, for four entries in total.
        if (featureTags.contains(com.bravelin.rcsservice.datamodels.useragent.FeatureTag.OMA_CPM_LARGE_PAGER_MODE_CPM_MESSAGE.getCompleteTag())) {
            featureTags.add(com.bravelin.rcsservice.datamodels.useragent.FeatureTag.OMA_CPM_LARGE_MODE_CPM_MESSAGE.getCompleteTag());
            featureTags.add(com.bravelin.rcsservice.datamodels.useragent.FeatureTag.OMA_CPM_PAGER_MODE_CPM_MESSAGE.getCompleteTag());
            featureTags.add(com.bravelin.rcsservice.datamodels.useragent.FeatureTag.OMA_CPM_DEFERRED_MESSAGE.getCompleteTag());
        }
    }

    public static String getFeatureTag(long bitmask) {
        // Matches the whole mask against a single entry, so a mask with more than one bit, e.g.
        // 0x3, yields the null type of RCSC_UNKNOWN.
        return FeatureTagMap.getEnumByLong(bitmask).getType();
    }

    public static long calculateBitmask(List<String> tagList) {
        long bitmask = 0;
        for (String tag : tagList) {
            // Unknown names are skipped, and a name shared by two entries resolves to the first
            // one declared, so the IP call tag sets 0x4000, not 0x10000.
            FeatureTagMap tagMap = FeatureTagMap.getEnumByFeatureTagName(tag);
            if (tagMap != FeatureTagMap.RCSC_UNKNOWN) {
                bitmask |= tagMap.getValue();
            }
        }

        // Example: the post call tag alone gives 0x400000000, which exceeds 0x80000000, so bit 31
        // is added for 0x480000000; masks within bits 0 to 30 are returned unchanged.
        if (bitmask > FeatureTagMap.RCSC_CAP_MASK64BIT_EXTENDED.getValue()) {
            bitmask |= FeatureTagMap.RCSC_CAP_MASK64BIT_EXTENDED.getValue();
        }
        return bitmask;
    }
}
