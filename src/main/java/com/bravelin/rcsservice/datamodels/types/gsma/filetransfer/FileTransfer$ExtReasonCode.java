package com.bravelin.rcsservice.datamodels.types.gsma.filetransfer;

/**
 * Constants up to FAILED_NOT_ALLOWED_TO_SEND take their numeric values from
 * {@link FileTransfer$ReasonCode}.
 *
 * @see FileTransfer$ReasonCode
 */
public enum FileTransfer$ExtReasonCode {
    /**
     * These values are read from ReasonCode at class initialization. Renumbering a ReasonCode
     * constant renumbers its counterpart here.
     */
    UNKNOWN(FileTransfer$ReasonCode.UNKNOWN.getInt()),
    UNSPECIFIED(FileTransfer$ReasonCode.UNSPECIFIED.getInt()),
    ABORTED_BY_USER(FileTransfer$ReasonCode.ABORTED_BY_USER.getInt()),
    ABORTED_BY_REMOTE(FileTransfer$ReasonCode.ABORTED_BY_REMOTE.getInt()),
    ABORTED_BY_SYSTEM(FileTransfer$ReasonCode.ABORTED_BY_SYSTEM.getInt()),
    REJECTED_BY_SECONDARY_DEVICE(FileTransfer$ReasonCode.REJECTED_BY_SECONDARY_DEVICE.getInt()),
    REJECTED_BY_TIMEOUT(FileTransfer$ReasonCode.REJECTED_BY_TIMEOUT.getInt()),
    REJECTED_SPAM(FileTransfer$ReasonCode.REJECTED_SPAM.getInt()),
    REJECTED_LOW_SPACE(FileTransfer$ReasonCode.REJECTED_LOW_SPACE.getInt()),
    REJECTED_MAX_SIZE(FileTransfer$ReasonCode.REJECTED_MAX_SIZE.getInt()),
    REJECTED_MAX_FILE_TRANSFERS(FileTransfer$ReasonCode.REJECTED_MAX_FILE_TRANSFERS.getInt()),
    REJECTED_BY_USER(FileTransfer$ReasonCode.REJECTED_BY_USER.getInt()),
    REJECTED_BY_REMOTE(FileTransfer$ReasonCode.REJECTED_BY_REMOTE.getInt()),
    REJECTED_MEDIA_FAILED(FileTransfer$ReasonCode.REJECTED_MEDIA_FAILED.getInt()),
    REJECTED_BY_SYSTEM(FileTransfer$ReasonCode.REJECTED_BY_SYSTEM.getInt()),
    PAUSED_BY_SYSTEM(FileTransfer$ReasonCode.PAUSED_BY_SYSTEM.getInt()),
    PAUSED_BY_USER(FileTransfer$ReasonCode.PAUSED_BY_USER.getInt()),
    FAILED_INITIATION(FileTransfer$ReasonCode.FAILED_INITIATION.getInt()),
    FAILED_DATA_TRANSFER(FileTransfer$ReasonCode.FAILED_DATA_TRANSFER.getInt()),
    FAILED_SAVING(FileTransfer$ReasonCode.FAILED_SAVING.getInt()),
    FAILED_DELIVERY(FileTransfer$ReasonCode.FAILED_DELIVERY.getInt()),
    FAILED_DISPLAY(FileTransfer$ReasonCode.FAILED_DISPLAY.getInt()),
    FAILED_NOT_ALLOWED_TO_SEND(FileTransfer$ReasonCode.FAILED_NOT_ALLOWED_TO_SEND.getInt()),
    /**
     * 22 and 23 are set here rather than read from ReasonCode. In ReasonCode the same numbers
     * belong to FAILED_FALLBACK_SMS_CONFIRMATION and FAILED_FALLBACK_SLM.
     */
    EXT_FAILED_FALLBACK_TO_LARGEMODE(22),
    EXT_FAILED_FALLBACK_TO_MMS(23);

    private final int mFileTransferExtReasonCode;

    private FileTransfer$ExtReasonCode(int value) {
        mFileTransferExtReasonCode = value;
    }

    public int getInt() {
        return mFileTransferExtReasonCode;
    }

    /**
     * Returns the first constant with a matching value. ReasonCode's 24 has no match here and
     * comes back as UNKNOWN (-1).
     */
    public static FileTransfer$ExtReasonCode getEnumByInt(int value) {
        for (FileTransfer$ExtReasonCode s : values()) {
            if (s.getInt() == value) {
                return s;
            }
        }
        return UNKNOWN;
    }
}
