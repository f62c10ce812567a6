package com.bravelin.rcsservice.gsma.filetransfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.bravelin.rcsservice.ShannonRcsService;
import com.bravelin.rcsservice.configuration.IConfPersistAccessible;
import com.bravelin.rcsservice.configuration.testfeature.SettingsUtil;
import com.bravelin.rcsservice.datamodels.types.gsma.filetransfer.FileTransfer;
import com.bravelin.rcsservice.datamodels.types.session.FtType;
import com.bravelin.rcsservice.datamodels.types.session.SingleChatMode;
import com.bravelin.rcsservice.datamodels.types.settings.UserPreferredMode;
import com.bravelin.rcsservice.filetransfer.FtTestHost;
import com.bravelin.rcsservice.interfaces.configuration.IConfPersistManager;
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

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.ftserver.FtContentServer;
import stubs.modem.ChatSessionAnswers;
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

    private Application mApp;
    private FtContentServer mServer;
    private MsrpPeer mPeer;
    private StandInModem mModem;
    private Thread mNetworkAnnouncer;
    private IFileTransferService mFt;
    /** Each transfer's states, in the order the client was told them. */
    private final Map<String, List<Integer>> mStates = new ConcurrentHashMap<>();

    @Before
    public void setUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        mApp = RuntimeEnvironment.getApplication();
        mServer = new FtContentServer();
        mPeer = new MsrpPeer();
        mModem = StandInModem.install(new SipDelegateAnswers(FtTestHost.ME),
                new ChatSessionAnswers(mPeer.getPath(), mPeer.getAddress(), mPeer.getPort()));
        ShannonRcsService service = RegistrationTest.startService(mApp);
        FtTestHost.loadSim();
        FtTestHost.registerOverWifi(mApp);
        mNetworkAnnouncer = FtTestHost.announceWifiOnLoopback(mApp);
        FtTestHost.pointAtContentServer(mApp, mServer);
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
        FtTestHost.clearSingletons();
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
}
