package com.bravelin.rcsservice.connection.msrp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import com.bravelin.rcsservice.connection.ApnInfo;
import com.bravelin.rcsservice.datamodels.types.chat.DispositionType;
import com.bravelin.rcsservice.datamodels.types.chat.chatmessage.DispositionStatus;
import com.bravelin.rcsservice.datamodels.types.session.ContentType;
import com.bravelin.rcsservice.interfaces.connection.msrp.MsrpSessionInterface;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.interfaces.registration.IRcsRegistration;
import com.bravelin.rcsservice.registration.RegistrationTest;
import com.bravelin.rcsservice.session.GroupDataManagement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubs.host.RcsHost;
import stubs.ims.ImsServiceApp;
import stubs.modem.SipDelegateAnswers;
import stubs.modem.StandInModem;
import stubs.msrp.MsrpPeer;

/**
 * The MSRP layer against the MSRP peer: the session connects to the peer's address over the Wi-Fi
 * network the registration came up on, binds with an empty SEND, sends a message and takes the
 * 200 (asking for a success report), and receives a message the peer delivers, answering 200.
 */
@RunWith(RobolectricTestRunner.class)
public class MsrpSessionTest {
    /**
     * The host's public user identity, used for the SIP delegate answers, for the IMS app and as
     * the recipient of delivered messages, so all three agree.
     */
    public static final String ME = RcsHost.IMPU;

    private Application mApp;
    private MsrpPeer mPeer;
    private StandInModem mModem;
    /**
     * The daemon thread from announceWifiOnLoopback; tearDown must interrupt it, otherwise it
     * keeps polling the shadow ConnectivityManager.
     */
    private Thread mNetworkAnnouncer;
    /**
     * One recorder per test instance, and every session that openBoundSession opens reports to it,
     * so events build up over the whole test.
     */
    private final Recorder mRecorder = new Recorder();

    /** What the session tells the session layer, as "callback:args". */
    static class Recorder implements MsrpSessionInterface {
        /**
         * A copy-on-write list, so has() and runUntil can scan it while callbacks append, whatever
         * thread those callbacks run on.
         */
        final List<String> events = new CopyOnWriteArrayList<>();
        /**
         * Volatile so that the test thread, polling for a non-null value, sees the body stored by
         * onReceived; a later call overwrites it.
         */
        volatile byte[] received;

        /**
         * Exact string match: has("transferred:msg-1") becomes true only after onTransferred has
         * been called with message id "msg-1".
         */
        boolean has(String event) {
            return events.contains(event);
        }

        @Override
        public void onNewMessageReceived(String callId, String contentType, ContentType messageType,
                boolean isReportMsg) {
            // Only the content type is kept; a contentType of "text/plain" records
            // "new:text/plain".
            events.add("new:" + contentType);
        }

        @Override
        public void onError(String error, String messageId, int messageType) {
            events.add("error:" + messageId + ":" + messageType);
        }

        @Override
        public void onTransferred(String filename, String messageId) {
            events.add("transferred:" + messageId);
        }

        @Override
        public void onImdnNotification(String messageId, DispositionStatus dispositionStatus,
                DispositionType dispositionType, String remoteUri, String callId) {
            events.add("imdn:" + messageId + ":" + dispositionStatus);
        }

        /**
         * Callbacks with empty bodies are ones that no test here waits for, so they record
         * nothing.
         */
        @Override
        public void onFtError(String error, String id, int state) {
        }

        @Override
        public void onFtReceived(String remoteUri, byte[] iconData, ContentType ctype) {
        }

        @Override
        public void onComposingNotification(String sessionID, String remoteUri) {
        }

        @Override
        public void onReceived(String sessionID, String remoteUri, byte[] body, String fileName,
                DispositionType chatType, String contentType) {
            // The body is stored before the event is added, so a waiter that sees "received" can
            // already read the body.
            received = body;
            events.add("received");
        }

        @Override
        public void onReceivedEnrichCallContent(String sessionID, String remoteUri,
                String contentType, byte[] body, DispositionType chatType, String bodyType) {
        }

        @Override
        public void onReceivedFile(String sessionID, String remoteUri, byte[] body,
                DispositionType chatType) {
        }

        @Override
        public void onReceivedFtHttpMT(String sessionID, String remoteUri, String fileName,
                byte[] body, DispositionType chatType) {
        }

        @Override
        public void onReceivedChatbotData(String sessionID, String remoteUri, byte[] chatbotData,
                String chatbotContentType, DispositionType disposition, String chatbotMessageId,
                String chatbotName) {
        }

        @Override
        public void onFileTransferChunkNotReceived() {
        }

        @Override
        public void onSessionEstablishError(String callId, int errorCode) {
            events.add("establishError:" + errorCode);
        }

        @Override
        public void onStateChanged(String id, int type, int state) {
            // Recorded as "state:type/state"; openBoundSession waits for the entry "state:2/0".
            events.add("state:" + type + "/" + state);
        }

        @Override
        public void onTransferUpdate(String id, String recipient, int pctCompleted,
                int transferred) {
        }

        @Override
        public void onDelivered(String messageId, String recipient, int status) {
            events.add("delivered:" + recipient + ":" + status);
        }

        @Override
        public void onDeliverUpdate(String messageId, String recipient, int alertId, int status,
                int ftErrorId) {
        }

        @Override
        public void onGroupDataManagementResponse(GroupDataManagement.Response args) {
        }
    }

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        mPeer = new MsrpPeer();
        mModem = StandInModem.install(new SipDelegateAnswers(ME));
        RegistrationTest.startService(mApp);
        registerOverWifi(mApp);
        // The announcer starts last, after registerOverWifi has returned with the service
        // registered.
        mNetworkAnnouncer = announceWifiOnLoopback(mApp);
    }

    @After
    public void tearDown() {
        // Interrupted first, so the announcer stops calling onAvailable before the peer and modem
        // it may reach are closed.
        mNetworkAnnouncer.interrupt();
        mPeer.close();
        mModem.close();
        RcsHost.reset();
    }

    /**
     * The IMS app registers on the non-EPC Wi-Fi APN (RCS over Wi-Fi). The service runs as a
     * privileged system app, which holds READ_PRIVILEGED_PHONE_STATE.
     */
    public static ImsServiceApp registerOverWifi(Application app) {
        // Granted before ims.start, so the service holds the permission from the first
        // registration step onward.
        shadowOf(app).grantPermissions("android.permission.READ_PRIVILEGED_PHONE_STATE");
        ImsServiceApp ims = new ImsServiceApp(app, 0, ME);
        // If start returns false, the test fails here instead of timing out later in runUntil.
        assertTrue(ims.start(ApnInfo.TYPE_NON_EPC_INTEGRATED_WIFI, false));
        IRcsRegistration registration = IRcsRegistration.getInstance(app, 0);
        // Waits until both the service reports registration and the IMS app reaches its final
        // ready state; runUntil delegates to RegistrationTest's loop.
        runUntil(() -> registration.isRegistered() && ims.isFinalReady());
        return ims;
    }

    /**
     * The host's SIM of slot 0 (subscription 1), which the service read as it started: the slot's
     * RCS profile follows from it.
     */
    public static void loadSim() {
        Application app = RuntimeEnvironment.getApplication();
        // Polls until slot 0 has an RCS profile; getProfileOrNull returns null until the SIM has
        // been read.
        runUntil(() -> IRcsProfileManager.getInstance(app, 0).getProfileOrNull() != null);
    }

    /**
     * Android's side of the Wi-Fi network the device is on, whose address is loopback: it is the
     * only network, and each network callback registered for it is told it is available, as
     * ConnectivityManager does for a network that is already up.
     */
    public static Thread announceWifiOnLoopback(Application app) throws Exception {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        ShadowConnectivityManager shadow = shadowOf(cm);
        // Removes Robolectric's default networks, so this loopback Wi-Fi network is the only one
        // the service can find.
        shadow.clearAllNetworks();
        Network network = ShadowNetwork.newInstance(100);
        shadow.addNetwork(network, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadow.setNetworkCapabilities(network, capabilities);
        LinkProperties linkProperties = new LinkProperties();
        linkProperties.addLinkAddress(new LinkAddress(InetAddress.getLoopbackAddress(), 8));
        shadow.setLinkProperties(network, linkProperties);

        Thread announcer = new Thread(() -> {
            // Remembers the callbacks already told, so each one gets onAvailable only once even
            // though the loop rescans the whole list every 5 ms.
            Set<ConnectivityManager.NetworkCallback> told = new HashSet<>();
            while (!Thread.currentThread().isInterrupted()) {
                for (ConnectivityManager.NetworkCallback callback : shadow.getNetworkCallbacks()) {
                    if (told.add(callback)) {
                        callback.onAvailable(network);
                    }
                }
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    // An interrupt that arrives during sleep clears the interrupted flag, so the
                    // loop condition would never see it; returning here ends the thread instead.
                    return;
                }
            }
        }, "network-announcer");
        // A daemon thread, so one left running after a failed test does not keep the JVM alive.
        announcer.setDaemon(true);
        announcer.start();
        return announcer;
    }

    public static void runUntil(BooleanSupplier condition) {
        RegistrationTest.runUntil(condition);
    }

    private MsrpSession openBoundSession() throws Exception {
        MsrpSession session = new MsrpSession(mApp, 0, mPeer.getPath(), mRecorder);
        // Connects to the peer's raw address and port; any return value other than 0 fails the
        // test at once.
        assertEquals(0, session.open(InetAddress.getByAddress(mPeer.getAddress()), mPeer.getPort(),
                true));
        // The empty SEND binds the session; the peer's 200 completes the binding.
        runUntil(() -> mRecorder.has("state:2/0"));
        return session;
    }

    @Test
    public void sendsMessageAndTakesResponse() throws Exception {
        MsrpSession session = openBoundSession();
        // The first SEND the peer receives is the empty bind, and its From-Path must be the
        // session's own path URI.
        MsrpPeer.Frame bind = mPeer.await(f -> "SEND".equals(f.method), 1000);
        assertEquals(0, bind.body.length);
        assertEquals(session.getPathUri(), bind.header("From-Path"));

        session.send(ContentType.TEXT_PLAIN, "hello".getBytes(StandardCharsets.UTF_8), true,
                "msg-1", false);

        // A null frame means the peer saw no SEND whose body holds "hello" within 5000 ms.
        MsrpPeer.Frame send = mPeer.awaitSend("hello", 5000);
        assertNotNull(send);
        assertEquals("yes", send.header("Success-Report"));
        // onTransferred for msg-1 is expected only after the peer has answered that SEND.
        runUntil(() -> mRecorder.has("transferred:msg-1"));
        session.close();
    }

    /** A file exactly one buffer long goes out in one SEND that ends the message. */
    @Test
    public void fileOfOneBufferIsSentAsAWholeMessage() throws Exception {
        MsrpSession session = openBoundSession();
        // The size comes from the same slot-0 setting the session reads, so the file is exactly
        // one buffer long whatever that setting is.
        byte[] data = new byte[MsrpUtil.getBufferSize(mApp, 0)];
        Arrays.fill(data, (byte) 'f');
        File file = new File(mApp.getCacheDir(), "one-buffer.png");
        Files.write(file.toPath(), data);

        session.sendFile(file, ContentType.IMAGE_PNG, false, data.length, "ft-1", 0);

        // Requiring a non-empty body skips the empty bind SEND; the 10 s wait covers reading the
        // file.
        MsrpPeer.Frame send = mPeer.await(f -> "SEND".equals(f.method) && f.body.length > 0, 10000);
        assertNotNull(send);
        assertEquals(data.length, send.body.length);
        // '$' is the MSRP continuation flag that ends the message; '+' would mean more chunks
        // follow.
        assertEquals("$", String.valueOf(send.continuation));
        session.close();
    }

    /** Once the transfer is aborted, an incoming chunk is answered 413 alone, not 200 as well. */
    @Test
    public void abortedTransferAnswersAChunkWith413Only() throws Exception {
        MsrpSession session = openBoundSession();
        // Aborted before any chunk arrives, so the very first incoming chunk already meets the
        // aborted state.
        session.abortTransfer();

        mPeer.sendFile(session.getPathUri(), "image/png", new byte[2000], 1000);

        // The 413's transaction id marks the refused chunk; the checks below use it to tell that
        // reply apart from the other chunk's 200.
        MsrpPeer.Frame stop = mPeer.await(f -> f.status == 413, 5000);
        assertNotNull(stop);
        // the answer to the last chunk comes after every answer to the first
        assertNotNull(mPeer.await(f -> f.status == 200
                && !f.transactionId.equals(stop.transactionId), 5000));
        // This runs only after the other chunk's 200 has arrived, so received() already holds any
        // frame sent for the refused transaction.
        assertTrue(mPeer.received().stream().noneMatch(f -> f.status == 200
                && f.transactionId.equals(stop.transactionId)));
        session.close();
    }

    @Test
    public void receivesMessageAndAnswers200() throws Exception {
        MsrpSession session = openBoundSession();

        mPeer.deliver("sip:+15550123@ims.example.org", ME, "imdn-1", "text/plain", "hi there",
                true);

        // The check uses contains, not equals, so any content around the text in the received body
        // is tolerated.
        runUntil(() -> mRecorder.received != null);
        assertTrue(new String(mRecorder.received, StandardCharsets.UTF_8).contains("hi there"));
        // The device answers the peer's SEND with a 200 transaction response.
        assertNotNull(mPeer.await(f -> f.status == 200, 5000));
        session.close();
    }
}
