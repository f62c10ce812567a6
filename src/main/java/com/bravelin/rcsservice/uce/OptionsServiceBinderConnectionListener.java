/*
 * Handles OPTIONS callbacks for one SIM slot and keeps no state of its own: it reads and writes
 * the parent OptionsServiceBinder's pending-request map mRequestedCmds (keyed by request id), its
 * capability cache mUserCapabilityInfo and its listener collection mListeners. An incoming OPTIONS
 * query is recorded as pending under its request id with command id 4 and status 2, then handed to
 * the listener registered for its msgId, or answered directly when there is none or the listener
 * call fails. A response to our own query is cached, written to the capability table, removed from
 * the pending map and passed on to every listener and to the broadcast paths. onCmdStatusChanged
 * only checks a pending entry against the 4/2 pair the incoming path writes and logs any mismatch.
 */
package com.bravelin.rcsservice.uce;

import android.content.Context;
import android.os.RemoteException;

import com.bravelin.rcsservice.database.CapabilityTable;
import com.bravelin.rcsservice.gsma.capability.Capabilities;
import com.bravelin.rcsservice.gsma.capability.GsmaCapabilityListenerHandler;
import com.bravelin.rcsservice.interfaces.database.ICapabilityTable;
import com.bravelin.rcsservice.interfaces.enrichedcalling.capability.ICapabilityManager;
import com.bravelin.rcsservice.interfaces.gsma.capability.ICapabilityHelper;
import com.bravelin.rcsservice.interfaces.registration.IOptionsServiceInitializer;
import com.bravelin.rcsservice.interfaces.uce.IOptionsConnectionListener;
import com.bravelin.rcsservice.interfaces.uce.IUceConnection;
import com.bravelin.rcsservice.interfaces.uce.IUceConnectionManager;
import com.bravelin.rcsservice.log.SLogger;

/**
 * OptionsServiceBinder connection listener for OPTIONS callbacks.
 */

public class OptionsServiceBinderConnectionListener implements IOptionsConnectionListener {

    private static final String TAG = "[UCE#]";

    Context mContext;

    int mSlotId;

    /**
     * Owner of every map and listener collection used here, so two listeners built with the same
     * parent see each other's changes.
     */
    private final OptionsServiceBinder mParent;

    public OptionsServiceBinderConnectionListener(Context context, int slotId,
            OptionsServiceBinder parent) {
        mContext = context;
        mSlotId = slotId;
        mParent = parent;
    }

    @Override
    public void onCmdStatusChanged(long msgId, CmdStatus result, String reason) {
        int reqId = result.getRequestId();
        SLogger.dbg(TAG, mSlotId, "onCmdStatusChanged, mRequestId: " + reqId);

        // A null result means no pending entry for this request id, and the callback then does
        // nothing beyond the debug log.
        UserOptionsCapabilityInfo reqOptInfo = mParent.mRequestedCmds.get(reqId);
        if (reqOptInfo != null) {
            int optCmdId = reqOptInfo.getOptionsCmdStatus().getCmdId();
            // The status is checked only when the command id is 4; an entry stored by
            // onOptionsIncomingRequestReceived carries 4 and 2 and passes silently, while any
            // other pair logs exactly one error.
            if (optCmdId != 4) {
                SLogger.err(TAG, mSlotId,
                        "onCmdStatusChanged, mReqId: " + reqId + ", mismatch mOptCmdId: " + optCmdId);
            } else {
                int status = reqOptInfo.getOptionsCmdStatus().getStatus();
                if (status != 2) {
                    SLogger.err(TAG, mSlotId, "onCmdStatusChanged, mReqId: " + reqId
                            + ", mismatch status: " + status);
                }
            }
        }
    }

    @Override
    public void onOptionsResponse(CmdStatus result,
            UserOptionsCapabilityInfo optsCapInfo,
            int respCode, String respReason) {
        String fromUri = optsCapInfo.getUri();
        SLogger.dbg(TAG, mSlotId, "onOptionsReqResult fromUri: " + fromUri);

        if (fromUri != null) {
            // The number taken from the SIP URI is the key for the cache, the database row and
            // both broadcasts below, so all four refer to the same contact.
            String number = mParent.getNumberFromSipUri(fromUri);
            mParent.mUserCapabilityInfo.put(number, optsCapInfo);

            /* cache into DB */
            ICapabilityTable capTbl = ICapabilityTable.getInstance(mContext, mSlotId);
            capTbl.updateCapabilityDbRow(number,
                    optsCapInfo.getCapabilityBitCapInfo());
            // Online is true only for a 200 response; any other code, such as 404 or 480, marks
            // the contact offline.
            capTbl.updateSingleBooleanFieldWithPK(number, CapabilityTable.IS_ONLINE, respCode == 200);

            // The requester hears the answer: the listeners get the contact's capabilities with
            // the request's command id, and the new row goes out as CAPS_UPDATE and to the GSMA
            // capability listeners.
            UserOptionsCapabilityInfo requested = mParent.mRequestedCmds.get(result.getRequestId());
            mParent.mRequestedCmds.remove(result.getRequestId());
            OptionsSipResponse sipResponse = new OptionsSipResponse();
            sipResponse.setRequestId(result.getRequestId());
            sipResponse.setSipResponseCode(respCode);
            sipResponse.setReasonPhrase(respReason);
            if (requested != null) {
                sipResponse.getCmdId().setCmdId(requested.getOptionsCmdStatus().getCmdId());
            }
            // A RemoteException from one listener is printed and the loop continues, so the
            // remaining listeners still receive the response.
            for (int i = 0; i < mParent.mListeners.size(); i++) {
                try {
                    mParent.mListeners.valueAt(i).sipResponseReceived(fromUri, sipResponse,
                            optsCapInfo.getOptionsCapInfo());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            // Runs after the database writes above, so the intent and the GSMA listeners are built
            // from the updated row.
            ICapabilityHelper.getInstance(mContext, mSlotId).sendCapabilityViaIntent(number);
            GsmaCapabilityListenerHandler.getInstance(mSlotId).onCapabilitiesReceived(number,
                    (Capabilities) ICapabilityManager.getInstance(mContext, mSlotId).getCapabilities(number));
        } else {
            // With a null URI nothing is cached or written and the pending entry under this
            // request id stays in mRequestedCmds.
            SLogger.dbg(TAG, mSlotId, "onOptionsReqResult fromUri is null");
        }
    }

    @Override
    public void onOptionsIncomingRequestReceived(long msgId, CmdStatus result, String fromUri,
            UserOptionsCapabilityInfo optsCapInfo) {
        int reqSessId = result.getRequestId();
        SLogger.dbg(TAG, mSlotId, "onOptionsCapabilityQueryInquiryReceived validator: " + msgId
                + ", mReqSessId: " + reqSessId);

        // The caller's object is changed in place to the 4/2 pair before it is cached under its
        // own URI.
        optsCapInfo.getOptionsCmdStatus().setCmdId(4);
        optsCapInfo.getOptionsCmdStatus().setStatus(2);

        SLogger.dbg(TAG, mSlotId, "onOptionsCapabilityQueryInquiryReceived"
                + ", fromUri getReqType: " + optsCapInfo.getMessageType());

        // Unlike onOptionsResponse, entries here are keyed by URI rather than by number; when
        // getUri() equals fromUri, the lookup below returns this same object and it is updated in
        // place.
        mParent.mUserCapabilityInfo.put(optsCapInfo.getUri(), optsCapInfo);

        UserOptionsCapabilityInfo optsCap = mParent.mUserCapabilityInfo.get(fromUri);
        if (optsCap == null){
            optsCap = new UserOptionsCapabilityInfo(fromUri, optsCapInfo.getMessageType());
        }

        optsCap.setMessageType(optsCapInfo.getMessageType());
        optsCap.setSdpBody(optsCapInfo.getSdpBody());

        // A fresh status object is built with the 4/2 pair that onCmdStatusChanged expects for a
        // stored entry.
        OptionsCmdStatus cmdStatus = new OptionsCmdStatus();
        cmdStatus.setCmdId(4);
        cmdStatus.setStatus(2);

        optsCap.setOptionsCmdStatus(cmdStatus);
        // Stored under the request id so that a later onCmdStatusChanged or onOptionsResponse with
        // this id finds it.
        mParent.mRequestedCmds.put(reqSessId, optsCap);
        mParent.mUserCapabilityInfo.put(fromUri, optsCap);
        // Listeners are looked up by msgId. A RemoteException is printed and then answered
        // directly on the listener's own connection, which may have replaced the one of the
        // no-listener path.
        IOptionsProxyListener listener = mParent.mListeners.get(msgId);
        if (listener != null) {
            try {
                listener.incomingOptions(optsCap.getUri(), optsCap.getOptionsCapInfo(),
                        reqSessId);
            } catch (RemoteException e) {
                e.printStackTrace();
                IUceConnection connection = IUceConnectionManager.getsInstance(mContext, mSlotId)
                        .getConnectionListenerHandle(msgId);
                mParent.responseIncomingOptions(connection != null ? connection.getId()
                                : IOptionsServiceInitializer.getsInstance(mContext, mSlotId).getOptsHandle(),
                        reqSessId, 1, "OKAY", optsCap.getOptionsCapInfo(),
                        false);
            }
        } else {
            // No listener registered: answer the incoming OPTIONS directly
            mParent.responseIncomingOptions(IOptionsServiceInitializer.getsInstance(mContext, mSlotId)
                            .getOptsHandle(),
                    reqSessId, 1, "OKAY", optsCap.getOptionsCapInfo(),
                    false);
        }
    }

}
