/*
 * Bridges the Android IMS RCS provisioning framework and the service's device-provisioning manager
 * for one SIM slot. The constructor registers a status callback with the manager and listens for
 * telephony events. The callback runs its work on the shared executor and passes user consent,
 * received configuration and HTTP errors back to the framework. Configuration XML from the
 * framework is forwarded to the manager when the framework's subscription id matches the
 * service's. Otherwise it is cached per subscription id and replayed when a SIM LOADED event for
 * that id arrives on this slot. deinit undoes the constructor's registrations.
 */
package com.bravelin.rcsservice.deviceprovisioning;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.PersistableBundle;
import android.telephony.CarrierConfigManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.ims.ProvisioningManager;
import android.telephony.ims.RcsClientConfiguration;
import android.telephony.ims.stub.ImsConfigImplBase;

import androidx.core.content.ContextCompat;

import com.bravelin.rcsservice.configuration.ConfPath;
import com.bravelin.rcsservice.configuration.IConfPersistAccessible;
import com.bravelin.rcsservice.interfaces.configuration.IConfPersistManager;
import com.bravelin.rcsservice.interfaces.deviceprovisioning.DeviceProvisioningManager;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.telephony.ITelephonyProxy;
import com.bravelin.rcsservice.util.telephony.TelephonyEvent;
import com.bravelin.rcsservice.util.telephony.TelephonyEventData;
import com.bravelin.rcsservice.util.telephony.TelephonyInfo;
import com.bravelin.rcsservice.util.telephony.TelephonyProxy;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.concurrent.ScheduledExecutorService;

public class ShannonImsRcsConfig extends ImsConfigImplBase implements ITelephonyProxy {
    /**
     * Used as a path segment under the device operator profile, so every stored item lives under
     * the same prefix.
     */
    private static final String CONFIG_PREFIX = ProvisioningManager.class.getSimpleName();
    private static final String TAG = "[DEVP][FRWK]";
    private static final int TIMEOUT_2 = 2;
    /**
     * Only item ids listed here are persisted by this class. setConfig and getConfigInt hand every
     * other id to the base implementation.
     */
    private static final int[] CONFIG_ITEM_FILTER = {25};
    private final Context mContext;
    final int mSlotId;
    private IConfPersistAccessible mConfig;
    final ScheduledExecutorService mExecutor;
    private final DeviceProvisioningManager mManager;
    /**
     * Raw Hashtable keyed by system subscription id (boxed int), holding RcsConfiguration values
     * received while the service's subscription id differed. An entry is removed when it is
     * replayed on a matching SIM LOADED event, and a newer put for the same id overwrites the
     * older one.
     */
    private final Hashtable mRcsConfigurationsFromFramework = new Hashtable<>();

    /**
     * The same instance is passed to the register resolver in the constructor and the unregister
     * resolver in deinit, so the two calls pair up. The four state callbacks are empty; only the
     * data-carrying callbacks act.
     */
    private final ProvisioningStatusCallback mCallback = new ProvisioningStatusCallback() {
        @Override
        public void onProvisioningReady() {
        }

        @Override
        public void onProvisioned() {
        }

        @Override
        public void onUnprovisioned() {
        }

        @Override
        public void onFailed() {
        }

        @Override
        public void onUserConsentReceived(byte[] userConsent) {
            // Posted to mExecutor, so the framework notification does not run on the thread that
            // invoked the callback.
            mExecutor.execute(() -> {
                SLogger.dbg(TAG, mSlotId, "onUserConsentReceived", LoggerTopic.MODULE);
                notifyPreProvisioningReceived(userConsent);
            });
        }

        @Override
        public void onConfigurationReceived(byte[] configuration) {
            mExecutor.execute(() -> {
                SLogger.dbg(TAG, mSlotId, "onConfigurationReceived", LoggerTopic.MODULE);
                // The subscription id is resolved from the slot when the task runs, so the
                // notification goes to whatever subscription occupies the slot at that moment.
                final int subId = TelephonyProxy.get()
                        .getReceivable()
                        .getSubIdFromPhoneId(mSlotId);
                final ProvisioningManager provisioningManager = ProvisioningManager.createForSubscriptionId(subId);
                // false marks the bytes as uncompressed.
                provisioningManager.notifyRcsAutoConfigurationReceived(configuration, false);
            });
        }

        @Override
        public void onHttpErrorResponseReceived(int responseStatus, String responseData) {
            mExecutor.execute(() -> {
                SLogger.dbg(TAG, mSlotId, "onHttpErrorResponseReceived code:" + responseStatus + " reason:" + responseData, LoggerTopic.MODULE);
                notifyAutoConfigurationErrorReceived(responseStatus, responseData);
            });
        }
    };

    public ShannonImsRcsConfig(Context context, int slotId, ScheduledExecutorService executorService) {
        super(executorService);
        mContext = context;
        mSlotId = slotId;
        mConfig = IConfPersistManager.getInstance(context, slotId)
                .getAccessInterface();
        mExecutor = executorService;
        mManager = DeviceProvisioningManager.getInstance(context);
        Context storedContext = this.mContext;
        // Without a usable context, neither the callback registration nor the telephony listener
        // is set up, so no SIM events reach this instance.
        if (storedContext == null || storedContext.getMainThreadHandler() == null) {
            SLogger.dbg(TAG, this.mSlotId, "Context is not ready", LoggerTopic.ABNORMAL_EVENT);
        } else {
            mManager.getRegisterCallbackResolver(slotId, executorService, mCallback)
                    .run();
            TelephonyProxy.get()
                    .getReceivable()
                    .addListener(this);
        }
    }

    @Override
    public void setRcsClientConfiguration(RcsClientConfiguration rcsClientConfiguration) {
        try {
            SLogger.dbg(TAG, this.mSlotId, "setRcsClientConfiguration", LoggerTopic.MODULE);
            if (this.mContext == null || this.mContext.getMainThreadHandler() == null) {
                SLogger.dbg(TAG, this.mSlotId, "Context is not ready", LoggerTopic.ABNORMAL_EVENT);
                return;
            }
            CarrierConfigManager carrierConfigManager = this.mContext.getSystemService(CarrierConfigManager.class);
            if (carrierConfigManager == null) {
                SLogger.dbg(TAG, this.mSlotId, "CarrierConfigManager is null", LoggerTopic.ABNORMAL_EVENT);
                return;
            }

            // Throws SecurityException without READ_PRIVILEGED_PHONE_STATE, which the catch below
            // absorbs. Returns -1 when the slot has no active subscription.
            final int currentSystemSubId = getCurrentSystemSubId();
            PersistableBundle config = carrierConfigManager.getConfigForSubId(currentSystemSubId);
            if (config == null) {
                SLogger.dbg(TAG, this.mSlotId, "config for subscription[" + currentSystemSubId + "] is null");
                // Falling back to platform defaults keeps the flag lookup below from dereferencing
                // null.
                config = CarrierConfigManager.getDefaultConfig();
            }
            // A missing key reads as false, so client parameters are forwarded to the manager only
            // when the carrier config explicitly requires single registration.
            final boolean isEnabled = config.getBoolean("ims.ims_single_registration_required_bool", false);
            if (!isEnabled) {
                SLogger.dbg(TAG, this.mSlotId, "IMS single registration is disabled for this carrier", LoggerTopic.ABNORMAL_EVENT);
                return;
            }

            mManager.getOverrideAutoConfigClientResolver(mSlotId, mExecutor,
                    rcsClientConfiguration.getRcsVersion(), rcsClientConfiguration.getRcsProfile(),
                    rcsClientConfiguration.getClientVendor(), rcsClientConfiguration.getClientVersion()
            ).run();
        } catch (Exception e) {
            SLogger.dbg(TAG, this.mSlotId, "setRcsClientConfiguration: unexpected exception is detected", e);
        }
    }

    @Override
    public void triggerAutoConfiguration() {
        try {
            SLogger.dbg(TAG, this.mSlotId, "triggerAutoConfiguration", LoggerTopic.MODULE);
            // Any failure from the manager is only logged; the framework gets no error back.
            mManager.requestForced(this.mSlotId);
        } catch (Exception e) {
            SLogger.dbg(TAG, this.mSlotId, "triggerAutoConfiguration: unexpected exception is detected", e);
        }
    }

    @Override
    public void notifyRcsAutoConfigurationReceived(byte[] config, boolean isCompressed) {
        try {
            SLogger.dbg(TAG, this.mSlotId, "notifyRcsAutoConfigurationReceived", LoggerTopic.MODULE);
            if (this.mContext == null || this.mContext.getMainThreadHandler() == null) {
                SLogger.dbg(TAG, this.mSlotId, "Context is not ready", LoggerTopic.ABNORMAL_EVENT);
                return;
            } else if (config == null) {
                SLogger.dbg(TAG, this.mSlotId, "received config is null");
                return;
            } else {
                final int currentSystemSubId = getCurrentSystemSubId();
                // Rejects the -1 returned when the slot has no active subscription, as well as any
                // other non-positive id.
                if (currentSystemSubId <= 0) {
                    SLogger.dbg(TAG, this.mSlotId, "Invalid system subId:" + currentSystemSubId, LoggerTopic.MODULE);
                    return;
                }

                final int currentServiceSubId = getCurrentServiceSubId();
                // Example: the framework reports subId 3 while the service still reports 2 or -1.
                // The config is cached under key 3 and applied later by onSimEventInternal when a
                // LOADED event with subscription id 3 arrives for this slot.
                if (currentSystemSubId != currentServiceSubId) {
                    SLogger.dbg(TAG, this.mSlotId, "Each subId is not matched system[" + currentSystemSubId + "] service[" + currentServiceSubId + "]", LoggerTopic.MODULE);
                    mRcsConfigurationsFromFramework.put(
                            currentSystemSubId, new RcsConfiguration(config, isCompressed)
                    );
                } else {
                    // isCompressed marks gzip-compressed content, sent as the "gzip" encoding. Otherwise the
                    // encoding is null.
                    mManager.getOverrideConfigurationResolver(mSlotId, mExecutor, isCompressed ? "gzip" : null,
                            "text/xml",
                            new ByteArrayInputStream(config)
                    ).run();
                }
            }
        } catch (Exception e) {
            SLogger.dbg(TAG, this.mSlotId, "notifyRcsAutoConfigurationReceived: unexpected exception is detected", e);
        }
    }

    @Override
    public void notifyRcsAutoConfigurationRemoved() {
        SLogger.dbg(TAG, mSlotId, "notifyRcsAutoConfigurationRemoved", LoggerTopic.MODULE);
        // A SecurityException from the permission check is a RuntimeException. It is caught below,
        // and in that case the invalidation is skipped.
        try {
            final int currentSystemSubId = getCurrentSystemSubId();
            final int currentServiceSubId = getCurrentServiceSubId();
            // Unlike in notifyRcsAutoConfigurationReceived, a mismatch is only logged, and the
            // slot's persisted configuration is invalidated either way.
            if (currentSystemSubId != currentServiceSubId) {
                SLogger.dbg(TAG, this.mSlotId, "Each subId is not matched system[" + currentSystemSubId + "] service[" + currentServiceSubId + "]", LoggerTopic.MODULE);
            }

            IConfPersistManager.getInstance(mContext, mSlotId)
                    .getManageInterface()
                    .invalidate();
        } catch (RuntimeException e) {
            SLogger.dbg(TAG, mSlotId, "notifyRcsAutoConfigurationRemoved," + e.getMessage(), LoggerTopic.MODULE);
        }
    }

    @Override
    public void onUserEquipmentEvent(TelephonyEvent telephonyEvent) {
    }

    @Override
    public void onCallEvent(TelephonyEvent telephonyEvent) {
    }

    @Override
    public void onSmsEvent(TelephonyEvent telephonyEvent) {
    }

    @Override
    public void onSimEvent(TelephonyEvent telephonyEvent) {
        // Processing moves to the executor, the same one that runs the manager resolvers and
        // callback tasks.
        mExecutor.execute(() -> onSimEventInternal(telephonyEvent));
    }

    void onSimEventInternal(TelephonyEvent telephonyEvent) {
        if (telephonyEvent.hasData()) {
            final TelephonyEventData data = telephonyEvent.getData();
            final int slotId = data.getInteger("shannon.rcsservice.userequipment.ed_slotId");
            // Events for other slots are ignored, because each slot has its own instance.
            if (mSlotId == slotId) {
                final TelephonyEvent.Sim.State state = TelephonyEvent.Sim.State.valueOf(data.getString("shannon.rcsservice.userequipment.sim.ed_simState"));
                switch (state) {
                    default:
                        break;
                    // Only LOADED acts, because only then does the event carry the subscription id
                    // used as the cache key.
                    case LOADED:
                        int subId = data.getInteger("shannon.rcsservice.userequipment.sim.ed.subscriptionId");
                        // remove rather than get, so a cached configuration is replayed at most
                        // once.
                        RcsConfiguration rcsConfiguration = (RcsConfiguration) mRcsConfigurationsFromFramework.remove(subId);
                        if (rcsConfiguration != null) {
                            SLogger.dbg(TAG, mSlotId, "LOADED received, storing cached config for subId[" + subId + "]", LoggerTopic.MODULE);
                            // Uses the same encoding mapping as the direct path: "gzip" when
                            // compressed, otherwise null.
                            mManager.getOverrideConfigurationResolver(mSlotId, mExecutor, rcsConfiguration.isIsCompressed() ? "gzip" : null,
                                    "text/xml",
                                    new ByteArrayInputStream(rcsConfiguration.getContent())
                            ).run();
                            break;
                        }
                        break;
                }
            } else {
                SLogger.dbg(TAG, mSlotId, "slotId is not matched");
            }
        } else {
            SLogger.dbg(TAG, mSlotId, "no TelephonyEvent");
        }
    }

    @Override
    public int setConfig(int item, int value) {
        boolean isStored;
        try {
            SLogger.dbg(TAG, mSlotId, "setConfig{item:" + item + ",value:" + value);
            // Example: with the filter {25}, item 25 is stored here and item 24 goes to
            // super.setConfig.
            if (isItemNotAllowed(item)) {
                // items outside the filter are handled by the base implementation
                SLogger.dbg(TAG, mSlotId, "setConfig: not allowed item {item:" + item + "}");
                return super.setConfig(item, value);
            } else {
                // The path is the device operator profile root, then CONFIG_PREFIX, then the item
                // number as text. The value is stored as an int.
                isStored = mConfig.setValue(mConfig.getConfPathBuilder(ConfPath.Root.DEVICE_OPERATOR_PROFILE)
                        .append(CONFIG_PREFIX)
                        .append(String.valueOf(item))
                        .build(), value);
            }
        } catch (Exception e) {
            SLogger.dbg(TAG, mSlotId, "setConfig: unexpected exception is detected, {item:" + item + "}", e);
            isStored = false;
        }
        // Fails when the store reports false or when any exception was thrown.
        return !isStored ? CONFIG_RESULT_FAILED : CONFIG_RESULT_SUCCESS;
    }

    @Override
    public int setConfig(int item, String value) {
        return super.setConfig(item, value);
    }

    @Override
    public int getConfigInt(int item) {
        int value = -1;
        try {
            SLogger.dbg(TAG, mSlotId, "getConfig{item:" + item + "}");
            // The base value is read first for every item. For filtered items it becomes the
            // fallback passed to the persisted lookup.
            value = super.getConfigInt(item);
            if (isItemNotAllowed(item)) {
                // items outside the filter are handled by the base implementation
                SLogger.dbg(TAG, mSlotId, "getConfig: not allowed item {item:" + item + "}");
            } else {
                IConfPersistAccessible config = mConfig;
                value = config.getIntegerObjectValue(config.getConfPathBuilder(ConfPath.Root.DEVICE_OPERATOR_PROFILE)
                        .append(CONFIG_PREFIX)
                        .append(String.valueOf(item))
                        .build(), value);
            }
        } catch (Exception e) {
            SLogger.dbg(TAG, mSlotId, "getConfig: unexpected exception is detected, {item:" + item + "}", e);
            // Any exception yields -1, even if the base value had already been read.
            value = -1;
        }
        return value;
    }

    @Override
    public String getConfigString(int item) {
        return super.getConfigString(item);
    }

    private int getCurrentSystemSubId() {
        // Throws rather than returning -1, so callers can tell a missing permission from a missing
        // subscription; both public callers catch it.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PRIVILEGED_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("READ_PRIVILEGED_PHONE_STATE permission denied");
        }

        final SubscriptionManager subscriptionManager = mContext.getSystemService(SubscriptionManager.class);
        final SubscriptionInfo subscriptionInfo = subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(mSlotId);
        // -1 when no active subscription is bound to this slot.
        return subscriptionInfo != null ? subscriptionInfo.getSubscriptionId() : -1;
    }

    private int getCurrentServiceSubId() {
        final TelephonyInfo info = TelephonyProxy.get()
                .getReceivable()
                .getTelephonySubscriptionProfile(mSlotId);
        // -1 when the telephony proxy has no profile for the slot.
        // notifyRcsAutoConfigurationReceived then caches because the ids differ.
        return info != null ? info.getSubId() : -1;
    }

    /**
     * True for any item not present in CONFIG_ITEM_FILTER.
     */
    private boolean isItemNotAllowed(int item) {
        return Arrays.stream(CONFIG_ITEM_FILTER)
                .noneMatch(i -> i == item);
    }

    /**
     * Reverses the constructor: it unregisters the same mCallback and removes this listener from
     * the telephony proxy.
     */
    public void deinit() {
        mManager.getUnregisterCallbackResolver(mSlotId, mExecutor, mCallback)
                .run();
        TelephonyProxy.get()
                .getReceivable()
                .removeListener(this);
    }

    /**
     * Returns the internal array itself, not a copy.
     */
    public static int[] getConfigItemFilter() {
        return CONFIG_ITEM_FILTER;
    }

    public static String getConfigPrefix() {
        return CONFIG_PREFIX;
    }

    /**
     * Replaces the store read and written by setConfig(int, int) and getConfigInt.
     */
    public void setConfPersistAccessible(IConfPersistAccessible accessible) {
        mConfig = accessible;
    }

    /**
     * Adds to the same pending cache that onSimEventInternal drains on a matching LOADED event.
     */
    public void putRcsConfiguration(int key, RcsConfiguration rcsConfiguration) {
        mRcsConfigurationsFromFramework.put(key, rcsConfiguration);
    }
}
