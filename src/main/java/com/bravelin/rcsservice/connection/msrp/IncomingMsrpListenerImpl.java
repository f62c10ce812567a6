/*
 * Receives parsed incoming MSRP events for one session and routes them to per-message objects held
 * by the parent MsrpSession, replying to the peer with MSRP status codes. Each content handler
 * first runs handleResponse, which checks the chunk's To/From paths against the session's paths.
 * On a mismatch it replies that the session does not exist and stops; otherwise it replies with
 * success and goes on. It then looks up mIncomingMessages by message id, creates and registers a
 * MsrpMessage on first sight, and forwards the chunk to it. Reports and responses are matched
 * against the session's outgoing messages instead, and the session's dummy-message flag decides
 * how the first response is handled.
 */
package com.bravelin.rcsservice.connection.msrp;

import android.content.Context;

import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.ChatbotMessageData;
import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.EnrichedMessageData;
import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.FileTransferHttpMessageData;
import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.FileTransferMessageData;
import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.GeolocMessageData;
import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.GsdmMessageData;
import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.ImdnMessageData;
import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.IsComposingMessageData;
import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.ReportMessageData;
import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.ResponseMessageData;
import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.TextMessageData;
import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.builder.MsrpData;
import com.bravelin.rcsservice.datamodels.types.connection.msrp.MsrpConstants;
import com.bravelin.rcsservice.datamodels.types.connection.msrp.ParseError;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.IIncomingMsrpListener;
import com.bravelin.rcsservice.log.SLogger;

import java.io.IOException;

public class IncomingMsrpListenerImpl implements IIncomingMsrpListener {
    private static final String TAG = "[CONN][MSRP]";
    /**
     * Passed into every MsrpMessage this listener creates.
     */
    Context mContext;

    /**
     * Used as the log slot and handed to each MsrpMessage and MsrpResponseMessage built here.
     */
    int mSlotId;

    /**
     * Owning session whose message maps, flags, paths, session interface and connectivity handler
     * are read and changed by every handler.
     */
    private final MsrpSession mParent;

    public IncomingMsrpListenerImpl(Context context, int slotId,
            MsrpSession parent) {
        mContext = context;
        mSlotId = slotId;
        mParent = parent;
    }

    /**
     * Reports belong to messages this side sent, so they are looked up in mOutgoingMessages by
     * message id. A path mismatch is dropped silently, with no reply, unlike content chunks; an
     * unknown id is only logged.
     */
    @Override
    public void onReportMessage(ReportMessageData messageData) {
        SLogger.dbg(TAG, mSlotId, "MsrpSession: onReportMessage called.");
        if (isSessionPathMismatch(messageData.msrpData)) {
            return;
        }
        MsrpMessage message = mParent.mOutgoingMessages.get(messageData.msrpData.messageId);
        if (message == null) {
            SLogger.err(TAG, mSlotId, "run, Session " + mParent.mSessionId
                    + " unknown message " + messageData.msrpData.messageId
                    + " report received " + messageData.responseCode);
            return;
        }
        message.onReport(messageData);
    }

    /**
     * Responses are matched to outgoing messages by transaction id rather than message id, and no
     * MSRP reply is ever sent back for a response.
     */
    @Override
    public void onResponseMessage(ResponseMessageData messageData) {
        SLogger.dbg(TAG, mSlotId, "MsrpSession: onResponse called.");

        if (isSessionPathMismatch(messageData.msrpData)) {
            return;
        }
        SLogger.dbg(TAG, mSlotId, "run, Session " + mParent.mSessionId
                + " unknown message " + messageData.msrpData.messageId
                + " response received " + messageData.responseCode);

        MsrpMessage message;
        String transactionId = messageData.msrpData.transactionId;
        message = mParent.getMsrpMessage(transactionId);
        // The flag is cleared before anything else, so only the first response after it is set is
        // taken as the session-establishment result; every later response takes the normal path
        // below.
        if (mParent.mIsDummyMessage) {
            // Response to the dummy message decides whether the session is established
            mParent.mIsDummyMessage = false;
            if (message != null) {
                message.removeDummyMessage(messageData);
            }
            int responseCode = messageData.responseCode;
            int slotId = mSlotId;
            // Success tells the session interface the state changed; any other code is passed on
            // as a session-establish error with that code.
            if (responseCode == MsrpConstants.MSRP_SUCCESS) {
                SLogger.dbg(TAG, slotId, "run, starting msrp connection");
                mParent.mMsrpSessionInterface.onStateChanged(mParent.mSessionId, 2, 0);
            } else {
                SLogger.dbg(TAG, slotId, "received error MSRP message for session establish dummy message");
                mParent.mMsrpSessionInterface.onSessionEstablishError(
                        mParent.mSessionId, messageData.responseCode);
            }
            return;
        }

        // A response whose transaction id matches no outgoing message is reported as an error
        // carrying the message id and code, through the file-transfer variant when this is a
        // file-transfer connection.
        if (message == null) {
            if (mParent.mIsFtConnection) {
                mParent.mMsrpSessionInterface.onFtError(mParent.mSessionId,
                        messageData.msrpData.messageId, messageData.responseCode);
            } else {
                mParent.mMsrpSessionInterface.onError(mParent.mSessionId,
                        messageData.msrpData.messageId,
                        messageData.responseCode);
            }
            return;
        }
        message.onResponse(messageData);
    }

    /**
     * Same pattern as the other content handlers: acknowledge or reject, find or create the
     * incoming message, then hand it the file-transfer-over-HTTP data.
     */
    @Override
    public void onFtHttpMessage(FileTransferHttpMessageData messageData) {
        SLogger.dbg(TAG, mSlotId, "MsrpSession: onTextMessage called.");
        if (!handleResponse(messageData.msrpData)) {
            return;
        }
        String messageId = messageData.msrpData.messageId;
        MsrpMessage message = mParent.mIncomingMessages.get(messageId);
        if (message == null) {
            SLogger.dbg(TAG, mSlotId, "MsrpSession " + mParent.mSessionId +
                    "unknown message with id : " + messageId + ", Creating new message object.");
            // The first chunk of a message id creates and registers the object; later chunks with
            // the same id reuse it, so onNewMessageReceived fires once per message id.
            message = new MsrpMessage(mContext, mSlotId, messageData, mParent.mListener);
            mParent.mIncomingMessages.put(message.getMessageId(), message);
            mParent.mMsrpSessionInterface.onNewMessageReceived(mParent.mSessionId, message.getMessageId(),
                    message.getContentType(), message.isSuccessfulReportRequired());
        }
        message.onFtHttpData(messageData);
    }

    /**
     * On a file-transfer connection, text is diverted to onFtToChatMessage before any path check;
     * that method runs handleResponse itself, so each chunk still gets exactly one reply.
     */
    @Override
    public void onTextMessage(TextMessageData messageData) {
        SLogger.dbg(TAG, mSlotId, "MsrpSession: onTextMessage called.");

        if (mParent.mIsFtConnection) {
            SLogger.dbg(TAG, mSlotId, "TextMessage received via FT.");
            onFtToChatMessage(messageData);
            return;
        }

        if (!handleResponse(messageData.msrpData)) {
            return;
        }

        String messageId = messageData.msrpData.messageId;
        MsrpMessage message = mParent.mIncomingMessages.get(messageId);
        if (message == null) {
            SLogger.dbg(TAG, mSlotId, "MsrpSession " + mParent.mSessionId +
                    "unknown message with id : " + messageId
                    + ", Creating new message object.");
            message = new MsrpMessage(mContext, mSlotId, messageData, mParent.mListener);
            mParent.mIncomingMessages.put(message.getMessageId(), message);
            mParent.mMsrpSessionInterface.onNewMessageReceived(mParent.mSessionId, message.getMessageId(),
                    message.getContentType(), message.isSuccessfulReportRequired());
        }
        message.onData(messageData);
    }

    /**
     * Handles text arriving over a file-transfer connection, storing it in the same incoming map
     * as chat text.
     */
    @Override
    public void onFtToChatMessage(TextMessageData messageData) {
        SLogger.dbg(TAG, mSlotId, "MsrpSession: onFtMessage called.");
        if (!handleResponse(messageData.msrpData)) {
            return;
        }
        String messageId = messageData.msrpData.messageId;
        MsrpMessage message = mParent.mIncomingMessages.get(messageId);
        if (message == null) {
            SLogger.dbg(TAG, mSlotId, "MsrpSession " + mParent.mSessionId +
                    "unknown message with id" + messageId + ". Creating new message object.");
            message = new MsrpMessage(mContext, mSlotId, messageData, mParent.mListener);
            mParent.mIncomingMessages.put(message.getMessageId(), message);
            mParent.mMsrpSessionInterface.onNewMessageReceived(mParent.mSessionId, message.getMessageId(),
                    message.getContentType(), message.isSuccessfulReportRequired());
            // Only on the first chunk for a message id, the text is also reported as a received
            // file, encoded with String.getBytes() and therefore the platform default charset;
            // later chunks only reach the message object.
            mParent.mMsrpSessionInterface.onFtReceived(mParent.mSessionId,
                    messageData.text.getBytes(), messageData.getContentType());
        }
        message.onFtToChatData(messageData);
    }

    @Override
    public void onGeolocMessage(GeolocMessageData messageData) {
        SLogger.dbg(TAG, mSlotId, "MsrpSession: onGeolocMessage called.");
        if (!handleResponse(messageData.msrpData)) {
            return;
        }
        String messageId = messageData.msrpData.messageId;
        MsrpMessage message = mParent.mIncomingMessages.get(messageId);
        if (message == null) {
            SLogger.dbg(TAG, mSlotId, "MsrpSession " + mParent.mSessionId +
                    "unknown message with id : " + messageId + ", Creating new message object.");
            message = new MsrpMessage(mContext, mSlotId, messageData, mParent.mListener);
            mParent.mIncomingMessages.put(message.getMessageId(), message);
            mParent.mMsrpSessionInterface.onNewMessageReceived(mParent.mSessionId, message.getMessageId(),
                    message.getContentType(), message.isSuccessfulReportRequired());
        }
        message.onGeoloc(messageData);
    }

    /**
     * Unlike the other handlers, the log line here comes after the path check, so rejected chunks
     * leave no message-id log.
     */
    @Override
    public void onImdnMessage(ImdnMessageData messageData) {
        if (!handleResponse(messageData.msrpData)) {
            return;
        }
        SLogger.dbg(TAG, mSlotId, "onImdnMessage, messageId : " + messageData.msrpData.messageId);

        String messageId = messageData.msrpData.messageId;
        MsrpMessage message = mParent.mIncomingMessages.get(messageId);
        if (message == null) {
            SLogger.dbg(TAG, mSlotId, "MsrpSession " + mParent.mSessionId +
                    "unknown message with id" + messageId + ". Creating new message object.");
            message = new MsrpMessage(mContext, mSlotId, messageData, mParent.mListener);
            mParent.mIncomingMessages.put(message.getMessageId(), message);
            mParent.mMsrpSessionInterface.onNewMessageReceived(mParent.mSessionId, message.getMessageId(),
                    message.getContentType(), message.isSuccessfulReportRequired());
        }
        message.onNotification(messageData);
    }

    /**
     * Composing notifications are stored in mIncomingMessages like any content, keyed by their own
     * message id.
     */
    @Override
    public void onIsComposingMessage(IsComposingMessageData messageData) {
        SLogger.dbg(TAG, mSlotId, "MsrpSession: onIsComposingMessage called.");

        if (!handleResponse(messageData.msrpData)) {
            return;
        }
        String messageId = messageData.msrpData.messageId;
        MsrpMessage message = mParent.mIncomingMessages.get(messageId);
        if (message == null) {
            SLogger.dbg(TAG, mSlotId, "MsrpSession " + mParent.mSessionId +
                    "unknown message with id" + messageId + ". Creating new message object.");
            message = new MsrpMessage(mContext, mSlotId, messageData, mParent.mListener);
            mParent.mIncomingMessages.put(message.getMessageId(), message);
            mParent.mMsrpSessionInterface.onNewMessageReceived(mParent.mSessionId, message.getMessageId(),
                    message.getContentType(), message.isSuccessfulReportRequired());
        }
        message.onIsComposingNotification(messageData);
    }

    @Override
    public void onGsdmMessage(GsdmMessageData messageData) {
        SLogger.dbg(TAG, mSlotId, "MsrpSession: onGsdmMessage called.");
        if (!handleResponse(messageData.msrpData)) {
            return;
        }
        String messageId = messageData.msrpData.messageId;
        MsrpMessage message = mParent.mIncomingMessages.get(messageId);
        if (message == null) {
            SLogger.dbg(TAG, mSlotId, "MsrpSession " + mParent.mSessionId +
                    "unknown message with id" + messageId + ". Creating new message object.");
            message = new MsrpMessage(mContext, mSlotId, messageData, mParent.mListener);
            mParent.mIncomingMessages.put(message.getMessageId(), message);
            mParent.mMsrpSessionInterface.onNewMessageReceived(mParent.mSessionId, message.getMessageId(),
                    message.getContentType(), message.isSuccessfulReportRequired());
        }
        message.onGroupDataManagement(messageData);
    }

    /**
     * File chunks differ from the other handlers: a new message id triggers onFtReceived with the
     * raw bytes instead of onNewMessageReceived.
     */
    @Override
    public void onFtMessage(FileTransferMessageData messageData) {
        SLogger.dbg(TAG, mSlotId, "MsrpSession: onFtMessage called.");
        if (!handleResponse(messageData.msrpData)) {
            return;
        }
        String messageId = messageData.msrpData.messageId;
        MsrpMessage message = mParent.mIncomingMessages.get(messageId);
        if (message == null) {
            SLogger.dbg(TAG, mSlotId, "MsrpSession " + mParent.mSessionId +
                    "unknown message with id" + messageId + ". Creating new message object.");
            message = new MsrpMessage(mContext, mSlotId, messageData, mParent.mListener);
            mParent.mIncomingMessages.put(message.getMessageId(), message);
            mParent.mMsrpSessionInterface.onFtReceived(mParent.mSessionId,
                    messageData.data, messageData.getContentType());
        }
        message.onFileData(messageData);
    }

    /**
     * Enriched-call data follows the same acknowledge, look up or create, then forward sequence.
     */
    @Override
    public void onEnrichedMessage(EnrichedMessageData messageData) {
        SLogger.dbg(TAG, mSlotId, "MsrpSession: onEnrichedMessage called.");
        if (!handleResponse(messageData.msrpData)) {
            return;
        }
        SLogger.dbg(TAG, mSlotId, "onEnrichedMessage, messageId : "
                + messageData.msrpData.messageId);

        String messageId = messageData.msrpData.messageId;
        MsrpMessage message = mParent.mIncomingMessages.get(messageId);
        if (message == null) {
            SLogger.dbg(TAG, mSlotId, "MsrpSession " + mParent.mSessionId +
                    "unknown message with id" + messageId + ". Creating new message object.");
            message = new MsrpMessage(mContext, mSlotId, messageData, mParent.mListener);
            mParent.mIncomingMessages.put(message.getMessageId(), message);
            mParent.mMsrpSessionInterface.onNewMessageReceived(mParent.mSessionId, message.getMessageId(),
                    message.getContentType(), message.isSuccessfulReportRequired());
        }
        message.onEnrichCallDataReceived(messageData);
    }

    /**
     * Chatbot data follows the same acknowledge, look up or create, then forward sequence.
     */
    @Override
    public void onChatbotDataMessage(ChatbotMessageData messageData) {
        SLogger.dbg(TAG, mSlotId, "MsrpSession: onChatbotDataMessage called.");
        if (!handleResponse(messageData.msrpData)) {
            return;
        }
        SLogger.dbg(TAG, mSlotId, "onChatbotDataMessage, messageId : "
                + messageData.msrpData.messageId);

        String messageId = messageData.msrpData.messageId;
        MsrpMessage message = mParent.mIncomingMessages.get(messageId);
        if (message == null) {
            SLogger.dbg(TAG, mSlotId, "MsrpSession " + mParent.mSessionId +
                    " unknown message with id " + messageId + ". Creating new message object.");
            message = new MsrpMessage(mContext, mSlotId, messageData, mParent.mListener);
            mParent.mIncomingMessages.put(message.getMessageId(), message);
            mParent.mMsrpSessionInterface.onNewMessageReceived(mParent.mSessionId, message.getMessageId(),
                    message.getContentType(), message.isSuccessfulReportRequired());
        }
        message.onChatbotDataReceived(messageData);
    }

    /**
     * Called as a chunk's bytes arrive, reporting transfer progress before the full chunk is
     * handed on.
     */
    @Override
    public void onMessageProgress(MsrpData msrpData, int length) {
        SLogger.dbg(TAG, mSlotId, "MsrpSession: onMessageProgress called.");
        // When aborting, a chunk addressed to this session gets only 413 and is not processed.
        if (mParent.mAbort && !isSessionPathMismatch(msrpData)) {
            sendMsrpResponseCode(msrpData, MsrpConstants.MSRP_STOP_SENDING_MESSAGE);
            return;
        }
        if (!handleResponse(msrpData)) {
            return;
        }
        String messageId = msrpData.messageId;
        MsrpMessage message = mParent.mIncomingMessages.get(messageId);
        // This object is not put into mIncomingMessages, so it receives only this one progress
        // call.
        if (message == null) {
            message = new MsrpMessage(mContext, mSlotId, msrpData.toPath.getUriText(),
                    msrpData.fromPath.getUriText(), mParent.mListener);
        }
        // MSRP byte ranges start at 1, so the start is shifted to a 0-based offset; e.g.
        // startRange 101 with length 50 reports bytes 100 to 150, and startRange 1 with length 100
        // reports 0 to 100.
        int startOffset = msrpData.startRange - 1;
        mParent.mMsrpSessionInterface.onTransferUpdate(
                mParent.mSessionId, msrpData.messageId, startOffset, startOffset + length);
        message.onChunkProgress(msrpData);
    }

    /**
     * Interruption is only logged; no reply is sent and no message state changes.
     */
    @Override
    public void onMessageInterrupted(MsrpData msrpData) {
        SLogger.dbg(TAG, mSlotId, "MsrpSession: onMessageInterrupted called.");
    }

    /**
     * Maps parser failures to a reply code: an unknown message type gets unsupported media type,
     * header and parse problems get unintelligible, and any other error gets no reply. Replies go
     * through sendMsrpErrorCode, so they are sent only when the sender asked for failure reports.
     */
    @Override
    public void onError(MsrpData msrpData, ParseError errorCode, String messageId) {
        SLogger.dbg(TAG, mSlotId, "MsrpSession: onError " + errorCode);
        switch (errorCode) {
            case UNKNOWN_MESSAGE_TYPE:
                sendMsrpErrorCode(msrpData, MsrpConstants.MSRP_UNSUPPORTED_MEDIA_TYPE);
                break;
            case UNKNOWN_HEADER:
            case HEADER_MISSING:
            case PARSER_ERROR:
                sendMsrpErrorCode(msrpData, MsrpConstants.MSRP_UNINTELIGIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Returns whether the chunk belongs to this session. The success reply is sent before the
     * caller processes the chunk, so it acknowledges receipt, not the result of processing.
     */
    private boolean handleResponse(MsrpData data) {
        if (isSessionPathMismatch(data)) {
            sendMsrpResponseCode(data, MsrpConstants.MSRP_SESSION_DOES_NOT_EXIST);
            return false;
        }
        SLogger.dbg(TAG, mSlotId, "handleResponse, sending 200 ok.");
        sendMsrpResponseCode(data, MsrpConstants.MSRP_SUCCESS);
        return true;
    }

    /**
     * Nothing is sent for null data or when the request did not ask for failure reports.
     */
    private void sendMsrpErrorCode(MsrpData data, int errorCode) {
        SLogger.dbg(TAG, mSlotId, "MsrpSession: sendErrorCode " + errorCode);
        if (data == null || !data.isFailureReportRequired) return;
        sendMsrpResponseCode(data, errorCode);
    }

    /**
     * Builds a reply from the request's data with the given status code and writes it to the
     * session's socket stream. A missing stream is logged and the reply dropped; an IOException is
     * printed and swallowed, so callers never learn that a send failed.
     */
    void sendMsrpResponseCode(MsrpData data, int statusCode) {
        int slotId = mSlotId;
        if (data == null) {
            SLogger.dbg(TAG, slotId, "MsrpSession: sendMsrpResponseCode. No msrp data, report is not sent.");
            return;
        }
        SLogger.dbg(TAG, slotId, "MsrpSession: sendErrorCode - sending " + statusCode
                + " error code for message id " + data.messageId);
        MsrpResponseMessage msrpResponseMessage = new MsrpResponseMessage(mSlotId, data, statusCode);
        // A null stream means the socket is closed, so the reply is dropped before send is
        // attempted.
        if (mParent.mConnectivityHandler.getOutputStream() == null) {
            SLogger.err(TAG, mSlotId, "MsrpSession: sendMsrpResponseCode."
                    + "Socket is closed, couldn't send msrp response");
            return;
        }
        try {
            msrpResponseMessage.send(mParent.mConnectivityHandler.getOutputStream());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires msrpData and both its paths to be non-null. The peer's From-Path must match this
     * session's To-Path and the peer's To-Path this session's From-Path; if either check fails,
     * the method returns true.
     */
    boolean isSessionPathMismatch(MsrpData msrpData) {
        if (!MsrpUtil.checkSessionIdentifiers(mSlotId, msrpData.fromPath.getUriText(),
                mParent.mToPath)
                || !MsrpUtil.checkSessionIdentifiers(mSlotId, msrpData.toPath.getUriText(),
                mParent.mFromPath)) {
            SLogger.dbg(TAG, mSlotId, "run, To/From path mismatch: " + mParent.mToPath
                    + " vs " + msrpData.fromPath.getUriText() + " or "
                    + mParent.mFromPath + " vs " + msrpData.toPath.getUriText());
            return true;
        }
        return false;
    }
}
