/*
 * Runs per-SIM-slot provisioning control as a bound Android service. It waits until a slot has
 * connectivity and a loaded SIM, then selects a provisioning mechanism, a task moderator and a
 * telephony ProvisioningManager for that slot, and starts provisioning. Most requests, whether
 * from binder callers, telephony events, framework provisioning callbacks or client configuration,
 * become a task from DeviceProvisioningTaskFactory and reach the slot's moderator through
 * loadTask. Per-slot state lives in SparseArrays guarded by mSync, and the static HandlerThread
 * carries posted work and delayed retries. Until a slot passes checkServiceAvailability, requests
 * fail with IllegalStateException; depending on the entry point, that is logged, retried or turned
 * into a RemoteException.
 */
package com.bravelin.rcsservice.deviceprovisioning;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.telephony.ims.ImsException;
import android.telephony.ims.ProvisioningManager;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.bravelin.rcsservice.Manifest;
import com.bravelin.rcsservice.datamodels.types.provisioning.DataType;
import com.bravelin.rcsservice.datamodels.types.provisioning.ProvisionedDataType;
import com.bravelin.rcsservice.interfaces.compatibility.devprov.IDevProvRule;
import com.bravelin.rcsservice.interfaces.compatibility.general.IGeneralRule;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfile;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;
import com.bravelin.rcsservice.util.StringUtil;
import com.bravelin.rcsservice.util.schedule.ScheduleManager;
import com.bravelin.rcsservice.util.schedule.ScheduledTask;
import com.bravelin.rcsservice.util.telephony.TelephonyEvent;
import com.bravelin.rcsservice.util.telephony.TelephonyEventData;
import com.bravelin.rcsservice.util.telephony.TelephonyProxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.StringJoiner;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The device provisioning service which prepares and drives the provisioning mechanism of each slot.
 */
public class DeviceProvisioningService extends Service {
    static final String TAG = "[DEVP]";
    /**
     * Handler tokens
     */
    private static final String TOKEN_EVENT_CARRIER_CONFIG_CHANGED = "token.platform.carrier.config.changed";
    /**
     * Handler tokens for delayed retries. Each retry is posted with one of these constants and
     * later removed with the same object, so removeCallbacksAndMessages drops only the pending
     * retries of that kind. Handler matches tokens by identity, so the constant itself, not an
     * equal string, must be used.
     */
    private static final String TOKEN_EVENT_CLIENT_CONFIG_CHANGED = "token.client.config.changed";

    /**
     * Default millis for service retry
     */
    private static final long DEFAULT_SERVICE_RETRY_MILLIS = 1000;

    /**
     * Monitor taken by nearly every entry point. Java monitors are reentrant, so nested calls such
     * as OnExternalProvisioningChanged made from inside checkServiceAvailability do not block on
     * the lock their own thread already holds.
     */
    protected final Object mSync = new Object();
    /**
     * One moderator per slot, created in prepareMechanismInternal; loadTask fails for a slot
     * without one, and release leaves it in place.
     */
    final SparseArray<DeviceProvisioningTaskModerator> mTaskModerators = new SparseArray<>();
    /**
     * Connectivity flag per slot; a slot with no entry reads as not connected, so its availability
     * check fails.
     */
    final SparseBooleanArray mConnectivity = new SparseBooleanArray();
    /**
     * Mechanism chosen for each slot, set at most once until release pulls it out. Its presence is
     * what the getPreparedMechanism methods use to decide whether the slot is ready.
     */
    final SparseArray<DeviceProvisioning> mSelectedMechanisms = new SparseArray<>();
    /**
     * Listener list per slot; getRegisteredListeners hands this same list object to each task
     * built for the slot, except the private-callback request.
     */
    final SparseArray<List<IDeviceProvisioningListener>> mListeners = new SparseArray<>();
    /**
     * Rcs Client Info cache per slot, which saves reading the stored client information again.
     */
    final Hashtable mClientInfoCache = new Hashtable();
    /**
     * Retry task from the last startInternal of each slot; stop, OnStopByUser, release and
     * loadClientPropertiesInternal cancel it through ScheduleManager, but only release removes it
     * from this array.
     */
    final SparseArray<ScheduledTask> mScheduledTaskHolder = new SparseArray<>();
    /**
     * Latest Initializer per slot, kept so that a new initializeInternal can cancel the one still
     * retrying.
     */
    final SparseArray mInitializerForSlots = new SparseArray();

    /**
     * Static, so getContext returns the application context to other classes once any instance has
     * run onCreate; it is null before that.
     */
    private static Context mContext;
    /**
     * One worker thread shared by every instance; it is started on the first onCreate and not quit
     * in onDestroy, so later instances reuse it.
     */
    static final HandlerThread mInnerThread = new HandlerThread(
            DeviceProvisioningService.class.getSimpleName());
    private DeviceProvisioningCallback mCallback;
    private DeviceProvisioningEventReceiver mPrivateReceiver;
    /**
     * Framework callbacks and framework managers are added and removed together, keyed by slot.
     */
    private final SparseArray<FrameworkCallback> mFrameworkCallbacks = new SparseArray<>();
    private final SparseArray<ProvisioningManager> mFrameworkManagers = new SparseArray<>();
    /**
     * Runs framework provisioning callbacks one at a time; created in onCreate and shut down in
     * onDestroy.
     */
    private ExecutorService mExternalExecutor;

    public DeviceProvisioningService() {
    }

    /**
     * The inner thread must have been started by onCreate before this handler is usable.
     */
    public static Handler getHandler() {
        return mInnerThread.getThreadHandler();
    }

    public static Context getContext() {
        return mContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Each method builds one log line from its steps with startRecording and logs the whole
        // chain once at the end.
        var msg = startRecording();
        msg.add("onCreate");
        // The static context and the running thread are set up before the receiver, the mechanism
        // callback and the telephony listener, because the methods they lead back into read
        // mContext and post to the inner thread.
        mContext = getApplicationContext();
        if (!mInnerThread.isAlive()) {
            mInnerThread.start();
        }
        // Created per instance and later passed to registerProvisioningChangedCallback in
        // prepareFrameworkManagerInternal.
        mExternalExecutor = Executors.newSingleThreadExecutor();

        /**
         * Initializing receiver
         *
         * <p>
         * Registered as exported, so that the actions broadcasted from other packages can be received
         */
        mPrivateReceiver = new DeviceProvisioningEventReceiver(this);
        var intentFilter = new IntentFilter();
        intentFilter.addAction("com.bravelin.rcsservice.deviceprovisioning.action_external_configuration_complete");
        intentFilter.addAction(Intent.ACTION_SHUTDOWN);
        // Registered through mContext, the same context onDestroy uses to unregister it.
        mContext.registerReceiver(mPrivateReceiver, intentFilter, Context
                .RECEIVER_EXPORTED);

        /**
         * Initializing Mechanism callback
         */
        mCallback = new DeviceProvisioningCallback(this);

        /**
         * telephony proxy callback register
         */
        TelephonyProxy.get().getReceivable().addListener(
                new DeviceProvisioningServiceTelephonyProxyListener(getApplicationContext(), this));
        msg.add("Service is Created");
        // Slot -1 marks log lines that belong to no particular slot, as in onBind.
        SLogger.dbg("[DEVP][NOTE]", -1, msg.toString());
    }

    /**
     * Public entry that takes mSync; internal callers that already hold the lock call
     * initializeInternal directly.
     */
    public void initialize(int slotId) {
        synchronized (mSync) {
            initializeInternal(slotId);
        }
    }

    private void initializeInternal(int slotId) {
        var msg = startRecording();
        msg.add("initializing...");

        /** Cancel previous request */
        var preRequest = ((Initializer) mInitializerForSlots.get(slotId));
        // Only one initializer runs per slot. A new request cancels the previous schedule before
        // replacing it, so repeated triggers such as carrier config changes restart the wait
        // instead of stacking retries.
        if (preRequest != null)
            preRequest.cancel();

        var tryCnt = 2;
        var backOffBaseRate = 64000;
        // These four numbers are passed to Initializer as they are; Initializer defines how they
        // shape the retry schedule.
        var initializer = new Initializer(1000, 1000, backOffBaseRate, tryCnt);
        /** Overwrite new request */
        mInitializerForSlots.put(slotId, initializer);
        // The TimerTask and msg outlive this call. Each failed run appends its reason to the same
        // joiner, so a later log line also lists the earlier failures of this initializer, e.g.
        // "initializing...->Precondition [Connectivity Not Ready/SIM Loaded]->...".
        initializer.scheduleAtPresetLimitedRate(new TimerTask() {
            @Override
            public void run() {
                /**
                 * If the service is not ready, Initializer will try repeatedly until next scheduled
                 * task
                 */
                try {
                    // On success the TimerTask cancels itself, so no further runs happen. On any
                    // exception it only logs, leaving the next scheduled run to try again.
                    checkServiceAvailability(slotId);
                    cancel();
                    var log = msg.add("The device provisioning module is ready");
                    SLogger.dbg("[DEVP][NOTE]", slotId, log.toString());
                } catch (Exception e) {
                    var log = msg.add(e.getMessage());
                    SLogger.dbg("[DEVP][NOTE]", slotId, log.toString());
                }
            }
        });
    }

    /**
     * Check service availability
     *
     * <p>
     * One of conditions which are not ready will make it to terminate the commencement.<br>
     * 1. Connectivity<br>
     * 2. SIM is Loaded<br>
     *
     * @param slotId the slot id
     */
    final void checkServiceAvailability(int slotId) {
        // The whole preparation runs under mSync, and the order is required. The mechanism and
        // moderator must exist before the framework manager pushes current values through
        // OnExternalProvisioningChanged, before client properties are loaded and before the start
        // task is loaded.
        synchronized (mSync) {
            try {
                var isConnReady = isConnectivityReady(slotId);
                var isSimLoaded = isSimLoaded(slotId);
                // Example: connectivity set and SIM not loaded builds "Connectivity Ready/SIM Not
                // Loaded", which the last catch rethrows as "Precondition [Connectivity Ready/SIM
                // Not Loaded]".
                if (!isConnReady || !isSimLoaded) {
                    var msgForException = new StringJoiner("/");
                    msgForException.add(isConnReady ? "Connectivity Ready" : "Connectivity Not Ready");
                    msgForException.add(isSimLoaded ? "SIM Loaded" : "SIM Not Loaded");
                    throw new IllegalStateException(msgForException.toString());
                }
                SLogger.dbg("[DEVP][NOTE]", slotId, "Precondition [ready]");

                // getProfile throws RcsProfileIllegalStateException when the profile cannot be
                // retrieved; the catch below turns it into an IllegalStateException with the
                // "RcsProfile cannot be retrieved" text.
                var profile = IRcsProfileManager.getInstance(getApplicationContext(), slotId).getProfile();
                prepareMechanismInternal(slotId, profile);
                prepareFrameworkManagerInternal(slotId, profile);
                checkRcsClientInfoInternal(slotId, profile);
                // Runs on every successful check, so each re-initialization loads a fresh start
                // task even when the mechanism and moderator already existed.
                startInternal(slotId);
            } catch (NullPointerException e) {
                throw new IllegalStateException("Module is not initiated:" + e.getMessage());
            } catch (RcsProfileIllegalStateException e) {
                throw new IllegalStateException("RcsProfile cannot be retrieved" + e.getMessage());
            } catch (IllegalStateException e) {
                throw new IllegalStateException("Precondition [" + e.getMessage() + "]");
            }
        }
    }

    /**
     * Prepare mechanism internal
     *
     * <p>
     * Handles shannon-rcs version changes, then prepares the mechanism and the task moderator if they are missing
     *
     * @param slotId  the slot id
     * @param profile the profile
     */
    private void prepareMechanismInternal(int slotId, IRcsProfile profile) {
        var msg = startRecording();
        msg.add("Service mechanism is preparing");
        // The version name is compared in its hex-byte form, the same form stored through the
        // general rule. When the package cannot be found, the name is empty.
        var pkgVer = getPackageVersionName();
        var hexPackageVer = StringUtil.toHexString(pkgVer.getBytes());
        var hexStoredPackageVer = "";

        try {
            IGeneralRule generalRule;
            IDevProvRule devProvRule;
            generalRule = profile.getGeneralRule();
            devProvRule = profile.getDeviceProvisioningRule();

            hexStoredPackageVer = generalRule.getShannonRcsVersion();

            /** S:Handling on shannon-rcs version changes */
            if (StringUtil.isEmpty(hexPackageVer) || hexPackageVer.equals(hexStoredPackageVer)) {
                // Ignore
            } else {
                /** 1. Changes:Shannon-RCS Version */
                if (hexStoredPackageVer.isEmpty()) {
                    // An empty stored value means no version was recorded before, so only the new
                    // value is stored. The change callback on the device provisioning rule runs
                    // only when a different earlier value exists.
                    msg.add("shannon-rcs is taking off");
                } else {
                    msg.add("shannon-rcs is changed");
                    devProvRule.OnShannonRcsVersionChanged(hexStoredPackageVer, hexPackageVer);
                }
                // Written in both the first-time and the changed case; when the package hex is
                // empty or equal to the stored one, nothing is written.
                generalRule.setShannonRcsVersion(hexPackageVer);
            }
            /** E:Handling on shannon-rcs version changes */

            /* Selecting mechanism if there was no selected mechanism yet */
            if (mSelectedMechanisms.get(slotId) == null) {
                // Chosen once per slot from the rule's preferred mechanism, mapped through
                // DeviceProvisioning.Mechanism.fromDefaultConfigurationValue. Later checks keep
                // the existing mechanism until release removes it.
                var mechanism = devProvRule.getMechanism(DeviceProvisioning.Mechanism.fromDefaultConfigurationValue(slotId,
                        profile.getDeviceProvisioningRule().getPreferredMechanism()), getApplicationContext(), mCallback);
                mSelectedMechanisms.put(slotId, mechanism);
                msg.add("new Provisioning mechanism is prepared:" + mechanism);
            }

            /** Preparing TaskModerator */
            if (mTaskModerators.get(slotId) == null) {
                // The moderator is built on the shared inner thread.
                var moderator = new DeviceProvisioningTaskModerator(getApplicationContext(), mInnerThread);
                mTaskModerators.put(slotId, moderator);
            }
        } catch (RcsProfileIllegalStateException e) {
            // Failures here are only logged, so checkServiceAvailability continues. A missing
            // mechanism or moderator then shows up as an IllegalStateException in a later step.
            msg.add("RcsProfile is not ready");
        } catch (RuntimeException e) {
            msg.add(e.getMessage());
        } finally {
            SLogger.dbg("[DEVP][NOTE]", slotId, msg.toString());
        }
    }

    /**
     * Falls back to an empty string when the package manager cannot find this package.
     */
    String getPackageVersionName() {
        String pkgVer;
        try {
            var packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            pkgVer = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            pkgVer = "";
        }
        return pkgVer;
    }

    /**
     * Prepare frameworkManager internal
     */
    private void prepareFrameworkManagerInternal(int slotId, IRcsProfile profile) {
        try {
            /* Initiate the slot's framework manager if it is the first time */
            if (mFrameworkManagers.get(slotId) == null) {
                // Created only on the slot's first pass through here; later checks skip the whole
                // block, so the initial values are read and pushed once per manager. The
                // subscription id comes from getSubId.
                var frameworkManager = ProvisioningManager.createForSubscriptionId(getSubId(slotId));
                mFrameworkManagers.put(slotId, frameworkManager);

                var externKeyList = profile.getDeviceProvisioningRule().getTargetExternalKeys();
                /* Preparing framework callback*/
                List<Integer> keys = new ArrayList<>();
                List<Object> values = new ArrayList<>();
                // Reads each target key's current value with the getter that matches its declared
                // type, keeping keys and values at the same index. Example: an INTEGER key k1 and
                // a string key k2 give keys [k1, k2] and values [int value, String value].
                for (ProvisionedDataType data : externKeyList) {
                    keys.add(data.getKey());
                    if (data.getDataType() == DataType.INTEGER) {
                        int intProvisioningValue = frameworkManager.getProvisioningIntValue(data.getKey());
                        values.add(intProvisioningValue);
                    } else {
                        String stringProvisioningValue = frameworkManager.getProvisioningStringValue(data.getKey());
                        values.add(stringProvisioningValue);
                    }
                }
                // Pushes the values read now as if they had just changed, so the mechanism starts
                // from the framework's current state. With no target keys, the call returns at
                // once. It re-enters mSync, which the caller already holds.
                OnExternalProvisioningChanged(slotId, keys.toArray(new Integer[0]), values.toArray());
                // Registered on the single-thread executor, so framework changes arrive one at a
                // time and away from the caller's thread.
                if (mFrameworkCallbacks.get(slotId) == null) {
                    var frameworkCallback = new FrameworkCallback(slotId, this, externKeyList);
                    mFrameworkCallbacks.put(slotId, frameworkCallback);
                    frameworkManager.registerProvisioningChangedCallback(mExternalExecutor, frameworkCallback);
                }
            }
        } catch (ImsException e) {
            // Both entries are dropped on failure, so the next availability check recreates the
            // manager and tries registration again.
            mFrameworkCallbacks.remove(slotId);
            mFrameworkManagers.remove(slotId);
            SLogger.dbg("[DEVP][NOTE]", slotId, "RegisterProvisioningChangedCallback is failed:" + e.getMessage());
        }
    }

    /**
     * Check connected client internal
     */
    private void checkRcsClientInfoInternal(int slotId, IRcsProfile profile) {
        var msg = startRecording();
        msg.add("check RCS client");
        try {
            // The cache is filled from stored data on the first use per slot. If parsing throws
            // IllegalArgumentException, computeIfAbsent stores nothing and the catch below treats
            // the slot as having no client, so the next check reads storage again.
            IDevProvRule devProvRule = profile.getDeviceProvisioningRule();

            /** Retrieve Rcs client cached/stored information */
            RcsClientInfo data = (RcsClientInfo) mClientInfoCache.computeIfAbsent(slotId, key ->
                    RcsClientInfo.fromDataString(devProvRule.retrieveStoredClientInfo()));

            msg.add("Connected/Stored client information:" + data);
            // The activation state is read from storage every time; it is not cached.
            var isClientActivated = devProvRule.retrieveStoredClientActivationState();
            msg.add("Connected/Stored client is activated:" + isClientActivated);

            /** Load */
            loadClientPropertiesInternal(slotId, data.getVersion(), data.getProfileVersion()
                    , data.getClientVendor(), data.getClientVersion(), isClientActivated);
        } catch (IllegalArgumentException e) {
            msg.add(e.getMessage())
                    .add("No connected client. Ignore.");
        } finally {
            SLogger.dbg("[DEVP][NOTE]", slotId, msg.toString());
        }
    }

    /**
     * Start internal
     *
     * <p>
     * Builds a start task with the prepared mechanism, keeps a retry task for it and loads it.
     */
    private void startInternal(int slotId) {
        var msg = startRecording();
        msg.add("Provisioning is starting");
        try {
            // Failures in this method are logged and not rethrown.
            var mechanism = getPreparedMechanismOrThrow(slotId);
            msg.add("Provisioning mechanism is prepared:" + mechanism);

            var task = DeviceProvisioningTaskFactory.get().build(DeviceProvisioningTaskFactory.TASK_START, slotId
                    , mechanism, getRegisteredListeners(slotId));
            // Wraps the start task with the slot's moderator so it can be rerun later. It is
            // stored before loadTask, so it is held even when loading throws.
            mScheduledTaskHolder.put(slotId, new DeviceProvisioningRetryTask(
                    mTaskModerators.get(slotId), task));

            loadTask(task);
        } catch (RuntimeException e) {
            msg.add(e.getMessage());
        } finally {
            SLogger.dbg("[DEVP][NOTE]", slotId, msg.toString(), LoggerTopic.MODULE);
        }
    }

    /**
     * {@code Framework} provisioning changed callback
     */
    void OnExternalProvisioningChanged(int slotId, Integer[] configKeys, Object[] configValues) {
        // Checked before taking mSync, so an empty change set neither locks nor logs.
        if (configKeys.length == 0 || configValues.length == 0)
            return;

        synchronized (mSync) {
            var msg = startRecording();
            msg.add("external provisioning event is changed: keys["
                    + Arrays.toString(configKeys) + "] values[" + Arrays.toString(configValues) + "]");

            try {
                DeviceProvisioning mechanism = getPreparedMechanismOrThrow(slotId);
                msg.add("mechanism:" + mechanism);

                /** Building provisioning data */
                TelephonyEvent event = new TelephonyEvent("shannon.rcsservice.userequipment.provisioning.external_on_provisioning_changed");
                TelephonyEventData data = new TelephonyEventData();
                data.putIntegerArray("shannon.rcsservice.userequipment.provisioning.data_config_keys", configKeys);
                data.putObjectArray("shannon.rcsservice.userequipment.provisioning.data_config_values", configValues);
                event.setData(data);

                /** task */
                var task = DeviceProvisioningTaskFactory.get().build(DeviceProvisioningTaskFactory.TASK_NOTIFY_EVENT, slotId
                        , mechanism, getRegisteredListeners(slotId));
                ((DevProvTaskNotifyEvent) task).setEvent(event);

                loadTask(task);
            } catch (IllegalStateException e) {
                // A missing mechanism or moderator drops this change; it is not queued for later.
                msg.add(e.getMessage()).add("Ignore.");
            } catch (RuntimeException e) {
                msg.add(e.getMessage());
            } finally {
                SLogger.dbg("[DEVP][NOTE]", slotId, msg.toString(), LoggerTopic.MODULE);
            }
        }
    }

    /**
     * Notify if platform carrier configurations is changed
     */
    public void notifyPlatformCarrierConfigChanged(int slotId, TelephonyEvent event) {
        // Only posts the event; the work runs later on the inner thread, so callers never wait for
        // mSync.
        mInnerThread.getThreadHandler().post(() -> OnPlatformCarrierConfigChanged(slotId, event));
    }

    void OnPlatformCarrierConfigChanged(int slotId, TelephonyEvent event) {
        synchronized (mSync) {
            // Clears earlier pending retries first, so only the newest event is retried; otherwise
            // every event would start its own 1000 ms loop.
            mInnerThread.getThreadHandler().removeCallbacksAndMessages(TOKEN_EVENT_CARRIER_CONFIG_CHANGED);
            StringJoiner msg = null;
            try {
                var mechanism = getPreparedMechanismOrNull(slotId);
                // No mechanism yet, so the same event is retried after
                // DEFAULT_SERVICE_RETRY_MILLIS, tagged with the token so the next call can cancel
                // it. msg stays null on this path, so waiting writes no log lines.
                if (mechanism == null) {
                    mInnerThread.getThreadHandler().postDelayed(() ->
                                    OnPlatformCarrierConfigChanged(slotId, event)
                            , TOKEN_EVENT_CARRIER_CONFIG_CHANGED, DEFAULT_SERVICE_RETRY_MILLIS);
                } else {
                    msg = startRecording()
                            .add("applying changed platform carrier config with mechanism:" + mechanism);

                    /** Notify Changing platform carrier information */
                    var devProvTask = DeviceProvisioningTaskFactory.get().build(
                            DeviceProvisioningTaskFactory.TASK_NOTIFY_EVENT, slotId
                            , mechanism, getRegisteredListeners(slotId));
                    ((DevProvTaskNotifyEvent) devProvTask).setEvent(event);
                    // The event reaches the mechanism first. Then initializeInternal re-runs the
                    // whole precondition check, which cancels any initializer still running for
                    // the slot.
                    loadTask(devProvTask);

                    /** Re-check all precondition */
                    msg.add("Re-checking service availability...");
                    initializeInternal(slotId);
                }
            } catch (RuntimeException e) {
                if (msg != null) {
                    msg.add(e.getMessage());
                }
            } catch (OutOfMemoryError e) {
                SLogger.dbg("[DEVP][NOTE]", slotId, e.getMessage() + "," + e.getCause());
            } finally {
                if (msg != null) {
                    SLogger.dbg("[DEVP][NOTE]", slotId, msg.toString());
                }
            }
        }
    }

    /**
     * Stop
     */
    void stop(int slotId) {
        // Loads a stop task when a mechanism exists. The finally block cancels the retry task and
        // unregisters the framework callback even when no mechanism exists. The retry task stays
        // in mScheduledTaskHolder and the mechanism stays selected.
        synchronized (mSync) {
            var msg = startRecording();
            msg.add("stopping");
            try {
                var mechanism = getPreparedMechanismOrThrow(slotId);
                msg.add("mechanism:" + mechanism.toString());

                var task = DeviceProvisioningTaskFactory.get().build(DeviceProvisioningTaskFactory.TASK_STOP, slotId
                        , mechanism, getRegisteredListeners(slotId));
                loadTask(task);
            } catch (RuntimeException e) {
                msg.add(e.getMessage());
            } finally {
                ScheduledTask scheduledTask = mScheduledTaskHolder.get(slotId);
                if (scheduledTask != null) {
                    ScheduleManager.getInstance(getApplicationContext(), slotId).cancelToOwner(scheduledTask);
                }

                /** Unregister the slot's Framework callback */
                if (mFrameworkManagers.get(slotId) != null) {
                    mFrameworkManagers.get(slotId).unregisterProvisioningChangedCallback(mFrameworkCallbacks.get(slotId));
                    mFrameworkCallbacks.remove(slotId);
                    mFrameworkManagers.remove(slotId);
                }
                SLogger.dbg("[DEVP][NOTE]", slotId, msg.toString(), LoggerTopic.MODULE);
            }
        }
    }

    /**
     * release
     */
    void release(int slotId) {
        // Posted to the inner thread, so the caller returns before the mechanism is destroyed.
        mInnerThread.getThreadHandler().post(() -> {
            synchronized (mSync) {
                var msg = startRecording();
                msg.add("releasing");

                // Once the mechanism is removed, later requests on the slot fail with the
                // "preparing/released" error until a new check selects one. A second release finds
                // nothing and only logs.
                DeviceProvisioning mechanism = pullOutMechanism(slotId);
                if (mechanism == null) {
                    SLogger.dbg("[DEVP][NOTE]", slotId,
                            msg.add("Provisioning mechanism is already released. Ignore").toString());
                } else {
                    msg.add("mechanism:" + mechanism.toString());

                    /** Cancelling scheduled task */
                    ScheduledTask scheduledTask = mScheduledTaskHolder.removeReturnOld(slotId);
                    if (scheduledTask != null) {
                        ScheduleManager.getInstance(getApplicationContext(), slotId).cancelToOwner(scheduledTask);
                    }

                    // destroy runs inside mSync after the retry task is cancelled; the moderator,
                    // listeners and framework manager are left in place.
                    mechanism.destroy();
                    msg.add("released");
                    SLogger.dbg("[DEVP][NOTE]", slotId, msg.toString(), LoggerTopic.MODULE);
                }
            }
        });
    }

    /**
     * Remove and return the selected Provisioning mechanism
     */
    DeviceProvisioning pullOutMechanism(int slotId) {
        // Returns null when no mechanism was selected for the slot.
        return mSelectedMechanisms.removeReturnOld(slotId);
    }

    /**
     * Register a device provisioning listener
     *
     * @throws RemoteException if the listener cannot be registered
     */
    void OnRegisterListener(int slotId, IDeviceProvisioningListener listener) throws RemoteException {
        synchronized (mSync) {
            var msg = startRecording();
            msg.add("registerListener");
            try {
                if (listener == null)
                    throw new IllegalArgumentException("Received listener is null");

                // A new empty list is used when the slot has none yet, and the put stores it.
                // Nothing checks for duplicates, so the same listener can be added more than once.
                var listeners = mListeners.get(slotId, new ArrayList());

                listeners.add(listener);
                mListeners.put(slotId, listeners);
                msg.add("listener is registered from:" + listener);

                // The listener is added before the mechanism lookup. When no mechanism exists, the
                // caller gets a RemoteException, but the listener stays registered.
                var mechanism = getPreparedMechanismOrThrow(slotId);
                // A listener that registers after provisioning has finished gets onProvisioned at
                // once, without waiting for a later state change.
                if (mechanism.getState() == State.PROVISIONED) {
                    msg.add("post-notify for registering listener PROVISIONED state");
                    listener.onProvisioned();
                }
            } catch (RuntimeException e) {
                // Every runtime failure, including a null listener, crosses the binder as a
                // RemoteException with the same message.
                msg.add(e.getMessage());
                throw new RemoteException(e.getMessage());
            } finally {
                SLogger.dbg("[DEVP][NOTE]", slotId, msg.toString(), LoggerTopic.MODULE);
            }
        }
    }

    /**
     * Unregister a device provisioning listener
     *
     * @throws RemoteException if the listener cannot be unregistered
     */
    void OnUnregisterListener(int slotId, IDeviceProvisioningListener listener) throws RemoteException {
        synchronized (mSync) {
            var msg = startRecording();
            msg.add("unregisterListener");
            try {
                if (listener == null)
                    throw new IllegalArgumentException("Received listener is null");

                var listeners = (List) mListeners.get(slotId);
                if (listeners == null)
                    throw new IllegalStateException("No listener is bound");

                // List.remove drops only the first equal entry, so a listener added twice needs
                // two unregister calls.
                if (listeners.remove(listener))
                    msg.add("listener is unregistered");
                else
                    throw new IllegalStateException("The listener has never been registered");
            } catch (RuntimeException e) {
                msg.add(e.getMessage());
                throw new RemoteException(e.getMessage());
            } finally {
                SLogger.dbg("[DEVP][NOTE]", slotId, msg.toString(), LoggerTopic.MODULE);
            }
        }
    }

    /**
     * Start triggered from user interface
     */
    void OnStartByUser(int slotId) throws RemoteException {
        synchronized (mSync) {
            var msg = startRecording();
            msg.add("startByUser");
            try {
                var mechanism = getPreparedMechanismOrThrow(slotId);
                msg.add("mechanism:" + mechanism.toString());

                var task = DeviceProvisioningTaskFactory.get().build(DeviceProvisioningTaskFactory.TASK_START_BY_USER, slotId
                        , mechanism, getRegisteredListeners(slotId));
                loadTask(task);
            } catch (RuntimeException e) {
                msg.add(e.getMessage());
                throw new RemoteException(e.getMessage());
            } finally {
                SLogger.dbg("[DEVP][NOTE]", slotId, msg.toString(), LoggerTopic.MODULE);
            }
        }
    }

    /**
     * Stop triggered from user interface
     */
    void OnStopByUser(int slotId) throws RemoteException {
        synchronized (mSync) {
            var msg = startRecording();
            msg.add("stopByUser");
            try {
                /* Deactivate the stored client before stopping */
                msg.add("removing cached and stored client information");
                // The activation flag is cleared before the mechanism lookup, so it is stored as
                // false even when later steps fail and the caller gets a RemoteException. A
                // missing profile is caught below as RcsProfileIllegalStateException.
                IDevProvRule devProvRule = IRcsProfileManager.getInstance(mContext, slotId).getProfile()
                        .getDeviceProvisioningRule();
                devProvRule.storeClientActivationState(false);

                var mechanism = getPreparedMechanismOrThrow(slotId);
                ScheduledTask scheduledTask = mScheduledTaskHolder.get(slotId);
                // Cancelling the held retry task before the stop task is loaded keeps the stored
                // start task from being rerun after the user stop.
                if (scheduledTask != null) {
                    ScheduleManager.getInstance(getApplicationContext(), slotId).cancelToOwner(scheduledTask);
                }
                msg.add("mechanism:" + mechanism);

                var task = DeviceProvisioningTaskFactory.get().build(DeviceProvisioningTaskFactory.TASK_STOP_BY_USER, slotId
                        , mechanism, getRegisteredListeners(slotId));
                loadTask(task);
            } catch (RcsProfileIllegalStateException | RuntimeException e) {
                msg.add(e.getMessage());
                throw new RemoteException(e.getMessage());
            } finally {
                SLogger.dbg("[DEVP][NOTE]", slotId, msg.toString(), LoggerTopic.MODULE);
            }
        }
    }


    /**
     * Apply Client auto configuration
     *
     * <p>
     * Retried later while the profile or the mechanism is not ready yet
     */
    void applyAutoConfigurationClient(int slotId, String rcsVersion, String rcsProfileVersion
            , String clientVendor, String clientVersion) {
        synchronized (mSync) {
            // Cancels any pending retry of this method, so only the newest client arguments are
            // retried.
            mInnerThread.getThreadHandler().removeCallbacksAndMessages(TOKEN_EVENT_CLIENT_CONFIG_CHANGED);
            StringJoiner msg = null;
            try {
                msg = startRecording()
                        .add("applying.."
                                + " rcsVersion[" + rcsVersion + "]"
                                + " rcsProfileVersion[" + rcsProfileVersion + "]"
                                + " clientVendor[" + clientVendor + "]"
                                + " clientVersion[" + clientVersion + "]");


                // Both version strings only need to be non-null, so an empty one is accepted,
                // while vendor and client version must be non-empty. Example: rcsVersion ""
                // passes, but clientVendor "" throws and is only logged, never retried.
                if (rcsVersion == null || rcsProfileVersion == null
                        || StringUtil.isEmpty(clientVendor)
                        || StringUtil.isEmpty(clientVersion)) {
                    throw new IllegalArgumentException("Received argument(s) is(are) invalid");
                }

                var profile = IRcsProfileManager.getInstance(mContext, slotId).getProfileOrNull();
                // Until both the profile and a mechanism exist, the call reposts itself every 1000
                // ms with the same arguments. Setting msg to null keeps each waiting attempt out
                // of the log.
                if (profile == null || getPreparedMechanismOrNull(slotId) == null) {
                    msg = null;
                    mInnerThread.getThreadHandler().postDelayed(() ->
                                    applyAutoConfigurationClient(slotId, rcsVersion, rcsProfileVersion, clientVendor, clientVersion)
                            , TOKEN_EVENT_CLIENT_CONFIG_CHANGED, DEFAULT_SERVICE_RETRY_MILLIS);
                } else {
                    IDevProvRule devProvRule = profile.getDeviceProvisioningRule();

                    var newClientInfo = new RcsClientInfo(rcsVersion, rcsProfileVersion, clientVendor, clientVersion);
                    // The previous client comes from the cache, or from storage when the cache has
                    // none. Unparsable stored data leaves it null, which counts as no earlier
                    // client.
                    var oldClientInfo = (RcsClientInfo) mClientInfoCache.get(slotId);
                    if (oldClientInfo == null)
                        try {
                            oldClientInfo = RcsClientInfo.fromDataString(devProvRule.retrieveStoredClientInfo());
                        } catch (IllegalArgumentException e) {
                            // Ignore
                        }

                    // Same client again, so only its activation is refreshed. If storage says it
                    // was deactivated, as OnStopByUser and OnShutdown do, first-detection is
                    // forced off.
                    if (newClientInfo.equals(oldClientInfo)) {
                        if (!devProvRule.retrieveStoredClientActivationState()) {
                            devProvRule.forceFirstDetectionConfigurationState(false);
                            msg.add("this rcs client was already registered and now it is activated");
                        } else {
                            msg.add("this rcs client was already registered and activated");
                        }
                    } else {
                        /** Change of the rcs client: recover the mechanism before storing the new client */
                        recoverInternal(slotId);

                        devProvRule.storeClientInfo(newClientInfo.toDataString());

                        /** First detection state is forced when a client was known before */
                        devProvRule.forceFirstDetectionConfigurationState(oldClientInfo != null);

                        // The cache gets a fresh RcsClientInfo, so the query methods return the
                        // new versions at once. In both branches the client is then marked active,
                        // its properties are loaded and the slot's initialization starts over.
                        mClientInfoCache.put(slotId, new RcsClientInfo(rcsVersion, rcsProfileVersion, clientVendor, clientVersion));
                        msg.add("new rcs client information is registered");
                    }
                    /** Storing activation state */
                    devProvRule.storeClientActivationState(true);

                    /* Load the profile and client properties */
                    loadClientPropertiesInternal(slotId, rcsVersion, rcsProfileVersion, clientVendor, clientVersion, true);
                    /* Service - Start from scratch */
                    initializeInternal(slotId);
                }
            } catch (RuntimeException e) {
                if (msg != null)
                    msg.add(e.getMessage());
            } finally {
                if (msg != null)
                    SLogger.dbg("[DEVP][NOTE]", slotId, msg.toString());
            }
        }
    }

    private void recoverInternal(int slotId) {
        // Throws IllegalStateException when the slot has no mechanism; OnShutdown catches that
        // case and logs it as already released.
        getPreparedMechanismOrThrow(slotId).recover();
    }

    void loadClientPropertiesInternal(int slotId, String rcsVersion, String rcsProfileVersion
            , String clientVendor, String clientVersion, boolean isActivated) throws RuntimeException {
        // The mechanism lookup comes first, so a slot without one fails before the retry task is
        // cancelled or the profile is overridden.
        var mechanism = getPreparedMechanismOrThrow(slotId);
        var scheduledTask = mScheduledTaskHolder.get(slotId);
        if (scheduledTask != null) {
            /** Cancelling scheduled re-trial task */
            ScheduleManager.getInstance(mContext, slotId).cancelToOwner(scheduledTask);
        }
        /** Override the profile */
        IRcsProfileManager.getInstance(getApplicationContext(), slotId).overrideProfile(rcsVersion, rcsProfileVersion);

        /** Notify the event */
        TelephonyEventData data = new TelephonyEventData();
        // After the profile manager has switched to the given versions, the client properties and
        // the activation flag reach the mechanism as one notify event.
        data.putString("shannon.rcsservice.userequipment.provisioning.data_rcs_version", rcsVersion);
        data.putString("shannon.rcsservice.userequipment.provisioning.data_rcs_profile_version", rcsProfileVersion);
        data.putString("shannon.rcsservice.userequipment.provisioning.data_rcs_client_vendor", clientVendor);
        data.putString("shannon.rcsservice.userequipment.provisioning.data_rcs_client_version", clientVersion);
        data.putBoolean("shannon.rcsservice.userequipment.provisioning.data_rcs_client_activated", isActivated);
        TelephonyEvent event = new TelephonyEvent("shannon.rcsservice.userequipment.provisioning.override_auto_config_client_properties");
        event.setData(data);

        /** task */
        var task = DeviceProvisioningTaskFactory.get().build(DeviceProvisioningTaskFactory.TASK_NOTIFY_EVENT, slotId
                , mechanism, getRegisteredListeners(slotId));
        ((DevProvTaskNotifyEvent) task).setEvent(event);

        // May throw IllegalStateException when the moderator is missing; by then the profile
        // override above has already been applied.
        loadTask(task);
    }

    /**
     * Trigger Provisioning as a forced option
     *
     * @throws RemoteException if the request cannot be loaded
     */
    void OnRequestForced(int slotId) throws RemoteException {
        synchronized (mSync) {
            var msg = startRecording();
            msg.add("requestForced");
            try {
                var mechanism = getPreparedMechanismOrThrow(slotId);
                msg.add("mechanism:" + mechanism.toString());

                var task = DeviceProvisioningTaskFactory.get().build(DeviceProvisioningTaskFactory.TASK_REQUEST_FORCED, slotId
                        , mechanism, getRegisteredListeners(slotId));
                loadTask(task);
            } catch (RuntimeException e) {
                msg.add(e.getMessage());
                throw new RemoteException(e.getMessage());
            } finally {
                SLogger.dbg("[DEVP][NOTE]", slotId, msg.toString(), LoggerTopic.MODULE);
            }
        }
    }

    /**
     * Trigger Provisioning as a forced option with private callback
     *
     * @throws RemoteException if the request cannot be loaded
     */
    void OnRequestForcedWithPrivateCallback(int slotId, IDeviceProvisioningListener listener) throws
            RemoteException {
        synchronized (mSync) {
            var msg = startRecording();
            msg.add("requestForcedWithPrivateCallback");
            try {
                if (listener == null)
                    throw new IllegalArgumentException("Received private callback is null");

                // Only this listener hears the result; the slot's registered listeners are not
                // passed to the task. The task type is the same start-by-user type that
                // OnStartByUser loads.
                var listeners = new ArrayList();
                listeners.add(listener);
                var mechanism = getPreparedMechanismOrThrow(slotId);
                msg.add("mechanism:" + mechanism.toString());

                var task = DeviceProvisioningTaskFactory.get().build(DeviceProvisioningTaskFactory.TASK_START_BY_USER, slotId
                        , mechanism, listeners);
                loadTask(task);
            } catch (RuntimeException e) {
                msg.add(e.getMessage());
                throw new RemoteException(e.getMessage());
            } finally {
                SLogger.dbg("[DEVP][NOTE]", slotId, msg.toString(), LoggerTopic.MODULE);
            }
        }
    }

    /**
     * Override the configuration file
     *
     * @throws RemoteException if the request cannot be loaded
     */
    void OnOverrideConfiguration(int slotId, String newConfig) throws RemoteException {
        synchronized (mSync) {
            var msg = startRecording();
            msg.add("overrideConfiguration");
            try {
                if (newConfig == null)
                    throw new IllegalArgumentException("received config is null");

                // A null config or a missing mechanism reaches the caller as a RemoteException.
                var mechanism = getPreparedMechanismOrNull(slotId);
                if (mechanism == null)
                    throw new IllegalStateException("Provisioning mechanism is not prepared, check Precondition");
                msg.add("mechanism:" + mechanism);

                TelephonyEvent event = new TelephonyEvent("shannon.rcsservice.userequipment.provisioning.override_configuration");
                TelephonyEventData data = new TelephonyEventData();
                data.putString("shannon.rcsservice.userequipment.provisioning.data_new_configuration", newConfig);
                event.setData(data);

                /** task */
                var task = DeviceProvisioningTaskFactory.get().build(DeviceProvisioningTaskFactory.TASK_NOTIFY_EVENT, slotId
                        , mechanism, getRegisteredListeners(slotId));
                ((DevProvTaskNotifyEvent) task).setEvent(event);

                loadTask(task);
            } catch (RuntimeException e) {
                msg.add(e.getMessage());
                throw new RemoteException(e.getMessage());
            } finally {
                SLogger.dbg("[DEVP][NOTE]", slotId, msg.toString(), LoggerTopic.MODULE);
            }
        }
    }

    /**
     * query rcs version
     */
    String OnQueryClientRcsVersion(int slotId) {
        // Reads only the cache, so it returns an empty string until checkRcsClientInfoInternal or
        // applyAutoConfigurationClient has filled it for the slot.
        var data = (RcsClientInfo) mClientInfoCache.get(slotId);
        return data != null ? data.getVersion() : "";
    }

    /**
     * query rcs profile version
     */
    String OnQueryClientRcsProfileVersion(int slotId) {
        var data = (RcsClientInfo) mClientInfoCache.get(slotId);
        return data != null ? data.getProfileVersion() : "";
    }


    /**
     * When the registration context is changed, it need to re-initiate from the scratch.
     */
    public void OnRegistrationContextChanged(int slotId) {
        // Takes the lock and restarts the slot's initializer, cancelling any one in progress.
        SLogger.dbg("[DEVP][NOTE]", slotId, "OnRegistrationContextChanged");
        initialize(slotId);
    }

    /**
     * OnShutdown
     */
    public void OnShutdown(int slotId) {
        // The activation flag is cleared before recover, so it is stored as false even when the
        // mechanism is already gone.
        synchronized (mSync) {
            var msg = startRecording();
            msg.add("onShutdown");
            try {
                /** Deactivate the stored client */
                IDevProvRule devProvRule = IRcsProfileManager.getInstance(mContext, slotId).getProfile()
                        .getDeviceProvisioningRule();
                devProvRule.storeClientActivationState(false);

                /** Recover the provisioning mechanism */
                recoverInternal(slotId);
            } catch (IllegalStateException e) {
                msg.add(e.getMessage()).add("Provisioning mechanism is already released.");
            } catch (RcsProfileIllegalStateException e) {
                msg.add(e.getMessage());
            } finally {
                SLogger.dbg("[DEVP][NOTE]", slotId, msg.toString());
            }
        }
    }

    /**
     * Most entry points catch this through RuntimeException. For binder callers, its message
     * becomes the text of the RemoteException.
     */
    DeviceProvisioning getPreparedMechanismOrThrow(int slotId) throws IllegalStateException {
        var mechanism = mSelectedMechanisms.get(slotId);
        if (mechanism != null)
            return mechanism;
        else
            throw new IllegalStateException("Provisioning mechanism is preparing/released. Check Precondition");
    }

    DeviceProvisioning getPreparedMechanismOrNull(int slotId) {
        return mSelectedMechanisms.get(slotId);
    }

    /**
     * Returns the live list, or null when no listener was ever registered for the slot; tasks
     * receive that same object.
     */
    private List getRegisteredListeners(int slotId) {
        return ((List) mListeners.get(slotId));
    }

    private int getSubId(int slotId) {
        // The slot number is passed as the phone id when looking up the subscription id.
        return TelephonyProxy.get().getReceivable().getSubIdFromPhoneId(slotId);
    }

    boolean isConnectivityReady(int slotId) {
        return mConnectivity.get(slotId, false);
    }

    boolean isSimLoaded(int slotId) {
        // Only the LOADED state counts; any other SIM state keeps the slot unavailable.
        return TelephonyProxy.get().getReceivable().getTelephonySubscriptionProfile(slotId).getState()
                == TelephonyEvent.Sim.State.LOADED;
    }

    StringJoiner startRecording() {
        // Steps are joined with "->", giving log lines such as "stopping->mechanism:...".
        return new StringJoiner("->");
    }

    @Override
    public IBinder onBind(Intent intent) {
        SLogger.dbg("[DEVP][NOTE]", -1, "Service is bound");
        // Every bind gets the same binder object.
        return mBinder;
    }

    /**
     * Binder stub that forwards to the On methods. The user start/stop and query calls need the
     * service capability permission, and the forced and override-configuration calls need
     * READ_PRIVILEGED_PHONE_STATE. registerListener, unregisterListener and
     * overrideAutoConfigurationClient call straight through.
     */
    private final IBinder mBinder = new IDeviceProvisioning.Stub() {
        @Override
        public void registerListener(int slotId, IDeviceProvisioningListener listener) throws RemoteException {
            OnRegisterListener(slotId, listener);
        }

        @Override
        public void unregisterListener(int slotId, IDeviceProvisioningListener listener) throws RemoteException {
            OnUnregisterListener(slotId, listener);
        }

        @Override
        public void startByUser(int slotId) throws RemoteException {
            checkPermission(Manifest.permission.SHANNON_RCS_SERVICE_CAPABILITY);
            OnStartByUser(slotId);
        }

        @Override
        public void stopByUser(int slotId) throws RemoteException {
            checkPermission(Manifest.permission.SHANNON_RCS_SERVICE_CAPABILITY);
            OnStopByUser(slotId);
        }

        @Override
        public void requestForced(int slotId) throws RemoteException {
            checkPermission(android.Manifest.permission.READ_PRIVILEGED_PHONE_STATE);
            OnRequestForced(slotId);
        }

        @Override
        public void requestForcedWithPrivateCallback(int slotId, IDeviceProvisioningListener listener) throws RemoteException {
            checkPermission(android.Manifest.permission.READ_PRIVILEGED_PHONE_STATE);
            OnRequestForcedWithPrivateCallback(slotId, listener);
        }

        @Override
        public void overrideConfiguration(int slotId, String newConfig) throws RemoteException {
            checkPermission(android.Manifest.permission.READ_PRIVILEGED_PHONE_STATE);
            OnOverrideConfiguration(slotId, newConfig);
        }

        @Override
        public void overrideAutoConfigurationClient(int slotId, String clientVendor,
                String clientVersion, String rcsProfile, String rcsVersion) {
            // The binder argument order differs from the internal one: rcsVersion and rcsProfile
            // move to the front, followed by vendor and version.
            applyAutoConfigurationClient(slotId, rcsVersion, rcsProfile, clientVendor,
                    clientVersion);
        }

        /**
         * Client specific information query
         */
        @Override
        public String getClientRcsVersion(int slotId) {
            checkPermission(Manifest.permission.SHANNON_RCS_SERVICE_CAPABILITY);
            return DeviceProvisioningService.this.OnQueryClientRcsVersion(slotId);
        }

        @Override
        public String getClientRcsProfile(int slotId) {
            checkPermission(Manifest.permission.SHANNON_RCS_SERVICE_CAPABILITY);
            return DeviceProvisioningService.this.OnQueryClientRcsProfileVersion(slotId);
        }

        /**
         * Permission check for the calls from another {@code process}
         */
        private void checkPermission(String permission) {
            // During an incoming call, checkCallingOrSelfPermission checks the binder caller, and
            // it also passes for calls from this process. A denial throws SecurityException before
            // the On method runs.
            if (DeviceProvisioningService.this.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException();
            }
        }

    };

    /**
     * Load device provisioning task
     *
     * @param task the task to load on the slot's moderator
     * @throws IllegalStateException if the task moderator of the slot is not prepared
     */
    void loadTask(DeviceProvisioningTask task) throws IllegalStateException {
        // The moderator is chosen by the slot id stored in the task.
        var moderator = mTaskModerators.get(task.getSlotId());
        if (moderator != null)
            moderator.load(task);
        else throw new IllegalStateException("TaskModerator is not prepared. Check Precondition");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static inner thread is not stopped here, so a new instance reuses it; only the
        // receiver and the executor are released.
        if (mPrivateReceiver != null)
            mContext.unregisterReceiver(mPrivateReceiver);

        if (mExternalExecutor != null)
            mExternalExecutor.shutdown();
    }
}
