/*
 * Keeps one slot's feature tags for a SIP delegate, the tags denied to it, and the chatbot version
 * map, and tracks which call IDs are active on which tags. addFeatureTags loads tags and prior
 * denials from a FeatureTagWrapper. filterDeniedTags then moves tags that are unsupported or
 * claimed by another delegate out of the active set and into the denied set. Dialog methods add
 * call IDs to named tags and remove them from all tags, and the query methods read names,
 * registered tags and dialogs from that same set.
 */
package com.bravelin.rcsservice.sipdelegate;

import android.telephony.ims.FeatureTagState;

import com.bravelin.rcsservice.log.SLogger;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class FeatureTagHandler {

    private static final String TAG = "[SIPD]";
    private final int mSlotId;
    /**
     * Keyed by tag name through FeatureTag.equals, so adding a name already present keeps the
     * existing object with its state and dialogs.
     */
    private final Set<FeatureTag> mFeatureTags;
    /**
     * Accumulates across addFeatureTags and filterDeniedTags calls; no method in this class
     * removes entries.
     */
    private final Set<FeatureTagState> mDeniedTags;
    /**
     * Null until addFeatureTags runs, then replaced on each call.
     */
    private Map<String, Byte> mChatBotVersion;

    public FeatureTagHandler(int slotId) {
        mSlotId = slotId;
        mFeatureTags = new HashSet<>();
        mDeniedTags = new HashSet<>();
    }

    public Set<FeatureTagState> filterDeniedTags(SipDelegateContainer container) {
        // Denials are computed over the current set before anything is removed, then dropped from
        // it; the return value is the live field holding every denial so far, not only this
        // call's.
        Set<FeatureTagState> deniedTags = getDeniedTags(getFeatureTags(), container);
        if (!deniedTags.isEmpty()) {
            removeFeatureStateTags(deniedTags);
        }
        mDeniedTags.addAll(deniedTags);
        return mDeniedTags;
    }

    private Set<FeatureTagState> getDeniedTags(
            Set<FeatureTag> featureTags, SipDelegateContainer container) {

        Set<FeatureTagState> deniedTags = new HashSet<>();
        for (final FeatureTag featureTag : featureTags) {
            String tagName = featureTag.getName();

            // Support is checked first, so a tag that is both unsupported and used by another
            // delegate gets reason 4.
            if (!FeatureTagBitmask.contains(featureTag)) {
                // 4: tag not handled by this service
                deniedTags.add(new FeatureTagState(tagName, 4));
            } else if (container.checkTagUsedByDelegate(tagName)) {
                // 1: tag already used by another delegate
                deniedTags.add(new FeatureTagState(tagName, 1));
            }
        }
        return deniedTags;
    }

    public Set<FeatureTag> getFeatureTags() {
        return mFeatureTags;
    }

    public Set<FeatureTag> getRegisteredFeatureTags() {
        // Builds a new set holding only tags in the REGISTERED state.
        return mFeatureTags.stream().filter(
                (featureTag) -> FeatureTag.State.REGISTERED == featureTag.getState()).collect(
                Collectors.toSet());
    }

    public Set<String> getFeatureTagNames() {
        return mFeatureTags.stream().map(FeatureTag::getName).collect(Collectors.toSet());
    }

    public Set<String> getRegisteredFeatureTagNames() {
        return getRegisteredFeatureTags().stream().map(FeatureTag::getName).collect(
                Collectors.toSet());
    }

    public boolean containsFeatureTags(Set<String> tagList) {
        // Checks the names of all held tags whatever their state; an empty tagList gives true.
        return getFeatureTagNames().containsAll(tagList);
    }

    public boolean containsAnyFeatureTag(List<String> featureTags) {
        boolean isContained = false;
        // Unlike containsFeatureTags, this looks only at registered tags; an empty list gives
        // false.
        Set<String> tags = getRegisteredFeatureTagNames();

        for (String tag : featureTags) {
            if (tags.contains(tag)) {
                isContained = true;
                break;
            }
        }
        SLogger.dbg(TAG, Integer.valueOf(mSlotId), "containsAnyFeatureTag, isContained : " + isContained);
        return isContained;
    }

    public void removeFeatureStateTags(Set<FeatureTagState> deniedTags) {
        for (final FeatureTagState tagState : deniedTags) {
            // Looks each denial up by name, so denied names that are not held are ignored.
            FeatureTag tag = getFeatureTag(tagState.getFeatureTag());
            if (tag != null) {
                mFeatureTags.remove(tag);
            }
        }
    }

    public void addFeatureTags(FeatureTagWrapper featureTagWrapper) {
        // Wrapper denials are added before the tags are loaded; the loaded tags are not checked
        // here, so filterDeniedTags is what removes unsupported ones.
        mDeniedTags.addAll(featureTagWrapper.getDeniedTag());
        mChatBotVersion = featureTagWrapper.getChatBotVersion();
        for (String tag : featureTagWrapper.getFeatureTagList()) {
            mFeatureTags.add(new FeatureTag(tag));
        }
    }

    public FeatureTag getFeatureTag(String tagName) {
        SLogger.dbg(TAG, Integer.valueOf(mSlotId), "getFeatureTag :" + tagName);
        // Linear scan by exact name that returns null when absent; each caller in this class skips
        // a null result.
        for (FeatureTag featureTag : mFeatureTags) {
            if (featureTag.getName().equals(tagName)) {
                return featureTag;
            }
        }
        SLogger.dbg(TAG, Integer.valueOf(mSlotId), "getFeatureTag : FeatureTag not found");
        return null;
    }

    public void addActiveDialog(List<String> requiredTags, String callId) {
        SLogger.dbg(TAG, Integer.valueOf(mSlotId), "addActiveDialog :" + callId);
        // Required tags that are not held are skipped, so the call ID is recorded only on matching
        // tags.
        for (String tag : requiredTags) {
            FeatureTag featureTag = getFeatureTag(tag);
            if (featureTag != null) {
                SLogger.dbg(TAG, Integer.valueOf(mSlotId), "addActiveDialog, delegateFeatureTag :" + featureTag.getName());
                featureTag.addActiveDialog(callId);
            }
        }
    }

    public void removeActiveDialog(String callId) {
        SLogger.dbg(TAG, Integer.valueOf(mSlotId), "removeActiveDialog :" + callId);
        // Removes the ID from every tag, since addActiveDialog may have recorded it on several.
        for (FeatureTag featureTag : mFeatureTags) {
            featureTag.removeActiveDialog(callId);
        }
    }

    public Set<String> getActiveDialogs(String tag) {
        SLogger.dbg(TAG, Integer.valueOf(mSlotId), "getActiveDialogs :" + tag);
        FeatureTag featureTag = getFeatureTag(tag);
        // Returns the tag's live set, or an immutable empty set for a tag that is not held.
        return  (featureTag != null) ?
                featureTag.getActiveDialogs() :
                Collections.<String>emptySet();
    }

    public Set<String> getAllActiveDialogs() {
        SLogger.dbg(TAG, Integer.valueOf(mSlotId), "getAllActiveDialogs");
        // A fresh union, so a call ID recorded on several tags appears once.
        Set<String> allActiveDialogs = new HashSet<>();
        for (FeatureTag tag : mFeatureTags) {
            allActiveDialogs.addAll(tag.getActiveDialogs());
        }
        return allActiveDialogs;
    }

    public boolean containsCallId(String callId) {
        SLogger.dbg(TAG, Integer.valueOf(mSlotId), "containsCallId :" + callId);
        // Returns true at the first tag holding the ID.
        for (FeatureTag tag : mFeatureTags) {
            Set<String> callIdList = tag.getActiveDialogs();
            if (callIdList.contains(callId)) {
                SLogger.dbg(TAG, Integer.valueOf(mSlotId), "CallId found with tag :" + tag.getName());
                return true;
            }
        }
        return false;
    }

    public Map<String, Byte> getChatBotVersion() {
        return mChatBotVersion;
    }
}
