/*
 * Keeps the delegates for one slot in insertion order and answers lookups by feature tag set,
 * capability bitmask or call id, each scanning the list and returning the first match. Every
 * method that touches the list holds the container's monitor, and nested calls such as the bitmask
 * lookup reenter it. The capability bitmask is built from the names of all tags in use, then the
 * first available chatbot version mask is folded in at bit 39 with a flag bit; the provisioned
 * variant also ANDs the result with the authorized mask.
 */
package com.bravelin.rcsservice.sipdelegate;

import android.content.Context;
import android.telephony.ims.stub.SipDelegate;

import com.bravelin.rcsservice.log.SLogger;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * <p>
 * This class is used to manage current instance of sip delegate(s) and related feature tags. It
 * provides APIs to add and remove sip delegate(s). Also it provides APIs to fetch information
 * for certain sip delegate
 * (1) from its containing feature tag(s) set or
 * (2) from SIP call-id.
 */
public class SipDelegateContainer {
    private static final String TAG = "[SIPD]";
    // This Variable holds only data related to sip delegate
    private final List<SipDelegateImpl> mSipDelegateList;
    /**
     * Supplies the authorized bitmask that getProvisionedCapabilityBitmask filters with.
     */
    private final SipDelegateProvisioningFeatures mFeatures;
    private final Context mContext;
    private final int mSlotId;

    /**
     * Bit position at which the chatbot version byte starts in the 64-bit capability value.
     */
    private static final int BOT_VERSION_OFFSET = 39;

    public SipDelegateContainer(Context context, int slotId,
            SipDelegateProvisioningFeatures features) {
        mContext = context;
        mSlotId = slotId;
        mSipDelegateList = new LinkedList<>();
        mFeatures = features;
    }

    public synchronized void addSipDelegate(SipDelegateImpl impl) {
        SLogger.dbg(TAG, mSlotId, "addSipDelegate");
        mSipDelegateList.add(impl);
    }

    public SipDelegateImpl removeSipDelegate(SipDelegate delegate) {
        synchronized (this) {
            SLogger.dbg(TAG, mSlotId, "removeSipDelegate");
            // Matching goes through the list's equals checks; returns null when no element
            // matches.
            if (mSipDelegateList.contains(delegate)) {
                return mSipDelegateList.remove(mSipDelegateList.indexOf(delegate));
            }
            return null;
        }
    }

    public synchronized List<SipDelegateImpl> getSipDelegateList() {
        SLogger.dbg(TAG, mSlotId, "getSipDelegateList");
        // Returns the list itself, not a copy, so edits through it change this container.
        return mSipDelegateList;
    }

    public boolean checkTagUsedByDelegate(String tag) {
        synchronized (this) {
            SLogger.dbg(TAG, mSlotId, "checkTagUsedByDelegate");
            for (Iterator  iterator = mSipDelegateList.iterator(); iterator.hasNext(); ) {
                // For each existing delegate, we check whether containing the featureTag.
                SipDelegateImpl sipDelegate = (SipDelegateImpl) iterator.next();
                // Each tag is checked as a one-element set through the same containsFeatureTags
                // call the set lookup uses.
                if (sipDelegate.getFeatureTagHandler().containsFeatureTags(Collections.singleton(tag))) {
                    return true;
                }
            }
            return false;
        }
    }

    private synchronized List getAllUsedFeatureTags() {
        SLogger.dbg(TAG, mSlotId, "getAllUsedFeatureTags");
        List<FeatureTag> existingFeatureTag = new LinkedList<>();
        for (Iterator iterator = mSipDelegateList.iterator(); iterator.hasNext(); ) {
            SipDelegateImpl delegate = (SipDelegateImpl) iterator.next();
            existingFeatureTag.addAll(delegate.getFeatureTagHandler().getFeatureTags());
            SLogger.dbg(TAG, mSlotId,
                    "existing featureTags : " + delegate.getFeatureTagHandler().getFeatureTagNames());
        }
        // Tags are gathered from every delegate without removing duplicates, then turned into
        // names for FeatureTagBitmask.calculateBitmask.
        return (List) existingFeatureTag.stream().map(FeatureTag::getName).collect(Collectors.toList());
    }

    public SipDelegateImpl getSipDelegateFromFeatureTags(Set tagList) {
        synchronized (this) {
            SLogger.dbg(TAG, mSlotId, "getSipDelegateFromFeatureTag");
            for (Iterator iterator = mSipDelegateList.iterator(); iterator.hasNext(); ) {
                SipDelegateImpl delegate = (SipDelegateImpl) iterator.next();
                // Delegates are checked in the order they were added, so when several match, the
                // earliest added one is returned.
                if (delegate.getFeatureTagHandler().containsFeatureTags(tagList)) {
                    // Find feature tags in an existing sip delegate
                    return delegate;
                }
            }
            return null;
        }
    }

    public synchronized SipDelegateImpl getSipDelegateFromFeatureBitmask(long reqCap) {
        SLogger.dbg(TAG, mSlotId, "getSipDelegateFromFeatureBitmask");
        FeatureTagBitmask bitmask = new FeatureTagBitmask(mContext, mSlotId);
        // The bitmask is turned back into tag strings and the lookup then proceeds as for a tag
        // set.
        Set tags = bitmask.getFeatureTagSet(reqCap);
        return getSipDelegateFromFeatureTags(tags);
    }

    public synchronized long getCapabilityBitmask() {
        return addVersionBitmask(
                FeatureTagBitmask.calculateBitmask(getAllUsedFeatureTags()));
    }

    public synchronized long getProvisionedCapabilityBitmask() {
        long unfiltered = getCapabilityBitmask();
        // A zero bitmask stays zero; otherwise only bits also set in the authorized mask survive.
        long filtered = unfiltered != 0L ? (unfiltered & mFeatures.getAuthBitmask()) : 0L;
        SLogger.dbg(TAG, mSlotId,
                "getProvisionedCapabilityBitmask: 0x" + Long.toHexString(filtered));
        return filtered;
    }

    private synchronized long addVersionBitmask(long capabilityBitmask) {
        Map botVersionList = getBotVersion();
        long botVersion = 0L;
        // Version bits are added only when a delegate has a chatbot version and some tag bit is
        // already set, so an empty capability stays 0.
        if (botVersionList != null && capabilityBitmask != 0L) {
            // Only the first key of the map is used.
            String version = (String) botVersionList.keySet().iterator().next();
            // Example: a version byte of 7 (versions 1 to 3) becomes 7 << 39 = 0x38000000000, then
            // the chatbot version support flag is ORed in.
            botVersion = ((long)((Byte) botVersionList.get(version)) << BOT_VERSION_OFFSET)
                            | FeatureTagMap.RCSC_EXT_CAP_CHATBOT_VERSION_SUPPORT.getValue();
        }
        long result = (capabilityBitmask | botVersion);
        // When the combined value reaches the extended-mask value, that flag bit is set as well.
        if (result >= FeatureTagMap.RCSC_CAP_MASK64BIT_EXTENDED.getValue()) {
            result |= FeatureTagMap.RCSC_CAP_MASK64BIT_EXTENDED.getValue();
        }
        SLogger.dbg(TAG, mSlotId,
                "getCapabilityBitmask: 0x" + Long.toHexString(capabilityBitmask)
                + ", botVersion: 0x" + Long.toHexString(botVersion)
                + ", combined: 0x" + Long.toHexString(result));
        return result;
    }

    public SipDelegateImpl getSipDelegateFromCallId(String callId) {
        synchronized (this) {
            SLogger.dbg(TAG, mSlotId, "getSipDelegateFromCallId");
            for (Iterator iterator = mSipDelegateList.iterator(); iterator.hasNext(); ) {
                SipDelegateImpl delegate = (SipDelegateImpl) iterator.next();
                // Returns the first delegate whose handler reports the call id, or null if none
                // does.
                if (delegate.getFeatureTagHandler().containsCallId(callId)) {
                    return delegate;
                }
            }
            return null;
        }
    }

    /**
     * Scans in insertion order and returns the first non-null chatbot version map, so versions of
     * later delegates are never reported; null when none has one.
     */
    public Map getBotVersion() {
        synchronized (this) {
            for (Iterator  iterator = mSipDelegateList.iterator(); iterator.hasNext(); ) {
                // Return the chatbot version of the first delegate that has one.
                SipDelegateImpl sipDelegate = (SipDelegateImpl) iterator.next();
                Map botVer = sipDelegate.getFeatureTagHandler().getChatBotVersion();
                if (botVer != null) {
                    return botVer;
                }
            }
            return null;
        }
    }
}
