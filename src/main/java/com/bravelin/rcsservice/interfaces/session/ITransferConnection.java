/*
 * Declares a per-conversation connection that carries chat messages, one-to-N and standalone
 * messages, chatbot data, message revokes, enriched calling content, group data, IMDN reports and
 * file transfers, and tracks the MSRP session and status it uses. The static factory builds the
 * TransferConnection implementation, bound to a context, a subscription id and a conversation id.
 * Setter flags such as chat mode, large mode, auto-resume, chatbot, file-transfer and
 * enriched-calling are set on the same instance that the send methods are called on.
 */
package com.bravelin.rcsservice.interfaces.session;

import android.content.Context;

import com.bravelin.rcsservice.connection.msrp.MsrpSession;
import com.bravelin.rcsservice.connection.msrp.helper.MsrpInfo;
import com.bravelin.rcsservice.datamodels.types.chat.MsrpConnectionStatus;
import com.bravelin.rcsservice.datamodels.types.chat.chatmessage.ImdnReportMessage;
import com.bravelin.rcsservice.datamodels.types.session.ChatMode;
import com.bravelin.rcsservice.datamodels.types.session.ContentType;
import com.bravelin.rcsservice.filetransfer.FileInfo;
import com.bravelin.rcsservice.interfaces.chat.chatmessage.IRcsChatMessage;
import com.bravelin.rcsservice.interfaces.connection.msrp.SvcMsrpInterface;
import com.bravelin.rcsservice.session.GroupDataManagement;
import com.bravelin.rcsservice.session.TransferConnection;

import java.util.HashMap;

public interface ITransferConnection {
    /**
     * Builds a fresh TransferConnection on every call, with no caching, unlike the per-slot
     * registry in IUceConnectionManager, so two calls with the same conversation id give two
     * distinct objects.
     */
    static ITransferConnection newTransferConnection(Context context, int sub_id, String conversationId) {
        return new TransferConnection(context, sub_id, conversationId);
    }

    MsrpConnectionStatus getMsrpConnectionStatus();
    MsrpSession getMsrpSession();
    MsrpInfo getInitialMsrpInfo();

    boolean getIsFtToChatLarge();
    void respondNewFtSession(IFtSession ftSession);
    void respondNewImSession(IRcsSession imSession);
    void setFileInfo(FileInfo fileInfo);
    /**
     * The map is a HashMap keyed by String, so each in-progress message is reached by one key, and
     * a second entry under the same key replaces the first.
     */
    HashMap<String, IRcsChatMessage> getMessageInProgressList();

    void setIsLargeModeMessage(boolean isLargeModeMessage);

    void setAutoResume(boolean autoResume);

    void setIsTextMaxSizeExceeded(boolean isTextMaxSizeExceeded);

    void setChatMode(ChatMode chatMode);

    void openMsrpConnection(MsrpInfo msrpInfo);

    void closeMsrpConnection();

    void abortFileTransfer();

    void terminateSipConnection();

    void sendGroupDataManagement(GroupDataManagement grpData);

    void sendStandaloneMessage(IRcsSession session, IRcsChatMessage chatMessage);

    void sendOneToNMessage(IGroupSession groupSession, IRcsChatMessage chatMessage);
    void sendMsrpDataString(IRcsChatMessage chatMessage);
    void respondStandalonePagerMt(IRcsChatMessage chatMessage);
    void sendChatbotData(IRcsChatMessage chatMessage);
    void setIsChatbotSession(boolean isChatbotSession);
    boolean isChatbotSession();
    void sendMessageRevoke(IRcsChatMessage chatMessage);
    void sendEnrichedCallingContent(byte[] data, ContentType contentType, String contentId);
    void transferFile(FileInfo fileInfo, boolean isAutoResume);
    void sendFtLargeMode(FileInfo fileInfo, boolean isAutoResume);

    void setFtConnection(boolean isFtConnection);
    boolean isFtConnection();

    void resendChunk();
    SvcMsrpInterface getSvcMsrpInterface();
    void addSvcMsrpInterface(SvcMsrpInterface callback);
    void setMsrpConnectionStatus(MsrpConnectionStatus msrpConnectionStatus);
    String getConversationId();
    boolean sendMsrpImdnReport(ImdnReportMessage msg);
    void setECSession(boolean isECSession);
}
