/*
 * Applies IMDN delivery and display reports for one HTTP file transfer to its owning FtHttp,
 * mParent. updateImdn only records timestamps, each built as a fresh RcsDateTime rather than taken
 * from the report, while onImdnNotification records the reported timestamp and also moves the
 * transfer state forward. Both branch on the disposition type, and the combined
 * delivery-plus-display type is treated as display for the state.
 */
package com.bravelin.rcsservice.filetransfer;

import android.content.Context;

import com.bravelin.rcsservice.datamodels.types.chat.DispositionType;
import com.bravelin.rcsservice.datamodels.types.chat.chatmessage.DispositionStatus;
import com.bravelin.rcsservice.datamodels.types.chat.chatmessage.ImdnReportMessage;
import com.bravelin.rcsservice.datamodels.types.filetransfer.FileState;
import com.bravelin.rcsservice.datamodels.types.gsma.filetransfer.FileTransfer;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.time.RcsDateTime;

public class FtHttpImdnHelper {

    static final String TAG = "[FT##]";
    Context mContext;
    int mSlotId;
    private final FtHttp mParent;

    public FtHttpImdnHelper(Context context, int slotId, FtHttp ftHttp) {
        mContext = context;
        mSlotId = slotId;
        mParent = ftHttp;
    }

    /**
     * Only the disposition type of the report is used; its message id is logged but not matched
     * against the transfer.
     */
    public void updateImdn(ImdnReportMessage imdnReport) {
        String messageId = imdnReport.getImdnMessageId();
        SLogger.dbg(TAG, mSlotId, "updateImdn Imdn messageId: " + messageId);
        DispositionType disposition = imdnReport.getDispositionType();
        switch (disposition) {
            case DELIVERY_NOTIFICATION:
                mParent.setTimestampDelivered(new RcsDateTime());
                break;
            case DISPLAY_NOTIFICATION:
                mParent.setTimestampDisplayed(new RcsDateTime());
                break;
            // The combined case writes the delivered time straight onto mParent.mFtHttpFileInfo
            // but the displayed time through mParent, so both timestamps are set.
            case DELIVERY_DISPLAY_NOTIFICATION:
                mParent.mFtHttpFileInfo.setTimestampDelivered(new RcsDateTime());
                mParent.setTimestampDisplayed(new RcsDateTime());
                break;
            default:
                SLogger.dbg(TAG, mSlotId, "Invalid message disposition status");
        }
    }

    public void onImdnNotification(DispositionStatus status, DispositionType type,
            RcsDateTime timestamp, String contact) {
        SLogger.dbg(TAG, mSlotId, "onImdnNotification, status: " + status
                + ", type: " + type + ", time: " + timestamp + ", contact: " + contact);

        // Any status other than SUCCESS, null included, leaves timestamps and state unchanged and
        // is only logged.
        if (status == DispositionStatus.SUCCESS) {
            switch (type) {
                case DELIVERY_NOTIFICATION:
                    mParent.mFtHttpFileInfo.updateTimestampDelivered(timestamp);
                    mParent.setFtState(FileState.DELIVERED, FileTransfer.ReasonCode.UNSPECIFIED);
                    break;
                case DISPLAY_NOTIFICATION:
                    mParent.mFtHttpFileInfo.updateTimestampDisplayed(timestamp);
                    mParent.setFtState(FileState.DISPLAYED, FileTransfer.ReasonCode.UNSPECIFIED);
                    break;
                // A combined report ends in DISPLAYED, the same state as a display-only report,
                // after one call that sets both timestamps.
                case DELIVERY_DISPLAY_NOTIFICATION:
                    mParent.mFtHttpFileInfo.updateTimestampDeliveredDisplayed(timestamp);
                    mParent.setFtState(FileState.DISPLAYED, FileTransfer.ReasonCode.UNSPECIFIED);
                    break;
                default:
                    SLogger.err(TAG, mSlotId, "invalid DispositionType: " + type);
                    break;
            }
        } else {
            SLogger.dbg(TAG, mSlotId, "invalid DispositionStatus: " + status);
        }
    }

}
