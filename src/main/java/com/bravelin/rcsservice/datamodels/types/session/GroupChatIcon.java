/*
 * Builds an immutable group chat icon record from either conference-info bytes or a content Uri,
 * pairing the icon with its source type, participant and timestamp. The factory methods decide how
 * the icon object is made: FILE_INFO bytes are stored as the icon's data, ICON_URI bytes produce
 * no icon, and a Uri is prepared and kept only if a thumbnail can be created. The getters then
 * read the icon's URI string, thumbnail bytes and timestamp, with empty or null results when no
 * icon was kept.
 */
package com.bravelin.rcsservice.datamodels.types.session;

import android.content.Context;
import android.net.Uri;

import com.bravelin.rcsservice.interfaces.ICommonConfiguration;
import com.bravelin.rcsservice.interfaces.filetransfer.IFileIconInfo;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.time.RcsDateTime;

public class GroupChatIcon {
    private static final String TAG = "[SESS]";

    /**
     * Used only to tag log output, both during creation and in every getter.
     */
    private final int mSlotId;

    private final IconSourceType mSourceType;
    private final IFileIconInfo mIcon;

    private final String mParticipant;
    private final RcsDateTime mTimestamp;

    /**
     * Stores the values as given; the icon may be null, and the getters below cope with that.
     */
    private GroupChatIcon(int slotId, final IconSourceType type, final IFileIconInfo icon,
                  String participant, RcsDateTime timestamp) {
        SLogger.dbg(TAG, slotId, "Constructor");
        mSlotId = slotId;
        mSourceType = type;
        mIcon = icon;
        mParticipant = participant;
        mTimestamp = timestamp;
    }

    /**
     * The type decides how the bytes are read: for FILE_INFO they become the data of a new icon
     * object, for ICON_URI they are read as text and no icon results.
     */
    public static GroupChatIcon createFromConferenceInfo(Context context, int slotId, IconSourceType type,
            byte[] iconData, String participant, RcsDateTime timestamp) {
        SLogger.dbg(TAG, slotId, "createFromConferenceInfo");

        IFileIconInfo icon;
        switch (type) {
            case ICON_URI:
                icon = processIconUri(slotId, iconData);
                break;
            case FILE_INFO:
                icon = processFileInfo(context, slotId, iconData);
                break;
            default:
                SLogger.dbg(TAG, slotId, "createFromConferenceInfo: Unknown source type", LoggerTopic.MODULE);
                // NONE lands here; the record keeps the type it was given but holds no icon.
                return new GroupChatIcon(slotId, type, null, participant, timestamp);
        }

        return new GroupChatIcon(slotId, type, icon, participant, timestamp);
    }

    /**
     * Picks FILE_INFO for a non-null Uri and NONE for null, uses this slot's own contact id as
     * participant and the current time as timestamp.
     */
    public static GroupChatIcon createFromUri(Context context, int slotId, Uri imageUri){
        return createFromUri(context,
                slotId,
                imageUri!=null ? IconSourceType.FILE_INFO : IconSourceType.NONE,
                imageUri,
                ICommonConfiguration.getInstance(context,slotId).getMyContactId().toString(),
                new RcsDateTime());
    }

    public static GroupChatIcon createFromUri(Context context, int slotId, IconSourceType type, Uri uri,
                                        String participant, RcsDateTime timestamp) {
        SLogger.dbg(TAG, slotId, "createFromUri");

        // A null Uri skips all icon work and leaves the icon null.
        IFileIconInfo icon = null;
        if (uri != null) {
            icon = initFileIcon(context, slotId);
            // Runs before the logging and thumbnail steps, which read from the same icon object.
            icon.prepareIconData(uri);

            SLogger.dbg(TAG, slotId, "FileIcon, FileIconUri: " + uri.toString() + ", mimeType: " +
                    icon.getMimeType() + ", physicalPath: " + icon.getPhysicalPath(), LoggerTopic.MODULE);

            // Without a thumbnail the icon is dropped
            if (!icon.createThumbnail()) {
                icon = null;
            }
        }

        // The type is kept as passed even when the icon was dropped, so getSourceType can report
        // FILE_INFO while getIconData returns null.
        return new GroupChatIcon(slotId, type, icon, participant, timestamp);
    }

    /**
     * Every icon object in this class is created through this method.
     */
    static IFileIconInfo initFileIcon(Context context, int slotId) {
        return IFileIconInfo.init(context, slotId);
    }

    private static IFileIconInfo processIconUri(int slotId, byte[] iconData) {
        // Null bytes are treated as an empty string; other bytes are decoded with the platform
        // default charset.
        String iconUri = (iconData == null) ? "" : new String(iconData);
        SLogger.dbg(TAG, slotId, "processIconUri: " + iconUri);

        // TODO: add support for iconUri
        if (!iconUri.isEmpty()) {
            SLogger.dbg(TAG, slotId, "processIconUri: Icon retrieval from a server is not supported",
                    LoggerTopic.MODULE);
        }
        return null;
    }

    private static IFileIconInfo processFileInfo(Context context, int slotId, byte[] iconData) {
        SLogger.dbg(TAG, slotId, "processFileInfo");

        IFileIconInfo icon = initFileIcon(context, slotId);
        // The bytes are passed through as they are; unlike createFromUri, no thumbnail is made or
        // checked.
        icon.setData(iconData);
        return icon;
    }

    public IconSourceType getSourceType() {
        SLogger.dbg(TAG, mSlotId, "getSourceType: " + mSourceType.toString());
        return mSourceType;
    }

    public String getUriString() {
        // Returns an empty string, not null, when there is no icon.
        String iconUri = (mIcon != null) ? mIcon.getFileIconUriString() : "";
        SLogger.dbg(TAG, mSlotId, "getUriString: " + iconUri);
        return iconUri;
    }

    public String getParticipant() {
        SLogger.dbg(TAG, mSlotId, "getParticipant: " + mParticipant);
        return mParticipant;
    }

    public long getTimeInMilliSeconds(){
        long timestamp = mTimestamp.getTimeInMilliSeconds();
        SLogger.dbg(TAG, mSlotId, "getTimestamp: " + timestamp);
        return timestamp;
    }

    public byte[] getIconData() {
        SLogger.dbg(TAG, mSlotId, "getIconData");
        // Returns null when there is no icon, so callers must check before using the bytes.
        return (mIcon != null) ? mIcon.getThumbNailContent() : null;
    }
}
