/*
 * Connects OPTIONS capability exchange on the radio layer with per-URI network listeners. For
 * outgoing traffic, the two send methods build a RilReqEabOptionsCapability, pass it to mNetwork,
 * and route its completion through handleRilReqEabOptionsCapability to the listener for the
 * contact URI. For incoming traffic, initListener registers an indication handler under
 * SIT_RCS_IND_EAB_OPTIONS_CAPABILITY_RSP. That handler dispatches by message type to the listener
 * for the device's own contact URI. Listeners are kept in a table keyed by URI, and lookups fall
 * back to the first options connection's URI when no connection matches.
 */
package com.bravelin.rcsservice.network.adaptor.uce;

import android.content.Context;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.OemRilConstants;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsIndRsmId;
import com.bravelin.rcsservice.datamodels.types.uce.OptionsMessageType;
import com.bravelin.rcsservice.datamodels.types.uce.QueryType;
import com.bravelin.rcsservice.interfaces.network.adaptor.uce.IOptionsAdaptor;
import com.bravelin.rcsservice.interfaces.network.adaptor.uce.IOptionsNetworkListener;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.interfaces.uce.IOptionsConnection;
import com.bravelin.rcsservice.interfaces.uce.IUceConnectionManager;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.network.adaptor.RcsRilHelper.AmfFlag;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;
import com.bravelin.rcsservice.uce.CmdStatus;
import com.bravelin.rcsservice.uce.CmdStatus.StatusCode;
import com.bravelin.rcsservice.uce.UserOptionsCapabilityInfo;

import java.util.Hashtable;
import java.util.List;
import java.util.function.Consumer;

public class OptionsAdaptor extends UceAdaptor implements IOptionsAdaptor {

    /**
     * A raw table mapping URI strings to listeners, so values are cast on read. Hashtable rejects
     * null keys and values, so adding a listener with a null uri or listener throws
     * NullPointerException.
     */
    private final Hashtable mOptionsNetworkListeners = new Hashtable<>();

    public OptionsAdaptor(Context context, int slotId) {
        super(context, slotId);
        SLogger.dbg("[NETW]", mSlotId, "OptionsAdaptor");
    }

    @Override
    protected void initListener() {
        RilIndEabOptionsCapability ownUserCapabilityListener;
        ownUserCapabilityListener = new RilIndEabOptionsCapability(mContext, mSlotId, 1);
        // The consumer captures the indication object itself, so the handler can read the session
        // id, URIs and capability from the message that fired.
        ownUserCapabilityListener.setResultConsumer((Consumer<OemRilConstants.Status>) status -> handleRilIndEabOptionsCapability(ownUserCapabilityListener, status));
        mRcsUnsolList.put(RcsIndRsmId.SIT_RCS_IND_EAB_OPTIONS_CAPABILITY_RSP, ownUserCapabilityListener);
    }

    void handleRilIndEabOptionsCapability(RilIndEabOptionsCapability msg, OemRilConstants.Status status) {
        SLogger.dbg("[NETW]", mSlotId, "handleRilIndEabOptionsCapability "+status);
        try {
            // If the profile is not ready, RcsProfileIllegalStateException is caught at the end
            // and the indication is dropped with only a debug log.
            String myUri = IRcsProfileManager.getInstance(mContext, mSlotId).getProfile()
                    .getUserCapabilityServiceRule().getMyContactUri();
            // The "0" placeholder keeps the lookup key non-null, since getOptionsNetworkListener
            // calls compareTo on it.
            if(myUri == null) {
                myUri = "0";
            }
            SLogger.dbg("[NETW]", mSlotId,"myUri: "+myUri);
            // The listener is selected by the local URI, not the remote one. If nothing is
            // registered under the resolved URI, this is null and the calls below throw
            // NullPointerException.
            IOptionsNetworkListener optionsNetworkListener = getOptionsNetworkListener(myUri);
            CmdStatus command = CmdStatus.createOptionsResponseCommand(mSlotId, msg.getAppSessionId());
            command.setStatus(StatusCode.fromRilValue(msg.getStatus()));
            // The bit mask from the indication decides the branch, and only incoming requests and
            // incoming responses are forwarded.
            OptionsMessageType senderMessageType = OptionsMessageType.getIncomingMessageEnum(msg.getBitMask());
            switch (senderMessageType) {
                case INCOMING_REQUEST:
                    // Requests are forwarded without a response code or reason; only the response
                    // branch passes those on.
                    optionsNetworkListener.onOptionsIncomingCapabilityQueryReceived(
                            command, msg.getRemoteUri(), myUri, senderMessageType, msg.getCapability(), msg.getSDPBody());
                    break;

                case INCOMING_RESPONSE:
                    optionsNetworkListener.onOptionsResponseReceived(
                            command, msg.getRemoteUri(), myUri, senderMessageType, msg.getCapability(), msg.getSDPBody(),
                            msg.getResponseCode(), msg.getReason());
                    break;

                // Other message types are logged and dropped, so their command status never
                // reaches a listener.
                default:
                    SLogger.err("[NETW]", mSlotId,"onMessage: Not supporting incoming OptionsMessageType type");
                    break;
            }
        } catch (RcsProfileIllegalStateException e) {
            SLogger.dbg("[NETW]", mSlotId,"RcsProfile is not ready");
        }
    }

    /**
     * Sends an OPTIONS message carrying the user capability.
     * @param cmdStatus command status holding the session id
     * @param userCapabilityInfo UserOptionsCapabilityInfo
     */
    @Override
    public void sendOptionsWithUserCapability(CmdStatus cmdStatus, UserOptionsCapabilityInfo userCapabilityInfo) {
        SLogger.dbg("[NETW]", mSlotId, "sendOptionsCapability SessID: "+cmdStatus.getRequestId()+", cap: 0x"+Long.toHexString(userCapabilityInfo.getCapability()));
        Consumer<OemRilConstants.Status> resolver;
        RilReqEabOptionsCapability msg = new RilReqEabOptionsCapability(
                mSlotId, getLooper(), 0);
        // The request is captured by its own response consumer, so the handler can read back the
        // session id and contact it was sent with.
        resolver = status -> handleRilReqEabOptionsCapability(msg, status);
        msg.setResponseConsumer(resolver);

        msg.setAppSessionID((short)cmdStatus.getAppSessionId());
        msg.setAMF_Flag(AmfFlag.SINGLE_FRAME);
        msg.setBitMask((byte)userCapabilityInfo.getMessageType().getValue());
        msg.setQueryType((byte)userCapabilityInfo.getQueryType().getValue());
        msg.setUserCapability(userCapabilityInfo.getCapability());
        msg.setContact( userCapabilityInfo.getUri());
        // Capability sends always carry code 200 and an empty reason; error responses go through
        // sendOptionsErrorResponse instead.
        msg.setResponseCode((short)200);
        msg.setReason("");
        mNetwork.sendRequest(msg);
    }

    @Override
    public void sendOptionsErrorResponse(CmdStatus command,
                            String uri, int responseCode, String reason) {
        Consumer<OemRilConstants.Status> resolver;
        RilReqEabOptionsCapability msg = new RilReqEabOptionsCapability(
                mSlotId, getLooper(), 0);
        resolver = status -> handleRilReqEabOptionsCapability(msg, status);
        msg.setResponseConsumer(resolver);

        msg.setAppSessionID((short)command.getAppSessionId());
        msg.setAMF_Flag(AmfFlag.SINGLE_FRAME);
        // Marked as an outgoing response with an invalid query type and zero capability, so the
        // URI, code and reason are the only fields taken from the arguments.
        msg.setBitMask((byte) OptionsMessageType.OUTGOING_RESPONSE.getValue());
        msg.setQueryType((byte)QueryType.RCSSH_EABC_INVALID_QUERY_TYPE.getValue());
        msg.setUserCapability(0L);
        msg.setContact( uri);
        // The cast to short wraps values above 32767, so 40000 is sent as -25536.
        msg.setResponseCode((short)responseCode);
        msg.setReason(reason);
        mNetwork.sendRequest(msg);
    }

    void handleRilReqEabOptionsCapability(RilReqEabOptionsCapability msg, OemRilConstants.Status status) {
        SLogger.dbg("[NETW]", mSlotId,"handleRilReqEabOptionsCapability "+status);
        // This path creates a request command, while the indication path creates a response
        // command, both keyed by the session id echoed in the message.
        CmdStatus command = CmdStatus.createOptionsRequestCommand(mSlotId,msg.getAppSessionId());
        command.setStatus(StatusCode.fromRilValue(msg.getStatus()));
        String remoteUri = msg.getContact();
        // The completion is routed by the remote contact URI, with the same first-connection
        // fallback as incoming messages.
        getOptionsNetworkListener(remoteUri).onCmdStatusChanged(command, remoteUri);
    }

    @Override
    public void onConnected() {
        SLogger.dbg("[NETW]", mSlotId, " onConnected");
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void addOptionsNetworkListener(String uri, IOptionsNetworkListener optionsNetworkListener) {
        mOptionsNetworkListeners.put(uri, optionsNetworkListener);
        SLogger.dbg("[NETW]", mSlotId,
                "addOptionsNetworkListener, uri: "+uri+", listener: "+optionsNetworkListener
                        +", mOptionsNetworkListeners size: "+mOptionsNetworkListeners.size());
    }

    @Override
    public IOptionsNetworkListener getOptionsNetworkListener(String remoteUri) {
        SLogger.dbg("[NETW]", mSlotId,"getOptionsNetworkListener Uri: "+remoteUri);

        IUceConnectionManager connectionManager = IUceConnectionManager.getsInstance(mContext, mSlotId);
        // Falls back to the first connection's URI when no connection matches
        String lastUri = ((IOptionsConnection) connectionManager.getOptionsConnections().get(0)).getUri();
        List<IOptionsConnection> optionsConnectionList = connectionManager.getOptionsConnections();
        for(IOptionsConnection opt : optionsConnectionList) {
            SLogger.dbg("[NETW]", mSlotId,
                    "getOptionsNetworkListener, opt.getUri: " + opt.getUri());
            // The match is an exact, case-sensitive string comparison. With connections "sip:b"
            // then "sip:a", the URI "sip:a" resolves to itself, while "sip:c" falls back to
            // "sip:b".
            if (remoteUri.compareTo(opt.getUri()) == 0) {
                lastUri = remoteUri;
                break;
            }
        }
        SLogger.dbg("[NETW]", mSlotId,"getOptionsNetworkListener, linking to uri: "+lastUri);
        // This returns null when no listener was added under the resolved URI.
        return (IOptionsNetworkListener) mOptionsNetworkListeners.get(lastUri);
    }
}
