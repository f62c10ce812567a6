/*
 * Defines the contract shared by the session types here: IFtSession, IGroupSession and
 * ISingleSession extend it, and IMaapSession extends it through ISingleSession. It covers identity
 * (session, conversation and contribution ids, self and focus URIs), status, type, chat mode and
 * direction, and the participant list. It also covers local and remote MSRP info, IMDN and display
 * report generation, composing notices, SMS and MMS sending, and an idle timer.
 */
package com.bravelin.rcsservice.interfaces.session;

import com.bravelin.rcsservice.chat.chatmessage.MessageDataBuilder;
import com.bravelin.rcsservice.chat.signalling.SessionResp;
import com.bravelin.rcsservice.connection.msrp.helper.MsrpInfo;
import com.bravelin.rcsservice.datamodels.types.chat.ChatBitMask;
import com.bravelin.rcsservice.datamodels.types.chat.Direction;
import com.bravelin.rcsservice.datamodels.types.chat.DispositionType;
import com.bravelin.rcsservice.datamodels.types.chat.SessionStatus;
import com.bravelin.rcsservice.datamodels.types.session.ChatMode;
import com.bravelin.rcsservice.datamodels.types.session.SessionType;
import com.bravelin.rcsservice.interfaces.chat.chatmessage.IRcsChatMessage;
import com.bravelin.rcsservice.interfaces.chat.participant.IParticipantList;
import com.bravelin.rcsservice.interfaces.chat.participant.IShannonContactId;
import com.bravelin.rcsservice.interfaces.filetransfer.IFtHttp;
import com.bravelin.rcsservice.time.RcsDateTime;

import java.util.Collection;
import java.util.HashMap;

public interface IRcsSession {

    /**
     * Integer.MIN_VALUE marks a missing session id; as an interface field it is public static
     * final and can be compared against getSessionId results.
     */
    int INVALID_SESSION_ID = Integer.MIN_VALUE;

    SessionStatus getSessionStatus();

    SessionType getSessionType();

    ChatMode getChatMode();

    Direction getDirection();

    ChatBitMask getBitMask();

    ITransferConnection getTransferConnection();

    IImdnReportHandler getImdnReportHandler();

    String getConversationId();

    String getContributionId();

    String getInReplyToContributionId();

    String getSelfUri();

    String getFocusUri();

    RcsDateTime getTimestamp();

    int getSessionId();

    String getPAssertedService();

    Collection<IRcsChatMessage> getQueuedMessages();

    boolean isSendDisplayedReportEnabled();

    MsrpInfo getSelfMsrpInfo();

    MsrpInfo getRemoteMsrpInfo();

    void setSessionType(SessionType sessionType);

    String getMyDisplayName();

    void initListenerModule();

    void setRemoteMsrpInfo(MsrpInfo remoteMsrpInfo);

    /**
     * Takes the SessionResp error as a whole, so handling depends on the response object rather
     * than a bare code.
     */
    void handleStandaloneLargerError(SessionResp error);

    void triggerMsrpConnection();

    IParticipantList getParticipantList();

    void generateImdnNotification(DispositionType dispositionType, IRcsChatMessage message);

    /**
     * The HTTP file transfer variant takes a contribution id and an IFtHttp instead of an
     * IRcsChatMessage.
     */
    void generateFtHttpImdnNotification(DispositionType dispositionType, String contributionId, IFtHttp ftHttp);

    void addBitMaskFlag(ChatBitMask.ChatBitMaskFlag flag, IRcsChatMessage message);

    void handleInviteSipNoError(MsrpInfo info);

    void updateDisplayName(IShannonContactId shannonContactId, String displayName);

    void sendDisplayReport(String messageId);

    /**
     * Takes a raw HashMap, so the key and value types are not checked by the compiler.
     */
    void sendAggregatedDisplayReport(HashMap messageIdMap);

    void updateDisplayStatus();

    void setChatMode(ChatMode mode);

    void setParticipantList(IParticipantList participantList);

    void setSessionStatus(SessionStatus status);

    void setDirection(Direction direction);

    void setTimestamp(RcsDateTime timestamp);

    void setContributionId(String contributionId);

    void setSelfUri(String selfUri);

    void setFocusUri(String focusUri);

    void setConversationId(String conversationId);

    /**
     * sendMMS has two forms: one sends a given message and returns nothing, the other takes text
     * and returns an IRcsChatMessage.
     */
    void sendMMS(IRcsChatMessage mmsChatMessage);

    IRcsChatMessage sendMMS(String content);

    IRcsChatMessage sendSMSMessage(String content);


    String generateId(int spamIdLength);

    void setPAssertedService(String pAssertedService);

    /**
     * Returns a Boolean object rather than a primitive, so the result may be null, and unboxing a
     * null into a boolean throws NullPointerException.
     */
    Boolean canSendDisplayedReport();

    boolean isInCallState();

    boolean isSessionActive();

    /**
     * The idle timer has init, stop and restart calls, and onSessionIdleTimerExpired as its expiry
     * entry point.
     */
    void initSessionIdleTimer();

    void stopSessionIdleTimer();

    void restartSessionIdleTimer();

    void onSessionIdleTimerExpired();

    void sendFtDisplayReport(String contributionId);

    void displayMessage(String content);

    void onComposingNotification(String contactUri, String state);

    void sendComposingStatus(String remoteUri, long timeout);

    void sendFtHttpInfo(MessageDataBuilder messageDataBuilder);

    /**
     * IOperatorManager also exposes getModeSelector, so a mode selector can be reached from a
     * session or from the per-phone manager.
     */
    IModeSelector getModeSelector();
}
