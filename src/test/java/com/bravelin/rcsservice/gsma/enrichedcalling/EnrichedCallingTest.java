package com.bravelin.rcsservice.gsma.enrichedcalling;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.IBinder;

import com.bravelin.rcsservice.ShannonRcsService;
import com.bravelin.rcsservice.configuration.IConfPersistAccessible;
import com.bravelin.rcsservice.configuration.ConfPath;
import com.bravelin.rcsservice.enrichedcalling.EnrichCallSessionType;
import com.bravelin.rcsservice.enrichedcalling.callcomposer.CallComposerData;
import com.bravelin.rcsservice.enrichedcalling.callcomposer.CallComposerEncoding;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsRsmId;
import com.bravelin.rcsservice.enrichedcalling.callcomposer.CallComposerGeoLocation;
import com.bravelin.rcsservice.enrichedcalling.callcomposer.CallComposerPidfEncoder;
import com.bravelin.rcsservice.enrichedcalling.enrichcallsession.EnCallSessionState;
import com.bravelin.rcsservice.enrichedcalling.postcall.PostCallNoteEncoder;
import com.bravelin.rcsservice.connection.msrp.MsrpSessionTest;
import com.bravelin.rcsservice.filetransfer.FtTestHost;
import com.bravelin.rcsservice.interfaces.configuration.IConfPersistManager;
import com.bravelin.rcsservice.uce.CapabilityJobsTest;
import com.garvivan.services.rcs.capability.ICapabilities;
import com.garvivan.services.rcs.capability.ICapabilitiesListener;
import com.garvivan.services.rcs.capability.ICapabilityService;
import com.garvivan.services.rcs.contact.ContactId;
import com.garvivan.services.rcs.enrichedcalling.callcomposer.ICallComposer;
import com.garvivan.services.rcs.enrichedcalling.callcomposer.ICallComposerListener;
import com.garvivan.services.rcs.enrichedcalling.callcomposer.ICallComposerService;
import com.garvivan.services.rcs.enrichedcalling.incall.IInCallService;
import com.garvivan.services.rcs.enrichedcalling.incall.IRemoteSketchListener;
import com.garvivan.services.rcs.enrichedcalling.incall.ISharedMap;
import com.garvivan.services.rcs.enrichedcalling.incall.ISharedSketch;
import com.garvivan.services.rcs.enrichedcalling.incall.IVersionHandShakeHandler;
import com.garvivan.services.rcs.enrichedcalling.postcall.IPostCall;
import com.garvivan.services.rcs.enrichedcalling.session.IEnCallSessionListener;
import com.garvivan.services.rcs.enrichedcalling.postcall.IPostCallListener;
import com.garvivan.services.rcs.enrichedcalling.postcall.IPostCallService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;


import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.host.RcsHost;
import stubs.host.ShadowSimCard;
import stubs.ftserver.FtContentServer;
import stubs.modem.EnrichedCallAnswers;
import stubs.modem.ModemRequest;
import stubs.modem.SipDelegateAnswers;
import stubs.modem.StandInModem;
import stubs.modem.UceAnswers;
import stubs.msrp.MsrpPeer;

/**
 * Enriched calling through the binders that ShannonRcsService.onBind hands out for the GSMA
 * actions (call composer, in-call, post-call), called by the dialer through Stub.asInterface: each
 * session is set up through the stand-in modem, whose answer gives the MSRP peer's loopback
 * address, and the data goes over MSRP to and from the peer. The contact's enriched calling
 * services are those its presence gives the capability exchange.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSimCard.class)
public class EnrichedCallingTest {
    /**
     * Shared with FtTestHost, so the SIP delegate answers and the frames the peer delivers name
     * the same own number.
     */
    static final String ME = FtTestHost.ME;
    static final String OTHER = "+15550123";
    /**
     * The From of every frame the peer delivers. Its user part is OTHER, so listeners set for
     * ContactId(OTHER) match the sender.
     */
    static final String OTHER_URI = "sip:" + OTHER + "@ims.example.org";
    /** The contact's enriched calling services, as the network's presence tells them. */
    static final long CALL_COMPOSER_MSRP = 1L << 32;
    /**
     * Not in the initial mask. The MMTEL test switches the contact to this bit alone with
     * mUce.setServices and discovers again.
     */
    static final long CALL_COMPOSER_MMTEL = 1L << 33;
    /**
     * Part of the initial mask in setUp: OTHER starts with (1L << 32) | (1L << 34) | (1L << 36),
     * that is the MSRP composer, post-call and shared sketch.
     */
    static final long POST_CALL = 1L << 34;
    static final long SHARED_SKETCH = 1L << 36;

    private Application mApp;
    private MsrpPeer mPeer;
    private FtContentServer mServer;
    private StandInModem mModem;
    private EnrichedCallAnswers mAnswers;
    private UceAnswers mUce;
    /**
     * The thread that announceWifiOnLoopback returns. tearDown interrupts it before it closes
     * anything else.
     */
    private Thread mNetworkAnnouncer;
    /**
     * The service RcsHost.start returns. Every binder a test uses comes from its onBind, through
     * bind.
     */
    private ShannonRcsService mService;

    @Before
    public void setUp() throws Exception {
        // The service's per-slot singletons may be left by an earlier test class.
        RcsHost.reset();
        // Built fresh for each test so no frames, files or requests carry over from an earlier
        // test.
        mApp = RuntimeEnvironment.getApplication();
        mPeer = new MsrpPeer();
        mServer = new FtContentServer();
        // Built from the peer's path, address and port, so any session these answers set up leads
        // the device to this peer.
        mAnswers = new EnrichedCallAnswers(mPeer.getPath(), mPeer.getAddress(), mPeer.getPort());
        // Maps each number to the service bit mask its presence reports. Only OTHER is known here.
        mUce = new UceAnswers(Map.of(OTHER, CALL_COMPOSER_MSRP | POST_CALL | SHARED_SKETCH));
        // Installed with the SIP delegate answers for ME, the enriched calling answers and the
        // capability answers, and before the host is started.
        mModem = StandInModem.install(new SipDelegateAnswers(ME), mAnswers, mUce);
        mService = new RcsHost(mApp).start();
        // The SIM is loaded, registration done and the Wi-Fi network announced only after the
        // service has started.
        MsrpSessionTest.loadSim();
        MsrpSessionTest.registerOverWifi(mApp);
        mNetworkAnnouncer = MsrpSessionTest.announceWifiOnLoopback(mApp);
        FtTestHost.pointAtContentServer(mApp, mServer);
    }

    @After
    public void tearDown() throws Exception {
        // Stops the announcer before the peer, server and modem close, and the singletons are
        // reset as in setUp.
        mNetworkAnnouncer.interrupt();
        mPeer.close();
        mServer.close();
        mModem.close();
        RcsHost.reset();
    }

    /**
     * Intent action is the interface's fully qualified name, so one helper serves every API. The
     * binder goes through FtTestHost.fromClient, and each caller wraps the result with the
     * matching Stub.asInterface.
     */
    private IBinder bind(Class<?> api) {
        return FtTestHost.fromClient(mService.onBind(new Intent(api.getName())));
    }

    /**
     * The dialer has the contact's capabilities discovered and waits for the capability service
     * to tell it the answer.
     */
    private void discoverOther() throws Exception {
        // A one-element array, so the anonymous listener can set a flag that the lambda polled by
        // runUntil reads.
        boolean[] answered = new boolean[1];
        // The listener is registered before discovery starts, so an answer that comes back at once
        // still sets the flag.
        ICapabilityService.Stub.asInterface(bind(ICapabilityService.class)).addCapabilitiesListener(
                new ContactId(OTHER), new ICapabilitiesListener.Stub() {
                    @Override
                    public void onCapabilitiesReceived(ContactId contact, ICapabilities caps) {
                        answered[0] = true;
                    }
                });
        CapabilityJobsTest.discover(mApp, OTHER);
        // Returns as soon as any capabilities for the contact arrive; their content is not
        // checked.
        FtTestHost.runUntil(() -> answered[0]);
    }

    /** An enriched calling authorisation (SERVICES/name), as provisioning stores it. */
    private void provisioned(String name, int value) {
        IConfPersistAccessible config = IConfPersistManager.getInstance(mApp, 0)
                .getAccessInterface();
        // The path is the PROVISIONED_RCS root, then SERVICES, then the name. The value is stored
        // as a decimal string, so provisioned("composerAuth", 1) stores "1" under
        // SERVICES/composerAuth.
        config.setValue(config.getConfPathBuilder(ConfPath.Root.PROVISIONED_RCS).append("SERVICES")
                .append(name).build(), String.valueOf(value));
    }

    /**
     * Turns each callback into a string in arrival order, so tests can check both content and
     * order. The CopyOnWriteArrayList lets binder calls add while the test thread polls.
     */
    static class ComposerListener extends ICallComposerListener.Stub {
        final List<String> events = new CopyOnWriteArrayList<>();

        @Override
        public void onSetSessionId(long sessionId) {
            events.add("session");
        }

        @Override
        public void onSetCallComposerData(boolean important, String subject, Location location) {
            // With location null the last field prints null: importance true and subject "Call me
            // back" give data:true:Call me back:null. A latitude of 48.1 gives data:true:Pick
            // up:48.1 instead.
            events.add("data:" + important + ":" + subject + ":"
                    + (location == null ? null : location.getLatitude()));
        }

        @Override
        public void onSetImage(String image) {
            events.add("image:" + image);
        }
    }

    @Test
    public void composerDataGoesToThePeerOverMsrp() throws Exception {
        // Authorisation 1 with composer over MSRP: the MSRP composer.
        provisioned("composerAuth", 1);
        discoverOther();
        ICallComposerService service = ICallComposerService.Stub.asInterface(
                bind(ICallComposerService.class));
        // Without the provisioned authorisation and the discovered services this may be null, as
        // the MMTEL test shows for authorisation 2 with MSRP alone.
        ICallComposer composer = service.getCallComposer(new ContactId(OTHER));
        assertNotNull(composer);

        Location location = new Location("");
        location.setLatitude(48.1);
        location.setLongitude(11.5);
        // The image test passes true in this last argument after an upload; here no image was
        // uploaded.
        composer.sendCallComposerData(true, "Dinner?", location, false);

        // Waits up to 10000 ms for a SEND whose body contains the text, and gives null when none
        // arrives.
        MsrpPeer.Frame send = mPeer.awaitSend("Dinner?", 10000);
        assertNotNull("the peer got no composer data", send);
        assertTrue(send.header("Content-Type").contains("application/vnd.gsma.encall+xml"));
        // The latitude set above must appear in the XML body.
        assertTrue(send.bodyText().contains("48.1"));
    }

    @Test
    public void incomingComposerDataReachesTheListener() throws Exception {
        // Each incoming test uses a session id of its own, so no two tests' sessions share an id.
        ComposerListener listener = listenOnIncomingComposer(81);
        CallComposerData data = new CallComposerData();
        data.setSubject("Call me back");
        data.setIsImportant(true);
        // The body comes from CallComposerEncoding, not from hand-written XML. The content type
        // marks it as enriched calling data for the device.
        mPeer.deliver(OTHER_URI, ME, null, "application/vnd.gsma.encall+xml",
                new CallComposerEncoding(0).encodeCallComposerMsrpData(data), false);

        // No location was set, so the last field is null.
        FtTestHost.runUntil(() -> listener.events.contains("data:true:Call me back:null"));
        // onSetSessionId must come before any data callback.
        assertEquals("session", listener.events.get(0));
    }

    /**
     * The other party opens a composer session, the device takes it and binds to the peer, and a
     * listener is set for the other party.
     */
    private ComposerListener listenOnIncomingComposer(int session) throws Exception {
        ICallComposerService service = ICallComposerService.Stub.asInterface(
                bind(ICallComposerService.class));
        // Announces on slot 0 an incoming session of the given id and type from OTHER.
        mAnswers.incomingSession(mModem, 0, session,
                EnrichCallSessionType.CALL_COMPOSER.getByte(), OTHER);
        // A SEND with an empty body is the device's first frame on the peer's path. Waiting for it
        // makes sure the session is up before a listener is set or data delivered.
        assertNotNull(mPeer.await(f -> "SEND".equals(f.method) && f.body.length == 0, 10000));
        ComposerListener listener = new ComposerListener();
        // The listener is set after the session exists, yet still gets the session event first, as
        // the incoming composer test checks.
        service.setCallComposerListener(new ContactId(OTHER), listener);
        return listener;
    }

    /** A picture element without a url does not cost the rest of the composer data. */
    @Test
    public void incomingComposerDataWithAPictureWithoutUrlReachesTheListener() throws Exception {
        ComposerListener listener = listenOnIncomingComposer(92);
        // Hand-written envelope with an empty picture element. Subject Lunch? and importance 0
        // must still arrive as data:false:Lunch?:null.
        mPeer.deliver(OTHER_URI, ME, null, "application/vnd.gsma.encall+xml",
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rcsenvelope xmlns="
                        + "\"urn:gsma:params:xml:ns:rcs:rcs:calldata\"><rcscalldata>"
                        + "<subject>Lunch?</subject><importance>0</importance><picture/>"
                        + "</rcscalldata></rcsenvelope>", false);

        FtTestHost.runUntil(() -> listener.events.contains("data:false:Lunch?:null"));
    }

    /**
     * Same recording pattern as ComposerListener, with note: and audio: prefixes.
     */
    static class PostCallListener extends IPostCallListener.Stub {
        final List<String> events = new CopyOnWriteArrayList<>();

        @Override
        public void onSetNote(String note) {
            events.add("note:" + note);
        }

        @Override
        public void onSetAudio(String audio) {
            events.add("audio:" + audio);
        }
    }

    @Test
    public void postCallNoteGoesToThePeerOverMsrp() throws Exception {
        provisioned("postCallAuth", 1);
        discoverOther();
        IPostCallService service = IPostCallService.Stub.asInterface(bind(IPostCallService.class));
        // Non-null only after the post-call authorisation and discovery above.
        IPostCall postCall = service.getPostCall(new ContactId(OTHER));
        assertNotNull(postCall);

        postCall.sendPostCallNote("Sorry I missed you");

        MsrpPeer.Frame send = mPeer.awaitSend("Sorry I missed you", 10000);
        assertNotNull("the peer got no post-call note", send);
        assertTrue(send.header("Content-Type").contains("application/vnd.gsma.encall+xml"));
    }

    /** A second post-call note to the same contact goes over its own session and arrives too. */
    @Test
    public void secondPostCallNoteToTheSameContactReachesThePeer() throws Exception {
        provisioned("postCallAuth", 1);
        discoverOther();
        IPostCallService service = IPostCallService.Stub.asInterface(bind(IPostCallService.class));
        // A fresh getPostCall for each note. The first note's arrival is confirmed before the
        // second is sent.
        service.getPostCall(new ContactId(OTHER)).sendPostCallNote("Call me back");
        assertNotNull("the peer got no first note", mPeer.awaitSend("Call me back", 10000));

        service.getPostCall(new ContactId(OTHER)).sendPostCallNote("It is urgent");

        assertNotNull("the peer got no second note", mPeer.awaitSend("It is urgent", 10000));
    }

    @Test
    public void incomingPostCallNoteReachesTheListener() throws Exception {
        IPostCallService service = IPostCallService.Stub.asInterface(bind(IPostCallService.class));
        // Session 82 of the post-call type, taken without any dialer action.
        mAnswers.incomingSession(mModem, 0, 82, EnrichCallSessionType.POST_CALL.getByte(), OTHER);
        assertNotNull(mPeer.await(f -> "SEND".equals(f.method) && f.body.length == 0, 10000));

        PostCallListener listener = new PostCallListener();
        // Registered only after the device has bound, so the note delivered next finds the
        // listener in place.
        service.setPostCallListener(new ContactId(OTHER), listener);
        mPeer.deliver(OTHER_URI, ME, null, "application/vnd.gsma.encall+xml",
                new PostCallNoteEncoder(0).encodePostCallNote("Call me later"), false);

        FtTestHost.runUntil(() -> listener.events.contains("note:Call me later"));
    }

    /** A note kept until the dialer listens, and the notes after it, all reach the listener. */
    @Test
    public void postCallNotesAfterAStoredOneReachTheListener() throws Exception {
        IPostCallService service = IPostCallService.Stub.asInterface(bind(IPostCallService.class));
        mAnswers.incomingSession(mModem, 0, 93, EnrichCallSessionType.POST_CALL.getByte(), OTHER);
        assertNotNull(mPeer.await(f -> "SEND".equals(f.method) && f.body.length == 0, 10000));
        // Delivered while no post-call listener exists, so the device must keep the note.
        mPeer.deliver(OTHER_URI, ME, null, "application/vnd.gsma.encall+xml",
                new PostCallNoteEncoder(0).encodePostCallNote("Call me later"), false);
        // A frame with no method and status 200 is the device's response to that chunk, which
        // shows it was accepted.
        assertNotNull(mPeer.await(f -> f.method == null && f.status == 200, 10000));
        // Runs the main looper's pending work so the note is handled before any listener is
        // registered.
        shadowOf(Looper.getMainLooper()).idle();

        PostCallListener listener = new PostCallListener();
        service.setPostCallListener(new ContactId(OTHER), listener);
        // The kept note reaches the listener when it is registered; the later note then arrives
        // through the same listener.
        FtTestHost.runUntil(() -> listener.events.contains("note:Call me later"));
        mPeer.deliver(OTHER_URI, ME, null, "application/vnd.gsma.encall+xml",
                new PostCallNoteEncoder(0).encodePostCallNote("Or tomorrow"), false);

        FtTestHost.runUntil(() -> listener.events.contains("note:Or tomorrow"));
    }

    /** The file at the data URL that the file info sent to the peer names, from the server. */
    private static byte[] fileNamedIn(String fileInfo) throws Exception {
        Matcher url = Pattern.compile("url=\"(http://127\\.0\\.0\\.1:[^\"]+)\"")
                .matcher(fileInfo);
        assertTrue("no data URL in " + fileInfo, url.find());
        try (InputStream in = new URL(url.group(1)).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void composerImageGoesToTheContentServerAndItsLinkToThePeer() throws Exception {
        provisioned("composerAuth", 1);
        discoverOther();
        ICallComposer composer = ICallComposerService.Stub.asInterface(
                bind(ICallComposerService.class)).getCallComposer(new ContactId(OTHER));
        // The picture is created as a client file, so the bytes the server holds can be compared
        // with it afterwards.
        Uri image = FtTestHost.clientFile(mApp, "picture.jpg", 30000);

        composer.uploadImage(image);
        // Waits until the file info of the upload has reached the peer before sending composer
        // data that refers to it.
        FtTestHost.runUntil(() -> mPeer.received().stream().anyMatch(f -> "SEND".equals(f.method)
                && f.bodyText().contains("<file")));
        // The last argument is true here, after the upload, unlike the text-only cases.
        composer.sendCallComposerData(false, "Look at this", null, true);

        // Finds the file info frame that runUntil already saw; its url must lead to the same bytes
        // as the picture.
        MsrpPeer.Frame fileInfo = mPeer.await(f -> "SEND".equals(f.method)
                && f.bodyText().contains("<file"), 10000);
        assertArrayEquals(FtTestHost.bytesOf(image), fileNamedIn(fileInfo.bodyText()));
        MsrpPeer.Frame data = mPeer.awaitSend("Look at this", 10000);
        assertNotNull("the peer got no composer data", data);
        // The composer data carries the loopback link to the uploaded file.
        assertTrue(data.bodyText().contains("http://127.0.0.1:"));
    }

    @Test
    public void postCallAudioGoesToTheContentServerAndItsLinkToThePeer() throws Exception {
        provisioned("postCallAuth", 1);
        discoverOther();
        IPostCall postCall = IPostCallService.Stub.asInterface(bind(IPostCallService.class))
                .getPostCall(new ContactId(OTHER));
        Uri audio = FtTestHost.clientFile(mApp, "voice.amr", 20000);
        // Its length, as Android's media framework reads it from the recording.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(mApp, audio),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "7000");

        // The shadow retriever now reports the duration added above for this URI when the service
        // reads the recording.
        postCall.sendPostCallAudio(audio, 7);

        FtTestHost.runUntil(() -> mPeer.received().stream().anyMatch(f -> "SEND".equals(f.method)
                && f.bodyText().contains("<file")));
        // Timeout 0, because runUntil has already seen a matching frame.
        MsrpPeer.Frame fileInfo = mPeer.await(f -> "SEND".equals(f.method)
                && f.bodyText().contains("<file"), 0);
        assertArrayEquals(FtTestHost.bytesOf(audio), fileNamedIn(fileInfo.bodyText()));
    }

    /** The next request of this RSM id that the modem got. */
    private ModemRequest awaitRequest(RcsRsmId rsmId) throws InterruptedException {
        // Each take waits up to 10000 ms. Requests without a header or with another id are
        // dropped, so a later modemGot or awaitRequest never sees them. The method throws once a
        // take returns null.
        for (ModemRequest request = mModem.takeRequest(10000); request != null;
                request = mModem.takeRequest(10000)) {
            if (request.hasHeader() && request.rsmId() == rsmId.getValue()) {
                return request;
            }
        }
        throw new AssertionError("the modem got no " + rsmId);
    }

    @Test
    public void mmtelComposerGoesInTheCallsInviteAndIncomingOneReachesTheListener()
            throws Exception {
        // Authorisation 2: the MMTEL composer when the contact has it, none with MSRP alone.
        provisioned("composerAuth", 2);
        discoverOther();
        ICallComposerService service = ICallComposerService.Stub.asInterface(
                bind(ICallComposerService.class));
        // Authorisation 2 with only the MSRP composer bit gives no composer.
        assertNull(service.getCallComposer(new ContactId(OTHER)));
        mUce.setServices(OTHER, CALL_COMPOSER_MMTEL);
        discoverOther();
        // After rediscovery with the MMTEL bit alone, a composer is returned.
        ICallComposer composer = service.getCallComposer(new ContactId(OTHER));

        composer.sendCallComposerData(true, "Urgent", null, false);

        // Body: contact, bit mask (importance), subject, picture, location.
        ByteBuffer body = awaitRequest(RcsRsmId.SIT_RCS_REQ_CALL_COMPOSER_MMTEL).body();
        // Strings in this body carry a 16-bit length, read by str16. The contact field must
        // contain OTHER.
        assertTrue(ModemRequest.str16(body).contains(OTHER));
        // The importance bit: important is true here, so the mask byte is 1.
        assertEquals(1, body.get());
        assertEquals("Urgent", ModemRequest.str16(body));

        // The network brings a call whose INVITE carries the caller's composer data.
        byte[] picture = "the caller's picture".getBytes();
        // Index 1 is the data URL; the picture is held on the content server as if the peer's user
        // had sent it.
        String pictureUrl = publishedByPeer("picture.png", "image/png", picture)[1];
        Location location = new Location("");
        location.setLatitude(48.1);
        location.setLongitude(11.5);
        // A PIDF document from OTHER_URI holding the point at latitude 48.1, longitude 11.5.
        String pidf = new CallComposerPidfEncoder(0, OTHER_URI, "1", location)
                .encode(CallComposerGeoLocation.Shape.POINT);
        // An incoming MMTEL call, session 86, marked important with subject Pick up, the picture
        // URL and the PIDF location.
        mAnswers.incomingMmtelComposer(mModem, 0, 86, OTHER, true, "Pick up", pictureUrl, pidf);
        // The dialer takes what the call brought, registering again until all of it is there.
        ComposerListener[] dialer = new ComposerListener[1];
        // A fresh listener is registered on each poll until one gets the complete data, latitude
        // included. Only that last listener is kept for the checks below.
        FtTestHost.runUntil(() -> {
            dialer[0] = new ComposerListener();
            service.setCallComposerListener(new ContactId(OTHER), dialer[0]);
            return dialer[0].events.contains("data:true:Pick up:48.1");
        });
        ComposerListener listener = dialer[0];
        assertEquals("session", listener.events.get(0));

        // The picture is fetched from its URL before onSetImage, so this waits separately from the
        // data.
        FtTestHost.runUntil(() -> listener.events.stream().anyMatch(e -> e.startsWith("image:")));
        String image = listener.events.stream().filter(e -> e.startsWith("image:")).findFirst()
                .get().substring("image:".length());
        // The content URI the listener got must lead to the same bytes as the published picture.
        assertArrayEquals(picture, receivedFile(image));
    }

    /** Whether the modem got a request of this RSM id among those it got until now. */
    private boolean modemGot(RcsRsmId rsmId) throws InterruptedException {
        // Takes requests with 200 ms waits until none comes, ORing in whether any had the id. It
        // consumes everything taken, so an awaitRequest afterwards sees only later requests.
        boolean got = false;
        for (ModemRequest request = mModem.takeRequest(200); request != null;
                request = mModem.takeRequest(200)) {
            got |= request.hasHeader() && request.rsmId() == rsmId.getValue();
        }
        return got;
    }

    @Test
    public void incomingComposerListenerMatchesTheCallerByItsLastSevenDigits() throws Exception {
        ICallComposerService service = ICallComposerService.Stub.asInterface(
                bind(ICallComposerService.class));
        mAnswers.incomingSession(mModem, 0, 87, EnrichCallSessionType.CALL_COMPOSER.getByte(),
                OTHER);
        assertNotNull(mPeer.await(f -> "SEND".equals(f.method) && f.body.length == 0, 10000));

        // Another country's number with the same last seven digits is someone else.
        ComposerListener abroad = new ComposerListener();
        // +445550123 shares its last seven digits, 5550123, with OTHER (+15550123), but it must
        // not get the caller's events.
        service.setCallComposerListener(new ContactId("+445550123"), abroad);
        // The national form of the caller's number is the caller.
        ComposerListener national = new ComposerListener();
        // 5550123, the last seven digits of +15550123 without a country code, must match the
        // caller.
        service.setCallComposerListener(new ContactId("5550123"), national);

        assertTrue(abroad.events.isEmpty());
        // The only event is the session, because no data was delivered.
        assertEquals(List.of("session"), national.events);
    }

    @Test
    public void unansweredSketchInvitationIsRejectedAfterThirtySeconds() throws Exception {
        // Session 88 of the sketch type, which the dialer never answers.
        mAnswers.incomingSession(mModem, 0, 88, EnrichCallSessionType.SHARED_SKETCH.getByte(),
                OTHER);
        // The broadcast list is copied before streaming, so each poll reads a snapshot. The invite
        // broadcast shows the invitation was taken.
        FtTestHost.runUntil(() -> new ArrayList<>(shadowOf(mApp).getBroadcastIntents()).stream().anyMatch(i ->
                "com.garvivan.services.rcs.encall.action.SHARED_SKETCH_INVITE".equals(i.getAction())));

        // 29 seconds pass, and draining the modem shows no answer to the session yet. One more
        // second makes 30, and the 408 answer must follow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertFalse(modemGot(RcsRsmId.SIT_RCS_REQ_ENRICH_CALL_MT_RSP));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Body: MSRP flag, status, response code.
        ByteBuffer body = awaitRequest(RcsRsmId.SIT_RCS_REQ_ENRICH_CALL_MT_RSP).body();
        // Skips the MSRP flag byte and the status int; the next int is the response code.
        body.get();
        body.getInt();
        assertEquals(408, body.getInt());
    }

    @Test
    public void sketchInvitationThePeerCancelsIsNotRejectedLater() throws Exception {
        mAnswers.incomingSession(mModem, 0, 94, EnrichCallSessionType.SHARED_SKETCH.getByte(),
                OTHER);
        FtTestHost.runUntil(() -> new ArrayList<>(shadowOf(mApp).getBroadcastIntents()).stream().anyMatch(i ->
                "com.garvivan.services.rcs.encall.action.SHARED_SKETCH_INVITE".equals(i.getAction())));
        // The peer cancels session 94 before the dialer answers.
        mAnswers.remoteTerminates(mModem, 0, 94, "Cancelled");
        // A post-call session the modem brings next is taken only after the cancel was handled.
        mAnswers.incomingSession(mModem, 0, 95, EnrichCallSessionType.POST_CALL.getByte(), OTHER);
        // The empty SEND of post-call session 95 shows the device has handled what the modem sent
        // before it, the cancel included.
        assertNotNull(mPeer.await(f -> "SEND".equals(f.method) && f.body.length == 0, 10000));

        // Moves past the 30 seconds that would otherwise have sent 408.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));

        List<Integer> answers = new ArrayList<>();
        // Drains every request and collects the response codes of session answers. Other codes may
        // appear; only 408 must not.
        for (ModemRequest request = mModem.takeRequest(200); request != null;
                request = mModem.takeRequest(200)) {
            if (request.hasHeader()
                    && request.rsmId() == RcsRsmId.SIT_RCS_REQ_ENRICH_CALL_MT_RSP.getValue()) {
                // Body: MSRP flag, status, response code.
                ByteBuffer body = request.body();
                body.get();
                body.getInt();
                answers.add(body.getInt());
            }
        }
        assertFalse(answers.contains(408));
    }

    /** The response code of the next answer to an incoming session that the modem got. */
    private int nextInviteResponse() throws InterruptedException {
        // Body: MSRP flag, status, response code.
        ByteBuffer body = awaitRequest(RcsRsmId.SIT_RCS_REQ_ENRICH_CALL_MT_RSP).body();
        // Same layout as in the timeout test: flag byte, status int, then the code. awaitRequest
        // consumes everything up to this answer.
        body.get();
        body.getInt();
        return body.getInt();
    }

    @Test
    public void sketchInvitationsTheDialerTurnsDownAreDeclinedOrRejectedAsInvalid()
            throws Exception {
        IInCallService inCall = IInCallService.Stub.asInterface(bind(IInCallService.class));
        mAnswers.incomingSession(mModem, 0, 89, EnrichCallSessionType.SHARED_SKETCH.getByte(),
                OTHER);
        FtTestHost.runUntil(() -> new ArrayList<>(shadowOf(mApp).getBroadcastIntents()).stream().anyMatch(i ->
                "com.garvivan.services.rcs.encall.action.SHARED_SKETCH_INVITE".equals(i.getAction())));

        // One the user declines: 603, and it is gone.
        ISharedSketch sketch = inCall.getIncomingSharedSketch(new ContactId(OTHER));
        // 180 is sent when the invitation is taken and must be read before the 603 that the
        // decline produces.
        assertEquals(180, nextInviteResponse());
        sketch.rejectSharedSketchInvitation();
        assertEquals(603, nextInviteResponse());
        // Once declined, the sketch is no longer offered for this contact.
        assertNull(inCall.getIncomingSharedSketch(new ContactId(OTHER)));

        // One the dialer can't show (e.g. no call with the contact) is rejected as busy here.
        mAnswers.incomingSession(mModem, 0, 90, EnrichCallSessionType.SHARED_SKETCH.getByte(),
                OTHER);
        // Counts invite broadcasts because the first invitation's broadcast is still in the list;
        // the second makes two.
        FtTestHost.runUntil(() -> new ArrayList<>(shadowOf(mApp).getBroadcastIntents()).stream().filter(i ->
                "com.garvivan.services.rcs.encall.action.SHARED_SKETCH_INVITE".equals(i.getAction()))
                .count() == 2);
        // Rejected through the service with the contact rather than through an ISharedSketch.
        inCall.rejectInValidIncomingSharedSketchConnection(new ContactId(OTHER));
        assertEquals(486, nextInviteResponse());
    }

    @Test
    public void composerSessionEndsAfterThreeIdleMinutes() throws Exception {
        // A composer session is first opened and used once, so it has something to end.
        provisioned("composerAuth", 1);
        discoverOther();
        ICallComposer composer = ICallComposerService.Stub.asInterface(
                bind(ICallComposerService.class)).getCallComposer(new ContactId(OTHER));
        composer.sendCallComposerData(false, "Quick one", null, false);
        assertNotNull(mPeer.awaitSend("Quick one", 10000));

        // 179 seconds pass without a termination request; one more second makes 180, three
        // minutes, and it must come.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(179));
        assertFalse(modemGot(RcsRsmId.SIT_RCS_REQ_ENRICH_CALL_TERM));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Body: status, reason code, reason text.
        ByteBuffer body = awaitRequest(RcsRsmId.SIT_RCS_REQ_ENRICH_CALL_TERM).body();
        // Skips the status byte and the reason code int; the reason text carries an 8-bit length,
        // read by str8.
        body.get();
        body.getInt();
        assertEquals("Normal", ModemRequest.str8(body));
    }

    /** The file behind a content URI that the service gave the dialer (its files folder). */
    private byte[] receivedFile(String contentUri) throws Exception {
        Uri uri = Uri.parse(contentUri);
        // Only this provider's authority is accepted. The file is then read from the app's files
        // directory by the URI's last path segment.
        assertEquals("com.bravelin.rcsservice.fileprovider", uri.getAuthority());
        return Files.readAllBytes(new File(mApp.getFilesDir(), uri.getLastPathSegment()).toPath());
    }

    /** A file the peer's user sent, held on the content server: its file info and data URL. */
    private String[] publishedByPeer(String name, String type, byte[] data) {
        // publish gives the file info XML. The regex takes its first url attribute of any host,
        // unlike fileNamedIn, which only accepts loopback.
        String fileInfo = mServer.publish(name, type, data);
        Matcher url = Pattern.compile("url=\"([^\"]+)\"").matcher(fileInfo);
        assertTrue(url.find());
        return new String[]{fileInfo, url.group(1)};
    }

    @Test
    public void incomingComposerImageIsFetchedAndReachesTheListener() throws Exception {
        ComposerListener listener = listenOnIncomingComposer(84);
        byte[] picture = "the peer's picture".getBytes();
        String[] published = publishedByPeer("picture.jpg", "image/jpeg", picture);

        CallComposerData data = new CallComposerData();
        data.setSubject("See the picture");
        // The data names the published URL, and the file info itself follows in a second frame.
        data.setImageFqdn(published[1]);
        mPeer.deliver(OTHER_URI, ME, null, "application/vnd.gsma.encall+xml",
                new CallComposerEncoding(0).encodeCallComposerMsrpData(data), false);
        // The file info frame uses the content server's file-info type.
        mPeer.deliver(OTHER_URI, ME, null, FtContentServer.FILE_INFO_TYPE, published[0], false);

        FtTestHost.runUntil(() -> listener.events.stream().anyMatch(e -> e.startsWith("image:")));
        String image = listener.events.stream().filter(e -> e.startsWith("image:")).findFirst()
                .get().substring("image:".length());
        assertArrayEquals(picture, receivedFile(image));
    }

    @Test
    public void incomingPostCallAudioIsFetchedAndReachesTheListener() throws Exception {
        IPostCallService service = IPostCallService.Stub.asInterface(bind(IPostCallService.class));
        mAnswers.incomingSession(mModem, 0, 85, EnrichCallSessionType.POST_CALL.getByte(), OTHER);
        assertNotNull(mPeer.await(f -> "SEND".equals(f.method) && f.body.length == 0, 10000));
        PostCallListener listener = new PostCallListener();
        service.setPostCallListener(new ContactId(OTHER), listener);
        byte[] voice = "the peer's voice note".getBytes();

        // Post-call audio arrives as file info alone; the device fetches it and calls onSetAudio
        // with a content URI.
        mPeer.deliver(OTHER_URI, ME, null, FtContentServer.FILE_INFO_TYPE,
                publishedByPeer("voice.amr", "audio/amr", voice)[0], false);

        FtTestHost.runUntil(() -> listener.events.stream().anyMatch(e -> e.startsWith("audio:")));
        String audio = listener.events.stream().filter(e -> e.startsWith("audio:")).findFirst()
                .get().substring("audio:".length());
        assertArrayEquals(voice, receivedFile(audio));
    }

    /**
     * Both the device's version answer and the version the peer sends in the map test, so tests
     * can look for the same text on either side.
     */
    static final String VERSION = "<version><version-number>1.0</version-number></version>";

    /** The dialer's side of a sketch or map session: its version, and what it is told. */
    static class SketchClient {
        /**
         * Collects version:, state:, draw: and close: strings from the three listeners in order,
         * safe to add to from binder calls.
         */
        final List<String> events = new CopyOnWriteArrayList<>();
        final IVersionHandShakeHandler handshake = new IVersionHandShakeHandler.Stub() {
            @Override
            public String getVersionXMLDTD() {
                // This document goes to the peer once the session connects.
                return VERSION;
            }

            @Override
            public void onVersionXMLReceived(String content) {
                events.add("version:" + content);
            }
        };
        final IEnCallSessionListener session = new IEnCallSessionListener.Stub() {
            @Override
            public void onEnCallSessionStateChanged(int newState) {
                events.add("state:" + newState);
            }
        };
        final IRemoteSketchListener remote = new IRemoteSketchListener.Stub() {
            @Override
            public void onRemoteDraw(String drawData) {
                events.add("draw:" + drawData);
            }

            @Override
            public void onCloseSession(String message) {
                events.add("close:" + message);
            }
        };
    }

    @Test
    public void sharedSketchDrawsGoBothWaysOverMsrp() throws Exception {
        provisioned("sharedSketchAuth", 1);
        discoverOther();
        IInCallService inCall = IInCallService.Stub.asInterface(bind(IInCallService.class));
        SketchClient client = new SketchClient();

        // The three handlers are set right after opening. Connection and the version send are
        // awaited only afterwards.
        ISharedSketch sketch = inCall.openSharedSketchService(new ContactId(OTHER));
        assertNotNull(sketch);
        sketch.setSharedSketchVersionHandShakeHandler(client.handshake);
        sketch.setSharedSketchSessionListener(client.session);
        sketch.setRemoteSharedSketchDrawListener(client.remote);

        // Once connected, the device's version goes to the peer first.
        assertNotNull(mPeer.awaitSend(VERSION, 10000));
        // By the time the version has gone out, the session listener has had the connected state.
        assertTrue(client.events.contains("state:" + EnCallSessionState.STATE_CONNECTED.getState()));
        // A drawing element sent by the dialer must reach the peer with the shared sketch content
        // type.
        sketch.onNewSharedSketchDraw("<path d=\"M 0 0 L 10 10\"/>");
        MsrpPeer.Frame draw = mPeer.awaitSend("M 0 0 L 10 10", 10000);
        assertNotNull("the peer got no drawing", draw);
        assertTrue(draw.header("Content-Type").contains("application/vnd.gsma.sharedsketch+xml"));

        // A draw the peer sends must reach onRemoteDraw unchanged.
        mPeer.deliver(OTHER_URI, ME, null, "application/vnd.gsma.sharedsketch+xml",
                "<path d=\"M 5 5\"/>", false);
        FtTestHost.runUntil(() -> client.events.contains("draw:<path d=\"M 5 5\"/>"));
    }

    /** A shared sketch with the peer, opened by the dialer and connected. */
    private ISharedSketch connectedSketch(SketchClient client) throws Exception {
        // Provisioning and discovery come first, as in the open test. It returns only after the
        // version has reached the peer.
        provisioned("sharedSketchAuth", 1);
        discoverOther();
        IInCallService inCall = IInCallService.Stub.asInterface(bind(IInCallService.class));
        ISharedSketch sketch = inCall.openSharedSketchService(new ContactId(OTHER));
        sketch.setSharedSketchVersionHandShakeHandler(client.handshake);
        sketch.setSharedSketchSessionListener(client.session);
        sketch.setRemoteSharedSketchDrawListener(client.remote);
        assertNotNull(mPeer.awaitSend(VERSION, 10000));
        return sketch;
    }

    @Test
    public void sketchEndsOnceBothSidesSentTheirCloseTag() throws Exception {
        SketchClient client = new SketchClient();
        ISharedSketch sketch = connectedSketch(client);

        // The device's own close tag goes to the peer, but the drain right after shows no
        // termination request yet.
        sketch.closeSharedSketchSession("<close/>");
        assertNotNull(mPeer.awaitSend("<close/>", 10000));
        assertFalse(modemGot(RcsRsmId.SIT_RCS_REQ_ENRICH_CALL_TERM));
        // After the peer's close tag, onCloseSession gets it and the session is terminated with
        // reason text Terminated.
        mPeer.deliver(OTHER_URI, ME, null, "application/vnd.gsma.sharedsketch+xml",
                "<close reason=\"done\"/>", false);

        FtTestHost.runUntil(() -> client.events.contains("close:<close reason=\"done\"/>"));
        ByteBuffer body = awaitRequest(RcsRsmId.SIT_RCS_REQ_ENRICH_CALL_TERM).body();
        body.get();
        body.getInt();
        assertEquals("Terminated", ModemRequest.str8(body));
    }

    @Test
    public void sketchEndedByThePeerTellsTheDialer() throws Exception {
        SketchClient client = new SketchClient();
        ISharedSketch sketch = connectedSketch(client);

        // The peer ends the session by its id, narrowed to int for the modem answer.
        mAnswers.remoteTerminates(mModem, 0, (int) sketch.getSharedSketchSessionId(), "Bye");

        FtTestHost.runUntil(() -> client.events.contains(
                "state:" + EnCallSessionState.STATE_DISCONNECTED.getState()));
    }

    @Test
    public void incomingSharedMapIsAcceptedAndGetsThePeersVersion() throws Exception {
        IInCallService inCall = IInCallService.Stub.asInterface(bind(IInCallService.class));
        // Session 83 of the shared map type from OTHER.
        mAnswers.incomingSession(mModem, 0, 83, EnrichCallSessionType.SHARED_MAP.getByte(), OTHER);
        // The dialer is told of the invitation and takes the incoming map (ringing).
        FtTestHost.runUntil(() -> new ArrayList<>(shadowOf(mApp).getBroadcastIntents()).stream().anyMatch(i ->
                "com.garvivan.services.rcs.encall.action.SHARED_MAP_INVITE".equals(i.getAction())));
        ISharedMap map = inCall.getIncomingSharedMap(new ContactId(OTHER));
        assertNotNull(map);
        SketchClient client = new SketchClient();
        // Handlers are set before accepting, so the version and state callbacks that follow are
        // not missed.
        map.setSharedMapVersionHandShakeHandler(client.handshake);
        map.setSharedMapSessionListener(client.session);
        map.setRemoteSharedMapDrawListener(client.remote);

        // Accepting leads the device to bind the peer's path, shown by the empty SEND awaited
        // next.
        map.acceptSharedMapInvitation();

        assertNotNull(mPeer.await(f -> "SEND".equals(f.method) && f.body.length == 0, 10000));
        // The peer's version arrives with the shared map content type and must reach
        // onVersionXMLReceived unchanged.
        mPeer.deliver(OTHER_URI, ME, null, "application/vnd.gsma.sharedmap+xml", VERSION, false);
        FtTestHost.runUntil(() -> client.events.contains("version:" + VERSION));
        assertTrue(client.events.contains("state:" + EnCallSessionState.STATE_CONNECTED.getState()));
    }

}
