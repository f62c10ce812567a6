/*
 * Implements the platform RcsFeature for one SIM slot and links the framework's UCE capability
 * requests to RCS registration and to persisted per-RAT configuration. A request is first stored
 * as one flag per capability and radio tech in the device operator profile config. If the
 * registrar is registered, notifyCapabilities then either asks registration to update its
 * capability mask or reports status to the framework. If it is not registered, the nested
 * RcsFeatureCapabilityCallback takes over: onFeatureReady adds it as a service proxy listener, and
 * its onServicePrepared later reads the stored flags back and notifies the framework.
 * mNotifiedCapabilities and cachedCapabilityCallbackProxy are shared by both paths and are cleared
 * as requests finish.
 */
package com.bravelin.rcsservice.uce;

import android.telephony.ims.aidl.IImsCapabilityCallback;
import android.telephony.ims.feature.CapabilityChangeRequest;
import android.telephony.ims.feature.RcsFeature;
import android.telephony.ims.stub.CapabilityExchangeEventListener;
import android.telephony.ims.stub.RcsCapabilityExchangeImplBase;

import com.bravelin.rcsservice.configuration.ConfPath;
import com.bravelin.rcsservice.configuration.IConfPersistAccessible;
import com.bravelin.rcsservice.datamodels.types.provisioning.ProvisioningMessage;
import com.bravelin.rcsservice.datamodels.types.registration.RegistrationInfo;
import com.bravelin.rcsservice.interfaces.configuration.IConfPersistManager;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.interfaces.proxy.IRcsServiceProxy;
import com.bravelin.rcsservice.interfaces.proxy.IRcsServiceProxyListener;
import com.bravelin.rcsservice.interfaces.registration.IRcsRegistration;
import com.bravelin.rcsservice.interfaces.registration.IRegistrarConnection;
import com.bravelin.rcsservice.log.LoggerModule;
import com.bravelin.rcsservice.log.LoggerMonitor;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.log.Traceable;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;

import java.util.Map;
import java.util.StringJoiner;

public class ShannonRcsFeature extends RcsFeature implements Traceable {
    private static final String TAG = "[UCE#][FRWK]";
    /**
     * Slot index used for every per-slot singleton lookup (registration, registrar connection,
     * profile, config, service proxy) and for logging.
     */
    int mSlotId;
    /**
     * Listener added to the slot's service proxy. A null value means none is added, so
     * onFeatureReady adds one and deInit removes it.
     */
    private RcsFeatureCapabilityCallback mCapabilityCallback = null;
    /**
     * Persisted config accessor. It stays null until onFeatureReady runs or a path lookup goes
     * through checkConfig.
     */
    private IConfPersistAccessible mConfig;
    /**
     * Last capability set reported to the framework. onServicePrepared compares against it to skip
     * repeats; it is null before the first report and after deInit.
     */
    RcsImsCapabilities mNotifiedCapabilities = null;
    private ShannonRcsCapabilityExchange mShannonRcsCapabilityExchange = null;
    /**
     * Framework callback of the request in flight, kept so that errors found later, in
     * addCapabilities, can still be reported. It is set to null once capabilities are notified or
     * an error has been sent.
     */
    CapabilityCallbackProxy cachedCapabilityCallbackProxy = null;

    public ShannonRcsFeature() {
        LoggerMonitor.getInstance(
                LoggerModule.getCategoryFromTag("[UCE#]"))
                .getContainer(-1)
                .traceParameter(getClass().getSimpleName(), this);
        // The slot comes from the feature's own slot index here, while the other constructor takes
        // it explicitly.
        mSlotId = getSlotIndex();
    }

    public ShannonRcsFeature(int slotId) {
        LoggerMonitor.getInstance(
                LoggerModule.getCategoryFromTag("[UCE#]"))
                .getContainer(-1)
                .traceParameter(getClass().getSimpleName(), this);
        mSlotId = slotId;
    }

    public static MockCapabilityCallbackProxy MockCapabilityCallbackProxy;

    /**
     * The capability callback that the test hook getRegisteredCapabilitiesForTest takes: the
     * framework's callback proxy over a given IImsCapabilityCallback.
     */
    public static class MockCapabilityCallbackProxy extends CapabilityCallbackProxy {
        public MockCapabilityCallbackProxy(IImsCapabilityCallback callback) {
            super(callback);
        }
    }

    @Override
    public void onFeatureReady() {
        SLogger.dbg(TAG, mSlotId, "onFeatureReady");
        super.onFeatureReady();

        // Hands this instance to the telephony proxy; deInit resets it.
        ShannonRcsFeatureTelephonyProxy.get(mContext).setShannonRcsFeature(this);

        // Keeps repeated onFeatureReady calls from adding a second listener. deInit sets the field
        // back to null, so a later call registers again.
        if (mCapabilityCallback == null) {
            mCapabilityCallback = new RcsFeatureCapabilityCallback(this);
            IRcsServiceProxy.getInstance(mSlotId).addListener(mCapabilityCallback);
        }

        mConfig = IConfPersistManager.getInstance(mContext, mSlotId).getAccessInterface();
    }

    @Override
    public void onFeatureRemoved() {
        SLogger.dbg(TAG, mSlotId, "onFeatureRemoved");
        // Listener removal and state reset happen before the platform's own removal handling.
        deInit();
        super.onFeatureRemoved();
    }

    /**
     * Get Enabled capability configurations.
     */
    @Override
    public boolean queryCapabilityConfiguration(int capability, int radioTech) {
        SLogger.dbg(TAG, mSlotId, "queryCapabilityConfiguration. capability : " + capability
                + ", radioTech : " + radioTech);
        // Returns false while config has not been obtained (onFeatureReady not run), so every
        // capability reads as disabled.
        boolean enabled = false;
        if (mConfig != null) {
            ConfPath configPath = getFeatureConfigConfPath(capability, radioTech);
            // Reads the stored flag under feature.<capability>.<radioTech>; a missing value
            // defaults to false.
            enabled = mConfig.getBooleanObjectValue(configPath, false);
        } else {
            SLogger.dbg(TAG, mSlotId, "onFeatureReady is not called by framework");
        }
        return enabled;
    }

    /**
     * Request to activate/deactivate capabilities
     */
    @Override
    public void changeEnabledCapabilities(CapabilityChangeRequest request,
            CapabilityCallbackProxy cachedCapabilityCallbackProxy) {
        SLogger.dbg(TAG, mSlotId, "changeEnabledCapabilities, request : " + request.toString(),
                LoggerTopic.MODULE);

        // The request is stored before registration is checked, so the flags are still there when
        // onServicePrepared reads them after registration completes.
        setChangedConfig(request);
        this.cachedCapabilityCallbackProxy = cachedCapabilityCallbackProxy;

        // When not registered, the request is only stored; the listener's onServicePrepared later
        // notifies the framework from the stored flags.
        if (!getRegistrationService().isRegistered()) {
            SLogger.dbg(TAG, mSlotId,
                    "changeEnabledCapabilities, Not registered. Wait for registration.");
            return;
        }

        notifyCapabilities(request, cachedCapabilityCallbackProxy);
    }

    /**
     * Compares the capabilities requested for the current RAT with what registration currently
     * offers. If they differ, the request is filtered by provisioning and sent to registration as
     * a new capability mask; otherwise the framework gets the registered set and the pending
     * callback is released. Example: enabling PRESENCE while only OPTIONS is registered gives 2 !=
     * 1, so registration is updated instead of the framework being notified.
     */
    public void notifyCapabilities(CapabilityChangeRequest request,
            CapabilityCallbackProxy cachedCapabilityCallbackProxy) {
        IRegistrarConnection registrarConnection = IRegistrarConnection.get(mSlotId);
        // Maps the registrar's radio tech into the RAT values the request pairs carry, so
        // enablingCapInCurrentRat can match them.
        int ratTechnology = IRcsRegistration
                .getInstance(mContext, mSlotId)
                .getRatTechnology(registrarConnection.getRadioTech());
        int enablingInCurrentRat = enablingCapInCurrentRat(request, ratTechnology);
        int disablingInCurrentRat = disablingCapInCurrentRat(request, ratTechnology);
        // Can report an error to the callback and return 0 when the profile is unavailable.
        int registeredCapabilities = getRegisteredCapabilities(cachedCapabilityCallbackProxy);

        SLogger.dbg(TAG, mSlotId, "enablingInCurrentRat : " + enablingInCurrentRat
                + ", disablingInCurrentRat : " + disablingInCurrentRat
                + ", registeredCapabilities : " + registeredCapabilities);

        if (enablingInCurrentRat != registeredCapabilities) {
            enablingInCurrentRat = checkProvisionedCapabilities(enablingInCurrentRat);
            long calculatedCapa = calculateCapabilities(enablingInCurrentRat,
                    disablingInCurrentRat);
            IRcsRegistration registration = getRegistrationService();
            registration.updateCapability(calculatedCapa);
        } else {
            SLogger.dbg(TAG, mSlotId,
                    "notifyCapabilities, notify capabilities to framework.",
                    LoggerTopic.MODULE);
            // In this branch the registered set equals the requested one, so it is what the
            // framework is told.
            RcsImsCapabilities enabledCapa = new RcsImsCapabilities(registeredCapabilities);
            notifyCapabilitiesStatusChanged(enabledCapa);
            // All capability request is finished
            this.cachedCapabilityCallbackProxy = null;
            mNotifiedCapabilities = enabledCapa;
        }
    }

    private void setChangedConfig(CapabilityChangeRequest request) {
        SLogger.dbg(TAG, mSlotId, "setChangedConfig");
        // Enable pairs are written before disable pairs, so a capability and RAT that appear in
        // both end up stored as disabled.
        for (CapabilityChangeRequest.CapabilityPair pair : request.getCapabilitiesToEnable()) {
            changeFeatureConfig(pair.getCapability(), pair.getRadioTech(), true);
        }
        for (CapabilityChangeRequest.CapabilityPair pair : request.getCapabilitiesToDisable()) {
            changeFeatureConfig(pair.getCapability(), pair.getRadioTech(), false);
        }
    }

    /**
     * Splits a capability bitmask into single bits, OPTIONS then PRESENCE (doubling from 1 to 2),
     * and writes one flag per set bit. For example, capability 3 on radio tech r writes
     * feature.1.r and feature.2.r. Bits above PRESENCE are ignored, and mConfig is usable here
     * because getFeatureConfigConfPath has already loaded it.
     */
    private void changeFeatureConfig(int capability, int radioTech, boolean enabled) {
        for (int cap = RcsImsCapabilities.CAPABILITY_TYPE_OPTIONS_UCE;
                cap <= RcsImsCapabilities.CAPABILITY_TYPE_PRESENCE_UCE; cap *= 2) {
            if (isIncluded(capability, cap)) {
                ConfPath configPath = getFeatureConfigConfPath(cap, radioTech);
                mConfig.setValue(configPath, enabled);
            }
        }
    }

    /**
     * Yields PRESENCE if the registration has capability 0x1000, otherwise OPTIONS if the
     * profile's default discovery value is 0, otherwise nothing. A profile error is reported to
     * the given callback as an OPTIONS error for the current RAT, and the result is then 0.
     */
    private int getRegisteredCapabilities(CapabilityCallbackProxy cached) {
        IRegistrarConnection registrarConnection = IRegistrarConnection.get(mSlotId);
        // 0x1000 is the presence capability bit of the registration
        boolean isRegistered = registrarConnection.isCapable(0x1000L);
        int registeredCapabilities = 0;
        boolean errorOccurred = false;
        if (isRegistered) {
            registeredCapabilities |= RcsImsCapabilities.CAPABILITY_TYPE_PRESENCE_UCE;
            SLogger.dbg(TAG, mSlotId, "CAPABILITY_TYPE_PRESENCE_UCE is registered");
        } else {
            try {
                IRcsProfileManager mgr = IRcsProfileManager.getInstance(mContext, mSlotId);
                if (mgr.getProfile().getUserCapabilityServiceRule().getDefaultDiscValue() == 0) {
                    registeredCapabilities |= RcsImsCapabilities.CAPABILITY_TYPE_OPTIONS_UCE;
                    SLogger.dbg(TAG, mSlotId, "CAPABILITY_TYPE_OPTIONS_UCE is registered");
                }
            } catch (RcsProfileIllegalStateException e) {
                errorOccurred = true;
                cached.onChangeCapabilityConfigurationError(
                        RcsImsCapabilities.CAPABILITY_TYPE_OPTIONS_UCE,
                        IRcsRegistration.getInstance(mContext, mSlotId)
                                .getRatTechnology(registrarConnection.getRadioTech()),
                        0);
                // The failed request is over, so the stored callback is dropped and later steps
                // cannot report on it again.
                cachedCapabilityCallbackProxy = null;
            }
        }

        if (!errorOccurred) {
            return registeredCapabilities;
        } else {
            return 0;
        }
    }

    @Override
    public String toDumpString() {
        StringBuilder sb = new StringBuilder();

        sb.append("[");
        sb.append("NotifiedCapabilities=");
        // Leaves the brackets empty until something has been notified.
        sb.append(mNotifiedCapabilities == null ? "" : mNotifiedCapabilities);
        sb.append("]");

        return sb.toString();
    }

    /**
     * Filters the requested mask by the profile's default discovery value: 0 drops PRESENCE, 1
     * drops OPTIONS, 2 drops both, and any other value keeps the mask. Example: request 3 with
     * value 1 gives 2 (PRESENCE). If the profile cannot be read, the result is PRESENCE alone,
     * whatever was requested.
     */
    private int checkProvisionedCapabilities(int requestCapa) {
        int result = RcsImsCapabilities.CAPABILITY_TYPE_PRESENCE_UCE;
        try {
            IRcsProfileManager mgr = IRcsProfileManager.getInstance(mContext, mSlotId);
            int defaultDisc = mgr.getProfile()
                    .getUserCapabilityServiceRule().getDefaultDiscValue();
            switch (defaultDisc) {
                case 0:
                    requestCapa &= ~RcsImsCapabilities.CAPABILITY_TYPE_PRESENCE_UCE;
                    break;
                case 1:
                    requestCapa &= ~RcsImsCapabilities.CAPABILITY_TYPE_OPTIONS_UCE;
                    break;
                case 2:
                    requestCapa = 0;
                    break;
            }
            result = requestCapa;
        } catch (RcsProfileIllegalStateException e) {
            // Fall back to presence only
        }

        SLogger.dbg(TAG, mSlotId, "checkProvisionedCapabilities, ret : " + result);
        return result;
    }

    /**
     * True when any bit of subset is set in total, not only when all of them are.
     */
    private boolean isIncluded(int total, int subset) {
        return (total & subset) != 0;
    }

    /**
     * Starts from the registration's computed mask and sets or clears bit 0x1000 according to the
     * PRESENCE bit of the enabled and disabled sets; when both carry PRESENCE, the clear wins.
     * Returns 0 when the original mask is 0 or nothing changed. Example: original 0x1000 with
     * PRESENCE enabled gives 0x1000 again, so the result is 0.
     */
    private long calculateCapabilities(int enabled, int disabled) {
        long original = getRegistrationService().calculateCapability();
        if (original == 0)
            return original;

        long calculated = original;
        if (isIncluded(enabled, RcsImsCapabilities.CAPABILITY_TYPE_PRESENCE_UCE)) {
            calculated |= 0x1000L;
        }
        if (isIncluded(disabled, RcsImsCapabilities.CAPABILITY_TYPE_PRESENCE_UCE)) {
            calculated &= ~0x1000L;
        }

        return calculated == original ? 0 : calculated;
    }

    /**
     * Create the ImsFeature implementation for Capability Exchange.
     */
    @Override
    public RcsCapabilityExchangeImplBase createCapabilityExchangeImpl(CapabilityExchangeEventListener listener) {
        SLogger.dbg(TAG, mSlotId, "createCapabilityExchangeImpl");
        // Kept so destroyCapabilityExchangeImpl can destroy it; each call replaces the previous
        // reference.
        mShannonRcsCapabilityExchange =
                new ShannonRcsCapabilityExchange(mContext, mSlotId, listener);
        return mShannonRcsCapabilityExchange;
    }

    /**
     * Destroy the previously created {@link RcsCapabilityExchangeImplBase} instance.
     */
    @Override
    public void destroyCapabilityExchangeImpl(RcsCapabilityExchangeImplBase impl) {
        SLogger.dbg(TAG, mSlotId, "destroyCapabilityExchangeImpl");
        // Destroys the stored instance rather than the argument, so createCapabilityExchangeImpl
        // must have run first.
        mShannonRcsCapabilityExchange.destroy();
    }

    /**
     * Fetches the config accessor on demand for paths reached before onFeatureReady.
     */
    private void checkConfig() {
        if (mConfig == null) {
            mConfig = IConfPersistManager.getInstance(mContext, mSlotId).getAccessInterface();
        }
    }

    private IRcsRegistration getRegistrationService() {
        return IRcsRegistration.getInstance(mContext, mSlotId);
    }

    /**
     * Key segments are "x-shannon-rcs-uce" then "feature.<capability>.<radioTech>", for example
     * feature.2.1 for capability 2 on radio tech 1. Every read and write of the per-RAT flags goes
     * through this path.
     */
    private ConfPath getFeatureConfigConfPath(int capability, int radioTech) {
        StringJoiner sj = new StringJoiner(".");
        sj.add(String.valueOf(capability)).add(String.valueOf(radioTech));

        checkConfig();
        return mConfig.getConfPathBuilder(ConfPath.Root.DEVICE_OPERATOR_PROFILE)
                .append("x-shannon-rcs-uce")
                .append("feature." + sj.toString()).build();
    }

    /**
     * ORs the capabilities of the enable pairs whose radio tech equals currentRat and ignores
     * pairs for other RATs. Example: pairs (1, RAT A), (2, RAT A) and (2, RAT B) with current RAT
     * A give 3.
     */
    private int enablingCapInCurrentRat(CapabilityChangeRequest request, int currentRat) {
        int capability = 0;
        for (CapabilityChangeRequest.CapabilityPair pair : request.getCapabilitiesToEnable()) {
            if (currentRat == pair.getRadioTech()) {
                capability |= pair.getCapability();
            }
        }
        return capability;
    }

    /**
     * Works like enablingCapInCurrentRat but over the disable pairs.
     */
    private int disablingCapInCurrentRat(CapabilityChangeRequest request, int currentRat) {
        int capability = 0;
        for (CapabilityChangeRequest.CapabilityPair pair : request.getCapabilitiesToDisable()) {
            if (currentRat == pair.getRadioTech()) {
                capability |= pair.getCapability();
            }
        }
        return capability;
    }

    /**
     * Returns true as soon as either OPTIONS or PRESENCE is stored as enabled for the RAT.
     */
    final boolean checkEnabledCapaFromDb(int ratTechnology) {
        boolean enabled;
        for (int capa = RcsImsCapabilities.CAPABILITY_TYPE_OPTIONS_UCE;
                capa <= RcsImsCapabilities.CAPABILITY_TYPE_PRESENCE_UCE; capa *= 2) {
            enabled = queryCapabilityConfiguration(capa, ratTechnology);
            if (enabled) {
                SLogger.dbg(TAG, mSlotId, "checkEnabledCapaFromDb, " + capa
                        + " is enabled for the this rat(" + ratTechnology + ")");
                return true;
            }
        }
        return false;
    }

    /**
     * Adds one capability only when it is usable: OPTIONS needs default discovery value 0, and
     * PRESENCE needs registration capability 0x1000. A profile error while checking OPTIONS is
     * reported to the pending framework callback, if there is one, and the set is left unchanged.
     */
    final void addCapabilities(RegistrationInfo registrationInfo,
            RcsImsCapabilities capabilities, int capability) {
        switch (capability) {
            case RcsImsCapabilities.CAPABILITY_TYPE_OPTIONS_UCE:
                try {
                    IRcsProfileManager mgr = IRcsProfileManager.getInstance(mContext,
                            mSlotId);
                    if (mgr.getProfile().getUserCapabilityServiceRule().getDefaultDiscValue() == 0) {
                        SLogger.dbg(TAG, mSlotId, "Add CAPABILITY_TYPE_OPTIONS_UCE");
                        capabilities.addCapabilities(RcsImsCapabilities.CAPABILITY_TYPE_OPTIONS_UCE);
                    }
                } catch (RcsProfileIllegalStateException e) {
                    SLogger.dbg(TAG, mSlotId, "RcsProfileIllegalStateException");
                    if (cachedCapabilityCallbackProxy != null) {
                        cachedCapabilityCallbackProxy.onChangeCapabilityConfigurationError(
                                RcsImsCapabilities.CAPABILITY_TYPE_OPTIONS_UCE,
                                registrationInfo.getRadioTech(), 0);
                    }
                }
                break;
            case RcsImsCapabilities.CAPABILITY_TYPE_PRESENCE_UCE:
                if (registrationInfo.isCapable(0x1000L)) {
                    SLogger.dbg(TAG, mSlotId, "Add CAPABILITY_TYPE_PRESENCE_UCE");
                    capabilities.addCapabilities(RcsImsCapabilities.CAPABILITY_TYPE_PRESENCE_UCE);
                }
                break;
            default:
                SLogger.dbg(TAG, mSlotId, "Unknown cap : " + capability);
        }
    }

    /**
     * Undoes onFeatureReady; nulling mCapabilityCallback lets the next onFeatureReady add a fresh
     * listener.
     */
    public void deInit() {
        ShannonRcsFeatureTelephonyProxy.get(mContext).reset();
        IRcsServiceProxy.getInstance(mSlotId).removeListener(mCapabilityCallback);
        mCapabilityCallback = null;
        mNotifiedCapabilities = null;
    }

    /**
     * Lets tests run getRegisteredCapabilities with a callback proxy built over their own
     * IImsCapabilityCallback.
     */
    public int getRegisteredCapabilitiesForTest(MockCapabilityCallbackProxy cached) {
        return getRegisteredCapabilities(cached);
    }

    public void setNotifiedCapabilities(RcsImsCapabilities caps) {
        mNotifiedCapabilities = caps;
    }

    /**
     * Passes service proxy lifecycle events to the feature; only the unpreparing and prepared
     * events do any work.
     */
    public static class RcsFeatureCapabilityCallback implements IRcsServiceProxyListener {

        final ShannonRcsFeature feature;
        public RcsFeatureCapabilityCallback(ShannonRcsFeature rcsFeature) {
            feature = rcsFeature;
        }

        @Override
        public void onServiceUnprepared() {
        }

        @Override
        public void onServiceUnpreparing() {
            SLogger.dbg(TAG, feature.mSlotId, "onServiceUnpreparing");
            // Acknowledges unpreparing at once with a zero delay and does nothing else first.
            IRcsServiceProxy.getInstance(feature.mSlotId)
                    .scheduleReplyUnpreparing(this, /*immediately*/0L);
        }

        @Override
        public void onServicePreparing(RegistrationInfo info) {
        }

        /**
         * When registration is ready, rebuilds the capability set from the stored per-RAT flags,
         * keeping only usable capabilities. The framework is notified only when the set differs
         * from the last one sent, and nothing is notified if no capability is stored as enabled
         * for this RAT.
         */
        @Override
        public void onServicePrepared(RegistrationInfo info) {
            SLogger.dbg(TAG, feature.mSlotId, "RcsFeatureCapabilityCallback, onServicePrepared");
            // Notify status depending on the enabled capabilities from db
            RcsImsCapabilities newCaps = new RcsImsCapabilities(0);

            int rat = IRcsRegistration.getInstance(feature.mContext, feature.mSlotId)
                    .getRatTechnology(info.getRadioTech());
            if (feature.checkEnabledCapaFromDb(rat)) {
                if (feature.queryCapabilityConfiguration(
                        RcsImsCapabilities.CAPABILITY_TYPE_PRESENCE_UCE, rat)) {
                    feature.addCapabilities(info, newCaps,
                            RcsImsCapabilities.CAPABILITY_TYPE_PRESENCE_UCE);
                }

                if (feature.queryCapabilityConfiguration(
                        RcsImsCapabilities.CAPABILITY_TYPE_OPTIONS_UCE, rat)) {
                    feature.addCapabilities(info, newCaps,
                            RcsImsCapabilities.CAPABILITY_TYPE_OPTIONS_UCE);
                }

                // Skips duplicate notifications; a null last set (first time or after deInit)
                // always leads to a notification.
                if (feature.mNotifiedCapabilities != null
                        && feature.mNotifiedCapabilities.equals(newCaps)) {
                    SLogger.dbg(TAG, feature.mSlotId,
                            "RcsFeatureCapabilityCallback,"
                                    + " no difference between notified capa and requesting capa.");
                    return;
                }

                SLogger.dbg(TAG, feature.mSlotId,
                        "RcsFeatureCapabilityCallback,"
                                + " notify capabilities(" + newCaps.toString()
                                + ") to framework.", LoggerTopic.MODULE);
                feature.notifyCapabilitiesStatusChanged(newCaps);
                feature.mNotifiedCapabilities = newCaps;
                // All capability request is finished
                feature.cachedCapabilityCallbackProxy = null;
            } else {
                SLogger.dbg(TAG, feature.mSlotId, "RcsFeatureCapabilityCallback, no enabled"
                        + " capabilities from framework");
            }
        }

        @Override
        public void onServiceRecovered() {
        }

        @Override
        public void onNetworkInfoChanged(RegistrationInfo networkInfo) {
        }

        @Override
        public void onProxyMessage(ProvisioningMessage message, Map<String, String> content) {
        }
    }
}
