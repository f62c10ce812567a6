/*
 * Starts the RCS stack when this Android service is created and hands out its binder interfaces to
 * clients. onCreate sets up configuration and a network adaptor for every phone slot, starts the
 * two UCE services, builds the slot-0 managers and broadcast receivers, and announces the service
 * with two broadcasts. Two follow-up steps run after that setup: a SIM-state check posted to a
 * shared static HandlerThread, and a pass that re-grants URI permissions for cached transfer
 * files. onBind maps intent action names to binder implementations. The static IS_ACTIVITY_RUNNING
 * flag links onCreate, onStartCommand and onDestroy.
 */
package com.bravelin.rcsservice;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.telephony.UiccSlotMapping;

import androidx.core.content.ContextCompat;

import com.android.internal.util.IndentingPrintWriter;
import com.garvivan.services.rcs.ICommonServiceConfiguration;
import com.garvivan.services.rcs.IRcsService;
import com.garvivan.services.rcs.IRcsServiceControl;
import com.garvivan.services.rcs.capability.ICapabilityService;
import com.garvivan.services.rcs.chat.IChatService;
import com.garvivan.services.rcs.contact.IContactService;
import com.garvivan.services.rcs.contact.IContactUtil;
import com.garvivan.services.rcs.enrichedcalling.callcomposer.ICallComposerService;
import com.garvivan.services.rcs.enrichedcalling.incall.IInCallService;
import com.garvivan.services.rcs.enrichedcalling.postcall.IPostCallService;
import com.garvivan.services.rcs.filetransfer.IFileTransferService;
import com.garvivan.services.rcs.history.IHistoryService;
import com.garvivan.services.rcs.maap.IChatBotService;
import com.garvivan.services.rcs.upload.IFileUploadService;
import com.bravelin.rcsservice.clients.RcsClients;
import com.bravelin.rcsservice.database.FileTransferTable;
import com.bravelin.rcsservice.gsma.CommonServiceConfigurationImpl;
import com.bravelin.rcsservice.gsma.GsmaServiceIntentReceiver;
import com.bravelin.rcsservice.gsma.RcsServiceControlImpl;
import com.bravelin.rcsservice.gsma.RcsServiceImpl;
import com.bravelin.rcsservice.gsma.capability.CapabilityIntentReceiver;
import com.bravelin.rcsservice.gsma.capability.CapabilityServiceImpl;
import com.bravelin.rcsservice.gsma.chat.ChatServiceImpl;
import com.bravelin.rcsservice.gsma.contact.ContactServiceImpl;
import com.bravelin.rcsservice.gsma.contact.ContactUtilImpl;
import com.bravelin.rcsservice.gsma.enrichedcalling.callcomposer.CallComposerServiceImpl;
import com.bravelin.rcsservice.gsma.enrichedcalling.incall.InCallServiceImpl;
import com.bravelin.rcsservice.gsma.enrichedcalling.postcall.PostCallServiceImpl;
import com.bravelin.rcsservice.gsma.filetransfer.FileTransferServiceImpl;
import com.bravelin.rcsservice.gsma.history.HistoryServiceImpl;
import com.bravelin.rcsservice.gsma.maap.ChatbotServiceImpl;
import com.bravelin.rcsservice.gsma.upload.FileUploadServiceImpl;
import com.bravelin.rcsservice.interfaces.configuration.IConfPersistManager;
import com.bravelin.rcsservice.interfaces.deviceprovisioning.DeviceProvisioningManager;
import com.bravelin.rcsservice.interfaces.enrichedcalling.IEnrichCall;
import com.bravelin.rcsservice.interfaces.filetransfer.IFileManager;
import com.bravelin.rcsservice.interfaces.network.adaptor.IRcsNetworkAdaptor;
import com.bravelin.rcsservice.interfaces.registration.IRcsRegistration;
import com.bravelin.rcsservice.interfaces.session.ISessionControlManager;
import com.bravelin.rcsservice.log.LoggerModule;
import com.bravelin.rcsservice.log.LoggerMonitor;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.proxy.telephony.DefaultNetworkConnectionObserver;
import com.bravelin.rcsservice.proxy.telephony.MessagingActionReceiver;
import com.bravelin.rcsservice.registration.RcsRegistrationImpl;
import com.bravelin.rcsservice.sipdelegate.SipTransportImpl;
import com.bravelin.rcsservice.uce.ShannonUceService;
import com.bravelin.rcsservice.uce.proxy.UceServiceProxy;
import com.bravelin.rcsservice.util.LocalIntentBroadcastReceiver;
import com.bravelin.rcsservice.util.telephony.ITelephonyProxyNotifiable;
import com.bravelin.rcsservice.util.telephony.TelephonyEventActionFactory;
import com.bravelin.rcsservice.util.telephony.TelephonyProxy;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ShannonRcsService extends android.app.Service {

    private static final String TAG = "[SHAN]";
    /**
     * Process-wide worker thread reached through getInnerHandler and getInnerLooper; it is static,
     * so every instance of this service and every caller share the same thread.
     */
    private static HandlerThread mInnerHandlerThread = new HandlerThread("RcsInnerMessage");


    private Context mContext = null;

    private MessagingActionReceiver mMessagingActionReceiver = null;
    private GsmaServiceIntentReceiver mGsmaServiceIntentReceiver = null;
    private CapabilityIntentReceiver mCapabilityIntentReceiver = null;

    static {
        // Started when the class loads, so the looper already exists when onCreate posts
        // checkSystemState to it.
        mInnerHandlerThread.start();
    }


    /**
     * Becomes true only as the last step of onCreate and false in onDestroy; onStartCommand uses
     * it to decide whether to stop the start request.
     */
    public static boolean IS_ACTIVITY_RUNNING = false;

    @Override
    public void onCreate() {

        SLogger.dbg(TAG, -1, "ShannonRcsService, onCreate", LoggerTopic.MODULE);


        // The application context stored here is what every helper below receives; the broadcast
        // and cursor helpers check it for null before use.
        mContext = getApplicationContext();

        // Initialize per-slot configuration and network adaptors
        int nPhoneCount = TelephonyProxy.getMaxPhoneCount(mContext);
        // Each slot from 0 to phone count minus one gets its persisted configuration initialised
        // before its network adaptor starts; with a phone count of 2 this runs for slots 0 and 1.
        for (int nSlotIdx = 0; nSlotIdx < nPhoneCount; nSlotIdx++) {
            IConfPersistManager.getInstance(mContext, nSlotIdx).init();
            startRcsNetworkAdaptor(nSlotIdx);
        }

        startUceService();

        // Unlike the loop above, the rest of onCreate sets up only slot 0: managers, receivers and
        // cached-file permissions.
        int nSlotIdx = 0;
        startRcsServices(nSlotIdx);

        registerAppChangeReceiver(nSlotIdx);

        // Sent once per onCreate, before the GSMA and capability receivers are registered.
        broadcastServiceUpIntent();
        broadcastServiceUpIntentLocal();

        registerGsmaServiceIntentReceiver();

        registerCapabilityIntentReceiver(nSlotIdx);

        RcsClients.checkAppInstallation(mContext);

        grantCachedFilePermission(nSlotIdx);
        // Runs later on the inner handler thread rather than inside onCreate, so the SIM and
        // subscription queries do not hold up service creation.
        mInnerHandlerThread.getThreadHandler().post(this::checkSystemState);

        // Set last, so the flag is only true once every step above has returned without throwing.
        IS_ACTIVITY_RUNNING = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // stopSelf(startId) stops the service only if startId is the most recent start request;
        // START_STICKY is still returned, so the system may recreate the service after its process
        // is killed.
        if (!IS_ACTIVITY_RUNNING) {
            stopSelf(startId);
        }
        return Service.START_STICKY;
    }

    /**
     * Replays SIM state that may already be in place when the service starts: for each active
     * subscription it finds the UICC slot mapping with the same logical slot index. If the SIM
     * application on that physical slot and port is loaded, it sends a LOADED SIM event and a
     * carrier-config event through the telephony proxy, then starts and refreshes the default
     * network observer for that slot.
     */
    private void checkSystemState() {
        SLogger.dbg(TAG, -1, "checking System State");
        try {
            SubscriptionManager subscriptionManager = null;
            // Without the privileged phone-state permission a SecurityException is thrown and
            // caught below, so the whole check is skipped.
            if (ContextCompat.checkSelfPermission(mContext, "android.permission.READ_PRIVILEGED_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
                subscriptionManager = mContext.getSystemService(SubscriptionManager.class);
            } else {
                throw new SecurityException("READ_PRIVILEGED_PHONE_STATE permission denied");
            }
            List<SubscriptionInfo> subs = subscriptionManager.getActiveSubscriptionInfoList();

            // A null or empty subscription list means there is nothing to replay.
            if (subs == null || subs.isEmpty()) {
                SLogger.dbg(TAG, -1, "There is no active subscription");
                return;
            }

            TelephonyManager tm = mContext.getSystemService(TelephonyManager.class);
            Collection<UiccSlotMapping> mappings = tm.getSimSlotMapping();

            // Without slot mappings no subscription can be matched to a physical slot, so the
            // check ends here.
            if (mappings == null || mappings.isEmpty()) {
                SLogger.dbg(TAG, -1, "There is no UICC slot mappings");
                return;
            }

            for (SubscriptionInfo info: subs) {
                if (info == null) {
                    SLogger.dbg(TAG, -1, "assigned SubscriptionInfo is not valid");
                    continue;
                }
                int subscriptionId = info.getSubscriptionId();
                int slotId = info.getSimSlotIndex();
                for (UiccSlotMapping mapping: mappings) {
                    if (mapping == null) {
                        SLogger.dbg(TAG, -1, "assigned UiccSlotMapping is not valid");
                        continue;
                    }
                    // Example: a subscription in SIM slot 1 only matches a mapping whose logical
                    // slot index is 1; mappings for other logical slots are passed over.
                    if (slotId != mapping.getLogicalSlotIndex()) {
                        continue;
                    }
                    // The SIM application state is read per physical slot and port, which is why
                    // the logical-to-physical mapping is needed first.
                    int simState = tm.getSimApplicationState(mapping.getPhysicalSlotIndex(), mapping.getPortIndex());
                    if (simState == TelephonyManager.SIM_STATE_LOADED) {
                        TelephonyEventActionFactory factory = new TelephonyEventActionFactory();
                        ITelephonyProxyNotifiable notifiable = TelephonyProxy.get().getNotifiable();
                        // The SIM event is always sent with state "LOADED", since only the
                        // SIM_STATE_LOADED case reaches this point.
                        notifiable.notifySimEvent(factory.newSimEventAction(mContext, slotId, subscriptionId, "LOADED"));
                        notifiable.notifyUserEquipmentEvent(factory.newCarrierConfigEventAction(mContext, slotId, subscriptionId));

                        DefaultNetworkConnectionObserver observor = DefaultNetworkConnectionObserver.getInstance();
                        // The observer is started for the slot before it is refreshed for that
                        // slot.
                        observor.start(mContext, slotId);
                        observor.refresh(mContext, slotId);
                    }
                    // Only the first mapping that matches the slot is examined, whether or not its
                    // SIM was loaded.
                    break;
                }
            }
        } catch (Exception e) {
            // Any exception ends the whole check, so subscriptions after a failing one are not
            // visited.
            SLogger.dbg(TAG, -1, e.getMessage());
        }
    }


    /**
     * Re-grants URI permissions for the "file" and "fileicon" paths of every row in slot
     * nSlotIdx's file-transfer table, newest row first. If no usable cursor can be obtained, the
     * pass is logged as skipped.
     */
    private void grantCachedFilePermission(int nSlotIdx) {
        SLogger.dbg(TAG, -1, "grantCachedFilePermission");

        // try-with-resources closes the cursor; the helper throws instead of returning an unusable
        // cursor, which lands in the catch below and skips the grant.
        try (Cursor cursor = getFileCursorOrThrowException(nSlotIdx, "file", "fileicon")){
            SLogger.dbg(TAG, -1, "Start to grant permission");
            // do-while rather than while because the helper already moved the cursor to its first
            // row; a plain while with moveToNext would skip that row.
            do {
                // getColumnIndexOrThrow throws if the column is absent, which leaves the loop
                // through the catch below and skips the remaining rows.
                String filePath = cursor.getString(cursor.getColumnIndexOrThrow("file"));

                // Rows with a null path are skipped for that column only.
                if (filePath != null) {
                    IFileManager.grantUriPermissions(mContext, Uri.parse(filePath));
                }

                String fileiconPath = cursor.getString(cursor.getColumnIndexOrThrow("fileicon"));
                if (fileiconPath != null) {
                    IFileManager.grantUriPermissions(mContext, Uri.parse(fileiconPath));
                }
            } while (cursor.moveToNext());

        } catch (Exception e) {
            SLogger.dbg(TAG, nSlotIdx, "File permission grant skipped, reason: " + e.getMessage());
        }
    }

    /**
     * Returns the slot's file-transfer cursor positioned on its first row, or throws
     * IllegalStateException. On return the caller owns the cursor and must close it; on every
     * throw after the query, the cursor has already been closed here.
     */
    private Cursor getFileCursorOrThrowException(int nSlotIdx, String filenameType, String fileicon_type) throws IllegalStateException {

        // Context not created yet
        if (mContext == null || mContext.getContentResolver() == null) {
            throw new IllegalStateException("Context is not ready");
        }

        // Cached file permissions are only granted when RcsClients.isShannonTestApp() is true;
        // otherwise the caller logs this message and grants nothing.
        if (!RcsClients.isShannonTestApp()) {
            throw new IllegalStateException("isShannonTestApp() is false");
        }

        // get latest one record
        String sortOrder = "timestamp DESC";
        // Every row and column is returned, ordered so the row with the largest timestamp comes
        // first.
        Cursor cursor = mContext.getContentResolver().query(
                FileTransferTable.getInstance(mContext, nSlotIdx).getUri(), null, null, null, sortOrder);

        if (cursor == null) {
            throw new IllegalStateException("Cursor is null");
        }

        // moveToFirst both positions the cursor for the caller's do-while and detects an empty
        // table; the cursor is closed here because the caller never receives it.
        if (!cursor.moveToFirst()) {
            cursor.close();
            throw new IllegalStateException("Cursor is empty");
        }

        String[] cnames = cursor.getColumnNames();
        SLogger.dbg(TAG, -1, "cursor count: " + cursor.getCount());

        // The cursor is accepted if either column name is present; e.g. columns [_id, file,
        // timestamp] are accepted on reaching "file", even though "fileicon" is missing.
        boolean isFileRecord = false;
        for (String name : cnames) {
            if (filenameType.equals(name)) {
                isFileRecord = true;
                break;
            } else if (fileicon_type.equals(name)) {
                isFileRecord = true;
                break;
            }
        }
        if (isFileRecord) {
            return cursor;
        }

        cursor.close();
        throw new IllegalStateException("isFileRecord is false");
    }

    private void startRcsNetworkAdaptor(int nSlotIdx) {
        SLogger.dbg(TAG, nSlotIdx, "startRcsNetworkAdaptor");

        // Called once per slot from onCreate, after that slot's configuration has been
        // initialised.
        IRcsNetworkAdaptor.getInstance(mContext, nSlotIdx).startNetworkHelper();
    }

    /**
     * Replaces the thread first if it has been set to null, so callers receive a handler whenever
     * they ask.
     */
    public static Handler getInnerHandler() {
        checkInnerHandlerThread();
        return mInnerHandlerThread.getThreadHandler();
    }

    public static Looper getInnerLooper() {
        checkInnerHandlerThread();
        return mInnerHandlerThread.getLooper();
    }

    /**
     * Only a null thread is replaced, not one that has quit. The method is static and
     * synchronized, so concurrent callers create at most one replacement.
     */
    static synchronized void checkInnerHandlerThread() {
        if (mInnerHandlerThread == null) {
            SLogger.warn(TAG, -1, "create new InnerHandlerThread");
            mInnerHandlerThread = new HandlerThread("RcsInnerMessage");
            mInnerHandlerThread.start();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {

        // Every binder below except the two registration binders is bound to slot 0.
        int nSlotIdx = 0;
        // The actions are the class name with "0" or "1" appended, e.g.
        // "com.bravelin.rcsservice.ShannonRcsService0". They select the registration binder for
        // that slot.
        String slot0Action = ShannonRcsService.class.getName().concat("" + 0);
        String slot1Action = ShannonRcsService.class.getName().concat("" + 1);

        // Runs on every bind, before any binder is chosen.
        RcsClients.checkAppInstallation(mContext);

        try {
            // Checked in order; the first matching action wins, and each branch returns at once.
            if (slot0Action.equals(intent.getAction())) {
                return IRcsRegistration.getInstance(mContext, 0).getBinder();
            } else if (slot1Action.equals(intent.getAction())) {
                return IRcsRegistration.getInstance(mContext, 1).getBinder();
            } else if (IRcsServiceControl.class.getName().equals(intent.getAction())) {
                // A new implementation object is built on each bind for these actions, while the
                // registration binders and the common configuration come from getInstance.
                return new RcsServiceControlImpl(mContext, nSlotIdx);
            } else if (IRcsService.class.getName().equals(intent.getAction())) {
                return new RcsServiceImpl(mContext, nSlotIdx);
            } else if (IChatService.class.getName().equals(intent.getAction())) {
                return new ChatServiceImpl(mContext, nSlotIdx);
            } else if (IFileTransferService.class.getName().equals(intent.getAction())) {
                return new FileTransferServiceImpl(mContext, nSlotIdx);
            } else if (IHistoryService.class.getName().equals(intent.getAction())) {
                return new HistoryServiceImpl(mContext, nSlotIdx);
            } else if (IChatBotService.class.getName().equals(intent.getAction())) {
                return new ChatbotServiceImpl(mContext, nSlotIdx);
            } else if (IContactService.class.getName().equals(intent.getAction())) {
                return new ContactServiceImpl(mContext, nSlotIdx);
            } else if (ICapabilityService.class.getName().equals(intent.getAction())) {
                return new CapabilityServiceImpl(mContext, nSlotIdx);
            } else if (IContactUtil.class.getName().equals(intent.getAction())) {
                return new ContactUtilImpl(mContext, nSlotIdx);
            } else if (ICommonServiceConfiguration.class.getName().equals(intent.getAction())) {
                return CommonServiceConfigurationImpl.getInstance(mContext, nSlotIdx);
            } else if (IFileUploadService.class.getName().equals(intent.getAction())) {
                return new FileUploadServiceImpl(mContext, nSlotIdx);
            } else if (ICallComposerService.class.getName().equals(intent.getAction())) {
                return new CallComposerServiceImpl(mContext, nSlotIdx);
            } else if (IPostCallService.class.getName().equals(intent.getAction())) {
                return new PostCallServiceImpl(mContext, nSlotIdx);
            } else if (IInCallService.class.getName().equals(intent.getAction())) {
                return new InCallServiceImpl(mContext, nSlotIdx);
            }
            // Unrecognised actions fall through to return null.
            SLogger.warn(TAG, -1, "\"" + intent.getAction() + "\" was not recognized");
        } catch (Exception e) {
            // Failures while building a binder are logged with the action, and null is returned as
            // well.
            SLogger.err(TAG, -1, "Intent: " + intent.getAction(), e);
        }

        // A null binder tells the system this service offers no interface for the intent, so the
        // client gets no connection.
        return null;
    }

    /**
     * Announces the service-up action to any receiver; FLAG_RECEIVER_INCLUDE_BACKGROUND lets the
     * implicit broadcast also reach manifest receivers of apps in the background.
     */
    private void broadcastServiceUpIntent() {
        if (mContext == null) {
            SLogger.dbg(TAG, -1, "Context is not ready");
            return;
        }
        Intent intent = new Intent();
        intent.setAction("com.garvivan.services.rcs.action.SERVICE_UP");
        intent.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
        mContext.sendBroadcast(intent);
    }

    private void broadcastServiceUpIntentLocal() {
        if (mContext == null) {
            SLogger.dbg(TAG, -1, "Context is not ready");
            return;
        }
        SLogger.dbg(TAG, -1, "broadcastServiceUpIntentLocal");

        // The explicit component makes this broadcast go only to LocalIntentBroadcastReceiver in
        // this app, unlike the implicit broadcast above.
        Intent intent = new Intent(mContext, LocalIntentBroadcastReceiver.class);
        intent.setAction("LocalBroadcastServiceUp");
        mContext.sendBroadcast(intent);
    }

    /**
     * Builds the managers that slot nSlotIdx needs; the objects returned by getInstance are not
     * kept, so these calls are made for their effect.
     */
    private void startRcsServices(int nSlotIdx) {
        // Create Device Provisioning service and per-slot managers
        SLogger.dbg(TAG, nSlotIdx, "startRcsServices");

        // The device provisioning service is created without a slot index, so one call covers the
        // whole device.
        DeviceProvisioningManager.getInstance(mContext).createDeviceProvisioningService();

        ISessionControlManager.getInstance(mContext, nSlotIdx);

        IEnrichCall.getInstance(mContext, nSlotIdx);


    }

    /**
     * Unregisters the three receivers registered in onCreate and clears the running flag. The
     * receiver fields are not cleared, so a later registration reuses the same receiver objects.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterAppChangeReceiver();
        unregisterGsmaServiceIntentReceiver();
        unregisterCapabilityIntentReceiver();

        IS_ACTIVITY_RUNNING = false;
    }


    /**
     * The receiver is created once with the slot given on the first call; later calls reuse it
     * even if a different slot is passed. It is exported with no sender permission.
     */
    private void registerAppChangeReceiver(int nSlotId) {
        if (mMessagingActionReceiver == null) {
            mMessagingActionReceiver = new MessagingActionReceiver(nSlotId);
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.motorola.messaging.action.DEFAULT_SMS_PACKAGE_CHANGED");

        // RECEIVER_EXPORTED lets broadcasts from other apps reach this runtime-registered
        // receiver; recent Android versions require an exported flag for such receivers.
        registerReceiver(mMessagingActionReceiver, intentFilter, android.content.Context.RECEIVER_EXPORTED);
    }

    /**
     * The null check covers the case where onCreate ended before registration; unregisterReceiver
     * throws if the receiver is not registered.
     */
    private void unregisterAppChangeReceiver() {
        if (mMessagingActionReceiver != null) {
            unregisterReceiver(mMessagingActionReceiver);
        }
    }

    /**
     * Listens for the five GSMA activation-mode, starting-state and compatibility actions; the
     * receiver object is created only once.
     */
    private void registerGsmaServiceIntentReceiver() {
        SLogger.dbg(TAG, -1, "registerGsmaServiceIntentReceiver");
        if (mGsmaServiceIntentReceiver == null) {
            mGsmaServiceIntentReceiver = new GsmaServiceIntentReceiver();
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.garvivan.services.rcs.action.GET_ACTIVATION_MODE");
        intentFilter.addAction("com.garvivan.services.rcs.action.GET_ACTIVATION_MODE_CHANGEABLE");
        intentFilter.addAction("com.garvivan.services.rcs.action.GET_SERVICE_STARTING_STATE");
        intentFilter.addAction("com.garvivan.services.rcs.action.SET_ACTIVATION_MODE");
        intentFilter.addAction("com.garvivan.services.rcs.action.GET_COMPATIBILITY");

        // Only senders holding "com.garvivan.services.permission.RCS" can deliver these actions.
        registerReceiver(mGsmaServiceIntentReceiver, intentFilter, "com.garvivan.services.permission.RCS", null, android.content.Context.RECEIVER_EXPORTED);
    }

    private void unregisterGsmaServiceIntentReceiver() {
        SLogger.dbg(TAG, -1, "unregisterGsmaServiceIntentReceiver");
        if (mGsmaServiceIntentReceiver != null) {
            unregisterReceiver(mGsmaServiceIntentReceiver);
        }
    }

    /**
     * The receiver keeps the slot passed when it was first created. Only senders holding the UCE
     * permission string can deliver the contact-capability discovery action.
     */
    private void registerCapabilityIntentReceiver(int nSlotIdx) {
        SLogger.dbg(TAG, nSlotIdx, "registerCapabilityIntentReceiver");

        if (mCapabilityIntentReceiver == null) {
            mCapabilityIntentReceiver = new CapabilityIntentReceiver(nSlotIdx);
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.garvivan.services.rcs.capability.ext.action.RCS_ACTION_DISCOVER_CONTACT_CAPS");
        registerReceiver(mCapabilityIntentReceiver, intentFilter, "com.bravelin.rcsservice.ext.permission.UCE", null, android.content.Context.RECEIVER_EXPORTED);
    }

    private void unregisterCapabilityIntentReceiver() {
        SLogger.dbg(TAG, -1, "unregisterCapabilityIntentReceiver");
        if (mCapabilityIntentReceiver != null) {
            unregisterReceiver(mCapabilityIntentReceiver);
        }
    }
    
    /**
     * Starts the UCE service and its proxy by explicit component in this package. startService
     * returns null when the component cannot be found, and the error names each service that
     * failed; e.g. only a failed proxy logs "Could Not Start Service:svcUceServiceProxy".
     */
    private void startUceService() {
        SLogger.dbg(TAG, -1, "startUceService");

        ComponentName svcUceService = new ComponentName(
                getPackageName(), ShannonUceService.class.getName());
        
        ComponentName startedUceService = startService(new Intent().setComponent(svcUceService));
        
        ComponentName svcUceServiceProxy = new ComponentName(
                getPackageName(), UceServiceProxy.class.getName());
        
        ComponentName startedUceServiceProxy = startService(new Intent().setComponent(svcUceServiceProxy));

        // One failed start does not undo the other; both are attempted before this check.
        if (startedUceService == null || startedUceServiceProxy == null) {

            SLogger.err(TAG, -1,
                    "Could Not Start Service:"  + ((startedUceService == null)? "ShannonUceService": "")+
                    ((startedUceServiceProxy == null)? "svcUceServiceProxy": ""));

        } else {
            // Reached only when both ComponentNames are non-null, so the toString calls cannot hit
            // null.
            SLogger.dbg(TAG, -1,
                    "Service Started Successfully:"+ startedUceService.toString() + startedUceServiceProxy.toShortString(),
                    LoggerTopic.MODULE);

        }
    }

    /**
     * Instance method that replaces the static thread for every user of getInnerHandler and
     * getInnerLooper. The caller must pass a started thread; passing null makes the next
     * getInnerHandler call create and start a fresh one.
     */
    public void setHandlerThread(HandlerThread handlerThread) {
        ShannonRcsService.mInnerHandlerThread = handlerThread;
    }

    /**
     * Writes a troubleshooting report: a version header, then registration and SIP transport
     * parameters for each slot, then the logger monitor output for every active logging category.
     */
    @Override
    public void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        SLogger.dbg(TAG, -1, "ShannonRcsService, dump");

        // Lines printed through this writer are indented in steps of four spaces.
        IndentingPrintWriter printWriter = new IndentingPrintWriter(writer, "    ");
        printWriter.println("ShannonRCS Troubleshooter");
        // The header shows a fixed version number next to the app's target SDK and the device's
        // SDK level.
        printWriter.println("  ShannonRCS version : 2"
                + ", Target SDK: " + mContext.getApplicationInfo().targetSdkVersion
                + ", Device version: " +Build.VERSION.SDK_INT);
        printWriter.println();

        int nPhoneCount = TelephonyProxy.getMaxPhoneCount(mContext);
        for (int i = 0; i < nPhoneCount; i++) {
            // The cast assumes getInstance returns RcsRegistrationImpl; any other implementation
            // makes dump throw ClassCastException.
            RcsRegistrationImpl registration = (RcsRegistrationImpl) IRcsRegistration.getInstance(mContext, i);
            registration.dumpParameters();
            // Slot loop: each slot from 0 to phone count minus one dumps both its registration and
            // its SIP transport.
            SipTransportImpl.getInstance(mContext, i).dumpParameters();
        }

        // The active categories are cast to Set<Integer> without a check; a non-integer element
        // would throw ClassCastException at the next() assignment.
        Iterator<Integer> iter = ((Set<Integer>) LoggerModule.getActiveCategories()).iterator();
        while (iter.hasNext()) {
            Integer category = iter.next();
            // Each active category's monitor writes into the same indenting writer.
            LoggerMonitor.getInstance(category).dump(printWriter);
        }
        // Printed last, so a report that ends without this line stopped partway through.
        printWriter.println("ShannonRCS Troubleshooter done");
    }

}
