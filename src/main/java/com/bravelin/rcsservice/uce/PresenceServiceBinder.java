/*
 * Serves the presence binder interface for one SIM slot: clients attach a listener to a presence
 * connection handle, publish their own capabilities, and ask for the capabilities of one contact
 * or a list of contacts. Each publish or subscribe call builds a PresCmdStatus with a request id
 * and stores it in mRequestedCmds before handing the command to the IPresenceConnection. The call
 * returns a status code at once, and the result is delivered through listeners later. Client
 * listeners live in mListeners, keyed by the connection's listener validator, while every
 * connection reports to one shared PresenceServiceBinderConnectionListener that holds this binder.
 * The constructor also hooks telephony, service proxy and subscription content events so outside
 * changes reach the binder, and the binder's own monitor guards the three maps.
 */
package com.bravelin.rcsservice.uce;

import android.content.Context;
import android.os.RemoteException;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.telephony.ims.ProvisioningManager;
import android.util.LongSparseArray;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.android.ims.ImsManager;
import com.bravelin.rcsservice.datamodels.types.provisioning.ProvisionedDataType;
import com.bravelin.rcsservice.interfaces.chat.IChatConfiguration;
import com.bravelin.rcsservice.interfaces.database.ICapabilityTable;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfile;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.interfaces.proxy.IRcsServiceProxy;
import com.bravelin.rcsservice.interfaces.registration.IRcsRegistration;
import com.bravelin.rcsservice.interfaces.session.ISessionIdManager;
import com.bravelin.rcsservice.interfaces.uce.IPresenceConnection;
import com.bravelin.rcsservice.interfaces.uce.IUceConnection;
import com.bravelin.rcsservice.interfaces.uce.IUceConnectionManager;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;
import com.bravelin.rcsservice.proxy.RcsServiceProxyConnection.ServiceStatus;
import com.bravelin.rcsservice.util.telephony.PhoneNumberUtil;
import com.bravelin.rcsservice.util.telephony.TelephonyProxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class PresenceServiceBinder extends IPresenceProxyService.Stub {
    private static final String TAG = "[UCE#]";
    private final Context mContext;
    private final int mSlotId;
    /**
     * Client listeners keyed by the listener validator stored on each presence connection, which
     * addListener sets from the caller's listenerHandle. The array is raw, so reads cast to
     * IPresenceProxyListener.
     */
    private LongSparseArray mListeners;
    /**
     * Pending commands keyed by request id. Every publish, subscribe and unpublish path that sends
     * a command puts its PresCmdStatus here first, so getRequestedCmd can match the later response
     * by id.
     */
    private final SparseArray mRequestedCmds;
    SparseBooleanArray mRegistered;
    private final PresenceServiceBinderConnectionListener mConnListener;
    /**
     * Set only from outside through setPublished; none of the publish or unpublish methods here
     * read or change it.
     */
    private boolean isPublished;

    private PresenceServiceBinderProxyListener mPresenceServiceBinderProxyListener;
    /**
     * Maps a request id to the contact number of a single-contact capability query; only
     * getContactCap adds entries.
     */
    private HashMap mUriMatcher;

    /**
     * Wires up every outside event source during construction, and nothing here unregisters them.
     * A failure while registering the content observer is caught and printed, so construction
     * still completes.
     */
    public PresenceServiceBinder(Context context, int slotId) {
        this.isPublished = false;
        this.mUriMatcher = new HashMap();

        mContext = context;
        mSlotId = slotId;
        mListeners = new LongSparseArray();
        mRequestedCmds = new SparseArray();
        mRegistered = new SparseBooleanArray();

        PresenceServiceBinderTelephonyEventListener listener =
                new PresenceServiceBinderTelephonyEventListener(mContext, mSlotId);
        // The telephony listener gets only the context and slot, not this binder.
        TelephonyProxy.get().getReceivable().addListener(listener);

        // One connection listener is shared by every presence connection; addListener installs it
        // on each connection it accepts.
        mConnListener = new PresenceServiceBinderConnectionListener(mContext, mSlotId, this);

        mPresenceServiceBinderProxyListener =
                new PresenceServiceBinderProxyListener(mContext, mSlotId, this);


        IRcsServiceProxy proxyConn = IRcsServiceProxy.getInstance(mSlotId);
        // The proxy listener holds this binder and is also handed out through
        // getPresenceServiceBinderProxyListener.
        proxyConn.addListener(mPresenceServiceBinderProxyListener);


        VolteContentObserver mVolteContentObserver = new VolteContentObserver(mContext, mSlotId, this);

        if (mContext != null && mContext.getContentResolver() != null) {
            try {
                // With notifyForDescendants set to false, only changes reported for
                // SubscriptionManager.CONTENT_URI itself reach the observer, not changes under its
                // child paths.
                mContext.getContentResolver().registerContentObserver(SubscriptionManager.CONTENT_URI, false,
                        mVolteContentObserver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            SLogger.dbg(TAG, mSlotId, "Context is not ready");
        }

    }

    /**
     * A listener already stored under the same handle is replaced. Failures are logged and not
     * thrown, so callers cannot tell whether the store worked.
     */
    synchronized void putListener(long servicehdl, IPresenceProxyListener listener) {
        try {
            mListeners.put(servicehdl, listener);
        } catch (Exception e) {
            SLogger.warn(TAG, mSlotId, "Failed to put IPresenceProxyListener: " + e.getMessage());
        }
    }

    /**
     * Returns null when no listener is stored under the handle, or when the lookup throws.
     */
    synchronized IPresenceProxyListener getListener(long servicehdl) {
        try {
            return (IPresenceProxyListener) mListeners.get(servicehdl);
        } catch (Exception e) {
            SLogger.warn(TAG, mSlotId, "Failed to get IPresenceProxyListener: " + e.getMessage());
            return null;
        }
    }

    /**
     * Returns null for an id that was never stored, or when the lookup throws.
     */
    synchronized PresCmdStatus getRequestedCmd(int requestID) {
        try {
            return (PresCmdStatus) mRequestedCmds.get(requestID);
        } catch (Exception e) {
            SLogger.warn(TAG, mSlotId, "Failed to get RequestedCmd: " + e.getMessage());
            return null;
        }
    }

    PresenceServiceBinderProxyListener getPresenceServiceBinderProxyListener() {
        return mPresenceServiceBinderProxyListener;
    }

    /**
     * Returns null when getContactCap stored nothing for the key or the entry has been removed.
     */
    synchronized String getUri(int key) {
        return (String) mUriMatcher.get(key);
    }

    synchronized void removeUri(int key) {
        mUriMatcher.remove(key);
    }

    public boolean getIsPublished() {
        return isPublished;
    }

    public void setPublished(boolean publish) {
        isPublished = publish;
    }


    @Override
    public int getVersion(int presenceServiceHandle) {
        SLogger.dbg(TAG, mSlotId, "getVersion");
        StatusCode status = new StatusCode();
        status.setStatusCode(0);
        return status.getStatusCode();
    }

    @Override
    public int addListener(int presenceServiceHandle, IPresenceProxyListener listener, long listenerHandle) throws RemoteException {
        StatusCode status;
        SLogger.dbg(TAG, mSlotId, "addListener " + "presenceServiceHdl: " + presenceServiceHandle + " listener: " + (listener == null ? "null" : "valid") + " listenerHandle: " + listenerHandle);

        status = new StatusCode();
        // The unavailable callback runs before the handle is validated, so a caller with a bad
        // handle still receives it.
        if (listener != null) {
            status.setStatusCode(0);
            listener.serviceUnAvailable(status.getStatusCode());
        }

        IUceConnectionManager connMgr = IUceConnectionManager.getsInstance(mContext, mSlotId);
        IPresenceConnection presenceConnection = (IPresenceConnection) connMgr.getConnectionServiceHandle(presenceServiceHandle);
        if (presenceConnection == null) {
            SLogger.err(TAG, mSlotId, "addListener, UCE_INVALID_SERVICE_HANDLE");
            status.setStatusCode(3);
        } else {
            status.setStatusCode(0);
            // Drops the entry stored under the connection's previous validator before the key
            // changes; without this the earlier client would stay in mListeners under a key no
            // connection uses.
            synchronized (this) {
                mListeners.remove(presenceConnection.getListenerValidator());
            }

            // For example, listenerHandle 7 becomes the validator, and the client is stored at key
            // 7. removeListener later looks it up through the connection's validator, not its own
            // argument.
            presenceConnection.setListenerValidator(listenerHandle);
            long listenerValidator = presenceConnection.getListenerValidator();
            SLogger.dbg(TAG, mSlotId, "addListener, listenerValidator:" + listenerValidator);

            // When listener is null, the old entry is still dropped, the validator updated and the
            // shared listener installed, and 0 is returned with no client stored.
            presenceConnection.setListener(mConnListener);

            if (listener != null) {
                putListener(listenerValidator, listener);
                listener.serviceAvailable(status.getStatusCode());

                IRcsServiceProxy proxyConn = IRcsServiceProxy.getInstance(this.mSlotId);
                ServiceStatus serviceStatus =  proxyConn.getServiceStatus();
                // If the proxy is already PREPARED when the listener is added, the new listener
                // also gets publish trigger type 2 right away.
                if (serviceStatus == ServiceStatus.PREPARED)
                {
                    PresPublishTriggerType pbTriggerType = new PresPublishTriggerType();
                    pbTriggerType.setPublishTriggerType(2);
                    listener.publishTriggering(pbTriggerType.getPublishTriggerType());
                }
            }
        }

        return status.getStatusCode();
    }

    @Override
    public int removeListener(int presenceServiceHandle, long listenerHandle) throws RemoteException {
        SLogger.dbg(TAG, mSlotId, "removeListener");
        IUceConnectionManager connMgr = IUceConnectionManager.getsInstance(this.mContext, this.mSlotId);
        IUceConnection presenceConnection = (IPresenceConnection) connMgr.getConnectionServiceHandle(presenceServiceHandle);
        if (presenceConnection == null) {
            SLogger.err(TAG, mSlotId, "removeListener, UCE_INVALID_SERVICE_HANDLE");
            return 3;
        }

        // The listenerHandle argument is not read; the key comes from the connection.
        IPresenceProxyListener listener = getListener(presenceConnection.getListenerValidator());
        if (listener != null) {
            listener.serviceUnAvailable(0);
            synchronized (this) {
                mListeners.remove(presenceConnection.getListenerValidator());
            }

            IUceConnectionManager connManager = IUceConnectionManager.getsInstance(this.mContext, this.mSlotId);
            connManager.removeConnection(presenceServiceHandle);

            return 0;
        }
        SLogger.err(TAG, mSlotId, "removeListener, UCE_INVALID_SERVICE_HANDLE");
        return 4;
    }

    @Override
    public int reenableService(int presenceServiceHandle, int userData) {
        SLogger.dbg(TAG, mSlotId, "reEnableService");

        return 1;
    }

    @Override
    public int publishMyCap(int presenceServiceHandle, PresCapInfo presenceInfo, int userData) {
        int resp;
        SLogger.dbg(TAG, mSlotId, "publishMyCap presCapInfo: " + presenceInfo);

        PresCmdStatus status = initPresCmdStatus(1, userData);
        StatusCode stcode = new StatusCode();

        // Registration is checked before the handle, so an unregistered caller with a bad handle
        // gets 12, not 3.
        if (!isRegistered()) {
            SLogger.dbg(TAG, mSlotId, "publishMyCap, Registration state is not 'REGISTERED'");
            resp = 12;
            stcode.setStatusCode(resp);
            status.setStatus(stcode);

        } else {
            IUceConnectionManager connMgr = IUceConnectionManager.getsInstance(this.mContext, this.mSlotId);
            IPresenceConnection presenceConnection = (IPresenceConnection) connMgr.getConnectionServiceHandle(presenceServiceHandle);
            if (presenceConnection == null) {
                SLogger.err(TAG, mSlotId, "publishMyCap, UCE_INVALID_SERVICE_HANDLE");
                resp = 3;
                stcode.setStatusCode(resp);
                status.setStatus(stcode);

            } else {
                // convert takes the URI from presenceInfo; a non-null publishing URI from the
                // profile replaces it below.
                UserCapInfo userCapInfo = convert(presenceInfo);
                try {
                    IRcsProfileManager profileManager = IRcsProfileManager.getInstance(this.mContext, this.mSlotId);
                    IRcsProfile profile = profileManager.getProfile();

                    String publishingUri = profile.getUserCapabilityServiceRule().getPresencePublishingUri();
                    if (publishingUri != null) {
                        SLogger.vrb(TAG, this.mSlotId, "publishMyCap, getContactUri: " + publishingUri);
                        userCapInfo.setUri(publishingUri);
                    }
                    // The bitmask always comes from registration and overrides anything the client
                    // passed; it is 0 when registration is not ready.
                    long myCap = getCalculatedCapabilities();
                    SLogger.dbg(TAG, this.mSlotId, "publishMyCap, selfCap: " + Long.toHexString(myCap));

                    userCapInfo.setBitCapInfo(myCap);

                    PublisherDefault publisher = PublisherDefault.getInstance(mContext, mSlotId);
                    if (!publisher.isDisabled()) {
                        PublicationInfo publishInfo = publisher.onPublishRequesting(userCapInfo, null);
                        // A REFRESH operation is treated as no change, so nothing is stored or
                        // sent and 13 is returned.
                        if (publishInfo.getOpType() == PublisherDefault.OpType.REFRESH) {
                            SLogger.dbg(TAG, this.mSlotId, "publishMyCap, No changes in my cap info");
                            resp = 13;
                            stcode.setStatusCode(resp);
                            status.setStatus(stcode);
                        } else {

                            String msisdn = profile.getGeneralRule().getContactUriHolder().getMsisdnFromUri();
                            // Updates the local capability row for the user's own number before
                            // the publish goes out; a null msisdn only logs.
                            updateSelfCapabilityInDb(msisdn, userCapInfo);

                            resp = 2;
                            stcode.setStatusCode(resp);
                            status.setStatus(stcode);

                            // Stored before publishCapInfo so that a response for this request id
                            // can already find the command.
                            putRequestedCmd(status);

                            boolean isPublishMyCap = false;
                            presenceConnection.publishCapInfo(
                                    CmdStatus.createPublishCommand(mSlotId, status.getRequestId()), publishInfo,
                                    isPublishMyCap);
                        }
                    } else {
                        SLogger.dbg(TAG, this.mSlotId, "publishMyCap, PublisherDefault is disabled");
                        resp = 12;
                        stcode.setStatusCode(resp);
                        status.setStatus(stcode);
                    }
                } catch (RcsProfileIllegalStateException e) {
                    SLogger.dbg(TAG, mSlotId, "RcsProfile is not ready");
                    resp = 1;
                    stcode.setStatusCode(resp);
                    status.setStatus(stcode);
                }
            }
        }

        // Reads back the code set on whichever branch ran, starting from the 0 set in
        // initPresCmdStatus.
        return status.getStatus().getStatusCode();
    }

    /**
     * Writes myCaps into the capability table under the given number; nothing is written when the
     * number is null.
     */
    private void updateSelfCapabilityInDb(String selfService, UserCapInfo myCaps) {
        ICapabilityTable capDb = ICapabilityTable.getInstance(this.mContext, this.mSlotId);

        if (selfService != null) {
            SLogger.dbg(TAG, this.mSlotId, "updateSelfCapabilityInDb, formatted selfContact: " + selfService);

            capDb.updateCapabilityDbRow(selfService, myCaps);

        } else {
            SLogger.dbg(TAG, this.mSlotId, "updateSelfCapabilityInDb, contactUri is null");
        }
    }

    @Override
    public int getContactCap(int presenceServiceHandle, String contactUri, int userData) {
        PhoneNumberUtil phoneUtils = new PhoneNumberUtil(this.mContext, this.mSlotId, contactUri);
        // The converted number is used only as the matcher value.
        String contactNumber = phoneUtils.convertUriToNumber();

        PresCmdStatus status = initPresCmdStatus(2, userData);
        StatusCode stcode = new StatusCode();

        // Every call leaves an entry keyed by its request id until removeUri is called. It is put
        // before the subscription goes out, as the network's answer may come back at once.
        putContactToUriMatcher(status.getRequestId(), contactNumber);

        IUceConnectionManager connMgr = IUceConnectionManager.getsInstance(this.mContext, this.mSlotId);
        IPresenceConnection presenceConnection = (IPresenceConnection) connMgr.getConnectionServiceHandle(presenceServiceHandle);
        if (presenceConnection == null) {
            SLogger.err(TAG, this.mSlotId, "getContactCap UCE_INVALID_SERVICE_HANDLE");
            // Drops the entry made above, so a request that was never sent leaves nothing in
            // mUriMatcher.
            removeUri(status.getRequestId());
            stcode.setStatusCode(3);
            status.setStatus(stcode);
        } else {
            SLogger.dbg(TAG, this.mSlotId, "getContactCap UCE_SUCCESS_ASYC_UPDATE");
            stcode.setStatusCode(2);
            status.setStatus(stcode);

            putRequestedCmd(status);

            // the subscription uses the original URI, the matcher keeps the converted number
            ArrayList<String> contacts = new ArrayList<>(Collections.singletonList(contactUri));

            presenceConnection.subscribeEvents(
                    CmdStatus.createSubscribeCommand(this.mSlotId, status.getRequestId()),
                    Subscriber.getInstance(this.mSlotId).buildSubscriptionInfo(contacts));
        }

        SLogger.err(TAG, this.mSlotId, "getContactCap, cmdStatus: " + status.getStatus().getStatusCode() + ", requestId: " + status.getRequestId());

        return status.getStatus().getStatusCode();
    }

    @Override
    public int getContactListCap(int presenceServiceHandle, String[] contactUris, int userData) {
        SLogger.dbg(TAG, this.mSlotId, "getContactListCap");

        PresCmdStatus status = initPresCmdStatus(3, userData);
        StatusCode stcode = new StatusCode();

        IUceConnectionManager connMgr = IUceConnectionManager.getsInstance(this.mContext, this.mSlotId);
        IPresenceConnection presenceConnection = (IPresenceConnection) connMgr.getConnectionServiceHandle(presenceServiceHandle);
        if (presenceConnection == null) {
            SLogger.err(TAG, this.mSlotId, "getContactListCap, UCE_INVALID_SERVICE_HANDLE");
            stcode.setStatusCode(3);
            status.setStatus(stcode);
        } else {
            stcode.setStatusCode(2);
            status.setStatus(stcode);

            putRequestedCmd(status);

            // Gzip is requested only when the provisioned value is exactly 1; 0, or any other
            // value, or a missing manager means no gzip.
            presenceConnection.subscribeListEvents(
                    CmdStatus.createSubscribeCommand(this.mSlotId, status.getRequestId()),
                    Subscriber.getInstance(this.mSlotId).buildListSubscriptionInfo(Arrays.asList(contactUris),
                            getGzipConfig() == 1));
        }

        return status.getStatus().getStatusCode();
    }

    /**
     * Reads provisioning key 24 for the subscription in mSlotId. ImsManager serves only as a null
     * check, and 0 is returned when either manager is missing or the slot has no valid
     * subscription.
     */
    private int getGzipConfig() {
        SLogger.dbg(TAG, this.mSlotId, "getGzipConfig");

        ImsManager imsMgr = ImsManager.getInstance(this.mContext, this.mSlotId);
        if (imsMgr != null) {
            int subId = SubscriptionManager.getSubscriptionId(this.mSlotId);
            ProvisioningManager provisioningManager = SubscriptionManager.isValidSubscriptionId(subId)
                    ? ProvisioningManager.createForSubscriptionId(subId) : null;
            if (provisioningManager != null) {
                // The key comes from ProvisionedDataType, so any int the provisioning store holds
                // is passed back unchanged.
                return provisioningManager.getProvisioningIntValue(ProvisionedDataType.USE_GZIP_FOR_LIST_SUBSCRIPTION.getKey());
            }
            SLogger.dbg(TAG, this.mSlotId, "getGzipConfig, mProvisioningManager is null");
        }

        return 0;
    }

    @Override
    public int setNewFeatureTag(int presenceServiceHandle, String featureTag, PresServiceInfo servInfo, int userData) {
        SLogger.dbg(TAG, this.mSlotId, "setNewFeatureTag UCE_FAILURE");

        return 1;
    }

    /**
     * Reports false when IRcsRegistration throws a RuntimeException, which is treated as
     * registration not being ready.
     */
    private boolean isRegistered() {
        boolean result = false;
        try {
            final IRcsRegistration proxyReg = IRcsRegistration.getInstance(this.mContext, this.mSlotId);
            result = proxyReg.isRegistered();
        } catch (RuntimeException e) {
            SLogger.dbg(TAG, mSlotId, "RcsRegistration is not ready");
        }
        return result;
    }

    /**
     * True only when chat is not authorized and the slot's subscription reports LTE as its network
     * type. It returns false when the context or TelephonyManager is missing; note that chatConfig
     * is fetched before the context check.
     */
    boolean regiWithoutVolte() {
        boolean result = false;
        SLogger.dbg(TAG, this.mSlotId, "regiWithoutVolte");

        IChatConfiguration chatConfig = IChatConfiguration.getInstance(this.mContext, this.mSlotId);

        if (mContext == null) {
            SLogger.dbg(TAG, this.mSlotId, "Context is not ready");
            return result;
        }

        TelephonyManager telephonyManager =
                ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE));

        if (!chatConfig.isChatAuthorized() && telephonyManager != null
                && telephonyManager.getNetworkType(SubscriptionManager.getSubscriptionId(this.mSlotId))
                        == TelephonyManager.NETWORK_TYPE_LTE) {
            SLogger.dbg(TAG, this.mSlotId, "regiWithoutVolte, true");
            result = true;
        } else {
            SLogger.dbg(TAG, this.mSlotId, "regiWithoutVolte, false");
        }

        return result;
    }


    /**
     * Returns 0 when registration throws a RuntimeException, so a publish in that state carries an
     * empty bitmask.
     */
    private long getCalculatedCapabilities() {
        long cap = 0;

        try {
            final IRcsRegistration proxyReg = IRcsRegistration.getInstance(this.mContext, this.mSlotId);
            cap = proxyReg.calculateCapability();
        } catch (RuntimeException e) {
            SLogger.dbg(TAG, mSlotId, "RcsRegistration is not ready");
        }

        return cap;
    }

    /**
     * Copies the contact URI, the timestamp and each feature flag one by one; the bit capability
     * is left for publishMyCap to fill in. MSRP call composer maps from isCallComposerSupported
     * and MmTel from isMmtelCallComposerSupported.
     */
    private UserCapInfo convert(PresCapInfo presCapInfo) {
        UserCapInfo userCapInfo = new UserCapInfo();

        userCapInfo.setUri(presCapInfo.getContactUri());
        userCapInfo.setTimestamp(presCapInfo.getCapInfo().getCapTimestamp());
        userCapInfo.setCdViaPresenceSupported(presCapInfo.getCapInfo().isCdViaPresenceSupported());
        userCapInfo.setSpSupported(presCapInfo.getCapInfo().isSpSupported());
        userCapInfo.setFtHttpSupported(presCapInfo.getCapInfo().isFtHttpSupported());
        userCapInfo.setFtSmsSupported(presCapInfo.getCapInfo().isFtSmsSupported());
        userCapInfo.setFtSupported(presCapInfo.getCapInfo().isFtSupported());
        userCapInfo.setFtThumbSupported(presCapInfo.getCapInfo().isFtThumbSupported());
        userCapInfo.setFtSnFSupported(presCapInfo.getCapInfo().isFtSnFSupported());

        userCapInfo.setGeoPullFtSupported(presCapInfo.getCapInfo().isGeoPullFtSupported());
        userCapInfo.setGeoPullSupported(presCapInfo.getCapInfo().isGeoPullSupported());
        userCapInfo.setGeoPushSupported(presCapInfo.getCapInfo().isGeoPushSupported());
        userCapInfo.setImSupported(presCapInfo.getCapInfo().isImSupported());
        userCapInfo.setSmSupported(presCapInfo.getCapInfo().isSmSupported());
        userCapInfo.setFullSnFGroupChatSupported(presCapInfo.getCapInfo().isFullSnFGroupChatSupported());
        userCapInfo.setIpVoiceSupported(presCapInfo.getCapInfo().isIpVoiceSupported());
        userCapInfo.setIpVideoSupported(presCapInfo.getCapInfo().isIpVideoSupported());
        userCapInfo.setRcsIpVoiceCallSupported(presCapInfo.getCapInfo().isRcsIpVoiceCallSupported());
        userCapInfo.setRcsIpVideoCallSupported(presCapInfo.getCapInfo().isRcsIpVideoCallSupported());
        userCapInfo.setRcsIpVideoOnlyCallSupported(presCapInfo.getCapInfo().isRcsIpVideoOnlyCallSupported());
        userCapInfo.setIsSupported(presCapInfo.getCapInfo().isIsSupported());
        userCapInfo.setVsSupported(presCapInfo.getCapInfo().isVsSupported());
        userCapInfo.setVsDuringCSSupported(presCapInfo.getCapInfo().isVsDuringCSSupported());
        userCapInfo.setExts(presCapInfo.getCapInfo().getExts());
        userCapInfo.setIsCapaExtended(presCapInfo.getCapInfo().isCapaExtended());
        userCapInfo.setCallComposerViaMSRPSupported(presCapInfo.getCapInfo().isCallComposerSupported());
        userCapInfo.setCallComposerViaMmTELSupported(presCapInfo.getCapInfo().isMmtelCallComposerSupported());
        userCapInfo.setSharedMapSupported(presCapInfo.getCapInfo().isSharedMapSupported());
        userCapInfo.setSharedSketchSupported(presCapInfo.getCapInfo().isSharedSketchSupported());
        userCapInfo.setPostCallSupported(presCapInfo.getCapInfo().isPostCallSupported());

        return userCapInfo;
    }

    /**
     * Command ids used here: 1 for publish and unpublish, 2 for a single contact query, and 3 for
     * a contact list query. The status starts at 0.
     */
    private PresCmdStatus initPresCmdStatus(int presCmdId, int userData) {
        PresCmdStatus status = new PresCmdStatus();

        status.getCmdId().setCmdId(presCmdId);
        status.getStatus().setStatusCode(0);
        status.setUserData(userData);
        // This id is the shared key across mRequestedCmds, mUriMatcher and the command sent to the
        // connection.
        status.setRequestId(ISessionIdManager.getInstance(this.mSlotId).getSessionId());

        return status;
    }

    /**
     * A repeated request id overwrites the earlier contact number.
     */
    private synchronized void putContactToUriMatcher(int requestId, String contactUri) {
        SLogger.dbg(TAG, this.mSlotId, "putContactToUriMatcher, key: " + requestId + ", value: " + contactUri);
        this.mUriMatcher.put(requestId, contactUri);
    }

    private synchronized void putRequestedCmd(PresCmdStatus status) {
        mRequestedCmds.put(status.getRequestId(), status);
    }

    /**
     * Builds one status with userData 0 and code 2 and stores it before sending. That same request
     * id goes to every presence connection whose origin is 1, and onDeregistering is called once
     * per such connection.
     */
    void sendUnpublish() {
        SLogger.dbg(TAG, this.mSlotId, "sendUnpublish");

        PresCmdStatus status = initPresCmdStatus(1, 0);
        status.getStatus().setStatusCode(2);
        putRequestedCmd(status);

        IUceConnectionManager connMgr = IUceConnectionManager.getsInstance(this.mContext, this.mSlotId);
        List<IPresenceConnection> persConnectionList = connMgr.getPresenceConnections();

        for (IPresenceConnection persConnection : persConnectionList) {
            if (persConnection.getOrigin() == 1) {
                persConnection.unpublish(CmdStatus.createUnPublishCommand(this.mSlotId, status.getRequestId()),
                        PublisherDefault.getInstance(this.mContext, this.mSlotId).onDeregistering());
            }
        }
    }
}
