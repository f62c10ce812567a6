/*
 * Holds the RCS registration state for one SIM slot and also serves as a binder stub for that
 * service. The constructor wires it to the IMS process proxy, telephony events, the provisioning
 * callback and the slot's SIP transport. requestRegister turns the computed capability bits into
 * calls on the remote listener that open() installs. supportService records VoPS and RAT updates
 * and, while registered, posts a network-info-changed notification. mLock guards the registration
 * state and the flags, while the synchronized capability and RAT methods lock the object itself.
 * The virtual addresses, the listener sets and the carrier config fields are read and written with
 * no lock.
 */
package com.bravelin.rcsservice.registration;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemProperties;

import com.bravelin.imsservice.internal.IRcsRegistrationListener;
import com.bravelin.imsservice.internal.IRcsService;
import com.bravelin.rcsservice.ShannonRcsService;
import com.bravelin.rcsservice.configuration.IConfPersistAccessible;
import com.bravelin.rcsservice.configuration.testfeature.SettingsUtil;
import com.bravelin.rcsservice.connection.ApnInfo;
import com.bravelin.rcsservice.datamodels.types.registration.CapabilityParameters;
import com.bravelin.rcsservice.datamodels.types.registration.RegistrationInfo;
import com.bravelin.rcsservice.datamodels.types.registration.RegistrationState;
import com.bravelin.rcsservice.datamodels.types.settings.UserPreferredMode;
import com.bravelin.rcsservice.interfaces.compatibility.sipdelegate.ISipDelegateRule;
import com.bravelin.rcsservice.interfaces.configuration.IConfPersistManager;
import com.bravelin.rcsservice.interfaces.deviceprovisioning.DeviceProvisioningManager;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.interfaces.proxy.IRcsServiceProxy;
import com.bravelin.rcsservice.interfaces.registration.IRcsRegistration;
import com.bravelin.rcsservice.interfaces.registration.IRegistrarConnection;
import com.bravelin.rcsservice.interfaces.registration.IRegistrationStateListener;
import com.bravelin.rcsservice.interfaces.registration.ISipDelegateRegistrationListener;
import com.bravelin.rcsservice.interfaces.session.ISessionControlManager;
import com.bravelin.rcsservice.interfaces.session.ISessionHelper;
import com.bravelin.rcsservice.interfaces.sipdelegate.ISipTransportConfiguration;
import com.bravelin.rcsservice.log.LoggerModule;
import com.bravelin.rcsservice.log.LoggerMonitor;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;
import com.bravelin.rcsservice.proxy.IRcsRegistrationResultListener;
import com.bravelin.rcsservice.sipdelegate.SipTransportImpl;
import com.bravelin.rcsservice.uce.UceEngineType;
import com.bravelin.rcsservice.util.telephony.TelephonyProxy;

import java.util.HashSet;
import java.util.LinkedHashMap;

/**
 * The implementation class of RCS registration.
 */
public class RcsRegistrationImpl extends IRcsService.Stub implements IRcsRegistration {

    /**
     * Log tag for every message here; dumpParameters also uses it to choose the logger category.
     */
    static final String TAG = "[SHAN]";
    private final int mSlotId;

    /**
     * Remote registration listener, set by open() or setListener() and cleared by close();
     * requestRegister, requestDeRegister and updateCapability call it.
     */
    IRcsRegistrationListener mListener;

    @Override
    public IRcsRegistrationListener getListener() {
        return mListener;
    }

    /**
     * Unlike open(), this stores the listener only here and does not hand it to the SIP transport.
     */
    @Override
    public void setListener(IRcsRegistrationListener listener) {
        mListener = listener;
    }

    /** Current registration state, guarded by mLock */
    RegistrationState mRegistrationState = RegistrationState.UNSPECIFIED;

    /** The listeners of RcsService for registration state */
    HashSet<IRegistrationStateListener> mRegistrationStateListeners = new HashSet<>();

    /**
     * Guarded by mLock; the constructor sets it to true as its last step and reset() sets it back
     * to false.
     */
    private boolean mIsServiceConnectivityPrepared;

    /**
     * Guarded by mLock; records that a provisioned event is waiting to be handled.
     */
    private boolean mIsPendingProvisionedEvent;

    /**
     * Monitor for the registration state and the boolean flags; it is a different monitor from the
     * object's own, which the synchronized methods use.
     */
    private final Object mLock;

    /**
     * Volatile so readers on other threads see the latest value; reset() restores it to 0.
     */
    volatile int mApnType = 0;

    /**
     * Updated by syncVirtualAddresses and cleared to null by reset(), with no lock.
     */
    String mVirtualIpv4;

    String mVirtualIpv6;

    /**
     * Plain HashSet, so adding the same listener twice keeps one entry; the add methods ignore
     * null.
     */
    HashSet<IRcsRegistrationResultListener> mRegistrationResultListenersSet = new HashSet<>();

    /**
     * -1 means no VoPS report has arrived yet; supportService sends no change notification while
     * the previous value is -1.
     */
    int mVoPS = -1;

    /**
     * Raw RAT code from the last supportService call, or -1 before the first one or after reset().
     */
    int mRatInfo = -1;

    /**
     * Generation (2, 3 or 4) derived from mRatInfo by getRatGeneration, or -1 when unknown.
     */
    int mRatGeneration = -1;

    /**
     * Helper built around this object; the activation, APN, registration result, provisioning,
     * recovery and capability calls are delegated to it.
     */
    RcsServiceImplHelper rcsServiceImplHelper;

    private final Context mContext;

    // carrier config values
    private boolean mIsImsSingleRegistrationRequired;

    /**
     * Taken from carrier config; together with mIsUseRcsSipOptions it decides
     * mIsUceCarrierConfigEnabled.
     */
    private boolean mIsEnablePresencePublish;

    private boolean mIsUseRcsSipOptions;

    /**
     * True when presence publish or RCS SIP OPTIONS is enabled, recomputed after each successfully
     * parsed carrier config.
     */
    private boolean mIsUceCarrierConfigEnabled;

    /**
     * Persistent configuration access for this slot; setActivationStatus writes through it.
     */
    IConfPersistAccessible mCa;

    DeviceProvisioningManager mProvisioning;

    /**
     * Guarded by mLock like the other flags.
     */
    private boolean mIsISimAppLoaded;

    /**
     * SIP transport instance for this slot; setRegistrationState mirrors every state change into
     * it.
     */
    private final SipTransportImpl mSipTransport;

    /**
     * Later steps depend on earlier ones: the lock must exist before
     * setIsServiceConnectivityPrepared, and the listeners registered here receive this object
     * before the constructor has finished.
     */
    public RcsRegistrationImpl(Context context, int slotId) {
        // Created first because the last constructor step synchronizes on it.
        mLock = new Object();

        // carrier config values
        mIsImsSingleRegistrationRequired = false;
        mIsEnablePresencePublish = false;
        mIsUseRcsSipOptions = false;
        mIsUceCarrierConfigEnabled = false;

        mContext = context;
        mSlotId = slotId;
        rcsServiceImplHelper = new RcsServiceImplHelper(context, slotId, this);
        mCa = IConfPersistManager.getInstance(context, slotId).getAccessInterface();

        // Connect to the IMS process
        IRcsServiceProxy proxy = IRcsServiceProxy.getInstance(slotId);
        // Starts the connection to the IMS process; the listener gets this instance to report
        // connection events back.
        proxy.start(new ProxyConnectionListener(mContext, mSlotId, this));

        TelephonyProxy.get().getReceivable().addListener(new TelephonyProxyListener(slotId, this));

        mProvisioning = DeviceProvisioningManager.getInstance(mContext);
        ProvisioningCallback onProvCb = new ProvisioningCallback(mSlotId, this);
        // The resolver is run right away, so the provisioning callback is registered during
        // construction and uses the IMS RCS config executor.
        mProvisioning.getRegisterCallbackResolver(mSlotId,
                ShannonRcsServiceProxy.getImsRcsConfigExecutor(), onProvCb).run();
        mSipTransport = SipTransportImpl.getInstance(mContext, mSlotId);
        // Marked prepared only after all the wiring above is done.
        setIsServiceConnectivityPrepared(true);
    }

    /**
     * Returns the per-connection state to its initial values: state UNSPECIFIED, APN type 0, VoPS
     * and RAT -1, and no virtual addresses. It leaves the listener, the carrier config values and
     * the ISIM flag unchanged.
     */
    void reset() {
        setIsServiceConnectivityPrepared(false);

        setRegistrationState(RegistrationState.UNSPECIFIED);
        mApnType = 0;
        mVoPS = -1;
        mRatInfo = -1;
        mRatGeneration = -1;
        mVirtualIpv4 = null;
        mVirtualIpv6 = null;
        // Also clears the slot's registrar connection so that it does not keep stale RAT or VoPS
        // data.
        IRegistrarConnection.get(mSlotId).reset();
    }

    @Override
    public RegistrationState getRegistrationState() {
        // Read under the same lock that setRegistrationState() uses to update the state.
        synchronized (mLock) {
            SLogger.dbg(TAG, mSlotId, "RegistrationState: " + mRegistrationState);
            return mRegistrationState;
        }
    }

    @Override
    public boolean isRegistered() {
        // Reads the state without taking mLock; only REGISTERED counts as registered.
        return mRegistrationState != null && mRegistrationState.equals(RegistrationState.REGISTERED);
    }

    @Override
    public void setRegistrationState(RegistrationState state) {
        SLogger.dbg(TAG, mSlotId, "setRegistrationState state: " + state);
        // The SIP transport is updated inside the same lock, so both copies of the state change in
        // the same order when two threads set it.
        synchronized (mLock) {
            mRegistrationState = state;
            mSipTransport.setRegistrationState(state);
        }
    }

    /**
     * The state becomes REGISTERING before the listener is called. The extended early-ready call
     * is tried first, and onEarlyReady with only the legacy bits is the fallback when it returns
     * false. mListener is used without a null check, so open() must have run first. A
     * RemoteException is only printed and the state stays REGISTERING.
     */
    void requestRegister() {
        SLogger.dbg(TAG, mSlotId, "requestRegister");
        CapabilityParameters capabilityParameters = calculateCapabilityParameters();
        // Legacy capability is the low 32 bits of the merged value and extended capability is the
        // high 32 bits.
        int legacyCapability = capabilityParameters.getCapability();
        int extendedCapability = capabilityParameters.getExtendedCapability();
        long delegateCapability = capabilityParameters.getDelegateCapability();

        setRegistrationState(RegistrationState.REGISTERING);
        try {
            boolean onDelegateExtendedEarlyReadySuccess = mListener.onDelegateExtendedEarlyReady(
                    legacyCapability, extendedCapability, delegateCapability);

            SLogger.info(TAG, mSlotId, "onDelegateExtendedEarlyReady called with legacyCapability 0x"
                    + Integer.toHexString(legacyCapability) + " extendedCapability 0x"
                    + Integer.toHexString(extendedCapability) + " delegateCapability 0x"
                    + Long.toHexString(delegateCapability));

            if (!onDelegateExtendedEarlyReadySuccess) {
                SLogger.info(TAG, mSlotId,
                        "onDelegateExtendedEarlyReady failed and falling back to onEarlyReady with "
                                + "legacyCapability 0x"
                                + Integer.toHexString(legacyCapability));
                mListener.onEarlyReady(legacyCapability);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits the merged 64-bit capability into two ints and adds the delegate capability. Example:
     * 0x0000000500000003 gives legacy 3 and extended 5. Delegate capability stays 0 unless the SIP
     * transport is activated. When it is activated and has nothing counted yet, cached values from
     * the profile rule stand in for it.
     */
    CapabilityParameters calculateCapabilityParameters() {
        long capability = calculateCapability();
        long delegateCapability = 0;

        if (ISipTransportConfiguration.getInstance(mContext, mSlotId).isSipTransportActivated()) {
            delegateCapability =
                    SipTransportImpl.getInstance(mContext, mSlotId).getDelegateCapability();
            // A wait timeout of 0 turns off the cached-capability path, so the live delegate
            // value, possibly 0, is used.
            if (ISipTransportConfiguration.getInstance(mContext, mSlotId)
                    .getSipDelegateWaitTimeout()
                    == 0) {
                SLogger.dbg(TAG, mSlotId, "Disable First Cached Cap Regi feature");
            } else if (delegateCapability == 0L) {
                // Delegate capability is not yet counted, so attempt to use previous values as
                // a cached capability list, if available, before first enabling is done.
                try {
                    // When the profile is not ready, the exception is caught and the values
                    // computed so far are returned.
                    ISipDelegateRule sipDelegateRule =
                            IRcsProfileManager.getInstance(mContext, mSlotId)
                                    .getProfile()
                                    .getSipDelegateRule();
                    capability = sipDelegateRule.getCachedRcsCapability(capability);
                    // The cached delegate lookup is keyed by the RCS-only capability, not by the
                    // merged value used on the line above.
                    delegateCapability =
                            sipDelegateRule.getCachedDelegateCapability(calculateRcsCapability());
                } catch (RcsProfileIllegalStateException e) {
                    SLogger.dbg(TAG, mSlotId, "RcsProfile is not ready");
                }
            }
        }
        // The (int) cast keeps the low 32 bits; shifting right by 32 before the cast takes the
        // high half.
        return new CapabilityParameters((int) capability,
                (int) (capability >> 32),
                delegateCapability);
    }

    /**
     * Tells the remote side that it can end the registration; does nothing when no listener is
     * open, and leaves the local registration state unchanged.
     */
    void requestDeRegister() {
        try {
            if (mListener != null) {
                mListener.onReadyToEnd();
                SLogger.info(TAG, mSlotId, "onReadyToEnd called");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setActivationMode(boolean isToActivate) {
        rcsServiceImplHelper.setActivationMode(isToActivate);
    }

    @Override
    public boolean isModeActivated(UserPreferredMode mode) {
        return rcsServiceImplHelper.isModeActivated(mode);
    }

    /* Stores the RCS activation flag in the test feature configuration */
    void setActivationStatus(boolean isActivated) {
        // The flag is stored as the string "1" or "0" under the test feature path for
        // IS_RCS_ACTIVATED.
        IConfPersistAccessible ca = mCa;
        ca.setValue(
                SettingsUtil.buildTestFeatureConfPath(ca, UserPreferredMode.IS_RCS_ACTIVATED),
                isActivated ? "1" : "0");
    }

    /**
     * Always reports true and only logs the value; getActivationModeChangeableStatus and
     * getServiceStartedStatus below work the same way.
     */
    @Override
    public boolean getAvailable() {
        boolean available = true;
        SLogger.dbg(TAG, mSlotId, "getAvailable, " + available);
        return available;
    }

    @Override
    public boolean getActivationModeChangeableStatus() {
        boolean changeable = true;
        SLogger.dbg(TAG, mSlotId, "getActivationModeChangeableStatus, " + changeable);
        return changeable;
    }

    @Override
    public boolean getServiceStartedStatus() {
        boolean started = true;
        SLogger.dbg(TAG, mSlotId, "getServiceStartedStatus, " + started);
        return started;
    }

    @Override
    public int getSlotId() {
        return mSlotId;
    }

    /**
     * The same callback goes to the SIP transport so both report to one listener; close() clears
     * both.
     */
    @Override
    public void open(IRcsRegistrationListener callback) {
        SLogger.dbg(TAG, mSlotId, "open");
        mListener = callback;
        mSipTransport.setRcsRegistrationListener(callback);
    }

    @Override
    public void close() {
        SLogger.dbg(TAG, mSlotId, "close");
        mListener = null;
        mSipTransport.unsetRcsRegistrationListener();
    }

    @Override
    public void notifyServiceApnEnabled(ApnInfo apnInfo) {
        rcsServiceImplHelper.notifyServiceApnEnabled(apnInfo);
    }

    @Override
    public void notifyServiceApnDisabled() {
        rcsServiceImplHelper.notifyServiceApnDisabled();
    }

    @Override
    public void notifyRegistrationState(int result, RegistrationInfo regInfo) {
        rcsServiceImplHelper.notifyRegistrationState(result, regInfo);
    }

    @Override
    public void syncVirtualAddresses(String virtualIpv4, String virtualIpv6) {
        // Stores both addresses with no lock or validation; null is kept as given.
        SLogger.dbg(TAG, mSlotId,
                "syncVirtualAddresses, IPv4: " + virtualIpv4 + ", IPv6: " + virtualIpv6);
        mVirtualIpv4 = virtualIpv4;
        mVirtualIpv6 = virtualIpv6;
    }

    @Override
    public int getApnType() {
        return mApnType;
    }

    /**
     * Records the latest VoPS and RAT and forwards them to the registrar connection. While
     * registered, it posts a network-info-changed notification if VoPS changed or the RAT
     * generation changed, ignoring any value that is still -1. Example: RAT 0x03 (generation 3)
     * changing to 0x0E (generation 4 by default) notifies. Changing from 0x09 to 0x0A stays at
     * generation 3, so it does not notify unless VoPS also changed.
     */
    @Override
    public void supportService(int vops, int emergencyServices, int ratInfo, int isIMSRegistered) {
        SLogger.dbg(TAG, mSlotId,
                "supportService, previous vops: " + mVoPS
                        + ", rat: " + mRatInfo
                        + ", mRatGeneration: " + mRatGeneration
                        + ", RegistrationState: " + getRegistrationState()
        );

        // Only logs the change; the decision to notify is made below.
        if (mVoPS != vops || mRatInfo != ratInfo) {
            SLogger.dbg(TAG, mSlotId,
                    "supportService values are updated, mVoPS: (" + mVoPS + "->" + vops + ")"
                            + ", mRatInfo: (" + mRatInfo + "->" + ratInfo + ")"
                            + ", mRatGeneration: (" + mRatGeneration + "->" + getRatGeneration(ratInfo) + ")"
                            + ", RegistrationState: (" + getRegistrationState() + ")",
                    LoggerTopic.MODULE
            );
        }

        /*
         * While registered, notify RCS services with a network info changed event
         * when VoPS or the RAT generation has changed.
         */
        if (getRegistrationState() == RegistrationState.REGISTERED) // IMS Registered
        {
            // The notification is posted to the service's inner handler, so it runs later, and the
            // registrar info is read when it runs.
            if ((mVoPS != -1 && mVoPS != vops)
                    || (mRatInfo != -1 && mRatInfo != ratInfo && mRatGeneration != -1 &&
                    mRatGeneration != getRatGeneration(ratInfo))) {
                // need to send update
                ShannonRcsService.getInnerHandler().post(() -> IRcsServiceProxy.getInstance(mSlotId)
                        .notifyNetworkInfoChanged(IRegistrarConnection.get(mSlotId).getInfo()));
            }
        }

        // Always update the current VoPS and RAT info
        mVoPS = vops;
        // setRatInfo locks the object itself, while mVoPS and mRatGeneration are written with no
        // lock.
        setRatInfo(ratInfo);
        mRatGeneration = getRatGeneration(ratInfo);

        IRegistrarConnection connection = IRegistrarConnection.get(mSlotId);
        // The registrar connection receives the raw RAT code, and VoPS as a boolean that is true
        // only for the value 1.
        connection.setRadioTech(ratInfo);
        connection.setVoiceOverPSAvailable(vops == 1);
    }

    void setIsISimAppLoaded(boolean isISimAppLoaded) {
        synchronized (mLock) {
            mIsISimAppLoaded = isISimAppLoaded;
            SLogger.dbg(TAG, mSlotId, "setIsISimAppLoaded set isISimAppLoaded: " + mIsISimAppLoaded);
        }
    }

    void setIsServiceConnectivityPrepared(boolean isServiceConnectivityPrepared) {
        synchronized (mLock) {
            mIsServiceConnectivityPrepared = isServiceConnectivityPrepared;
            SLogger.dbg(TAG, mSlotId,
                    "setIsServiceConnectivityPrepared: " + mIsServiceConnectivityPrepared);
        }
    }

    /**
     * Read under mLock, matching setIsISimAppLoaded.
     */
    boolean isISimAppLoaded() {
        synchronized (mLock) {
            return mIsISimAppLoaded;
        }
    }

    @Override
    public boolean isConnectivityPrepared() {
        synchronized (mLock) {
            return mIsServiceConnectivityPrepared;
        }
    }

    @Override
    public void setIsPendingProvisionedEvent(boolean isPendingProvisionedEvent) {
        SLogger.dbg(TAG, mSlotId,
                "setPendingProvisionedEvent, "
                        + "isPendingProvisionedEvent: " + isPendingProvisionedEvent);
        synchronized (mLock) {
            mIsPendingProvisionedEvent = isPendingProvisionedEvent;
        }
    }

    boolean isPendingProvisionedEvent() {
        synchronized (mLock) {
            return mIsPendingProvisionedEvent;
        }
    }

    /**
     * Locks the object itself, not mLock; calculateRcsCapability below locks the same monitor.
     */
    @Override
    public synchronized long calculateCapability() {
        return rcsServiceImplHelper.calculateCapability();
    }

    /**
     * RCS-only capability from the helper; calculateCapabilityParameters uses it as the key for
     * the cached delegate capability.
     */
    public synchronized long calculateRcsCapability() {
        return rcsServiceImplHelper.getRcsCapability();
    }

    void onProvisionedEvent() {
        rcsServiceImplHelper.onProvisionedEvent();
    }

    @Override
    public void addRegistrationResultListener(IRcsRegistrationResultListener listener) {
        if (listener != null) {
            mRegistrationResultListenersSet.add(listener);
        }
    }

    @Override
    public void removeRegistrationResultListener(IRcsRegistrationResultListener listener) {
        // Removing a listener that is absent, or null, leaves the set unchanged.
        mRegistrationResultListenersSet.remove(listener);
    }

    @Override
    public void addRegistrationStateListener(IRegistrationStateListener listener) {
        if (listener != null) {
            mRegistrationStateListeners.add(listener);
        }
    }

    @Override
    public void removeRegistrationStateListener(IRegistrationStateListener listener) {
        mRegistrationStateListeners.remove(listener);
    }

    @Override
    public String toString() {
        return "SlotId[" + mSlotId + "]";
    }

    @Override
    public int getRatInfo() {
        SLogger.dbg(TAG, mSlotId, "getRatInfo, mRatInfo: " + mRatInfo);
        return mRatInfo;
    }

    @Override
    public String getVirtualIpv6() {
        return mVirtualIpv6;
    }

    @Override
    public String getVirtualIpv4() {
        return mVirtualIpv4;
    }

    @Override
    public synchronized void setRatInfo(int ratInfo) {
        mRatInfo = ratInfo;
    }

    /**
     * Returns true only when the registration state changed and a session is active. If the RAT
     * also changed, the session holder is asked, and false is returned when there is no holder. If
     * the RAT did not change, the session helper is asked. An unchanged registration state always
     * returns false.
     */
    @Override
    public boolean getActiveSessionStatus(
            int prevRegState,
            int currentRegState,
            int prevRat,
            int currentRat) {
        boolean isSessionActive = false;
        ISessionControlManager sessionControlManager = ISessionControlManager.getInstance(
                mContext, mSlotId);

        if (prevRegState != currentRegState && prevRat != currentRat) {

            if (sessionControlManager.getSessionHolder() != null) {
                SLogger.dbg(TAG, mSlotId, "[SH] activeSessionExist() called");
                isSessionActive = sessionControlManager.getSessionHolder().activeSessionExists();
            } else {
                SLogger.dbg(TAG, mSlotId, "SessionHolder(NULL)");
            }

        }
        else if (prevRegState != currentRegState && prevRat == currentRat) {
            SLogger.dbg(TAG, mSlotId, "[SH] activeSessionExist() called");
            isSessionActive = ISessionHelper.getInstance(mContext, mSlotId).activeSessionExist();
        }

        return isSessionActive;
    }

    @Override
    public boolean isUceCarrierConfigEnabled() {
        return mIsUceCarrierConfigEnabled;
    }

    @Override
    public boolean isRcsSingleRegiEnabled() {
        return mIsImsSingleRegistrationRequired;
    }

    public void setImsSingleRegistrationRequired(boolean required) {
        mIsImsSingleRegistrationRequired = required;
    }

    public boolean getImsSingleRegistrationRequired() {
        return mIsImsSingleRegistrationRequired;
    }

    public void setIsEnablePresencePublish(boolean required) {
        mIsEnablePresencePublish = required;
    }

    public boolean getIsEnablePresencePublish() {
        return mIsEnablePresencePublish;
    }

    public void setIsUseRcsSipOptions(boolean required) {
        mIsUseRcsSipOptions = required;
    }

    public boolean getIsUseRcsSipOptions() {
        return mIsUseRcsSipOptions;
    }

    /**
     * Applies the carrier config all or nothing. Keys are scanned up to the shorter array's
     * length, unknown keys are ignored, and known keys that are absent keep their previous values.
     * A null array, a null key, or a value that is not a Boolean throws inside the try, so the
     * method returns and none of the fields change. Example: keys {"use_rcs_sip_options_bool"}
     * with values {true} sets SIP OPTIONS on, so UCE is enabled.
     */
    public void onCarrierConfigReceived(String[] keys, Object[] values) {
        boolean prevIsImsSingleRegistrationRequired = mIsImsSingleRegistrationRequired;
        boolean prevIsEnablePresencePublish = mIsEnablePresencePublish;
        boolean prevIsUseRcsSipOptions = mIsUseRcsSipOptions;

        boolean isImsSingleRegistrationRequired = prevIsImsSingleRegistrationRequired;
        boolean isEnablePresencePublish = prevIsEnablePresencePublish;
        boolean isUseRcsSipOptions = prevIsUseRcsSipOptions;

        try {
            for (int i = 0; i < keys.length && i < values.length; i++) {
                switch (keys[i]) {
                    case "ims.enable_presence_publish_bool":
                        isEnablePresencePublish = (boolean) values[i];
                        break;
                    case "use_rcs_sip_options_bool":
                        isUseRcsSipOptions = (boolean) values[i];
                        break;
                    case "ims.ims_single_registration_required_bool":
                        isImsSingleRegistrationRequired = (boolean) values[i];
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            // Make sure previous values won't be changed if an exception happens
            SLogger.warn(TAG, mSlotId, "Carrier config values are not updated because of exception "
                    + e.getMessage());
            return;
        }

        // This block only logs. After it, all the fields are written, and UCE is derived as
        // presence publish OR SIP OPTIONS, even when nothing changed.
        if (prevIsImsSingleRegistrationRequired != isImsSingleRegistrationRequired
                || prevIsEnablePresencePublish != isEnablePresencePublish
                || prevIsUseRcsSipOptions != isUseRcsSipOptions) {
            SLogger.dbg(TAG, mSlotId,
                    "Carrier config values are updated"
                            + ", mIsImsSingleRegistrationRequired: ("
                            + mIsImsSingleRegistrationRequired + "->"
                            + isImsSingleRegistrationRequired + ")"
                            + ", mIsEnablePresencePublish: ("
                            + mIsEnablePresencePublish + "->" + isEnablePresencePublish + ")"
                            + ", mIsUseRcsSipOptions: ("
                            + mIsUseRcsSipOptions + "->" + isUseRcsSipOptions + ")"
            );
        }

        // update carrier config values
        mIsUceCarrierConfigEnabled = isEnablePresencePublish || isUseRcsSipOptions;
        mIsImsSingleRegistrationRequired = isImsSingleRegistrationRequired;
        mIsEnablePresencePublish = isEnablePresencePublish;
        mIsUseRcsSipOptions = isUseRcsSipOptions;
    }

    /**
     * Returns 0 when no transport exists; otherwise it returns the transport's live value.
     */
    @Override
    public long getDelegateCapability() {
        long delegateCapability = 0L;
        if (mSipTransport == null) {
            SLogger.err(TAG, mSlotId, "SipTransport not yet created");
            return delegateCapability;
        }
        delegateCapability = mSipTransport.getDelegateCapability();
        SLogger.dbg(TAG, mSlotId, "getDelegateCapability : 0x" + delegateCapability);
        return delegateCapability;
    }

    @Override
    public SipTransportImpl getSipTransport() {
        return mSipTransport;
    }

    /**
     * Passes through to the SIP transport's own delegate registration listener.
     */
    public ISipDelegateRegistrationListener getSipDelegateRegistrationListener() {
        return mSipTransport.getSipDelegateRegistrationListener();
    }

    /**
     * The split and the callback run later on the inner handler. The listener is copied to a local
     * variable so that a close() between the null check and the call cannot clear it. The delegate
     * capability is read when the task runs. Example: 0x0000000200000010 is sent as legacy 0x10
     * and extended 2.
     */
    @Override
    public void updateCapability(long mergedCapability) {
        ShannonRcsService.getInnerHandler().post(() -> {
            int legacyCapabilities = (int) mergedCapability;
            int extendedCapabilities = (int) (mergedCapability >> 32);
            IRcsRegistrationListener listener = mListener;
            if (listener == null) {
                return;
            }
            try {
                long delegateCapabilities =
                        getSipTransport().getDelegateCapability();
                listener.onDelegateExtendedCapabilityChanged(legacyCapabilities,
                        extendedCapabilities,
                        delegateCapabilities);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void startRecovery(RegistrationInfo registrationState) {
        rcsServiceImplHelper.startRecovery(registrationState);
    }

    // Dump parameters
    public void dumpParameters() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("mIsServiceConnectivityPrepared", String.valueOf(mIsServiceConnectivityPrepared));
        map.put("mRegistrationState", String.valueOf(mRegistrationState));
        map.put("mApnType", String.valueOf(mApnType));
        map.put("mVoPS", String.valueOf(mVoPS));
        map.put("mRatInfo", String.valueOf(mRatInfo));
        map.put("mRatGeneration", String.valueOf(mRatGeneration));
        map.put("mVirtualIpv4", String.valueOf(mVirtualIpv4));
        map.put("mVirtualIpv6", String.valueOf(mVirtualIpv6));
        LoggerMonitor.getInstance(LoggerModule.getCategoryFromTag(TAG))
                .getContainer(mSlotId)
                .updateParameterList(map);
    }

    /**
     * Only the exact property value "1" selects the external engine, and any other value,
     * including an empty string, selects the framework engine. An exception leaves UNKNOWN and is
     * logged with slot -1.
     */
    @Override
    public UceEngineType getUceEngineType() {
        UceEngineType uceEngineType = UceEngineType.UNKNOWN;
        try {
            String persistRcsSupportedStr = SystemProperties.get("persist.rcs.supported");
            boolean isExternalRcsSet = "1".equals(persistRcsSupportedStr);
            if (isExternalRcsSet) {
                uceEngineType = UceEngineType.EXTERNAL_UCE;
            } else {
                uceEngineType = UceEngineType.FRAMEWORK_UCE;
            }
        } catch (Exception e) {
            SLogger.dbg(TAG, -1, e.getMessage());
        }
        return uceEngineType;
    }

    /**
     * The binder for this service is this stub itself.
     */
    @Override
    public IBinder getBinder() {
        return this;
    }

    /**
     * Maps the listed RAT codes to generation 2 or 3. Every other code, including 0x0E, 0x12 to
     * 0x14, and -1, falls to the default and counts as generation 4, which affects the change
     * check in supportService.
     */
    @Override
    public int getRatGeneration(int ratInfo) {
        switch (ratInfo) {
            // Return generation type 2 (2G)
            case 0x01:
            case 0x02:
            case 0x04:
            case 0x05:
            case 0x06:
            case 0x10:
                return 2;

            // Return generation type 3 (3G)
            case 0x03:
            case 0x07:
            case 0x08:
            case 0x09:
            case 0x0A:
            case 0x0B:
            case 0x0C:
            case 0x0D:
            case 0x0F:
            case 0x11:
                return 3;

            // Return generation type 4 (4G)
            default:
                return 4;
        }

    }

    /**
     * Returns 0 for the first listed group, 1 for 0x12, 3 for 0x14 and -1 for every other code;
     * the groups overlap only partly with those of getRatGeneration.
     */
    @Override
    public int getRatTechnology(int ratInfo) {
        switch (ratInfo) {
            case 0x03:
            case 0x09:
            case 0x0A:
            case 0x0B:
            case 0x0E:
            case 0x0F:
            case 0x13:
                return 0;
            case 0x12:
                return 1;
            case 0x14:
                return 3;
            default:
                return -1;
        }

    }

}
