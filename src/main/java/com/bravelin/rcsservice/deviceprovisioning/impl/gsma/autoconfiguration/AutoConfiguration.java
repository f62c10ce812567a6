/*
 * Drives auto-configuration for one SIM slot. It builds an AutoConfClient from the slot's
 * telephony subscription info and the RCS profile's provisioning rule, sends start and stop
 * requests through a ConfigurationStateResolver, and reports each outcome to an IAutoConfiguration
 * listener. The nested IAutoConfClientListener turns client callbacks (status, retry, HTTP error,
 * received document) into listener state changes and persisted helper values. A data SMS event
 * either starts a forced re-request, when its body holds "-rcscfg" and the client's IMPI or IMSI,
 * or is handed to the client as a one-time password. mClient is shared state: stop paths set it to
 * null and most entry points rebuild it first, while the setters, getRcsVersion and OnRcsTurnedOn
 * expect it to exist.
 */
package com.bravelin.rcsservice.deviceprovisioning.impl.gsma.autoconfiguration;

import static com.bravelin.rcsservice.log.LoggerModule.getCategoryFromTag;
import static com.bravelin.rcsservice.log.LoggerTopic.ABNORMAL_EVENT;
import static com.bravelin.rcsservice.log.LoggerTopic.MODULE;
import static com.bravelin.rcsservice.util.StringUtil.isEmpty;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import com.bravelin.rcsservice.R;
import com.bravelin.rcsservice.configuration.ConfCharacteristic;
import com.bravelin.rcsservice.configuration.ConfComponent;
import com.bravelin.rcsservice.configuration.ConfDocument;
import com.bravelin.rcsservice.configuration.ConfDocumentDecoder;
import com.bravelin.rcsservice.configuration.ConfParm;
import com.bravelin.rcsservice.datamodels.shortmessage.ShortMessage;
import com.bravelin.rcsservice.interfaces.configuration.IConfPersistManager;
import com.bravelin.rcsservice.interfaces.network.adaptor.config.IConfigNetworkListener;
import com.bravelin.rcsservice.interfaces.network.adaptor.config.IConfigurationAdaptor;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfile;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.log.LoggerMonitor;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.log.Traceable;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;
import com.bravelin.rcsservice.util.XmlUtil;
import com.bravelin.rcsservice.util.telephony.ITelephonyProxyReceivable;
import com.bravelin.rcsservice.util.telephony.TelephonyEventData;
import com.bravelin.rcsservice.util.telephony.TelephonyInfo;
import com.bravelin.rcsservice.util.telephony.TelephonyProxy;

import java.util.Date;
import java.util.Map;

import org.w3c.dom.Document;

public class AutoConfiguration implements IConfigNetworkListener, Traceable {

    /**
     * Serves both as the log tag and, through getCategoryFromTag, as the key that picks the
     * LoggerMonitor category in the constructor.
     */
    protected static final String TAG = "[DEVP]";
    /**
     * Channel id passed together with mChannelName to initUserNotification when the notification
     * is built.
     */
    private static final String mChannelId =
            "com.bravelin.rcsservice.deviceprovisioning.impl.gsma.";
    private final String mChannelName = "ACS Connection icon";
    /**
     * Public and static, so every instance passes the same notification id to
     * initUserNotification.
     */
    public static int NOTIFICATION_ID = 100;
    /**
     * Stays null when the context or its resources are missing or the profile is not ready; show
     * and remove calls pass it to the provisioning rule as it is.
     */
    UserNotification mUserNotification = null;
    /**
     * Receives every state change, retry, cancel and HTTP error report, including those forwarded
     * by IAutoConfClientListener.
     */
    final IAutoConfiguration mListener;
    protected Context mContext;
    /**
     * Set true by an ACCESS_DENIED failure and cleared when a document arrives; while true, a
     * non-forced requestConfigurationDocument fails with ILLEGAL_STATE.
     */
    boolean mIsDefaultServerBlocked;
    /**
     * Null until createClient succeeds, and set back to null by stopInternal, after which the
     * start methods and notifyEvent rebuild it.
     */
    protected AutoConfClient mClient;
    protected AutoConfigurationHelper mHelper;
    protected int mSlotId;
    protected IConfigurationAdaptor mAdaptor;
    protected ITelephonyProxyReceivable mTelephonyProxy;
    protected ConfigurationStateResolver mConfigStateResolver;
    /**
     * Stays null if the profile manager throws; createClient then builds no client and the
     * notification calls are skipped.
     */
    protected IRcsProfile mRcsProfile;

    public AutoConfiguration(Context context, int slotId,
            final IAutoConfiguration listener) {
        mContext = context;
        mSlotId = slotId;
        mListener = listener;
        // The helper and adaptor are built before the resolver because the pre-config and config
        // actions take both of them.
        final IConfPersistManager persistManager = IConfPersistManager.getInstance(context, slotId);
        mHelper = new AutoConfigurationHelper(persistManager.getAccessInterface(),
                persistManager.getManageInterface());
        mTelephonyProxy = TelephonyProxy.get().getReceivable();
        mAdaptor = IConfigurationAdaptor.getInstance(mContext, mSlotId);
        // Registering this as the adaptor's listener is what routes onStatusReceived into the
        // resolver's post-config step.
        mAdaptor.setAutoConfigNetworkListener(this);
        mConfigStateResolver = new ConfigurationStateResolver(
                new ActionPreConfigDefault(this, mHelper, mAdaptor),
                new ActionConfigDefault(this, mHelper, mAdaptor),
                new ActionPostConfigDefault(mSlotId, listener));
        try {
            // The profile must be fetched before createClient, which needs mRcsProfile to build a
            // client.
            mRcsProfile = IRcsProfileManager.getInstance(mContext, slotId).getProfile();
            if (mContext != null && mContext.getResources() != null) {
                mUserNotification = mRcsProfile.getDeviceProvisioningRule().initUserNotification(mContext, mSlotId, mChannelId, mChannelName,
                        NOTIFICATION_ID, NotificationManagerCompat.IMPORTANCE_DEFAULT,
                        R.drawable.notf_rcs_push_notification,
                        mContext.getResources().getString(R.string.config_dialog_title_changing),
                        mContext.getResources().getString(R.string.config_dialog_message_changing));
            } else {
                SLogger.dbg(TAG, mSlotId, "Context is not ready", LoggerTopic.ABNORMAL_EVENT);
            }
        } catch (RcsProfileIllegalStateException e) {
            SLogger.dbg(TAG, mSlotId, "RcsProfile is not ready", LoggerTopic.ABNORMAL_EVENT);
        }
        // May leave mClient null when telephony info or the profile is missing; the start methods
        // call createClient again.
        createClient();

        // Registers this Traceable under its simple class name in the monitor container for the
        // slot, so toDumpString can be traced.
        LoggerMonitor.getInstance(getCategoryFromTag(TAG)).getContainer(mSlotId)
                .traceParameter(this.getClass().getSimpleName(), this);
    }

    public IAutoConfiguration getListener() {
        return mListener;
    }

    public String getRcsVersion() {
        // Requires a built client.
        return mClient.getProperties().getRcsVersion();
    }

    /**
     * This builds the client by receiving the data from
     * ITelephonyProxyReceivable and user inputs
     */
    protected synchronized void createClient() {
        // Builds only when no client exists, so the repeated calls from the start methods and
        // notifyEvent reuse one client; the method lock keeps two callers from building two
        // clients.
        if (mClient == null) {
            TelephonyInfo info = mTelephonyProxy.getTelephonySubscriptionProfile(mSlotId);
            // Without either value mClient stays null, and requestConfigurationDocument and
            // notifySmsReceived then report FAILED with ILLEGAL_STATE.
            if (info != null &&  mRcsProfile != null) {
                mClient = mRcsProfile.getDeviceProvisioningRule().getAutoConfClient(mContext,
                        mSlotId, info, createNewIAutoConfClientListener());
                // Properties are set up right after construction, before any request can read
                // them.
                mRcsProfile.getDeviceProvisioningRule().initAutoConfClientProperties(mClient);
            } else {
                SLogger.dbg(TAG, mSlotId, "createClient, TelephonyInfo is null of SlotId: " + mSlotId, MODULE);
            }
        } else {
            SLogger.dbg(TAG, mSlotId, "createClient, client already created", MODULE);
        }
    }

    public IAutoConfClientListener createNewIAutoConfClientListener() {
        // Each call returns a new listener bound to this instance; createClient hands it to the
        // provisioning rule.
        return new IAutoConfClientListener(this);
    }

    void updateClientProperties(int storedVersVersion) {
        // Resets the retry counter, then loads the stored token, the given version and the stored
        // RCS state; for example a stored state "-4" becomes setRcsState(-4), while a value that
        // is not a number leaves the earlier state in place.
        mClient.resetRetryCounter();
        mClient.getProperties().setToken(mHelper.retrieveStoredToken());
        mClient.getProperties().setVers(storedVersVersion);
        try {
            final String storedRcsState = mHelper.retrieveStoredRcsStateOrNull();
            // An empty stored state is skipped, and the client keeps its current RCS state.
            if (!isEmpty(storedRcsState)) {
                mClient.getProperties().setRcsState(Integer.parseInt(storedRcsState));
            }
        } catch (NumberFormatException e) {
            // The stored state is not a number, nothing to do
        }
    }

    /**
     * This brings up a request after proceeding some prerequisite action
     */
    public void start() {
        if (mClient == null) {
            SLogger.dbg(TAG, mSlotId, "start, client is null", MODULE);
            // Execution continues even if the client is still null here.
            createClient();
        }
        SLogger.vrb(TAG, mSlotId, "start:" + mClient);
        // The stored XML feeds both steps; preparePostConfig runs before onPreConfigReceived, the
        // same order onConfDocumentReceived uses.
        final String preConfig = mHelper.retrieveConfigXmlString();
        mConfigStateResolver.preparePostConfig(preConfig);
        mConfigStateResolver.onPreConfigReceived(preConfig,
                mHelper.retrieveStoredVersVersion(), mHelper.retrieveStoredRcsStateOrNull());
    }

    public void startForced() throws IllegalStateException {
        SLogger.dbg(TAG, mSlotId, "startForced");
        if (mClient == null) {
            SLogger.dbg(TAG, mSlotId, "startForced, client is null", MODULE);
            createClient();
        }
        // Forced, so a default server blocked by ACCESS_DENIED does not stop this request.
        requestConfigurationDocument(true);
    }

    public void startByUser() {
        SLogger.dbg(TAG, mSlotId, "startByUser");
        if (mClient == null) {
            SLogger.dbg(TAG, mSlotId, "startByUser, client is null", MODULE);
            createClient();
        }
        // The stored version doubles as the RCS state; for example, a stored version 5 sets state
        // 5 and passes "5" to the resolver with no pre-config XML.
        mClient.getProperties().setRcsState(mHelper.retrieveStoredVersVersion());
        mConfigStateResolver.onPreConfigReceived(null, mHelper.retrieveStoredVersVersion(),
                String.valueOf(mHelper.retrieveStoredVersVersion()));
    }

    public void OnRcsTurnedOn() {
        SLogger.dbg(TAG, mSlotId, "OnRcsTurnedOn", MODULE);
        final int storedVersVersion = mHelper.retrieveStoredVersVersion();
        final String storedRcsState = mHelper.retrieveStoredRcsStateOrNull();
        // Acts only on "-4", the value stopByUser stores.
        if ("-4".equals(storedRcsState)) {
            // Clears the stored state to "" and the next available request time to 0, then sets
            // the client's state to the stored version clamped at 0; for example version -1 gives
            // 0, and 12 gives 12. The client must exist.
            mHelper.storeRcsDisabledState("");
            mHelper.updateAvailableRequestTimeMillis(0);
            mClient.getProperties().setRcsState(Math.max(storedVersVersion, 0));
        }

    }

    public void stop() {
        SLogger.dbg(TAG, mSlotId, "stop", MODULE);
        // The IDLE report below is sent even when stopInternal found no client.
        stopInternal();
        mListener.onStateChanged(State.IDLE, ReasonCode.UNSPECIFIED);
    }

    private void stopInternal() {
        if (mClient == null) {
            SLogger.dbg(TAG, mSlotId, "stopInternal, client is null. ignore", MODULE);
            return;
        }
        // Retries are cancelled before the client is dropped; after this, createClient will build
        // a fresh one.
        mListener.onRetryCancelled();
        mClient.resetRetryCounter();
        mClient = null;
    }

    /**
     * Unlike stop, the client is kept; "-4" is written to storage and to the client so
     * OnRcsTurnedOn can recognise it, and the resolver gets "-4" as the state.
     */
    public void stopByUser() {
        SLogger.dbg(TAG, mSlotId, "stopByUser", MODULE);
        if (mClient == null) {
            SLogger.dbg(TAG, mSlotId, "stopByUser, client is null. ignore", MODULE);
            return;
        }
        mListener.onRetryCancelled();
        mHelper.storeRcsDisabledState("-4");
        mClient.getProperties().setRcsState(-4);
        mConfigStateResolver.onPreConfigReceived(null,
                mHelper.retrieveStoredVersVersion(), "-4");
    }

    /**
     * Requests the configuration document, unless the default server is blocked
     * and the request is not forced.
     */
    synchronized void requestConfigurationDocument(boolean isForced) {
        // Checks run in order: blocked server, then client, then request availability. For
        // example, blocked and not forced gives FAILED/ILLEGAL_STATE without touching the client,
        // and forced with no available request gives FAILED/NO_RETRIES.
        SLogger.dbg(TAG, mSlotId, "requestConfigurationDocument", MODULE);
        if (!isForced && mIsDefaultServerBlocked) {
            SLogger.dbg(TAG, mSlotId, "requestConfigurationDocument, access denied", MODULE);
            mListener.onStateChanged(State.FAILED, ReasonCode.ILLEGAL_STATE);
            return;
        }
        if (mClient != null) {
            if (mClient.isRequestAvailable()) {
                mClient.request();
            } else {
                mListener.onStateChanged(State.FAILED, ReasonCode.NO_RETRIES);
            }
        } else {
            SLogger.dbg(TAG, mSlotId, "requestConfigurationDocument, client is still not created", MODULE);
            mListener.onStateChanged(State.FAILED, ReasonCode.ILLEGAL_STATE);
        }
    }

    @SuppressWarnings("nls")
    public void notifyEvent(String event, Map events) {

        // Only the data SMS and factory reset events are handled; any other name gives
        // FAILED/UNSUPPORTED_OPERATION.
        if ("shannon.rcsservice.userequipment.sms.e_dataSmsReceived".equals(event)) {
            SLogger.dbg(TAG, mSlotId, "notifyEvent, Data SMS received");
            TelephonyEventData eventData = (TelephonyEventData) events.get(event);
            // Events that are missing or belong to another slot are dropped without a state
            // report.
            if (eventData == null
                    || eventData.getInteger("shannon.rcsservice.userequipment.ed_slotId") != mSlotId) {
                return;
            }

            Integer totalPdus = eventData.getInteger(
                    "shannon.rcsservice.userequipment.sms.ed_totalPdus");
            if (totalPdus != null) {
                // Each PDU index i reads keys ending in i, so the first PDU uses the userData0 and
                // messageBody0 keys.
                for (int i = 0; i < totalPdus; i++) {
                    byte[] userData = eventData.getByteArray(
                            "shannon.rcsservice.userequipment.sms.ed_userData" + i);
                    String messageBody = eventData.getString(
                            "shannon.rcsservice.userequipment.sms.ed_messageBody" + i);
                    // Only sizes are logged, the message may carry a one-time password
                    SLogger.vrb(TAG, mSlotId, "notifyEvent, user data length: "
                            + (userData == null ? 0 : userData.length));
                    SLogger.vrb(TAG, mSlotId, "notifyEvent, message body length: "
                            + (messageBody == null ? 0 : messageBody.length()));
                    ShortMessage sms = new ShortMessage();
                    sms.setMessageBody(messageBody);
                    sms.setUserData(userData);
                    // Checked per PDU, so one event can both re-request and forward a one-time
                    // password.
                    if (isNetworkRequested(sms)) {
                        SLogger.dbg(TAG, mSlotId, "notifyEvent, onNetworkRequested request start", MODULE);
                        if (mRcsProfile != null) {
                            mRcsProfile.getDeviceProvisioningRule().showUserNotification(mUserNotification);
                        }
                        // The old client must be dropped first because createClient does nothing
                        // while a client exists; the forced request then gets past a blocked
                        // default server.
                        stopInternal();
                        createClient();
                        requestConfigurationDocument(true);
                    } else {
                        SLogger.dbg(TAG, mSlotId, "notifyEvent, SMS OTP is received", MODULE);
                        notifySmsReceived(sms);
                    }
                }
            }
        } else if ("shannon.rcsservice.userequipment.ue.factory_reset".equals(event)) {
            try {
                // Reads the profile again rather than using mRcsProfile, so a profile that was not
                // ready at construction can still handle the reset.
                IRcsProfileManager.getInstance(mContext, mSlotId).getProfile().getDeviceProvisioningRule().handleFactoryResetEvent(mListener, mSlotId);
            } catch (RcsProfileIllegalStateException e) {
                SLogger.dbg(TAG, mSlotId, "notifyEvent, RcsProfile is not ready", LoggerTopic.ABNORMAL_EVENT);
                mListener.onStateChanged(State.FAILED, ReasonCode.ILLEGAL_STATE);
            }
        } else {
            SLogger.dbg(TAG, mSlotId, "notifyEvent, unsupported operation:" + event, MODULE);
            mListener.onStateChanged(State.FAILED, ReasonCode.UNSUPPORTED_OPERATION);
        }
    }

    private synchronized void notifySmsReceived(ShortMessage smsMessage) {
        SLogger.dbg(TAG, mSlotId, "notifySmsReceived",MODULE);
        // Without a client the code falls to FAILED/ILLEGAL_STATE.
        if (mClient != null) {
            mClient.notifySmsReceived(smsMessage);
        } else {
            SLogger.dbg(TAG, mSlotId,"notifySmsReceived, client is still not created", MODULE);
            mListener.onStateChanged(State.FAILED, ReasonCode.ILLEGAL_STATE);
        }
    }

    @SuppressWarnings("nls")
    private boolean isNetworkRequested(ShortMessage smsMessage) {
        // Returns true only for a non-empty body holding "-rcscfg" plus the client's IMPI or IMSI.
        // Every rejection is thrown as IllegalArgumentException and caught below, giving false.
        boolean isNetworkRequested = false;
        try {
            String smsBodyString = smsMessage.getMessageBody();
            SLogger.vrb(TAG, mSlotId, "isNetworkRequested, received message length: "
                    + (smsBodyString == null ? 0 : smsBodyString.length()), MODULE);
            if (smsBodyString != null && !smsBodyString.isEmpty()) {
                if (smsBodyString.contains("-rcscfg")) {
                    // A missing client is treated as a rejection, so this method returns false.
                    if (mClient == null) {
                        throw new IllegalArgumentException("Client is not created");
                    }
                    String impi = mClient.getProperties().getImpi();
                    String imsi = mClient.getProperties().getImsi();
                    isNetworkRequested =
                            smsBodyString.contains(impi) || smsBodyString.contains(imsi);
                    // For example, a body "<impi>-rcscfg,fqdn=H" splits into two tokens, and the
                    // second sets the FQDN to "H".
                    String[] array = smsBodyString.split(",");
                    if (isNetworkRequested && array.length > 1) {
                        // The first token is skipped; if several tokens hold "fqdn", the last one
                        // sets the value.
                        for (int i = 1; i < array.length; i++) {
                            String fqdnString = array[i];
                            if (fqdnString.contains("fqdn")) {
                                SLogger.vrb(TAG, mSlotId, "isNetworkRequested, FQDN: " + fqdnString);
                                // Only the "fqdn=" prefix is removed; a token with "fqdn" but no
                                // "=" is stored unchanged.
                                fqdnString = fqdnString.replace("fqdn=", "");
                                mClient.getProperties().setFqdn(fqdnString);
                            }
                        }
                    }
                } else {
                    throw new IllegalArgumentException(
                            "Received sms message does not contain \"-rcscfg\"");
                }
            } else {
                throw new IllegalArgumentException(
                        "Received sms message body is null or empty");
            }
        } catch (IllegalArgumentException e) {
            SLogger.dbg(TAG, mSlotId, "isNetworkRequested, This sms does not have valid network requested configuration message:" + e.getMessage(), ABNORMAL_EVENT);
        }
        return isNetworkRequested;
    }

    @Override
    public void onResponseReceived() {

    }

    @Override
    public void onStatusReceived() {
        SLogger.dbg(TAG, mSlotId, "response received from stack", MODULE);
        // Called by the adaptor, which the constructor registered; runs the resolver's post-config
        // step.
        mConfigStateResolver.onPostConfig();
    }

    public void destroy() {
        // Same as stop but sends no IDLE report.
        stopInternal();
    }

    public void recover() {
        if (mClient != null) {
            mClient.recover();
        }
        // The removable flag is set by ACCESS_DENIED and by onRetryRequested, so recover clears a
        // wait set by either of them.
        if (mHelper.isAvailableRequestTimeRemovable()) {
            SLogger.dbg(TAG, mSlotId, "available request type is error. recover", MODULE);
            mHelper.updateAvailableRequestTimeMillis(0);
        }
    }

    @Override
    public String toString() {
        return " SlotId[" + mSlotId + "]";
    }

    @SuppressWarnings("nls")
    public void setRcsVersion(String rcsVersion) {
        SLogger.vrb(TAG, mSlotId, "set new RCS Version by User:" + rcsVersion, MODULE);
        // This setter and the three below it require a built client.
        mClient.getProperties().setRcsVersion(rcsVersion);
    }

    @SuppressWarnings("nls")
    public void setRcsProfileVersion(String rcsProfileVersion) {
        SLogger.vrb(TAG, mSlotId, "set new RCS Profile Version by User:" + rcsProfileVersion, MODULE);
        mClient.getProperties().setRcsProfile(rcsProfileVersion);
    }

    @SuppressWarnings("nls")
    public void setClientInformation(String rcsClientVendor,
            String rcsClientVersion) {
        SLogger.vrb(TAG, mSlotId, "set new RCS client information by User: vendor[" + rcsClientVendor
                + "] version[" + rcsClientVersion + "]", MODULE);
        mClient.getProperties().setClientVendor(rcsClientVendor);
        mClient.getProperties().setClientVersion(rcsClientVersion);
    }

    @SuppressWarnings("nls")
    public void setDefaultSmsApp(int newDefaultSmsApp) {
        SLogger.vrb(TAG, mSlotId, "set new Default SMS App:" + newDefaultSmsApp, MODULE);
        mClient.getProperties().setDefaultSmsApp(newDefaultSmsApp);
    }

    @SuppressWarnings("nls")
    @Override
    public String toDumpString() {
        // Reads persisted values only, so it works even when no client exists.
        final int storedVersVersion = mHelper.retrieveStoredVersVersion();
        final long storedVersValidity = mHelper.retrieveStoredVersValidity();
        final String storedRcsState = mHelper.retrieveStoredRcsStateOrNull();
        final String storedToken = mHelper.retrieveStoredToken();
        return new StringBuilder()
                .append("[storedVersion=")
                .append(storedVersVersion)
                .append("][storedValidity=")
                .append(storedVersValidity)
                .append("][storedRcs_state=")
                .append(isEmpty(storedRcsState) ? "" : storedRcsState)
                .append("][storedToken=")
                .append(isEmpty(storedToken) ? "empty" : "exist")
                .append("][requestTimeRemovable=").append(mHelper.isAvailableRequestTimeRemovable())
                .append("][availableRequestTime=")
                .append(new Date(mHelper.retrieveAvailableRequestTimeMillis())).append("]")
                .toString();
    }

    /**
     * Static, and reaches the owning instance's package fields directly through the reference it
     * holds.
     */
    public static class IAutoConfClientListener implements AutoConfClient.IAutoConfClient{

        final AutoConfiguration autoConfiguration;

        protected IAutoConfClientListener(AutoConfiguration autoConfiguration) {
            this.autoConfiguration = autoConfiguration;
        }

        @Override
        public void onHttpErrorResponse(int errCode, String errMessage) {
            // HTTP errors are forwarded unchanged, with no state change.
            autoConfiguration.mListener.onHttpErrorResponseReceived(errCode, errMessage);
        }

        @Override
        public void onStatusChanged(AutoConfClient.Status status, AutoConfClient.ReasonCode reasonCode) {
            SLogger.dbg(TAG, autoConfiguration.mSlotId, "onStatusChanged, status: " + status.name() + ", ReasonCode: " + reasonCode.name());
            // Every status first removes the notification shown for a network-requested SMS.
            if (autoConfiguration.mRcsProfile != null ) {
                autoConfiguration.mRcsProfile.getDeviceProvisioningRule().
                        removeUserNotification(autoConfiguration.mUserNotification);
            }
            // Statuses other than SUCCESS and FAILED produce no listener call.
            switch (status) {
            case SUCCESS:
                handleClientSuccess(reasonCode);
                break;
            case FAILED:
                handleClientFailed(reasonCode);
                break;
            default:
                break;
            }
        }

        private void handleClientSuccess(AutoConfClient.ReasonCode reasonCode) {
            SLogger.dbg(TAG, autoConfiguration.mSlotId, "handleClientSuccess, reasonCode: " + reasonCode.name(), MODULE);
            // Both branches report DEFAULT_CONFIGURED; only WAIT_NOTIFICATION_FROM_NETWORK maps to
            // ASYNC_SUCCESS.
            if (AutoConfClient.ReasonCode.WAIT_NOTIFICATION_FROM_NETWORK == reasonCode) {
                autoConfiguration.mListener.onStateChanged(AutoConfiguration.State.DEFAULT_CONFIGURED, AutoConfiguration.ReasonCode.ASYNC_SUCCESS);
            } else {
                autoConfiguration.mListener.onStateChanged(AutoConfiguration.State.DEFAULT_CONFIGURED, AutoConfiguration.ReasonCode.UNSPECIFIED);
            }
        }

        private void handleClientFailed(AutoConfClient.ReasonCode reasonCode) {
            SLogger.dbg(TAG, autoConfiguration.mSlotId, "handleClientFailed, reasonCode: " + reasonCode.name(), MODULE);

            switch (reasonCode) {

            case ACCESS_DENIED:
                // Blocks non-forced requests, pushes the next available time to Long.MAX_VALUE
                // marked removable so recover can reset it to 0, cancels retries, and reports
                // DEFAULT_CONFIGURED rather than FAILED.
                autoConfiguration.mIsDefaultServerBlocked = true;
                autoConfiguration.mHelper.setAvailableRequestTimeRemovable(true);
                autoConfiguration.mHelper.updateAvailableRequestTimeMillis(Long.MAX_VALUE);
                autoConfiguration.mListener.onRetryCancelled();
                autoConfiguration.mListener.onStateChanged(AutoConfiguration.State.DEFAULT_CONFIGURED,
                        AutoConfiguration.ReasonCode.UNSPECIFIED);
                break;

            case RETRY_AFTER:
                autoConfiguration.mListener.onStateChanged(AutoConfiguration.State.FAILED, AutoConfiguration.ReasonCode.RETRY_AFTER);
                break;

            case NO_RETRIES:
                try {
                    // The profile's no-retries policy gets this instance; FAILED/NO_RETRIES is
                    // reported even when the profile is not ready.
                    IRcsProfileManager.getInstance(autoConfiguration.mContext, autoConfiguration.mSlotId).getProfile().getDeviceProvisioningRule().applyClientNoRetriesPolicy(autoConfiguration);
                } catch (RcsProfileIllegalStateException e) {
                    SLogger.dbg(TAG, autoConfiguration.mSlotId, "RcsProfile is not ready", ABNORMAL_EVENT);
                }
                autoConfiguration.mListener.onStateChanged(AutoConfiguration.State.FAILED, AutoConfiguration.ReasonCode.NO_RETRIES);
                break;

            case ILLEGAL_STATE:
                autoConfiguration.mListener.onStateChanged(AutoConfiguration.State.FAILED, AutoConfiguration.ReasonCode.ILLEGAL_STATE);
                break;

            // These five network and server reasons all map to UNEXPECTED_NETWORK_OPERATION.
            case HTTP_FAILED:
            case UNEXPECTED_HTTP_MESSAGE:
            case UNHANDLED_RESPONSE:
            case TIMEOUT_NETWORK:
            case SERVER_DECLINED:
                autoConfiguration.mListener.onStateChanged(AutoConfiguration.State.FAILED, AutoConfiguration.ReasonCode.UNEXPECTED_NETWORK_OPERATION);
                break;

            default:
                // A stored version above 0 reports CONFIGURED; for example, 3 gives
                // CONFIGURED/OTHER_ERROR, while 0 or -1 gives FAILED/OTHER_ERROR.
                AutoConfiguration.State state = autoConfiguration.mHelper.retrieveStoredVersVersion() > 0 ? AutoConfiguration.State.CONFIGURED
                        : AutoConfiguration.State.FAILED; autoConfiguration.mListener.onStateChanged(state, AutoConfiguration.ReasonCode.OTHER_ERROR);

            }
        }

        @Override
        public void onRetryRequested(boolean isErrorWhenUndefinedRetryRequested, int delaySecond) {
            SLogger.dbg(TAG, autoConfiguration.mSlotId, "onRetryRequested, delay["+ delaySecond +"]second(s)", MODULE);
            // Multiplying by 1000L keeps the arithmetic in long; for example, 3600 seconds gives
            // now plus 3,600,000 ms.
            Date retryDate = new Date(System.currentTimeMillis() + delaySecond * 1000L);
            // The removable flag records whether recover may later reset this wait to 0.
            autoConfiguration.mHelper.setAvailableRequestTimeRemovable(isErrorWhenUndefinedRetryRequested);
            autoConfiguration.mHelper.updateAvailableRequestTimeMillis(retryDate.getTime());
            autoConfiguration.mListener.onRetryRequested(retryDate);
        }

        @Override
        public void onConfDocumentReceived(Document document) {
            try {
                // A received document lifts the block from ACCESS_DENIED before decoding; any
                // exception in the steps below gives FAILED/OTHER_ERROR.
                autoConfiguration.mIsDefaultServerBlocked = false;
                final ConfDocument confDocument = ConfDocumentDecoder
                        .get().run(document);
                final String preConfig = XmlUtil.transformString(document);
                // The raw XML is added as parm "doc" under characteristic "xDevProv" in the
                // decoded document, so the full received text travels with it.
                final ConfComponent confParmReceivedXmlString = new ConfParm(
                        "doc", preConfig);
                final ConfCharacteristic confDevProv = new ConfCharacteristic(
                        "xDevProv");
                // Both links are set so the parm knows its parent and the characteristic lists its
                // child.
                confParmReceivedXmlString.setParent(confDevProv);
                confDevProv.add(confParmReceivedXmlString);
                confDocument.addComponent(confDevProv);
                // Read here only for the log line below.
                final int storedVersVersion = autoConfiguration.mHelper.retrieveStoredVersVersion();
                final long storedVersValidity = autoConfiguration.mHelper.retrieveStoredVersValidity();
                SLogger.dbg(TAG, autoConfiguration.mSlotId, "onConfDocumentReceived, storedVersVersion: " + storedVersVersion + "/storedVersValidity: " + storedVersValidity, MODULE);
                // Same order as start: the post-config base is prepared before the resolver
                // handles the new document.
                autoConfiguration.mConfigStateResolver.preparePostConfig(preConfig);
                autoConfiguration.mConfigStateResolver.onConfigReceived(confDocument);
                if ( autoConfiguration.mRcsProfile != null ) {
                    autoConfiguration.mRcsProfile.getDeviceProvisioningRule().
                            removeUserNotification(autoConfiguration.mUserNotification);
                }
            } catch (Exception e) {
                SLogger.dbg(TAG, autoConfiguration.mSlotId, e.getMessage());
                autoConfiguration.mListener.onStateChanged(AutoConfiguration.State.FAILED, AutoConfiguration.ReasonCode.OTHER_ERROR);
            }
        }
    }

    /**
     * The outcome of an auto-configuration run.
     */
    public enum State {
        /**
         * Reported by stop with UNSPECIFIED.
         */
        IDLE,
        /**
         * Set here only by the default branch of handleClientFailed when a stored version exists.
         */
        CONFIGURED,
        /**
         * Reported both on client success and on ACCESS_DENIED.
         */
        DEFAULT_CONFIGURED,
        FAILED
    }

    /**
     * Why the auto-configuration is in its state.
     */
    public enum ReasonCode {
        UNSPECIFIED,
        ASYNC_SUCCESS,
        ILLEGAL_STATE,
        NO_RETRIES,
        RETRY_AFTER,
        OTHER_ERROR,
        UNEXPECTED_NETWORK_OPERATION,
        UNSUPPORTED_OPERATION,
        REVERTED_TEMPORARILY,
        REVERTED_PERMANENTLY,
        REVERTED_UNTIL_USER_REQUEST,
        DISABLED_TEMPORARILY,
        DISABLED_PERMANENTLY,
        DISABLED_UNTIL_USER_REQUEST,
        DORMANT,
        RCS_TURN_OFF
    }

    /**
     * Receives the results of an auto-configuration run.
     */
    public interface IAutoConfiguration {
        /**
         * Receives every state report from this class and from IAutoConfClientListener.
         */
        void onStateChanged(State state, ReasonCode reasonCode);

        /**
         * The date is the current time plus the client's delay in seconds.
         */
        void onRetryRequested(Date date);

        /**
         * Called before a client is dropped, on stopByUser, and on ACCESS_DENIED.
         */
        void onRetryCancelled();

        /**
         * Gets the client's HTTP status code and message unchanged.
         */
        void onHttpErrorResponseReceived(int statusCode, String reason);

        void onConfigurationProvisioned(byte[] configuration);

        void onUserConsentProvisioned(byte[] configuration);
    }
}
