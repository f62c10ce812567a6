/*
 * Receives incoming delivery and display reports for a file-transfer session and forwards them to
 * the session object it was built with. Of the three callbacks, only incoming reports are acted
 * on: their status, type, time and sender go to FtSession.onImdnNotification. The two response
 * callbacks do nothing.
 */
package com.bravelin.rcsservice.session;

import android.content.Context;

import com.bravelin.rcsservice.chat.signalling.sipresponse.SipResponseCode;
import com.bravelin.rcsservice.datamodels.types.chat.DispositionType;
import com.bravelin.rcsservice.datamodels.types.chat.chatmessage.DispositionStatus;
import com.bravelin.rcsservice.datamodels.types.chat.chatmessage.ImdnReportMessage;
import com.bravelin.rcsservice.interfaces.session.IImdnReportNetworkListener;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.time.RcsDateTime;

public class FtSessionImdnReportListener implements IImdnReportNetworkListener {

    private static final String TAG = "[SESS]";
    Context mContext;
    int mSlotId;
    /**
     * The session that receives every incoming report. It is set once at construction, so each
     * listener serves one session.
     */
    private final FtSession mParent;

    public FtSessionImdnReportListener(Context context, int slotId, FtSession session) {
        mContext = context;
        mSlotId = slotId;
        mParent = session;
    }


    /**
     * Responses to outgoing report requests are ignored by this listener.
     */
    @Override
    public void onReqImReportRsp(String chatId, int sipError) {
        // NA
    }

    /**
     * Reads four fields from the report and passes them to the parent in status, type, time,
     * sender order. The chat id is only logged and is not passed on.
     */
    @Override
    public void onIndImReportMt(String chatId, ImdnReportMessage imdnMessage) {
        SLogger.dbg(TAG, mSlotId, "onIndImReportMt, messageId: " + chatId + ", Imdn messageId: " + imdnMessage.getImdnMessageId());
        String fromNumber = imdnMessage.getParticipantNumber();
        DispositionType dispositionType = imdnMessage.getDispositionType();
        DispositionStatus dispositionStatus = imdnMessage.getDispositionStatus();
        RcsDateTime rcsDateTime = imdnMessage.getImdnDateTime();
        //get status , get type , get rcsDateTime , get contact/fromNumber

        mParent.onImdnNotification(dispositionStatus, dispositionType, rcsDateTime, fromNumber);
    }

    @Override
    public void onIndImReportMtRsp(String chatId, SipResponseCode sipCode) {
        //NA
    }





}
