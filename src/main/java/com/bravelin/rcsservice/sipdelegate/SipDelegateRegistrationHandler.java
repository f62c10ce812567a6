/*
 * Builds and drives the SIP delegate registration pieces for one SIM slot. The static factory
 * creates a DeregistrationManager, puts it into one shared holder, and hands that holder to both
 * the registration and the provisioning objects, so listener, state and deregistration manager
 * live in one place. The handler then turns service-proxy lifecycle callbacks into registration
 * steps: preparing starts registering, prepared runs pending tasks and then registered,
 * unpreparing starts deregistering, and unprepared finishes it. Provisioning changes go to the
 * provisioning object, and the listener and state accessors read or write the holder.
 */
package com.bravelin.rcsservice.sipdelegate;

import android.content.Context;

import com.bravelin.imsservice.internal.IRcsRegistrationListener;
import com.bravelin.rcsservice.datamodels.types.provisioning.ProvisioningMessage;
import com.bravelin.rcsservice.datamodels.types.registration.RegistrationInfo;
import com.bravelin.rcsservice.datamodels.types.registration.RegistrationState;
import com.bravelin.rcsservice.interfaces.proxy.IRcsServiceProxyListener;
import com.bravelin.rcsservice.interfaces.registration.IRegistrarConnection;
import com.bravelin.rcsservice.interfaces.registration.ISipDelegateRegistrationListener;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

import java.util.Map;

public class SipDelegateRegistrationHandler  implements ISipDelegateRegistrationListener,
        IRcsServiceProxyListener {

    private static final String TAG = "[SIPD]";
    private final int mSlotId;
    /**
     * Shared with the registration and provisioning objects built in the factory, so anything set
     * through this handler, such as the listener or state, is seen by both.
     */
    public SipDelegateRegistrationHolder mSipDelegateRegistrationHolder;
    public SipDelegateRegistration mSipDelegateRegistration;
    private final SipDelegateProvisioning mSipDelegateProvisioning;

    /**
     * Package-private; callers are expected to use the factory, which ensures all three
     * collaborators share one holder.
     */
    SipDelegateRegistrationHandler(
            int slotId,
            SipDelegateRegistrationHolder sipDelegateRegistrationHolder,
            SipDelegateRegistration sipDelegateRegistration,
            SipDelegateProvisioning sipDelegateProvisioning) {
        mSlotId = slotId;
        mSipDelegateRegistrationHolder = sipDelegateRegistrationHolder;
        mSipDelegateRegistration = sipDelegateRegistration;
        mSipDelegateProvisioning = sipDelegateProvisioning;
    }

    public static SipDelegateRegistrationHandler createSipDelegateRegistrationHandler(
            Context context,
            int slotId,
            SipDelegateContainer sipDelegateContainer) {
        SLogger.dbg(TAG, slotId,
                "createSipDelegateRegistrationHandler");
        // The manager is stored in the holder, and tryDeregistration reaches it only through the
        // holder.
        DeregistrationManager deregistrationManager = new DeregistrationManager(slotId);
        SipDelegateRegistrationHolder sipDelegateRegistrationHolder =
                new SipDelegateRegistrationHolder(sipDelegateContainer, deregistrationManager);
        // Registration and provisioning get the same holder instance, which is what lets them see
        // each other's listener and state changes.
        SipDelegateRegistration sipDelegateRegistration =
                new SipDelegateRegistration(context, slotId, sipDelegateRegistrationHolder);
        SipDelegateProvisioning sipDelegateProvisioning =
                new SipDelegateProvisioning(context, slotId, sipDelegateRegistrationHolder);

        return new SipDelegateRegistrationHandler(
                slotId,
                sipDelegateRegistrationHolder,
                sipDelegateRegistration,
                sipDelegateProvisioning
        );
    }

    @Override
    public void onProvisioningChanged(IRegistrarConnection registrar, long addedFeature) {
        // Passed through unchanged; the added feature value is not inspected here.
        mSipDelegateProvisioning.onProvisioningChanged(registrar, addedFeature);
    }

    public void tryDeregistration() {
        SLogger.dbg(TAG, mSlotId, "tryDeregistration");
        mSipDelegateRegistrationHolder.deregistrationManager.tryDeregistration();
    }

    public void setRcsRegistrationListener(IRcsRegistrationListener listener) {
        SLogger.dbg(TAG, mSlotId, "setRcsRegistrationListener");
        // Stored in the shared holder, so the registration and provisioning objects pick up the
        // new listener without being told.
        mSipDelegateRegistrationHolder.setRcsRegistrationListener(listener);
    }

    public void unsetRcsRegistrationListener() {
        SLogger.dbg(TAG, mSlotId, "unsetRcsRegistrationListener");
        // Clears the holder's field to null, so getRcsRegistrationListener returns null
        // afterwards, just as before any set.
        mSipDelegateRegistrationHolder.unsetRcsRegistrationListener();
    }

    public IRcsRegistrationListener getRcsRegistrationListener() {
        return mSipDelegateRegistrationHolder.rcsRegistrationListener;
    }

    public RegistrationState getRegistrationState() {
        // Starts as UNSPECIFIED in the holder until something sets it.
        return mSipDelegateRegistrationHolder.registrationState;
    }

    public void setRegistrationState(RegistrationState state) {
        mSipDelegateRegistrationHolder.registrationState = state;
    }


    @Override
    public void onServicePrepared(RegistrationInfo registrationInfo) {
        // Pending registration tasks run only if the IMS RCS registration object was supplied
        // through setShannonImsRcsRegistration beforehand; if not, an error is logged and the
        // tasks are not triggered here.
        if (mSipDelegateRegistrationHolder.shannonImsRcsRegistration != null) {
            mSipDelegateRegistrationHolder.shannonImsRcsRegistration
                    .triggerPendingRegistrationTasks();
        } else {
            SLogger.err(TAG, mSlotId, "shannonImsRcsRegistration not yet initialized.",
                    LoggerTopic.MODULE);
        }
        // Runs after the pending tasks and runs in both branches above, so the registered step is
        // reached whether or not the registration object was set.
        mSipDelegateRegistration.onRegistered(registrationInfo);
    }

    @Override
    public void onServicePreparing(RegistrationInfo registrationInfo) {
        mSipDelegateRegistration.onRegistering(registrationInfo);
    }

    @Override
    public void onServiceUnpreparing() {
        // Hands this handler to the deregistering step, giving the registration object a way back
        // to the handler.
        mSipDelegateRegistration.onDeregistering(this);
    }

    @Override
    public void onServiceUnprepared() {
        mSipDelegateRegistration.onDeregistered();
    }

    @Override
    public void onServiceRecovered() {
        // Do nothing
    }

    @Override
    public void onNetworkInfoChanged(RegistrationInfo registrationInfo) {
    }

    @Override
    public void onProxyMessage(ProvisioningMessage proxyMessage,
            Map<String, String> parameters) {
    }

    /**
     * Must be called before onServicePrepared for that callback to trigger pending registration
     * tasks.
     */
    public void setShannonImsRcsRegistration(ShannonImsRcsRegistration shannonImsRcsRegistration) {
        mSipDelegateRegistrationHolder.setShannonImsRcsRegistration(shannonImsRcsRegistration);
    }

    public void stopFeaturesDeregistrationTimer() {
        mSipDelegateRegistration.stopFeaturesDeregistrationTimer();
    }

    public void notifyFeatureTagRegistrationState() {
        mSipDelegateRegistration.notifyFeatureTagRegistrationState();
    }
}
