package com.bravelin.rcsservice.sipdelegate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.PersistableBundle;
import android.os.RemoteException;
import android.telephony.CarrierConfigManager;
import android.telephony.ims.DelegateRegistrationState;
import android.telephony.ims.DelegateRequest;
import android.telephony.ims.FeatureTagState;
import android.telephony.ims.SipDelegateConfiguration;
import android.telephony.ims.SipDelegateImsConfiguration;
import android.telephony.ims.SipMessage;
import android.telephony.ims.aidl.ISipDelegate;
import android.telephony.ims.aidl.ISipDelegateMessageCallback;
import android.telephony.ims.aidl.ISipDelegateStateCallback;
import android.telephony.ims.aidl.ISipTransport;

import com.bravelin.rcsservice.configuration.IConfPersistAccessible;
import com.bravelin.rcsservice.configuration.testfeature.SettingsUtil;
import com.bravelin.rcsservice.connection.msrp.MsrpSessionTest;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RegisterReqType;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;
import com.bravelin.rcsservice.datamodels.types.settings.FakeCapab;
import com.bravelin.rcsservice.deviceprovisioning.DeviceProvisioningServiceTest;
import com.bravelin.rcsservice.interfaces.configuration.IConfPersistManager;
import com.bravelin.rcsservice.registration.RegistrationTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
import stubs.modem.ModemRequest;
import stubs.modem.SipDelegateAnswers;
import stubs.modem.StandInModem;

/**
 * Android's SIP delegate through the SIP transport of the ImsService that telephony bound (the
 * carrier wanting single registration, with RCS over it): created, configured by the modem once
 * registered, sending a message that the modem acknowledges, receiving the network's answer,
 * destroyed.
 */
@RunWith(RobolectricTestRunner.class)
public class SipDelegateTest {
    /**
     * The subscription every delegate is created, configured and registered for; the carrier
     * config in start is set for the same id.
     */
    private static final int SUB = RcsHost.SUBSCRIPTION_ID;
    /**
     * The only feature tag the delegates ask for; registerFeatureTags waits for it in the
     * registered set, and invite can put it in its Accept-Contact header so a message matches the
     * delegate's tag.
     */
    private static final String CHAT_TAG =
            "+g.3gpp.icsi-ref=\"urn%3Aurn-7%3A3gpp-service.ims.icsi.oma.cpm.session\"";

    private Application mApp;
    private StandInModem mModem;
    private RcsHost mHost;
    /**
     * Set in start and replaced each time start runs, from the ImsService of the host started
     * then.
     */
    private ISipTransport mTransport;

    /** What Android's SIP delegate, in telephony's process, hears of its delegate. */
    private static class Delegate {
        /**
         * Null until onCreated; createDelegate polls it, and onCreated writes mDenied before this
         * field, so mDenied is readable once this is non-null.
         */
        volatile ISipDelegate mDelegate;
        volatile List<FeatureTagState> mDenied;
        /**
         * Stays -1 while the delegate lives; tests wait for 0, the reason they pass to
         * destroySipDelegate.
         */
        volatile int mDestroyReason = -1;
        /**
         * Empty until the first registration state arrives, so contains(CHAT_TAG) is false until
         * the tag is registered.
         */
        volatile Set<String> mRegisteredTags = Collections.emptySet();
        /**
         * Null until the modem's SIP configuration arrives after registration; its version goes
         * with each sendMessage.
         */
        volatile SipDelegateConfiguration mConfiguration;
        /**
         * Via branch ids the delegate reported as sent, in arrival order; tests compare them with
         * the branch given to invite.
         */
        final List<String> mSent = Collections.synchronizedList(new ArrayList<>());
        final List<SipMessage> mReceived = Collections.synchronizedList(new ArrayList<>());
        /**
         * Reason codes of refused sends in arrival order, so a test can assert a sequence such as
         * 9 then 7.
         */
        final List<Integer> mFailures = Collections.synchronizedList(new ArrayList<>());

        final ISipDelegateStateCallback.Stub mState = new ISipDelegateStateCallback.Stub() {
            @Override
            public void onCreated(ISipDelegate delegate, List<FeatureTagState> deniedTags) {
                mDenied = deniedTags;
                mDelegate = delegate;
            }

            @Override
            public void onFeatureTagRegistrationChanged(DelegateRegistrationState state) {
                mRegisteredTags = state.getRegisteredFeatureTags();
            }

            // Left empty: the tests read only the SipDelegateConfiguration form.
            @Override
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
        };

        final ISipDelegateMessageCallback.Stub mMessages = new ISipDelegateMessageCallback.Stub() {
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
        };
    }

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // The modem answers SIP delegate requests for the registration tests' public user
        // identity, which the full network registration test then finds in the delegate's
        // configuration.
        mModem = StandInModem.install(
                new SipDelegateAnswers(RegistrationTest.PUBLIC_USER_IDENTITY));
        // An empty bundle, so the carrier config holds only the two settings start adds.
        start(new PersistableBundle());
    }

    /**
     * The host starts with the carrier wanting single registration, with RCS over the IMS
     * registration, besides what the given carrier config holds; Android's telephony takes the
     * SIP transport of the ImsService it bound.
     */
    private void start(PersistableBundle carrierConfig) {
        // Put into the caller's bundle before it goes to the shadowed CarrierConfigManager, so the
        // host reads these values when it starts.
        carrierConfig.putBoolean("ims.ims_single_registration_required_bool", true);
        carrierConfig.putBoolean("use_rcs_sip_options_bool", true);
        shadowOf(mApp.getSystemService(CarrierConfigManager.class))
                .setConfigForSubId(SUB, carrierConfig);
        // Drops any host started before, so a second start gets a fresh host reading the new
        // config.
        RcsHost.reset();
        mHost = new RcsHost(mApp);
        mHost.start();
        // Taken on telephony's side, as telephony binds it, for slot 0.
        mTransport = RcsHost.telephony(() -> mHost.getImsService().getSipTransport(0));
    }

    @After
    public void tearDown() {
        mModem.close();
        RcsHost.reset();
    }

    /**
     * The host's SIM is loaded, and the settings' fake capabilities grant chat, which the SIP
     * delegate's provisioning then authorizes.
     */
    private void loadSimWithChat() {
        // The same SIM loading as the MSRP tests, followed by the fake-capability switch and the
        // chat flag in the settings.
        MsrpSessionTest.loadSim();
        IConfPersistAccessible config =
                IConfPersistManager.getInstance(mApp, 0).getAccessInterface();
        config.setValue(SettingsUtil.buildTestFeatureConfPath(config,
                FakeCapab.IS_USING_FAKE_CAPAB), Boolean.TRUE);
        config.setValue(SettingsUtil.buildTestFeatureConfPath(config, FakeCapab.CHAT),
                Boolean.TRUE);
    }

    private Delegate createDelegate() throws RemoteException {
        Delegate delegate = new Delegate();
        // Asks for the chat tag alone; the new Delegate's state and message stubs receive every
        // later callback.
        mTransport.createSipDelegate(SUB, new DelegateRequest(Collections.singleton(CHAT_TAG)),
                delegate.mState, delegate.mMessages);
        // Creation answers asynchronously, so this waits for onCreated before any caller reads
        // mDenied or mDelegate.
        RegistrationTest.runUntil(() -> delegate.mDelegate != null);
        return delegate;
    }

    /** Android asks for the delegate's feature tags to be registered; the IMS app does so. */
    private void registerFeatureTags(Delegate delegate) {
        RcsHost.telephony(() -> {
            // Run on telephony's side for the registration of slot 0 and SUB.
            mHost.getImsService().getRegistration(0, SUB).triggerUpdateSipDelegateRegistration();
            return null;
        });
        // The update is asynchronous; the wait ends once onFeatureTagRegistrationChanged lists the
        // chat tag.
        RegistrationTest.runUntil(() -> delegate.mRegisteredTags.contains(CHAT_TAG));
    }

    /**
     * Builds an INVITE whose Via branch is the transaction id the delegate reports in
     * onMessageSent, whose Call-ID comes back in the network's answer, and whose Accept-Contact
     * names the feature tag; invite("call-1", "z9hG4bK1", CHAT_TAG) is acknowledged as "z9hG4bK1".
     */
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
    public void delegateIsConfiguredOnceRegisteredSendsReceivesAndIsDestroyed()
            throws RemoteException {
        loadSimWithChat();
        Delegate delegate = createDelegate();
        // An empty denied list means the chat tag was granted, which relies on loadSimWithChat
        // running before creation.
        assertTrue(delegate.mDenied.isEmpty());

        // The delegate exists before the registration, so its configuration can only arrive after
        // this call.
        RegistrationTest.registerImsApp(mApp);
        // the modem's SIP configuration of the registration
        RegistrationTest.runUntil(() -> delegate.mConfiguration != null);
        assertEquals(RcsHost.IMPU, delegate.mConfiguration.getPublicUserIdentifier());
        assertEquals(RcsHost.HOME_DOMAIN, delegate.mConfiguration.getHomeDomain());
        registerFeatureTags(delegate);

        // Sent with the configuration version just received.
        delegate.mDelegate.sendMessage(invite("call-1", "z9hG4bK1", CHAT_TAG),
                delegate.mConfiguration.getVersion());
        // Only the network's answer is awaited; the next assertion expects the send
        // acknowledgement to have arrived before it.
        RegistrationTest.runUntil(() -> !delegate.mReceived.isEmpty());
        assertEquals(List.of("z9hG4bK1"), delegate.mSent);
        SipMessage answer = delegate.mReceived.get(0);
        assertEquals("SIP/2.0 200 OK\r\n", answer.getStartLine());
        assertEquals("call-1", answer.getCallIdParameter());
        // Acknowledges the answer by its Via branch.
        delegate.mDelegate.notifyMessageReceived("z9hG4bK1");

        // Reason 0 is passed, and onDestroyed must report the same value for the wait below to
        // end.
        mTransport.destroySipDelegate(delegate.mDelegate, 0);
        RegistrationTest.runUntil(() -> delegate.mDestroyReason == 0);
    }

    @Test
    public void delegateCreatedForRegisteredTagsGetsTheLatestConfiguration()
            throws RemoteException {
        loadSimWithChat();
        RegistrationTest.registerImsApp(mApp);
        // Unlike the first test, the app registers before the delegate exists.
        Delegate first = createDelegate();
        registerFeatureTags(first);
        RegistrationTest.runUntil(() -> first.mConfiguration != null);
        // The app's delegate goes, its tag stays registered; the app creates its delegate again.
        mTransport.destroySipDelegate(first.mDelegate, 0);
        // Waiting for onDestroyed makes the second delegate be created only once the first is
        // gone.
        RegistrationTest.runUntil(() -> first.mDestroyReason == 0);
        Delegate delegate = createDelegate();
        registerFeatureTags(delegate);

        // no new registration: the configuration is the one that the modem last sent
        RegistrationTest.runUntil(() -> delegate.mConfiguration != null);
        // Equal versions show that the second delegate was given the stored configuration, not one
        // from a new registration.
        assertEquals(first.mConfiguration.getVersion(), delegate.mConfiguration.getVersion());
        assertEquals(RcsHost.IMPU, delegate.mConfiguration.getPublicUserIdentifier());
        assertEquals(RcsHost.HOME_DOMAIN, delegate.mConfiguration.getHomeDomain());
        delegate.mDelegate.sendMessage(invite("call-4", "z9hG4bK4", CHAT_TAG),
                delegate.mConfiguration.getVersion());
        // Waits for the send acknowledgement alone, since only mSent is asserted.
        RegistrationTest.runUntil(() -> !delegate.mSent.isEmpty());
        assertEquals(List.of("z9hG4bK4"), delegate.mSent);
    }

    /** A delegate that has the modem's SIP configuration and its chat tag registered. */
    private Delegate registeredChatDelegate() throws RemoteException {
        // The chat authorisation is loaded before creation so the tag is not denied, and the
        // configuration is awaited before the tag registration, so callers can send at once with
        // its version.
        loadSimWithChat();
        Delegate delegate = createDelegate();
        RegistrationTest.registerImsApp(mApp);
        RegistrationTest.runUntil(() -> delegate.mConfiguration != null);
        registerFeatureTags(delegate);
        return delegate;
    }

    /** A new dialog may name its feature tag in its Contact header alone. */
    @Test
    public void inviteNamingItsFeatureTagInItsContactIsSent() throws RemoteException {
        Delegate delegate = registeredChatDelegate();

        SipMessage invite = invite("call-5", "z9hG4bK5", CHAT_TAG);
        // Moves the tag from Accept-Contact into a Contact header carrying the user's identity,
        // keeping the start line, branch z9hG4bK5 and body.
        delegate.mDelegate.sendMessage(new SipMessage(invite.getStartLine(),
                invite.getHeaderSection().replace("Accept-Contact: *;",
                        "Contact: <" + RegistrationTest.PUBLIC_USER_IDENTITY + ">;"),
                invite.getContent()), delegate.mConfiguration.getVersion());
        // Waiting on either list lets a refusal end the wait, so the assertion fails on the
        // refusal instead of timing out.
        RegistrationTest.runUntil(
                () -> !delegate.mSent.isEmpty() || !delegate.mFailures.isEmpty());

        assertEquals(List.of("z9hG4bK5"), delegate.mSent);
    }

    /**
     * The app fails to take the network's answer for an unknown reason, takes it when it is
     * delivered again, and later fails the same way on the same answer to the retransmitted
     * request.
     */
    @Test
    public void answerFailedForAnUnknownReasonIsDeliveredAgainEachTime() throws RemoteException {
        Delegate delegate = registeredChatDelegate();
        SipMessage invite = invite("call-6", "z9hG4bK6", CHAT_TAG);

        delegate.mDelegate.sendMessage(invite, delegate.mConfiguration.getVersion());
        // One entry: the network's answer to the first send.
        RegistrationTest.runUntil(() -> delegate.mReceived.size() == 1);
        // 0: unknown reason
        delegate.mDelegate.notifyMessageReceiveError("z9hG4bK6", 0);
        // After the error, the same answer is delivered a second time.
        RegistrationTest.runUntil(() -> delegate.mReceived.size() == 2);
        // This delivery is taken, acknowledged by its branch.
        delegate.mDelegate.notifyMessageReceived("z9hG4bK6");

        // The same message with the same branch is sent again, as a retransmission.
        delegate.mDelegate.sendMessage(invite, delegate.mConfiguration.getVersion());
        RegistrationTest.runUntil(() -> delegate.mReceived.size() == 3);
        delegate.mDelegate.notifyMessageReceiveError("z9hG4bK6", 0);
        RegistrationTest.runUntil(() -> delegate.mReceived.size() == 4);
        // The redelivery after the second error matches the answer it replaces, entry 2 against
        // entry 3.
        assertEquals(delegate.mReceived.get(2), delegate.mReceived.get(3));
    }

    @Test
    public void messageIsRefusedUnregisteredAndForAnotherFeatureTag() throws RemoteException {
        loadSimWithChat();
        // Created before any registration, so its first send has no registered tag to go out on.
        Delegate delegate = createDelegate();

        // 9: not registered
        delegate.mDelegate.sendMessage(invite("call-2", "z9hG4bK2", CHAT_TAG), 0);
        // After these two calls the delegate holds only CHAT_TAG, so the file transfer tag below
        // is one it doesn't hold.
        RegistrationTest.registerImsApp(mApp);
        registerFeatureTags(delegate);
        // 7: a new dialog for a feature tag that the delegate doesn't hold
        delegate.mDelegate.sendMessage(invite("call-3", "z9hG4bK3",
                "+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gpp-application.ims.iari.rcs.fthttp\""), 0);
        // Both refusals arrive asynchronously; waiting for two entries covers both.
        RegistrationTest.runUntil(() -> delegate.mFailures.size() == 2);

        assertEquals(List.of(9, 7), delegate.mFailures);
        // Neither message was acknowledged as sent.
        assertTrue(delegate.mSent.isEmpty());
    }

    @Test
    public void fullNetworkRegistrationReregistersAndConfiguresTheDelegate()
            throws InterruptedException, RemoteException {
        // No SIM or chat authorisation is loaded here; the delegate and the trigger are all this
        // test needs.
        Delegate delegate = createDelegate();

        // Asks telephony's registration of slot 0 for a full network registration, passing SIP
        // code 403 and its reason text.
        RcsHost.telephony(() -> {
            mHost.getImsService().getRegistration(0, SUB)
                    .triggerFullNetworkRegistration(403, "Forbidden");
            return null;
        });
        // The configuration's arrival marks the modem's registration as done.
        RegistrationTest.runUntil(() -> delegate.mConfiguration != null);

        ModemRequest request;
        // Drains the modem's requests, each of which must be present, until the register
        // indication; earlier requests are skipped.
        do {
            request = mModem.takeRequest(0);
            assertNotNull(request);
        } while (request.rilcMsgId != RilMessageId.RILC_REQ_AIMS_REGISTER_IND.getCode());
        // The body is read in order: a one-byte request type, a two-byte SIP code, then the reason
        // through str16.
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
    public void provisionedChatAuthorisationRegistersTheChatTag() throws Exception {
        // A fresh certificate for the ACS server's TLS context, whose certificate the client is
        // made to trust.
        TestCertificate certificate = TestCertificate.create();
        // the client trusts the ACS's certificate, in the file "cert"
        File trusted = new File("cert");
        // Written to the working directory; the finally block deletes it.
        certificate.exportCertificate(trusted);
        // the carrier also has the device provisioned by its ACS
        PersistableBundle carrierConfig = new PersistableBundle();
        carrierConfig.putBoolean("use_acs_for_rcs_bool", true);
        // Restarts the host with ACS provisioning on, on top of the single-registration settings
        // start always adds.
        start(carrierConfig);
        // The device sees Wi-Fi on loopback so it can reach the local ACS; the thread is
        // interrupted in finally.
        Thread network = MsrpSessionTest.announceWifiOnLoopback(mApp);
        try (AcsServer acs = new AcsServer(certificate.getServerContext())) {
            // The ACS grants chat with ChatAuth 1, so the tag's authorisation comes from
            // provisioning rather than from fake capabilities.
            acs.putParm("APPLICATION/AppID", "ap2002")
                    .putParm("APPLICATION/SERVICES/ChatAuth", "1");
            // Runs the provisioning against this ACS before the delegate is created.
            DeviceProvisioningServiceTest.registerOnTheSettingsScreen(acs);

            Delegate delegate = createDelegate();
            // Not denied, with the chat authorisation coming only from the provisioned parameters.
            assertTrue(delegate.mDenied.isEmpty());
            RegistrationTest.registerImsApp(mApp);
            // Returns only once the chat tag is registered, which is the test's pass condition.
            registerFeatureTags(delegate);
        } finally {
            network.interrupt();
            trusted.delete();
        }
    }
}
