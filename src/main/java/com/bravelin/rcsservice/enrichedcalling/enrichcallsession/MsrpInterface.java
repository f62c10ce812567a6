/*
 * Connects an enriched-calling session to an MSRP transfer connection. Calls from the session pass
 * through this class to the connection, and the connection's callbacks come back here and go to
 * one IEnrichCallMsrpListener. The session first gets the local MSRP info, which also marks the
 * connection as an enriched-calling session, then stores the peer's info that openConnection later
 * uses. openConnection and setListener both synchronize on this object, so the pending-open flag
 * and the listener are read and written together. Most callbacks unrelated to enriched calling do
 * nothing or return null.
 */
package com.bravelin.rcsservice.enrichedcalling.enrichcallsession;

import android.content.Context;

import com.bravelin.rcsservice.chat.chatmessage.MessageDataBuilder;
import com.bravelin.rcsservice.connection.msrp.helper.MsrpInfo;
import com.bravelin.rcsservice.datamodels.types.chat.DispositionType;
import com.bravelin.rcsservice.datamodels.types.filetransfer.ImdnInfoBitMask;
import com.bravelin.rcsservice.datamodels.types.session.ContentType;
import com.bravelin.rcsservice.filetransfer.FileInfo;
import com.bravelin.rcsservice.interfaces.chat.chatmessage.IRcsChatMessage;
import com.bravelin.rcsservice.interfaces.connection.msrp.SvcMsrpInterface;
import com.bravelin.rcsservice.interfaces.enrichedcalling.enrichcallsession.IEnrichCallMsrpListener;
import com.bravelin.rcsservice.interfaces.session.ITransferConnection;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.session.GroupDataManagement;
import com.bravelin.rcsservice.session.GroupDataManagement.Response;

public class MsrpInterface implements SvcMsrpInterface {

    /**
     * Log prefix for every debug line here; each line also carries mSlotId.
     */
    private final String TAG = "[GSMA][ENCL]";

    private final int mSlotId;
    private final ITransferConnection mTransferConnection;
    /**
     * Set only by setRemoteMsrpInfo. openMsrpConnection receives whatever is stored when the open
     * runs, so setRemoteMsrpInfo should be called before openConnection.
     */
    private MsrpInfo mRemoteMsrpInfo;
    /**
     * Stays null until setListener runs. openConnection checks this field to decide whether to
     * open now or defer.
     */
    private IEnrichCallMsrpListener mMsrpListener = null;
    /** The network's ACK came before the session's handler was set: the open waits for it. */
    private boolean mOpenPending = false;

    /**
     * Passes null so the three-argument constructor builds a new connection for this slot. The log
     * comes after the delegation because this(...) must be the first statement.
     */
    MsrpInterface(Context context, int slotId) {
        this(context, slotId, null);
        SLogger.dbg(TAG, slotId, "MsrpInterface");
    }

    /**
     * Uses the given transfer connection, or creates a new one when none is given.
     */
    MsrpInterface(Context context, int slotId, ITransferConnection transferConnection) {
        mSlotId = slotId;
        if (transferConnection == null) {
            mTransferConnection = ITransferConnection.newTransferConnection(context, slotId, null);
        } else {
            mTransferConnection = transferConnection;
        }
    }

    public MsrpInfo getLocalMsrpInfo() {
        SLogger.dbg(TAG, mSlotId, "getLocalMsrpInfo");
        // Calling this also flags the connection as an enriched-calling session, so it cannot be
        // used as a side-effect-free getter.
        MsrpInfo msrpInfo = mTransferConnection.getInitialMsrpInfo();
        mTransferConnection.setECSession(true);
        return msrpInfo;
    }

    public void setRemoteMsrpInfo(MsrpInfo msrpInfo) {
        SLogger.dbg(TAG, mSlotId, "setRemoteMsrpInfo");
        mRemoteMsrpInfo = msrpInfo;
    }

    public void sendData(byte[] data, ContentType contentType, String messageId) {
        SLogger.dbg(TAG, mSlotId, "sendData");
        // Forwards the data unchanged; the message id is the one later reported back through
        // onMsrpPacketTransferred.
        mTransferConnection.sendEnrichedCallingContent(data, contentType, messageId);
    }

    public void closeConnection() {
        mTransferConnection.closeMsrpConnection();
    }

    /**
     * An outgoing session's handler is set after the session is initiated, and the network's ACK
     * (on the adaptor's thread) can come first: the connection then opens once setListener runs,
     * as its events have nobody to go to before.
     */
    public synchronized void openConnection() {
        // If the ACK arrives before the handler, the open is recorded here and no connection is
        // opened yet.
        if (mMsrpListener == null) {
            mOpenPending = true;
            return;
        }
        mTransferConnection.openMsrpConnection(mRemoteMsrpInfo);
    }

    /**
     * Registration with the connection happens here rather than in the constructor. The callbacks
     * below use mMsrpListener without a null check, so the connection opens only after this ran.
     */
    public synchronized void setListener(IEnrichCallMsrpListener msrpListener) {
        mMsrpListener = msrpListener;
        mTransferConnection.addSvcMsrpInterface(this);
        // Clearing the flag before opening means a later setListener call does not open the
        // connection a second time.
        if (mOpenPending) {
            mOpenPending = false;
            mTransferConnection.openMsrpConnection(mRemoteMsrpInfo);
        }
    }

    @Override
    public void onEnrichCallMessage(String contact, String messageId,
                                    byte[] data, DispositionType dispositionType, String contentType) {
        SLogger.dbg(TAG, mSlotId, "onEnrichCallMessage");
        // Turns the content type from a string into the enum value the listener expects.
        ContentType msgContentType = ContentType.fromString(contentType);
        mMsrpListener.onMsrpDataReceived(contact, messageId, data, dispositionType, msgContentType);
    }

    @Override
    public void onHttpMessage(String contact, String contentType, byte[] data, String messageId, DispositionType dispositionType) {
        SLogger.dbg(TAG, mSlotId, "onEnrichCallMessage FT HTTP message");
        // The content type is always FT_HTTP on this path, whatever string arrives.
        ContentType msgContentType = ContentType.FT_HTTP;
        mMsrpListener.onMsrpDataReceived(contact, contentType, data, dispositionType, msgContentType);
    }

    @Override
    public void onMsrpPacketTransferred(String messageId) {
        // Relays delivery of a message sent through sendData, identified by its message id.
        mMsrpListener.onMsrpPacketTransferred(messageId);
    }

    @Override
    public void onSessionTermination() {
        SLogger.dbg(TAG, mSlotId, "onSessionTermination");
        // The end of the MSRP session is reported to the listener as a disconnect.
        mMsrpListener.onMsrpDisConnected();
    }

    @Override
    public void onFallbackSipInvite() {
        // Only logged; no fallback is passed on to the listener.
        SLogger.dbg(TAG, mSlotId, "onFallbackSipInvite");
    }

    @Override
    public void updateFileDetails(String selfUri, ContentType contentType, String fileName, String uri) {
        // Not implemented
    }

    @Override
    public void onFallbackSipMessage(IRcsChatMessage chatMessage) {
        // Not applicable
    }

    @Override
    public void onIncomingMsrpTextMessage(MessageDataBuilder chatMessage) {
        // Not applicable
    }

    @Override
    public void onMsrpMessageTransferComplete(IRcsChatMessage chatMessage) {
        // Not applicable
    }

    @Override
    public void onIncomingFtToChatLarge(MessageDataBuilder chatMessage) {
        // Not applicable
    }

    @Override
    public void onIncomingFile(ImdnInfoBitMask messageId, String contact) {
        // Not applicable
    }

    @Override
    public void onErrorCode(int errorCode) {
        // Not applicable
    }

    @Override
    public void updateFileChunkDetails(int offset, int length, boolean useChunk) {
        // Chunk details are only logged, because enriched-calling data is sent whole through
        // sendData.
        SLogger.dbg(TAG, mSlotId, "updateFileChunkDetails");
    }

    @Override
    public void onNotifyMsrpSessionConnection() {
        SLogger.dbg(TAG, mSlotId, "onNotifyMsrpSessionConnection");
        // The listener hears about the connection only through this callback, which the connection
        // can trigger only after setListener has registered this object.
        mMsrpListener.onMsrpConnected();
    }

    @Override
    public void onChunkReceivedTimeout() {
        // not utilized currently
    }

    @Override
    public void onGroupDataManagementResponse(GroupDataManagement messageId,
                                              GroupDataManagement.Response groupDataManagementResponse) {
        // Not applicable
    }

    @Override
    public void onIncomingChatbotMessage(MessageDataBuilder chatMessage, String groupChatId,
                                         String notificationEvent) {
        // not applicable
    }

    @Override
    public void onAutoRetry() {
        // not applicable
    }

    @Override
    public void onAutoResume() {
        // not applicable
    }

    @Override
    public void onErrorDisplay(String reason) {
        // not applicable
    }

    /**
     * Callers get null here and must not expect file details from an enriched-calling connection.
     */
    @Override
    public FileInfo getFileInfo() {
        // Not applicable
        return null;
    }

    /**
     * Returns null, so no self URI is available from this object.
     */
    @Override
    public String getSelfUri() {
        // Not applicable
        return null;
    }

    @Override
    public void onMsrpFtTransferComplete(FileInfo uri) {
        // not applicable
    }

    @Override
    public void onComposingNotification(String contact, String state) {
        // not applicable
    }

}
