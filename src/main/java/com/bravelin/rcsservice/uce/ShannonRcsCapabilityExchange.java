/*
 * Connects the Android IMS framework's RCS capability exchange API to this service's own presence
 * and OPTIONS connections for one SIM slot. Framework requests (publish, subscribe, OPTIONS query)
 * and service-proxy lifecycle events (preparing, prepared, unpreparing, unprepared, network
 * change) are posted to one private HandlerThread. As a result, most reads and writes of the
 * shared state (the loaded rule, the chosen discovery technology and the trigger type) happen in
 * order on that thread. onServicePrepared must run before publish, subscribe or OPTIONS can work,
 * because it loads the rule and picks presence or OPTIONS. Before that, and again after
 * onServiceUnprepared, those requests are answered with command error 9. Results flow back through
 * per-request callback wrappers and through notifyPublishStateChanged, which reports only
 * success/failure transitions.
 */
package com.bravelin.rcsservice.uce;

import android.content.Context;
import android.net.Uri;
import android.os.HandlerThread;
import android.telephony.ims.ImsException;
import android.telephony.ims.ProvisioningManager;
import android.telephony.ims.stub.CapabilityExchangeEventListener;
import android.telephony.ims.stub.RcsCapabilityExchangeImplBase;

import com.bravelin.rcsservice.datamodels.types.provisioning.ProvisionedDataType;
import com.bravelin.rcsservice.datamodels.types.provisioning.ProvisioningMessage;
import com.bravelin.rcsservice.datamodels.types.registration.RegistrationInfo;
import com.bravelin.rcsservice.datamodels.types.uce.OptionsMessageType;
import com.bravelin.rcsservice.datamodels.useragent.FeatureTag;
import com.bravelin.rcsservice.interfaces.compatibility.uce.IUserCapabilityRule;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfile;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.interfaces.proxy.IRcsServiceProxy;
import com.bravelin.rcsservice.interfaces.proxy.IRcsServiceProxyListener;
import com.bravelin.rcsservice.interfaces.registration.IRegistrarConnection;
import com.bravelin.rcsservice.interfaces.session.ISessionIdManager;
import com.bravelin.rcsservice.interfaces.uce.IOptionsConnection;
import com.bravelin.rcsservice.interfaces.uce.IPresenceConnection;
import com.bravelin.rcsservice.interfaces.uce.IUceConnectionManager;
import com.bravelin.rcsservice.log.LoggerModule;
import com.bravelin.rcsservice.log.LoggerMonitor;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.log.Traceable;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;
import com.bravelin.rcsservice.sipdelegate.SipTransportImpl;
import com.bravelin.rcsservice.util.telephony.TelephonyProxy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ShannonRcsCapabilityExchange extends RcsCapabilityExchangeImplBase implements IRcsServiceProxyListener, Traceable {
    private static final String TAG = "[UCE#][FRWK]";
    /**
     * Combined with the slot id and interned, so every use yields the same String object. Handler
     * matches message tokens by identity, which is what lets removePendingOnServicePrepared cancel
     * the retry posted by onServicePrepared.
     */
    private static final String TOKEN_SERVICE_PREPARED = "token_cap_exchange_service_prepared";
    /**
     * Trigger codes passed to the framework's onRequestPublishCapabilities. requestPidf picks one
     * from the radio technology and the VoPS state, falling back to
     * CAPABILITY_UPDATE_TRIGGER_UNKNOWN.
     */
    public static final int CAPABILITY_UPDATE_TRIGGER_ETAG_EXPIRED = 0;
    public static final int CAPABILITY_UPDATE_TRIGGER_MOVE_TO_LTE_VOPS_DISABLED = 1;
    public static final int CAPABILITY_UPDATE_TRIGGER_MOVE_TO_LTE_VOPS_ENABLED = 2;
    public static final int CAPABILITY_UPDATE_TRIGGER_MOVE_TO_EHRPD = 3;
    public static final int CAPABILITY_UPDATE_TRIGGER_MOVE_TO_HSPAPLUS = 4;
    public static final int CAPABILITY_UPDATE_TRIGGER_MOVE_TO_3G = 5;
    public static final int CAPABILITY_UPDATE_TRIGGER_MOVE_TO_2G = 6;
    public static final int CAPABILITY_UPDATE_TRIGGER_MOVE_TO_WLAN = 7;
    public static final int CAPABILITY_UPDATE_TRIGGER_MOVE_TO_IWLAN = 8;
    public static final int CAPABILITY_UPDATE_TRIGGER_UNKNOWN = 9;
    public static final int CAPABILITY_UPDATE_TRIGGER_MOVE_TO_NR5G_VOPS_DISABLED = 10;
    public static final int CAPABILITY_UPDATE_TRIGGER_MOVE_TO_NR5G_VOPS_ENABLED = 11;
    private final int mSlotId;
    private final Context mContext;
    /**
     * Single worker thread for this slot. Framework requests and lifecycle events are posted to
     * its handler, which runs them in arrival order.
     */
    private final HandlerThread mInnerThread;
    private final IUceConnectionManager mManager;
    /**
     * Handles returned by the connection manager, kept so destroy can remove exactly the two
     * connections this instance created.
     */
    private final int mPresHandle;
    private final int mOptsHandle;
    private final IPresenceConnection mPresenceConnection;
    private final IOptionsConnection mOptionsConnection;
    private final PublisherPayloadBypass mPublisher;
    private final Subscriber mSubscriber;
    private final PublishStatusChangeListener mPublishStatusChangeListener;
    private final CapabilityExchangeEventListener mCapabilityExchangeEventListener;
    /**
     * Last trigger computed for the framework. It is set by requestPidf and reset to unknown in
     * onServiceUnprepared.
     */
    private int mCapabilityUpdateTriggerType;
    /**
     * Created only when presence is selected in onServicePrepared. Otherwise it stays null, and
     * isCompressGranted then answers false.
     */
    private ProvisioningManager mFrameworkProvisioningManager;
    /**
     * Null until the first onServicePrepared task runs on the inner thread. onNetworkInfoChanged
     * checks it for null before use.
     */
    private IUserCapabilityRule mRule;
    private PublicationInfo cachedPubInfo;
    /**
     * Acts as the gate for requests: publish and subscribe need VIA_PRESENCE, and OPTIONS requests
     * need OPTIONS. Any other value makes them answer command error 9.
     */
    private CapabilityDiscoveryTech mCapabilityDiscoveryTech = CapabilityDiscoveryTech.UNSPECIFIED;

    public ShannonRcsCapabilityExchange(final Context context, final int slotId, final CapabilityExchangeEventListener listener) {
        mSlotId = slotId;
        mContext = context;
        // The thread is started before any listener is registered, because the proxy callbacks
        // registered below post work to its handler.
        mInnerThread = new HandlerThread(getClass().getSimpleName());
        mInnerThread.start();

        mManager = IUceConnectionManager.getsInstance(context, slotId);
        mPresHandle = mManager.createPresenceConnection(PresenceConnection.ORIGIN_FROM_RCS_FRAMEWORKS);
        mPresenceConnection = (IPresenceConnection) mManager.getConnectionServiceHandle(mPresHandle);
        mPublisher = new PublisherPayloadBypass(slotId);
        mSubscriber = Subscriber.getInstance(slotId);
        mOptsHandle = mManager.createOptionsConnection();
        mOptionsConnection = (IOptionsConnection) mManager.getConnectionServiceHandle(mOptsHandle);
        // The OPTIONS listener wraps the framework listener so incoming OPTIONS traffic reaches
        // the framework. Presence events go to mPublishStatusChangeListener instead.
        mOptionsConnection.setListener(new UceOptionsRequestListener(mOptionsConnection, listener));
        mCapabilityExchangeEventListener = listener;

        mPublishStatusChangeListener = new PublishStatusChangeListener(this, mPublisher);

        // Registering with the service proxy is what delivers the lifecycle callbacks below;
        // destroy unregisters it again.
        getServiceProxy().addListener(this);
        mPresenceConnection.setListener(mPublishStatusChangeListener);

        LoggerMonitor.getInstance(LoggerModule.getCategoryFromTag("[UCE#]")).getContainer(-1).traceParameter(this.getClass().getSimpleName(), this);
    }

    /**
     * Undoes the constructor. It cancels a pending prepared-retry, removes both connections and
     * unregisters from the proxy, then ends the thread with quitSafely. Tasks already due still
     * run, but delayed ones are dropped.
     */
    public void destroy() {
        removePendingOnServicePrepared();
        mManager.removeConnection(mPresHandle);
        mManager.removeConnection(mOptsHandle);
        getServiceProxy().removeListener(this);
        mInnerThread.quitSafely();
    }

    @Override
    public void onProxyMessage(ProvisioningMessage message, Map configs) {
    }

    @Override
    public void onServiceRecovered() {
    }

    /**
     * Runs on the inner thread, posted by onServicePrepared and onNetworkInfoChanged. It maps the
     * registration's radio technology to an update trigger and asks the framework to publish with
     * it.
     */
    private void requestPidf(final RegistrationInfo registrationInfo) {
        SLogger.dbg(TAG, mSlotId, "requestPidf");

        // Starting from unknown means a radio value outside every case still yields a defined
        // trigger. For example, radio 0 hits the default branch, is logged, and trigger 9 is sent.
        mCapabilityUpdateTriggerType = CAPABILITY_UPDATE_TRIGGER_UNKNOWN;
        // APN type 4 is handled as RAT 18 (IWLAN)
        int rat = (registrationInfo.getApnType() == 4) ? 18 : registrationInfo.getRadioTech();
        // Example: apn type 4 forces rat 18, which gives trigger 8 (IWLAN) whatever getRadioTech
        // returns. Rat 20 gives trigger 11 with voice over PS available and 10 without it.
        switch (rat) {
            case 14:
            case 19:
                // The VoPS state is read live from the registrar connection, not from the
                // registration info, so the same info can yield different triggers at different
                // times.
                if (IRegistrarConnection.get(mSlotId).isVoiceOverPSAvailable()) {
                    mCapabilityUpdateTriggerType = CAPABILITY_UPDATE_TRIGGER_MOVE_TO_LTE_VOPS_ENABLED;
                } else {
                    mCapabilityUpdateTriggerType = CAPABILITY_UPDATE_TRIGGER_MOVE_TO_LTE_VOPS_DISABLED;
                }
                break;
            case 20:
                if (IRegistrarConnection.get(mSlotId).isVoiceOverPSAvailable()) {
                    mCapabilityUpdateTriggerType = CAPABILITY_UPDATE_TRIGGER_MOVE_TO_NR5G_VOPS_ENABLED;
                } else {
                    mCapabilityUpdateTriggerType = CAPABILITY_UPDATE_TRIGGER_MOVE_TO_NR5G_VOPS_DISABLED;
                }
                break;
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
            case 16:
                mCapabilityUpdateTriggerType = CAPABILITY_UPDATE_TRIGGER_MOVE_TO_2G;
                break;
            case 3:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 17:
                mCapabilityUpdateTriggerType = CAPABILITY_UPDATE_TRIGGER_MOVE_TO_3G;
                break;
            case 13:
                mCapabilityUpdateTriggerType = CAPABILITY_UPDATE_TRIGGER_MOVE_TO_EHRPD;
                break;
            case 15:
                mCapabilityUpdateTriggerType = CAPABILITY_UPDATE_TRIGGER_MOVE_TO_HSPAPLUS;
                break;
            case 18:
                mCapabilityUpdateTriggerType = CAPABILITY_UPDATE_TRIGGER_MOVE_TO_IWLAN;
                break;
            default:
                SLogger.dbg(TAG, mSlotId, "Unexpected RAT: " + rat);
                break;
        }
        SLogger.dbg(TAG, mSlotId, "Request publish to framework with cap trigger type(" + mCapabilityUpdateTriggerType + ")");
        try {
            // The framework is asked to publish with this trigger.
            mCapabilityExchangeEventListener.onRequestPublishCapabilities(mCapabilityUpdateTriggerType);
        } catch (ImsException e) {
            // A failure to reach the framework is only printed; mCapabilityUpdateTriggerType keeps
            // the computed value.
            e.printStackTrace();
        }

    }

    /**
     * Cancels any prepared-retry still queued from an earlier registration before the new one
     * begins.
     */
    @Override
    public void onServicePreparing(final RegistrationInfo info) {
        removePendingOnServicePrepared();
    }

    /**
     * Drops every message and runnable on the inner handler tagged with this slot's interned
     * token. Only the profile retry in onServicePrepared is posted with that token.
     */
    private void removePendingOnServicePrepared() {
        mInnerThread.getThreadHandler().removeCallbacksAndMessages((TOKEN_SERVICE_PREPARED + mSlotId).intern());
    }

    @Override
    public void onServicePrepared(final RegistrationInfo info) {
        // If no profile exists yet, the method reposts itself to the inner thread with zero delay
        // and the slot token. It keeps doing so until a profile appears or the token is removed.
        final IRcsProfile profile = IRcsProfileManager.getInstance(mContext, mSlotId).getProfileOrNull();
        if (profile == null) {
            mInnerThread.getThreadHandler().postDelayed(() -> onServicePrepared(info), (TOKEN_SERVICE_PREPARED + mSlotId).intern(), 0);
            SLogger.silent(TAG, mSlotId, "RcsProfile is not available on IMS registration", LoggerTopic.ABNORMAL_EVENT);
            return;
        } else {
            // The two posts run in FIFO order on the inner thread. The rule and discovery tech are
            // therefore set before requestPidf asks the framework to publish.
            mInnerThread.getThreadHandler().post(() -> {
                SLogger.dbg(TAG, mSlotId, "onServicePrepared");
                mRule = profile.getUserCapabilityServiceRule();

                // The publish status listener and the publisher receive the same rule object
                // before any publish is attempted.
                mPublishStatusChangeListener.onRuleLoaded(mRule);
                mPublisher.onRuleLoaded(mRule);


                final int defDisc = mRule.getDefaultDiscValue();
                // 0: OPTIONS, 1: presence, 2: not provisioned
                if (defDisc == 0) {
                    mCapabilityDiscoveryTech = CapabilityDiscoveryTech.OPTIONS;
                    SLogger.dbg(TAG, mSlotId, "Provisioned Capability Discovery Tech is OPTIONS");
                } else if (defDisc == 1 && info.isCapable(4096L)) {
                    mCapabilityDiscoveryTech = CapabilityDiscoveryTech.VIA_PRESENCE;
                    mFrameworkProvisioningManager = ProvisioningManager.createForSubscriptionId(TelephonyProxy.get().getReceivable().getSubIdFromPhoneId(mSlotId));
                } else if (defDisc == 1) {
                    mCapabilityDiscoveryTech = CapabilityDiscoveryTech.UNSPECIFIED;
                    SLogger.dbg(TAG, mSlotId, "Presence is not registered");
                } else if (defDisc == 2) {
                    SLogger.dbg(TAG, mSlotId, "Capability Discovery is not provisioned");
                } else {
                    SLogger.dbg(TAG, mSlotId, "Unexpected defaultDisc Value:" + defDisc);
                }
            });
            // This runs on the inner thread after the posted rule load. It reads only the
            // registration info and the registrar connection.
            mInnerThread.getThreadHandler().post(() -> requestPidf(info));
        }
    }

    /**
     * When a publication is active, this sends an unpublish, tells the framework, and schedules
     * the proxy reply with 1000 instead of 0. Otherwise, or when a framework call throws
     * ImsException, the reply is scheduled with 0.
     */
    @Override
    public void onServiceUnpreparing() {
        removePendingOnServicePrepared();
        mInnerThread.getThreadHandler().post(() -> {
            try {
                if (mPublisher.isPublished()) {
                    // The publisher's onDeregistering result is the payload of the unpublish.
                    // UceUnpublishCallback receives the publisher, the rule, the proxy and this
                    // instance to act on the outcome.
                    mPresenceConnection.unpublish(CmdStatus.createUnPublishCommand(mSlotId, ISessionIdManager.getInstance(mSlotId).getSessionId()), mPublisher.onDeregistering(), new UceUnpublishCallback(mPublisher, mRule, getServiceProxy(), this));
                    mCapabilityExchangeEventListener.onUnpublish();
                    getServiceProxy().scheduleReplyUnpreparing(this, 1000);
                } else {
                    getServiceProxy().scheduleReplyUnpreparing(this, 0);
                }
            } catch (ImsException e) {
                SLogger.dbg(TAG, mSlotId, e.getMessage());
                getServiceProxy().scheduleReplyUnpreparing(this, 0);
            }
        });
    }

    /**
     * Clears publish state and sets discovery tech to UNSPECIFIED, so later requests answer error
     * 9 until the next onServicePrepared. mRule keeps its last value, so onNetworkInfoChanged can
     * still request a publish.
     */
    @Override
    public void onServiceUnprepared() {
        removePendingOnServicePrepared();
        mInnerThread.getThreadHandler().post(() -> {
            mPublisher.reset();

            mCapabilityDiscoveryTech = CapabilityDiscoveryTech.UNSPECIFIED;
            // This value stays until requestPidf computes a new one.
            mCapabilityUpdateTriggerType = CAPABILITY_UPDATE_TRIGGER_UNKNOWN;
        });
    }

    /**
     * Reads mRule on the calling thread. If the rule depends on network info, a new requestPidf is
     * posted with the new info; otherwise the change is only logged.
     */
    @Override
    public void onNetworkInfoChanged(RegistrationInfo info) {
        if (mRule != null) {
            if (mRule.isNetworkInfoDependentOnPublish()) {
                SLogger.dbg(TAG, mSlotId, "onNetworkInfoChanged, vops or rat changing. Request publish triggering to framework.", LoggerTopic.MODULE);
                // The trigger is computed again from the new registration info.
                mInnerThread.getThreadHandler().post(() -> requestPidf(info));
            } else {
                SLogger.dbg(TAG, mSlotId, "onNetworkInfoChanged, vops or rat changing but no dependency.");
            }
        } else {
            SLogger.dbg(TAG, mSlotId, "onNetworkInfoChanged, Rule is not loaded even though registered.");
        }
    }

    /**
     * The whole request runs on the inner thread. A pidf that isCapabilityChanged reports as
     * unchanged is answered with error 10 and sends nothing to the network.
     */
    @Override
    public void publishCapabilities(String pidfXml, PublishResponseCallback callback) {
        mInnerThread.getThreadHandler().post(() -> {
            SLogger.dbg(TAG, mSlotId, "publishCapabilities : " + pidfXml, LoggerTopic.MODULE);
            try {
                if (mCapabilityDiscoveryTech == CapabilityDiscoveryTech.VIA_PRESENCE) {
                    if (mPublisher.isCapabilityChanged(pidfXml)) {
                        SLogger.dbg(TAG, mSlotId, "publishCapabilities : publish pidfXml");
                        CmdStatus cmd = CmdStatus.createPublishCommand(mSlotId, ISessionIdManager.getInstance(mSlotId).getSessionId());

                        UcePublishCallback cb = new UcePublishCallback(mPublisher, mRule, callback);
                        // The publishing URI comes from the current profile's rule rather than
                        // mRule. A RcsProfileIllegalStateException from this path is caught below
                        // and only logged.
                        String publicUri = IRcsProfileManager.getInstance(mContext, mSlotId).getProfile().getUserCapabilityServiceRule().getPresencePublishingUri();
                        // UserCapInfo starts from the SIP delegate's capability bitmask, and a
                        // non-null publishing URI replaces its URI.
                        UserCapInfo userCap = UserCapInfo.from(getDelegateCapability());
                        if (publicUri != null) {
                            SLogger.vrb(TAG, mSlotId, "publishMyCap, getContactUri: " + publicUri);
                            userCap.setUri(publicUri);
                        }

                        // The publisher builds the publication from the pidf and user cap. That
                        // publication is what publishCapInfo sends, and UcePublishCallback passes
                        // the result to the framework callback.
                        final PublicationInfoPayloadBypass curPublication = mPublisher.onPublishRequesting(pidfXml, userCap);
                        mPresenceConnection.publishCapInfo(cmd, curPublication, cb, false);
                    } else {
                        SLogger.dbg(TAG, mSlotId, "publishCapabilities : no difference from previous published capabilities.");
                        callback.onCommandError(10);
                    }
                } else {
                    SLogger.dbg(TAG, mSlotId, "publishCapabilities, CapabilityDiscoveryTech is not selected VIA_PRESENCE");
                    callback.onCommandError(9);
                }
            } catch (ImsException | RcsProfileIllegalStateException e) {
                // Exceptions end the task after logging; no command error reaches the callback on
                // that path.
                SLogger.dbg(TAG, mSlotId, e.getMessage());
            }
        });
    }

    @Override
    public void subscribeForCapabilities(Collection<Uri> uris, SubscribeResponseCallback callback) {
        mInnerThread.getThreadHandler().post(() -> {
            try {
                if (mCapabilityDiscoveryTech == CapabilityDiscoveryTech.VIA_PRESENCE) {
                    // An empty collection answers error 2. Duplicates are kept in contacts, so two
                    // equal URIs count as two and take the list path.
                    if (!uris.isEmpty()) {
                        SLogger.dbg(TAG, mSlotId, "subscribeForCapabilities, uris = " + uris.toString(), LoggerTopic.MODULE);
                        CmdStatus cmd = CmdStatus.createSubscribeCommand(mSlotId, ISessionIdManager.getInstance(mSlotId).getSessionId());
                        UceSubscribeCallback cb = new UceSubscribeCallback(callback);
                        List<String> contacts = new ArrayList<>();
                        uris.forEach(u -> contacts.add(u.toString()));
                        final int contactSize = contacts.size();
                        // One contact uses a single subscription. Two or more use a list
                        // subscription whose compression flag comes from provisioning.
                        if (contactSize == 1) {
                            mPresenceConnection.subscribeEvents(cmd, mSubscriber.buildSubscriptionInfo(contacts), cb);
                        } else {
                            mPresenceConnection.subscribeListEvents(cmd, mSubscriber.buildListSubscriptionInfo(contacts, isCompressGranted()), cb);
                        }
                    } else {
                        callback.onCommandError(2);
                    }
                } else {
                    SLogger.dbg(TAG, mSlotId, "subscribeForCapabilities, CapabilityDiscoveryTech is not selected VIA_PRESENCE");
                    callback.onCommandError(9);
                }
            } catch (ImsException e) {
                SLogger.dbg(TAG, mSlotId, e.getMessage());
            }
        });
    }

    @Override
    public void sendOptionsCapabilityRequest(Uri uri, Set<String> myCapabilities, OptionsResponseCallback callback) {
        mInnerThread.getThreadHandler().post(() -> {
            try {
                if (mCapabilityDiscoveryTech == CapabilityDiscoveryTech.OPTIONS) {
                    SLogger.dbg(TAG, mSlotId, "sendOptionsCapabilityRequest, contact = " + uri.toSafeString(), LoggerTopic.MODULE);
                    CmdStatus cmd = CmdStatus.createOptionsRequestCommand(mSlotId, ISessionIdManager.getInstance(mSlotId).getSessionId());
                    // Capability strings are folded into one bitmask by OR, so repeated or
                    // overlapping strings set a bit only once. An empty set still sends a request
                    // with 0.
                    long capabilities = 0;
                    for (String cap : myCapabilities) {
                        SLogger.dbg(TAG, mSlotId, "capability[" + cap + "]");
                        // only the first matching feature tag of each capability is taken into account
                        for (FeatureTag tag : FeatureTag.values()) {
                            // Tags are tried in FeatureTag declaration order and matched by
                            // substring. A matched tag absent from the switch adds nothing but
                            // still stops the scan. Example: a string matching only OMA_CPM_CHAT
                            // adds 2.
                            if (cap.contains(tag.getTagValue())) {
                                switch (tag) {
                                    case OMA_CPM_CHAT:
                                        capabilities |= 2L;
                                        break;
                                    case OMA_CPM_PAGER_MODE_CPM_MESSAGE:
                                    case OMA_CPM_LARGE_MODE_CPM_MESSAGE:
                                        capabilities |= 1L;
                                        break;
                                    case FILETRANSFER_VIA_HTTP:
                                        capabilities |= 64L;
                                        break;
                                    case FILETRANSFER_VIA_SMS:
                                        capabilities |= 139586437120L;
                                        break;
                                    case MULTIMEDIA_TELEPHONY:
                                        capabilities |= 0x2000L;
                                        // Video is detected only inside a string already matched
                                        // as MULTIMEDIA_TELEPHONY, by looking for the SIP_VIDEO
                                        // simple value, which adds further bits to the 0x2000 bit.
                                        if (cap.contains(FeatureTag.SIP_VIDEO.getSimpleValue()))
                                            capabilities |= 40960L;
                                        break;
                                    case POST_CALL:
                                        capabilities |= 19327352832L;
                                        break;
                                    case GEOLOCATION_PUSH_VIA_SMS:
                                        capabilities |= 2097152L;
                                        break;
                                    case CALL_COMPOSER_VIA_ENRICHED_CALLING_SESSION:
                                        capabilities |= 6442450944L;
                                        break;
                                    case CALL_COMPOSER_VIA_MULTIMEDIA_TELEPHONY_SESSION:
                                        capabilities |= 10737418240L;
                                        break;
                                    case CHATBOT_VERSION_SUPPORT:
                                    case CHATBOT_COMMUNICATION_USING_STANDALONE_MESSAGING:
                                        capabilities |= 1073741824L;
                                        break;
                                }
                                break;
                            }
                        }
                    }
                    // The request carries the target URI as a string and is marked as an outgoing
                    // request. UceOptionsResponseCallback passes the answer to the framework
                    // callback.
                    UserOptionsCapabilityInfo usrCaps = new UserOptionsCapabilityInfo(uri.toString(), OptionsMessageType.OUTGOING_REQUEST, capabilities);
                    UceOptionsResponseCallback cb = new UceOptionsResponseCallback(callback);
                    mOptionsConnection.requestContactCapability(cmd, usrCaps, cb);
                } else {
                    SLogger.dbg(TAG, mSlotId, "sendOptionsCapabilityRequest, CapabilityDiscoveryTech is not selected OPTIONS");
                    callback.onCommandError(9);
                }
            } catch (ImsException e) {
                SLogger.dbg(TAG, mSlotId, e.getMessage());
            }
        });
    }

    /**
     * The proxy is looked up by slot on every call rather than cached.
     */
    private IRcsServiceProxy getServiceProxy() {
        return IRcsServiceProxy.getInstance(mSlotId);
    }

    /**
     * Network requires to provide compress parameter or not.
     */
    private boolean isCompressGranted() {
        // Compression is granted only when the provisioned gzip value equals 1. A null
        // provisioning manager, as when presence was never selected, surfaces as a
        // NullPointerException and yields false.
        try {
            return mFrameworkProvisioningManager.getProvisioningIntValue(ProvisionedDataType.USE_GZIP_FOR_LIST_SUBSCRIPTION.getKey()) == 1;
        } catch (NullPointerException e) {
            SLogger.dbg(TAG, mSlotId, "Instance is not ready:" + e.getMessage());
            return false;
        }
    }

    /**
     * Bitmask taken from the SIP transport; publishCapabilities converts it with UserCapInfo.from.
     */
    private long getDelegateCapability() {
        return SipTransportImpl.getInstance(mContext, mSlotId).getDelegateCapability();
    }

    /**
     * Forwards the SIP response code, reason phrase and reason header fields to the framework. It
     * does so only when isPublishStatusChanged sees a crossing between 200 and non-200.
     */
    public void notifyPublishStateChanged(PublicationInfo pubInfo) {
        SLogger.dbg(TAG, mSlotId, "notifyPublishStateChanged");
        if (!isPublishStatusChanged(pubInfo.getSipResp().getCode())) {
            SLogger.dbg(TAG, mSlotId, "No publish status change");
            return;
        }
        try {
            mCapabilityExchangeEventListener.onPublishUpdated(pubInfo.getSipResp().getCode(), pubInfo.getSipResp().getReasonPhrase(), pubInfo.getSipResp().getReasonHeaderCause(), pubInfo.getSipResp().getReasonHeaderText());
        } catch (ImsException e) {
            SLogger.dbg(TAG, mSlotId, e.getMessage());
        }
    }

    /**
     * Only crossings of the 200 boundary count, compared with the publisher's last notified code.
     * Examples: last 403 and current 200 gives true, and last 200 and current 486 gives true. Last
     * 403 and current 500 gives false, as does last 200 and current 200.
     */
    private boolean isPublishStatusChanged(int currentResponseCode) {
        PublisherPayloadBypass publisher = mPublisher;
        //OK response.
        if (currentResponseCode == 200) {
            if (publisher.getLastNotifiedResponseCode() != 200) {
                SLogger.dbg(TAG, mSlotId, "publish status is changed(fail to success)");
                return true;
            }
        } else {
            if (publisher.getLastNotifiedResponseCode() == 200) {
                SLogger.dbg(TAG, mSlotId, "publish status is changed(success to fail");
                return true;
            }
        }
        return false;
    }

    /**
     * Dump output lists only the discovery tech.
     */
    @Override
    public String toDumpString() {
        return "[CapabilityDiscoveryTech=" + mCapabilityDiscoveryTech + "]";
    }

    /**
     * Writes the field directly on the caller's thread rather than through the inner handler.
     */
    public void setCapabilityDiscoveryTech(CapabilityDiscoveryTech tech) {
        this.mCapabilityDiscoveryTech = tech;
    }
}
