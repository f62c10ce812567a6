package com.bravelin.rcsservice.gsma.filetransfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.PersistableBundle;
import android.telephony.CarrierConfigManager;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;

import com.bravelin.rcsservice.ShannonRcsService;
import com.bravelin.rcsservice.compatibility.ConfPathHelper;
import com.bravelin.rcsservice.configuration.IConfPersistAccessible;
import com.bravelin.rcsservice.configuration.testfeature.SettingsUtil;
import com.bravelin.rcsservice.datamodels.types.gsma.filetransfer.FileTransfer;
import com.bravelin.rcsservice.datamodels.types.gsma.filetransfer.FtFallbackOverSMSUserPreference;
import com.bravelin.rcsservice.datamodels.types.session.FtType;
import com.bravelin.rcsservice.datamodels.types.session.SingleChatMode;
import com.bravelin.rcsservice.datamodels.types.settings.UserPreferredMode;
import com.bravelin.rcsservice.connection.msrp.MsrpSessionTest;
import com.bravelin.rcsservice.filetransfer.FtTestHost;
import com.bravelin.rcsservice.interfaces.compatibility.chat.IChatRule;
import com.bravelin.rcsservice.interfaces.configuration.IConfPersistManager;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.registration.RegistrationTest;
import com.garvivan.services.rcs.contact.ContactId;
import com.garvivan.services.rcs.filetransfer.IFileTransfer;
import com.garvivan.services.rcs.filetransfer.IFileTransferService;
import com.garvivan.services.rcs.filetransfer.IOneToOneFileTransferListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.ftserver.FtContentServer;
import stubs.host.RcsHost;
import stubs.modem.ChatSessionAnswers;
import stubs.modem.FileTransferAnswers;
import stubs.modem.SipDelegateAnswers;
import stubs.modem.StandInModem;
import stubs.msrp.MsrpPeer;

/**
 * File transfer through IFileTransferService as ShannonRcsService.onBind hands it out, called by
 * a client through IFileTransferService.Stub.asInterface. The chat session that carries the
 * file-info goes through the stand-in modem to the MSRP peer; the file itself goes to the content
 * server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FileTransferTest {
    static final String OTHER = "+15550123";
    static final String NEW_FILE_TRANSFER =
            "com.garvivan.services.rcs.filetransfer.action.NEW_FILE_TRANSFER";

    static final String UPDATE_MESSAGE =
            "com.garvivan.services.rcs.chat.ext.action.RCS_UPDATE_MESSAGE";

    static final String DELIVERY_EXPIRED =
            "com.garvivan.services.rcs.chat.action.FILE_TRANSFER_DELIVERY_EXPIRED";

    private static final AtomicInteger sIncomingSession = new AtomicInteger(100);

    private Application mApp;
    private FtContentServer mServer;
    private MsrpPeer mPeer;
    private StandInModem mModem;
    private ChatSessionAnswers mChatAnswers;
    private FileTransferAnswers mFtAnswers;
    private Thread mNetworkAnnouncer;
    private IFileTransferService mFt;
    /** Each transfer's states, in the order the client was told them. */
    private final Map<String, List<Integer>> mStates = new ConcurrentHashMap<>();

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        mServer = new FtContentServer();
        mPeer = new MsrpPeer();
        mChatAnswers = new ChatSessionAnswers(mPeer.getPath(), mPeer.getAddress(),
                mPeer.getPort());
        mFtAnswers = new FileTransferAnswers(mPeer.getPath(), mPeer.getAddress(), mPeer.getPort());
        mModem = StandInModem.install(new SipDelegateAnswers(FtTestHost.ME), mChatAnswers,
                mFtAnswers);
        ShannonRcsService service = RegistrationTest.startService(mApp);
        MsrpSessionTest.loadSim();
        MsrpSessionTest.registerOverWifi(mApp);
        mNetworkAnnouncer = MsrpSessionTest.announceWifiOnLoopback(mApp);
        FtTestHost.pointAtContentServer(mApp, mServer);
        // the device's storage, with room for received files
        ShadowStatFs.registerStats(mApp.getFilesDir(), 100000, 50000, 50000);
        // The user's choices, as the settings screen stores them: chat sessions.
        setPreference(UserPreferredMode.SINGLE_CHAT_MODE, SingleChatMode.CPM_MODE.getInt());

        mFt = IFileTransferService.Stub.asInterface(FtTestHost.fromClient(
                service.onBind(new Intent(IFileTransferService.class.getName()))));
        mFt.addEventListener(new IOneToOneFileTransferListener.Stub() {
            @Override
            public void onStateChanged(ContactId contact, String transferId, int state,
                    int reasonCode) {
                mStates.computeIfAbsent(transferId, id -> new CopyOnWriteArrayList<>()).add(state);
            }

            @Override
            public void onProgressUpdate(ContactId contact, String transferId, long current,
                    long total) {
            }

            @Override
            public void onDeleted(ContactId contact, List<String> transferIds) {
            }

            @Override
            public void onStateChangedExt(ContactId contact, String transferId, int state,
                    int reasonCode) {
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        mNetworkAnnouncer.interrupt();
        mPeer.close();
        mServer.close();
        mModem.close();
        RcsHost.reset();
    }

    private void setPreference(UserPreferredMode key, int value) {
        IConfPersistAccessible settings = IConfPersistManager.getInstance(mApp, 0)
                .getAccessInterface();
        settings.setValue(SettingsUtil.buildTestFeatureConfPath(settings, key),
                String.valueOf(value));
    }

    private void awaitState(String transferId, FileTransfer.State state) {
        FtTestHost.runUntil(() -> mStates.getOrDefault(transferId, List.of())
                .contains(state.getInt()));
    }

    /** Runs the device until the MSRP peer has got a frame that matches. */
    private MsrpPeer.Frame awaitAtPeer(Predicate<MsrpPeer.Frame> match) {
        FtTestHost.runUntil(() -> mPeer.received().stream().anyMatch(match));
        return mPeer.received().stream().filter(match).findFirst().get();
    }

    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void sentOverHttpTheFileReachesTheServerAndItsInfoThePeer() throws Exception {
        setPreference(UserPreferredMode.FT_TYPE, FtType.FT_HTTP.getInt());
        Uri file = FtTestHost.clientFile(mApp, "photo.png", 40000);

        IFileTransfer transfer = mFt.transferFile(new ContactId(OTHER), file, false);
        String transferId = transfer.getTransferId();

        MsrpPeer.Frame info = awaitAtPeer(f -> "SEND".equals(f.method)
                && f.bodyText().contains(FtContentServer.FILE_INFO_TYPE));
        Matcher dataUrl = Pattern.compile("<data[^>]* url=\"([^\"]+)\"").matcher(info.bodyText());
        assertTrue(dataUrl.find());
        assertArrayEquals(FtTestHost.bytesOf(file), fetch(dataUrl.group(1)));
        awaitState(transferId, FileTransfer.State.TRANSFERRED);
    }

    /**
     * A second file is sent while the chat session that carries the first one's file-info is still
     * being set up (the peer holds its answer to the session's bind): that session carries both
     * file-infos to the peer.
     */
    @Test
    public void twoFilesSentBackToBackBothReachThePeer() throws Exception {
        setPreference(UserPreferredMode.FT_TYPE, FtType.FT_HTTP.getInt());
        mPeer.holdBind();
        mFt.transferFile(new ContactId(OTHER), FtTestHost.clientFile(mApp, "one.png", 3000), false);
        FtTestHost.runUntil(mPeer::isConnected);

        String secondId = mFt.transferFile(new ContactId(OTHER),
                FtTestHost.clientFile(mApp, "two.png", 4000), false).getTransferId();
        // the second file-info is handed to the chat session
        FtTestHost.runUntil(() -> new ArrayList<>(shadowOf(mApp).getBroadcastIntents()).stream()
                .anyMatch(i -> UPDATE_MESSAGE.equals(i.getAction())
                        && secondId.equals(i.getStringExtra("messageId"))
                        && FtContentServer.FILE_INFO_TYPE.equals(i.getStringExtra("mimeType"))));
        mPeer.releaseBind();

        awaitAtPeer(f -> f.bodyText().contains("one.png"));
        awaitAtPeer(f -> f.bodyText().contains("two.png"));
    }

    /**
     * The link breaks during the upload (the server keeps only part of the file): the transfer
     * is paused; the user pauses it too and later resumes it. The device asks the server how much
     * it holds (get_upload_info) and sends the rest with a PUT from there; the whole file is on
     * the server and its info reaches the peer.
     */
    @Test
    public void pausedHttpUploadResumesWhereTheServerStopped() throws Exception {
        setPreference(UserPreferredMode.FT_TYPE, FtType.FT_HTTP.getInt());
        mServer.keepOnlyOfNextUpload(12000);
        Uri file = FtTestHost.clientFile(mApp, "photo.png", 40000);
        IFileTransfer transfer = mFt.transferFile(new ContactId(OTHER), file, false);
        String transferId = transfer.getTransferId();
        awaitState(transferId, FileTransfer.State.PAUSED);

        transfer.pauseTransfer();
        assertEquals(FileTransfer.State.PAUSED.getInt(), transfer.getState());
        assertTrue(transfer.canResumeTransfer());
        transfer.resumeTransfer();

        awaitState(transferId, FileTransfer.State.TRANSFERRED);
        assertArrayEquals(FtTestHost.bytesOf(file), mServer.getUpload(transferId).data());
        assertTrue(mServer.getRequests().stream().anyMatch(r -> "GET".equals(r.method)
                && r.target.contains("get_upload_info")));
        assertTrue(mServer.getRequests().stream().anyMatch(r -> "PUT".equals(r.method)
                && String.valueOf(r.header("Content-Range")).replace(" ", "")
                        .equals("bytes12000-39999/40000")));
        awaitAtPeer(f -> f.bodyText().contains(FtContentServer.FILE_INFO_TYPE));
    }

    /**
     * As above, but the server asks for Digest credentials when the device asks how much it
     * holds: the device asks again with them, and the rest of the file is sent.
     */
    @Test
    public void pausedHttpUploadResumesAfterTheServersChallenge() throws Exception {
        setPreference(UserPreferredMode.FT_TYPE, FtType.FT_HTTP.getInt());
        FtTestHost.provisionContentServer(mApp, mServer, "ftuser", "ftsecret");
        mServer.keepOnlyOfNextUpload(12000);
        Uri file = FtTestHost.clientFile(mApp, "photo.png", 40000);
        IFileTransfer transfer = mFt.transferFile(new ContactId(OTHER), file, false);
        String transferId = transfer.getTransferId();
        awaitState(transferId, FileTransfer.State.PAUSED);
        transfer.pauseTransfer();
        mServer.requireAuth(FtContentServer.Auth.DIGEST, "ftuser", "ftsecret");

        transfer.resumeTransfer();

        awaitState(transferId, FileTransfer.State.TRANSFERRED);
        assertArrayEquals(FtTestHost.bytesOf(file), mServer.getUpload(transferId).data());
    }

    /**
     * The file-info sent over HTTP is not reported delivered within the operator's revoke time
     * (IM/ChatRevokeTimer): the transfer fails and the client is told by the
     * FILE_TRANSFER_DELIVERY_EXPIRED broadcast, as the user chose to have it sent by SMS then.
     */
    @Test
    public void undeliveredFileInfoExpiresAndTheClientIsTold() throws Exception {
        setPreference(UserPreferredMode.FT_TYPE, FtType.FT_HTTP.getInt());
        // "always resend", as the settings screen stores it (the preference plus one)
        setPreference(UserPreferredMode.FT_FALLBACK_OVER_SMS_USER_CONFIRMATION_MODE,
                FtFallbackOverSMSUserPreference.ALWAYS_RESEND.getValue() + 1);
        IChatRule rule = IRcsProfileManager.getInstance(mApp, 0).getProfile()
                .getChatServiceRule();
        IConfPersistManager.getInstance(mApp, 0).getAccessInterface()
                .setValue(ConfPathHelper.buildPath(rule, "IM", "ChatRevokeTimer"), "1");
        Uri file = FtTestHost.clientFile(mApp, "photo.png", 3000);

        String transferId = mFt.transferFile(new ContactId(OTHER), file, false).getTransferId();

        awaitAtPeer(f -> f.bodyText().contains(FtContentServer.FILE_INFO_TYPE));
        FtTestHost.runUntil(() -> new ArrayList<>(shadowOf(mApp).getBroadcastIntents()).stream()
                .anyMatch(i -> DELIVERY_EXPIRED.equals(i.getAction())
                        && transferId.equals(i.getStringExtra("transferId"))));
        awaitState(transferId, FileTransfer.State.FAILED);
        assertEquals(FileTransfer.ReasonCode.FAILED_FALLBACK_SMS_CONFIRMATION.getInt(),
                mFt.getFileTransfer(transferId).getReasonCode());
    }

    /**
     * The other party opens a chat session and sends the file-info of a file it has put on the
     * content server; the client is told of the new transfer by broadcast.
     */
    private IFileTransfer receiveFileInfo(String name, byte[] data) throws Exception {
        String fileInfo = mServer.publish(name, "image/png", data);
        // each offer is a new session of the modem's, as on a device
        int session = sIncomingSession.incrementAndGet();
        mChatAnswers.incomingChat(mModem, 0, session, OTHER, "conv-in-" + session,
                "contrib-in-" + session);
        awaitAtPeer(f -> "SEND".equals(f.method) && f.body.length == 0);
        mPeer.deliver("sip:" + OTHER + "@ims.example.org", FtTestHost.ME, "imdn-ft-" + session,
                FtContentServer.FILE_INFO_TYPE, fileInfo, true);
        return announcedTransfer();
    }

    /** The transfer that the NEW_FILE_TRANSFER broadcast tells the client of. */
    private IFileTransfer announcedTransfer() throws Exception {
        FtTestHost.runUntil(() -> new ArrayList<>(shadowOf(mApp).getBroadcastIntents()).stream()
                .anyMatch(i -> NEW_FILE_TRANSFER.equals(i.getAction())));
        Intent broadcast = new ArrayList<>(shadowOf(mApp).getBroadcastIntents()).stream()
                .filter(i -> NEW_FILE_TRANSFER.equals(i.getAction())).findFirst().get();
        IFileTransfer transfer = mFt.getFileTransfer(broadcast.getStringExtra("transferId"));
        assertNotNull(transfer);
        return transfer;
    }

    /** The other party offers a file over MSRP: the modem brings its INVITE. */
    private IFileTransfer receiveMsrpOffer(int session, byte[] data) throws Exception {
        // the user's choice on the settings screen: accept files himself
        setPreference(UserPreferredMode.AUTO_ACCEPT_MODE, 0);
        mFtAnswers.incomingFileTransfer(mModem, 0, session, OTHER, FtTestHost.ME,
                "ft-msrp-" + session, "picture.png", "image/png", data.length,
                "conv-ft-" + session, "contrib-ft-" + session);
        IFileTransfer transfer = announcedTransfer();
        assertEquals(FileTransfer.State.INVITED.getInt(), transfer.getState());
        return transfer;
    }

    /**
     * Accepted, the device answers the modem with its MSRP path, connects to the other party
     * after the ACK, and the file's chunks arrive whole in the client's storage.
     */
    @Test
    public void acceptedMsrpFileArrivesWholeInTheClientsStorage() throws Exception {
        byte[] data = new byte[20000];
        new Random(11).nextBytes(data);
        int session = sIncomingSession.incrementAndGet();
        IFileTransfer transfer = receiveMsrpOffer(session, data);
        String transferId = transfer.getTransferId();

        transfer.acceptInvitation();

        FtTestHost.runUntil(() -> mPeer.isConnected() && mFtAnswers.devicePathOf(session) != null);
        assertEquals(200, (int) mFtAnswers.answerTo(session));
        mPeer.sendFile(mFtAnswers.devicePathOf(session), "image/png", data, 8000);
        awaitState(transferId, FileTransfer.State.TRANSFERRED);
        try (InputStream in = mApp.getContentResolver().openInputStream(
                mFt.getFileTransfer(transferId).getFile())) {
            assertArrayEquals(data, in.readAllBytes());
        }
    }

    /** Rejected, the modem is told to decline (603) and no MSRP connection is made. */
    @Test
    public void rejectedMsrpOfferIsDeclinedAtTheModem() throws Exception {
        int session = sIncomingSession.incrementAndGet();
        IFileTransfer transfer = receiveMsrpOffer(session, new byte[5000]);
        String transferId = transfer.getTransferId();

        transfer.rejectInvitation();

        awaitState(transferId, FileTransfer.State.REJECTED);
        FtTestHost.runUntil(() -> mFtAnswers.answerTo(session) != null);
        assertEquals(603, (int) mFtAnswers.answerTo(session));
        assertTrue(!mPeer.isConnected());
    }

    /**
     * With no choice of the user's on auto-accept, the operator's rule (IM/ftAutAccept) decides:
     * the offered file is taken without the client accepting it.
     */
    @Test
    public void withoutTheUsersChoiceTheOperatorsAutoAcceptTakesTheMsrpOffer() throws Exception {
        IChatRule rule = IRcsProfileManager.getInstance(mApp, 0).getProfile()
                .getChatServiceRule();
        IConfPersistManager.getInstance(mApp, 0).getAccessInterface()
                .setValue(ConfPathHelper.buildPath(rule, "IM", "ftAutAccept"), "1");
        int session = sIncomingSession.incrementAndGet();

        mFtAnswers.incomingFileTransfer(mModem, 0, session, OTHER, FtTestHost.ME,
                "ft-msrp-" + session, "picture.png", "image/png", 5000,
                "conv-ft-" + session, "contrib-ft-" + session);

        FtTestHost.runUntil(() -> mFtAnswers.answerTo(session) != null);
        assertEquals(200, (int) mFtAnswers.answerTo(session));
    }

    @Test
    public void acceptedFileIsDownloadedWholeAndReadableThroughTheFileProvider() throws Exception {
        byte[] data = new byte[30000];
        new Random(7).nextBytes(data);
        IFileTransfer transfer = receiveFileInfo("picture.png", data);
        String transferId = transfer.getTransferId();
        if (transfer.getState() == FileTransfer.State.INVITED.getInt()) {
            transfer.acceptInvitation();
        }
        awaitState(transferId, FileTransfer.State.TRANSFERRED);

        Uri received = mFt.getFileTransfer(transferId).getFile();
        assertEquals("content", received.getScheme());
        assertEquals("com.bravelin.rcsservice.fileprovider", received.getAuthority());
        try (InputStream in = mApp.getContentResolver().openInputStream(received)) {
            assertArrayEquals(data, in.readAllBytes());
        }
    }

    /** Sent over MSRP, the file goes in chunks over the session that the modem sets up. */
    @Test
    public void sentOverMsrpTheFileArrivesWholeAtThePeer() throws Exception {
        setPreference(UserPreferredMode.FT_TYPE, FtType.FT_MSRP.getInt());
        Uri file = FtTestHost.clientFile(mApp, "photo.png", 25000);

        String transferId = mFt.transferFile(new ContactId(OTHER), file, false).getTransferId();

        awaitState(transferId, FileTransfer.State.TRANSFERRED);
        // the session ends; the peer records each chunk after it has answered it, so the last
        // chunk is waited for too
        FtTestHost.runUntil(() -> !mFtAnswers.terminatedSessions().isEmpty()
                && mPeer.received().stream().anyMatch(f -> "SEND".equals(f.method)
                        && "image/png".equals(f.header("Content-Type")) && f.continuation == '$'));
        java.io.ByteArrayOutputStream got = new java.io.ByteArrayOutputStream();
        for (MsrpPeer.Frame f : mPeer.received()) {
            if ("SEND".equals(f.method) && "image/png".equals(f.header("Content-Type"))) {
                got.write(f.body);
            }
        }
        assertArrayEquals(FtTestHost.bytesOf(file), got.toByteArray());
    }

    /**
     * A content server that can't find where the upload goes (404) is asked again from the
     * empty POST on, up to three times; then the transfer fails and no file-info is sent.
     */
    @Test
    public void uploadRefusedByTheServerIsRetriedThenFails() throws Exception {
        setPreference(UserPreferredMode.FT_TYPE, FtType.FT_HTTP.getInt());
        mServer.answerUploadsWith(404);
        Uri file = FtTestHost.clientFile(mApp, "photo.png", 4000);

        String transferId = mFt.transferFile(new ContactId(OTHER), file, false).getTransferId();

        awaitState(transferId, FileTransfer.State.FAILED);
        assertEquals(3, mServer.getRequests().stream().filter(r -> r.status == 404).count());
        assertTrue(mPeer.received().stream().noneMatch(
                f -> f.bodyText().contains(FtContentServer.FILE_INFO_TYPE)));
    }

    /**
     * A voice message (played as it is shown: RENDER) of 11 minutes, while the operator allows
     * 10: the transfer fails and the client is told so; nothing is offered to the peer.
     */
    private void sendTooLongVoiceMessage(FtType type) throws Exception {
        setPreference(UserPreferredMode.FT_TYPE, type.getInt());
        Uri voice = FtTestHost.clientFile(mApp, "voice.amr", 6000);
        // the recording's length, as the media framework reads it from the file
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(mApp, voice),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "660000");

        String transferId = mFt.transferFile3(new ContactId(OTHER), voice,
                FileTransfer.Disposition.RENDER.getInt(), false, 660000).getTransferId();

        awaitState(transferId, FileTransfer.State.FAILED);
        assertTrue(mPeer.received().stream().noneMatch(f -> f.bodyText().contains("voice.amr")));
    }

    @Test
    public void tooLongVoiceMessageOverMsrpFails() throws Exception {
        sendTooLongVoiceMessage(FtType.FT_MSRP);
    }

    @Test
    public void tooLongVoiceMessageOverHttpFails() throws Exception {
        sendTooLongVoiceMessage(FtType.FT_HTTP);
    }

    /**
     * With MMS as the user's choice, a file in a conversation with the contact goes as an MMS
     * through SmsManager.
     */
    @Test
    public void sentAsMmsThePduCarriesTheFile() throws Exception {
        mChatAnswers.incomingChat(mModem, 0, 78, OTHER, "conv-mms-1", "contrib-mms-1");
        awaitAtPeer(f -> "SEND".equals(f.method) && f.body.length == 0);
        setPreference(UserPreferredMode.FT_TYPE, FtType.FT_MMS.getInt());
        // the carrier's MMS size limit, for the SIM's subscription
        shadowOf(mApp.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0)
                        .buildSubscriptionInfo());
        PersistableBundle carrier = new PersistableBundle();
        carrier.putInt(CarrierConfigManager.KEY_MMS_MAX_MESSAGE_SIZE_INT, 300 * 1024);
        shadowOf(mApp.getSystemService(CarrierConfigManager.class)).setConfigForSubId(1, carrier);
        Uri file = FtTestHost.clientFile(mApp, "photo.png", 3000);

        mFt.transferFile(new ContactId(OTHER), file, false);

        // sent through the SIM slot's own subscription
        ShadowSmsManager sms = shadowOf(SmsManager.getSmsManagerForSubscriptionId(RcsHost.SUBSCRIPTION_ID));
        FtTestHost.runUntil(() -> sms.getLastSentMultimediaMessageParams() != null);
        Uri pdu = sms.getLastSentMultimediaMessageParams().getContentUri();
        byte[] sent;
        try (InputStream in = mApp.getContentResolver().openInputStream(pdu)) {
            sent = in.readAllBytes();
        }
        byte[] data = FtTestHost.bytesOf(file);
        assertTrue("the PDU lacks the file",
                Collections.indexOfSubList(toList(sent), toList(data)) >= 0);
        assertTrue(new String(sent, StandardCharsets.ISO_8859_1).contains(OTHER));
    }

    private static List<Byte> toList(byte[] bytes) {
        List<Byte> list = new java.util.ArrayList<>(bytes.length);
        for (byte b : bytes) {
            list.add(b);
        }
        return list;
    }
}
