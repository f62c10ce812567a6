package com.bravelin.rcsservice.deviceprovisioning;

import static java.util.stream.Collectors.toList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PersistableBundle;
import android.telephony.CarrierConfigManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.telephony.ims.ProvisioningManager;
import android.widget.EditText;

import com.bravelin.rcsservice.R;
import com.bravelin.rcsservice.ShannonRcsService;
import com.bravelin.rcsservice.configuration.ConfPath;
import com.bravelin.rcsservice.configuration.IConfPersistAccessible;
import com.bravelin.rcsservice.configuration.testfeature.SettingsUtil;
import com.bravelin.rcsservice.configuration.testfeature.settingsactivity.ActivityRcsSettings;
import com.bravelin.rcsservice.connection.msrp.MsrpSessionTest;
import com.bravelin.rcsservice.datamodels.types.settings.General;
import com.bravelin.rcsservice.interfaces.configuration.IConfPersistManager;
import com.bravelin.rcsservice.interfaces.deviceprovisioning.DeviceProvisioningManager;
import com.bravelin.rcsservice.util.schedule.PhoneIdBasedSchedule;
import com.bravelin.rcsservice.util.schedule.ScheduleManager;
import com.bravelin.rcsservice.util.telephony.TelephonyEvent;
import com.bravelin.rcsservice.util.telephony.TelephonyEventActionFactory;
import com.bravelin.rcsservice.util.telephony.TelephonyEventData;
import com.bravelin.rcsservice.util.telephony.TelephonyProxy;
import com.garvivan.services.rcs.maap.IChatBotService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import stubs.host.RcsHost;
import stubs.acs.AcsServer;
import stubs.acs.LoopbackHttpServer;
import stubs.acs.TestCertificate;
import stubs.bsf.BsfServer;
import stubs.chatbot.ChatbotDirectoryServer;
import stubs.modem.ConfigAnswers;
import stubs.modem.SimAuthAnswers;
import stubs.modem.StandInModem;

/**
 * Device provisioning through DeviceProvisioningService, bound as DeviceProvisioningManagerDefault
 * binds it, against the ACS stand-in on loopback: the SIM is loaded, the default data network
 * comes up and the carrier allows the ACS; the service then runs the profile's mechanism (the
 * GSMA ACS) and reports through the registered callback. The last tests start from the host, as a
 * tester does: the ACS's address typed on the settings screen, "Register" pressed.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceProvisioningServiceTest {
    private static final int SLOT = 0;
    private static final int SUB = 1;
    private static final long TIMEOUT_MS = 20000;

    /** What the registered ProvisioningStatusCallback heard, in order. */
    private final BlockingQueue<String> mEvents = new LinkedBlockingQueue<>();
    private final ProvisioningStatusCallback mCallback = new ProvisioningStatusCallback() {
        @Override
        public void onProvisioningReady() {
            mEvents.add("ready");
        }

        @Override
        public void onUserConsentReceived(byte[] msg) {
            mEvents.add("userConsent");
        }

        @Override
        public void onConfigurationReceived(byte[] msg) {
            mEvents.add("configuration:" + new String(msg, StandardCharsets.UTF_8));
        }

        @Override
        public void onProvisioned() {
            mEvents.add("provisioned");
        }

        @Override
        public void onUnprovisioned() {
            mEvents.add("unprovisioned");
        }

        @Override
        public void onFailed() {
            mEvents.add("failed");
        }

        @Override
        public void onHttpErrorResponseReceived(int status, String msg) {
            mEvents.add("http:" + status);
        }
    };

    private Context mContext;
    /** One key pair for the whole class, made at test time. */
    private static TestCertificate sCertificate;
    private static byte[] sCertificatePem;
    private final File mTrustedCertificate = new File("cert");
    private AcsServer mAcs;
    private StandInModem mModem;
    private DeviceProvisioningManager mManager;
    private Thread mNetworkAnnouncer;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        // stores, profiles and listeners of earlier tests hold their own application
        RcsHost.reset();
        if (sCertificate == null) {
            sCertificate = TestCertificate.create();
            File pem = File.createTempFile("standin", ".pem");
            sCertificate.exportCertificate(pem);
            sCertificatePem = Files.readAllBytes(pem.toPath());
            pem.delete();
        }
        // The client trusts, besides the platform's, the local certificate in the file "cert".
        Files.write(mTrustedCertificate.toPath(), sCertificatePem);
        mAcs = new AcsServer(sCertificate.getServerContext());
        mModem = StandInModem.install(new SimAuthAnswers(), new ConfigAnswers());

        PersistableBundle carrierConfig = new PersistableBundle();
        carrierConfig.putBoolean("use_acs_for_rcs_bool", true);
        shadowOf(mContext.getSystemService(CarrierConfigManager.class))
                .setConfigForSubId(SUB, carrierConfig);
    }

    @After
    public void tearDown() throws Exception {
        if (mNetworkAnnouncer != null) {
            mNetworkAnnouncer.interrupt();
        }
        mAcs.close();
        mModem.close();
        mTrustedCertificate.delete();
        RcsHost.reset();
    }

    /**
     * Lets the loopers' clock follow the time that passed, so delayed work comes due, and, as the
     * platform's alarm service does, fires the alarms whose (wall clock) time has come.
     */
    private static void pass(long millis) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
        ShadowAlarmManager alarms = shadowOf(
                RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.triggerAtTime <= System.currentTimeMillis()) {
                alarms.fireAlarm(alarm);
            }
        }
        RcsHost.idle();
    }

    /**
     * The service starts in its host with the SIM (its ISIM of the given home domain) loaded, the
     * data network is up, the carrier allows the ACS.
     */
    private void bringUp(String domain) {
        TelephonyEventActionFactory factory = new TelephonyEventActionFactory();
        new RcsHost(RuntimeEnvironment.getApplication()).setHomeDomain(domain).start();
        mManager = DeviceProvisioningManager.getInstance(mContext);
        assertTrue(mManager.isDeviceProvisioningServiceCreated());
        mManager.registerCallback(SLOT, mCallback);
        IConfPersistAccessible config = IConfPersistManager.getInstance(mContext, SLOT)
                .getAccessInterface();
        // The test features that the code reads first: the ACS on loopback, self-signed allowed
        config.setValue(SettingsUtil.buildTestFeatureConfPath(config,
                com.bravelin.rcsservice.datamodels.types.settings.DeviceProvisioning
                        .HTTP_SERVER_FQDN), mAcs.getAuthority() + "/");
        config.setValue(SettingsUtil.buildTestFeatureConfPath(config,
                General.ALLOW_ALL_HTTP_CERTIFICATES), Boolean.TRUE);
        TelephonyProxy.get().getNotifiable().notifyUserEquipmentEvent(
                factory.newDefaultDataEventAction(SLOT, true));
        TelephonyProxy.get().getNotifiable().notifyUserEquipmentEvent(
                factory.newCarrierConfigEventAction(mContext, SLOT, SUB));
        // the RCS messaging client tells who it is, which activates it
        mManager.overrideAutoConfigurationClient(SLOT, "StandinVendor", "1.0", "UP_2.4", "6.0");
    }

    /** A data SMS on the ACS's port, as the platform delivers it. */
    private void deliverDataSms(String body) {
        TelephonyProxy.get().getNotifiable().notifySmsEvent(() -> {
            TelephonyEvent event =
                    new TelephonyEvent("shannon.rcsservice.userequipment.sms.e_dataSmsReceived");
            TelephonyEventData data = new TelephonyEventData();
            data.putInteger("shannon.rcsservice.userequipment.ed_slotId", SLOT);
            data.putInteger("shannon.rcsservice.userequipment.sms.ed_totalPdus", 1);
            data.putString("shannon.rcsservice.userequipment.sms.ed_messageBody0", body);
            data.putByteArray("shannon.rcsservice.userequipment.sms.ed_userData0",
                    body.getBytes(StandardCharsets.US_ASCII));
            event.setData(data);
            return event;
        });
    }

    /** Waits for the event that starts with the prefix, skipping others; returns it. */
    private String await(String prefix) throws InterruptedException {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (System.currentTimeMillis() < end) {
            pass(50);
            String event = mEvents.poll(50, TimeUnit.MILLISECONDS);
            if (event != null && event.startsWith(prefix)) {
                return event;
            }
        }
        throw new AssertionError("no " + prefix + " within " + TIMEOUT_MS + " ms; requests: "
                + mAcs.getRequests());
    }

    private String stored(String characteristic, String parm) {
        return IConfPersistManager.getInstance(mContext, SLOT).getAccessInterface()
                .getStringValue(new ConfPath.Builder().append(characteristic).append(parm)
                        .build());
    }

    private static LoopbackHttpServer.Request last(List<LoopbackHttpServer.Request> requests) {
        return requests.get(requests.size() - 1);
    }

    @Test
    public void provisioningDocumentIsFetchedStoredAndHandedToTheCallbacks() throws Exception {
        mAcs.setVersion(5, 3600).setToken("t0k3n").putParm("APPLICATION/AppRef", "IMS-Settings");

        bringUp("ims.mnc001.mcc001.3gppnetwork.org");

        String configuration = await("configuration:");
        assertTrue(configuration, configuration.contains("t0k3n"));
        await("provisioned");
        assertEquals("5", stored("VERS", "version"));
        assertEquals("3600", stored("VERS", "validity"));
        assertEquals("t0k3n", stored("TOKEN", "token"));
        // the http step, then the https request with the client's parameters and the cookie
        List<LoopbackHttpServer.Request> requests = mAcs.getRequests();
        assertTrue(requests.toString(), !requests.get(0).secure);
        LoopbackHttpServer.Request request = last(requests);
        assertTrue(request.secure);
        assertEquals(RcsHost.IMSI, request.query.get("IMSI"));
        assertEquals("0", request.query.get("vers"));
        assertNotNull(request.header("Cookie"));
    }

    @Test
    public void otpOn511ArrivesByDataSms() throws Exception {
        mAcs.requireOtp(this::deliverDataSms);

        bringUp("ims.mnc001.mcc001.3gppnetwork.org");

        await("provisioned");
        LoopbackHttpServer.Request request = last(mAcs.getRequests());
        assertEquals(mAcs.getOtp(), request.query.get("OTP"));
        assertEquals(RcsHost.MSISDN, request.query.get("msisdn"));
    }

    @Test
    public void wrongOtpIsAskedAgainAndTheRightOneProvisions() throws Exception {
        mAcs.requireOtp(otp -> deliverDataSms("000000".equals(otp) ? "111111" : "000000"));

        bringUp("ims.mnc001.mcc001.3gppnetwork.org");

        // the server refuses the wrong OTP: the user is asked for it
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        EditText input = null;
        AlertDialog dialog = null;
        while (input == null && System.currentTimeMillis() < end) {
            pass(50);
            dialog = ShadowAlertDialog.getLatestAlertDialog();
            // shown on the service's thread: wait until its input is there
            input = dialog == null ? null : dialog.findViewById(R.id.input_editview);
        }
        assertNotNull("no OTP dialog; requests: " + mAcs.getRequests(), input);
        input.setText(mAcs.getOtp());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        await("provisioned");
        assertEquals(mAcs.getOtp(), last(mAcs.getRequests()).query.get("OTP"));
    }

    @Test
    public void gbaAuthenticatesWithTheBsfAndTheSimAnswer() throws Exception {
        try (BsfServer bsf = new BsfServer(sCertificate.getServerContext())) {
            mAcs.requireGba(bsf);

            // The BSF is "bsf." + the home domain: here a domain that puts it on loopback
            bringUp("standin@" + bsf.getAuthority());

            await("provisioned");
            // bootstrapped: challenged, then answered with RES
            assertEquals(2, bsf.getRequests().size());
            String authorization = last(mAcs.getRequests()).header("Authorization");
            assertTrue(authorization, authorization.contains("@"));
        }
    }

    @Test
    public void retryAfter503() throws Exception {
        mAcs.setUnavailable(1, 1);

        bringUp("ims.mnc001.mcc001.3gppnetwork.org");

        await("provisioned");
        // the request with the client's parameters: refused once, sent again after Retry-After
        long requests = mAcs.getRequests().stream().filter(r -> r.query.containsKey("vers"))
                .count();
        assertEquals(2, requests);
    }

    @Test
    public void redirectIsFollowed() throws Exception {
        try (AcsServer other = new AcsServer(sCertificate.getServerContext())) {
            other.setVersion(7, 3600);
            // to https: the HTTP stack follows no redirect that changes the protocol, the client does
            mAcs.setRedirect("https://" + other.getAuthority() + "/");

            bringUp("ims.mnc001.mcc001.3gppnetwork.org");

            await("provisioned");
            assertEquals("7", stored("VERS", "version"));
            assertTrue(other.getRequests().size() >= 2);
        }
    }

    @Test
    public void newVersionReplacesTheOldAndVersionZeroUnprovisions() throws Exception {
        mAcs.setVersion(1, 3600).setToken("first");
        bringUp("ims.mnc001.mcc001.3gppnetwork.org");
        await("provisioned");

        mAcs.setVersion(2, 3600).setToken("second");
        mManager.requestForced(SLOT);
        await("provisioned");
        assertEquals("2", stored("VERS", "version"));
        assertEquals("second", stored("TOKEN", "token"));
        // the client told the server the version and token it had
        LoopbackHttpServer.Request request = last(mAcs.getRequests());
        assertEquals("1", request.query.get("vers"));
        assertEquals("first", request.query.get("token"));

        // version 0: RCS reverted to its default configuration for now
        mAcs.setVersion(0, 0);
        mManager.requestForced(SLOT);
        await("unprovisioned");
    }

    @Test
    public void forcedProvisioningIsRefusedToACallerWithoutThePermission() {
        bringUp("ims.mnc001.mcc001.3gppnetwork.org");

        shadowOf(RuntimeEnvironment.getApplication())
                .denyPermissions("android.permission.READ_PRIVILEGED_PHONE_STATE");
        assertThrows(SecurityException.class, () -> mManager.requestForced(SLOT));
    }

    /**
     * The device as it starts (stubs.host.RcsHost), on the Wi-Fi network, the carrier allowing
     * the ACS; returns the service.
     */
    private ShannonRcsService startFromTheHost() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShannonRcsService service = new RcsHost(app).start();
        mNetworkAnnouncer = MsrpSessionTest.announceWifiOnLoopback(app);
        return service;
    }

    /**
     * As a tester sets the running service up: the ACS's address typed on the settings screen's
     * Device provisioning page and saved, then "Register" pressed, which tells the service who the
     * RCS client is; returns once the RCS client is told that the device is provisioned.
     */
    public static void registerOnTheSettingsScreen(AcsServer acs) throws InterruptedException {
        ReflectionHelpers.setStaticField(Build.class, "TYPE", "userdebug");
        ActivityRcsSettings settings =
                Robolectric.buildActivity(ActivityRcsSettings.class).setup().get();
        settings.findViewById(R.id.btn_device_provisioning).performClick();
        RcsHost.idle();
        ((EditText) settings.findViewById(R.id.editText_HttpFqdn))
                .setText(acs.getAuthority() + "/");
        settings.findViewById(R.id.btn_al_save).performClick();
        settings.findViewById(R.id.button_register).performClick();
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .noneMatch(intent -> "PROVISIONED".equals(intent.getStringExtra(
                        "com.garvivan.services.rcs.ext.extra.PROVISIONING_STATE")))) {
            assertTrue("not provisioned; requests: " + acs.getRequests(),
                    System.currentTimeMillis() < end);
            pass(50);
            Thread.sleep(20);
        }
    }

    @Test
    public void registerGivesTheAcsTheClientsIdentityInItsOwnFields() throws Exception {
        startFromTheHost();

        registerOnTheSettingsScreen(mAcs);

        // as the settings screen names them: version 6.0, client UP_1.0, vendor Goog, its model
        LoopbackHttpServer.Request request = last(mAcs.getRequests());
        assertEquals("6.0", request.query.get("rcs_version"));
        assertEquals("UP_1.0", request.query.get("rcs_profile"));
        assertEquals("Goog", request.query.get("client_vendor"));
        assertEquals("RCSAndrd-6.0", request.query.get("client_version"));
    }

    /** A card of an operator that default_rcs_profiles.xml doesn't list: PLMN 001 02. */
    @Implements(SubscriptionInfo.class)
    public static class ShadowUnlistedOperatorCard {
        @Implementation
        protected String getMncString() {
            return "02";
        }
    }

    @Test
    @Config(shadows = ShadowUnlistedOperatorCard.class)
    public void simOfAnUnlistedPlmnRunsOnTheDefaultProfile() throws Exception {
        startFromTheHost();

        registerOnTheSettingsScreen(mAcs);

        // the default profile's mechanism, the ACS, was asked for this card's configuration
        assertTrue(mAcs.getRequests().stream()
                .anyMatch(request -> RcsHost.IMSI.equals(request.query.get("IMSI"))));
    }

    /** The platform's provisioning store of a subscription: records who listens to its changes. */
    @Implements(ProvisioningManager.class)
    public static class ShadowListenedProvisioningManager {
        static final List<Integer> sListenedSubIds = new CopyOnWriteArrayList<>();
        @RealObject private ProvisioningManager mReal;

        @Implementation
        protected void registerProvisioningChangedCallback(Executor executor,
                ProvisioningManager.Callback callback) {
            sListenedSubIds.add(ReflectionHelpers.getField(mReal, "mSubId"));
        }
    }

    /**
     * A two-slot device whose second SIM (subscription 2) is loaded after the start: each slot
     * listens to the platform's provisioning changes of its own subscription.
     */
    @Test
    @Config(shadows = ShadowListenedProvisioningManager.class)
    public void eachSlotListensToThePlatformProvisioningOfItsOwnSubscription() throws Exception {
        ShadowListenedProvisioningManager.sListenedSubIds.clear();
        Application app = RuntimeEnvironment.getApplication();
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setActiveModemCount(2);
        startFromTheHost();
        TelephonyManager second = ReflectionHelpers.callConstructor(TelephonyManager.class,
                ReflectionHelpers.ClassParameter.from(Context.class, app));
        shadowOf(second).setSubscriberId("001010987654321");
        shadowOf(telephony).setTelephonyManagerForSubscriptionId(2, second);
        shadowOf(telephony).setSimState(1, TelephonyManager.SIM_STATE_LOADED);
        SubscriptionManager subscriptions = app.getSystemService(SubscriptionManager.class);
        shadowOf(subscriptions).setActiveSubscriptionInfos(
                subscriptions.getActiveSubscriptionInfo(SUB),
                ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(2)
                        .setSimSlotIndex(1).setMcc(RcsHost.MCC).setMnc(RcsHost.MNC)
                        .buildSubscriptionInfo());

        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!ShadowListenedProvisioningManager.sListenedSubIds.contains(2)) {
            assertTrue("listened: " + ShadowListenedProvisioningManager.sListenedSubIds,
                    System.currentTimeMillis() < end);
            pass(50);
            Thread.sleep(20);
        }
        assertTrue(ShadowListenedProvisioningManager.sListenedSubIds.contains(SUB));
    }

    /**
     * A task scheduled through the schedule manager of slot 1 (as a slot's publish is put off
     * after a bad event), with the service running: its onTime runs when its alarm goes off.
     */
    @Test
    public void taskScheduledForTheSecondSlotRunsWhenItsAlarmFires() throws Exception {
        startFromTheHost();
        List<String> runs = new CopyOnWriteArrayList<>();
        ScheduleManager.getInstance(mContext, 1).schedule(new Date(),
                new PhoneIdBasedSchedule(1, "publish") {
                    @Override
                    public void onTime() {
                        runs.add(getId());
                    }
                });

        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (runs.isEmpty()) {
            assertTrue("the task did not run", System.currentTimeMillis() < end);
            pass(50);
        }
        assertEquals(List.of("1_publish"), runs);
    }

    @Test
    public void acsDocumentProvisionsTheChatbotDirectoryAndBotInfoServer() throws Exception {
        try (ChatbotDirectoryServer bots = new ChatbotDirectoryServer()) {
            bots.addBot("sip:pizza@botplatform.example.org", "Pizza", "+15550201", "Pizza");
            bots.addBot("sip:taxi@botplatform.example.org", "Taxi", "+15550202", "Taxi");
            // the RCS application's MaaP parameters
            mAcs.putParm("APPLICATION/AppID", "ap2002")
                    .putParm("APPLICATION/Messaging/Chatbot/ChatbotDirectory",
                            bots.getDirectoryUrl())
                    .putParm("APPLICATION/Messaging/Chatbot/BotinfoFQDNRoot",
                            bots.getBotInfoUrl());
            ShannonRcsService service = startFromTheHost();
            registerOnTheSettingsScreen(mAcs);
            IChatBotService chatbots = IChatBotService.Stub.asInterface(
                    service.onBind(new Intent(IChatBotService.class.getName())));

            chatbots.triggerChatbotDirectorySearch(null, 0, 10);
            chatbots.retrieveChatBotInfo("sip:pizza@botplatform.example.org");
            chatbots.retrieveChatBotInfo("sip:taxi@botplatform.example.org");

            List<String> paths = List.of(ChatbotDirectoryServer.BOT_PATH,
                    ChatbotDirectoryServer.BOT_PATH, ChatbotDirectoryServer.DIRECTORY_PATH);
            long end = System.currentTimeMillis() + TIMEOUT_MS;
            while (!paths.equals(bots.getRequests().stream().map(request -> request.path)
                    .filter(paths::contains).sorted().collect(toList()))) {
                assertTrue("requests: " + bots.getRequests(), System.currentTimeMillis() < end);
                pass(50);
                Thread.sleep(20);
            }
        }
    }
}
