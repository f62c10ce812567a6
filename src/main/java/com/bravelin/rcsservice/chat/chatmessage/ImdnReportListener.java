/*
 * Forwards IMDN network callbacks for one RcsChatMessage to that message. A response to a sent
 * IMDN report goes to updateMessageStatus, and an incoming report goes to incomingImdnMessage. A
 * response to a report request is only logged. The message creates one instance of this listener
 * for itself and hands it out through getImdnReportNetworkListener.
 */
package com.bravelin.rcsservice.chat.chatmessage;

import com.bravelin.rcsservice.chat.signalling.sipresponse.SipResponseCode;
import com.bravelin.rcsservice.datamodels.types.chat.chatmessage.ImdnReportMessage;
import com.bravelin.rcsservice.interfaces.session.IImdnReportNetworkListener;
import com.bravelin.rcsservice.log.SLogger;

class ImdnReportListener implements IImdnReportNetworkListener {
    private static final String MESG = "[CHAT][MESG]";

    final RcsChatMessage chatMessage;

    ImdnReportListener(RcsChatMessage chatMessage) {
        this.chatMessage = chatMessage;
    }

    @Override
    public void onReqImReportRsp(String sessionId, int statusCode) {
        SLogger.dbg(MESG, chatMessage.mSlotId, "onRespImReport, called for sessionId: " + sessionId + ", status: " + statusCode);
    }

    /**
     * @param messageId    - responds to the messageId
     * @param sipResponseCode - response for imdn IND
     */
    @Override
    public void onIndImReportMtRsp(String messageId, SipResponseCode sipResponseCode) {
        SLogger.dbg(MESG, chatMessage.mSlotId, "onIndImReportMtRsp, messageId: " + messageId);
        chatMessage.updateMessageStatus(sipResponseCode);
    }

    @Override
    public void onIndImReportMt(String messageId, ImdnReportMessage imdnReportMessage) {
        // The report must be non-null, since its IMDN id is read for the log before the report is
        // forwarded.
        SLogger.dbg(MESG, chatMessage.mSlotId, "onIndImReportMt, messageId: " + messageId + ", imdnMessageId: " + imdnReportMessage.getImdnMessageId());
        chatMessage.incomingImdnMessage(imdnReportMessage);
    }
}
