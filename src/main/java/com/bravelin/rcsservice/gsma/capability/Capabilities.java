package com.bravelin.rcsservice.gsma.capability;

import com.garvivan.services.rcs.capability.ICapabilities;
import com.bravelin.rcsservice.log.SLogger;

import java.util.List;

/**
 * Immutable snapshot of one contact's capabilities for a single slot, exposed through the
 * ICapabilities binder interface. Every field is final and set once in the constructor, so an
 * instance never changes after it is built. To reflect newer capabilities, create a new instance
 * instead.
 */
public class Capabilities extends ICapabilities.Stub {
    private static final String TAG = "[GSMA][CAPA]";

    /**
     * Used only to tag log output with the slot; no lookup or behaviour depends on it.
     */
    private final int mSlotId;
    private final boolean mIsFileTransferSupported;
    private final boolean mIsImSessionSupported;
    private final boolean mIsImageSharingSupported;
    private final boolean mIsVideoSharingSupported;
    private final List<String> mSupportedExtensions;
    private final boolean mIsGeolocPushSupported;
    private final boolean mIsFtOverHttpSupported;
    private final boolean mIsFtOverMsrpSupported;
    private final boolean mIsFtOverSmsSupported;
    private final boolean mIsVideoCallingSupported;
    private final boolean mIsAutomata;
    private final long mTimestamp;

    private final boolean mIsCallComposerMMtelSupported;
    private final boolean mIsCallComposerMsrpSupported;
    private final boolean mIsSharedSketchSupported;
    private final boolean mIsSharedMapSupported;
    private final boolean mIsPostCallSupported;
    private final boolean mIsGeolocPushViaSmsSupported;

    /**
     * Constructor.
     *
     * @param slotId The slot id
     * @param isFileTransferSupported Indicate if the File Transfer service is supported
     * @param isImSessionSupported Indicate if the Chat service (IM session) is supported
     * @param isImageSharingSupported Indicate if Image sharing is supported
     * @param isVideoSharingSupported Indicate if Video sharing is supported
     * @param extensions The list of supported extension tags
     * @param isGeolocPushSupported Indicate if the Geoloc push is supported
     * @param isFtOverMsrpSupported FT Over Msrp capability
     * @param isFtOverSmsSupported FileTransferViaSms capability
     * @param isVideoCallingSupported Video Calling capability
     * @param isAutomata Automata capability
     * @param isFtOverHttpSupported FT Over Http capability
     * @param timestamp The time when the capabilities are received
     * @param isCallComposerMMtelSupported MMtel Call Composer capability
     * @param isCallComposerMsrpSupported MSRP Call Composer capability
     * @param isSharedSketchSupported Shared sketch capability
     * @param isSharedMapSupported Shared map capability
     * @param isPostCallSupported Post Call capability
     * @param isGeolocPushViaSmsSupported GeolocPushViaSms capability
     */
    public Capabilities(int slotId, boolean isFileTransferSupported,
            boolean isImSessionSupported, boolean isImageSharingSupported,
            boolean isVideoSharingSupported, List<String> extensions,
            boolean isGeolocPushSupported, boolean isFtOverMsrpSupported, 
            boolean isFtOverSmsSupported, boolean isVideoCallingSupported,
            boolean isAutomata, boolean isFtOverHttpSupported, long timestamp,
            boolean isCallComposerMMtelSupported, boolean isCallComposerMsrpSupported,
            boolean isSharedSketchSupported, boolean isSharedMapSupported,
            boolean isPostCallSupported, boolean isGeolocPushViaSmsSupported) {
        // Parameters are positional and almost all boolean, so the compiler cannot catch a swapped
        // argument. Note that the order differs from the field order: MSRP and SMS file transfer
        // come before video calling and Automata, and HTTP file transfer comes after them. Callers
        // must follow this exact sequence.
        SLogger.dbg(TAG, slotId, "Constructor,"
                + " isFileTransferSupported: " + isFileTransferSupported
                + ", isImSessionSupported: " + isImSessionSupported
                + ", isImageSharingSupported: " + isImageSharingSupported
                + ", isVideoSharingSupported: " + isVideoSharingSupported
                + ", isGeolocPushSupported: " + isGeolocPushSupported
                + ", isFtOverHttpSupported: " + isFtOverHttpSupported
                + ", isFtOverMsrpSupported: " + isFtOverMsrpSupported
                + ", isFtOverSmsSupported: " + isFtOverSmsSupported
                + ", isVideoCallingSupported: " + isVideoCallingSupported
                + ", isCallComposerMMtelSupported: " + isCallComposerMMtelSupported
                + ", isCallComposerMsrpSupported: " + isCallComposerMsrpSupported
                + ", isSharedSketchSupported: " + isSharedSketchSupported
                + ", isSharedMapSupported: " + isSharedMapSupported
                + ", isPostCallSupported: " + isPostCallSupported
                + ", timestamp: " + timestamp);
        mSlotId = slotId;
        mIsFileTransferSupported = isFileTransferSupported;
        mIsImSessionSupported = isImSessionSupported;
        mIsImageSharingSupported = isImageSharingSupported;
        mIsVideoSharingSupported = isVideoSharingSupported;
        // The list is kept by reference, not copied. Later changes the caller makes to it show up
        // in isExtensionSupported and getSupportedExtensions. Final fields do not cover the list's
        // contents, so callers should stop mutating it once the instance is handed out. It must
        // not be null, because isExtensionSupported calls contains on it unconditionally.
        mSupportedExtensions = extensions;
        mIsGeolocPushSupported = isGeolocPushSupported;
        mIsFtOverMsrpSupported = isFtOverMsrpSupported;
        mIsFtOverSmsSupported = isFtOverSmsSupported;
        mIsVideoCallingSupported = isVideoCallingSupported;
        mIsAutomata = isAutomata;
        mIsFtOverHttpSupported = isFtOverHttpSupported;
        // Stored as given, with no validation or conversion. getTimestamp returns exactly this
        // value.
        mTimestamp = timestamp;

        mIsCallComposerMMtelSupported = isCallComposerMMtelSupported;
        mIsCallComposerMsrpSupported = isCallComposerMsrpSupported;
        mIsSharedSketchSupported = isSharedSketchSupported;
        mIsSharedMapSupported = isSharedMapSupported;
        mIsPostCallSupported = isPostCallSupported;
        mIsGeolocPushViaSmsSupported = isGeolocPushViaSmsSupported;
    }

    /**
     * Is file transfer supported
     *
     * @return boolean Returns true if supported
     * @see Capabilities
     */
    @Override
    public boolean isFileTransferSupported() {
        // Each getter logs its value with the slot id before returning it. This means every
        // capability query made through the interface leaves a debug trace.
        SLogger.dbg(TAG, mSlotId, "mIsFileTransferSupported: " + mIsFileTransferSupported);
        return mIsFileTransferSupported;
    }

    /**
     * Is chat supported
     *
     * @return boolean Returns true if supported
     * @see Capabilities
     */
    @Override
    public boolean isImSessionSupported() {
        SLogger.dbg(TAG, mSlotId, "mIsImSessionSupported: " + mIsImSessionSupported);
        return mIsImSessionSupported;
    }

    /**
     * Is image share supported
     *
     * @return boolean Returns true if supported
     * @see Capabilities
     */
    @Override
    public boolean isImageSharingSupported() {
        SLogger.dbg(TAG, mSlotId, "mIsImageSharingSupported: " + mIsImageSharingSupported);
        return mIsImageSharingSupported;
    }

    /**
     * Is video share supported
     *
     * @return boolean Returns true if supported
     * @see Capabilities
     */
    @Override
    public boolean isVideoSharingSupported() {
        SLogger.dbg(TAG, mSlotId, "mIsVideoSharingSupported: " + mIsVideoSharingSupported);
        return mIsVideoSharingSupported;
    }

    /**
     * Is the given extension supported
     *
     * @return boolean Returns true if supported
     * @see Capabilities
     */
    @Override
    public boolean isExtensionSupported(String tag) {
        // Matching uses List.contains, so a tag counts only if it equals a stored entry exactly
        // (String.equals, case-sensitive). With an empty list, every tag returns false. The lookup
        // runs twice, once for the log and once for the result; both see the same answer unless
        // the list is changed concurrently.
        SLogger.dbg(TAG, mSlotId, "isExtensionSupported, contains tag: "
                + mSupportedExtensions.contains(tag));
        return mSupportedExtensions.contains(tag);
    }

    /**
     * Gets the list of supported extensions
     *
     * @return List of extensions
     * @see Capabilities
     */
    @Override
    public List<String> getSupportedExtensions() {
        SLogger.dbg(TAG, mSlotId, "getSupportedExtensions");
        // Returns the stored list itself. A caller in the same process that modifies it also
        // changes what isExtensionSupported reports afterwards.
        return mSupportedExtensions;
    }

    /**
     * Is geoloc share supported
     *
     * @return boolean Returns true if supported
     * @see Capabilities
     */
    @Override
    public boolean isGeolocPushSupported() {
        SLogger.dbg(TAG, mSlotId, "mIsGeolocPushSupported: " + mIsGeolocPushSupported);
        return mIsGeolocPushSupported;
    }

    /**
     * Is file transfer based on MSRP supported
     *
     * @return boolean Returns true if supported
     * @see Capabilities
     */
    @Override
    public boolean isFtOverMsrpSupported() {
        SLogger.dbg(TAG, mSlotId, "isFtOverMsrpSupported: " + mIsFtOverMsrpSupported);
        return mIsFtOverMsrpSupported;
    }

    /**
     * Is video calling supported.
     *
     * @return boolean Returns true if supported
     */
    @Override
    public boolean isVideoCallingSupported() {
        SLogger.dbg(TAG, mSlotId, "isVideoCallingSupported: " + mIsVideoCallingSupported);
        return mIsVideoCallingSupported;
    }

    /**
     * Is Automata.
     *
     * @return boolean Returns true if supported
     */
    @Override
    public boolean isAutomata() {
        SLogger.dbg(TAG, mSlotId, "mIsAutomata: " + mIsAutomata);
        return mIsAutomata;
    }

    /**
     * Is file transfer based on HTTP supported
     *
     * @return boolean Returns true if supported
     * @see Capabilities
     */
    @Override
    public boolean isFtOverHttpSupported() {
        SLogger.dbg(TAG, mSlotId, "mIsFtOverHttpSupported: " + mIsFtOverHttpSupported);
        return mIsFtOverHttpSupported;
    }

    /**
     * Time when the capabilities were received
     *
     * @return timestamp
     * @see Capabilities
     */
    @Override
    public long getTimestamp() {
        SLogger.dbg(TAG, mSlotId, "mTimestamp: " + mTimestamp);
        return mTimestamp;
    }

    /**
     * Is MMtel Call Composer supported
     *
     * @return  boolean Returns true if supported
     * @see Capabilities
     */
    @Override
    public boolean isCallComposerMmtelSupported() {
        SLogger.dbg(TAG, mSlotId, "isCallComposerMmtelSupported: " + mIsCallComposerMMtelSupported);
        return mIsCallComposerMMtelSupported;
    }

    /**
     * Is MSRP Call Composer supported
     *
     * @return  boolean Returns true if supported
     * @see Capabilities
     */
    @Override
    public boolean isCallComposerMsrpSupported() {
        SLogger.dbg(TAG, mSlotId, "isCallComposerMsrpSupported: " + mIsCallComposerMsrpSupported);
        return mIsCallComposerMsrpSupported;
    }

    /**
     * Is Shared sketch supported
     *
     * @return  boolean Returns true if supported
     * @see Capabilities
     */
    @Override
    public boolean isSharedSketchSupported() {
        SLogger.dbg(TAG, mSlotId, "isSharedSketchSupported: " + mIsSharedSketchSupported);
        return mIsSharedSketchSupported;
    }

    /**
     * Is Shared map supported
     *
     * @return  boolean Returns true if supported
     * @see Capabilities
     */
    @Override
    public boolean isSharedMapSupported() {
        SLogger.dbg(TAG, mSlotId, "isSharedMapSupported: " + mIsSharedMapSupported);
        return mIsSharedMapSupported;
    }

    /**
     * Is Post Call supported
     *
     * @return  boolean Returns true if supported
     * @see Capabilities
     */
    @Override
    public boolean isPostCallSupported() {
        SLogger.dbg(TAG, mSlotId, "isPostCallSupported: " + mIsPostCallSupported);
        return mIsPostCallSupported;
    }

    /**
     * Is Geolocation push via SMS supported
     *
     * @return  boolean Returns true if supported
     * @see Capabilities
     */
    @Override
    public boolean isGeolocPushViaSmsSupported() {
        SLogger.dbg(TAG, mSlotId, "isGeolocPushViaSmsSupported: " + mIsGeolocPushViaSmsSupported);
        return mIsGeolocPushViaSmsSupported;
    }

    /**
     * Is file transfer based on SMS supported
     *
     * @return  boolean Returns true if supported
     * @see Capabilities
     */
    @Override
    public boolean isFtOverSmsSupported() {
        SLogger.dbg(TAG, mSlotId, "isFtOverSmsSupported: " + mIsFtOverSmsSupported);
        return mIsFtOverSmsSupported;
    }
}
