/*
 * Tests the per-slot modem link of the RCS network adaptor, with the StandInModem answering as the
 * radio HAL. Each test starts a slot's link, then drives the configuration, SIP delegate or SIM
 * adaptor of that slot. It then checks either the framed request the modem receives or the
 * listener callback that the modem's reply or indication produces. The chat request pending queue
 * is a static field of RcsNetworkAdaptor, shared by every slot. For that reason the SIP tests
 * clear it first and poll it under its lock until it drains. Host state is reset both before and
 * after each test.
 */
package com.bravelin.rcsservice.network.adaptor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.telephony.ims.SipDelegateConfiguration;
import android.telephony.ims.SipMessage;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsIndRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;
import com.bravelin.rcsservice.interfaces.network.adaptor.IRcsNetworkAdaptor;
import com.bravelin.rcsservice.interfaces.network.adaptor.config.IConfigNetworkListener;
import com.bravelin.rcsservice.interfaces.network.adaptor.config.IConfigurationAdaptor;
import com.bravelin.rcsservice.interfaces.network.adaptor.simio.ISimAdaptor;
import com.bravelin.rcsservice.interfaces.network.adaptor.simio.ISimListener;
import com.bravelin.rcsservice.interfaces.network.adaptor.sipdelegate.ISipDelegateAdaptor;
import com.bravelin.rcsservice.interfaces.network.adaptor.sipdelegate.ISipDelegateNetworkListener;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.modem.ModemRequest;
import stubs.modem.RilFrame;
import stubs.modem.StandInModem;
import stubs.host.RcsHost;

/**
 * The modem link of a slot, started as ShannonRcsService starts it, with the stand-in modem as the
 * radio HAL.
 */
@RunWith(RobolectricTestRunner.class)
public class RcsNetworkAdaptorTest {
    /**
     * Bounds every wait in these tests: modem request takes, latches, listener polls and queue
     * draining.
     */
    private static final long TIMEOUT_MS = 5000;

    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * Stays null in the no-HAL test until it installs the modem partway through, so tearDown
     * closes it only when set.
     */
    private StandInModem mModem;

    @Before
    public void setUp() {
        RcsHost.reset();
    }

    @After
    public void tearDown() {
        if (mModem != null) {
            mModem.close();
        }
        RcsHost.reset();
    }

    /**
     * Gets the slot's adaptor instance and starts its network helper; each test calls this before
     * driving that slot's adaptors.
     */
    private static void startLink(Context context, int slotId) {
        IRcsNetworkAdaptor.getInstance(context, slotId).startNetworkHelper();
    }

    @Test
    public void requestOfAChannelReachesTheModemAndItsReplyTheChannel() throws Exception {
        mModem = StandInModem.install();
        startLink(mContext, 0);
        CountDownLatch answered = new CountDownLatch(1);
        // LinkedHashMap keeps insertion order, so the body carries key 7 before key 9, as the
        // reads below expect.
        Map<Integer, Object> config = new LinkedHashMap<>();
        config.put(7, "sip:alice@example.com");
        config.put(9, 42);

        IConfigurationAdaptor.getInstance(mContext, 0).transferConfiguration(config,
                new IConfigNetworkListener() {
                    @Override
                    public void onResponseReceived() {
                        answered.countDown();
                    }

                    @Override
                    public void onStatusReceived() {
                    }
                });

        ModemRequest request = mModem.takeRequest(TIMEOUT_MS);
        assertNotNull(request);
        assertEquals(RilMessageId.RILC_REQ_AIMS_RCS_CONFIG_MANAGE.getCode(), request.rilcMsgId);
        assertEquals(0, request.slotId);
        assertEquals(RcsRsmId.SIT_RCS_REQ_OMA_DM_CONFIG_UPDATE.getValue(), request.rsmId());
        // The frame's length field must equal the payload's byte count.
        assertEquals(request.payload.length, request.length());
        ByteBuffer body = request.body();
        // Entry count: two config entries.
        assertEquals(2, body.getInt());
        // Total entry bytes: key 7 plus its length prefix (8) and 21 string bytes is 29, and key 9
        // plus its size 4 and the int itself is 12, so 8 + 21 + 12 = 41.
        assertEquals(8 + "sip:alice@example.com".length() + 12, body.getInt());
        assertEquals(7, body.getInt());
        // str32 reads a 32-bit length, then that many bytes of string.
        assertEquals("sip:alice@example.com", ModemRequest.str32(body));
        assertEquals(9, body.getInt());
        // Byte size of the integer value that follows.
        assertEquals(4, body.getInt());
        assertEquals(42, body.getInt());
        // Only onResponseReceived counts down, so this proves the modem's reply came back to the
        // listener.
        assertTrue(answered.await(TIMEOUT_MS, TimeUnit.MILLISECONDS));
    }

    @Test
    public void indicationReachesTheListenerOfItsSlotOnlyEvenInSegments() throws Exception {
        mModem = StandInModem.install();
        startLink(mContext, 1);
        // Collects the arguments of each onOutOfDialogMessage call, in arrival order.
        BlockingQueue<Object[]> received = new LinkedBlockingQueue<>();
        ISipDelegateAdaptor.getInstance(mContext, 1).addSipDelegateNetworkListener(
                new ISipDelegateNetworkListener() {
                    @Override
                    public void onOutOfDialogMessage(SipMessage message, long featureBitmask,
                            String transactionId) {
                        received.add(new Object[] {message, featureBitmask, transactionId});
                    }

                    @Override
                    public void onRegistrationConfigValuesUpdate(
                            SipDelegateConfiguration.Builder builder) {
                    }
                });
        // Longer than one HAL segment (2048 bytes), so the modem sends it in three.
        byte[] content = new byte[5000];
        Arrays.fill(content, (byte) 'x');

        mModem.indicate(4, RilMessageId.RILC_UNSOL_AIMS_SEND_DL_SIP_MSG.getCode(),
                dlSipMessage("other-slot", content));
        mModem.indicate(1, RilMessageId.RILC_UNSOL_AIMS_SEND_DL_SIP_MSG.getCode(),
                dlSipMessage("z9hG4bK776", content));

        Object[] message = received.poll(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        assertNotNull(message);
        assertEquals("z9hG4bK776", message[2]);
        // The frame's two u32 fields, 3 then 1, arrive as one long with 1 in the high word and 3
        // in the low: 0x1_0000_0003.
        assertEquals(0x1_0000_0003L, message[1]);
        SipMessage sipMessage = (SipMessage) message[0];
        assertEquals("MESSAGE sip:bob@example.com SIP/2.0\r\n", sipMessage.getStartLine());
        // All 5000 content bytes come through reassembled from the segments.
        assertArrayEquals(content, sipMessage.getContent());
        // A short extra wait: any second delivery, such as the slot 4 message, would show up here.
        assertNull(received.poll(100, TimeUnit.MILLISECONDS));
    }

    /** A downlink SIP MESSAGE outside any dialog, as the modem indicates it. */
    private static byte[] dlSipMessage(String transactionId, byte[] content) {
        // Frame layout: transaction id, Call-ID, start line and headers as 16-bit-length strings,
        // then content with a 16-bit length, two u32 fields and a final u16 of 0.
        return new RilFrame(RcsIndRsmId.SIT_RCS_IND_DL_SIP_MSG.getValue(), 0)
                .str16(transactionId)
                .str16("call-1@example.com")
                .str16("MESSAGE sip:bob@example.com SIP/2.0\r\n")
                .str16("Via: SIP/2.0/UDP 127.0.0.1:5060;branch=z9hG4bK776\r\n"
                        + "Call-ID: call-1@example.com\r\n")
                .u16(content.length).bytes(content)
                .u32(3)
                .u32(1)
                .u16(0)
                .build();
    }

    @Test
    public void withoutHalARequestFailsToItsConsumerAndTheQueueMovesOn() throws Exception {
        // No StandInModem is installed here, so the link has no HAL to reach.
        startLink(mContext, 2);
        CountDownLatch failed = new CountDownLatch(1);
        ISimAdaptor sim = ISimAdaptor.getInstance(mContext, 2);
        // Registered under key 1, the same key passed to sendGetIccAuthentication below.
        sim.addSimListener(1, new ISimListener() {
            @Override
            public void onSimIoCompleted(int sw1, int sw2, byte[] data) {
            }

            @Override
            public void onAkaAuthenticationResponse(int status, byte[] data) {
            }

            @Override
            public void onAkaAuthenticationFailure() {
                failed.countDown();
            }

            @Override
            public void onGbaAuthenticationResponse(int result, int tag, byte[] data) {
            }

            @Override
            public void onGbaAuthenticationFailure() {
            }
        });
        // With no HAL the authentication request fails, which must surface as
        // onAkaAuthenticationFailure.
        sim.sendGetIccAuthentication(1, new byte[] {1, 2, 3});
        assertTrue(failed.await(TIMEOUT_MS, TimeUnit.MILLISECONDS));

        // Two queued requests: each fails, and its consumer lets the next one go.
        ISipDelegateAdaptor sip = ISipDelegateAdaptor.getInstance(mContext, 2);
        // Clears what earlier tests may have left in the shared static queue.
        startWithEmptyQueue(sip);
        sip.sendSipMessage(sipMessage(new byte[10]), 1, "call-a", "tx-a");
        sip.sendSipMessage(sipMessage(new byte[10]), 1, "call-b", "tx-b");
        // Draining proves each failed request released the queue for the next one.
        assertTrue(awaitEmptyQueue());

        // Once the HAL is there, the next request goes out, whole although sent in segments.
        mModem = StandInModem.install();
        // 3000 bytes exceeds one 2048-byte segment, so the request is sent in two.
        byte[] content = new byte[3000];
        Arrays.fill(content, (byte) 'y');
        SipMessage message = sipMessage(content);
        sip.sendSipMessage(message, 1, "call-c", "tx-c");

        ModemRequest request = mModem.takeRequest(TIMEOUT_MS);
        assertNotNull(request);
        assertEquals(RilMessageId.RILC_REQ_AIMS_SEND_UL_SIP_MSG_IND.getCode(), request.rilcMsgId);
        assertEquals(RcsRsmId.SIT_RCS_REQ_SEND_UL_SIP_MSG.getValue(), request.rsmId());
        assertEquals(request.payload.length, request.length());
        ByteBuffer body = request.body();
        assertEquals(1, body.getShort());
        // The transaction id comes before the Call-ID, the reverse of the argument order of
        // sendSipMessage.
        assertEquals("tx-c", ModemRequest.str16(body));
        assertEquals("call-c", ModemRequest.str16(body));
        // Skips one byte that the test does not check.
        body.get();
        assertEquals(message.getStartLine(), ModemRequest.str16(body));
        assertEquals(message.getHeaderSection(), ModemRequest.str16(body));
        // Masking reads the 16-bit length unsigned, so a length above 32767 does not turn
        // negative.
        byte[] encoded = new byte[body.getShort() & 0xffff];
        body.get(encoded);
        // The body must be consumed exactly, with no trailing bytes.
        assertEquals(body.limit(), body.position());
        // The encoded field can hold more than the content, so only its last content.length bytes
        // (here 3000) are compared.
        byte[] tail = Arrays.copyOfRange(encoded, encoded.length - content.length, encoded.length);
        assertArrayEquals(content, tail);
        assertTrue(awaitEmptyQueue());
    }

    @Test
    public void anotherSlotsNewAdaptorKeepsTheRequestsWaitingInTheQueue() throws Exception {
        mModem = StandInModem.install();
        CountDownLatch release = new CountDownLatch(1);
        // The modem holds its answer to the first request until the test lets it go.
        mModem.answer(RilMessageId.RILC_REQ_AIMS_SEND_UL_SIP_MSG_IND.getCode(), (request, answer) -> {
            try {
                release.await(TIMEOUT_MS, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        startLink(mContext, 3);
        ISipDelegateAdaptor sip = ISipDelegateAdaptor.getInstance(mContext, 3);
        startWithEmptyQueue(sip);
        sip.sendSipMessage(sipMessage(new byte[10]), 1, "call-a", "tx-a");
        sip.sendSipMessage(sipMessage(new byte[10]), 1, "call-b", "tx-b");
        // The first request has reached the modem; call-b waits in the shared queue behind its
        // held answer.
        assertEquals("call-a", callId(mModem.takeRequest(TIMEOUT_MS)));

        // Starting slot 7's link creates another adaptor while call-b is still queued.
        startLink(mContext, 7);
        release.countDown();

        // call-b still goes out once the held answer is released, so the new adaptor did not drop
        // the queue.
        assertEquals("call-b", callId(mModem.takeRequest(TIMEOUT_MS)));
        assertTrue(awaitEmptyQueue());
    }

    /**
     * Skips the leading short and the transaction id, then returns the second 16-bit string, the
     * Call-ID.
     */
    private static String callId(ModemRequest request) {
        assertNotNull(request);
        ByteBuffer body = request.body();
        body.getShort();
        ModemRequest.str16(body);
        return ModemRequest.str16(body);
    }

    private static SipMessage sipMessage(byte[] content) {
        // Every message shares the same start line and headers; only the content varies per test.
        return new SipMessage("MESSAGE sip:bob@example.com SIP/2.0\r\n",
                "Via: SIP/2.0/UDP 127.0.0.1:5060;branch=z9hG4bKc\r\n"
                        + "Call-ID: call-c@example.com\r\n", content);
    }

    /**
     * The request queue is shared by every slot and outlives the test that filled it (a reply
     * still waiting on the adaptor's looper when a test ends is dropped with the looper's queue).
     */
    private static void startWithEmptyQueue(ISipDelegateAdaptor channel) {
        channel.clearPendingQueue();
    }

    /** Waits until every queued request has been answered and its consumer let the queue go. */
    private static boolean awaitEmptyQueue() throws InterruptedException {
        // Polls every 10 ms until the queue is empty or TIMEOUT_MS has passed.
        long deadline = System.currentTimeMillis() + TIMEOUT_MS;
        while (!pendingQueueEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        // Re-checked after the loop, so a timeout returns false rather than throwing.
        return pendingQueueEmpty();
    }

    private static boolean pendingQueueEmpty() {
        // Reads the static queue while holding the sCrpqObject monitor.
        synchronized (RcsNetworkAdaptor.sCrpqObject) {
            return RcsNetworkAdaptor.mChatRequestPendingQueue.isEmpty();
        }
    }
}
