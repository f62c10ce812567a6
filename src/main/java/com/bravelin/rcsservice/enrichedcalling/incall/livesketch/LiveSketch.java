/*
 * Connects one shared sketch or shared map enriched call session to the client. It registers
 * itself as the session's MSRP listener, sends local strokes through onDraw, and routes incoming
 * packets to the version handshake handler, the close path or the remote draw listener. The
 * incoming constructor wraps a session already tracked by EnCallManager, and the outgoing one asks
 * EnCallManager to start one; both register the instance with the live sketch manager. The session
 * is terminated and removed from both managers only after a close tag has been both confirmed as
 * sent and received from the remote party.
 */
package com.bravelin.rcsservice.enrichedcalling.incall.livesketch;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.RemoteException;


import com.garvivan.services.rcs.enrichedcalling.incall.IRemoteSketchListener;
import com.garvivan.services.rcs.enrichedcalling.incall.IVersionHandShakeHandler;
import com.garvivan.services.rcs.enrichedcalling.session.IEnCallSessionListener;
import com.bravelin.rcsservice.connection.msrp.helper.MsrpErrorCode;
import com.bravelin.rcsservice.datamodels.types.chat.DispositionType;
import com.bravelin.rcsservice.datamodels.types.gsma.RcsService;
import com.bravelin.rcsservice.datamodels.types.session.ContentType;
import com.bravelin.rcsservice.enrichedcalling.EnrichCallSessionType;
import com.bravelin.rcsservice.enrichedcalling.core.EnCallContact;
import com.bravelin.rcsservice.enrichedcalling.enrichcallsession.EnCallSessionState;
import com.bravelin.rcsservice.enrichedcalling.enrichcallsession.EnrichCallSession;
import com.bravelin.rcsservice.enrichedcalling.utils.EnCallFileHelper;
import com.bravelin.rcsservice.interfaces.enrichedcalling.IEnCallManager;
import com.bravelin.rcsservice.interfaces.enrichedcalling.enrichcallsession.IEnrichCallMsrpListener;
import com.bravelin.rcsservice.interfaces.enrichedcalling.incall.ILiveSketch;
import com.bravelin.rcsservice.interfaces.enrichedcalling.incall.ILiveSketchManager;
import com.bravelin.rcsservice.log.SLogger;

import java.nio.charset.StandardCharsets;

public class LiveSketch implements ILiveSketch, IEnrichCallMsrpListener {

    private static final String VERSION_TAG = "<version";
    private static final String CLOSE_TAG = "<close";
    /**
     * Static and reassigned by setLogTag, so every instance logs with the tag chosen by the most
     * recently constructed one.
     */
    private static String TAG = "[GSMA][INCL]";
    private final Context mContext;
    private final int mSlotId;
    private final ContentType mLiveSketchContentType;
    private final EnCallContact mEnCallContact;
    private final EnrichCallSessionType mEnrichCallSessionType;
    private final ILiveSketchManager mLiveSketchManager;
    private final EnrichCallSession mEnCallSession;
    private final RcsService.Direction mDirection;
    private final IEnCallManager mEnCallManager;
    /**
     * Holds the message id returned by sendData for the close tag; it is null until closeSession
     * runs, so transfer callbacks are ignored before that.
     */
    private String mCloseTagMessageId = null;
    private IEnCallSessionListener mEnCallSessionListener;
    private IRemoteSketchListener mRemoteSketchListener;
    private IVersionHandShakeHandler mVersionHandShakeHandler;
    /**
     * Set by the first packet containing the version tag; after that, version packets are treated
     * as close or draw data.
     */
    private boolean isVersionHandShakeCompleted = false;
    private boolean isSessionCloseTagReceivedFromRemote = false;
    private boolean isSessionCloseTagSentToRemote = false;

    /**
     * The session type is assigned before setLogTag and the content type lookup because both read
     * it.
     */
    public LiveSketch(Context context, int simSlot, EnCallContact enCallContact, EnrichCallSession enrichCallSession, ILiveSketchManager liveSketchManager, IEnCallManager enCallManager) {
        SLogger.dbg(TAG, simSlot, "incoming session from:  enCallContact: " + enCallContact);
        mContext = context;
        mSlotId = simSlot;
        mEnCallContact = enCallContact;
        mEnCallSession = enrichCallSession;
        mEnrichCallSessionType = mEnCallSession.getEnrichCallSessionType();
        setLogTag();
        mEnCallManager = enCallManager;
        mLiveSketchContentType = getContentTypeFromSessionType(mEnrichCallSessionType);
        mLiveSketchManager = liveSketchManager;
        mDirection = enrichCallSession.getSessionDirection();
        setMsrpListener();
        mLiveSketchManager.addToSessionsList(mEnCallContact, this);
    }

    public LiveSketch(Context context, int simSlot, EnCallContact enCallContact, EnrichCallSessionType encallSessionType, ILiveSketchManager liveSketchManager, IEnCallManager enCallManager) {
        SLogger.dbg(TAG, simSlot, "initiateSession, encallSessionType: " + encallSessionType + " enCallContact: " + enCallContact);
        mContext = context;
        mSlotId = simSlot;
        mEnCallContact = enCallContact;
        mEnrichCallSessionType = encallSessionType;
        setLogTag();
        mLiveSketchContentType = getContentTypeFromSessionType(encallSessionType);
        mLiveSketchManager = liveSketchManager;
        mEnCallManager = enCallManager;
        // EnCallManager creates and tracks the session first; the MSRP listener and direction can
        // only be set once mEnCallSession is assigned.
        mEnCallSession = mEnCallManager.initiateEnrichedCallSession(mEnCallContact.toContactId(), mEnrichCallSessionType);
        setMsrpListener();
        mDirection = mEnCallSession.getSessionDirection();
        mLiveSketchManager.addToSessionsList(mEnCallContact, this);
    }

    @Override
    public void onMsrpPacketTransferred(String messageId) {
        // When close tag is sent successfully, message ID will be retrieved here,
        // and we need to cross-check if the callback message Id corresponds that of close tag.
        // Based on actual message Id from MSRP layer, we will initiate Session close.

        // If above is satisfied and remote close is also received close the session and clean-up all resources associated with the session
        if (mCloseTagMessageId != null && mCloseTagMessageId.equals(messageId)) {
            // Worked trace: closeSession stores id "m1", a callback for "m2" is ignored, and for
            // "m1" the sent flag is set and termination happens only if the remote close has
            // already arrived.
            isSessionCloseTagSentToRemote = true;
            onSessionCloseRequested();
        }
    }

    @Override
    public void onMsrpDataReceived(String from, String to, byte[] data, DispositionType dispositionType, ContentType contentType) {
        // Packets are decoded as UTF-8 and classified by substring: the first packet with
        // "<version" goes to the handshake, any packet with "<close" goes to the close path, and
        // everything else is draw data.
        String liveSketchPacketData = new String(data, StandardCharsets.UTF_8);
        SLogger.dbg(TAG, mSlotId, "remote sketch data: " + liveSketchPacketData);

        if (!isVersionHandShakeCompleted && liveSketchPacketData.contains(VERSION_TAG)) {
            sendVersionInfoToClient(liveSketchPacketData);
            // The handshake is marked complete even if forwarding threw RemoteException, because
            // sendVersionInfoToClient catches it.
            isVersionHandShakeCompleted = true;
        } else if (liveSketchPacketData.contains(CLOSE_TAG)) {
            sendRemoteCloseTagLiveSketchData(liveSketchPacketData);
        } else {
            sendRemoteDrawData(liveSketchPacketData);
        }
    }

    @Override
    public void onMsrpFailed(MsrpErrorCode code, String reason) {
        // Failures and disconnects are only logged, and the session is not torn down.
        onMsrpConnectionFailed();
    }

    @Override
    public void onMsrpConnected() {
        onMsrpConnectionEstablished();
    }

    @Override
    public void onMsrpDisConnected() {
        onMsrpConnectionDisconnected();
    }

    @Override
    public void sendRinging() {
        mEnCallSession.sendRingingResponse();
    }

    void onMsrpConnectionDisconnected() {
        SLogger.dbg(TAG, mSlotId, "onMsrpConnectionDisconnected");
    }

    void onMsrpConnectionFailed() {
        SLogger.dbg(TAG, mSlotId, "onMsrpConnectionFailed");
    }

    private ContentType getContentTypeFromSessionType(EnrichCallSessionType encallSessionType) {
        if (encallSessionType == EnrichCallSessionType.SHARED_SKETCH)
            return ContentType.SHARED_SKETCH;
        if (encallSessionType == EnrichCallSessionType.SHARED_MAP) {
            return ContentType.SHARED_MAP;
        }
        // Any other type gives INVALID, which is then the content type for all data this instance
        // sends.
        return ContentType.INVALID;
    }

    private void setMsrpListener() {
        mEnCallSession.setMsrpListener(this);
    }

    @Override
    public long getSessionId() {
        return mEnCallSession.getSessionId();
    }

    @Override
    public int getSessionState() {
        return mEnCallSession.getState();
    }

    @Override
    public void setSessionListener(IEnCallSessionListener encallSessionListener) {
        mEnCallSessionListener = encallSessionListener;
        mEnCallSession.setEnCallSessionListener(mEnCallSessionListener);
    }

    @Override
    public void acceptLiveSketchInvitation() {
        SLogger.dbg(TAG, mSlotId, "accepting Shared Sketch invite for: " + mEnCallSession.getContact());
        // Accepting tears nothing down; the session stays registered until it is rejected,
        // cancelled or closed.
        mEnCallSession.acceptInvitation();
    }

    @Override
    public void rejectLiveSketchInvitation() {
        SLogger.dbg(TAG, mSlotId, "Cancelling Shared Sketch initiation towards: " + mEnCallSession.getContact());
        mEnCallSession.rejectInvitation();
        // Teardown happens right away, without the close tag exchange; cancelling below does the
        // same after terminating with an empty reason.
        tearDownSessions();
    }

    @Override
    public void cancelLiveSketchInitiation() {
        SLogger.dbg(TAG, mSlotId, "rejecting Shared Sketch invite for: " + mEnCallSession.getContact());
        mEnCallSession.terminateSession("");
        tearDownSessions();
    }

    @Override
    public void setVersionHandShakeHandler(IVersionHandShakeHandler versionHandShakeHandler) {
        mVersionHandShakeHandler = versionHandShakeHandler;
    }

    @Override
    public void onDraw(String pathData) {
        SLogger.dbg(TAG, mSlotId, "self.onDraw: " + pathData);
        // Throws IllegalStateException unless the session is connected, so strokes sent before
        // then reach the caller as an exception.
        checkSessionState();
        mEnCallSession.sendData(pathData.getBytes(), mLiveSketchContentType);
    }

    /**
     * Session state will be - STATE_CONNECTED, when self and remote both party are connected with each other.
     */
    private void checkSessionState() {
        if (EnCallSessionState.STATE_CONNECTED.getState() == mEnCallSession.getState()) return;
        throw new IllegalStateException("Session Connection not established");
    }

    @Override
    public void setRemoteDrawListener(IRemoteSketchListener remoteDrawListener) {
        mRemoteSketchListener = remoteDrawListener;
    }

    @Override
    public void saveLiveSketchImage(Bitmap bitmap) {
        // The tag comes from EnCallManager, for example "sharedsketch_42", and does not depend on
        // session state.
        EnCallFileHelper.saveLiveSketchImage(mEnCallManager.getEnCallSessionTag(mEnCallSession), bitmap);
    }

    @Override
    public void closeSession(String closeTGXml) {
        SLogger.dbg(TAG, mSlotId, "sending session close tag: " + closeTGXml);
        // There is no state check here; the id is kept so that onMsrpPacketTransferred can
        // recognise delivery of this exact packet.
        mCloseTagMessageId = mEnCallSession.sendData(closeTGXml.getBytes(), mLiveSketchContentType);
    }

    /**
     * Terminates the session once the close tag has been both sent to and received from the remote party.
     */
    private void onSessionCloseRequested() {
        SLogger.dbg(TAG, mSlotId, "isSessionCloseTagReceivedFromRemote: " + isSessionCloseTagReceivedFromRemote);
        SLogger.dbg(TAG, mSlotId, "isSessionCloseTagSentToRemote: " + isSessionCloseTagSentToRemote);
        // Either order finishes the close: if the remote close arrives first, the later transfer
        // confirmation terminates the session, and if delivery is confirmed first, the remote
        // close does.
        if (isSessionCloseTagReceivedFromRemote && isSessionCloseTagSentToRemote) {
            mEnCallSession.terminateSession("Terminated");
            tearDownSessions();
        }
    }

    private void tearDownSessions() {
        SLogger.dbg(TAG, mSlotId, "live sketch session terminated, mEnrichCallSessionType: " + mEnrichCallSessionType);
        // The live sketch manager drops its service and this instance first; then EnCallManager
        // removes the session, and removes the contact if no sessions remain.
        mLiveSketchManager.removeLiveSketchService(mEnCallContact, mEnCallSession);
        mLiveSketchManager.removeFromSessionsList(mEnCallContact, this);
        mEnCallManager.onSessionTerminated(mEnCallContact, mEnCallSession);
    }

    @Override
    public EnrichCallSession getEnrichCallSession() {
        return mEnCallSession;
    }

    public IEnCallSessionListener getEnCallSessionListener() {
        return mEnCallSessionListener;
    }

    private void setLogTag() {
        if (mEnrichCallSessionType == EnrichCallSessionType.SHARED_SKETCH) {
            TAG = "[GSMA][INSK]";
        } else if (mEnrichCallSessionType == EnrichCallSessionType.SHARED_MAP) {
            TAG = "[GSMA][INSP]";
        } else {
            TAG = "[GSMA][INCL]";
        }
    }

    private void sendVersionInfoToClient(String message) {
        SLogger.dbg(TAG, mSlotId, "sendVersionInfoToClient: " + message);
        try {
            // Needs setVersionHandShakeHandler to have been called, because a null handler throws
            // NullPointerException, which is not caught here.
            mVersionHandShakeHandler.onVersionXMLReceived(message);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void onMsrpConnectionEstablished() {
        SLogger.dbg(TAG, mSlotId, "onMsrpConnectionEstablished");
        // Only the initiating side sends its version XML on connect; the other side receives it
        // through onMsrpDataReceived.
        if (mDirection == RcsService.Direction.OUTGOING) {
            fetchAndSendVersionInfoToBParty();
        }
    }

    private void fetchAndSendVersionInfoToBParty() {
        SLogger.dbg(TAG, mSlotId, "fetchAndSendVersionInfoToBParty");
        try {
            String xmlString = mVersionHandShakeHandler.getVersionXMLDTD();
            SLogger.dbg(TAG, mSlotId, "Performing version Handshake with: " + xmlString);
            mEnCallSession.sendData(xmlString.getBytes(), mLiveSketchContentType);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void sendRemoteCloseTagLiveSketchData(String message) {
        try {
            mRemoteSketchListener.onCloseSession(message);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // The flag is set even if notifying the client failed, so the close exchange can still
        // finish.
        isSessionCloseTagReceivedFromRemote = true;
        onSessionCloseRequested();
    }

    private void sendRemoteDrawData(String message) {
        try {
            // Draw data is passed on unchanged and needs setRemoteDrawListener first; if a
            // RemoteException occurs it is printed and the packet is dropped.
            mRemoteSketchListener.onRemoteDraw(message);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
