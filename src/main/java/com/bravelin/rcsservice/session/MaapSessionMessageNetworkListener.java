/*
 * Handles network callbacks for a MAAP session and updates its parent MaapSession. Pager-mode
 * results look up the chat message through IMessageHelper. They update the parent's message cache
 * and the shared map of spam reports in progress, and can schedule a spam-report retry. Both the
 * pager and the large-mode results end by releasing the session adaptor's pending queue. A revoke
 * result of 1 resends the message text as SMS. Incoming geolocation pushes are stored, broadcast,
 * answered and, when asked, acknowledged with a delivery IMDN.
 */
package com.bravelin.rcsservice.session;

import android.content.Context;

import com.bravelin.rcsservice.chat.signalling.SessionResp;
import com.bravelin.rcsservice.chat.signalling.StandaloneResp;
import com.bravelin.rcsservice.chat.signalling.sipresponse.SipResponseCode;
import com.bravelin.rcsservice.connection.msrp.helper.MsrpInfo;
import com.bravelin.rcsservice.datamodels.types.chat.ChatBitMask;
import com.bravelin.rcsservice.datamodels.types.chat.DispositionType;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.ChatLog;
import com.bravelin.rcsservice.geolocation.GeolocSharingIntent;
import com.bravelin.rcsservice.interfaces.chat.IMessageHelper;
import com.bravelin.rcsservice.interfaces.chat.chatmessage.IRcsChatMessage;
import com.bravelin.rcsservice.interfaces.maap.ISpammingMessageHandler;
import com.bravelin.rcsservice.interfaces.network.adaptor.session.IMessageNetworkListener;
import com.bravelin.rcsservice.log.SLogger;

public class MaapSessionMessageNetworkListener extends SingleSessionMessageNetworkListener
        implements IMessageNetworkListener {
    static final String TAG = "[MAAP]";
    int mSlotId;
    Context mContext;
    MaapSession mParent;

    /** Constructor. */
    public MaapSessionMessageNetworkListener(Context context, int slotId, MaapSession parent) {
        mContext = context;
        mSlotId = slotId;
        mParent = parent;
    }

    @Override
    public void onReqStandalonePagerRsp(String messageId, int status) {
        SLogger.dbg(TAG, mSlotId, "onReqStandalonePagerRsp, messageId: " + messageId + ", status: " + status);
        IRcsChatMessage message = IMessageHelper.getInstance(mContext, mSlotId).getRcsChatMessage(messageId);

        mParent.mChatListener.singleMessageStatusChanged(message);
    }

    @Override
    public void onIndStandalonePagerRsp(String messageId, int status, StandaloneResp standaloneResp) {
        SLogger.dbg(TAG, mSlotId, "onIndStandalonePagerRsp, messageId: " + messageId + ", status: " + status);
        IRcsChatMessage chatMessage =
                IMessageHelper.getInstance(mContext, mSlotId).getRcsChatMessage(messageId);
        // The message takes the response first; the SIP code's GSMA status then decides the
        // cleanup below.
        if (chatMessage != null) {
            chatMessage.incomingStandalonePagerResp(standaloneResp);
            SipResponseCode sipResponseCode = standaloneResp.getSipStatusCode();
            ISpammingMessageHandler spammingMessageHandler = ISpammingMessageHandler.getInstance(mContext, mSlotId);

            // On SENT the message leaves the cache and the in-progress spam map. On FAILED a retry
            // is scheduled only while a spam report for this id is in progress. Any other status
            // leaves both maps unchanged.
            if (sipResponseCode.getGsmaStatus() == ChatLog.Message.Content.Status.SENT) {
                mParent.mMessageCacheMap.remove(messageId);
                ISpammingMessageHandler.mReportSpamInProgressMap.remove(messageId);
            } else if (sipResponseCode.getGsmaStatus() == ChatLog.Message.Content.Status.FAILED
                    && ISpammingMessageHandler.mReportSpamInProgressMap.containsKey(messageId)) {
                spammingMessageHandler.scheduleReportSpamRetry(mParent, messageId);
            }
        }
        // Runs even when no chat message was found, so the queue is released for every response.
        mParent.mSessionAdaptor.releasePendingQueue();
    }

    @Override
    public void onIndStandaloneLargerRsp(SessionResp sessionResp, MsrpInfo msrpInfo) {
        SLogger.dbg(TAG, mSlotId, "onIndStandaloneLargerRsp");
        // Each branch releases the pending queue exactly once; only SUCCESS goes on to set up the
        // session from the MSRP info, and FAIL and unknown statuses do nothing else.
        switch (sessionResp.getSipSessionStatus()) {
            case SUCCESS:
                SLogger.dbg(TAG, mSlotId, "RCSSH_IMC_SUCCESS");
                mParent.handleInviteSipNoError(msrpInfo);
                break;
            case FAIL:
                SLogger.dbg(TAG, mSlotId, "RCSSH_IMC_FAIL, unable to continue");
                break;
            case IN_PROGRESS:
                SLogger.dbg(TAG, mSlotId, "RCSSH_IMC_INPROGRESS, saved MsrpInfo");
                mParent.mSessionAdaptor.releasePendingQueue();
                return;
            default:
                SLogger.err(TAG, mSlotId, "Invalid status");
                mParent.mSessionAdaptor.releasePendingQueue();
                return;
        }
        mParent.mSessionAdaptor.releasePendingQueue();
    }

    @Override
    public void onReqImRevoke(String messageId, int status) {
        SLogger.dbg(TAG, mSlotId, "onReqImRevoke, messageId: " + messageId + ", status: " + status);
        // Status 0 means the revoke failed and the message stays as sent; status 1 resends its
        // text as SMS; other values do nothing.
        if (status == 0) {
            SLogger.err(TAG, mSlotId, "Revoke is unsuccessful. No fallback required.");
        } else if (status == 1) {
            IRcsChatMessage rcsChatMessage = IMessageHelper.getInstance(mContext, mSlotId)
                    .getRcsChatMessage(messageId);
            if (rcsChatMessage != null) {
                rcsChatMessage.sendSmsText(rcsChatMessage.getMessageContent().getContent());
            }
        }
    }

    @Override
    public void onIndGeoPushDataReceivedMT(String messageId,
                                           IRcsChatMessage imChatMessage,
                                           String selfNumber) {
        SLogger.dbg(TAG, mSlotId, "onIndGeoPushDataReceivedMT, messageId: " + messageId);
        // Stored first so the message can be found by id by the broadcast receivers and by later
        // IMDN or response handling.
        IMessageHelper.getInstance(mContext, mSlotId).addNewChatMessage(messageId, imChatMessage);

        GeolocSharingIntent.sendNewGeoMessageBroadCast(mContext, imChatMessage.getMessageId(),
                imChatMessage.getConversationId(), imChatMessage.getMessageContent().getGeoData());
        // The pager request is answered before any delivery IMDN is generated for it.
        mParent.mTransferConnection.respondStandalonePagerMt(imChatMessage);
        ChatBitMask chatBitMask = imChatMessage.getChatBitMask();
        if (chatBitMask
                .getChatBitMaskField(ChatBitMask.ChatBitMaskFlag.DELIVERY_NOTIFICATION_REQD)) {
            // The given self number becomes the sender of the delivery IMDN generated next.
            mParent.mImdnReportManager.setSelfNumber(selfNumber);
            mParent.mImdnReportManager
                    .generateImdnMessage(DispositionType.DELIVERY_NOTIFICATION, imChatMessage);
        }

    }
}
