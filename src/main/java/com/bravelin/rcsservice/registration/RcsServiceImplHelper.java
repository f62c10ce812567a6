/*
 * Bridges registration events for one SIM slot between the lower registration layer and the
 * platform IMS and internal listeners. APN up and down events and registration state changes are
 * posted to the service's inner handler. There they update the per-slot IRegistrarConnection and
 * report to the platform ImsRegistrationImplBase, the service proxy, the registration-state
 * listeners, file transfer and the result listeners held by the parent RcsRegistrationImpl.
 * Capability words are built from the registrar connection and the current RCS profile rules, with
 * legacy bits in the low 32 bits and extended bits above them. They are pushed to
 * mParent.mListener when provisioning or activation changes them. Two flags carry recovery state
 * from startRecovery to the next matching registration notification.
 */
package com.bravelin.rcsservice.registration;

import android.content.Context;
import android.net.Uri;
import android.os.RemoteException;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.telephony.ims.ImsReasonInfo;
import android.telephony.ims.ImsRegistrationAttributes;
import android.telephony.ims.stub.ImsRegistrationImplBase;

import com.bravelin.rcsservice.ShannonRcsService;
import com.bravelin.rcsservice.clients.RcsClients;
import com.bravelin.rcsservice.configuration.testfeature.SettingsUtil;
import com.bravelin.rcsservice.connection.ApnInfo;
import com.bravelin.rcsservice.database.RegistrationInfoTable;
import com.bravelin.rcsservice.datamodels.types.gsma.filetransfer.FtFallbackType;
import com.bravelin.rcsservice.datamodels.types.registration.CapabilityParameters;
import com.bravelin.rcsservice.datamodels.types.registration.RegistrationInfo;
import com.bravelin.rcsservice.datamodels.types.registration.RegistrationState;
import com.bravelin.rcsservice.datamodels.types.settings.UserPreferredMode;
import com.bravelin.rcsservice.interfaces.compatibility.chat.IChatRule;
import com.bravelin.rcsservice.interfaces.compatibility.chatbot.IChatbotRule;
import com.bravelin.rcsservice.interfaces.compatibility.csh.ICshRule;
import com.bravelin.rcsservice.interfaces.compatibility.mmtel.IMmTelRule;
import com.bravelin.rcsservice.interfaces.compatibility.uce.IUserCapabilityRule;
import com.bravelin.rcsservice.interfaces.enrichedcalling.rules.IEnrichCallRule;
import com.bravelin.rcsservice.interfaces.filetransfer.IFtHttpHolder;
import com.bravelin.rcsservice.interfaces.network.adaptor.session.ISessionControlAdaptor;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfile;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.interfaces.proxy.IRcsServiceProxy;
import com.bravelin.rcsservice.interfaces.registration.IRegistrarConnection;
import com.bravelin.rcsservice.interfaces.registration.IRegistrationStateListener;
import com.bravelin.rcsservice.interfaces.session.ISessionControlManager;
import com.bravelin.rcsservice.interfaces.sipdelegate.ISipTransportConfiguration;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;
import com.bravelin.rcsservice.proxy.IRcsRegistrationResultListener;
import com.bravelin.rcsservice.session.RetryMessageManager;
import com.bravelin.rcsservice.sipdelegate.FeatureTagBitmask;
import com.bravelin.rcsservice.sipdelegate.MmtelFeatureTagMap;
import com.bravelin.rcsservice.uce.ServiceIndicator;
import com.bravelin.rcsservice.uce.UserAgentCapability;
import com.bravelin.rcsservice.uce.UserCapInfo;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps no registration state of its own beyond the two recovery flags; the registration state,
 * listeners, APN type and pending-provisioning flag are read from and written to mParent.
 */
public class RcsServiceImplHelper {
    static final String TAG = "[SHAN]";
    private final Context mContext;
    int mSlotId;
    RcsRegistrationImpl mParent;
    /**
     * Per-slot file transfer holder, looked up once at construction and told onRegistered or
     * onDeregistered as registration state moves.
     */
    private final IFtHttpHolder mFtHttpHolder;

    /**
     * Set by startRecovery when the recovered state is REGISTERING; the next REGISTERED
     * notification clears it and runs the recovery path instead of the normal registered handling.
     */
    private boolean mIsWaitingForRegisteredStateAfterRecovery = false;
    /**
     * Set by startRecovery when the recovered state is DEREGISTERING; while set, a DEREGISTERING
     * notification is ignored, and the next DEREGISTERED notification clears it without notifying
     * anyone.
     */
    private boolean mIsWaitingForDeregisteredStateAfterRecovery = false;

    public RcsServiceImplHelper(Context context, int slotId, RcsRegistrationImpl rcsRegistrationImpl) {
        mContext = context;
        mSlotId = slotId;
        mParent = rcsRegistrationImpl;
        mFtHttpHolder = IFtHttpHolder.getInstance(context, slotId);
    }

    /**
     * The posted task updates the registrar connection before marking connectivity prepared, so
     * the connection already holds this APN type when mParent.requestRegister is called.
     */
    public void notifyServiceApnEnabled(ApnInfo apn) {
        SLogger.dbg(TAG, mSlotId, "notifyServiceApnEnabled, apn: " + apn, LoggerTopic.MODULE);
        ShannonRcsService.getInnerHandler().post(() -> {
            updateRegistrarConnection(apn.getType());
            mParent.setIsServiceConnectivityPrepared(true);
            mParent.requestRegister();
        });
    }

    /**
     * Builds MMTEL capability bits from the TelephonyManager for this slot's subscription. The
     * built capabilities reach the registrar connection only when it has no registration info yet;
     * otherwise only its APN type is replaced and the built info is dropped. Roaming is refreshed
     * in both cases. Example: apnType 4 with Wi-Fi calling available and MMTEL registration
     * technology 1 adds 0x2000 and 0x8000, giving 0xA000.
     */
    private void updateRegistrarConnection(int apnType) {

        // The subscription id is derived from the slot, so every telephony query below is for this
        // slot's subscription.
        TelephonyManager tm = TelephonyManager.from(mContext)
                .createForSubscriptionId(SubscriptionManager.getSubscriptionId(mSlotId));
        RegistrationInfo registrationInfo = new RegistrationInfo(mSlotId);

        // APN types 4 and 5 are treated as Wi-Fi; 0x2000 is MMTEL voice, 0x8000 is MMTEL video
        if (apnType == 4 || apnType == 5) {
            SLogger.dbg(TAG, mSlotId, "updateRegistrarConnection, overWifi");
            registrationInfo.addCapability(tm.isWifiCallingAvailable() ? 8192L : 0L);
            // Video over Wi-Fi needs Wi-Fi calling to be available and the MMTEL registration
            // technology to report 1; in any other case 0 is added.
            registrationInfo.addCapability((tm.isWifiCallingAvailable() && tm.getImsRegTechnologyForMmTel() == 1) ?
                    32768L : 0L);
        } else {
            SLogger.dbg(TAG, mSlotId, "updateRegistrarConnection, overCellular");
            registrationInfo.addCapability(tm.isVolteAvailable() ? 8192L : 0L);
            registrationInfo.addCapability(tm.isVideoTelephonyAvailable() ? 32768L : 0L);
        }
        registrationInfo.setApnType(apnType);

        IRegistrarConnection registrarconnection = IRegistrarConnection.get(mSlotId);
        if (registrarconnection.isRegistrationInfoExist()) {
            registrarconnection.setApnType(apnType);
        } else {
            registrarconnection.updateRegistrationInfo(registrationInfo);
        }
        registrarconnection.setIsRoaming(tm.isNetworkRoaming());
    }

    /**
     * The order is: reset the parent, tell the proxy, notify listeners and file transfer, then
     * deactivate ongoing sessions, then tell the result listeners. Everything runs on the inner
     * handler.
     */
    public void notifyServiceApnDisabled() {
        SLogger.dbg(TAG, mSlotId, "notifyServiceApnDisabled", LoggerTopic.MODULE);

        ShannonRcsService.getInnerHandler().post(()  -> {
            mParent.reset();
            IRcsServiceProxy.getInstance(mSlotId).notifyServiceUnprepared();

            for (IRegistrationStateListener listener : mParent.mRegistrationStateListeners) {
                listener.onDeregistered();
            }
            mFtHttpHolder.onDeregistered();

            ISessionControlManager
                    .getInstance(mContext, mSlotId)
                    .deactivateOnGoingSession();

            // Result listeners are told last, after sessions are deactivated; each gets
            // onServiceRegistered or onServiceUnregistered depending on mParent.isRegistered() at
            // that moment.
            notifyRegistrationResult();
        });

    }

    /**
     * Posted to the inner handler, so notifications are applied in posting order. The parent's
     * state and APN type are written before the switch, so every branch leaves them updated. Every
     * path ends with exactly one notifyRegistrationResult call, either inside the UNSPECIFIED
     * branch or after the switch.
     */
    public void notifyRegistrationState(int regState, RegistrationInfo registrationInfo) {
        ShannonRcsService.getInnerHandler().post(()  -> {
            mParent.setRegistrationState(RegistrationState.getEnumByValue(regState));
            mParent.mApnType = registrationInfo.getApnType();

            SLogger.dbg(TAG, mSlotId,
                    "notifyRegistrationState, slot: " + mSlotId + ", state: " + mParent.mRegistrationState
                            + ", apnType: " + mParent.mApnType + ", rcsCapability: 0x" + Long.toHexString
                            (registrationInfo.getCapabilities()), LoggerTopic.MODULE);

            // May be null; each platform callback below is guarded by a null check, while internal
            // listeners are still notified.
            ImsRegistrationImplBase imsReg = IRegistrarConnection
                    .get(mSlotId)
                    .getRegistrationImplBase();

            switch (mParent.getRegistrationState()) {
                case REGISTERED:
                    // After startRecovery saw REGISTERING, the first REGISTERED only runs the
                    // recovery comparison; the registrar update, platform callbacks and listener
                    // notifications below are skipped for it.
                    if (mIsWaitingForRegisteredStateAfterRecovery) {
                        mIsWaitingForRegisteredStateAfterRecovery = false;
                        handleRegistrationStateRegisteredAfterRecovery(registrationInfo);
                        break;
                    }
                    IRegistrarConnection.get(mSlotId).updateRegistrationInfo(registrationInfo);
                    mParent.setRatInfo(registrationInfo.getRadioTech());

                    // Syncs the RCS and SIP delegate capabilities into the registration info table
                    // before any listener is told.
                    RegistrationInfoTable.getInstance(mContext, mSlotId).syncRegistrationCapability(
                            registrationInfo.getCapabilities(),
                            registrationInfo.getSipDelegateCapability());

                    if (imsReg != null) {
                        // The platform feature tags come from the union of both capability words,
                        // mapped to tag strings and then extended with the MMTEL tags for
                        // registrationInfo.getFeatures(). Example: capabilities 0x3 and delegate
                        // capability 0x100 give 0x103.
                        long imsRegiCapabilities = registrationInfo.getCapabilities() |
                                registrationInfo.getSipDelegateCapability();

                        Set<String> sfTags = new FeatureTagBitmask(mContext,
                                mSlotId).getFeatureTagSet(
                                imsRegiCapabilities);

                        sfTags.addAll(MmtelFeatureTagMap.getMmTelFeatureTags(
                                registrationInfo.getFeatures()));

                        // The attributes carry the radio technology as converted by
                        // mParent.getRatTechnology from the registration info.
                        ImsRegistrationAttributes attr = new ImsRegistrationAttributes.Builder(
                                mParent.getRatTechnology(registrationInfo.getRadioTech()))
                                .setFeatureTags(sfTags)
                                .build();

                        imsReg.onRegistered(attr);
                        SLogger.dbg(TAG, mSlotId,
                                "ImsRegistrationImplBase, onRegistered sent : " + registrationInfo
                                        .getRadioTech());
                        // Associated URIs are cast to a list of strings, and each one is parsed
                        // into a Uri for the platform.
                        imsReg.onSubscriberAssociatedUriChanged(
                                ((List<String>) registrationInfo.getAssociatedUris()).stream().map(Uri::parse).toArray(Uri[]::new)
                        );
                        SLogger.dbg(TAG, mSlotId,
                                "ImsRegistrationImplBase, onSubscriberAssociatedUriChanged sent : "
                                        + registrationInfo.getAssociatedUris());
                    }

                    // Uses the parent's capability calculation only for the log line below; the
                    // value is not sent anywhere here.
                    long capability = mParent.calculateCapability();
                    UserCapInfo userCapInfo = UserCapInfo.from(capability);
                    SLogger.dbg(TAG, mSlotId, new StringBuilder("UE Capability : 0x").append(
                                    Long.toHexString(capability))
                            .append(", [").append(
                                    SettingsUtil.isUsingFakeCapab(mContext, 0) ? "MASTER" : " ")
                            .append("], Registered FeatureTags [").append(
                                    UserAgentCapability.from(userCapInfo).toSimpleString())
                            .append("], Publishing ServiceIds [").append(ServiceIndicator.from(userCapInfo).toSimpleString()).append("]")
                            .toString());

                    SLogger.vrb(TAG, mSlotId,
                            "Public User Identities " + registrationInfo.getAssociatedUris());

                    IRcsServiceProxy.getInstance(mSlotId).notifyServicePrepared(registrationInfo);

                    // A RemoteException from onFinalReady is only printed, so the remaining
                    // registered steps still run.
                    try {
                        mParent.mListener.onFinalReady();
                        SLogger.info(TAG, mSlotId, "onFinalReady called");
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }

                    for (IRegistrationStateListener listener : mParent.mRegistrationStateListeners) {
                        listener.onRegistered();
                    }

                    // Once registered, the session adaptor's pending queue is cleared and retry
                    // messages are requested before file transfer is told.
                    ISessionControlAdaptor
                            .getInstance(mContext, mSlotId)
                            .clearPendingQueue();

                    RetryMessageManager.getInstance(mContext, mSlotId).requestSendRetryMessage();
                    mFtHttpHolder.onRegistered();

                    // A provisioning change noted while registering is replayed now, deferred
                    // through the handler so it runs after this task ends.
                    if (mParent.isPendingProvisionedEvent()) {
                        handlePendingProvisionedEvent();
                    }

                    break;
                // REGISTERING builds the same feature tag set as REGISTERED; the proxy gets
                // notifyServicePreparing only when imsReg exists.
                case REGISTERING:
                    if (imsReg != null) {
                        long imsRegiCapabilities = registrationInfo.getCapabilities() |
                                registrationInfo.getSipDelegateCapability();

                        Set<String> sfTags = new FeatureTagBitmask(mContext,
                                mSlotId).getFeatureTagSet(
                                imsRegiCapabilities);

                        sfTags.addAll(MmtelFeatureTagMap.getMmTelFeatureTags(
                                registrationInfo.getFeatures())
                        );

                        ImsRegistrationAttributes attr = new ImsRegistrationAttributes.Builder(
                                mParent.getRatTechnology(registrationInfo.getRadioTech()))
                                .setFeatureTags(sfTags)
                                .build();

                        imsReg.onRegistering(attr);
                        IRcsServiceProxy.getInstance(mSlotId).notifyServicePreparing(registrationInfo);
                        SLogger.dbg(TAG, mSlotId,
                                "ImsRegistrationImplBase, onRegistering sent : " + registrationInfo
                                        .getRadioTech());
                    }
                    break;
                case DEREGISTERING:
                    // While waiting for DEREGISTERED after recovery, the intermediate
                    // DEREGISTERING is ignored, and neither the proxy nor file transfer is told.
                    if (mIsWaitingForDeregisteredStateAfterRecovery) {
                        SLogger.dbg(TAG, mSlotId,
                                "mIsWaitingForDeregisteredStateAfterRecovery is true. Wait for deregistered");
                        break;
                    }
                    IRcsServiceProxy.getInstance(mSlotId).notifyServiceUnpreparing();
                    mFtHttpHolder.onDeregistered();
                    break;
                case DEREGISTERED:
                    // The DEREGISTERED that ends a recovery only clears the flag; no listener,
                    // platform or session step runs for it.
                    if (mIsWaitingForDeregisteredStateAfterRecovery) {
                        SLogger.dbg(TAG, mSlotId,
                                "mIsWaitingForDeregisteredStateAfterRecovery is true. Nothing to do");
                        mIsWaitingForDeregisteredStateAfterRecovery = false;
                        break;
                    }
                    IRcsServiceProxy.getInstance(mSlotId).notifyServiceUnprepared();
                    for (IRegistrationStateListener listener : mParent.mRegistrationStateListeners) {
                        listener.onDeregistered();
                    }
                    mFtHttpHolder.onDeregistered();

                    // Built from the disconnection code and extended code even when imsReg is
                    // null, in which case it goes unused.
                    ImsReasonInfo reasonInfo = new ImsReasonInfo(
                            registrationInfo.getDisconnectionCode(),
                            registrationInfo.getDisconnectionExtCode());

                    if (imsReg != null) {
                        imsReg.onDeregistered(reasonInfo);
                        SLogger.dbg(TAG, mSlotId,
                                "ImsRegistrationImplBase, onDeregistered sent : " + registrationInfo
                                        .getDisconnectionCode());
                    }

                    // Ongoing sessions are deactivated only after all listeners and the platform
                    // have been told.
                    ISessionControlManager
                            .getInstance(mContext, mSlotId)
                            .deactivateOnGoingSession();

                    break;
                // UNSPECIFIED reports the result itself and returns, so the shared call after the
                // switch is not reached.
                case UNSPECIFIED:
                    SLogger.dbg(TAG, mSlotId, "notifyRegistrationState, Unspecified state");
                    notifyRegistrationResult();
                    return;
                // Other states only log and then reach the shared result notification.
                default:
                    SLogger.dbg(TAG, mSlotId,
                            "notifyRegistrationState, no target state: " + mParent.mRegistrationState);
            }

            notifyRegistrationResult();
        });
    }

    /**
     * Runs on the caller's thread, not on the inner handler. The registrar connection takes
     * registrationInfo as a whole, and then the service state selects the flag. REGISTERING waits
     * for REGISTERED, REGISTERED completes recovery at once, and DEREGISTERING waits for
     * DEREGISTERED. Any other state clears only the registered-wait flag.
     */
    public void startRecovery(RegistrationInfo registrationInfo) {
        RegistrationState state = RegistrationState.getEnumByValue(registrationInfo.getServiceState());
        SLogger.dbg(TAG, mSlotId,
                "startRecovery(), serviceState: " + state
                        + ", capability: 0x" + Long.toHexString(registrationInfo.getCapabilities())
                        + ", delegate capability: 0x" + Long.toHexString(registrationInfo.getSipDelegateCapability()),
                LoggerTopic.MODULE);

        IRegistrarConnection registrarConnection = IRegistrarConnection.get(mSlotId);
        registrarConnection.updateRegistrationInfo(registrationInfo);
        switch (state) {
            case REGISTERING:
                mIsWaitingForRegisteredStateAfterRecovery = true;
                break;
            case REGISTERED:
                mIsWaitingForRegisteredStateAfterRecovery = false;
                handleRegistrationStateRegisteredAfterRecovery(registrationInfo);
                break;

            case DEREGISTERING:
                mIsWaitingForDeregisteredStateAfterRecovery = true;
                break;
            case DEREGISTERED:
            case UNSPECIFIED:
            default:
                mIsWaitingForRegisteredStateAfterRecovery = false;
                break;
        }
    }

    /**
     * Posts onProvisionedEvent so it runs as a later inner handler task rather than inside the
     * current one.
     */
    void handlePendingProvisionedEvent() {
        SLogger.dbg(TAG, mSlotId,
                "handlePendingProvisionedEvent, Provisioned capabilities is changed while registering");
        ShannonRcsService.getInnerHandler().post(() -> onProvisionedEvent());
    }

    /**
     * With SIP transport active, the SIP delegate registration listener receives the registrar
     * connection and this helper's calculated capability; otherwise onProvisioningChanged compares
     * provisioned and registered capabilities itself.
     */
    public void onProvisionedEvent() {
        SLogger.dbg(TAG, mSlotId, "onProvisionedEvent");
        if (ISipTransportConfiguration.getInstance(mContext, mSlotId).isSipTransportActivated()) {
            SLogger.dbg(TAG, mSlotId, "onProvisionedEvent, onDelegateCapabilityChanged");
            mParent.getSipDelegateRegistrationListener().onProvisioningChanged(
                    IRegistrarConnection.get(mSlotId), calculateCapability());
        } else {
            onProvisioningChanged();
        }
    }

    /**
     * A null set or null entries are skipped. Example: with two listeners and isRegistered()
     * false, both receive onServiceUnregistered.
     */
    void notifyRegistrationResult() {
        SLogger.dbg(TAG, mSlotId, "notifyRegistrationResult");
        HashSet<IRcsRegistrationResultListener> listeners = mParent.mRegistrationResultListenersSet;
        if (listeners != null) {
            for (IRcsRegistrationResultListener listener : listeners) {
                if (listener != null) {
                    if (mParent.isRegistered())
                        listener.onServiceRegistered();
                    else
                        listener.onServiceUnregistered();
                }
            }
        }
    }

    /**
     * The provisioning resolver is posted before the no-change check, so it runs even when the
     * activation mode already matches the request.
     */
    public void setActivationMode(boolean activated) {
        SLogger.dbg(TAG, mSlotId,
                "ActivationMode: " + activated + ", mRegistrationState: " + mParent.mRegistrationState);

        if (activated) {
            // Activation runs the override auto-config client resolver with fixed string
            // arguments; deactivation runs the stop-by-user resolver. Both use the IMS RCS config
            // executor.
            ShannonRcsService.getInnerHandler().post(() ->
                    mParent.mProvisioning.getOverrideAutoConfigClientResolver(mSlotId,
                            ShannonRcsServiceProxy.getImsRcsConfigExecutor(),
                            "6.0",
                            "UP_1.0",
                            "Shan",
                            "RcsAndrd-1.0").run());
        } else {
            ShannonRcsService.getInnerHandler().post(() ->
                    mParent.mProvisioning.getStopByUserResolver(mSlotId,
                            ShannonRcsServiceProxy.getImsRcsConfigExecutor()).run());
        }

        // Only a real change goes on to store the new status and push capabilities.
        if (mParent.isModeActivated(UserPreferredMode.IS_RCS_ACTIVATED) == activated) {
            SLogger.dbg(TAG, mSlotId, "ActivationMode : No changes on activation mode.");
            return;
        }

        mParent.setActivationStatus(activated);

        // Capabilities are pushed only while registered and only when SIP transport is not active;
        // with SIP transport active, nothing is sent from here.
        if (mParent.isRegistered()) {
            long capability = mParent.calculateCapability();

            SLogger.info(TAG, mSlotId, "onActivated, 0x" + Long.toHexString(capability));

            if (ISipTransportConfiguration.getInstance(mContext, mSlotId).isSipTransportActivated()) {
                // Do nothing.
            } else {
                // The 64-bit word is split into its low and high 32 bits. Example: 0x300004002
                // gives legacy 0x4002 and extended 0x3.
                int legacyCapability = (int)capability;
                int extendedCapability = (int)(capability >> 32);

                try {
                    // A false result or a RemoteException falls back to onCapabilityChanged with
                    // only the legacy word; a second RemoteException is only printed.
                    if (!mParent.mListener.onDelegateExtendedCapabilityChanged(legacyCapability, extendedCapability, 0L)) {
                        SLogger.info(TAG, mSlotId,
                                "Unable to send onDelegateExtendedCapabilityChanged falling back to onCapabilityChanged");
                        mParent.mListener.onCapabilityChanged(legacyCapability);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                    SLogger.info(TAG, mSlotId,
                            "Unable to send onDelegateExtendedCapabilityChanged falling back to onCapabilityChanged");
                    try {
                        mParent.mListener.onCapabilityChanged(legacyCapability);
                    } catch (RemoteException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Combines MMTEL bits from the registrar connection with profile rules and, for the test app
     * client only, the RCS bits. If the profile is not ready, the result keeps the registrar's
     * voice and video bits without the video authorization check and has no other bits.
     */
    public long calculateCapability() {

        long mmtelCapability = 0L;
        long rcsCapability = 0L;

        // 0x2000 is MMTEL voice, 0x8000 is MMTEL video
        IRegistrarConnection registrarConnection = IRegistrarConnection.get(mSlotId);
        if (registrarConnection.isCapable(8192L)) {
            mmtelCapability |= 8192L;
        }

        if (registrarConnection.isCapable(32768L)) {
            mmtelCapability |= 32768L;
        }

        try {
            final IRcsProfile profile =
                    IRcsProfileManager.getInstance(mContext, mSlotId).getProfile();
            IUserCapabilityRule userCapabilityRule = profile.getUserCapabilityServiceRule();
            IMmTelRule mmTelRule = profile.getMmTelRule();

            // Video stays only when the MMTEL rule authorizes IR94 video and the capability rule
            // finds it available over the current connectivity; otherwise the bit set just above
            // is cleared again. Example: a registrar capable of 0xA000 with video not authorized
            // gives 0x2000.
            if (registrarConnection.isCapable(32768L)) {
                if (mmTelRule.isIR94VideoAuthorized() && userCapabilityRule.isIr94AvailableWithConnectivity(registrarConnection)) {
                    mmtelCapability |= 32768L;
                } else {
                    mmtelCapability &= ~32768L;
                }
            }

            // getDefaultDiscValue returning 1 adds 0x1000; any other value adds nothing.
            if (userCapabilityRule.getDefaultDiscValue() == 1) {
                mmtelCapability |= 0x1000L;
            }

            // RCS bits are included only when the test app check passes; otherwise the result
            // holds MMTEL bits only.
            rcsCapability = RcsClients.isShannonTestApp() ? getRcsCapability() : 0L;
        } catch (RcsProfileIllegalStateException e) {
            SLogger.dbg(TAG, mSlotId, "RcsProfile is not ready");

        }

        long fullCapability = mmtelCapability | rcsCapability;

        SLogger.dbg(TAG, mSlotId, "calculateCapability : 0x" + Long.toHexString(fullCapability));

        return fullCapability;
    }

    /**
     * Returns 0 when this helper's isModeActivated reports RCS off or the profile is not ready.
     * Each authorized chat, chatbot, content sharing, geolocation and multi-device rule ORs in its
     * fixed mask, and some masks set several bits, such as 0x700 for video share. Example:
     * standalone messaging and chat authorized with nothing else gives 0x3, plus any extended
     * bits.
     */
    long getRcsCapability() {
        long capability = 0L;

        try {
            final IRcsProfile profile =
                    IRcsProfileManager.getInstance(mContext, mSlotId).getProfile();
            IChatRule chatRule = profile.getChatServiceRule();
            ICshRule cshRule = profile.getContentSharingServiceRule();
            IChatbotRule chatbotRule = profile.getChatbotServiceRule();

            if (isModeActivated(UserPreferredMode.IS_RCS_ACTIVATED)) {
                if (chatRule.isStandAloneMsgAuthorized()) {
                    capability |= 0x01;
                }

                if (chatRule.isChatAuthorized()) {
                    capability |= 0x02;
                }

                if (chatRule.isSupportGroupChatFullSF()) {
                    capability |= 0x04;
                }

                if (chatRule.isFileTransferAuthorized()) {
                    capability |= 0x08;
                }

                if (chatbotRule.isChatbotSupported()) {
                    capability |= 0x20000000;
                }

                if (chatbotRule.isChatbotSASupported()) {
                    capability |= 0x40000000;
                }

                if (chatRule.isSupportFtThumb()) {
                    capability |= 0x10;
                }

                if (chatRule.isSupportFtStoreAndForward()) {
                    capability |= 0x20;
                }

                if (chatRule.isSupportFtHttp()) {
                    capability |= 0x40;
                }

                if (cshRule.isImageShareAuthorized()) {
                    capability |= 0x80;
                }

                if (cshRule.isVideoShareAuthorized()) {
                    capability |= 0x700;
                }

                if (cshRule.isIPVoiceCallAuthorized()) {
                    capability |= 0x4000;
                }

                if (cshRule.isIPVideoCallAuthorized()) {
                    capability |= 0x30000;
                }

                if (chatRule.isGeolocPullAuthorized()) {
                    capability |= 0xC0000;
                }

                if (chatRule.isGeolocPushAuthorized()) {
                    capability |= 0x300000;
                }

                if (profile.getUserCapabilityServiceRule().isMultiDeviceSupport()) {
                    capability |= 0x10000000;
                }

                // Extended bits lie at bit 31 and above, so they never overlap the masks set
                // above.
                capability |= getRcsExtendedCapability();
            }
        } catch (RcsProfileIllegalStateException e) {
            SLogger.dbg(TAG, mSlotId, "RcsProfile is not ready");

        }
        SLogger.dbg(TAG, mSlotId, "rcsCapability: 0x" + Long.toHexString(capability));

        return capability;
    }

    /**
     * Builds the high word. Call composer authorization 1, 2 or 3 sets 0x100000000, 0x200000000 or
     * both bits. Post-call, shared map, shared sketch and an SMS-with-link file transfer fallback
     * each add one bit. Example: authorization 2 with post-call gives 0x600000000, and then
     * 0x680000000. Returns 0 when the profile is not ready.
     */
    long getRcsExtendedCapability() {
        long extendedCapability = 0L;
        IRcsProfile profile;

        try {
            profile = IRcsProfileManager.getInstance(mContext, mSlotId).getProfile();
        } catch (RcsProfileIllegalStateException e) {
            SLogger.dbg(TAG, mSlotId, "RcsProfile is not ready");
            return 0;
        }

        IChatRule chatRule = profile.getChatServiceRule();
        IEnrichCallRule callComposerRule = profile.getEnrichCallServiceRule();

        switch (callComposerRule.getCallComposerAuth()) {
            case 1:
                extendedCapability |= 0x100000000L;
                break;
            case 2:
                extendedCapability |= 0x200000000L;
                break;
            case 3:
                extendedCapability |= 0x300000000L;
                break;
            default:
                break;
        }

        if (callComposerRule.isPostCallAuthorized()) {
            extendedCapability |= 0x400000000L;
        }

        if (callComposerRule.isSharedMapAuthorized()) {
            extendedCapability |= 0x800000000L;
        }

        if (callComposerRule.isSharedSketchAuthorized()) {
            extendedCapability |= 0x1000000000L;
        }

        FtFallbackType ftFallbackType =
                FtFallbackType.getEnumByInt(chatRule.getFtHTTPFallbackType());
        // Only the SMS_WITH_LINK fallback type adds a bit; other fallback types add nothing.
        if (ftFallbackType == FtFallbackType.SMS_WITH_LINK) {
            extendedCapability |= 0x2000000000L;
        }

        // 0x80000000 is added only alongside another extended bit, so a result with no extended
        // bits stays 0.
        if (extendedCapability != 0L) {
            extendedCapability |= 0x80000000L;
        }

        SLogger.dbg(TAG, mSlotId, "rcsExtendedCapability: 0x" +
                Long.toHexString(extendedCapability));

        return extendedCapability;
    }

    /**
     * The default is "1" for IS_RCS_ACTIVATED and "0" for every other mode. The test feature
     * setting read through mParent.mCa replaces the default when the read succeeds. Any exception,
     * including one from comparing a null result, keeps the default.
     */
    public boolean isModeActivated(UserPreferredMode mode) {
        String value;
        boolean isActivated;

        switch (mode) {
            case IS_RCS_ACTIVATED:
                value = "1";
                break;
            default:
                value = "0";
                break;
        }

        isActivated = value.equals("1");
        try {
            String stringRcsActivationStatusFromDB =
                    SettingsUtil.getStringFromTestFeature(
                            mParent.mCa, mode, value);
            isActivated = stringRcsActivationStatusFromDB.equals("1");
            SLogger.dbg(TAG, mSlotId, "isModeActivated, Mode:" + mode + ", isActivated: "
                    + isActivated);
        } catch (Exception e) {
            SLogger.err(TAG, mSlotId,
                    "Error while reading RCS activation status from DB. Setting RCS activation status to default " +
                            value);
        }
        return isActivated;
    }

    /**
     * Synchronized on this helper. Compares the calculated and registered capabilities with the
     * MMTEL voice and video bits removed. Only when they differ does it move the parent to
     * REGISTERING, clear the pending-provisioned flag and push the new word.
     */
    public synchronized void onProvisioningChanged() {
        long capability = calculateCapability();
        long registeredCapability = IRegistrarConnection.get(mSlotId).getCapabilities();

        // Ignore the MMTEL voice and video bits when comparing
        capability = capability & ~0xa000L;
        registeredCapability = registeredCapability & ~0xa000L;
        SLogger.dbg(TAG, mSlotId, "onProvisioningChanged" + ", RegisteredRcsCapa: " + String
                .format("%X", registeredCapability) + ", ProvisionedRcsCapa: " + String.format("%X",
                capability));

        if (capability != registeredCapability) {
            // The pushed words come from the masked capability, so 0x2000 and 0x8000 are never set
            // in them. Example: 0x30A002 becomes 0x300002, giving legacy 0x300002 and extended 0.
            int legacyCapability = (int)capability;
            int extendedCapability = (int)(capability >> 32);

            mParent.setRegistrationState(RegistrationState.REGISTERING);
            mParent.setIsPendingProvisionedEvent(false);

            try {
                if (!mParent.mListener.onDelegateExtendedCapabilityChanged(legacyCapability, extendedCapability, 0L)) {
                    SLogger.info(TAG, mSlotId,
                            "Unable to send onDelegateExtendedCapabilityChanged falling back to onCapabilityChanged");
                    mParent.mListener.onCapabilityChanged(legacyCapability);
                }
            } catch (RemoteException e) {
                SLogger.dbg(TAG, mSlotId,
                        "onProvisioningChanged,capability update failed for onDelegateExtendedCapabilityChanged falling back to onCapabilityChanged");
                e.printStackTrace();
                try {
                    mParent.mListener.onCapabilityChanged(legacyCapability);
                } catch (RemoteException e1) {
                    e1.printStackTrace();
                }
            }
        } else {
            SLogger.dbg(TAG, mSlotId,
                    "onProvisioningChanged, provisioned features are the same as registered.");
        }
    }

    /**
     * Refreshes the registrar connection from the current telephony state and marks connectivity
     * prepared. It then compares the parent's current capability parameters with those carried in
     * registrationInfo. Equal parameters mean recovery is complete and the proxy is told;
     * otherwise the current parameters are pushed to the listener.
     */
    private void handleRegistrationStateRegisteredAfterRecovery(RegistrationInfo registrationInfo) {
        SLogger.dbg(TAG, mSlotId,
                "handleRegistrationStateRegisteredAfterRecovery(), registrationInfo: " + registrationInfo);
        updateRegistrarConnection(registrationInfo.getApnType());
        mParent.setIsServiceConnectivityPrepared(true);

        CapabilityParameters currentCapabilityParameters = mParent.calculateCapabilityParameters();

        CapabilityParameters capabilityParametersInRegInfo =
                new CapabilityParameters(registrationInfo.getCapabilities(),
                        registrationInfo.getSipDelegateCapability());

        if (currentCapabilityParameters.equals(capabilityParametersInRegInfo)) {
            IRcsServiceProxy.getInstance(mSlotId).notifyRcsServiceRecovered();
        } else {
            callOnCapabilityChanged(currentCapabilityParameters);
        }
    }

    /**
     * Sends the legacy, extended and delegate capabilities in one call. A RemoteException is only
     * printed, and no onCapabilityChanged call is tried in that case.
     */
    private void callOnCapabilityChanged(CapabilityParameters capabilityParameters) {
        int legacyCapability = capabilityParameters.getCapability();
        int extendedCapability = capabilityParameters.getExtendedCapability();
        long delegateCapability = capabilityParameters.getDelegateCapability();

        try {
            // Falls back to onCapabilityChanged when the extended call reports failure
            boolean result = mParent.mListener.onDelegateExtendedCapabilityChanged(legacyCapability,
                    extendedCapability, delegateCapability);
            SLogger.info(TAG, mSlotId,
                    "onDelegateExtendedCapabilityChanged() called with "
                            + "legacyCapability: 0x" + Integer.toHexString(legacyCapability) + ", "
                            + "extendedCapability: 0x" + Integer.toHexString(extendedCapability) + ", "
                            + "delegateCapability: 0x" + Long.toHexString(delegateCapability));
            if (!result) {
                SLogger.info(TAG, mSlotId,
                        "onDelegateExtendedCapabilityChanged failed and "
                                + "falling back to onCapabilityChanged with "
                                + "legacyCapability: 0x" + Integer.toHexString(legacyCapability));
                mParent.mListener.onCapabilityChanged(legacyCapability);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
