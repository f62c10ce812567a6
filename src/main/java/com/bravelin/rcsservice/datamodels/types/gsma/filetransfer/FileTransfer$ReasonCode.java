package com.bravelin.rcsservice.datamodels.types.gsma.filetransfer;

/**
 * Values run from -1 to 24 with no gaps. UNKNOWN is -1 so it stays distinct from UNSPECIFIED at 0.
 * ExtReasonCode copies the values from UNKNOWN through FAILED_NOT_ALLOWED_TO_SEND, so changing any
 * of those changes it too.
 */
public enum FileTransfer$ReasonCode {
    /**
     * Aborted reason code unknown.
     */
    UNKNOWN(-1),

    /**
     * Aborted reason code unspecified.
     */
    UNSPECIFIED(0),

    /**
     * File transfer has been aborted by user.
     */
    ABORTED_BY_USER(1),

    /**
     * File transfer has received abort request from remote.
     */
    ABORTED_BY_REMOTE(2),

    /**
     * File transfer has been aborted by the system.
     */
    ABORTED_BY_SYSTEM(3),

    /**
     * File transfer was dropped because rejected by some other device on this account.
     */
    REJECTED_BY_SECONDARY_DEVICE(4),

    /**
     * File transfer has been rejected automatically after a timeout.
     */
    REJECTED_BY_TIMEOUT(5),

    /**
     * File transfer has been rejected automatically since Spam File Transfer detected.
     */
    REJECTED_SPAM(6),

    /**
     * File transfer has been rejected since storage is full.
     */
    REJECTED_LOW_SPACE(7),

    /**
     * File transfer is rejected since file exceeds maximum size.
     */
    REJECTED_MAX_SIZE(8),

    /**
     * File transfer is rejected since maximum number of File Transfer is reached.
     */
    REJECTED_MAX_FILE_TRANSFERS(9),

    /**
     * File transfer is rejected by user.
     */
    REJECTED_BY_USER(10),

    /**
     * File transfer is rejected by remote.
     */
    REJECTED_BY_REMOTE(11),

    /**
     * File transfer failed to start media session.
     */
    REJECTED_MEDIA_FAILED(12),

    /**
     * File transfer is rejected by the system.
     */
    REJECTED_BY_SYSTEM(13),

    /**
     * File transfer is paused by the system.
     */
    PAUSED_BY_SYSTEM(14),

    /**
     * File transfer is paused by user.
     */
    PAUSED_BY_USER(15),

    /**
     * File transfer failed to invite the remote party.
     */
    FAILED_INITIATION(16),

    /**
     * File transfer failed during data transfer.
     */
    FAILED_DATA_TRANSFER(17),

    /**
     * File transfer failed saving to local storage.
     */
    FAILED_SAVING(18),

    /**
     * File transfer failed to be delivered to the remote party.
     */
    FAILED_DELIVERY(19),

    /**
     * File transfer failed to be displayed to the remote party.
     */
    FAILED_DISPLAY(20),

    /**
     * File transfer is not allowed to send.
     */
    FAILED_NOT_ALLOWED_TO_SEND(21),

    /**
     * File transfer has failed FALLBACK OVER SMS.
     */
    FAILED_FALLBACK_SMS_CONFIRMATION(22),

    /**
     * File transfer has failed FALLBACK OVER SLM.
     */
    FAILED_FALLBACK_SLM(23),

    /**
     * File transfer has failed FALLBACK OVER MMS.
     */
    FAILED_FALLBACK_MMS(24);


    private final int mReasonCode;

    private FileTransfer$ReasonCode(int value) {
        mReasonCode = value;
    }

    public int getInt() {
        return mReasonCode;
    }

    /**
     * Linear search in declaration order that returns the first match, so each value must stay
     * unique. Anything outside -1 to 24, such as 25, gives UNKNOWN.
     */
    public static FileTransfer$ReasonCode getEnumByInt(int value) {
        for (FileTransfer$ReasonCode s : values()) {
            if (s.getInt() == value) {
                return s;
            }
        }
        return UNKNOWN;
    }
}
