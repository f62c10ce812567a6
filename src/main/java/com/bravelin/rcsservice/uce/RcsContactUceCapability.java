/*
 * Holds what is known about one contact's RCS capabilities and how it was learned. Objects come
 * from three paths: fromPresence sets a CAPABILITY_* bit mask under the presence mechanism,
 * OptionsBuilder collects feature tags and a request result under the options mechanism, and
 * CREATOR rebuilds one from a Parcel. CapabilityBuilder uses a private instance only to OR bits
 * into a mask, and it returns that int. The getters for tags and tuples check the mechanism field,
 * so each list shows only for the mechanism that fills it.
 */
package com.bravelin.rcsservice.uce;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class RcsContactUceCapability {

    public static final Parcelable.Creator<RcsContactUceCapability> CREATOR
            = new Parcelable.Creator<RcsContactUceCapability>() {
        public RcsContactUceCapability createFromParcel(Parcel in) {
            return new RcsContactUceCapability(in);
        }

        public RcsContactUceCapability[] newArray(int size) {
            return new RcsContactUceCapability[size];
        }
    };

    private int mCapabilities;

    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceType {}
    public static final int SOURCE_TYPE_NETWORK = 0;
    public static final int SOURCE_TYPE_CACHED = 1;

    @Retention(RetentionPolicy.SOURCE)
    public @interface RequestResult {}
    public static final int REQUEST_RESULT_NOT_ONLINE = 0;
    public static final int REQUEST_RESULT_NOT_FOUND = 1;
    public static final int REQUEST_RESULT_FOUND = 2;
    public static final int REQUEST_RESULT_UNKNOWN = 3;

    /**
     * Each CAPABILITY_* value is a distinct single bit from bit 0 to bit 28, so values can be ORed
     * into one mask; SHARED_MAP is bit 27 and POST_CALL is bit 28, despite their order here.
     */
    public static final int CAPABILITY_CHAT_STANDALONE = 1;
    public static final int CAPABILITY_CHAT_SESSION = 1 << 1;
    public static final int CAPABILITY_CHAT_SESSION_STORE_FORWARD = 1 << 2;
    public static final int CAPABILITY_FILE_TRANSFER = 1 << 3;
    public static final int CAPABILITY_FILE_TRANSFER_THUMBNAIL = 1 << 4;
    public static final int CAPABILITY_FILE_TRANSFER_STORE_FORWARD = 1 << 5;
    public static final int CAPABILITY_FILE_TRANSFER_HTTP = 1 << 6;
    public static final int CAPABILITY_FILE_TRANSFER_SMS = 1 << 7;
    public static final int CAPABILITY_IMAGE_SHARE = 1 << 8;
    public static final int CAPABILITY_VIDEO_SHARE_DURING_CS_CALL = 1 << 9;
    public static final int CAPABILITY_VIDEO_SHARE = 1 << 10;
    public static final int CAPABILITY_SOCIAL_PRESENCE = 1 << 11;
    public static final int CAPABILITY_DISCOVERY_VIA_PRESENCE = 1 << 12;
    public static final int CAPABILITY_IP_VOICE_CALL = 1 << 13;
    public static final int CAPABILITY_IP_VIDEO_CALL = 1 << 14;
    public static final int CAPABILITY_GEOLOCATION_PUSH = 1 << 15;
    public static final int CAPABILITY_GEOLOCATION_PUSH_SMS = 1 << 16;
    public static final int CAPABILITY_GEOLOCATION_PULL = 1 << 17;
    public static final int CAPABILITY_GEOLOCATION_PULL_FILE_TRANSFER = 1 << 18;
    public static final int CAPABILITY_RCS_VOICE_CALL = 1 << 19;
    public static final int CAPABILITY_RCS_VIDEO_CALL = 1 << 20;
    public static final int CAPABILITY_RCS_VIDEO_ONLY_CALL = 1 << 21;
    public static final int CAPABILITY_RCS_CHAT_BOT = 1 << 22;
    public static final int CAPABILITY_RCS_CHAT_BOT_SA = 1 << 23;
    public static final int CAPABILITY_CALL_COMPOSER_MMTEL = 1 << 24;
    public static final int CAPABILITY_CALL_COMPOSER_MSRP = 1 << 25;
    public static final int CAPABILITY_SHARED_SKETCH = 1 << 26;
    public static final int CAPABILITY_POST_CALL = 1 << 28;
    public static final int CAPABILITY_SHARED_MAP = 1 << 27;

    @Retention(RetentionPolicy.SOURCE)
    public @interface CapabilityMechanism {}
    public static final int CAPABILITY_MECHANISM_PRESENCE = 1;
    public static final int CAPABILITY_MECHANISM_OPTIONS = 1 << 1;

    private final List<RcsContactPresenceTuple> mPresenceTuples = new ArrayList<>();
    private Uri mContactUri;
    private int mCapabilityMechanism;
    private int mSourceType;
    private final List<String> mFeatureTags = new ArrayList<>();
    private int mRequestResult;

    private String mContact;

    /**
     * Used only by CapabilityBuilder. The URI stays null and the mechanism stays 0, which matches
     * neither mechanism constant, so both list getters return empty lists for such an object.
     */
    RcsContactUceCapability(String contact) {
        mContact = contact;
        mCapabilities = 0;
    }

    /**
     * True when any bit of the argument is set in the mask. For example, mask 5 (CHAT_STANDALONE |
     * CHAT_SESSION_STORE_FORWARD) gives true for 1 and for 4, but false for CHAT_SESSION (2),
     * since 5 & 2 = 0; an argument of 0 always gives false.
     */
    public boolean isCapable(int capability) {
        return (mCapabilities & capability) > 0;
    }

    /**
     * Leaves the capability mask at 0 and the contact string null; fromPresence sets the mask
     * afterwards.
     */
    private RcsContactUceCapability(Uri contactUri, @CapabilityMechanism int mechanism,
            @SourceType int sourceType) {
        mContactUri = contactUri;
        mCapabilityMechanism = mechanism;
        mSourceType = sourceType;
    }

    /**
     * Reads fields in a fixed order: URI, mechanism, source type, request result, then feature
     * tags, so whatever wrote the parcel must use that order. The contact string, mask and
     * presence tuples are not read and stay null, 0 and empty.
     */
    private RcsContactUceCapability(Parcel in) {
        mContactUri = in.readParcelable(Uri.class.getClassLoader());
        mCapabilityMechanism = in.readInt();
        mSourceType = in.readInt();
        mRequestResult = in.readInt();
        in.readStringList(mFeatureTags);
    }

    public @CapabilityMechanism int getCapabilityMechanism() {
        return mCapabilityMechanism;
    }

    /**
     * The returned list is a read-only view, so tags added later through the same OptionsBuilder
     * still show up in it.
     */
    public List<String> getOptionsFeatureTags() {
        if (mCapabilityMechanism != CAPABILITY_MECHANISM_OPTIONS) return Collections.emptyList();
        return Collections.unmodifiableList(mFeatureTags);
    }

    public List<RcsContactPresenceTuple> getPresenceTuples() {
        if (mCapabilityMechanism != CAPABILITY_MECHANISM_PRESENCE) return Collections.emptyList();
        return Collections.unmodifiableList(mPresenceTuples);
    }

    public @SourceType int getSourceType() {
        return mSourceType;
    }

    /**
     * Stays 0 (REQUEST_RESULT_NOT_ONLINE) unless setRequestResult or a parcel set it, which holds
     * for every fromPresence object.
     */
    public @RequestResult int getRequestResult() {
        return mRequestResult;
    }

    public Uri getContactUri() {
        return mContactUri;
    }

    public String getContact() {
        return mContact;
    }

    /**
     * A contact's capabilities as a presence answer gives them: its URI and CAPABILITY_* mask.
     */
    public static RcsContactUceCapability fromPresence(Uri contactUri, int capabilities) {
        RcsContactUceCapability capability = new RcsContactUceCapability(contactUri,
                CAPABILITY_MECHANISM_PRESENCE, SOURCE_TYPE_NETWORK);
        // Set after construction because the constructor leaves the mask at 0; the source type
        // here is always network.
        capability.mCapabilities = capabilities;
        return capability;
    }

    /**
     * The CAPABILITY_* bits of the contact, as CapabilityBuilder adds them.
     */
    public int getCapabilityMask() {
        return mCapabilities;
    }

    private static class RcsContactPresenceTuple {}

    public static abstract class RcsUcsCapabilityBuilder {
        public abstract RcsContactUceCapability build();
    }


    /**
     * add ORs bits into the wrapped mask, so adding a bit twice changes nothing, and build returns
     * the int, e.g. add(CHAT_STANDALONE).add(FILE_TRANSFER).build() gives 1 | 8 = 9.
     */
    public static class CapabilityBuilder {
        private final RcsContactUceCapability mUceCapability;

        public CapabilityBuilder(String contact) {
            mUceCapability = new RcsContactUceCapability(contact);
        }

        public CapabilityBuilder add(int capability) {
            mUceCapability.mCapabilities |= capability;
            return this;
        }

        public int build() {
            return mUceCapability.mCapabilities;
        }
    }

    public static class OptionsBuilder extends RcsUcsCapabilityBuilder {
        private final RcsContactUceCapability mCapabilities;
        public OptionsBuilder(Uri contactUri) {
            mCapabilities = new RcsContactUceCapability(contactUri, CAPABILITY_MECHANISM_OPTIONS,
                    SOURCE_TYPE_NETWORK);
        }

        public OptionsBuilder setRequestResult(@RequestResult int result) {
            mCapabilities.mRequestResult = result;
            return this;
        }

        public OptionsBuilder addFeatureTag(String featureTag) {
            mCapabilities.mFeatureTags.add(featureTag);
            return this;
        }

        /**
         * Appends in list order and keeps duplicates; a null list throws NullPointerException from
         * ArrayList.addAll.
         */
        public OptionsBuilder addFeatureTags(List<String> featureTags) {
            mCapabilities.mFeatureTags.addAll(featureTags);
            return this;
        }

        /**
         * Returns the same instance on every call, so later calls on this builder still change an
         * object already returned.
         */
        public RcsContactUceCapability build() {
            return mCapabilities;
        }
    }
}
