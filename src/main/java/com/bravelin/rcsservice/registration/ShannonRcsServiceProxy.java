/*
 * Android ImsService that hands the telephony framework per-slot RCS objects: a SIP transport,
 * registrations, configs and RCS features. Configs and features are cached per slot in ArrayMaps,
 * and each new request for a slot deinitializes the cached instance before creating and storing
 * its replacement, so a slot keeps one live instance. A registration is built from the slot's SIP
 * delegate adaptor, registrar connection and SIP transport, and is then linked back into that
 * transport. onCreate starts the service and registers one subscription listener per active modem;
 * onDestroy removes those listeners and deinitializes the cached configs and features. Factory
 * calls that hit a RuntimeException log it and return null.
 */
package com.bravelin.rcsservice.registration;

import android.content.Context;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.telephony.ims.ImsService;
import android.telephony.ims.feature.ImsFeature;
import android.telephony.ims.feature.RcsFeature;
import android.telephony.ims.stub.ImsConfigImplBase;
import android.telephony.ims.stub.ImsRegistrationImplBase;
import android.telephony.ims.stub.SipTransportImplBase;
import android.util.ArrayMap;

import com.bravelin.rcsservice.Launcher;
import com.bravelin.rcsservice.deviceprovisioning.ShannonImsRcsConfig;
import com.bravelin.rcsservice.interfaces.network.adaptor.sipdelegate.ISipDelegateAdaptor;
import com.bravelin.rcsservice.interfaces.registration.IRegistrarConnection;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.sipdelegate.ShannonImsRcsRegistration;
import com.bravelin.rcsservice.sipdelegate.SipTransportImpl;
import com.bravelin.rcsservice.uce.ShannonRcsFeature;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class ShannonRcsServiceProxy extends ImsService {
    private static final String TAG = "[SIPD]";
    /**
     * Static and single-threaded, so every config created by any proxy instance shares one
     * scheduler and its tasks run one at a time; getImsRcsConfigExecutor exposes the same
     * instance.
     */
    private static final ScheduledExecutorService mImsRcsConfigExecutor = Executors.newSingleThreadScheduledExecutor();

    /**
     * Set in onCreate to the main executor and passed to every registration, so it is null until
     * onCreate runs.
     */
    private Executor mExecutor;
    /**
     * Keyed by modem index, filled when OnServiceStateChanged(true) runs and drained when it runs
     * with false; the maps are raw, so every read casts.
     */
    private final ArrayMap mSubscriptionListenersCache = new ArrayMap<Integer, SubscriptionListener>();
    /**
     * Holds at most one config per slot; both config factories replace the entry and teardown
     * removes it.
     */
    private final ArrayMap mConfigCache = new ArrayMap<Integer, ShannonImsRcsConfig>();
    private final ArrayMap mRcsFeatureCache = new ArrayMap<Integer, ShannonRcsFeature>();

    @Override
    public SipTransportImplBase getSipTransport(int slotId) {
        SLogger.dbg(TAG, slotId, "getSipTransport");
        SipTransportImpl sipTransport = null;
        try {
            // getInstance can throw a RuntimeException when the RCS service is not ready; the
            // listener is then not added and null is returned.
            sipTransport = SipTransportImpl.getInstance(this, slotId);
            sipTransport.addRcsServiceProxyListener(slotId);
        } catch (RuntimeException e) {
            SLogger.err(TAG, slotId, "getSipTransport, ShannonRcs is not ready");
        }
        return sipTransport;
    }

    @Override
    public void onCreate() {
        SLogger.dbg(TAG, -1, "ShannonRcsServiceProxy, onCreate");
        // Must be set before Launcher runs and before any registration is built, because
        // ShannonImsRcsRegistration takes this executor.
        mExecutor = getApplicationContext().getMainExecutor();

        Launcher.startShannonRcsService(this);
        // Runs after the service is launched, so the subscription listeners are registered only
        // once it has started.
        OnServiceStateChanged(true);
    }

    /**
     * Create {@link com.bravelin.rcsservice.sipdelegate.ShannonImsRcsRegistration}
     */
    @SuppressWarnings("DeprecatedIsStillUsed")
    @Deprecated
    @Override
    public ImsRegistrationImplBase getRegistration(int slotId) {
        SLogger.dbg(TAG, slotId, "getRegistration");
        ShannonImsRcsRegistration shannonImsRcsRegistration = null;
        try {
            ISipDelegateAdaptor sipDelegateAdaptor = ISipDelegateAdaptor.getInstance(this, slotId);
            IRegistrarConnection registrar = IRegistrarConnection.get(slotId);
            SipTransportImpl sipTransport = SipTransportImpl.getInstance(this, slotId);
            shannonImsRcsRegistration = new ShannonImsRcsRegistration(slotId, sipDelegateAdaptor, sipTransport, registrar, mExecutor);
            // Links the transport to the newest registration, so each later call for the slot
            // replaces the link; if any of the three lookups throws, no link is made and null is
            // returned.
            sipTransport.setShannonImsRcsRegistration(shannonImsRcsRegistration);
        } catch (RuntimeException e) {
            SLogger.err(TAG, slotId, "getRegistration, ShannonRcs is not ready");
            shannonImsRcsRegistration = null;
        }
        return shannonImsRcsRegistration;
    }

    @SuppressWarnings("DeprecatedIsStillUsed")
    @Deprecated
    @Override
    public ImsConfigImplBase getConfig(int slotId) {
        SLogger.dbg(TAG, slotId, "getConfig for:" + slotId);
        // Remove and deinit come before construction; for example, calling getConfig(0) twice
        // deinitializes the first instance and leaves only the second cached.
        ShannonImsRcsConfig previousInstance = (ShannonImsRcsConfig) mConfigCache.remove(slotId);
        if (previousInstance != null) {
            SLogger.vrb(TAG, slotId, "deinit previous instance");
            previousInstance.deinit();
        } else {
            SLogger.vrb(TAG, slotId, "no previous instance" + mConfigCache);
        }

        ShannonImsRcsConfig rcsConfig = new ShannonImsRcsConfig(this, slotId, mImsRcsConfigExecutor);
        mConfigCache.put(slotId, rcsConfig);
        return rcsConfig;
    }

    @SuppressWarnings("DeprecatedIsStillUsed")
    @Deprecated
    @Override
    public RcsFeature createRcsFeature(int slotId) {
        SLogger.dbg(TAG, slotId, "createRcsFeature for:" + slotId);
        // Same replace-on-request rule as getConfig: a repeated call for a slot deinitializes the
        // old feature before the new one is cached.
        ShannonRcsFeature previousInstance = (ShannonRcsFeature) mRcsFeatureCache.remove(slotId);
        if (previousInstance != null) {
            SLogger.vrb(TAG, slotId, "deinit previous instance");
            previousInstance.deInit();
        } else {
            SLogger.vrb(TAG, slotId, "no previous instance" + mRcsFeatureCache);
        }

        ShannonRcsFeature rcsUceFeature = new ShannonRcsFeature(slotId);
        mRcsFeatureCache.put(slotId, rcsUceFeature);
        // The feature is marked ready before it is returned, so the framework receives it already
        // in STATE_READY.
        rcsUceFeature.setFeatureState(ImsFeature.STATE_READY);
        return rcsUceFeature;
    }

    @Override
    public long getImsServiceCapabilities() {
        SLogger.dbg(TAG, -1, "getImsServiceCapabilities");
        // Only SIP delegate creation is advertised as a capability.
        return ImsService.CAPABILITY_SIP_DELEGATE_CREATION;
    }

    @Override
    public RcsFeature createRcsFeatureForSubscription(int slotId, int subId) {
        RcsFeature rcsFeature = null;
        // A slotId of -1 means no slot is associated with subId; null is returned and the cache is
        // left untouched.
        if (slotId == -1) {
            SLogger.err(TAG, -1, "createRcsFeatureForSubscription,no associated slotId for subId = " + subId);
        }else {
            SLogger.dbg(TAG,slotId,"createRcsFeatureForSubscription");
            // This reads, deinitializes, then removes; the cache ends up the same as with the
            // remove-first order in createRcsFeature.
            ShannonRcsFeature previousInstance = (ShannonRcsFeature) mRcsFeatureCache.get(slotId);
            if (previousInstance != null) {
              previousInstance.deInit();
              mRcsFeatureCache.remove(slotId);
            }
            ShannonRcsFeature rcsUceFeature = new ShannonRcsFeature(slotId);
            mRcsFeatureCache.put(slotId, rcsUceFeature);
            rcsUceFeature.setFeatureState(ImsFeature.STATE_READY);
            rcsFeature = rcsUceFeature;
        }
        return rcsFeature;
    }

    @Override
    public ImsConfigImplBase getConfigForSubscription(int slotId, int subId) {
        ShannonImsRcsConfig imsRcsConfig = null;

        if (slotId == -1) {
            SLogger.err(TAG, -1, "getConfigForSubscription, no associated slotId for subId = " + subId);
        } else {
            SLogger.dbg(TAG, slotId, "getConfigForSubscription");
            // The cached config for the slot is deinitialized before the new one is stored, as in
            // getConfig.
            ShannonImsRcsConfig previousInstance = (ShannonImsRcsConfig) mConfigCache.get(slotId);
            if (previousInstance != null) {
              previousInstance.deinit();
              mConfigCache.remove(slotId);
            }
            ShannonImsRcsConfig rcsConfig = new ShannonImsRcsConfig(this, slotId, mImsRcsConfigExecutor);
            mConfigCache.put(slotId, rcsConfig);
            imsRcsConfig = rcsConfig;
        }
        return imsRcsConfig;
    }

    @Override
    public ImsRegistrationImplBase getRegistrationForSubscription(int slotId, int subId) {
        ImsRegistrationImplBase imsRegistrationImplBase = null;
        if (slotId == -1) {
            SLogger.err(TAG, -1,
                    "getRegistrationForSubscription, no associated slotId for subId = " + subId);
        } else {
            SLogger.dbg(TAG, slotId, "getRegistrationForSubscription, subId = " + subId + " slotId = " + slotId);
            try {
                ISipDelegateAdaptor iSipDelegateAdaptor = ISipDelegateAdaptor.getInstance(this, slotId);
                IRegistrarConnection registrarConnection = IRegistrarConnection.get(slotId);
                SipTransportImpl sipTransport = SipTransportImpl.getInstance(this, slotId);

                // Built and linked exactly as in getRegistration, with the same executor.
                ShannonImsRcsRegistration shannonImsRcsRegistration = new ShannonImsRcsRegistration(slotId,iSipDelegateAdaptor,sipTransport,registrarConnection, mExecutor);
                sipTransport.setShannonImsRcsRegistration(shannonImsRcsRegistration);
                imsRegistrationImplBase = shannonImsRcsRegistration;
            } catch (RuntimeException e) {
                SLogger.err(TAG, slotId, "getRegistrationForSubscription, ShannonRcs is not ready");
            }
        }
        return imsRegistrationImplBase;
    }

    @Override
    public Executor getExecutor() {
        return mExecutor;
    }

    @Override
    public void enableImsForSubscription(int slotId, int subId) {}

    @Override
    public void disableImsForSubscription(int slotId, int subId) { }

    public static ScheduledExecutorService getImsRcsConfigExecutor() {
        return mImsRcsConfigExecutor;
    }

    @Override
    public void onDestroy() {
        // The framework teardown runs first; the listeners and cached objects are released
        // afterwards.
        super.onDestroy();
        SLogger.dbg(TAG, -1, "onDestroy");
        OnServiceStateChanged(false);
    }

    /**
     * Register or unregister the on subscription change listener
     * @param enabled true as register, as unregister the opposite.
     */
    private void OnServiceStateChanged(boolean enabled) {
        TelephonyManager telephonyManager = getApplicationContext().getSystemService(TelephonyManager.class);
        SubscriptionManager subscriptionManager = getApplicationContext().getSystemService(SubscriptionManager.class);

        // The modem index doubles as the slot id, so listeners and cache entries share keys with
        // the slotId arguments of the factories.
        for(int index =0; index < telephonyManager.getActiveModemCount(); index++) {
            if(enabled) {
                SubscriptionListener subscriptionListener = newSubscriptionListener(getApplicationContext(), index);
                mSubscriptionListenersCache.put(index, subscriptionListener);
                subscriptionManager.addOnSubscriptionsChangedListener(subscriptionListener);
            } else {
                // The teardown branch undoes registration for each index, then deinitializes that
                // index's cached config and feature so that none stays live after destroy.
                subscriptionManager.removeOnSubscriptionsChangedListener ((SubscriptionListener) mSubscriptionListenersCache.remove(index));
                ShannonImsRcsConfig previousInstance = (ShannonImsRcsConfig) mConfigCache.remove(index);
                if (previousInstance != null) {
                    SLogger.vrb(TAG, -1, "releasing config for:" + index);
                    previousInstance.deinit();
                }
                ShannonRcsFeature previousFeature = (ShannonRcsFeature) mRcsFeatureCache.remove(index);
                if(previousFeature != null){
                    SLogger.vrb(TAG, -1, "releasing feature for:" + index);
                    previousFeature.deInit();
                }
            }
        }
    }

    /**
     * The single place where OnServiceStateChanged creates listeners, one per slot.
     */
    SubscriptionListener newSubscriptionListener(Context context, int slotId) {
        return new SubscriptionListener(context, slotId);
    }
}
