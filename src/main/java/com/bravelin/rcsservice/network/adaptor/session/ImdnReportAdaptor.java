/*
 * Carries IMDN delivery and display reports between the RCS sessions of one slot and the RIL, in
 * both directions. Outgoing reports go through sendImdnReportReq for one report or
 * sendAggregatedImdn for a list; each builds a RilReqImReport and sends it through mNetwork. The
 * response to either one comes back to handleRilReqImReport, which finds the session by
 * conversation id and calls its report handler's response. Incoming traffic uses the two
 * indication objects that initListener registers. MT reports become ImdnReportMessage objects
 * delivered to the session's report handler. Response indications are traced from message id to
 * session and passed on as mtResponse.
 */
package com.bravelin.rcsservice.network.adaptor.session;

import android.content.Context;

import com.bravelin.rcsservice.datamodels.types.chat.ChatBitMask;
import com.bravelin.rcsservice.datamodels.types.chat.chatmessage.ImdnReportAggregatedMessage;
import com.bravelin.rcsservice.datamodels.types.chat.chatmessage.ImdnReportMessage;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.OemRilConstants.Status;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsIndRsmId;
import com.bravelin.rcsservice.interfaces.chat.IMessageHelper;
import com.bravelin.rcsservice.interfaces.chat.chatmessage.IRcsChatMessage;
import com.bravelin.rcsservice.interfaces.network.adaptor.session.IImdnReportAdaptor;
import com.bravelin.rcsservice.interfaces.session.IRcsSession;
import com.bravelin.rcsservice.interfaces.session.ISessionHelper;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.network.adaptor.RcsNetworkAdaptor.AdaptorChannel;
import com.bravelin.rcsservice.network.adaptor.RcsRilHelper.AmfFlag;
import com.bravelin.rcsservice.time.RcsDateTime;

import java.util.function.Consumer;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.OemRilConstants;
import com.bravelin.rcsservice.network.adaptor.RcsNetworkAdaptor;
import com.bravelin.rcsservice.network.adaptor.RcsRilHelper;

public class ImdnReportAdaptor extends RcsNetworkAdaptor.AdaptorChannel implements IImdnReportAdaptor {

    /**
     * Constructor
     *
     * @param context A Context of a Service.
     */
    public ImdnReportAdaptor(final Context context, int slotId) {
        super(context, slotId);
    }

    /**
     * Registers the handlers for the IM REPORT indications.
     */
    @Override
    protected void initListener() {
        // Each result consumer captures its own indication object, so the handler reads the fields
        // that object parsed for the indication that triggered it.
        RilIndImReportRsp rspRil = new RilIndImReportRsp(mContext, mSlotId);
        rspRil.setResultConsumer((Consumer<OemRilConstants.Status>) (status) -> handleRilIndImReportRsp(rspRil, status));
        mRcsUnsolList.put(RcsIndRsmId.SIT_RCS_IND_IM_REPORT_RSP, rspRil);

        RilIndImReportMt mtRil = new RilIndImReportMt(mContext, mSlotId);
        mtRil.setResultConsumer((Consumer<OemRilConstants.Status>) (status) -> handleRilIndImReportMt(mtRil, status));
        mRcsUnsolList.put(RcsIndRsmId.SIT_RCS_IND_IM_REPORT_MT, mtRil);
    }

    @Override
    public void onConnected() {
        SLogger.dbg("[NETW]", mSlotId, "OnConnected in MessageControlAdaptor");
    }

    @Override
    public void onDisconnected() {

    }

    void handleRilIndImReportMt(RilIndImReportMt rilMessage, OemRilConstants.Status status) {
        SLogger.dbg("[NETW]", mSlotId, "handleRilIndImReportMt " + status);

        // Single report
        if (rilMessage.getNumReports() == 1) {
            RcsDateTime dateTime = new RcsDateTime(rilMessage.getIndDateTime());
            RcsDateTime imdnDateTime = new RcsDateTime(rilMessage.getIndImdnDateTime());

            ImdnReportMessage imdnReportMessage = new ImdnReportMessage(
                    rilMessage.getAppSessionId(),
                    rilMessage.getDispositionStatus(),
                    rilMessage.getDispositionType(),
                    rilMessage.getIndImdnMessageId(),
                    rilMessage.getMessageId(),
                    rilMessage.getContributionId(),
                    rilMessage.getConversationId(),
                    rilMessage.getIndParticipantNum(),
                    dateTime,
                    imdnDateTime);

            deliverReport(imdnReportMessage);

            // Aggregate reports
        } else {
            handleAggregatedMessage(rilMessage);
        }

    }

    /**
     * Shared by the single and aggregated paths: it routes by conversation id, and a report whose
     * session can't be found is logged and dropped, not queued.
     */
    void deliverReport(ImdnReportMessage reportMessage) {
        String conversationId = reportMessage.getConversationId();
        IRcsSession session = ISessionHelper.getInstance(mContext, mSlotId).getRcsSession(conversationId);
        if (session == null) {
            SLogger.err("[NETW]", mSlotId, "Couldn't find session for conversationId " + conversationId);
            return;
        }

        session.getImdnReportHandler().deliverReport(reportMessage);
    }

    public void handleAggregatedMessage(RilIndImReportMt rilMessage) {
        ImdnReportAggregatedMessage aggregatedMessage =
                rilMessage.getAggregatedMessage();

        if (aggregatedMessage == null || aggregatedMessage.getReportMessages() == null) {
            SLogger.err("[NETW]", mSlotId, "No aggregated reports in indication");
            return;
        }
        // Bounded by both the declared count and the list actually parsed; for example, numReports
        // 5 with 3 list entries delivers 3 reports and never indexes past the list.
        int numReports = Math.min(rilMessage.getNumReports(), aggregatedMessage.getReportMessages().size());
        for (int i = 0; i < numReports; i++) {
            // Fresh RcsDateTime objects are made for each report from the indication's shared date
            // values, so no two delivered reports share a date object.
            RcsDateTime dateTime = new RcsDateTime(rilMessage.getIndDateTime());
            RcsDateTime imdnDateTime = new RcsDateTime(rilMessage.getIndImdnDateTime());
            // Only disposition status, disposition type and message id come from the list entry;
            // session, IMDN message id, contribution, conversation, participant and both times are
            // the indication's shared values.
            ImdnReportMessage reportMessage = new ImdnReportMessage(
                    rilMessage.getAppSessionId(),
                    ((ImdnReportMessage) aggregatedMessage.getReportMessages().get(i)).getDispositionStatus(),
                    ((ImdnReportMessage) aggregatedMessage.getReportMessages().get(i)).getDispositionType(),
                    rilMessage.getIndImdnMessageId(),
                    ((ImdnReportMessage) aggregatedMessage.getReportMessages().get(i)).getMessageId(),
                    rilMessage.getContributionId(),
                    rilMessage.getConversationId(),
                    rilMessage.getIndParticipantNum(),
                    dateTime,
                    imdnDateTime);
            deliverReport(reportMessage);
        }
    }

    void handleRilIndImReportRsp(RilIndImReportRsp rilMessage, OemRilConstants.Status status) {
        SLogger.dbg("[NETW]", mSlotId, "handleRilIndImReportRsp " + status);
        // The session is found indirectly: from the message id to the stored chat message, then to
        // its conversation id, and either missing link ends the handling with a log line.
        String messageId = rilMessage.getMessageId();
        IRcsChatMessage rcsChatMessage = IMessageHelper.getInstance(mContext, mSlotId).getRcsChatMessage(messageId);
        if (rcsChatMessage == null) {
            SLogger.err("[NETW]", mSlotId, "Couldn't find message for messageId " + messageId);
            return;
        }

        String conversationId = rcsChatMessage.getConversationId();
        IRcsSession session = ISessionHelper.getInstance(mContext, mSlotId).getRcsSession(conversationId);
        if (session == null) {
            SLogger.err("[NETW]", mSlotId, "Couldn't find session for conversationId " + conversationId);
            return;
        }

        // The status passed on is the one parsed into the indication, not the status argument
        // given to the consumer, which is only logged.
        session.getImdnReportHandler().mtResponse(rilMessage.getAppSessionId(), messageId, rilMessage.getStatus());

    }

    /**
     * Send IMDN Report Request.
     *
     * @param imdnReportMessage ImdnReportMessage
     */
    @Override
    public void sendImdnReportReq(ImdnReportMessage imdnReportMessage) {
        SLogger.dbg("[NETW]", mSlotId, "sendImdnReportReq");

        RilReqImReport rilReqImReport = new RilReqImReport(mSlotId, getLooper());
        // The consumer captures this request, so handleRilReqImReport reads the conversation id
        // and the XML-embedded id that are set on it below.
        rilReqImReport.setResponseConsumer((Consumer<OemRilConstants.Status>) (status) -> handleRilReqImReport(rilReqImReport, status));
        rilReqImReport.setAppSessionID(imdnReportMessage.getSessionId());
        // A single report always goes out as one frame with a count of 1 and no aggregated message
        // attached.
        rilReqImReport.setAMF_Flag(RcsRilHelper.AmfFlag.SINGLE_FRAME);
        rilReqImReport.setBitMask(new ChatBitMask(mSlotId).getIntTypeBitMask());
        rilReqImReport.setDispositionStatus(imdnReportMessage.getDispositionStatus());
        rilReqImReport.setDispositionType(imdnReportMessage.getDispositionType());
        rilReqImReport.setNumReports(1);
        // The mapping crosses over: the report's IMDN message id fills the request's XML-embedded
        // id, and the report's message id fills the request's IMDN message id. The response
        // handler replies with the XML-embedded one.
        rilReqImReport.setXmlEmbeddedMessageId(imdnReportMessage.getImdnMessageId());
        rilReqImReport.setImdnMessageId(imdnReportMessage.getMessageId());
        // Both times are sent in the encoded form returned by getEncodedTime.
        rilReqImReport.setImdnDateTime(imdnReportMessage.getImdnDateTime().getEncodedTime());
        rilReqImReport.setDateTime(imdnReportMessage.getDateTime().getEncodedTime());
        rilReqImReport.setContributionId(imdnReportMessage.getContributionId());
        rilReqImReport.setConversationId(imdnReportMessage.getConversationId());
        rilReqImReport.setParticipantNum(imdnReportMessage.getParticipantNumber());

        mNetwork.sendRequest(rilReqImReport);
    }

    void handleRilReqImReport(RilReqImReport rilMessage, OemRilConstants.Status status) {
        SLogger.dbg("[NETW]", mSlotId, "handleRilReqImReport " + status);

        String conversationId = rilMessage.getConversationId();
        IRcsSession session = ISessionHelper.getInstance(mContext, mSlotId).getRcsSession(conversationId);
        if (session == null) {
            SLogger.err("[NETW]", mSlotId, "Couldn't find session for conversationId " + conversationId);
            return;
        }

        // Responses from both send methods land here; the session is found from the conversation
        // id stored on the request, and the status reported is the request's own, not the consumer
        // argument.
        session.getImdnReportHandler().response(rilMessage.getAppSessionId(), rilMessage.getXmlEmbeddedMessageId(),
                rilMessage.getStatus());
    }

    /**
     * Send the aggregated IMDN to ril.
     *
     * @param aggregatedMessage ImdnReportAggregatedMessage
     */
    @Override
    public void sendAggregatedImdn(ImdnReportAggregatedMessage aggregatedMessage) {
        SLogger.dbg("[NETW]", mSlotId, "sendAggregatedImdn");

        RilReqImReport rilReqImReport = new RilReqImReport(mSlotId, getLooper());

        rilReqImReport.setResponseConsumer((Consumer<OemRilConstants.Status>) (status) -> handleRilReqImReport(rilReqImReport, status));
        // Header fields are all taken from the first report, so the list must hold at least one
        // entry; get(0) on an empty list throws IndexOutOfBoundsException before anything is sent.
        rilReqImReport.setAppSessionID(((ImdnReportMessage) aggregatedMessage.getReportMessages().get(0)).getSessionId());
        rilReqImReport.setAMF_Flag(RcsRilHelper.AmfFlag.SINGLE_FRAME);
        rilReqImReport.setBitMask(new ChatBitMask(mSlotId).getIntTypeBitMask());
        // The count is the full list size, and the per-report disposition values travel only
        // inside the aggregated message set on the next line.
        rilReqImReport.setNumReports(aggregatedMessage.getReportMessages().size());
        rilReqImReport.setAggregatedMessage(aggregatedMessage);
        rilReqImReport.setImdnMessageId(((ImdnReportMessage) aggregatedMessage.getReportMessages().get(0)).getMessageId());
        rilReqImReport.setImdnDateTime(((ImdnReportMessage) aggregatedMessage.getReportMessages().get(0)).getImdnDateTime().getEncodedTime());
        rilReqImReport.setDateTime(((ImdnReportMessage) aggregatedMessage.getReportMessages().get(0)).getDateTime().getEncodedTime());
        rilReqImReport.setContributionId(((ImdnReportMessage) aggregatedMessage.getReportMessages().get(0)).getContributionId());
        rilReqImReport.setConversationId(((ImdnReportMessage) aggregatedMessage.getReportMessages().get(0)).getConversationId());
        rilReqImReport.setParticipantNum(((ImdnReportMessage) aggregatedMessage.getReportMessages().get(0)).getParticipantNumber());

        // The request is sent the same way as in the single-report case, and its response also
        // returns through handleRilReqImReport.
        mNetwork.sendRequest(rilReqImReport);
    }
}
