package com.bravelin.rcsservice.gsma.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;

import com.bravelin.rcsservice.ShannonRcsService;
import com.bravelin.rcsservice.datamodels.types.gsma.upload.FileUpload;
import com.bravelin.rcsservice.datamodels.types.settings.General;
import com.bravelin.rcsservice.connection.msrp.MsrpSessionTest;
import com.bravelin.rcsservice.filetransfer.FtTestHost;
import com.bravelin.rcsservice.registration.RegistrationTest;
import com.garvivan.services.rcs.upload.FileUploadInfo;
import com.garvivan.services.rcs.upload.IFileUpload;
import com.garvivan.services.rcs.upload.IFileUploadListener;
import com.garvivan.services.rcs.upload.IFileUploadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.ftserver.FtContentServer;
import stubs.host.RcsHost;
import stubs.modem.SipDelegateAnswers;
import stubs.modem.StandInModem;

/**
 * File upload through IFileUploadService as ShannonRcsService.onBind hands it out, called by a
 * client through IFileUploadService.Stub.asInterface: the file goes to the content server stand-in
 * that the test-feature content server FQDN points at, and its file info comes back to the
 * client's listener.
 */
@RunWith(RobolectricTestRunner.class)
public class FileUploadTest {
    private Application mApp;
    private FtContentServer mServer;
    private StandInModem mModem;
    private Thread mNetworkAnnouncer;
    private IFileUploadService mUpload;
    private final List<Integer> mStates = new CopyOnWriteArrayList<>();
    private final Map<String, FileUploadInfo> mUploaded = new ConcurrentHashMap<>();

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        mServer = new FtContentServer();
        mModem = StandInModem.install(new SipDelegateAnswers(FtTestHost.ME));
        ShannonRcsService service = RegistrationTest.startService(mApp);
        MsrpSessionTest.loadSim();
        MsrpSessionTest.registerOverWifi(mApp);
        mNetworkAnnouncer = MsrpSessionTest.announceWifiOnLoopback(mApp);
        FtTestHost.pointAtContentServer(mApp, mServer);

        mUpload = IFileUploadService.Stub.asInterface(FtTestHost.fromClient(
                service.onBind(new Intent(IFileUploadService.class.getName()))));
        mUpload.addEventListener(new IFileUploadListener.Stub() {
            @Override
            public void onStateChanged(String uploadId, int state) {
                mStates.add(state);
            }

            @Override
            public void onProgressUpdate(String uploadId, long current, long total) {
            }

            @Override
            public void onUploaded(String uploadId, FileUploadInfo info) {
                mUploaded.put(uploadId, info);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        mNetworkAnnouncer.interrupt();
        mServer.close();
        mModem.close();
        RcsHost.reset();
    }

    @Test
    public void uploadedFileArrivesWholeAndItsInfoReachesTheClient() throws Exception {
        Uri file = FtTestHost.clientFile(mApp, "photo.png", 50000);
        IFileUpload upload = mUpload.uploadFile(file, false);
        String uploadId = upload.getUploadId();

        FtTestHost.runUntil(() -> mUploaded.containsKey(uploadId));
        FileUploadInfo info = mUploaded.get(uploadId);
        FtContentServer.StoredFile stored = mServer.getUpload(uploadId);
        assertNotNull("the server got no upload", stored);
        assertArrayEquals(FtTestHost.bytesOf(file), stored.data());
        // The client reads the info in its parcel form: data URL, name, size.
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Uri dataUrl = parcel.readTypedObject(Uri.CREATOR);
        assertEquals("photo.png", parcel.readString());
        assertEquals(50000, parcel.readLong());
        assertEquals(mServer.dataUrl(stored), dataUrl.toString());
        assertEquals(FileUpload.State.TRANSFERRED.getInt(),
                (int) mStates.get(mStates.size() - 1));
    }

    /** The content server asks for Digest credentials, which the upload then answers. */
    @Test
    public void uploadAnswersTheServersDigestChallenge() throws Exception {
        FtTestHost.provisionContentServer(mApp, mServer, "ftuser", "ftsecret");
        mServer.requireAuth(FtContentServer.Auth.DIGEST, "ftuser", "ftsecret");
        Uri file = FtTestHost.clientFile(mApp, "photo.png", 20000);

        String uploadId = mUpload.uploadFile(file, false).getUploadId();

        FtTestHost.runUntil(() -> mUploaded.containsKey(uploadId));
        assertArrayEquals(FtTestHost.bytesOf(file), mServer.getUpload(uploadId).data());
        // the empty POST went without credentials and was challenged
        assertEquals(401, mServer.getRequests().get(0).status);
    }

    /**
     * The link breaks during the upload (the server keeps part of the file and answers 500): the
     * upload is made again and the whole file arrives.
     */
    @Test
    public void brokenUploadIsMadeAgainAndArrivesWhole() throws Exception {
        mServer.keepOnlyOfNextUpload(20000);
        Uri file = FtTestHost.clientFile(mApp, "photo.png", 50000);

        String uploadId = mUpload.uploadFile(file, false).getUploadId();

        FtTestHost.runUntil(() -> mUploaded.containsKey(uploadId));
        assertArrayEquals(FtTestHost.bytesOf(file), mServer.getUpload(uploadId).data());
        assertEquals(1, mServer.getRequests().stream().filter(r -> r.status == 500).count());
    }

    /** A busy server (503 with Retry-After) gets the upload again once its delay has passed. */
    @Test
    public void busyServerGetsTheUploadAfterTheDelayItAsked() throws Exception {
        mServer.retryAfterNextUpload(30);
        Uri file = FtTestHost.clientFile(mApp, "photo.png", 8000);

        String uploadId = mUpload.uploadFile(file, false).getUploadId();

        FtTestHost.runUntil(() -> mServer.getRequests().stream().anyMatch(r -> r.status == 503));
        // the device's clock runs on a second at a time until the upload is made again
        FtTestHost.runUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return mUploaded.containsKey(uploadId);
        });
        assertArrayEquals(FtTestHost.bytesOf(file), mServer.getUpload(uploadId).data());
    }

    /**
     * Aborted while it waits out a busy server's delay, the upload ends ABORTED and the server
     * gets it no more.
     */
    @Test
    public void uploadAbortedDuringTheServersDelayEndsAborted() throws Exception {
        mServer.retryAfterNextUpload(30);
        IFileUpload upload = mUpload.uploadFile(FtTestHost.clientFile(mApp, "photo.png", 8000),
                false);
        // the device has taken the server's answer and waits
        FtTestHost.runUntil(() -> ShadowLog.getLogsForTag("SHANNON_RCS").stream()
                .anyMatch(l -> l.msg.contains("onUploadRetryAfter, delay: 30")));
        int requests = mServer.getRequests().size();

        upload.abortUpload();

        FtTestHost.runUntil(() -> mStates.contains(FileUpload.State.ABORTED.getInt()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(requests, mServer.getRequests().size());
    }

    /** A server that keeps refusing the upload ends it after the third try: FAILED. */
    @Test
    public void uploadRefusedThreeTimesFails() throws Exception {
        mServer.answerUploadsWith(404);
        Uri file = FtTestHost.clientFile(mApp, "photo.png", 4000);

        mUpload.uploadFile(file, false);

        FtTestHost.runUntil(() -> mStates.contains(FileUpload.State.FAILED.getInt()));
        assertEquals(3, mServer.getRequests().stream().filter(r -> r.status == 404).count());
        assertTrue(mUploaded.isEmpty());
    }

    /**
     * The server answers the upload 200 with a body that is not valid file-info XML (the stand-in
     * writes the file name into its answer as it came, so the "&" in it breaks the document): the
     * upload FAILS and the client gets no upload info.
     */
    @Test
    public void uploadAnsweredWithUnreadableFileInfoFails() throws Exception {
        Uri file = FtTestHost.clientFile(mApp, "Tom & Jerry.png", 4000);

        mUpload.uploadFile(file, false);

        FtTestHost.runUntil(() -> mStates.contains(FileUpload.State.FAILED.getInt())
                || mStates.contains(FileUpload.State.TRANSFERRED.getInt()));
        assertEquals(200, mServer.getRequests().get(mServer.getRequests().size() - 1).status);
        assertEquals(FileUpload.State.FAILED.getInt(), (int) mStates.get(mStates.size() - 1));
        assertTrue(mUploaded.isEmpty());
    }

    /** A file over the configured limit fails at once; nothing goes to the server. */
    @Test
    public void fileOverTheSizeLimitFailsWithoutUpload() throws Exception {
        FtTestHost.provisionContentServer(mApp, mServer, "ftuser", "ftsecret");
        FtTestHost.setTestFeature(mApp, General.USE_MANUAL_MAX_SIZE_FILE_TR, "1");
        FtTestHost.setTestFeature(mApp, General.MAX_SIZE_FILE_TR, "10");
        Uri file = FtTestHost.clientFile(mApp, "photo.png", 10 * 1024 + 1);

        mUpload.uploadFile(file, false);

        FtTestHost.runUntil(() -> mStates.contains(FileUpload.State.FAILED.getInt()));
        assertTrue(mServer.getRequests().isEmpty());
        assertTrue(mUploaded.isEmpty());
    }
}
