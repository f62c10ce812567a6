/*
 * Receives IMDN report events from the network for an HTTP file transfer and passes the useful
 * ones to the owning FtHttp. Only an incoming report carries work: its disposition status, type,
 * date and sender number are unpacked and handed to mParent.onImdnNotification, while the two
 * response callbacks only log.
 */
package com.bravelin.rcsservice.filetransfer;

import android.content.Context;

import com.bravelin.rcsservice.chat.signalling.sipresponse.SipResponseCode;
import com.bravelin.rcsservice.datamodels.types.chat.DispositionType;
import com.bravelin.rcsservice.datamodels.types.chat.chatmessage.DispositionStatus;
import com.bravelin.rcsservice.datamodels.types.chat.chatmessage.ImdnReportMessage;
import com.bravelin.rcsservice.interfaces.session.IImdnReportNetworkListener;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.time.RcsDateTime;

class FtHttpImdnReportListener implements IImdnReportNetworkListener {

    static final String TAG = "[FT##]";
    Context mContext;
    int mSlotId;
    private final FtHttp mParent;

    public FtHttpImdnReportListener(Context context, int slotId, FtHttp ftHttp) {
        mContext = context;
        mSlotId = slotId;
        mParent = ftHttp;
    }

    @Override
    public void onReqImReportRsp(String messageId, int requestResult) {
        SLogger.dbg(TAG, mSlotId, "onRespImReport called for messageId: " + messageId
                + ", status: " + requestResult);
    }

    @Override
    public void onIndImReportMtRsp(String messageId, SipResponseCode code) {
        SLogger.dbg(TAG, mSlotId, "onIndImReportMtRsp, messageId: " + messageId);
    }

    /**
     * The arguments go in the order status, type, time, contact, and the report's own date is
     * forwarded rather than the time of receipt; messageId and imdnMessageId are only logged.
     */
    @Override
    public void onIndImReportMt(String messageId, ImdnReportMessage imdnReport) {

        SLogger.dbg(TAG, mSlotId, "onIndImReportMt, messageId: " + messageId
                + ", imdnMessageId: " + imdnReport.getImdnMessageId());

        String contact = imdnReport.getParticipantNumber();
        DispositionType type = imdnReport.getDispositionType();
        DispositionStatus status = imdnReport.getDispositionStatus();
        RcsDateTime dateTime = imdnReport.getImdnDateTime();
        mParent.onImdnNotification(status, type, dateTime, contact);
    }
}
