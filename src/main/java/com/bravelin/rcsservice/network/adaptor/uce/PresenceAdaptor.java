/*
 * Carries presence PUBLISH and SUBSCRIBE traffic for one SIM slot between the UCE layer and the
 * modem's RIL interface. The send methods fill a RIL request from a CmdStatus and its info object
 * and pass it to mNetwork. The request-level reply comes back through a consumer set on that
 * request. The network's real answer arrives later as an unsolicited indication, handled by the
 * handlers that initListener registers. Each handler resolves its IPresenceNetworkListener through
 * getPresenceNetworkListener, drops the event if none is found, and reports the command status
 * before any SIP or result data.
 */
package com.bravelin.rcsservice.network.adaptor.uce;

import android.content.Context;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.OemRilConstants.Status;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsIndRsmId;
import com.bravelin.rcsservice.interfaces.network.adaptor.uce.IPresenceAdaptor;
import com.bravelin.rcsservice.interfaces.network.adaptor.uce.IPresenceNetworkListener;
import com.bravelin.rcsservice.interfaces.uce.IPresenceConnection;
import com.bravelin.rcsservice.interfaces.uce.IUceConnection;
import com.bravelin.rcsservice.interfaces.uce.IUceConnectionManager;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.network.adaptor.RcsRilHelper.AmfFlag;
import com.bravelin.rcsservice.uce.CmdStatus;
import com.bravelin.rcsservice.uce.CmdStatus.StatusCode;
import com.bravelin.rcsservice.uce.PublicationInfo;
import com.bravelin.rcsservice.uce.SipResponse;
import com.bravelin.rcsservice.uce.Subscriber.OpType;
import com.bravelin.rcsservice.uce.Subscriber.State;
import com.bravelin.rcsservice.uce.Subscriber.TerminateReason;
import com.bravelin.rcsservice.uce.SubscriptionInfo;
import com.bravelin.rcsservice.uce.SubscriptionInfo.ContentType;

import java.util.Hashtable;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.OemRilConstants;
import com.bravelin.rcsservice.network.adaptor.RcsRilHelper;
import com.bravelin.rcsservice.uce.PublisherDefault;
import com.bravelin.rcsservice.uce.Subscriber;

public class PresenceAdaptor extends UceAdaptor implements IPresenceAdaptor {

    /**
     * Maps a connection id to the listener for that connection's results. It is read with the id
     * of the connection bound to a request, so entries only reach events when keyed by that id. As
     * a Hashtable it throws NullPointerException on a null listener.
     */
    private final Hashtable mPresenceNetworkListeners = new Hashtable();

    public PresenceAdaptor(Context context, int slotId) {
        super(context, slotId);
    }

    /**
     * Registers one handler per presence indication type in the inherited mRcsUnsolList, keyed by
     * indication id. Each lambda captures its own indication object, so the handler reads the
     * fields that object parsed.
     */
    @Override
    protected void initListener() {
        RilIndPresenceEabPidfProfileSet rilIndPresenceEabPidfProfileSet =
                new RilIndPresenceEabPidfProfileSet(mContext, mSlotId, 1);
        rilIndPresenceEabPidfProfileSet
                .setResultConsumer(response ->
                        handleRilIndPresenceEabPidfProfileSet(rilIndPresenceEabPidfProfileSet, response));
        mRcsUnsolList.put(RcsIndRsmId.SIT_RCS_IND_EAB_PIDF_PROFILE_SET_RSP, rilIndPresenceEabPidfProfileSet);

        RilIndPresenceEabSubscribe rilIndPresenceEabSubscribe =
                new RilIndPresenceEabSubscribe(mContext, mSlotId, 1);
        rilIndPresenceEabSubscribe
                .setResultConsumer(response ->
                        handleRilIndPresenceEabSubscribe(rilIndPresenceEabSubscribe, response));
        mRcsUnsolList.put(RcsIndRsmId.SIT_RCS_IND_EAB_PRESENCE_SUBSCRIBE_RSP, rilIndPresenceEabSubscribe);

        RilIndPresenceEabNotifyMT rilIndPresenceEabNotifyMT =
                new RilIndPresenceEabNotifyMT(mContext, mSlotId, 1);
        rilIndPresenceEabNotifyMT
                .setResultConsumer(response ->
                        handleRilIndPresenceEabNotifyMT(rilIndPresenceEabNotifyMT, response));
        mRcsUnsolList.put(RcsIndRsmId.SIT_RCS_IND_EAB_PRESENCE_NOTIFY_MT, rilIndPresenceEabNotifyMT);
    }

    /* package private */ void handleRilIndPresenceEabNotifyMT
            (RilIndPresenceEabNotifyMT rilInd, OemRilConstants.Status response) {
        // The indication is itself the network result, so the command status is always SUCCESS and
        // the RIL status argument is only logged. The listener gets onCmdStatusChanged first, then
        // onNotifyReceived with the same CmdStatus.
        SLogger.dbg("[NETW]", mSlotId, "handleRilIndPresenceEabNotifyMT, Ril status: " + " " + response);

        CmdStatus cmdStatus = CmdStatus.createSubscribeCommand(mSlotId, rilInd.getAppSessionId());
        cmdStatus.setStatus(CmdStatus.StatusCode.SUCCESS);

        IPresenceNetworkListener presenceNetworkListener =
                getPresenceNetworkListener(rilInd.getAppSessionId());
        if (presenceNetworkListener == null) {
            SLogger.dbg("[NETW]", mSlotId, "Network listener does not exist. Return.");
            return;
        }
        presenceNetworkListener.onCmdStatusChanged(cmdStatus);

        SubscriptionInfo info = new SubscriptionInfo();
        info.setOpType(Subscriber.OpType.getEnumByValue(rilInd.getType()));
        // Any non-zero gzip value counts as compression support.
        info.setCompressFormatSupport(rilInd.getGZip() != 0);
        info.setContentType(SubscriptionInfo.ContentType.getEnumByValue(rilInd.getDataEncodeFlag()));
        info.setPayload(rilInd.getBody());
        info.setMultipartRelatedBoundary(rilInd.getMultipart());
        info.setDataFormat(rilInd.getDataFormat());
        Subscriber.State state = Subscriber.State.getEnumByValue(rilInd.getSubscriptionState());
        info.setState(state);
        // One RIL field means two things depending on state. For example, a value of 3600 becomes
        // the retry-after of a TERMINATED subscription, which also gets a terminate reason name.
        // For any other state the same 3600 becomes the expiry.
        if (state == Subscriber.State.TERMINATED) {
            info.setRetryAfter(rilInd.getSubscriptionExpiresOrTerminatedRetryAfter());
            info.setTerminatedReason(Subscriber.TerminateReason.getEnumByValue(
                    rilInd.getSubscriptionTerminateReason()).name());
        } else {
            info.setExpire(rilInd.getSubscriptionExpiresOrTerminatedRetryAfter());
        }

        presenceNetworkListener.onNotifyReceived(cmdStatus, info);
    }

    /* package private */ void handleRilIndPresenceEabSubscribe
            (RilIndPresenceEabSubscribe rilInd, OemRilConstants.Status response) {

        // Converts the RIL status with fromRilValue and reports it first. Only on SUCCESS is a
        // SipResponse built and passed to both onSipResponseReceived and
        // onSubscribeResultReceived. Any other status ends after the status callback.
        SLogger.dbg("[NETW]", mSlotId, "handleRilIndPresenceEabSubscribe, Ril status: " + " " + response);
        CmdStatus cmdStatus = CmdStatus.createSubscribeCommand(mSlotId, rilInd.getAppSessionId());
        cmdStatus.setStatus(CmdStatus.StatusCode.fromRilValue(rilInd.getStatus()));

        IPresenceNetworkListener presenceNetworkListener =
                getPresenceNetworkListener(rilInd.getAppSessionId());
        if (presenceNetworkListener == null) {
            SLogger.dbg("[NETW]", mSlotId, "Network listener does not exist. Return.");
            return;
        }
        presenceNetworkListener.onCmdStatusChanged(cmdStatus);

        if (cmdStatus.getStatus() == CmdStatus.StatusCode.SUCCESS) {
            SipResponse sipResp = new SipResponse();
            sipResp.setRequestId(rilInd.getAppSessionId());
            sipResp.setCode(rilInd.getRspCode());
            sipResp.setReasonPhrase(rilInd.getErrorCause());
            sipResp.setRetryAfter(rilInd.getRetryAfter());

            presenceNetworkListener.onSipResponseReceived(cmdStatus, sipResp);
            presenceNetworkListener.onSubscribeResultReceived(cmdStatus, sipResp, rilInd.getErrorText());
        } else {
            SLogger.dbg("[NETW]", mSlotId, "No response from NW.");
        }
    }

    /* package private */ void handleRilIndPresenceEabPidfProfileSet
            (RilIndPresenceEabPidfProfileSet rilInd, OemRilConstants.Status response) {

        // Besides SUCCESS, RETRY_INIT_PUBLISH also carries network data, so both go on to
        // onSipResponseReceived and then onPublishResultReceived. Other statuses stop after
        // onCmdStatusChanged.
        SLogger.dbg("[NETW]", mSlotId, "handleRilIndPresenceEabPidfProfileSet, Ril status: " + response);
        CmdStatus cmdStatus = CmdStatus.createPublishCommand(mSlotId, rilInd.getAppSessionId());
        cmdStatus.setStatus(CmdStatus.StatusCode.fromRilValue(rilInd.getStatus()));

        IPresenceNetworkListener presenceNetworkListener =
                getPresenceNetworkListener(rilInd.getAppSessionId());
        if (presenceNetworkListener == null) {
            SLogger.dbg("[NETW]", mSlotId, "Network listener does not exist. Return.");
            return;
        }
        presenceNetworkListener.onCmdStatusChanged(cmdStatus);

        if (cmdStatus.getStatus() == CmdStatus.StatusCode.SUCCESS ||
                cmdStatus.getStatus() == CmdStatus.StatusCode.RETRY_INIT_PUBLISH) {
            SipResponse sipResp = new SipResponse();
            sipResp.setRequestId(rilInd.getAppSessionId());
            sipResp.setCode(rilInd.getRspCode());
            sipResp.setReasonPhrase(rilInd.getErrorCause());
            sipResp.setRetryAfter(rilInd.getRetryAfter());
            // Unlike the subscribe path, publish replies also carry the SIP Reason header cause
            // and text.
            sipResp.setReasonHeaderCause(rilInd.getReasonHeaderCause());
            sipResp.setReasonHeaderText(rilInd.getReasonHeaderText());
            presenceNetworkListener.onSipResponseReceived(cmdStatus, sipResp);

            // The PublicationInfo bundles the returned etag and expiry with the same SipResponse
            // already delivered.
            PublicationInfo info = new PublicationInfo();
            info.setOpType(PublisherDefault.OpType.getEnumByValue(rilInd.getPublishMode()));
            info.setEtag(rilInd.getProfileEtag());
            info.setExpiration(rilInd.getExpireHeader());
            info.setSipResp(sipResp);
            presenceNetworkListener.onPublishResultReceived(cmdStatus, info);
        } else {
            SLogger.dbg("[NETW]", mSlotId, "Command error. No need to handle network response.");
        }
    }

    @Override
    public void onConnected() {
        SLogger.dbg("[NETW]", mSlotId, "On Connected in PresenceAdaptor");
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void sendPublish(final CmdStatus cmdStatus, final PublicationInfo info, byte[] body) {
        SLogger.dbg("[NETW]", mSlotId, "sendPublish");
        // The app session id is the request id masked with 0x7fff so it fits a non-negative short.
        // For example, 40000 (0x9C40) is sent as 7232 (0x1C40). That masked value is what later
        // replies carry back and use for listener lookup.
        RilReqPresenceEabPidfProfileSet reqMsg =
                new RilReqPresenceEabPidfProfileSet(mSlotId, this.getLooper(), 0);
        // This consumer sees only the RIL's reply to the request itself. The network's answer
        // comes as the profile-set indication.
        reqMsg.setResponseConsumer(status -> handleRilReqPresenceEabPidfProfileSet(reqMsg, status));

        reqMsg.setAppSessionID((short) (cmdStatus.getRequestId() & 0x7fff));
        reqMsg.setAMF_Flag(RcsRilHelper.AmfFlag.SINGLE_FRAME);
        reqMsg.setPublishMode((byte) info.getOpType().getValue());
        reqMsg.setProfileEtag(info.getEtag());
        reqMsg.setPidf(body);
        reqMsg.setGZip((byte) (info.isCompressingRequired() ? 1 : 0));

        // Without delegate capabilities, the full capability bits are sent and the delegate field
        // is zero. Both branches need getCapInfo() to be non-null.
        if (info.getDelegateCapInfo() == null) {
            SLogger.dbg("[NETW]", mSlotId, "Invalid DelegateCapInfo");
            reqMsg.setCapability(info.getCapInfo().getBitCapInfo());
            reqMsg.setDelegateCapability(0L);
        } else {
            // Subtracting cap & delegate clears the delegated bits from the own capabilities, so
            // each bit is sent in only one field. For example, cap 11 (1011b) with delegate 6
            // (0110b) gives 11 - 2 = 9 (1001b).
            reqMsg.setCapability(info.getCapInfo().getBitCapInfo()
                    - (info.getCapInfo().getBitCapInfo()
                    & info.getDelegateCapInfo().getBitCapInfo()));
            reqMsg.setDelegateCapability(info.getDelegateCapInfo().getBitCapInfo());
        }

        mNetwork.sendRequest(reqMsg);
    }

    /* package private */ void handleRilReqPresenceEabPidfProfileSet(final RilReqPresenceEabPidfProfileSet reqMsg,
                                                                     OemRilConstants.Status status) {
        SLogger.dbg("[NETW]", mSlotId, "handleRilReqPresenceEabPidfProfileSet " + status);
        int sessionId = reqMsg.getAppSessionId();
        CmdStatus cmdStatus = CmdStatus.createPublishCommand(mSlotId, sessionId);
        // Maps the status stored on the request with getEnumByValue, whereas the indication
        // handlers use fromRilValue. Only onCmdStatusChanged is called.
        cmdStatus.setStatus(CmdStatus.StatusCode.getEnumByValue(reqMsg.getStatus()));
        IPresenceNetworkListener presenceNetworkListener = getPresenceNetworkListener(sessionId);
        if (presenceNetworkListener == null) {
            SLogger.dbg("[NETW]", mSlotId, "Network listener does not exist. Return.");
            return;
        }

        presenceNetworkListener.onCmdStatusChanged(cmdStatus);
    }

    @Override
    public void sendSubscribe(final CmdStatus cmdStatus, final SubscriptionInfo info) {
        SLogger.dbg("[NETW]", mSlotId, "sendSubscribe");
        RilReqPresenceEabSubscribe reqMsg =
                new RilReqPresenceEabSubscribe(mSlotId, this.getLooper(), 0);
        reqMsg.setResponseConsumer(status -> handleRilReqPresenceEabSubscribe(reqMsg, status));

        // Session id masking works as in sendPublish.
        reqMsg.setAppSessionID((short) (cmdStatus.getRequestId() & 0x7fff));
        reqMsg.setAMF_Flag(RcsRilHelper.AmfFlag.SINGLE_FRAME);
        reqMsg.setType((byte) info.getOpType().getValue());
        reqMsg.setDataEncodeFlag((byte) info.getContentType().getValue());
        // The payload length is narrowed to short, so it holds as given only up to 32767 bytes. A
        // null payload throws NullPointerException here.
        reqMsg.setBodyLen((short) info.getPayload().length);
        reqMsg.setBody(info.getPayload());
        reqMsg.setGZip((byte) (info.isCompressFormatSupport() ? 1 : 0));

        mNetwork.sendRequest(reqMsg);
    }

    @Override
    public void sendListSubscribe(final CmdStatus cmdStatus, final SubscriptionInfo info) {
        SLogger.dbg("[NETW]", mSlotId, "sendListSubscribe");
        // The request is filled exactly as in sendSubscribe and answered by the same handler; only
        // the contents of info differ between the two calls.
        RilReqPresenceEabSubscribe reqMsg =
                new RilReqPresenceEabSubscribe(mSlotId, this.getLooper(), 0);
        reqMsg.setResponseConsumer(status -> handleRilReqPresenceEabSubscribe(reqMsg, status));

        reqMsg.setAppSessionID((short) (cmdStatus.getRequestId() & 0x7fff));
        reqMsg.setAMF_Flag(RcsRilHelper.AmfFlag.SINGLE_FRAME);
        reqMsg.setType((byte) info.getOpType().getValue());
        reqMsg.setDataEncodeFlag((byte) info.getContentType().getValue());
        reqMsg.setBodyLen((short) info.getPayload().length);
        reqMsg.setBody(info.getPayload());
        reqMsg.setGZip((byte) (info.isCompressFormatSupport() ? 1 : 0));

        mNetwork.sendRequest(reqMsg);
    }

    /* package private */ void handleRilReqPresenceEabSubscribe
            (final RilReqPresenceEabSubscribe reqMsg, OemRilConstants.Status status) {

        // Request-level counterpart of handleRilIndPresenceEabSubscribe: it reports only the
        // status the RIL attached to the request.
        SLogger.dbg("[NETW]", mSlotId, "handleRilReqPresenceEabSubscribe " + status);
        int sessionId = reqMsg.getAppSessionId();
        CmdStatus cmdStatus = CmdStatus.createSubscribeCommand(mSlotId, sessionId);
        cmdStatus.setStatus(CmdStatus.StatusCode.getEnumByValue(reqMsg.getStatus()));

        IPresenceNetworkListener presenceNetworkListener = getPresenceNetworkListener(sessionId);
        if (presenceNetworkListener == null) {
            SLogger.dbg("[NETW]", mSlotId, "Network listener does not exist. Return.");
            return;
        }
        presenceNetworkListener.onCmdStatusChanged(cmdStatus);
    }

    @Override
    public void sendNotifyResult(final CmdStatus cmdStatus, boolean notifyResult) {
        SLogger.dbg("[NETW]", mSlotId, "sendNotifyResult");
        // Acknowledges a received NOTIFY with status byte 1 for true and 0 for false. Its reply is
        // only logged and no listener is told.
        RilReqPresenceEabNotifyStatus reqMsg =
                new RilReqPresenceEabNotifyStatus(mSlotId, this.getLooper(), 0);

        reqMsg.setResponseConsumer(status -> SLogger.dbg("[NETW]", mSlotId, "RilReqPresenceEabNotifyStatus " + status));

        reqMsg.setAppSessionID((short) (cmdStatus.getRequestId() & 0x7fff));
        reqMsg.setAMF_Flag(RcsRilHelper.AmfFlag.SINGLE_FRAME);
        reqMsg.setStatus((byte) (notifyResult ? 1 : 0));

        mNetwork.sendRequest(reqMsg);
    }

    @Override
    public void addPresenceNetworkListener(int appSessionId, IPresenceNetworkListener presenceNetworkListener) {
        SLogger.dbg("[NETW]", mSlotId, "addPresenceNetworkListener, sessionId: " + appSessionId
                + ", listener: " + presenceNetworkListener);
        // A second call with the same id replaces the earlier listener.
        mPresenceNetworkListeners.put(appSessionId, presenceNetworkListener);
    }

    @Override
    public void removePresenceNetworkListener(int appSessionId) {
        mPresenceNetworkListeners.remove(appSessionId);
    }

    @Override
    public IPresenceNetworkListener getPresenceNetworkListener(int appSessionId) {
        // Resolves the listener in two steps: the slot's IUceConnectionManager finds the
        // connection bound to this request id, and that connection's id is the map key. Returns
        // null if no connection is bound or no listener is registered. A bound connection that is
        // not an IPresenceConnection makes the cast throw ClassCastException.
        SLogger.dbg("[NETW]", mSlotId, "getPresenceNetworkListener, linking to appSessionId: " + appSessionId);

        IUceConnection uceConnection = (IPresenceConnection) IUceConnectionManager.getsInstance(mContext, mSlotId)
                .getConnectionBoundRequest(appSessionId);
        if (uceConnection != null) {
            return (IPresenceNetworkListener) mPresenceNetworkListeners.get(uceConnection.getId());
        }

        return null;
    }
}
