package com.bravelin.rcsservice.datamodels.types.gsma.filetransfer;

/**
 * Holds no members. The file transfer enums are separate types in this package.
 */
public class FileTransfer {

    /**
     * Numeric values are what getEnumByInt matches against, not ordinals.
     */
    public enum Disposition {
        ATTACH(0),
        RENDER(1),
        TE_BUG(2);

        private final int mDisposition;

        private Disposition(int value) {
            mDisposition = value;
        }

        public int getInt() {
            return mDisposition;
        }

        /**
         * Any unmatched value, such as 3 or -1, falls back to ATTACH.
         */
        public static FileTransfer.Disposition getEnumByInt(int value) {
            for (FileTransfer.Disposition s : values()) {
                if (s.getInt() == value) {
                    return s;
                }
            }
            return ATTACH;
        }
    }

    /**
     * Numeric values are what getEnumByInt matches against, not ordinals.
     */
    public enum GroupDeliveryStatus {
        UNSUPPORTED(0),
        NOT_DELIVERED(1),
        DELIVERED(2),
        DISPLAYED(3),
        FAILED(4);

        private final int mGroupDeliveryStatus;

        private GroupDeliveryStatus(int value) {
            mGroupDeliveryStatus = value;
        }

        public int getInt() {
            return mGroupDeliveryStatus;
        }

        /**
         * Any unmatched value, such as 5, falls back to UNSUPPORTED (0), not to FAILED.
         */
        public static FileTransfer.GroupDeliveryStatus getEnumByInt(int value) {
            for (FileTransfer.GroupDeliveryStatus s : values()) {
                if (s.getInt() == value) {
                    return s;
                }
            }
            return UNSUPPORTED;
        }
    }

    /**
     * Constants up to FAILED_NOT_ALLOWED_TO_SEND take their numeric values from
     * {@link FileTransfer.ReasonCode}.
     *
     * @see FileTransfer.ReasonCode
     */
    public enum ExtReasonCode {
        /**
         * These values are read from ReasonCode at class initialization. Renumbering a ReasonCode
         * constant renumbers its counterpart here.
         */
        UNKNOWN(FileTransfer.ReasonCode.UNKNOWN.getInt()),
        UNSPECIFIED(FileTransfer.ReasonCode.UNSPECIFIED.getInt()),
        ABORTED_BY_USER(FileTransfer.ReasonCode.ABORTED_BY_USER.getInt()),
        ABORTED_BY_REMOTE(FileTransfer.ReasonCode.ABORTED_BY_REMOTE.getInt()),
        ABORTED_BY_SYSTEM(FileTransfer.ReasonCode.ABORTED_BY_SYSTEM.getInt()),
        REJECTED_BY_SECONDARY_DEVICE(FileTransfer.ReasonCode.REJECTED_BY_SECONDARY_DEVICE.getInt()),
        REJECTED_BY_TIMEOUT(FileTransfer.ReasonCode.REJECTED_BY_TIMEOUT.getInt()),
        REJECTED_SPAM(FileTransfer.ReasonCode.REJECTED_SPAM.getInt()),
        REJECTED_LOW_SPACE(FileTransfer.ReasonCode.REJECTED_LOW_SPACE.getInt()),
        REJECTED_MAX_SIZE(FileTransfer.ReasonCode.REJECTED_MAX_SIZE.getInt()),
        REJECTED_MAX_FILE_TRANSFERS(FileTransfer.ReasonCode.REJECTED_MAX_FILE_TRANSFERS.getInt()),
        REJECTED_BY_USER(FileTransfer.ReasonCode.REJECTED_BY_USER.getInt()),
        REJECTED_BY_REMOTE(FileTransfer.ReasonCode.REJECTED_BY_REMOTE.getInt()),
        REJECTED_MEDIA_FAILED(FileTransfer.ReasonCode.REJECTED_MEDIA_FAILED.getInt()),
        REJECTED_BY_SYSTEM(FileTransfer.ReasonCode.REJECTED_BY_SYSTEM.getInt()),
        PAUSED_BY_SYSTEM(FileTransfer.ReasonCode.PAUSED_BY_SYSTEM.getInt()),
        PAUSED_BY_USER(FileTransfer.ReasonCode.PAUSED_BY_USER.getInt()),
        FAILED_INITIATION(FileTransfer.ReasonCode.FAILED_INITIATION.getInt()),
        FAILED_DATA_TRANSFER(FileTransfer.ReasonCode.FAILED_DATA_TRANSFER.getInt()),
        FAILED_SAVING(FileTransfer.ReasonCode.FAILED_SAVING.getInt()),
        FAILED_DELIVERY(FileTransfer.ReasonCode.FAILED_DELIVERY.getInt()),
        FAILED_DISPLAY(FileTransfer.ReasonCode.FAILED_DISPLAY.getInt()),
        FAILED_NOT_ALLOWED_TO_SEND(FileTransfer.ReasonCode.FAILED_NOT_ALLOWED_TO_SEND.getInt()),
        /**
         * 22 and 23 are set here rather than read from ReasonCode. In ReasonCode the same numbers
         * belong to FAILED_FALLBACK_SMS_CONFIRMATION and FAILED_FALLBACK_SLM.
         */
        EXT_FAILED_FALLBACK_TO_LARGEMODE(22),
        EXT_FAILED_FALLBACK_TO_MMS(23);

        private final int mFileTransferExtReasonCode;

        private ExtReasonCode(int value) {
            mFileTransferExtReasonCode = value;
        }

        public int getInt() {
            return mFileTransferExtReasonCode;
        }

        /**
         * Returns the first constant with a matching value. ReasonCode's 24 has no match here and
         * comes back as UNKNOWN (-1).
         */
        public static FileTransfer.ExtReasonCode getEnumByInt(int value) {
            for (FileTransfer.ExtReasonCode s : values()) {
                if (s.getInt() == value) {
                    return s;
                }
            }
            return UNKNOWN;
        }
    }

    /**
     * Numeric values are what getEnumByInt matches against, not ordinals.
     */
    public enum GroupDeliveryReasonCode {
        UNSPECIFIED(0),
        FAILED_DELIVERY(1),
        FAILED_DISPLAY(2);

        private final int mGroupDeliveryReasonCode;

        private GroupDeliveryReasonCode(int value) {
            mGroupDeliveryReasonCode = value;
        }

        public int getInt() {
            return mGroupDeliveryReasonCode;
        }

        /**
         * Any unmatched value, such as 3, falls back to UNSPECIFIED (0).
         */
        public static FileTransfer.GroupDeliveryReasonCode getEnumByInt(int value) {
            for (FileTransfer.GroupDeliveryReasonCode s : values()) {
                if (s.getInt() == value) {
                    return s;
                }
            }
            return UNSPECIFIED;
        }
    }

    /**
     * Values run from -1 to 24 with no gaps. UNKNOWN is -1 so it stays distinct from UNSPECIFIED at 0.
     * ExtReasonCode copies the values from UNKNOWN through FAILED_NOT_ALLOWED_TO_SEND, so changing any
     * of those changes it too.
     */
    public enum ReasonCode {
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

        private ReasonCode(int value) {
            mReasonCode = value;
        }

        public int getInt() {
            return mReasonCode;
        }

        /**
         * Linear search in declaration order that returns the first match, so each value must stay
         * unique. Anything outside -1 to 24, such as 25, gives UNKNOWN.
         */
        public static FileTransfer.ReasonCode getEnumByInt(int value) {
            for (FileTransfer.ReasonCode s : values()) {
                if (s.getInt() == value) {
                    return s;
                }
            }
            return UNKNOWN;
        }
    }

    /**
     * Values run from -1 to 11. They are identifiers, not a progression, so comparing them numerically
     * says nothing about transfer order.
     */
    public enum State {
        /**
         * File transfer is in unknown state.
         */
        UNKNOWN(-1),

        /**
         * File transfer is invited from remote party and waiting for user to accept/reject.
         */
        INVITED(0),

        /**
         * File transfer is being accepted (i.e. pending).
         */
        ACCEPTING(1),

        /**
         * File transfer has been rejected before transferring.
         */
        REJECTED(2),

        /**
         * File transfer is put in the queue.
         */
        QUEUED(3),

        /**
         * File transfer has initiated and waiting for other participants to accept.
         */
        INITIATING(4),

        /**
         * File transfer has started.
         */
        STARTED(5),

        /**
         * File transfer is paused by system or user.
         */
        PAUSED(6),

        /**
         * File transfer has been aborted by system or user.
         */
        ABORTED(7),

        /**
         * File transfer has been transferred successfully.
         */
        TRANSFERRED(8),

        /**
         * File transfer has failed.
         */
        FAILED(9),

        /**
         * File transfer delivered for group.
         */
        DELIVERED(10),

        /**
         * File transfer displayed for group.
         */
        DISPLAYED(11);

        private final int mState;

        private State(int value) {
            mState = value;
        }

        public int getInt() {
            return mState;
        }

        /**
         * Returns UNKNOWN for any value outside -1 to 11, such as 12.
         */
        public static FileTransfer.State getEnumByInt(int value) {
            for (FileTransfer.State s : values()) {
                if (s.getInt() == value) {
                    return s;
                }
            }
            return UNKNOWN;
        }
    }
}
