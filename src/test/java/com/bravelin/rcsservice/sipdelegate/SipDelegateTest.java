package com.bravelin.rcsservice.sipdelegate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.PersistableBundle;
import android.telephony.CarrierConfigManager;
import android.telephony.ims.DelegateMessageCallback;
import android.telephony.ims.DelegateRegistrationState;
import android.telephony.ims.DelegateRequest;
import android.telephony.ims.DelegateStateCallback;
import android.telephony.ims.FeatureTagState;
import android.telephony.ims.SipDelegateConfiguration;
import android.telephony.ims.SipDelegateImsConfiguration;
import android.telephony.ims.SipMessage;
import android.telephony.ims.stub.SipDelegate;
import android.telephony.ims.stub.SipTransportImplBase;

import com.bravelin.rcsservice.configuration.IConfPersistAccessible;
import com.bravelin.rcsservice.configuration.testfeature.SettingsUtil;
import com.bravelin.rcsservice.connection.msrp.MsrpSessionTest;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RegisterReqType;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;
import com.bravelin.rcsservice.datamodels.types.settings.FakeCapab;
import com.bravelin.rcsservice.deviceprovisioning.DeviceProvisioningServiceTest;
import com.bravelin.rcsservice.interfaces.configuration.IConfPersistManager;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.registration.RegistrationTest;
import com.bravelin.rcsservice.registration.ShannonRcsServiceProxy;
import com.bravelin.rcsservice.util.telephony.TelephonyEvent;
import com.bravelin.rcsservice.util.telephony.TelephonyEventActionFactory;
import com.bravelin.rcsservice.util.telephony.TelephonyEventData;
import com.bravelin.rcsservice.util.telephony.TelephonyProxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import stubs.acs.AcsServer;
import stubs.acs.TestCertificate;
import stubs.host.RcsHost;
import stubs.host.ShadowSimCard;
import stubs.modem.ModemRequest;
import stubs.modem.SipDelegateAnswers;
import stubs.modem.StandInModem;

/**
 * Android's SIP delegate through the ImsService's SIP transport: created, sending a message that
 * the modem acknowledges, receiving the network's answer, destroyed.
 */
@RunWith(RobolectricTestRunner.class)
public class SipDelegateTest {
    private static final int SUB = 1;
    private static final String CHAT_TAG =
            "+g.3gpp.icsi-ref=\"urn%3Aurn-7%3A3gpp-service.ims.icsi.oma.cpm.session\"";

    private Application mApp;
    private StandInModem mModem;

    /** What Android's SIP delegate sees of its delegate. */
    private static class Delegate implements DelegateStateCallback, DelegateMessageCallback {
        volatile SipDelegate mDelegate;
        volatile Set<FeatureTagState> mDenied;
        volatile int mDestroyReason = -1;
        volatile Set<String> mRegisteredTags = Collections.emptySet();
        volatile SipDelegateConfiguration mConfiguration;
        final List<String> mSent = Collections.synchronizedList(new ArrayList<>());
        final List<SipMessage> mReceived = Collections.synchronizedList(new ArrayList<>());
        final List<Integer> mFailures = Collections.synchronizedList(new ArrayList<>());

        @Override
        public void onCreated(SipDelegate delegate, Set<FeatureTagState> deniedTags) {
            mDenied = deniedTags;
            mDelegate = delegate;
        }

        @Override
        public void onFeatureTagRegistrationChanged(DelegateRegistrationState registrationState) {
            mRegisteredTags = registrationState.getRegisteredFeatureTags();
        }

        @Override
        @Deprecated
        public void onImsConfigurationChanged(SipDelegateImsConfiguration config) {
        }

        @Override
        public void onConfigurationChanged(SipDelegateConfiguration config) {
            mConfiguration = config;
        }

        @Override
        public void onDestroyed(int reasonCode) {
            mDestroyReason = reasonCode;
        }

        @Override
        public void onMessageReceived(SipMessage message) {
            mReceived.add(message);
        }

        @Override
        public void onMessageSent(String viaTransactionId) {
            mSent.add(viaTransactionId);
        }

        @Override
        public void onMessageSendFailure(String viaTransactionId, int reason) {
            mFailures.add(reason);
        }
    }

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mModem = StandInModem.install(
                new SipDelegateAnswers(RegistrationTest.PUBLIC_USER_IDENTITY));
        RegistrationTest.startService(mApp);
    }

    @After
    public void tearDown() {
        mModem.close();
        RcsHost.reset();
    }

    /** Android's telephony binds the ImsService, as it does for the SIP transport. */
    private static ShannonRcsServiceProxy imsService() {
        return Robolectric.buildService(ShannonRcsServiceProxy.class).create().get();
    }

    private static TelephonyEvent simEvent(String state) {
        TelephonyEvent event = new TelephonyEvent(TelephonyEvent.Sim.EVENT_SIM_STATE_CHANGED);
        TelephonyEventData data = new TelephonyEventData();
        data.putInteger("shannon.rcsservice.userequipment.ed_slotId", 0);
        data.putInteger("shannon.rcsservice.userequipment.sim.ed.subscriptionId", SUB);
        data.putString("shannon.rcsservice.userequipment.sim.ed_simState", state);
        data.putString("shannon.rcsservice.userequipment.sim.ed_mcc", "001");
        data.putString("shannon.rcsservice.userequipment.sim.ed_mnc", "01");
        data.putString("shannon.rcsservice.userequipment.sim.ed_imsi", "001010123456789");
        data.putString("shannon.rcsservice.userequipment.sim.ed_impi",
                "001010123456789@ims.example.org");
        data.putStringArray("shannon.rcsservice.userequipment.sim.ed_impus",
                new String[]{RegistrationTest.PUBLIC_USER_IDENTITY});
        data.putString("shannon.rcsservice.userequipment.sim.ed_msisdn", "+15550100");
        data.putString("shannon.rcsservice.userequipment.sim.ed_domain", "ims.example.org");
        event.setData(data);
        return event;
    }

    /**
     * The SIM is loaded, and the settings' fake capabilities grant chat, which the SIP delegate's
     * provisioning then authorizes.
     */
    private void loadSimWithChat() {
        for (String state : new String[]{"READY", "LOADED"}) {
            TelephonyProxy.get().getNotifiable().notifySimEvent(() -> simEvent(state));
        }
        RegistrationTest.runUntil(
                () -> IRcsProfileManager.getInstance(mApp, 0).getProfileOrNull() != null);
        IConfPersistAccessible config =
                IConfPersistManager.getInstance(mApp, 0).getAccessInterface();
        config.setValue(SettingsUtil.buildTestFeatureConfPath(config,
                FakeCapab.IS_USING_FAKE_CAPAB), Boolean.TRUE);
        config.setValue(SettingsUtil.buildTestFeatureConfPath(config, FakeCapab.CHAT),
                Boolean.TRUE);
    }

    private static Delegate createDelegate(SipTransportImplBase transport) {
        Delegate delegate = new Delegate();
        transport.createSipDelegate(SUB, new DelegateRequest(Collections.singleton(CHAT_TAG)),
                delegate, delegate);
        RegistrationTest.runUntil(() -> delegate.mDelegate != null);
        return delegate;
    }

    /** Android asks for the delegate's feature tags to be registered; the IMS app does so. */
    private static void registerFeatureTags(ShannonRcsServiceProxy imsService,
            Delegate delegate) {
        imsService.getRegistrationForSubscription(0, SUB).updateSipDelegateRegistration();
        RegistrationTest.runUntil(() -> delegate.mRegisteredTags.contains(CHAT_TAG));
    }

    private static SipMessage invite(String callId, String branch, String featureTag) {
        return new SipMessage("INVITE sip:+15550101@ims.example.org SIP/2.0\r\n",
                "Via: SIP/2.0/TCP 127.0.0.1:5060;branch=" + branch + "\r\n"
                        + "From: <" + RegistrationTest.PUBLIC_USER_IDENTITY + ">;tag=a1\r\n"
                        + "To: <sip:+15550101@ims.example.org>\r\n"
                        + "Call-ID: " + callId + "\r\n"
                        + "CSeq: 1 INVITE\r\n"
                        + "Accept-Contact: *;" + featureTag + "\r\n",
                "hello".getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void delegateSendsReceivesAndIsDestroyed() {
        loadSimWithChat();
        ShannonRcsServiceProxy imsService = imsService();
        SipTransportImplBase transport = imsService.getSipTransport(0);
        RegistrationTest.registerImsApp(mApp);

        Delegate delegate = createDelegate(transport);
        assertTrue(delegate.mDenied.isEmpty());
        registerFeatureTags(imsService, delegate);

        delegate.mDelegate.sendMessage(invite("call-1", "z9hG4bK1", CHAT_TAG), 0);
        RegistrationTest.runUntil(() -> !delegate.mReceived.isEmpty());
        assertEquals(List.of("z9hG4bK1"), delegate.mSent);
        SipMessage answer = delegate.mReceived.get(0);
        assertEquals("SIP/2.0 200 OK\r\n", answer.getStartLine());
        assertEquals("call-1", answer.getCallIdParameter());
        delegate.mDelegate.notifyMessageReceived("z9hG4bK1");

        transport.destroySipDelegate(delegate.mDelegate, 0);
        RegistrationTest.runUntil(() -> delegate.mDestroyReason == 0);
    }

    @Test
    public void messageIsRefusedUnregisteredAndForAnotherFeatureTag() {
        loadSimWithChat();
        ShannonRcsServiceProxy imsService = imsService();
        Delegate delegate = createDelegate(imsService.getSipTransport(0));

        // 9: not registered
        delegate.mDelegate.sendMessage(invite("call-2", "z9hG4bK2", CHAT_TAG), 0);
        RegistrationTest.registerImsApp(mApp);
        registerFeatureTags(imsService, delegate);
        // 7: a new dialog for a feature tag that the delegate doesn't hold
        delegate.mDelegate.sendMessage(invite("call-3", "z9hG4bK3",
                "+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gpp-application.ims.iari.rcs.fthttp\""), 0);

        assertEquals(List.of(9, 7), delegate.mFailures);
        assertTrue(delegate.mSent.isEmpty());
    }

    @Test
    public void fullNetworkRegistrationReregistersAndConfiguresTheDelegate()
            throws InterruptedException {
        // The carrier wants single registration, with RCS over the IMS registration.
        PersistableBundle carrierConfig = new PersistableBundle();
        carrierConfig.putBoolean("ims.ims_single_registration_required_bool", true);
        carrierConfig.putBoolean("use_rcs_sip_options_bool", true);
        shadowOf(mApp.getSystemService(CarrierConfigManager.class))
                .setConfigForSubId(SUB, carrierConfig);
        TelephonyProxy.get().getNotifiable().notifyUserEquipmentEvent(
                new TelephonyEventActionFactory().newCarrierConfigEventAction(mApp, 0, SUB));
        ShannonRcsServiceProxy imsService = imsService();
        Delegate delegate = createDelegate(imsService.getSipTransport(0));

        imsService.getRegistrationForSubscription(0, SUB)
                .triggerFullNetworkRegistration(403, "Forbidden");
        RegistrationTest.runUntil(() -> delegate.mConfiguration != null);

        ModemRequest request;
        do {
            request = mModem.takeRequest(0);
            assertNotNull(request);
        } while (request.rilcMsgId != RilMessageId.RILC_REQ_AIMS_REGISTER_IND.getCode());
        ByteBuffer body = request.body();
        assertEquals(RegisterReqType.REREGISTER.getValue(), body.get());
        assertEquals(403, body.getShort());
        assertEquals("Forbidden", ModemRequest.str16(body));
        // The modem's configuration after registering
        assertEquals(1, delegate.mConfiguration.getVersion());
        assertEquals(RegistrationTest.PUBLIC_USER_IDENTITY,
                delegate.mConfiguration.getPublicUserIdentifier());
    }

    @Test
    @Config(shadows = ShadowSimCard.class)
    public void provisionedChatAuthorisationRegistersTheChatTag() throws Exception {
        TestCertificate certificate = TestCertificate.create();
        // the client trusts the ACS's certificate, in the file "cert"
        File trusted = new File("cert");
        certificate.exportCertificate(trusted);
        PersistableBundle carrierConfig = new PersistableBundle();
        carrierConfig.putBoolean("use_acs_for_rcs_bool", true);
        shadowOf(mApp.getSystemService(CarrierConfigManager.class))
                .setConfigForSubId(SUB, carrierConfig);
        RcsHost.reset();
        new RcsHost(mApp).start();
        Thread network = MsrpSessionTest.announceWifiOnLoopback(mApp);
        try (AcsServer acs = new AcsServer(certificate.getServerContext())) {
            acs.putParm("APPLICATION/AppID", "ap2002")
                    .putParm("APPLICATION/SERVICES/ChatAuth", "1");
            DeviceProvisioningServiceTest.registerOnTheSettingsScreen(acs);

            ShannonRcsServiceProxy imsService = imsService();
            Delegate delegate = createDelegate(imsService.getSipTransport(0));
            assertTrue(delegate.mDenied.isEmpty());
            RegistrationTest.registerImsApp(mApp);
            registerFeatureTags(imsService, delegate);
        } finally {
            network.interrupt();
            trusted.delete();
        }
    }
}
