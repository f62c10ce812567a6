/*
 * Drives one enriched-calling session with a single remote contact. For an outgoing session,
 * createEnrichCallSession registers this object with the adaptor and sends the invite; an incoming
 * session arrives through setIncomingEnrichCallSessionDetails and is answered with
 * sendRingingResponse, acceptInvitation or a reject. Adaptor callbacks and MSRP callbacks from
 * MsrpInterface both funnel into setSessionState, which records the state and pushes its integer
 * value to the remote session listener. Two timers share the main-thread handler: a 30 second
 * auto-reject for unanswered incoming invites, and a 3 minute idle timer for call composer and
 * post call sessions that any sent or received data restarts.
 */
package com.bravelin.rcsservice.enrichedcalling.enrichcallsession;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.garvivan.services.rcs.contact.ContactId;
import com.garvivan.services.rcs.enrichedcalling.session.IEnCallSessionListener;
import com.bravelin.rcsservice.chat.signalling.sipresponse.SipResponseCode;
import com.bravelin.rcsservice.connection.msrp.MsrpSessionCpStatus;
import com.bravelin.rcsservice.connection.msrp.helper.MsrpErrorCode;
import com.bravelin.rcsservice.connection.msrp.helper.MsrpInfo;
import com.bravelin.rcsservice.datamodels.types.chat.DispositionType;
import com.bravelin.rcsservice.datamodels.types.gsma.RcsService;
import com.bravelin.rcsservice.datamodels.types.session.ContentType;
import com.bravelin.rcsservice.enrichedcalling.EnrichCallSessionType;
import com.bravelin.rcsservice.interfaces.chat.participant.IShannonContactId;
import com.bravelin.rcsservice.interfaces.enrichedcalling.enrichcallsession.IEnrichCallMsrpListener;
import com.bravelin.rcsservice.interfaces.network.adaptor.enrichedcalling.IEnrichedCallingAdaptor;
import com.bravelin.rcsservice.interfaces.network.adaptor.enrichedcalling.ISessionEnrichCallListener;
import com.bravelin.rcsservice.interfaces.session.IRcsSession;
import com.bravelin.rcsservice.interfaces.session.ISessionControlManager;
import com.bravelin.rcsservice.interfaces.session.ISessionIdManager;
import com.bravelin.rcsservice.log.SLogger;

import java.util.UUID;

/**
 * EnrichCallSession class implementation which implements ISessionEnrichCallListener and
 * IEnrichCallMsrpListener.
 * It handles the signalling of an enrich call session and forwards MSRP
 * updates to the registered IEnrichCallMsrpListener.
 */
public class EnrichCallSession implements ISessionEnrichCallListener, IEnrichCallMsrpListener {
    private final int mSlotId;
    private final String TAG = "[GSMA][ENCL]";
    private final ContactId mContact;
    private IEnCallSessionListener mEnCallSessionListener;
    /**
     * Invite answer deadline in milliseconds (30 s); after it an unanswered incoming session is
     * answered with 408.
     */
    private static final int mTimer_S_Value = 30000;
    private EnrichCallSessionType mEnrichCallSessionType;
    private RcsService.Direction mDirection;
    private final IEnrichedCallingAdaptor mEnrichedCallingAdaptor;
    private EnCallSessionState mEnCallSessionState;
    // Main-thread handler running the invite response and idle timers.
    private final Handler mHandler;
    /**
     * Stays null when no single chat session exists for the contact at construction, and is then
     * passed as null to initEnrichCallSession.
     */
    private String mConversationId;
    private int mSessionId;
    /**
     * Local MSRP endpoint, fetched on outgoing creation or in acceptInvitation; until then it
     * stays null, and that null is what sendInviteResponse sends.
     */
    private MsrpInfo mLocalMsrpInfo = null;
    /**
     * Set only on the incoming path; the null check in cancelSessionResponseTimeout covers
     * outgoing sessions.
     */
    private Runnable mSessionInviteResponseTimeout;
    private IEnrichCallMsrpListener mMsrpListener = null;
    MsrpInterface mMsrpInterface;
    /**
     * Holds the one posted instance, so that removeCallbacks in stopSessionIdleTimer matches what
     * startSessionIdleTimer posted.
     */
    private Runnable mIdleTimerRunnable;
    /**
     * Idle limit in milliseconds (180 s, i.e. 3 minutes) for call composer and post call sessions.
     */
    private static final int mIdleTimerValue = 180000;

    /**
     * Creates an EnrichCallSession instance.
     *
     * @param context  Application context
     * @param slotId   Slot Id
     * @param contact  Remote Participant Contact
     */
    public EnrichCallSession(Context context, int slotId, ContactId contact) {
        SLogger.dbg(TAG, slotId, "Constructor");
        mSlotId = slotId;
        mContact = contact;
        mHandler = new Handler(Looper.getMainLooper());
        mEnrichedCallingAdaptor = IEnrichedCallingAdaptor.getInstance(context, slotId);
        mMsrpInterface = new MsrpInterface(context, slotId);
        // No listener is registered yet, so this initial state is recorded but not reported.
        setSessionState(EnCallSessionState.STATE_NOT_CONNECTED);

        // Looks up the existing one-to-one chat session with the contact so the enriched call
        // reuses its conversation id.
        IShannonContactId shannonContactId = IShannonContactId.fromGsma(context, slotId, mContact);
        IRcsSession chatSession = ISessionControlManager.getInstance(context, slotId).getSingleSession(shannonContactId);
        if (null != chatSession) {
            mConversationId = chatSession.getConversationId();
        } else {
            SLogger.dbg(TAG, slotId, "Unable to create the session");
        }
    }

    /**
     * Creates an EnrichCallSession of with specified type
     *
     * @param type  Enrich call session type like CC or PC
     */
    public void createEnrichCallSession(EnrichCallSessionType type) {
        SLogger.dbg(TAG, mSlotId, "createEnrichCallSession: " + type.name());
        mLocalMsrpInfo = mMsrpInterface.getLocalMsrpInfo();
        mSessionId = ISessionIdManager.getInstance(mSlotId).getSessionId();
        mEnrichCallSessionType = type;
        mDirection = RcsService.Direction.OUTGOING;
        // Registered before the invite goes out, so responses keyed by this session id already
        // reach this object; CONNECTING is set before the invite so the listener sees it ahead of
        // any response-driven state.
        mEnrichedCallingAdaptor.addSessionEnrichCallListeners(mSessionId, this);
        setSessionState(EnCallSessionState.STATE_CONNECTING);
        mEnrichedCallingAdaptor.initEnrichCallSession(mSessionId, type.getByte(), mLocalMsrpInfo, mContact, mConversationId);
    }

    public EnrichCallSessionType getEnrichCallSessionType() {
        return mEnrichCallSessionType;
    }

    /**
     * Set EnrichCall incoming session details
     *
     * @param sessionType   Session Type
     * @param remoteInfo    Remote MSRP info details
     * @param sessionId     Sessionid
     */
    public void setIncomingEnrichCallSessionDetails(byte sessionType, MsrpInfo remoteInfo, int sessionId) {
        SLogger.dbg(TAG, mSlotId, "Incoming EnrichCallSession, sessionType: " + sessionType + " sessionId: " + sessionId);
        // The remote MSRP endpoint comes with the incoming invite; the local one is fetched only
        // on acceptance.
        mMsrpInterface.setRemoteMsrpInfo(remoteInfo);
        mSessionId = sessionId;
        mEnrichCallSessionType = EnrichCallSessionType.getEnumByInt(sessionType);
        mDirection = RcsService.Direction.INCOMING;
        mEnrichedCallingAdaptor.addSessionEnrichCallListeners(mSessionId, this);
        setSessionState(EnCallSessionState.STATE_CONNECTING);
        // Arms the 30 s auto-reject; only the incoming path does this.
        initSessionResponseTimeout();
    }

    private void initSessionResponseTimeout() {
        // If the user neither accepts nor rejects within 30 s, a 408 is sent; sending it also
        // cancels this same runnable, which by then has already run.
        mSessionInviteResponseTimeout = () -> {
            SLogger.dbg(TAG, mSlotId, "Session Response Timed out, auto rejecting session for contact: " + mContact);
            sendInviteResponse(SipResponseCode.AIMS_RSC_STATUS_408);
        };
        mHandler.postDelayed(mSessionInviteResponseTimeout, mTimer_S_Value);
    }

    private void sendInviteResponse(SipResponseCode responseCode) {
        SLogger.dbg(TAG, mSlotId, "sendInviteResponse for contact: " + mContact);
        mEnrichedCallingAdaptor.sendInviteResponse(mSessionId, mLocalMsrpInfo, responseCode);
        // Every response cancels the auto-reject, including 180 ringing, so after
        // sendRingingResponse the 30 s limit no longer applies.
        cancelSessionResponseTimeout();
    }

    private void cancelSessionResponseTimeout() {
        if (mSessionInviteResponseTimeout != null) {
            mHandler.removeCallbacks(mSessionInviteResponseTimeout);
        }
    }

    public void setEnCallSessionListener(IEnCallSessionListener enCallSessionListener) {
        mEnCallSessionListener = enCallSessionListener;
    }

    protected void setSessionState(EnCallSessionState sessionState) {
        SLogger.dbg(TAG, mSlotId, "setSessionState: " + sessionState.name());
        // The state is stored even with no listener, so getState stays accurate.
        mEnCallSessionState = sessionState;
        notifySessionListeners(sessionState);
    }

    private void notifySessionListeners(EnCallSessionState sessionState) {
        SLogger.dbg(TAG, mSlotId, "notifySessionListeners: " + sessionState.name());
        if (mEnCallSessionListener != null) {
            // A RemoteException from the remote listener is logged and dropped, so a listener that
            // has gone away never stops the state change or the caller's following steps.
            try {
                mEnCallSessionListener.onEnCallSessionStateChanged(sessionState.getState());
            } catch (RemoteException e) {
                SLogger.dbg(TAG, mSlotId, "notifySessionListeners : RemoteException: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Set enrich call msrp listener
     *
     * @param listener     enrich call msrp listener
     */
    public void setMsrpListener(IEnrichCallMsrpListener listener) {
        SLogger.dbg(TAG, mSlotId, "setMsrpListener for contact: " + mContact);
        mMsrpListener = listener;
        // This object, not the caller's listener, is registered with MsrpInterface, so MSRP events
        // first update state and the idle timer and are then forwarded; the forwarding callbacks
        // dereference mMsrpListener directly, so it must be set before any MSRP event arrives.
        mMsrpInterface.setListener(this);
    }

    public void sendRingingResponse() {
        SLogger.dbg(TAG, mSlotId, "sendRingingResponse for contact: " + mContact);
        sendInviteResponse(SipResponseCode.AIMS_RSC_STATUS_180);
    }

    public void acceptInvitation() {
        SLogger.dbg(TAG, mSlotId, "acceptInvitation for contact: " + mContact);
        // Fetched here so the 200 response carries this side's MSRP endpoint.
        mLocalMsrpInfo = mMsrpInterface.getLocalMsrpInfo();
        sendInviteResponse(SipResponseCode.AIMS_RSC_STATUS_200);
        // Incoming call composer and post call sessions start the idle timer on acceptance; a 2xx
        // answer in onIndEnrichCallRsp starts it on the other path.
        if (isPrePostCallSession()) {
            initIdleTimer();
        }
    }

    private boolean isPrePostCallSession() {
        boolean result = false;
        // Only CALL_COMPOSER and POST_CALL use the idle timer; any other type, including a type
        // still null, gives false.
        if (getEnrichCallSessionType() == EnrichCallSessionType.CALL_COMPOSER || getEnrichCallSessionType() == EnrichCallSessionType.POST_CALL) {
            result = true;
        }
        SLogger.dbg(TAG, mSlotId, "isPrePostCallSession: " + result);
        return result;
    }

    public void rejectInvitation() {
        SLogger.dbg(TAG, mSlotId, "rejectInvitation for contact: " + mContact);
        // User rejection answers 603, while rejectInvalidInvitation answers 486; both also cancel
        // the auto-reject.
        sendInviteResponse(SipResponseCode.AIMS_RSC_STATUS_603);
    }

    public void rejectInvalidInvitation() {
        SLogger.dbg(TAG, mSlotId, "rejectInvalidInvitation for contact: " + mContact);
        sendInviteResponse(SipResponseCode.AIMS_RSC_STATUS_486);
    }

    public RcsService.Direction getSessionDirection() {
        return mDirection;
    }

    /**
     * Terminate enrich call session
     * @param userReason   Reason text
     */
    public void terminateSession(String userReason) {
        SLogger.dbg(TAG, mSlotId, "terminateSession for: " + mContact + " reasonText:" + userReason);
        // The idle timer is stopped first so it cannot fire a second terminate after this one; the
        // local state is not changed here.
        stopSessionIdleTimer();
        mMsrpInterface.closeConnection();
        mEnrichedCallingAdaptor.terminateEnrichCallSession(mSessionId, userReason);
    }

    /**
     * Forward data received over MSRP to the listener and restart the idle timer
     * for pre/post call sessions
     * @param messageId        Message Id
     * @param remoteId         Remote Id
     * @param dispositionFrame Received data
     * @param disposition      disposition type
     * @param contentType      Content type of the received data
     */
    @Override
    public void onMsrpDataReceived(String messageId, String remoteId, byte[] dispositionFrame, DispositionType disposition, ContentType contentType) {
        // Forwarded first, then the restart moves the 3 minute idle deadline to count from this
        // packet.
        mMsrpListener.onMsrpDataReceived(messageId, remoteId, dispositionFrame, disposition, contentType);
        if (isPrePostCallSession()) {
            reStartIdleTimer();
        }
    }

    /**
     * Report MSRP failure
     *
     * @param errorCode        errorCode
     * @param remoteId         Remote Id
     */
    @Override
    public void onMsrpFailed(MsrpErrorCode errorCode, String remoteId) {
        SLogger.dbg(TAG, mSlotId, "onMsrpFailed");
        // The state is updated before forwarding, so the listener already sees CONNECTION_FAILED
        // when it is called.
        setSessionState(EnCallSessionState.STATE_CONNECTION_FAILED);
        mMsrpListener.onMsrpFailed(errorCode, remoteId);
    }

    /**
     * Report MSRP connected
     *
     */
    @Override
    public void onMsrpConnected() {
        SLogger.dbg(TAG, mSlotId, "onMsrpConnected");
        setSessionState(EnCallSessionState.STATE_CONNECTED);
        // Also reports the MSRP status to the adaptor for this session id, before the listener is
        // told.
        mEnrichedCallingAdaptor.sendEnrichCallMsrpStatus(1, mSessionId);
        mMsrpListener.onMsrpConnected();
    }

    @Override
    public void onMsrpDisConnected() {
        SLogger.dbg(TAG, mSlotId, "onMsrpDisConnected");
        setSessionState(EnCallSessionState.STATE_DISCONNECTED);
        mMsrpListener.onMsrpDisConnected();
    }

    @Override
    public void onMsrpPacketTransferred(String messageId) {
        SLogger.dbg(TAG, mSlotId, "onMsrpPacketTransferred, messageId: " + messageId);
        mMsrpListener.onMsrpPacketTransferred(messageId);
    }

    public ContactId getContact() {
        return mContact;
    }

    public int getSessionId() {
        return mSessionId;
    }


    /**
     * Send data for enrich call
     *
     * @param data         data
     * @param contentType  content type like PNG,JPEG or VCARD etc
     * @param messageId    message id
     */
    public void sendData(byte[] data, ContentType contentType, String messageId) {
        SLogger.dbg(TAG, mSlotId, "Sending data with content type: " + contentType.toString());
        // Outgoing data also restarts the idle timer for call composer and post call sessions,
        // before it goes out: the peer never has data that the old timer can still end.
        if (isPrePostCallSession()) {
            reStartIdleTimer();
        }
        mMsrpInterface.sendData(data, contentType, messageId);
    }

    public String sendData(byte[] data, ContentType contentType) {
        // Generates a random hex id and returns it, so the caller can match the later
        // onMsrpPacketTransferred callback that carries the same id.
        String messageId = generateId(mSlotId);
        sendData(data, contentType, messageId);
        return messageId;
    }

    public int getState() {
        // Returns the integer value, e.g. 4 for STATE_CONNECTED, the same one sent to the session
        // listener.
        return mEnCallSessionState.getState();
    }

    @Override
    public void onReqEnrichCallRsp(int status) {
        SLogger.dbg(TAG, mSlotId, "onReqEnrichCallRsp " + "sessionType: " + mEnrichCallSessionType + " sessionId: " + mSessionId + " mStatus: " + status);
        // The status integer is read directly as a state value: 1 becomes STATE_CONNECTING, and
        // anything outside 0 to 8 becomes STATE_NOT_CONNECTED.
        setSessionState(EnCallSessionState.fromStateValue(status));
    }


    @Override
    public void onIndEnrichCallRsp(EnrichCallSipResponse rsp, MsrpInfo remoteMsrpInfo) {
        SipResponseCode responseCode = rsp.getResponseCode();
        SLogger.dbg(TAG, mSlotId, "onIndEnrichCallRsp responseCode: " + responseCode);

        // FAIL maps to REJECTED whatever the response code is; a session status other than FAIL or
        // SUCCESS leaves the state unchanged.
        switch (rsp.getSipSessionStatus()) {
            case FAIL:
                setSessionState(EnCallSessionState.STATE_REJECTED);
                break;
            case SUCCESS:
                // The remote MSRP endpoint from the answer is stored only on success, and only
                // when present.
                if (remoteMsrpInfo != null) mMsrpInterface.setRemoteMsrpInfo(remoteMsrpInfo);
                // E.g. 180 gives RINGING, 183 gives CONNECTING, 202 gives CONNECTED and 408 gives
                // INITIATION_TIMEOUT; codes not listed leave the state unchanged.
                switch (responseCode) {
                    case AIMS_RSC_STATUS_180:
                        setSessionState(EnCallSessionState.STATE_RINGING);
                        break;
                    case AIMS_RSC_STATUS_100:
                    case AIMS_RSC_STATUS_181:
                    case AIMS_RSC_STATUS_182:
                    case AIMS_RSC_STATUS_183:
                        setSessionState(EnCallSessionState.STATE_CONNECTING);
                        break;
                    case AIMS_RSC_STATUS_200:
                    case AIMS_RSC_STATUS_202:
                    case AIMS_RSC_STATUS_204:
                        setSessionState(EnCallSessionState.STATE_CONNECTED);
                        // A 2xx answer starts the idle timer for call composer and post call
                        // sessions.
                        if (isPrePostCallSession()) {
                            initIdleTimer();
                        }
                        break;
                    case AIMS_RSC_STATUS_408:
                        setSessionState(EnCallSessionState.STATE_INITIATION_TIMEOUT);
                        break;
                }
                break;
        }
    }

    @Override
    public void onIndEnrichCallTermMt(int status, int reasonCode, String reason) {
        SLogger.dbg(TAG, mSlotId, "onIndEnrichCallTermMt status: " + status + " reasonCode: " + reasonCode + " reasonText: " + reason);
        // Cancels a pending auto-reject so that no 408 goes out for a session the remote already
        // ended, then reports DISCONNECTED, closes MSRP and stops any idle timer.
        cancelSessionResponseTimeout();
        setSessionState(EnCallSessionState.STATE_DISCONNECTED);
        mMsrpInterface.closeConnection();
        if (isPrePostCallSession()) {
            stopSessionIdleTimer();
        }
    }

    @Override
    public void onIndEnrichCallTermRsp(int status) {
        SLogger.dbg(TAG, mSlotId, "onIndEnrichCallTermRsp for mContact: " + mContact + " status: " + status);
    }

    @Override
    public void onReqEnrichCallMtRsp(int status) {
        SLogger.dbg(TAG, mSlotId, "onReqEnrichCallMtRsp for mContact: " + mContact + " status: " + status);
    }

    @Override
    public void onIndEnrichCallMsrpStatus(MsrpSessionCpStatus status) {
        SLogger.dbg(TAG, mSlotId, "onIndEnrichCallMsrpStatus for mContact: " + mContact + " status: " + status);
        if (null != mMsrpInterface) {
            // The MSRP connection is opened only when preconditions are met or an ack is received;
            // other statuses are only logged.
            if (status == MsrpSessionCpStatus.STATUS_PRECONDITION_MET || status == MsrpSessionCpStatus.STATUS_ACK_RECEIVED) {
                mMsrpInterface.openConnection();
            }
        } else {
            SLogger.dbg(TAG, mSlotId, "mMsrpInterface is null");
        }
    }

    @Override
    public void onReqMsrpSessionStatusRsp(int status) {
        SLogger.dbg(TAG, mSlotId, "onReqMsrpSessionStatusRsp for mContact: " + mContact + " status: " + status);
    }

    /**
     * Idle expiry terminates the session with reason "Normal" through the adaptor. The MSRP
     * connection is closed first.
     */
    private void onIdleTimerExpire() {
        SLogger.dbg(TAG, mSlotId, "Timer Expired");
        mMsrpInterface.closeConnection();
        mEnrichedCallingAdaptor.terminateEnrichCallSession(mSessionId,"Normal");
    }

    private void initIdleTimer() {
        // The method reference is stored so that later removeCallbacks calls can match the posted
        // instance.
        mIdleTimerRunnable = this::onIdleTimerExpire;
        startSessionIdleTimer();
    }

    void reStartIdleTimer() {
        SLogger.dbg(TAG, mSlotId, "reStartIdleTimer");
        // Removing first keeps a single pending expiry; each call pushes the deadline to 180 s
        // from now, e.g. data at t=100 s moves the expiry from t=180 s to t=280 s.
        stopSessionIdleTimer();
        startSessionIdleTimer();
    }

    private void stopSessionIdleTimer() {
        if (mIdleTimerRunnable != null) {
            mHandler.removeCallbacks(mIdleTimerRunnable);
        }
    }

    private void startSessionIdleTimer() {
        // Relies on initIdleTimer having set mIdleTimerRunnable.
        mHandler.postDelayed(mIdleTimerRunnable, mIdleTimerValue);
    }

    /**
     * Generate unique ID
     *
     * @param slotId  Slot Id used for logging
     * @return generated hexadecimal ID
     */
    public String generateId(int slotId) {
        // Uses only the low 64 bits of a random UUID, written as unsigned hex without leading
        // zeros, so ids have up to 16 characters.
        String id = Long.toHexString(UUID.randomUUID().getLeastSignificantBits());
        SLogger.dbg(TAG, slotId, "Generated ID: " + id);
        return id;
    }
}
