/*
 * Maps single-bit MMTEL capability values to complete feature tag strings and expands a capability
 * bitmask into the set of those tags. Entries with a null tag are skipped when expanding.
 */
package com.bravelin.rcsservice.sipdelegate;

import com.bravelin.rcsservice.datamodels.useragent.FeatureTag;

import java.util.HashSet;
import java.util.Set;

public enum MmtelFeatureTagMap {
    IMSSH_IMS_TYPE_UNKNOWN(0, null),
    IMSSH_IMS_TYPE_VOLTE(1, FeatureTag.MULTIMEDIA_TELEPHONY.getCompleteTag()),
    IMSSH_IMS_TYPE_SMSIP(2, FeatureTag.SMS_IP.getCompleteTag()),
    IMSSH_IMS_TYPE_RCS(4, FeatureTag.OMA_SIMPLE_PRESENCE.getCompleteTag()),
    IMSSH_IMS_TYPE_PSVT(8, FeatureTag.SIP_VIDEO.getCompleteTag()),
    IMSSH_IMS_TYPE_RTT(16, FeatureTag.RTT_TEXT.getCompleteTag()),
    IMSSH_IMS_TYPE_CALL_PULLING(32, null),
    IMSSH_IMS_TYPE_MWI(64, null),
    IMSSH_IMS_TYPE_MMTEL_ENRICHED(128, FeatureTag.CALL_COMPOSER_VIA_MULTIMEDIA_TELEPHONY_SESSION.getCompleteTag());


    private final long  mValue;
    private final String mType;

    MmtelFeatureTagMap(long value, String type) {
        this.mValue = value;
        this.mType = type;
    }

    public String getType() {
        return mType;
    }

    /**
     * Linear search; a value matching no entry, including any multi-bit value, falls back to
     * IMSSH_IMS_TYPE_UNKNOWN.
     */
    public static MmtelFeatureTagMap getEnumByInt(int value) {
        MmtelFeatureTagMap result = IMSSH_IMS_TYPE_UNKNOWN;
        for (MmtelFeatureTagMap entry : values()) {
            if (entry.mValue == value) {
                result = entry;
                break;
            }
        }
        return result;
    }

    /**
     * Tests each of the 32 bits separately; e.g. 3 yields the MULTIMEDIA_TELEPHONY and SMS_IP
     * tags, while 32 adds nothing because its entry has no tag, and bits without an entry resolve
     * to UNKNOWN and are skipped.
     */
    public static Set getMmTelFeatureTags(int mmtel_cap) {
        Set featureTagSet = new HashSet<String>();
        for (int i = 0; i < 32; i++) {
            int current_cap_bit = (1 << i);
            if ((mmtel_cap & current_cap_bit) != 0) {
                MmtelFeatureTagMap mmtelFeatureTag = getEnumByInt(current_cap_bit);
                if (mmtelFeatureTag.getType() != null) {
                    featureTagSet.add(mmtelFeatureTag.getType());
                }
            }
        }
        return featureTagSet;
    }
}
