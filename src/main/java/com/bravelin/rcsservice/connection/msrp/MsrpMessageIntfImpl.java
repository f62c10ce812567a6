/*
 * Adapts MSRP message events to the owning MsrpSession's callback interface, tagging each callback
 * with the session id and updating state shared with the session: the outgoing and incoming
 * message maps, the bind-message marker, the chunk timer and the more/abort flags. Outgoing events
 * (errors, transfer progress, completion, delivery) look up or remove the message by id. When that
 * id equals mBindMessage, the event becomes a session state change instead of a normal report.
 * Incoming events remove the message from mIncomingMessages, delete it, default a null disposition
 * type and route the payload to the matching receive callback. onStartChunkTimer and
 * onReceivedFile arm and cancel the same session timer.
 */
package com.bravelin.rcsservice.connection.msrp;

import android.content.Context;

import com.bravelin.rcsservice.datamodels.types.chat.DispositionType;
import com.bravelin.rcsservice.datamodels.types.chat.chatmessage.DispositionStatus;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.session.GroupDataManagement;

import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Timer;

/**
 * Keeps no message state of its own; every lookup and update goes through mParent's fields, so it
 * shares that state with the session.
 */
class MsrpMessageIntfImpl implements MsrpMessage.MsrpMessageIntf {
    private static final String TAG = "[CONN][MSRP]";
    /**
     * Context and slot id are handed to each MsrpFtChunkTimer, and the slot id also tags every log
     * line.
     */
    Context mContext;
    int mSlotId;

    private final MsrpSession mParent;

    public MsrpMessageIntfImpl(
            final Context context, final int slotId, final MsrpSession parent) {
        mContext = context;
        mSlotId = slotId;
        mParent = parent;
    }

    @Override
    public OutputStream getOutputStream() {
        return mParent.mConnectivityHandler.getOutputStream();
    }

    @Override
    public void onError(String id, int code) {
        SLogger.dbg(TAG, mSlotId, "onError, Session: " + mParent.mSessionId + ", messageId: "
                + id + ", error: " + code, LoggerTopic.MODULE);
        // Only messages still tracked as outgoing are reported; an error for an unknown id is
        // logged and dropped.
        MsrpMessage msg = mParent.mOutgoingMessages.get(id);
        if (msg == null) {
            SLogger.dbg(TAG, mSlotId, "onError, MsrpMessage not found with messageId: " + id
                    + " in mOutgoingMessages. Return.");
            return;
        }

        // The bind message is checked first so that its error reaches the session as a state
        // change and never as a per-message error.
        if (isBindMessageError(id, code)) {
            return;
        }

        // File-transfer sessions call delete on the message and report onFtError; other sessions
        // remove it through removeOutgoingMessage and report onError.
        if (mParent.mIsFtConnection) {
            msg.delete();
            mParent.mMsrpSessionInterface.onFtError(mParent.mSessionId, id, code);
        } else {
            mParent.removeOutgoingMessage(id);
            mParent.mMsrpSessionInterface.onError(mParent.mSessionId, id, code);
        }
    }

    /**
     * Consumes the error and returns true only when id matches the pending bind message: the entry
     * is removed, mBindMessage is cleared so later messages are not taken for it, and
     * onStateChanged gets state 1 with the original error code. Otherwise returns false and the
     * caller reports a normal error.
     */
    private boolean isBindMessageError(String id, int code) {
        if (mParent.mBindMessage != null && mParent.mBindMessage.equals(id)) {
            SLogger.dbg(TAG, mSlotId, "isBindMessageError, mBindMessage: "
                    + mParent.mBindMessage);
            mParent.removeOutgoingMessage(id);
            // error indicates the binding is failed
            mParent.mBindMessage = null;
            mParent.mMsrpSessionInterface
                    .onStateChanged(
                            mParent.mSessionId,
                            1,
                            code);
            return true;
        }
        return false;
    }

    @Override
    public void onTransferUpdate(String id, int start, int end) {
        SLogger.dbg(TAG, mSlotId, "onTransferUpdate, id: " + id + ", start: "
                + start + ", end: " + end, LoggerTopic.MODULE);
        // Progress is forwarded before any further chunks are sent, so listeners see each range
        // before the next send starts.
        mParent.mMsrpSessionInterface.onTransferUpdate(mParent.mSessionId, id, start, end);
        // While mMore is set, each transfer update triggers sendFileChunks, so sending is paced by
        // these updates.
        if (mParent.mMore) {
            mParent.sendFileChunks();
        }
        // mMore is read again instead of using else, so the abort log reflects the flag as it
        // stands after sendFileChunks returns.
        if (!mParent.mMore) {
            if (mParent.mAbort) {
                SLogger.dbg(TAG, mSlotId, "onTransferUpdate, Abort operation successful");
            }
        }
    }

    @Override
    public void onTransferred(String id) {
        SLogger.dbg(TAG, mSlotId, "onTransferred, id: " + id);
        // The id must still be in mOutgoingMessages; otherwise nothing is reported.
        MsrpMessage msg = mParent.mOutgoingMessages.get(id);

        if (msg != null) {
            SLogger.dbg(TAG, mSlotId, "onTransferred, Session: " + mParent.mSessionId
                    + ", message: " + id + " transferred");
            // Removal happens before either callback, for the bind message and normal messages
            // alike.
            mParent.removeOutgoingMessage(id);
            // A transferred bind message ends binding: onStateChanged gets state 2 with code 0,
            // and no onTransferred is sent for it.
            if (mParent.mBindMessage != null && mParent.mBindMessage.equals(id)) {
                // binding is successful
                mParent.mBindMessage = null;
                SLogger.dbg(TAG, mSlotId, "onTransferred, Session: "
                        + mParent.mSessionId + " binding successful");
                mParent.mMsrpSessionInterface
                        .onStateChanged(
                                mParent.mSessionId,
                                2,
                                0);
            } else {
                mParent.mMsrpSessionInterface.onTransferred(mParent.mSessionId, id);
            }
        }
    }

    @Override
    public void onNotification(String messageId, DispositionStatus status, DispositionType type,
            String dateTime, String from) {
        SLogger.dbg(TAG, mSlotId, "onNotification, messageId: " + messageId + ", date: "
                + dateTime + ", contact: " + from);
        // Forwarded without the session id, unlike the transfer callbacks.
        mParent.mMsrpSessionInterface
                .onImdnNotification(messageId, status, type, dateTime, from);
    }

    @Override
    public void onDeliverUpdate(String messageId, int start, int end, int code) {
        SLogger.dbg(TAG, mSlotId, "onDeliverUpdate, messageId: " + messageId
                + ", start: " + start + ", end: " + end + ", code: " + code);
        // Partial delivery progress is passed on unchanged; the message is not removed here, only
        // in onDelivered.
        mParent.mMsrpSessionInterface.onDeliverUpdate(mParent.mSessionId, messageId, start,
                end, code);
    }

    @Override
    public void onDelivered(String messageId, int code) {
        SLogger.dbg(TAG, mSlotId, "onDelivered, messageId: " + messageId + ", code: " + code);
        // The callback fires only when removeOutgoingMessage returns true, so a delivery for an id
        // it does not remove produces no report.
        if (mParent.removeOutgoingMessage(messageId)) {
            SLogger.dbg(TAG, mSlotId, "onDelivered, Session: " + mParent.mSessionId
                    + ", message: " + messageId + ", delivered: " + code);
            mParent.mMsrpSessionInterface.onDelivered(mParent.mSessionId, messageId, code);
        }
    }

    @Override
    public void onComposingNotification(String composingState, String from) {

        SLogger.dbg(TAG, mSlotId, "onComposingNotification, composingState: "
                + composingState + ", from: " + from);
        mParent.mMsrpSessionInterface.onComposingNotification(composingState, from);
    }

    @Override
    public void onStartChunkTimer(String messageId, int start, int end) {
        SLogger.dbg(TAG, mSlotId, "onStartChunkTimer, messageId: " + messageId + ", start: "
                + start + ", end: " + end);

        // Cancelling the earlier timer keeps at most one chunk timeout pending per session; each
        // new chunk restarts the countdown.
        if (mParent.mTimer != null) {
            mParent.mTimer.cancel();
        }

        // Timeout in milliseconds: MsrpFtChunkTimer runs 30 seconds after the latest chunk start
        // unless another chunk or onReceivedFile cancels the timer first.
        int chunkTimeout = 30000;
        // A new Timer is required because a cancelled java.util.Timer cannot schedule further
        // tasks.
        mParent.mTimer = new Timer();
        mParent.mTimer
                .schedule(new MsrpFtChunkTimer(mContext, mSlotId, mParent), chunkTimeout);

    }

    @Override
    public void onReceived(String messageId, byte[] data, DispositionType disType, String from,
            String contentTransferEncoding, boolean isFtHttp) {
        SLogger.dbg(TAG, mSlotId, "onReceived, messageId: " + messageId
                + ", from: " + from + ", isFtHttp: " + isFtHttp);
        // remove rather than get, so a second callback with the same id finds nothing and is
        // logged and dropped.
        MsrpMessage msg = mParent.mIncomingMessages.remove(messageId);
        if (msg == null) {
            SLogger.err(TAG, mSlotId, "message was no found in mIncomingMessages with "
                    + "messageId: " + messageId);
            return;
        }

        msg.delete();

        // A null disposition is replaced so receivers always get a non-null DispositionType; data
        // must be non-null because its length is logged below.
        if (disType == null) {
            disType = DispositionType.INVALID_NOTIFICATION;
        }

        SLogger.dbg(TAG, mSlotId, "onReceived,mParent.mSessionId: " + mParent.mSessionId
                + ", message: " + messageId + ", received: " + data.length);
        // File-transfer-over-HTTP payloads are routed to onReceivedFtHttpMT, and the encoding is not
        // passed on.
        if (!isFtHttp) {
            mParent.mMsrpSessionInterface.onReceived(mParent.mSessionId, messageId, data, from,
                    disType, contentTransferEncoding);
        } else {
            mParent.mMsrpSessionInterface
                .onReceivedFtHttpMT(mParent.mSessionId, messageId, from, data, disType);
        }
    }

    @Override
    public void onEnrichCallDataReceived(String messageId, byte[] data, DispositionType disType,
            String from, String contentType) {
        SLogger.dbg(TAG, mSlotId, "onEnrichCallDataReceived, messageId : " + messageId + ", from : " +
                from);
        // Same lookup, delete and default steps as onReceived, ending in the enriched-call
        // callback with the content type passed through.
        MsrpMessage msg = mParent.mIncomingMessages.remove(messageId);
        if (msg == null) {
            SLogger.err(TAG, mSlotId, "message was no found in mIncomingMessages with "
                    + "messageId : " + messageId);
            return;
        }

        msg.delete();

        if (disType == null) {
            disType = DispositionType.INVALID_NOTIFICATION;
        }

        SLogger.dbg(TAG, mSlotId, "onReceived, mSessionId " + mParent.mSessionId
                + " message " + messageId + " received " + data.length);
        mParent.mMsrpSessionInterface.onReceivedEnrichCallContent(mParent.mSessionId, messageId,
                from, data, disType, contentType);
    }

    @Override
    public void onReceivedLarge(String messageId, byte[] data, DispositionType disType,
            String contentTransferEncoding, String from) {
        SLogger.dbg(TAG, mSlotId, "onReceivedLarge, messageId: " + messageId + ", from: " + from);
        // Like onReceived without the HTTP branch: large messages reach the ordinary onReceived
        // callback together with their transfer encoding.
        MsrpMessage msg = mParent.mIncomingMessages.remove(messageId);
        if (msg == null) {
            SLogger.err(TAG, mSlotId,
                    "message was not found in mIncomingMessages with messageId: " + messageId);
            return;
        }

        msg.delete();

        if (disType == null) {
            disType = DispositionType.INVALID_NOTIFICATION;
        }

        SLogger.dbg(TAG, mSlotId, "onReceivedLarge,mParent.mSessionId: " + mParent.mSessionId
                + ", message: " + messageId + ", received: " + data.length);
        mParent.mMsrpSessionInterface
            .onReceived(mParent.mSessionId, messageId, data, from, disType, contentTransferEncoding);
    }

    @Override
    public void onReceivedFile(String messageId, byte[] data, DispositionType disposition) {
        SLogger.dbg(TAG, mSlotId, "onReceivedFile , messageId: " + messageId);

        // A completed file ends the timeout armed in onStartChunkTimer; it is cancelled before the
        // lookup, so it stops even when the id is unknown.
        if (mParent.mTimer != null) {
            mParent.mTimer.cancel();
        }

        MsrpMessage msg = mParent.mIncomingMessages.remove(messageId);

        if (msg == null) {
            SLogger.err(TAG, mSlotId, "message was no found in mIncomingMessages with "
                    + "messageId: " + messageId);
            return;
        }

        msg.delete();


        if (disposition == null) {
            disposition = DispositionType.INVALID_NOTIFICATION;
        }

        SLogger.dbg(TAG, mSlotId, "onReceivedFile,mParent.mSessionId: " + mParent.mSessionId
                + ", messageId: " + messageId + ", Length: " + data.length);
        mParent.mMsrpSessionInterface.onReceivedFile(mParent.mSessionId, messageId, data,
                disposition);
    }

    @Override
    public void onChatbotDataReceived(String messageId, byte[] data, DispositionType disposition,
            String from, boolean isFtHttp, String contentType, String boundary) {
        SLogger.dbg(TAG, mSlotId, "onChatbotDataReceived, messageId: "
                + messageId + ", contentType: " + contentType + ", boundary: " + boundary
                + ", isFtHttp: " + isFtHttp);
        MsrpMessage msg = mParent.mIncomingMessages.remove(messageId);

        if (msg == null) {
            SLogger.err(TAG, mSlotId, "message was no found in mIncomingMessages with "
                    + "messageId: " + messageId);
            return;
        }

        msg.delete();


        if (disposition == null) {
            disposition = DispositionType.INVALID_NOTIFICATION;
        }

        SLogger.dbg(TAG, mSlotId, "onChatbotDataReceived,mParent.mSessionId: "
                + mParent.mSessionId + ", messageId: " + messageId + ", received: "
                + data.length);
        // An HTTP file-transfer payload goes to onReceivedFtHttpMT, and contentType and boundary
        // are dropped; other chatbot data keeps both.
        if (!isFtHttp) {
            mParent.mMsrpSessionInterface.onReceivedChatbotData(mParent.mSessionId, messageId, data,
                    from, disposition, contentType, boundary);
        } else {
            mParent.mMsrpSessionInterface.onReceivedFtHttpMT(mParent.mSessionId, messageId, from,
                    data, disposition);
        }
    }

    @Override
    public void onGroupDataManagementResponse(
        BigInteger requestId, int responseCode, String reasonPhrase) {
        SLogger.dbg(TAG, mSlotId, "onGroupDataManagementResponse, messageId: " + requestId
                + ", responseCode: " + responseCode + ", responseText: " + reasonPhrase);
        // Wraps the request id, code and reason into a GroupDataManagement.Response without
        // touching either message map.
        mParent.mMsrpSessionInterface.onGroupDataManagementResponse(
            new GroupDataManagement.Response(requestId, responseCode, reasonPhrase));
    }
}
