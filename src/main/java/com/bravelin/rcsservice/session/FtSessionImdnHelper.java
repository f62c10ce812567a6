/*
 * Handles IMDN delivery and display reports for an FtSession, in both directions. For outgoing
 * reports, sendDisplayReport checks the global setting and the session bitmask, and
 * generateImdnNotification then builds the report through the parent's report manager, downgrading
 * or dropping display reports when they are disabled. For incoming reports, onImdnNotification
 * records the per-contact group delivery entry, then updates timestamps and file state through the
 * parent. updateImdn only stamps the current time for a given disposition type.
 */
package com.bravelin.rcsservice.session;

import android.content.Context;

import com.bravelin.rcsservice.datamodels.types.chat.DispositionType;
import com.bravelin.rcsservice.datamodels.types.chat.chatmessage.DispositionStatus;
import com.bravelin.rcsservice.datamodels.types.chat.chatmessage.ImdnReportMessage;
import com.bravelin.rcsservice.datamodels.types.filetransfer.FileState;
import com.bravelin.rcsservice.datamodels.types.filetransfer.ImdnInfoBitMask;
import com.bravelin.rcsservice.datamodels.types.filetransfer.ImdnInfoBitMask.ImdnInfoBitMaskFlag;
import com.bravelin.rcsservice.datamodels.types.gsma.filetransfer.FileTransfer.ReasonCode;
import com.bravelin.rcsservice.interfaces.session.ISessionHelper;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.time.RcsDateTime;
import com.bravelin.rcsservice.datamodels.types.gsma.filetransfer.FileTransfer;

public class FtSessionImdnHelper {
    private static final String TAG = "[SESS]";

    Context mContext;
    int mSlotId;
    FtSession mParent;

    public FtSessionImdnHelper(Context context, int slotId, FtSession fileTransferSession) {
        this.mContext = context;
        this.mSlotId = slotId;
        this.mParent = fileTransferSession;
    }

    /**
     * Updates the FT timestamps from an IMDN report.
     *
     * @param imdn IMDN report message.
     */
    public void updateImdn(ImdnReportMessage imdn) {
        // All timestamps use the current time, not any time carried in the report. For
        // DELIVERY_DISPLAY_NOTIFICATION, the delivered time is set on the file info directly,
        // while the displayed time goes through the parent.
        SLogger.dbg(TAG,mSlotId, "updateImdn, Imdn messageId: " + imdn.getImdnMessageId());

        switch (imdn.getDispositionType()) {
            case DELIVERY_NOTIFICATION:
                mParent.setTimestampDelivered(new RcsDateTime());
                break;
            case DISPLAY_NOTIFICATION:
                mParent.setTimestampDisplayed(new RcsDateTime());
                break;
            case DELIVERY_DISPLAY_NOTIFICATION:
                mParent.mFtSessionFileInfo.setTimestampDelivered(new RcsDateTime());
                mParent.setTimestampDisplayed(new RcsDateTime());
                break;
            default:
                SLogger.dbg(TAG,mSlotId, "Invalid message disposition status");
                break;
        }
    }

    /**
     * A display report goes out only when both the global setting and the session's IMDN bitmask
     * allow it. It is sent for the message id stored on the parent.
     */
    public void sendDisplayReport() {
        SLogger.dbg(TAG,mSlotId, "sendDisplayReport");

        if (isSendDisplayReportEnable(mParent.mImdnBitMask)) {
            mParent.generateImdnNotification(DispositionType.DISPLAY_NOTIFICATION,
                    mParent.mImdnMessageId);
        }
    }

    /**
     * Generate IMDN notification for file transfer.
     *
     * @param disposition disposition type to be sent over IMDN.
     * @param imdnMessageId message id for which the IMDN is to be generated.
     */
    public void generateImdnNotification(DispositionType disposition, String imdnMessageId) {
        SLogger.dbg(TAG, mSlotId, "generateImdnNotification, type: " + disposition
                + ", imdnMsgId: " + imdnMessageId);

        // When display reports are disabled, a combined report is downgraded to delivery only and
        // a display-only report is dropped. Delivery-only reports pass through unchanged.
        if (!mParent.canSendDisplayedReport()) {
            if (disposition == DispositionType.DELIVERY_DISPLAY_NOTIFICATION) {
                SLogger.dbg(TAG, mSlotId, "Display report disabled, sending delivery only");
                disposition = DispositionType.DELIVERY_NOTIFICATION;
            } else if (disposition == DispositionType.DISPLAY_NOTIFICATION) {
                SLogger.dbg(TAG, mSlotId, "Display report disabled");
                return;
            }
        }

        // The self number is taken from the remote MSRP info's CPIM To URI, so mRemoteMsrpInfo
        // must be set before any report is generated.
        mParent.mImdnReportManager.setSelfNumber(mParent.mRemoteMsrpInfo.getCpimToUri());
        mParent.mImdnReportManager.generateImdnMessageForFile(disposition, imdnMessageId, mParent);
    }

    /**
     * Determines if IMDN report should be sent for the current file transfer.
     *
     * @param bitMask Bit mask representing which states are allowed to be reported.
     * @return true: If display report can be send.
     *         false: Otherwise.
     */
    public Boolean isSendDisplayReportEnable(ImdnInfoBitMask bitMask) {
        SLogger.dbg(TAG,mSlotId, "isSendDisplayReportEnable");
        Boolean ret = true;

        // Check if displayReport disabled globally
        if (!mParent.canSendDisplayedReport()) {
            SLogger.dbg(TAG,mSlotId, "Display reports are turned Off by user");
            ret = false;
        } else if (!bitMask.contains(
                ImdnInfoBitMask.ImdnInfoBitMaskFlag.RCSSH_FTC_DISPOSITION_TYPE_DISPLAY)) { // Check imdnBitMask
            SLogger.dbg(TAG,mSlotId, "Display reports are turned Off for this FT session");
            ret = false;
        }

        SLogger.dbg(TAG,mSlotId, "isSendDisplayReportEnable: " + ret);
        return ret;
    }

    public void prepareImdnNotification() {
        SLogger.dbg(TAG,mSlotId, "prepareImdnNotification");

        // Registers this session with the slot's ISessionHelper under its transfer id.
        ISessionHelper.getInstance(mContext, mSlotId)
                .addRcsFtSessionForReports(mParent, mParent.getTransferId());
    }

    /**
     * Handles an IMDN notification for this file transfer.
     *
     * @param status indicates the status of the IMDN.
     * @param imdnType specifies the type of IMDN.
     * @param deliveredTimestamp time of the notification.
     * @param contact sender or receiver phone number.
     */
    public void onImdnNotification(DispositionStatus status, DispositionType imdnType,
            RcsDateTime deliveredTimestamp, String contact) {
        SLogger.dbg(TAG,mSlotId, "onImdnNotification, status: " + status
                + ", type: " + imdnType + ", time: " + deliveredTimestamp
                + ", contact: " + contact);
        // The group delivery entry is updated for every status, including failures, before the
        // status is checked.
        mParent.groupDeliveryInfoWriterUpdateEntry(status, imdnType, contact);
        if (status == DispositionStatus.SUCCESS) {
            switch (imdnType) {
                case DELIVERY_NOTIFICATION:
                    mParent.mFtSessionFileInfo.setTimestampDelivered(deliveredTimestamp);
                    mParent.setFtState(FileState.DELIVERED, FileTransfer.ReasonCode.UNSPECIFIED);
                    break;
                case DISPLAY_NOTIFICATION:
                    mParent.mFtSessionFileInfo.setTimestampDisplayed(deliveredTimestamp);
                    mParent.setFtState(FileState.DISPLAYED, FileTransfer.ReasonCode.UNSPECIFIED);
                    break;
                // A combined notification moves the state to DELIVERED and then to DISPLAYED. This
                // gives two persisted updates and two rounds of listener callbacks, in that order,
                // ending at DISPLAYED.
                case DELIVERY_DISPLAY_NOTIFICATION:
                    mParent.mFtSessionFileInfo.setTimestampDelivered(deliveredTimestamp);
                    mParent.setFtState(FileState.DELIVERED, FileTransfer.ReasonCode.UNSPECIFIED);

                    mParent.mFtSessionFileInfo.setTimestampDisplayed(deliveredTimestamp);
                    mParent.setFtState(FileState.DISPLAYED, FileTransfer.ReasonCode.UNSPECIFIED);
                    break;
                default:
                    SLogger.err(TAG, mSlotId, "invalid DispositionType: " + imdnType);
                    break;
            }
        } else {
            // Any status other than SUCCESS is only logged, and the timestamps and state stay
            // unchanged.
            SLogger.dbg(TAG,mSlotId, "invalid DispositionStatus: " + status);
        }
    }

}
