/*
 * Carries UCE OPTIONS capability exchanges between callers and the OPTIONS network adaptor for one
 * SIM slot. The constructor gets the slot's adaptor, reads the user's own contact URI from the RCS
 * profile, and registers a NetworkListener under that URI. Each outgoing method records its
 * CmdStatus with addRequest, and optionally a callback, before passing it to the adaptor. Adaptor
 * events are matched back to that request by app session id and sent to the callback or to
 * mListener. The request is removed when it fails or is answered.
 */
package com.bravelin.rcsservice.uce;

import android.content.Context;

import com.bravelin.rcsservice.datamodels.types.uce.OptionsMessageType;
import com.bravelin.rcsservice.interfaces.network.adaptor.uce.IOptionsAdaptor;
import com.bravelin.rcsservice.interfaces.network.adaptor.uce.IOptionsNetworkListener;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.interfaces.uce.IOptionsConnection;
import com.bravelin.rcsservice.interfaces.uce.IOptionsConnectionListener;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;

/**
 * This class is defined Options Module
 */
public class OptionsConnection extends UceConnection implements IOptionsConnection {

    private final IOptionsAdaptor mAdaptor;
    /**
     * Placeholder kept when the profile gives no contact URI or is not ready; the network listener
     * is registered under whatever value this holds when the constructor ends.
     */
    private String mUri = "0";
    /**
     * Package-private so NetworkListener can read it directly; while null, events for requests
     * that have no callback are not delivered to anyone.
     */
    IOptionsConnectionListener mListener;

    public OptionsConnection(Context context, int handle, int slotId) {
        super(context, handle, slotId);
        mAdaptor = IOptionsAdaptor.getInstance(context, slotId);
        mAdaptor.setContext(context);
        // If the profile throws RcsProfileIllegalStateException, mUri stays "0" and construction
        // still goes on to register the listener.
        try {
            mUri = IRcsProfileManager.getInstance(
                    mContext, mSlotId).getProfile().getUserCapabilityServiceRule().getMyContactUri();
            if (mUri == null) {
                mUri = "0";
            }
            SLogger.dbg("[UCE#]", mSlotId, "OptionsConnection slotId: " + slotId + ", uri: " + mUri);
        } catch (RcsProfileIllegalStateException e) {
            SLogger.dbg("[UCE#]", mSlotId, "RcsProfile is not ready");
        }
        // Registration is keyed by the URI at this moment; a later setUri does not re-register, so
        // events stay tied to this value.
        mAdaptor.addOptionsNetworkListener(mUri, new NetworkListener(this, mSlotId));
    }

    @Override
    public void destroy() {
        SLogger.dbg("[UCE#]", mSlotId, "destroy");
    }

    @Override
    public void respondWithUserCapability(
            CmdStatus cmdStatus, UserOptionsCapabilityInfo capInfo) {
        SLogger.dbg("[UCE#]", mSlotId, "respondWithUserCapability RequestId: " +
                cmdStatus.getRequestId() + ", cap: 0x " +
                Long.toHexString(capInfo.getCapability()), LoggerTopic.MODULE);
        // The request is recorded before sending so that status or response events arriving for it
        // can be matched by app session id in translateCmdStatus.
        addRequest(cmdStatus);
        mAdaptor.sendOptionsWithUserCapability(cmdStatus, capInfo);

    }

    @Override
    public void respondWithError(
            CmdStatus cmdStatus, String reqContactUri, int responseCode, String reason) {
        SLogger.dbg("[UCE#]", mSlotId, "respondWithUserCapability RequestId: " +
                cmdStatus.getRequestId() + " remote URI:" + reqContactUri + " Response Code:"
                + responseCode + " Reason:" + reason, LoggerTopic.MODULE);
        addRequest(cmdStatus);
        mAdaptor.sendOptionsErrorResponse(cmdStatus, reqContactUri, responseCode, reason);
    }

    @Override
    public void requestContactCapability(CmdStatus cmdStatus,
                                         UserOptionsCapabilityInfo remoteCapInfo) {
        // Recorded before the send, as in respondWithUserCapability, so the adaptor's events can
        // find this request.
        addRequest(cmdStatus);
        SLogger.dbg("[UCE#]", mSlotId, "requestContactCapability, uri: " +
                remoteCapInfo.getUri() + ", cap: 0x" +
                Long.toHexString(remoteCapInfo.getCapability()), LoggerTopic.MODULE);
        mAdaptor.sendOptionsWithUserCapability(cmdStatus, remoteCapInfo);
    }

    @Override
    public void requestContactCapability(CmdStatus cmdStatus,
                                         UserOptionsCapabilityInfo info, UceOptionsResponseCallback cb) {
        // The callback is stored before delegating, so it is in place before the request is sent
        // and any event for it is routed here rather than to mListener.
        addCallback(cmdStatus, cb);
        requestContactCapability(cmdStatus, info);
    }

    @Override
    public void setListener(IOptionsConnectionListener listener) {
        SLogger.dbg("[UCE#]", mSlotId, "setListener: " + listener);
        mListener = listener;
    }

    @Override
    public String getUri() {
        return mUri;
    }

    @Override
    public void setUri(String contact) {
        // Logs the previous URI, since the field is overwritten only on the next line.
        SLogger.dbg("[UCE#]", mSlotId, "setUri Uri: " + mUri);
        // Only the stored value changes; the adaptor listener added in the constructor keeps its
        // original URI.
        mUri = contact;
    }

    /**
     * Receives the OPTIONS adaptor's events for this connection: the status of an OPTIONS sent,
     * the answer to our OPTIONS, and an OPTIONS from a remote party. An event for a request that
     * was sent with a callback goes to that callback; any other goes to mListener.
     */
    static class NetworkListener implements IOptionsNetworkListener {
        private final OptionsConnection mConnection;
        private final int mSlotId;

        NetworkListener(OptionsConnection connection, int slotId) {
            mConnection = connection;
            mSlotId = slotId;
        }

        /**
         * A request that failed gets no answer: it is dropped with its callback.
         */
        @Override
        public void onCmdStatusChanged(CmdStatus cmdStatus, String remoteUri) {
            // Swaps in the stored request when one matches, so the callback lookup and removal
            // below use the same object that addRequest stored.
            CmdStatus request = translateCmdStatus(cmdStatus);
            SLogger.dbg("[UCE#]", mSlotId, "onCmdStatusChanged, remoteUri: " + remoteUri + ", CmdStatus: " + request);
            UceCallbackBase callback = mConnection.getCallback(request);
            if (callback != null) {
                callback.onCmdStatusChanged(mConnection.getListenerValidator(), request, remoteUri);
            } else if (mConnection.mListener != null) {
                mConnection.mListener.onCmdStatusChanged(mConnection.getListenerValidator(), request, remoteUri);
            }
            // A SUCCESS status keeps the request and callback pending until
            // onOptionsResponseReceived; any other status ends the request here, because no answer
            // is expected.
            if (request.getStatus() != CmdStatus.StatusCode.SUCCESS) {
                mConnection.removeCallback(request);
                mConnection.removeRequest(request);
            }
        }

        /**
         * The answer ends the request: its callback and the request are removed after delivery.
         */
        @Override
        public void onOptionsResponseReceived(CmdStatus cmdStatus, String remoteUri, String myUri,
                OptionsMessageType type, long capability, String sdpBody, int responseCode, String reason) {
            CmdStatus request = translateCmdStatus(cmdStatus);
            SLogger.dbg("[UCE#]", mSlotId, "onOptionsResponseReceived, remoteUri: " + remoteUri + ", code: " + responseCode
                    + ", cap: 0x" + Long.toHexString(capability), LoggerTopic.MODULE);
            // Wraps the remote party's URI, message type and capability bits, plus the SDP body,
            // into one object for the receiver.
            UserOptionsCapabilityInfo capInfo = new UserOptionsCapabilityInfo(remoteUri, type, capability);
            capInfo.setSdpBody(sdpBody);
            // A per-request callback takes precedence over the listener; if neither exists the
            // answer is dropped, but the cleanup below still runs.
            UceCallbackBase callback = mConnection.getCallback(request);
            if (callback != null) {
                callback.onOptionsResponse(request, capInfo, responseCode, reason);
            } else if (mConnection.mListener != null) {
                mConnection.mListener.onOptionsResponse(request, capInfo, responseCode, reason);
            }
            mConnection.removeCallback(request);
            mConnection.removeRequest(request);
        }

        @Override
        public void onOptionsIncomingCapabilityQueryReceived(CmdStatus cmdStatus, String remoteUri, String myUri,
                OptionsMessageType type, long capability, String sdpBody) {
            SLogger.dbg("[UCE#]", mSlotId, "onOptionsIncomingCapabilityQueryReceived, remoteUri: " + remoteUri
                    + ", cap: 0x" + Long.toHexString(capability), LoggerTopic.MODULE);
            UserOptionsCapabilityInfo capInfo = new UserOptionsCapabilityInfo(remoteUri, type, capability);
            capInfo.setSdpBody(sdpBody);
            // Incoming queries do not belong to any request this connection sent, so they go only
            // to mListener and keep their own CmdStatus.
            if (mConnection.mListener != null) {
                mConnection.mListener.onOptionsIncomingRequestReceived(mConnection.getListenerValidator(), cmdStatus, remoteUri, capInfo);
            }
        }

        /**
         * Our own requests are found by app session id and take the status reported; an event
         * for no registered request keeps its own CmdStatus.
         */
        private CmdStatus translateCmdStatus(CmdStatus cmdStatus) {
            // Looks up the request that addRequest stored under this event's app session id.
            CmdStatus request = mConnection.getRequest(cmdStatus.getAppSessionId());
            if (request == null) {
                return cmdStatus;
            }
            // Mutates the stored request, so later lookups for the same session id see the latest
            // reported status.
            request.setStatus(cmdStatus.getStatus());
            return request;
        }
    }
}
