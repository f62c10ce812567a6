/*
 * Tracks, for one SIM slot, whether the service registration carries capability bit 4096, and
 * stores the answer in the parent binder's shared mRegistered map keyed by slot id. When the bit
 * is set and the profile's default discovery value is 1, it derives a publish trigger type from
 * the current radio technology and pushes it to the listener of each presence connection. Before
 * the service goes down it may send an unpublish through the parent and tell listeners, then asks
 * the service proxy to reply to the unpreparing step. Connections whose remote side has died are
 * removed from the connection manager.
 */
package com.bravelin.rcsservice.uce;

import android.content.Context;
import android.os.DeadObjectException;
import android.os.RemoteException;

import com.bravelin.rcsservice.datamodels.types.provisioning.ProvisioningMessage;
import com.bravelin.rcsservice.datamodels.types.registration.RegistrationInfo;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.interfaces.proxy.IRcsServiceProxy;
import com.bravelin.rcsservice.interfaces.proxy.IRcsServiceProxyListener;
import com.bravelin.rcsservice.interfaces.registration.IRcsRegistration;
import com.bravelin.rcsservice.interfaces.registration.IRegistrarConnection;
import com.bravelin.rcsservice.interfaces.uce.IPresenceConnection;
import com.bravelin.rcsservice.interfaces.uce.IUceConnectionManager;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;

import java.util.List;
import java.util.Map;

/**
 * One instance serves one slot. Its own fields are set only in the constructor, and all mutable
 * state it touches lives in the parent binder or in per-slot singletons.
 */
class PresenceServiceBinderProxyListener implements IRcsServiceProxyListener {

    private final static String TAG = "[UCE#]";

    int mSlotId;

    Context mContext;

    /**
     * The binder whose mRegistered map, publish state, unpublish sender and validator-to-listener
     * lookup this class reads and writes.
     */
    private final PresenceServiceBinder mParent;

    public PresenceServiceBinderProxyListener(Context context, int slotId,
            PresenceServiceBinder parent) {

        mContext = context;
        mSlotId = slotId;
        mParent = parent;
    }

    @Override
    public void onServicePreparing(RegistrationInfo originalInfo) {

        // ignore. Do nothing
    }

    /**
     * Runs the same capability check as onNetworkInfoChanged, so both entry points leave
     * mRegistered and the publish trigger in the same state for a given registration.
     */
    @Override
    public void onServicePrepared(RegistrationInfo originalInfo) {

        SLogger.dbg(TAG, mSlotId, "ProxyListener : onServicePrepared, mSlotId: " + mSlotId);

        // The flag stored here is what onServiceUnpreparing later reads to decide whether an
        // unpublish may be needed and how long to delay its reply.
        if (originalInfo.isCapable(4096L)) {
            mParent.mRegistered.put(mSlotId, true);

            try {
                IRcsProfileManager profileManager = IRcsProfileManager.getInstance(mContext,
                        mSlotId);
                // Only a default discovery value of 1 leads to a publish trigger. Any other value
                // is logged as the options type and nothing is sent, though the slot stays marked
                // registered.
                int rcsVersionType = profileManager.getProfile().getUserCapabilityServiceRule()
                        .getDefaultDiscValue();
                if (rcsVersionType == 1) {
                    notifyPublishTriggering();
                } else {
                    SLogger.dbg(TAG, mSlotId, "ProxyListener : onServicePrepared, ignored. "
                            + "Options Type");
                }
            } catch (RcsProfileIllegalStateException e) {
                // The registered flag has already been set to true, so only the trigger is skipped
                // when the profile isn't ready.
                SLogger.dbg(TAG, mSlotId, "RcsProfile is not ready");
            }
        } else {
            mParent.mRegistered.put(mSlotId, false);
        }
    }

    @Override
    public void onServiceRecovered() {

        // ignore. Do nothing
    }

    /**
     * Every path ends in scheduleReplyUnpreparing. An unregistered slot replies with delay 0, and
     * a registered slot replies with delay 1000 whether or not an unpublish was sent.
     */
    @Override
    public void onServiceUnpreparing() {

        // Unpublish before the service goes down
        if (mParent.mRegistered.get(mSlotId, false)) {
            // An unpublish goes out only when the slot's publisher is not disabled and the parent
            // reports a current publication. Listeners are notified after the unpublish has been
            // sent, not before.
            if (!PublisherDefault.getInstance(mContext, mSlotId).isDisabled()
                    && mParent.getIsPublished()) {
                SLogger.dbg(TAG, mSlotId, "ProxyListener : onServiceUnpreparing, is Published");
                // Publish will be unpublished
                mParent.sendUnpublish();
                notifyUnpublishSent();
            } else {
                SLogger.dbg(TAG, mSlotId, "ProxyListener : onServiceUnpreparing, not published");
            }

            IRcsServiceProxy proxy = IRcsServiceProxy.getInstance(mSlotId);
            // The registered path delays the reply by 1000 instead of 0, which leaves room after
            // the unpublish sent above before the proxy is told unpreparing is handled.
            proxy.scheduleReplyUnpreparing(mParent.getPresenceServiceBinderProxyListener(), 1000);
        } else {
            IRcsServiceProxy proxy = IRcsServiceProxy.getInstance(mSlotId);
            proxy.scheduleReplyUnpreparing(mParent.getPresenceServiceBinderProxyListener(), 0);
        }
    }

    @Override
    public void onServiceUnprepared() {

        // Reset the publisher's state
        SLogger.dbg(TAG, mSlotId, "ProxyListener : onServiceUnprepared, slotId: " + mSlotId);
        // The publisher is reset and the flag cleared, so a later onServiceUnpreparing on this
        // slot takes the immediate, zero-delay branch.
        PublisherDefault.getInstance(mContext, mSlotId).reset();
        mParent.mRegistered.put(mSlotId, false);
    }

    @Override
    public void onProxyMessage(ProvisioningMessage message, Map dataRef) {
        SLogger.dbg(TAG, mSlotId, "ProxyListener : onProxyMessage");
    }

    @Override
    public void onNetworkInfoChanged(RegistrationInfo info) {

        SLogger.dbg(TAG, mSlotId, "ProxyListener : onNetworkInfoChanged, mSlotId: " + mSlotId);

        // Re-running the check on a network change lets a new radio technology produce a fresh
        // trigger type for every connection.
        if (info.isCapable(4096L)) {
            mParent.mRegistered.put(mSlotId, true);
            try {
                IRcsProfileManager profileManager = IRcsProfileManager.getInstance(mContext,
                        mSlotId);
                int rcsVersionType = profileManager.getProfile().getUserCapabilityServiceRule()
                        .getDefaultDiscValue();
                if (rcsVersionType == 1) {
                    notifyPublishTriggering();
                } else {
                    SLogger.dbg(TAG, mSlotId, "ProxyListener : onNetworkInfoChanged, ignored. "
                            + "Options Type");
                }
            } catch (RcsProfileIllegalStateException e) {
                SLogger.dbg(TAG, mSlotId, "RcsProfile is not ready");
            }
        } else {
            mParent.mRegistered.put(mSlotId, false);
        }
    }

    @Override
    public String toString() {
        return TAG + " SlotId: " + mSlotId + ", " + getClass().getSimpleName() + "("
                + this.hashCode() + ")";
    }

    /**
     * Each presence connection of this slot is looked up in the parent by its listener validator,
     * and that listener gets unpublishMessageSent. A DeadObjectException removes the connection by
     * id, any other RemoteException is only printed, and the loop goes on with the next
     * connection.
     */
    void notifyUnpublishSent() {
        SLogger.dbg(TAG, mSlotId, "notifyUnpublishSent");
        IUceConnectionManager uceConnectionManager = IUceConnectionManager
                .getsInstance(mContext, mSlotId);

        for (IPresenceConnection presenceConnection :
                (List<IPresenceConnection>) uceConnectionManager.getPresenceConnections()) {
            try {
                IPresenceProxyListener listener = mParent.getListener(presenceConnection.getListenerValidator());
                if (listener != null) {
                    listener.unpublishMessageSent();
                } else {
                    SLogger.dbg(TAG, mSlotId, "proxyListener is null");
                }
            } catch (DeadObjectException e) {
                //this occurs at disconnected.
                uceConnectionManager.removeConnection(presenceConnection.getId());

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Picks one trigger type from the radio technology and sends that same value to every presence
     * connection's listener, with the same per-connection error handling as notifyUnpublishSent.
     */
    void notifyPublishTriggering() {
        SLogger.dbg(TAG, mSlotId, "notifyPublishTriggering ");
        IRegistrarConnection registrarConnection = IRegistrarConnection.get(mSlotId);
        IRcsRegistration rcsRegistration = IRcsRegistration.getInstance(mContext, mSlotId);
        // Without a registration object there is no APN type to check, so nothing is sent to any
        // listener.
        if (rcsRegistration == null) {
            SLogger.dbg(TAG, mSlotId,
                    "Can't get RcsServiceImpl instance. Stop");
            return;
        }

        int ratTech;
        // APN type 4 overrides the registrar's radio technology with 18, which the switch below
        // maps to trigger type 8.
        if (rcsRegistration.getApnType() == 4) {
            ratTech = 18;
        } else {
            ratTech = registrarConnection.getRadioTech();
        }

        // This initial 4 survives only for radio technology 15, whose case breaks without
        // assigning.
        int publishTriggerType = 4;
        SLogger.dbg(TAG, mSlotId, "ApnType: " + rcsRegistration.getApnType() + ", RatTech: " +
                ratTech);

        // Map the radio technology to a publish trigger type
        switch (ratTech) {
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
            case 16:
                publishTriggerType = 6;
                break;
            case 3:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 17:
                publishTriggerType = 5;
                break;

            case 13:
                publishTriggerType = 3;
                break;

            // For 14 and 19 the type is 2, falling to 1 when voice over PS is unavailable. For
            // example, ratTech 19 without VoPS yields 1.
            case 14:
            case 19:
                publishTriggerType = 2;
                if (!registrarConnection.isVoiceOverPSAvailable()) {
                    publishTriggerType = 1;
                }
                break;

            case 15:
                break;

            case 18:
                publishTriggerType = 8;
                break;

            // Same pattern as above: 11 with voice over PS available, otherwise 10.
            case 20:
                publishTriggerType = 11;
                if (!registrarConnection.isVoiceOverPSAvailable()) {
                    publishTriggerType = 10;
                }
                break;

            default:
                SLogger.dbg(TAG, mSlotId, "Unexpected RAT: " + ratTech);
                // Any radio technology without a case, including negative values, is logged and
                // gets trigger type 9.
                publishTriggerType = 9;
                break;
        }

        SLogger.dbg(TAG, mSlotId,
                "notifyPublishTriggering, Publish trigger type is: " + publishTriggerType);
        IUceConnectionManager uceConnectionManager = IUceConnectionManager
                .getsInstance(mContext, mSlotId);

        for (IPresenceConnection presenceConnection :
                (List<IPresenceConnection>) uceConnectionManager.getPresenceConnections()) {

            try {

                // A new trigger object is built per connection, but only the int it carries is
                // passed to the listener.
                PresPublishTriggerType triggerType = new PresPublishTriggerType();
                triggerType.setPublishTriggerType(publishTriggerType);
                SLogger.dbg(TAG, mSlotId, "Id:" + presenceConnection.getId() + " listenerValidator:"
                        + presenceConnection.getListenerValidator());
                IPresenceProxyListener listener = mParent.getListener(presenceConnection.getListenerValidator());
                if (listener != null) {
                    SLogger.dbg(TAG, mSlotId,
                            "publishTriggering for connection " + presenceConnection.toString());
                    listener.publishTriggering(triggerType.getPublishTriggerType());
                } else {
                    SLogger.dbg(TAG, mSlotId,
                            "proxyListener is null(connection : " + presenceConnection.toString() + ")");
                }
            } catch (DeadObjectException e) {
                //this occurs at disconnected.
                uceConnectionManager.removeConnection(presenceConnection.getId());
            } catch (RemoteException e) {
                // Remote failures other than a dead binder affect only this connection; the rest
                // of the loop still runs.
                e.printStackTrace();
            }

        }
    }
}
