/*
 * Connects the enriched-calling layer to the radio interface layer for one SIM slot. Outgoing
 * operations become request messages sent through mNetwork, and the unsolicited indications
 * registered in initListener are decoded and passed to handler methods. Answers and indications
 * that belong to an existing session are routed by app session id to listeners held in two
 * Hashtables, so callers must register a listener through the add methods before the matching
 * response or indication arrives. The incoming call-composer and incoming enriched-call
 * indications do not use these tables; instead they create a new handler or session object.
 */
package com.bravelin.rcsservice.network.adaptor.enrichedcalling;

import android.content.Context;

import com.garvivan.services.rcs.contact.ContactId;
import com.bravelin.rcsservice.chat.signalling.sipresponse.SipResponseCode;
import com.bravelin.rcsservice.connection.msrp.MsrpSessionCpStatus;
import com.bravelin.rcsservice.connection.msrp.helper.MsrpInfo;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.OemRilConstants;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsIndRsmId;
import com.bravelin.rcsservice.enrichedcalling.callcomposer.CallComposerMtMmtelHandler;
import com.bravelin.rcsservice.enrichedcalling.enrichcallsession.EnrichCallSession;
import com.bravelin.rcsservice.enrichedcalling.enrichcallsession.EnrichCallSipResponse;
import com.bravelin.rcsservice.interfaces.enrichedcalling.IEnCallManager;
import com.bravelin.rcsservice.interfaces.enrichedcalling.callcomposer.ICallComposerMtMmtel;
import com.bravelin.rcsservice.interfaces.enrichedcalling.incall.ILiveSketchManager;
import com.bravelin.rcsservice.interfaces.network.adaptor.enrichedcalling.IEnrichedCallingAdaptor;
import com.bravelin.rcsservice.interfaces.network.adaptor.enrichedcalling.IMmtelCallComposer;
import com.bravelin.rcsservice.interfaces.network.adaptor.enrichedcalling.ISessionEnrichCallListener;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.network.adaptor.RcsNetworkAdaptor.AdaptorChannel;
import com.bravelin.rcsservice.network.adaptor.RcsRilHelper;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;

import java.util.Hashtable;

public class EnrichedCallingAdaptor extends AdaptorChannel implements IEnrichedCallingAdaptor {

    private static final String TAG = "[NETW]";
    /**
     * Maps an app session id to the enriched-call session listener that receives request
     * responses, MSRP status and termination indications. Entries are added and removed only
     * through the add and remove methods below, and a second put under the same id replaces the
     * earlier listener.
     */
    private final Hashtable<Integer, ISessionEnrichCallListener> mSessionEnrichCallListeners = new Hashtable<>();
    /**
     * Maps an app session id to the call-composer listener. Only handleRilReqCallComposerMmtel
     * reads it, to deliver the response to sendMmtelCallComposer.
     */
    private final Hashtable<Integer, IMmtelCallComposer> mMmtelCallComposerListeners = new Hashtable<>();

    public EnrichedCallingAdaptor(Context context, int slotIndex) {
        super(context, slotIndex);
    }


    @Override
    protected void initListener() {
        SLogger.dbg(TAG, mSlotId, "initListener");

        RilIndCallComposerMmtelMt rilIndCallComposerMmtelMt = new RilIndCallComposerMmtelMt(mContext, mSlotId);
        rilIndCallComposerMmtelMt.setResultConsumer(status -> handleRilIndCallComposerMmtelMt(rilIndCallComposerMmtelMt, status));
        mRcsUnsolList.put(RcsIndRsmId.SIT_RCS_IND_CALL_COMPOSER_MMTEL_MT, rilIndCallComposerMmtelMt);

        RilIndEnrichCallRsp rilIndEnrichCallRsp = new RilIndEnrichCallRsp(mContext, mSlotId);
        rilIndEnrichCallRsp.setResultConsumer(status -> handleRilIndEnrichCallRsp(rilIndEnrichCallRsp, status));
        mRcsUnsolList.put(RcsIndRsmId.SIT_RCS_IND_ENRICH_CALL_RSP, rilIndEnrichCallRsp);

        RilIndEnrichCallMt rilIndEnrichCallMt = new RilIndEnrichCallMt(mContext, mSlotId);
        rilIndEnrichCallMt.setResultConsumer(status -> handleRilIndEnrichCallMt(rilIndEnrichCallMt, status));
        mRcsUnsolList.put(RcsIndRsmId.SIT_RCS_IND_ENRICH_CALL_MT, rilIndEnrichCallMt);

        RilIndEnrichCallMsrpStatus rilIndEnrichCallMsrpStatus = new RilIndEnrichCallMsrpStatus(mContext, mSlotId);
        rilIndEnrichCallMsrpStatus.setResultConsumer(status -> handleRilIndEnrichCallMsrpStatus(rilIndEnrichCallMsrpStatus, status));
        mRcsUnsolList.put(RcsIndRsmId.SIT_RCS_IND_ENRICH_CALL_MSRP_STATUS, rilIndEnrichCallMsrpStatus);

        RilIndEnrichCallTermMt rilIndEnrichCallTermMt = new RilIndEnrichCallTermMt(mContext, mSlotId);
        rilIndEnrichCallTermMt.setResultConsumer(status -> handleRilIndEnrichCallTermMt(rilIndEnrichCallTermMt, status));
        mRcsUnsolList.put(RcsIndRsmId.SIT_RCS_IND_ENRICH_CALL_TERM_MT, rilIndEnrichCallTermMt);
    }

    /**
     * Does not use the listener tables: each indication creates a handler through
     * CallComposerMtMmtelHandler.init for the contact. The decoded picture info, importance,
     * organization flag, location and subject are then copied into it. Importance and organization
     * come from bits 0x01 and 0x02 of the indication's flag byte.
     */
    private void handleRilIndCallComposerMmtelMt(RilIndCallComposerMmtelMt ril, OemRilConstants.Status result) {
        SLogger.dbg(TAG, mSlotId, "handleRilIndCallComposerMmtelMt " + result);

        ContactId contactId = new ContactId(ril.getContact());
        ICallComposerMtMmtel callComposerIncome = CallComposerMtMmtelHandler.init(mContext, mSlotId, contactId);
        callComposerIncome.setImageFqdn(ril.getPictureInfo());
        callComposerIncome.setIsImportant(ril.isImportant());
        callComposerIncome.setIsOrganization(ril.isOrganization());
        callComposerIncome.setLocation(ril.getLocation());
        callComposerIncome.setSubject(ril.getSubject());
    }

    private void handleRilIndEnrichCallRsp(RilIndEnrichCallRsp ril, OemRilConstants.Status result) {
        SLogger.dbg(TAG, mSlotId, "handleRilIndEnrichCallRsp " + result);

        // The indication's app session id is looked up among those registered through
        // addSessionEnrichCallListeners; an id with no listener is ignored.
        ISessionEnrichCallListener sessionEnrichCallListener = getSessionEnrichCallListeners(ril.getAppSessionId());
        if (sessionEnrichCallListener == null) {
            SLogger.err(TAG, mSlotId, "handleRilIndEnrichCallRsp: no listener for " + ril.getAppSessionId());
            return;
        }
        // The constructor takes the SIP session status, response code, reason code, warning code
        // and reason text in that order. The MSRP info from the same indication is passed to the
        // listener alongside the response.
        EnrichCallSipResponse sipResponse = new EnrichCallSipResponse(ril.getSipSessionStatusErcRsp(),
                ril.getResponseCode(),
                ril.getReasonCode(),
                ril.getWarningCodeErcRsp(),
                ril.getReasonText());

        sessionEnrichCallListener.onIndEnrichCallRsp(sipResponse, ril.getMsrpInfo());
    }

    /**
     * Each incoming indication produces a fresh EnrichCallSession holding the session type, the
     * remote MSRP info and the app session id, which is then handed to the manager.
     */
    private void handleRilIndEnrichCallMt(RilIndEnrichCallMt ril, OemRilConstants.Status result) {
        SLogger.dbg(TAG, mSlotId, "handleRilIndEnrichCallMt " + result);

        ContactId contactId = new ContactId(ril.getContactId());

        try {
            // The manager is obtained together with the live sketch manager for the same slot. If
            // any step in this block throws RcsProfileIllegalStateException, the indication is
            // dropped with only a debug log, and onIncomingEnrichCallSession is not reached.
            IEnCallManager enrichCallManager = IEnCallManager.getInstance(mContext, mSlotId, ILiveSketchManager.getInstance(mContext, mSlotId));
            EnrichCallSession enrichCallSession = new EnrichCallSession(mContext, mSlotId, contactId);
            enrichCallSession.setIncomingEnrichCallSessionDetails(ril.getSessionType(), ril.getMsrpInfo(), ril.getAppSessionId());
            enrichCallManager.onIncomingEnrichCallSession(enrichCallSession);
        } catch (RcsProfileIllegalStateException e) {
            SLogger.dbg(TAG, mSlotId, "RcsProfile is not ready");
        }
    }

    private void handleRilIndEnrichCallTermMt(RilIndEnrichCallTermMt ril, OemRilConstants.Status result) {
        SLogger.dbg(TAG, mSlotId, "handleRilIndEnrichCallTermMt " + result);

        // Same rule as the response indication: with no listener registered under this app
        // session id, the indication is ignored.
        ISessionEnrichCallListener sessionEnrichCallListener = getSessionEnrichCallListeners(ril.getAppSessionId());
        if (sessionEnrichCallListener == null) {
            SLogger.err(TAG, mSlotId, "handleRilIndEnrichCallTermMt: no listener for " + ril.getAppSessionId());
            return;
        }
        sessionEnrichCallListener.onIndEnrichCallTermMt(ril.getStatusErcTermMt(),
                ril.getReasonCodeErcTermMt(),
                ril.getReasonTextErcTermMt());
    }

    private void handleRilIndEnrichCallMsrpStatus(RilIndEnrichCallMsrpStatus ril, OemRilConstants.Status result) {
        SLogger.dbg(TAG, mSlotId, "handleRilIndEnrichCallMsrpStatus " + result);

        ISessionEnrichCallListener sessionEnrichCallListener = getSessionEnrichCallListeners(ril.getAppSessionId());
        // The raw integer status is converted to an MsrpSessionCpStatus by getEnumByInt. The
        // result goes to the listener registered under the indication's app session id.
        sessionEnrichCallListener.onIndEnrichCallMsrpStatus(MsrpSessionCpStatus.getEnumByInt(ril.getStatus()));
    }

    @Override
    public void onConnected() {
        SLogger.dbg(TAG, mSlotId, " OnConnected in EnrichedCallingAdaptor");
    }

    @Override
    public void onDisconnected() {
        SLogger.dbg(TAG, mSlotId, " OnDisconnected in EnrichedCallingAdaptor");
    }

    @Override
    synchronized public void initEnrichCallSession(int appSessionId, byte sessionType, MsrpInfo localMsrpInfo, ContactId contactId, String sessionId) {
        SLogger.dbg(TAG, mSlotId, "initEnrichCallSession");

        RilReqEnrichCall message = new RilReqEnrichCall(mSlotId, getLooper());
        message.setResponseConsumer(status -> handleRilReqEnrichCall(message, status));

        message.setAppSessionID(appSessionId);
        message.setAMF_Flag(RcsRilHelper.AmfFlag.SINGLE_FRAME);
        message.setContactId(contactId);
        message.setMsrpInfo(localMsrpInfo);
        message.setSessionType(sessionType);
        message.setContributionId(sessionId);

        mNetwork.sendRequest(message);
    }

    private void handleRilReqEnrichCall(RilReqEnrichCall message, OemRilConstants.Status result) {
        SLogger.dbg(TAG, mSlotId, "handleRilReqEnrichCall: " + result);
        // The app session id is read back from the request message itself, so no extra state is
        // needed to link a response to its session.
        ISessionEnrichCallListener sessionEnrichCallListener = getSessionEnrichCallListeners(message.getAppSessionId());
        sessionEnrichCallListener.onReqEnrichCallRsp(message.getStatus());
    }

    @Override
    synchronized public void sendInviteResponse(int appSessionId, MsrpInfo localMsrpInfo, SipResponseCode responseCode) {
        SLogger.dbg(TAG, mSlotId, "sendInviteResponse");

        RilReqEnrichCallMtRsp message = new RilReqEnrichCallMtRsp(mSlotId, getLooper());
        message.setResponseConsumer((status -> SLogger.dbg(TAG, mSlotId, "RilReqEnrichCallMtRsp response " + status)));

        message.setAppSessionID(appSessionId);
        message.setAMF_Flag(RcsRilHelper.AmfFlag.SINGLE_FRAME);


        // When localMsrpInfo is null, neither the MSRP info nor the MSRP-enabled flag is set.
        // Otherwise the info is attached and the flag is set to 0x01.
        if (localMsrpInfo != null) {
            message.setMsrpInfo(localMsrpInfo);
            message.setMsrpEnabledFlag((byte) 0x01);
        }

        message.setResponseCode(responseCode);
        // The status is fixed at 1 whatever the response code is.
        message.setStatus(1);
        mNetwork.sendRequest(message);
    }

    @Override
    synchronized public void terminateEnrichCallSession(int appSessionId, String reasonText) {
        SLogger.dbg(TAG, mSlotId, "terminateEnrichCallSession");

        RilReqEnrichCallTerm message = new RilReqEnrichCallTerm(mSlotId, getLooper());
        message.setResponseConsumer((status -> SLogger.dbg(TAG, mSlotId, "RilReqEnrichCallTerm response " + status)));

        message.setAppSessionID(appSessionId);
        message.setAMF_Flag(RcsRilHelper.AmfFlag.SINGLE_FRAME);
        message.setStatus(1);
        message.setReasonCode(0);
        message.setReasonText(reasonText);

        mNetwork.sendRequest(message);
    }

    @Override
    public void sendEnrichCallMsrpStatus(int msrpStatus, int appSessionId) {
        SLogger.dbg(TAG, mSlotId, "sendMsrpSessionStatus");

        RilReqEnrichCallMsrpStatus message = new RilReqEnrichCallMsrpStatus(mSlotId, getLooper());
        message.setResponseConsumer(status -> handleRilReqEnrichCallMsrpStatus(message, status));

        message.setAppSessionID(appSessionId);
        message.setAMF_Flag(RcsRilHelper.AmfFlag.SINGLE_FRAME);
        message.setStatus(msrpStatus);

        mNetwork.sendRequest(message);
    }

    private void handleRilReqEnrichCallMsrpStatus(RilReqEnrichCallMsrpStatus message, OemRilConstants.Status result) {
        SLogger.dbg(TAG, mSlotId, "handleRilReqEnrichCallMsrpStatus " + result);
        ISessionEnrichCallListener sessionEnrichCallListener = getSessionEnrichCallListeners(message.getAppSessionId());
        // Passes the message's getStatus() value to the session listener's
        // onReqMsrpSessionStatusRsp.
        sessionEnrichCallListener.onReqMsrpSessionStatusRsp(message.getStatus());
    }

    @Override
    synchronized public void sendMmtelCallComposer(int appSessionId, String subject, String location, ContactId contactId, String RCSContentServFqdn, boolean isImportant) {
        SLogger.dbg(TAG, mSlotId, "sendMmtelCallComposer");

        RilReqCallComposerMmtel message = new RilReqCallComposerMmtel(mSlotId, getLooper());
        message.setResponseConsumer(status -> handleRilReqCallComposerMmtel(message, status));

        message.setSubject(subject);
        message.setAMF_Flag(RcsRilHelper.AmfFlag.SINGLE_FRAME);
        message.setAppSessionID(appSessionId);
        message.setLocation(location);
        message.setContactId(contactId.toString());
        message.setPictureInfo(RCSContentServFqdn);
        if (isImportant) {
            message.setImportance((byte) 1);
        } else {
            message.setImportance((byte) 0);
        }

        mNetwork.sendRequest(message);
    }

    private void handleRilReqCallComposerMmtel(RilReqCallComposerMmtel message, OemRilConstants.Status result) {
        SLogger.dbg(TAG, mSlotId, "handleRilReqCallComposerMmtel " + result);
        IMmtelCallComposer mmtelCallComposer = getMmtelCallComposerListeners(message.getAppSessionId());
        mmtelCallComposer.onReqCallComposerMmtelRsp(message.getStatus());
    }

    @Override
    public ISessionEnrichCallListener getSessionEnrichCallListeners(int sessionId) {
        SLogger.dbg(TAG, mSlotId, "getSessionEnrichCallListeners, sessionId: " + sessionId);
        return mSessionEnrichCallListeners.get(sessionId);
    }

    @Override
    public void addSessionEnrichCallListeners(int sessionId, ISessionEnrichCallListener sessionEnrichCallListener) {
        SLogger.dbg(TAG, mSlotId, "addSessionEnrichCallListeners, sessionId: " + sessionId + ", listener: " + sessionEnrichCallListener);
        mSessionEnrichCallListeners.put(sessionId, sessionEnrichCallListener);
    }

    @Override
    public void removeSessionEnrichCallListeners(int sessionId) {
        SLogger.dbg(TAG, mSlotId, "removeSessionEnrichCallListeners, sessionId: " + sessionId);
        if (mSessionEnrichCallListeners.get(sessionId) != null) {
            mSessionEnrichCallListeners.remove(sessionId);
        } else {
            SLogger.err(TAG, mSlotId, ((Integer) sessionId) + "Not mapped with mSessionEnrichCallListeners");
        }
    }

    @Override
    public IMmtelCallComposer getMmtelCallComposerListeners(int sessionId) {
        SLogger.dbg(TAG, mSlotId, "getMmtelCallComposerListeners, sessionId: " + sessionId);
        return mMmtelCallComposerListeners.get(sessionId);
    }

    @Override
    public void addMmtelCallComposerListeners(int sessionId, IMmtelCallComposer mmtelCallComposerListener) {
        SLogger.dbg(TAG, mSlotId, "addMmtelCallComposerListeners, sessionId: " + sessionId + ", listener: " + mmtelCallComposerListener);
        // Uses the same replace-on-duplicate rule as addSessionEnrichCallListeners.
        mMmtelCallComposerListeners.put(sessionId, mmtelCallComposerListener);
    }

    @Override
    public void removeMmtelCallComposerListeners(int sessionId) {
        SLogger.dbg(TAG, mSlotId, "removeMmtelCallComposerListeners, sessionId: " + sessionId);
        if (mMmtelCallComposerListeners.get(sessionId) != null) {
            mMmtelCallComposerListeners.remove(sessionId);
        } else {
            SLogger.err(TAG, mSlotId, ((Integer) sessionId) + "Not mapped with mMmtelCallComposerListeners ");
        }
    }
}
