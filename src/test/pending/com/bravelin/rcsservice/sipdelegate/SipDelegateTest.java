package com.bravelin.rcsservice.sipdelegate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.telephony.ims.DelegateMessageCallback;
import android.telephony.ims.DelegateRegistrationState;
import android.telephony.ims.DelegateRequest;
import android.telephony.ims.DelegateStateCallback;
import android.telephony.ims.FeatureTagState;
import android.telephony.ims.SipDelegateConfiguration;
import android.telephony.ims.SipDelegateImsConfiguration;
import android.telephony.ims.SipMessage;
import android.telephony.ims.stub.ImsRegistrationImplBase;
import android.telephony.ims.stub.SipDelegate;
import android.telephony.ims.stub.SipTransportImplBase;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.RegisterReqType;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;
import com.bravelin.rcsservice.registration.RegistrationTest;
import com.bravelin.rcsservice.registration.ShannonRcsServiceProxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import stubs.modem.ModemRequest;
import stubs.modem.SipDelegateAnswers;
import stubs.modem.StandInModem;

/**
 * Android's SIP delegate through the ImsService's SIP transport: created, sending a message that
 * the modem acknowledges, receiving the network's answer, destroyed.
 */
@RunWith(RobolectricTestRunner.class)
public class SipDelegateTest {
    private static final String PUBLIC_USER_IDENTITY = RegistrationTest.PUBLIC_USER_IDENTITY;
    private static final String CHAT_TAG =
            "+g.3gpp.icsi-ref=\"urn%3Aurn-7%3A3gpp-service.ims.icsi.oma.cpm.session\"";

    private Application mApp;
    private StandInModem mModem;

    /** What Android's SIP delegate sees of its delegate. */
    private static class Delegate implements DelegateStateCallback, DelegateMessageCallback {
        SipDelegate mDelegate;
        Set<FeatureTagState> mDenied;
        SipDelegateConfiguration mConfiguration;
        int mDestroyReason = -1;
        final List<String> mSent = new ArrayList<>();
        final List<SipMessage> mReceived = new ArrayList<>();
        final List<Integer> mFailures = new ArrayList<>();

        @Override
        public void onCreated(SipDelegate delegate, Set<FeatureTagState> deniedTags) {
            mDelegate = delegate;
            mDenied = deniedTags;
        }

        @Override
        public void onFeatureTagRegistrationChanged(DelegateRegistrationState registrationState) {
        }

        @Override
        public void onConfigurationChanged(SipDelegateConfiguration config) {
            mConfiguration = config;
        }

        @Override
        @Deprecated
        public void onImsConfigurationChanged(SipDelegateImsConfiguration config) {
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
        mModem = StandInModem.install(new SipDelegateAnswers(PUBLIC_USER_IDENTITY));
        RegistrationTest.startService(mApp);
    }

    @After
    public void tearDown() {
        mModem.close();
        RegistrationTest.clearSingletons();
    }

    /** Android's telephony binds the ImsService and takes its SIP transport. */
    private static SipTransportImplBase sipTransport() {
        return Robolectric.buildService(ShannonRcsServiceProxy.class).create().get()
                .getSipTransport(0);
    }

    private Delegate createDelegate(SipTransportImplBase transport) {
        Delegate delegate = new Delegate();
        transport.createSipDelegate(1, new DelegateRequest(Collections.singleton(CHAT_TAG)),
                delegate, delegate);
        RegistrationTest.runUntil(() -> delegate.mDelegate != null);
        return delegate;
    }

    private static SipMessage invite(String callId, String branch) {
        return new SipMessage("INVITE sip:+15550101@ims.example.org SIP/2.0\r\n",
                "Via: SIP/2.0/TCP 127.0.0.1:5060;branch=" + branch + "\r\n"
                        + "From: <" + PUBLIC_USER_IDENTITY + ">;tag=a1\r\n"
                        + "To: <sip:+15550101@ims.example.org>\r\n"
                        + "Call-ID: " + callId + "\r\n"
                        + "CSeq: 1 INVITE\r\n"
                        + "Accept-Contact: *;" + CHAT_TAG + "\r\n",
                "hello".getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void delegateSendsReceivesAndIsDestroyed() {
        SipTransportImplBase transport = sipTransport();
        RegistrationTest.registerImsApp(mApp);

        Delegate delegate = createDelegate(transport);
        assertTrue(delegate.mDenied.isEmpty());

        delegate.mDelegate.sendMessage(invite("call-1", "z9hG4bK1"), 0);
        RegistrationTest.runUntil(() -> !delegate.mReceived.isEmpty());
        assertEquals(Collections.singletonList("z9hG4bK1"), delegate.mSent);
        SipMessage answer = delegate.mReceived.get(0);
        assertEquals("SIP/2.0 200 OK\r\n", answer.getStartLine());
        assertEquals("call-1", answer.getCallIdParameter());
        delegate.mDelegate.notifyMessageReceived("z9hG4bK1");

        transport.destroySipDelegate(delegate.mDelegate, 0);
        RegistrationTest.runUntil(() -> delegate.mDestroyReason == 0);
    }

    @Test
    public void messageIsRefusedUntilRegisteredAndOutsideTheDelegatesTags() {
        SipTransportImplBase transport = sipTransport();
        Delegate delegate = createDelegate(transport);

        // 9: not registered
        delegate.mDelegate.sendMessage(invite("call-2", "z9hG4bK2"), 0);
        RegistrationTest.registerImsApp(mApp);

        // 7: a new dialog for a feature tag that the delegate doesn't hold
        SipMessage other = new SipMessage("INVITE sip:+15550101@ims.example.org SIP/2.0\r\n",
                "Via: SIP/2.0/TCP 127.0.0.1:5060;branch=z9hG4bK3\r\n"
                        + "Call-ID: call-3\r\n"
                        + "CSeq: 1 INVITE\r\n"
                        + "Accept-Contact: *;+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gpp-application"
                        + ".ims.iari.rcs.fthttp\"\r\n",
                new byte[0]);
        delegate.mDelegate.sendMessage(other, 0);

        assertEquals(List.of(9, 7), delegate.mFailures);
        assertTrue(delegate.mSent.isEmpty());
    }

    @Test
    public void fullNetworkRegistrationAsksTheModemToReregister() throws InterruptedException {
        ImsRegistrationImplBase registration = Robolectric.buildService(
                ShannonRcsServiceProxy.class).create().get().getRegistrationForSubscription(0, 1);

        registration.triggerFullNetworkRegistration(403, "Forbidden");
        shadowOf(Looper.getMainLooper()).idle();

        ModemRequest request;
        do {
            request = mModem.takeRequest(5000);
        } while (request != null
                && request.rilcMsgId != RilMessageId.RILC_REQ_AIMS_REGISTER_IND.getCode());
        ByteBuffer body = request.body();
        assertEquals(RegisterReqType.REREGISTER.getValue(), body.get());
        assertEquals(403, body.getShort());
        assertEquals("Forbidden", ModemRequest.str16(body));
    }
}
