package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.telephony.ims.ImsService;
import android.telephony.ims.aidl.IImsServiceController;
import android.util.SparseArray;

import androidx.core.content.FileProvider;

import com.android.ims.RcsManager;
import com.bravelin.rcsservice.ShannonRcsService;
import com.bravelin.rcsservice.connection.msrp.MsrpSession;
import com.bravelin.rcsservice.datamodels.cookie.CookieBox;
import com.bravelin.rcsservice.deviceprovisioning.DeviceProvisioningService;
import com.bravelin.rcsservice.filetransfer.FtHttp;
import com.bravelin.rcsservice.filetransfer.authentication.ops.gba.GbaContextCache;
import com.bravelin.rcsservice.network.adaptor.RcsNetworkAdaptor;
import com.bravelin.rcsservice.proxy.telephony.DefaultNetworkConnectionObserver;
import com.bravelin.rcsservice.registration.ShannonRcsServiceProxy;
import com.bravelin.rcsservice.session.SessionIdManager;
import com.bravelin.rcsservice.uce.ShannonUceService;
import com.bravelin.rcsservice.util.telephony.TelephonyProxy;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.util.ReflectionHelpers;

import stubs.ims.ImsSimDatabaseProvider;
import stubs.keystore.AndroidKeyStoreProvider;

/**
 * Stands for the Android system around the RCS service, on Robolectric: the IMS app's provider
 * and the keystore are in place, the services of the app that the code binds (and the IMS app
 * binds) answer with the binders they give, slot 0 holds a loaded SIM card (telephony's part of
 * which ShadowSimCard stands for), telephony binds the ImsService and keeps its binder, and each
 * service that is started is created and started, as Android does. Between tests, reset() gives
 * the program the static state of a process that has just started.
 */
public final class RcsHost {
    public static final int SUBSCRIPTION_ID = 1;
    public static final String MCC = "001";
    public static final String MNC = "01";
    public static final String IMSI = MCC + MNC + "0123456789";
    public static final String MSISDN = "+15550100";
    public static final String HOME_DOMAIN = "ims.example.org";
    public static final String IMPI = IMSI + "@" + HOME_DOMAIN;
    public static final String IMPU = "sip:" + MSISDN + "@" + HOME_DOMAIN;
    public static final String IMEI = "490154203237518";
    private final Application mApp;
    private final Map<String, ServiceController<? extends Service>> mServices = new HashMap<>();
    private String mHomeDomain = HOME_DOMAIN;
    private IImsServiceController mImsService;

    public RcsHost(Application app) {
        mApp = app;
    }

    /** Binds the ImsService as telephony does and runs what that starts; returns the RCS service. */
    public ShannonRcsService start() {
        AndroidKeyStoreProvider.install();
        // the device's SIM, in slot 0, carries the data subscription
        ShadowSubscriptionManager.setActiveDataSubscriptionId(SUBSCRIPTION_ID);
        insertSim();
        Robolectric.setupContentProvider(ImsSimDatabaseProvider.class,
                ImsSimDatabaseProvider.AUTHORITY);
        answerBind(DeviceProvisioningService.class, new Intent(mApp, DeviceProvisioningService.class));
        answerBind(ShannonUceService.class, new Intent(ShannonUceService.class.getName())
                .setComponent(new ComponentName(mApp, ShannonUceService.class)));

        Intent imsService = new Intent(ImsService.SERVICE_INTERFACE);
        mImsService = IImsServiceController.Stub.asInterface(Robolectric.buildService(
                ShannonRcsServiceProxy.class, imsService).create().get().onBind(imsService));
        for (Intent started = shadowOf(mApp).getNextStartedService(); started != null;
                started = shadowOf(mApp).getNextStartedService()) {
            controller(started).startCommand(0, 1);
            idle();
        }
        ShannonRcsService service =
                (ShannonRcsService) mServices.get(ShannonRcsService.class.getName()).get();
        // the platform's RCS manager of the SIM's slot is connected as the platform comes up: its
        // presence service binds the UCE service by action, which Android resolves from the
        // manifest's intent filter
        answerBind(ShannonUceService.class, new Intent(ShannonUceService.class.getName())
                .setPackage(mApp.getPackageName()));
        RcsManager.getInstance(mApp, 0);
        idle();
        // the IMS app binds each slot's registration
        for (int slot = 0; slot < 2; slot++) {
            Intent intent = new Intent(ShannonRcsService.class.getName() + slot)
                    .setPackage(mApp.getPackageName());
            shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(intent,
                    new ComponentName(mApp, ShannonRcsService.class), service.onBind(intent));
        }
        return service;
    }

    /**
     * The home domain of the card's ISIM, before start(): one that puts the operator's servers
     * (e.g. the BSF, at bsf. and the domain) on this machine.
     */
    public RcsHost setHomeDomain(String domain) {
        mHomeDomain = domain;
        return this;
    }

    /** The ImsService as telephony bound it in start(), for telephony's calls. */
    public IImsServiceController getImsService() {
        return mImsService;
    }

    /**
     * Makes a call of telephony's on the ImsService, its registration or its SIP transport as
     * telephony makes it, from a thread of another process, while the main looper, on which they
     * answer, runs.
     */
    public static <T> T telephony(Callable<T> call) {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task, "telephony").start();
        while (!task.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        try {
            return task.get();
        } catch (InterruptedException | ExecutionException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The loaded SIM card in slot 0, as telephony presents it to a privileged system app: the
     * active subscription, the slot's SIM state, the card's IMSI, line number and ISIM, and the
     * device's IMEI.
     */
    private void insertSim() {
        shadowOf(mApp).grantPermissions("android.permission.READ_PRIVILEGED_PHONE_STATE");
        shadowOf(mApp.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder()
                        .setId(SUBSCRIPTION_ID).setSimSlotIndex(0).setMcc(MCC).setMnc(MNC)
                        .buildSubscriptionInfo());
        TelephonyManager telephony = mApp.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSimState(0, TelephonyManager.SIM_STATE_LOADED);
        shadowOf(telephony).setSubscriberId(IMSI);
        shadowOf(telephony).setLine1Number(MSISDN);
        shadowOf(telephony).setImei(0, IMEI);
        ((ShadowSimCard) Shadow.extract(telephony)).setIsim(IMPI, new String[]{IMPU}, mHomeDomain);
        shadowOf(telephony).setTelephonyManagerForSubscriptionId(SUBSCRIPTION_ID, telephony);
    }

    /**
     * The classes of com.bravelin.rcsservice whose static sMe keeps the objects the app made for
     * each slot (or once), each bound to the Application it was made with.
     */
    private static final String[] SINGLETONS = {
            "chat.SessionDataBuilder", "configuration.testfeature.SettingsManager",
            "connection.sim.SimApplicationManager", "crypto.AesCipher", "crypto.Ecdsa",
            "database.BotMessagePartsTable", "database.BotMessageTable", "database.BotSearchTable",
            "database.BotTable", "database.ChatMessageTable", "database.ConfigurationTable",
            "database.FileTransferTable", "database.GeolocSharingTable", "database.GroupChatTable",
            "database.GroupDeliveryInfoTable", "database.ImageShareTable",
            "database.LocalBlacklistedChatbotTable", "database.RcsBlockedTable",
            "database.RcsConfigMainTable", "database.RcsFileTransferTable",
            "database.RcsMessageTable", "database.RcsParticipantTable", "database.RcsSessionTable",
            "database.RegistrationInfoTable", "database.SpecificDirectorySearchTable",
            "database.VideoShareTable", "enrichedcalling.callcomposer.CallComposerHolder",
            "enrichedcalling.postcall.PostCallHolder", "filetransfer.FtHttpDocDecoder",
            "gsma.CommonServiceConfigurationImpl", "gsma.capability.GsmaCapabilityListenerHandler",
            "gsma.chat.ChatServiceConfigurationImpl", "gsma.chat.GsmaChatListenerHandler",
            "gsma.filetransfer.FileTransferServiceConfigurationImpl",
            "gsma.filetransfer.GsmaFtListenerHandler",
            "gsma.upload.FileUploadServiceConfigurationImpl",
            "gsma.upload.GsmaFileUploadListenerHandler", "interfaces.ICommonConfiguration",
            "interfaces.chat.IChatConfiguration", "interfaces.chat.IMessageHelper",
            "interfaces.chat.participant.IContactManager",
            "interfaces.chat.participant.IParticipantManager",
            "interfaces.configuration.IConfPersistManager", "interfaces.connectivity.IApnManager",
            "interfaces.database.ICapabilityTable", "interfaces.database.IMsrpImdnTable",
            "interfaces.deviceprovisioning.DeviceProvisioningManager",
            "interfaces.enrichedcalling.IEnCallManager", "interfaces.enrichedcalling.IEnrichCall",
            "interfaces.enrichedcalling.capability.ICapabilityManager",
            "interfaces.enrichedcalling.incall.ILiveSketchManager",
            "interfaces.filetransfer.IFileTransferConfiguration",
            "interfaces.filetransfer.IFtHttpCache", "interfaces.filetransfer.IFtHttpHolder",
            "interfaces.gsma.capability.ICapabilityHelper", "interfaces.maap.IChatBotConfiguration",
            "interfaces.maap.IChatbotManager", "interfaces.maap.ISpammingMessageHandler",
            "interfaces.network.adaptor.IRcsNetworkAdaptor",
            "interfaces.network.adaptor.config.IConfigurationAdaptor",
            "interfaces.network.adaptor.enrichedcalling.IEnrichedCallingAdaptor",
            "interfaces.network.adaptor.geolocation.IGeolocAdaptor",
            "interfaces.network.adaptor.session.IImdnReportAdaptor",
            "interfaces.network.adaptor.session.IMessageControlAdaptor",
            "interfaces.network.adaptor.session.ISessionControlAdaptor",
            "interfaces.network.adaptor.simio.ISimAdaptor",
            "interfaces.network.adaptor.sipdelegate.ISipDelegateAdaptor",
            "interfaces.network.adaptor.uce.IOptionsAdaptor",
            "interfaces.network.adaptor.uce.IPresenceAdaptor",
            "interfaces.profile.IRcsProfileManager", "interfaces.proxy.IRcsServiceProxy",
            "interfaces.registration.IOptionsServiceInitializer",
            "interfaces.registration.IRcsRegistration",
            "interfaces.registration.IRegistrarConnection", "interfaces.session.IOperatorManager",
            "interfaces.session.ISessionControlManager", "interfaces.session.ISessionHelper",
            "interfaces.session.ISessionIdManager",
            "interfaces.sipdelegate.ISipTransportConfiguration",
            "interfaces.uce.IUceConnectionManager", "maap.ChatBotList",
            "maap.DirectorySearchRequestThrottleHandler", "profile.RcsProfileFactory",
            "profile.SolutionMonitor", "registration.RcsNotification",
            "session.PendingMessageManager", "session.RetryMessageManager",
            "sipdelegate.SipTransportImpl", "uce.PublisherDefault", "uce.RcsCapaNotifier",
            "uce.RcsOptionsManager", "uce.RcsUceNotifyMatcher",
            "uce.ShannonRcsFeatureTelephonyProxy", "uce.Subscriber",
            "util.schedule.ScheduleManager"};

    /**
     * Drops what the program holds statically from an earlier test, whose Application is gone:
     * each test (Robolectric keeps the classes and their statics for the whole run) starts from
     * the same state as a process that has just started.
     */
    public static void reset() {
        // What the test set going (a modem's answer on its way and the program's handling of it
        // on the network adaptor's thread, which every test shares) ends in the test's own
        // process, not in the next one's.
        for (int round = 0; round < 3; round++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper == RcsNetworkAdaptor.getAdaptorThread().getLooper()
                        || "StandInModem".equals(looper.getThread().getName())) {
                    shadowOf(looper).idle();
                }
            }
        }
        // The MSRP sessions a test left open: each one's thread reads its socket until it is
        // closed, or waits for its network until interrupted, and what it reports as it ends
        // belongs to the test that opened it.
        List<Thread> sessions = new ArrayList<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof MsrpSession) {
                try {
                    ((MsrpSession) thread).close();
                } catch (ConcurrentModificationException e) {
                    // its own thread took a message in as it closed: the socket is closed already
                }
                thread.interrupt();
                sessions.add(thread);
            }
        }
        long deadline = System.currentTimeMillis() + 2000;
        for (Thread session : sessions) {
            try {
                session.join(Math.max(1, deadline - System.currentTimeMillis()));
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        for (String name : SINGLETONS) {
            Object instances = ReflectionHelpers.getStaticField(
                    forName("com.bravelin.rcsservice." + name), "sMe");
            synchronized (instances) {
                ((SparseArray<?>) instances).clear();
            }
        }
        RcsManager.sMe.clear();
        // the telephony proxy replays what it heard to each new listener; the default network's
        // callback is registered once per phone
        ReflectionHelpers.setStaticField(TelephonyProxy.class, "sMe", null);
        ReflectionHelpers.<Map<?, ?>>getField(DefaultNetworkConnectionObserver.getInstance(),
                "mDefaultNetworkCallbacks").clear();
        // a request whose reply was still on its way when the test ended would stay at the head
        // of the one request queue that every slot shares, and hold back the next test's
        synchronized (ReflectionHelpers.getStaticField(RcsNetworkAdaptor.class, "sCrpqObject")) {
            ReflectionHelpers.<List<?>>getStaticField(RcsNetworkAdaptor.class,
                    "mChatRequestPendingQueue").clear();
        }
        // session ids in use (the lowest free one is taken), HTTP transfers under way (a fourth
        // one waits), the GBA keys and the HTTP cookies got from earlier tests' servers
        ReflectionHelpers.<Set<?>>getStaticField(SessionIdManager.class, "mSessionIdSet").clear();
        ReflectionHelpers.setStaticField(FtHttp.class, "mTotalObjCount", 0);
        ReflectionHelpers.setStaticField(GbaContextCache.class, "sMe", null);
        ReflectionHelpers.<Map<?, ?>>getField(ReflectionHelpers.getField(CookieBox.getInstance(),
                "mTable"), "mTable").clear();
        // FileProvider keeps each authority's roots for the process, while each test has a data
        // directory of its own
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // the settings screen's preset of each slot, chosen by an earlier test
        ReflectionHelpers.<SparseArray<?>>getStaticField(forName(
                "com.bravelin.rcsservice.configuration.testfeature.SettingsManager"),
                "mSettingsItems").clear();
        // the services that the earlier process started or bound
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
    }

    private static Class<?> forName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets every looper of the process run what it has been given, as the device would. */
    public static void idle() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
    }

    private void answerBind(Class<? extends Service> service, Intent intent) {
        Service created = controller(new Intent(mApp, service)).get();
        shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(mApp, service), created.onBind(intent));
    }

    @SuppressWarnings("unchecked")
    private ServiceController<? extends Service> controller(Intent intent) {
        String name = intent.getComponent().getClassName();
        return mServices.computeIfAbsent(name, key -> {
            try {
                return Robolectric.buildService(
                        (Class<? extends Service>) Class.forName(key), intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
