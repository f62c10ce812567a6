package com.bravelin.rcsservice.uce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.ims.feature.CapabilityChangeRequest;
import android.telephony.ims.feature.RcsFeature.RcsImsCapabilities;
import android.telephony.ims.aidl.IImsCapabilityCallback;
import android.telephony.ims.aidl.IImsRcsFeature;
import android.telephony.ims.stub.CapabilityExchangeEventListener;
import android.telephony.ims.stub.CapabilityExchangeEventListener.OptionsRequestCallback;
import android.telephony.ims.stub.ImsRegistrationImplBase;
import android.telephony.ims.stub.RcsCapabilityExchangeImplBase;
import android.util.Pair;

import com.android.ims.internal.uce.common.StatusCode;
import com.android.ims.internal.uce.common.UceLong;
import com.android.ims.internal.uce.options.IOptionsListener;
import com.android.ims.internal.uce.options.OptionsCapInfo;
import com.android.ims.internal.uce.options.OptionsCmdStatus;
import com.android.ims.internal.uce.options.OptionsSipResponse;
import com.android.ims.internal.uce.presence.IPresenceListener;
import com.android.ims.internal.uce.presence.PresCmdStatus;
import com.android.ims.internal.uce.presence.PresPublishTriggerType;
import com.android.ims.internal.uce.presence.PresResInfo;
import com.android.ims.internal.uce.presence.PresRlmiInfo;
import com.android.ims.internal.uce.presence.PresSipResponse;
import com.android.ims.internal.uce.presence.PresTupleInfo;
import com.bravelin.rcsservice.ShannonRcsService;
import com.bravelin.rcsservice.configuration.IConfPersistAccessible;
import com.bravelin.rcsservice.configuration.testfeature.SettingsUtil;
import com.bravelin.rcsservice.connection.msrp.MsrpSessionTest;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsRsmId;
import com.bravelin.rcsservice.datamodels.types.settings.FakeCapab;
import com.bravelin.rcsservice.datamodels.types.uce.OptionsMessageType;
import com.bravelin.rcsservice.interfaces.configuration.IConfPersistManager;
import com.bravelin.rcsservice.datamodels.types.uce.RcsUceIntents;
import com.bravelin.rcsservice.interfaces.database.ICapabilityTable;
import com.bravelin.rcsservice.interfaces.registration.IRegistrarConnection;
import com.bravelin.rcsservice.registration.RegistrationTest;
import com.bravelin.rcsservice.uce.proxy.OptionsListenerProxy;
import com.bravelin.rcsservice.uce.proxy.OptionsServiceProxy;
import com.bravelin.rcsservice.uce.proxy.PresenceServiceProxy;
import com.bravelin.rcsservice.util.telephony.PhoneNumberUtil;
import com.garvivan.services.rcs.capability.ICapabilities;
import com.garvivan.services.rcs.capability.ICapabilitiesListener;
import com.garvivan.services.rcs.capability.ICapabilityService;
import com.garvivan.services.rcs.contact.ContactId;
import com.garvivan.services.rcs.contact.IContactService;
import com.garvivan.services.rcs.contact.IRcsContact;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import stubs.host.RcsHost;
import stubs.host.ShadowSimCard;
import stubs.modem.ModemRequest;
import stubs.modem.SipDelegateAnswers;
import stubs.modem.StandInModem;
import stubs.modem.UceAnswers;

/**
 * The capability jobs over the stand-in modem, whose network knows two RCS contacts (one with chat
 * and file transfer, one with chat and file transfer over HTTP) and no other, with the service
 * started in its host and the profile's default discovery (presence): the discovery broadcast,
 * the GSMA capability and contact services, the publication of my capabilities, the UCE binder's
 * presence and options, and Android's capability exchange.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSimCard.class)
public class CapabilityJobsTest {
    /**
     * Numbers of contacts; the first two are put into the network's map in setUp, while
     * NON_RCS_CONTACT never is, so the network treats it as unknown.
     */
    private static final String RCS_CONTACT = "+15551230111";
    private static final String OTHER_RCS_CONTACT = "+15551230112";
    private static final String NON_RCS_CONTACT = "+15551230999";
    private static final long CHAT_AND_FT = 2L | 8L;
    /**
     * 2 | 64 = 66: the same chat bit, with file transfer over HTTP in place of bit 8.
     */
    private static final long CHAT_AND_FT_HTTP = 2L | 64L;
    /**
     * Granted to the application in setUp and again in discover; discovery broadcasts are sent
     * requiring it.
     */
    private static final String UCE_PERMISSION = "com.bravelin.rcsservice.ext.permission.UCE";

    private Application mApp;
    private StandInModem mModem;
    private UceAnswers mUce;
    private ShannonRcsService mService;
    private RcsHost mHost;

    @Before
    public void setUp() {
        RcsHost.reset();
        mApp = RuntimeEnvironment.getApplication();
        // The network's knowledge, number to service bits; a number not put here is unknown to it.
        Map<String, Long> contacts = new HashMap<>();
        contacts.put(RCS_CONTACT, CHAT_AND_FT);
        contacts.put(OTHER_RCS_CONTACT, CHAT_AND_FT_HTTP);
        mUce = new UceAnswers(contacts);
        // One modem serves both answer sets: SIP delegate answers for registration and UCE answers
        // for capability requests.
        mModem = StandInModem.install(new SipDelegateAnswers(RegistrationTest.PUBLIC_USER_IDENTITY), mUce);
        // A bare package under the client's name with empty application info, installed before the
        // host starts.
        PackageInfo client = new PackageInfo();
        client.packageName = "com.bravelin.rcs.client";
        client.applicationInfo = new ApplicationInfo();
        shadowOf(mApp.getPackageManager()).installPackage(client);
        mHost = new RcsHost(mApp);
        // The started service is kept so tests can call its onBind directly.
        mService = mHost.start();
        shadowOf(mApp).grantPermissions(UCE_PERMISSION);
    }

    @After
    public void tearDown() {
        // Answers still on their way (the modem's, then the adaptors') land before the slot's
        // connections are dropped.
        for (int round = 0; round < 2; round++) {
            // Only loopers of live threads other than main are idled; the main looper is left
            // alone.
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
        }
        mModem.close();
        RcsHost.reset();
    }


    /** The operator's capability discovery becomes OPTIONS, as a tester sets it by broadcast. */
    private void discoverByOptions() {
        // Sent as a tester would, with method SET, slot 0, key defaultDisc and value "0".
        mApp.sendBroadcast(new Intent("com.bravelin.rcsservice.action.SHANNON_RCS_DEVICE_CONFIG")
                .putExtra("com.bravelin.rcsservice.extra.METHOD", "SET")
                .putExtra("com.bravelin.rcsservice.extra.SLOT_ID", 0)
                .putExtra("com.bravelin.rcsservice.extra.CONFIG_KEY", "defaultDisc")
                .putExtra("com.bravelin.rcsservice.extra.CONFIG_VALUE", "0"));
        // The broadcast is handled on a looper, so the host is idled before the setting is read
        // back.
        RcsHost.idle();
        // Stops the test here if the setting did not change, instead of letting it run discovery
        // by presence.
        assertEquals(0, RcsOptionsManager.getCapabilityDiscoveryType(mApp, 0));
    }

    /**
     * A client holding the UCE permission (a dialer) has the contact's capabilities asked of the
     * network by the discovery broadcast, whatever was last heard of them.
     */
    public static void discover(Application app, String contact) {
        // Granted here too, since the method is static and has only the Application.
        shadowOf(app).grantPermissions(UCE_PERMISSION);
        // One number, an individual subscription and both force flags; sending with UCE_PERMISSION
        // restricts delivery to receivers holding it.
        app.sendBroadcast(new Intent(RcsUceIntents.ACTION_DISCOVER_CONTACT_CAPS)
                .putExtra(RcsUceIntents.EXTRA_PHONE_NUMBERS, new String[] {contact})
                .putExtra(RcsUceIntents.EXTRA_INDIVIDUAL_SUBSCRIBE, true)
                .putExtra(RcsUceIntents.EXTRA_DISCOVERY_FORCE, true)
                .putExtra(RcsUceIntents.EXTRA_DISCOVERY_FORCE_IF_NON_RCS, true), UCE_PERMISSION);
    }

    /** The UCE service's binder, bound by its action as the platform's clients bind it. */
    private IUceProxyService bindUce() {
        // A one-slot array, because the anonymous connection can only write to a final variable.
        IBinder[] bound = new IBinder[1];
        // The package set to this application makes the intent explicit, so the UCE service is
        // found by its action within this package.
        mApp.bindService(new Intent("com.bravelin.rcsservice.uce.ShannonUceService")
                .setPackage(mApp.getPackageName()), new ServiceConnection() {
                    @Override public void onServiceConnected(ComponentName name, IBinder binder) {
                        bound[0] = binder;
                    }
                    @Override public void onServiceDisconnected(ComponentName name) { }
                }, Context.BIND_AUTO_CREATE);
        // Binding completes on a looper; the wait ends once onServiceConnected has stored the
        // binder.
        RegistrationTest.runUntil(() -> bound[0] != null);
        return IUceProxyService.Stub.asInterface(bound[0]);
    }

    private ICapabilityService bindCapabilityService() {
        // Calls the service's onBind directly with an intent named after the interface class,
        // bypassing bindService.
        return ICapabilityService.Stub.asInterface(
                mService.onBind(new Intent(ICapabilityService.class.getName())));
    }

    /** Runs the loopers until the modem got a request of the RSM id, and gives it. */
    private ModemRequest awaitRequest(RcsRsmId rsmId) {
        // A one-slot array so the lambda can hand the matched request out.
        ModemRequest[] found = new ModemRequest[1];
        RegistrationTest.runUntil(() -> {
            try {
                // Takes requests until none is left and drops each one that doesn't match, so a
                // request passed over here can't be awaited later.
                for (ModemRequest request = mModem.takeRequest(1); request != null;
                        request = mModem.takeRequest(1)) {
                    // A request without a header has no RSM id to compare and is skipped.
                    if (request.hasHeader() && request.rsmId() == rsmId.getValue()) {
                        found[0] = request;
                        return true;
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt ends the wait with an unchecked exception.
                throw new IllegalStateException(e);
            }
            return false;
        });
        return found[0];
    }

    /**
     * Telephony's capability exchange for slot 0: each publication it asks for goes to
     * publishRequests, each incoming OPTIONS (contact and callback) to incoming.
     */
    private ShannonRcsCapabilityExchange capabilityExchange(List<Integer> publishRequests,
            List<Pair<Uri, OptionsRequestCallback>> incoming) {
        // Built for slot 0 directly rather than taken from the host.
        ShannonRcsFeature feature = new ShannonRcsFeature(0);
        // Runs the feature's work on the caller's thread, so listener calls land in the lists in
        // order.
        feature.setDefaultExecutor(Runnable::run);
        feature.initialize(mApp, 0);
        // Cast to the service's own exchange type so tests can call its methods.
        return (ShannonRcsCapabilityExchange) feature.createCapabilityExchangeImpl(
                new CapabilityExchangeEventListener() {
                    @Override public void onRequestPublishCapabilities(int type) {
                        publishRequests.add(type);
                    }
                    @Override public void onUnpublish() { }
                    @Override public void onRemoteCapabilityRequest(Uri contact, Set<String> tags,
                            OptionsRequestCallback callback) {
                        incoming.add(Pair.create(contact, callback));
                    }
                });
    }

    /** The capability exchange once the registered service has prepared it: it asked to publish. */
    private ShannonRcsCapabilityExchange preparedCapabilityExchange() {
        List<Integer> publishRequests = new ArrayList<>();
        ShannonRcsCapabilityExchange exchange = capabilityExchange(publishRequests, new ArrayList<>());
        loadSim();
        // Registration leads the exchange to ask for a publication; the wait ends at the first
        // such request.
        RegistrationTest.registerImsApp(mApp);
        RegistrationTest.runUntil(() -> !publishRequests.isEmpty());
        return exchange;
    }

    private static boolean sameNumber(String a, String b) {
        // Compares digits only and lets a's tail match b, so a formatted number matches the plain
        // one: "tel:+1 555-123-0111" strips to 15551230111, which ends with the digits of
        // "+15551230111"; null on either side never matches.
        return a != null && b != null && a.replaceAll("[^0-9]", "").endsWith(b.replaceAll("[^0-9]", ""));
    }

    private Intent capsUpdate(String contact) {
        Intent found = null;
        // Iterates a copy of the recorded broadcasts and keeps the last match, so a later update
        // for the contact wins over an earlier one; null if there is none.
        for (Intent intent : new ArrayList<>(shadowOf(mApp).getBroadcastIntents())) {
            if (RcsUceIntents.ACTION_CAPS_UPDATE.equals(intent.getAction())
                    && sameNumber(intent.getStringExtra(RcsUceIntents.EXTRA_PHONE_NUMBERS), contact)) {
                found = intent;
            }
        }
        return found;
    }

    /** The contact's row in the capability table, under the number form the writer used; -1 for none. */
    private int column(String contact, String column) {
        // Three keys, as given, formatted by PhoneNumberUtil for slot 0, and converted from a tel:
        // URI, tried in that order until one finds a row.
        String[] keys = {contact, new PhoneNumberUtil(mApp, 0, contact).formatPhoneNumber(),
                new PhoneNumberUtil(mApp, 0, "tel:" + contact).convertUriToNumber()};
        for (String key : keys) {
            // The cursor is closed by try-with-resources, also when a value is returned from
            // inside.
            try (Cursor cursor = ICapabilityTable.getInstance(mApp, 0).getCursorSingleRowByPrimaryKey(key)) {
                if (cursor != null && cursor.moveToFirst()) {
                    // getColumnIndexOrThrow throws on an unknown column name rather than reading a
                    // wrong column.
                    return cursor.getInt(cursor.getColumnIndexOrThrow(column));
                }
            }
        }
        return -1;
    }

    /**
     * The SIM is loaded, the test client is installed and the settings' fake capabilities grant
     * chat and file transfer, so that the service has capabilities of its own to offer.
     */
    private void loadSim() {
        // The SIM loading shared with the MSRP tests, then the fake-capability switch and the chat
        // and file transfer flags.
        MsrpSessionTest.loadSim();
        IConfPersistAccessible config = IConfPersistManager.getInstance(mApp, 0).getAccessInterface();
        config.setValue(SettingsUtil.buildTestFeatureConfPath(config, FakeCapab.IS_USING_FAKE_CAPAB), Boolean.TRUE);
        config.setValue(SettingsUtil.buildTestFeatureConfPath(config, FakeCapab.CHAT), Boolean.TRUE);
        config.setValue(SettingsUtil.buildTestFeatureConfPath(config, FakeCapab.FT), Boolean.TRUE);
    }

    @Test
    public void discoveryBroadcastQueriesTheContactByOptions() throws Exception {
        loadSim();
        RegistrationTest.registerImsApp(mApp);
        // Set after registration, so the broadcast below takes the OPTIONS path.
        discoverByOptions();

        // Unlike discover, this sets neither force flag.
        mApp.sendBroadcast(new Intent(RcsUceIntents.ACTION_DISCOVER_CONTACT_CAPS)
                .putExtra(RcsUceIntents.EXTRA_PHONE_NUMBERS, new String[] {RCS_CONTACT})
                .putExtra(RcsUceIntents.EXTRA_INDIVIDUAL_SUBSCRIBE, true), UCE_PERMISSION);
        // CAPS_UPDATE broadcasts are matched by digits, since the service may write the number in
        // another form.
        RegistrationTest.runUntil(() -> capsUpdate(RCS_CONTACT) != null);

        int mask = capsUpdate(RCS_CONTACT).getIntExtra(RcsUceIntents.EXTRA_CAPABILITIES, 0);
        // Only the chat, file transfer and file transfer over HTTP bits are compared: the answer
        // must carry the first two and not the third, whatever other bits the mask holds.
        assertEquals(RcsContactUceCapability.CAPABILITY_CHAT_SESSION
                | RcsContactUceCapability.CAPABILITY_FILE_TRANSFER, mask & (RcsContactUceCapability.CAPABILITY_CHAT_SESSION
                | RcsContactUceCapability.CAPABILITY_FILE_TRANSFER | RcsContactUceCapability.CAPABILITY_FILE_TRANSFER_HTTP));
        // The table is written apart from the broadcast, so its chat column is polled until it
        // reads 1.
        RegistrationTest.runUntil(() -> column(RCS_CONTACT, "capability_im_session") == 1);
    }

    /**
     * With presence discovery, the broadcast goes through the platform's presence interface, which
     * the UCE service serves: the contact's NOTIFY gives the CAPS_UPDATE mask.
     */
    @Test
    public void discoveryBroadcastQueriesTheContactByPresence() throws Exception {
        loadSim();
        RegistrationTest.registerImsApp(mApp);

        mApp.sendBroadcast(new Intent(RcsUceIntents.ACTION_DISCOVER_CONTACT_CAPS)
                .putExtra(RcsUceIntents.EXTRA_PHONE_NUMBERS, new String[] {RCS_CONTACT})
                .putExtra(RcsUceIntents.EXTRA_INDIVIDUAL_SUBSCRIBE, true), UCE_PERMISSION);
        RegistrationTest.runUntil(() -> capsUpdate(RCS_CONTACT) != null);

        int mask = capsUpdate(RCS_CONTACT).getIntExtra(RcsUceIntents.EXTRA_CAPABILITIES, 0);
        // Here the whole mask is compared, not just three bits.
        assertEquals(RcsContactUceCapability.CAPABILITY_CHAT_SESSION
                | RcsContactUceCapability.CAPABILITY_FILE_TRANSFER, mask);
    }

    /** The first requests of a client reach the modem: its listener hears both contacts. */
    @Test
    public void gsmaCapabilityServiceRequestsAndTellsItsListeners() throws Exception {
        loadSim();
        RegistrationTest.registerImsApp(mApp);
        ICapabilityService service = bindCapabilityService();
        Map<String, ICapabilities> received = new ConcurrentHashMap<>();
        ICapabilitiesListener listener = new ICapabilitiesListener.Stub() {
            @Override
            public void onCapabilitiesReceived(ContactId contact, ICapabilities capabilities) {
                received.put(contact.toString(), capabilities);
            }
        };
        // One listener for both contacts, keyed by ContactId string, so it must hold two entries
        // before the checks.
        service.addCapabilitiesListener(new ContactId(RCS_CONTACT), listener);
        service.addCapabilitiesListener(new ContactId(OTHER_RCS_CONTACT), listener);

        service.requestContactCapabilities(new ContactId(RCS_CONTACT));
        service.requestContactCapabilities(new ContactId(OTHER_RCS_CONTACT));
        RegistrationTest.runUntil(() -> received.size() == 2);

        assertTrue(received.get(RCS_CONTACT).isFileTransferSupported());
        assertTrue(received.get(OTHER_RCS_CONTACT).isFtOverHttpSupported());
        // Once the answers are in, the service also keeps the contact's capabilities for a later
        // get.
        assertTrue(service.getContactCapabilities(new ContactId(RCS_CONTACT)).isImSessionSupported());
    }

    /**
     * Once registered, my capabilities are published (the platform's presence service is told to)
     * and are mine in the capability service; publishing them again unchanged is only a refresh
     * of the publication, and goes nowhere (13, no change).
     */
    @Test
    public void myCapabilitiesArePublishedAfterRegistration() throws Exception {
        loadSim();
        RegistrationTest.registerImsApp(mApp);

        // The PIDF profile request reaching the modem shows that publication has begun.
        awaitRequest(RcsRsmId.SIT_RCS_REQ_EAB_PIDF_PROFILE_SET);
        ICapabilities mine = bindCapabilityService().getMyCapabilities();
        assertTrue(mine.isImSessionSupported());
        assertTrue(mine.isFileTransferSupported());
        IUceProxyService uce = bindUce();
        // A presence service on the UCE binder with a recording listener; its handle goes with the
        // publish below.
        int handle = uce.createPresenceService(
                new PresenceServiceProxy.PresenceListenerProxy(new PresenceListener()), 8L);
        // Built with a default CapInfo; the service takes it as unchanged and answers with status
        // 13.
        com.android.ims.internal.uce.presence.PresCapInfo unchanged =
                new com.android.ims.internal.uce.presence.PresCapInfo();
        unchanged.setCapInfo(new com.android.ims.internal.uce.common.CapInfo());
        assertEquals(13, new PresenceServiceProxy(0, uce.getPresenceService())
                .publishMyCap(handle, unchanged, 2).getStatusCode());
    }

    /**
     * A contact's presence SUBSCRIBE gives the modem the length of its body (the contact's URI
     * with its length byte), not the number of contacts.
     */
    @Test
    public void contactsSubscribeCarriesItsBodyLength() throws Exception {
        loadSim();
        RegistrationTest.registerImsApp(mApp);

        discover(mApp, RCS_CONTACT);
        java.nio.ByteBuffer body = awaitRequest(RcsRsmId.SIT_RCS_REQ_EAB_PRESENCE_SUBSCRIBE).body();
        body.get(); // type: one contact
        body.get(); // gzip
        body.get(); // data encode flag
        // Read as an unsigned two-byte value: & 0xffff keeps a length above 32767 positive.
        int bodyLength = body.getShort() & 0xffff;
        String contact = ModemRequest.str8(body);

        assertTrue(contact, sameNumber(contact, RCS_CONTACT));
        // The contact's bytes plus one length byte: for the 12-character "+15551230111" that is
        // 13.
        assertEquals(1 + contact.getBytes().length, bodyLength);
    }

    /** A client's list request fills the capability table: its RCS contacts are listed. */
    @Test
    public void listRequestFillsTheTableWithTheRcsContacts() throws Exception {
        loadSim();
        RegistrationTest.registerImsApp(mApp);
        // The contact service is reached through onBind, as the capability service is.
        IContactService contacts = IContactService.Stub.asInterface(
                mService.onBind(new Intent(IContactService.class.getName())));

        // Three contacts in one request, the last one unknown to the network.
        bindCapabilityService().requestListOfContactsCapabilities(Arrays.asList(
                new ContactId(RCS_CONTACT), new ContactId(OTHER_RCS_CONTACT),
                new ContactId(NON_RCS_CONTACT)));
        // Waits until both RCS contacts are listed; only then is the unknown one checked absent.
        RegistrationTest.runUntil(() -> rcsContacts(contacts).containsAll(
                Arrays.asList(RCS_CONTACT, OTHER_RCS_CONTACT)));

        assertFalse(rcsContacts(contacts).contains(NON_RCS_CONTACT));
    }

    /**
     * The contacts that answered a presence query with their capabilities are online; one that
     * the network no longer knows (404 to a presence query or to an OPTIONS) is not online any more.
     */
    @Test
    public void contactsThatAnsweredAreOnline() throws Exception {
        loadSim();
        RegistrationTest.registerImsApp(mApp);
        IContactService contacts = IContactService.Stub.asInterface(
                mService.onBind(new Intent(IContactService.class.getName())));

        bindCapabilityService().requestListOfContactsCapabilities(Arrays.asList(
                new ContactId(RCS_CONTACT), new ContactId(OTHER_RCS_CONTACT)));
        // Waits until both contacts answered with capabilities and count as online.
        RegistrationTest.runUntil(() -> numbers(contacts.getRcsContactsOnline()).containsAll(
                Arrays.asList(RCS_CONTACT, OTHER_RCS_CONTACT)));
        assertTrue(contacts.getRcsContact(new ContactId(OTHER_RCS_CONTACT)).isOnline());
        mUce.setServices(OTHER_RCS_CONTACT, null);
        // A forced discovery, so the forgotten contact is asked again although it was just heard.
        discover(mApp, OTHER_RCS_CONTACT);
        RegistrationTest.runUntil(() -> !numbers(contacts.getRcsContactsOnline()).contains(OTHER_RCS_CONTACT));
        assertFalse(contacts.getRcsContact(new ContactId(OTHER_RCS_CONTACT)).isOnline());
        assertTrue(contacts.getRcsContact(new ContactId(RCS_CONTACT)).isOnline());

        // Now RCS_CONTACT is forgotten and discovery moves to OPTIONS, so its 404 comes from an
        // OPTIONS query.
        mUce.setServices(RCS_CONTACT, null);
        discoverByOptions();
        discover(mApp, RCS_CONTACT);
        RegistrationTest.runUntil(() -> !contacts.getRcsContact(new ContactId(RCS_CONTACT)).isOnline());
    }

    private static List<String> rcsContacts(IContactService service) {
        return numbers(service.getRcsContacts());
    }

    /**
     * Casts each item to IRcsContact, so the list must hold only those, and keeps each ContactId
     * as a string.
     */
    private static List<String> numbers(List<?> contacts) {
        List<String> numbers = new ArrayList<>();
        for (Object contact : contacts) {
            numbers.add(((IRcsContact) contact).getContactId().toString());
        }
        return numbers;
    }

    /** A framework presence listener that keeps what it hears. */
    private static class PresenceListener extends IPresenceListener.Stub {
        /**
         * Tuples from each capInfoReceived, one array per contact answer, in arrival order.
         */
        final List<PresTupleInfo[]> mTuples = new ArrayList<>();
        /**
         * SIP response codes of the presence requests, such as 404 for an unknown contact.
         */
        final List<Integer> mSipCodes = new ArrayList<>();

        @Override public void getVersionCb(String version) { }
        @Override public void serviceAvailable(StatusCode status) { }
        @Override public void serviceUnAvailable(StatusCode status) { }
        @Override public void publishTriggering(PresPublishTriggerType type) { }
        @Override public void cmdStatus(PresCmdStatus status) { }
        @Override public void sipResponseReceived(PresSipResponse response) {
            mSipCodes.add(response.getSipResponseCode());
        }
        @Override public void capInfoReceived(String contact, PresTupleInfo[] tuples) {
            mTuples.add(tuples);
        }
        @Override public void listCapInfoReceived(PresRlmiInfo rlmi, PresResInfo[] resources) { }
        @Override public void unpublishMessageSent() { }
    }

    /** A framework options listener that keeps what it hears. */
    private static class OptionsListener extends IOptionsListener.Stub {
        /**
         * Capabilities from each answer to a query, paired by index with mSipCodes.
         */
        final List<OptionsCapInfo> mAnswers = new ArrayList<>();
        final List<Integer> mSipCodes = new ArrayList<>();
        /**
         * Options ids of incoming OPTIONS, which responseIncomingOptions needs to answer them.
         */
        final List<Integer> mIncoming = new ArrayList<>();

        @Override public void getVersionCb(String version) { }
        @Override public void serviceAvailable(StatusCode status) { }
        @Override public void serviceUnavailable(StatusCode status) { }
        @Override public void sipResponseReceived(String uri, OptionsSipResponse response, OptionsCapInfo capInfo) {
            mSipCodes.add(response.getSipResponseCode());
            mAnswers.add(capInfo);
        }
        @Override public void cmdStatus(OptionsCmdStatus status) { }
        @Override public void incomingOptions(String uri, OptionsCapInfo capInfo, int optionsId)
                throws android.os.RemoteException {
            mIncoming.add(optionsId);
        }
    }

    /**
     * UceServiceProxy, which the service starts, binds the UCE service, builds the framework's
     * binders over it and says so.
     */
    @Test
    public void uceServiceProxyBindsTheUceServiceAndAnnouncesIt() {
        // Its first bind waits a millisecond on the main thread.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.MILLISECONDS);
        // Ends once any broadcast with the UCE service up action has been sent.
        RegistrationTest.runUntil(() -> {
            for (Intent intent : new ArrayList<>(shadowOf(mApp).getBroadcastIntents())) {
                if ("com.android.ims.internal.uce.UCE_SERVICE_UP".equals(intent.getAction())) {
                    return true;
                }
            }
            return false;
        });
    }

    /**
     * As UceServiceProxy does for the framework: the UCE binder's presence service gives a
     * contact's capabilities from its NOTIFY (both call composer versions, told apart by
     * version), and a non-RCS contact's 404 and no capabilities.
     */
    @Test
    public void uceBinderPresenceGivesContactCapabilities() throws Exception {
        loadSim();
        RegistrationTest.registerImsApp(mApp);
        // The contact's bits become 10 | 2^32 | 2^33, two bits above the low 32 besides chat and
        // file transfer.
        mUce.setServices(RCS_CONTACT, CHAT_AND_FT | 1L << 32 | 1L << 33);
        IUceProxyService uce = bindUce();
        PresenceListener listener = new PresenceListener();
        // A presence service with a recording listener; its handle goes with each request below.
        int handle = uce.createPresenceService(new PresenceServiceProxy.PresenceListenerProxy(listener), 7L);
        PresenceServiceProxy presence = new PresenceServiceProxy(0, uce.getPresenceService());

        // Request id 1; the wait ends at the first tuple array, whose feature tags are then
        // collected.
        presence.getContactCap(handle, "tel:" + RCS_CONTACT, 1);
        RegistrationTest.runUntil(() -> !listener.mTuples.isEmpty());
        List<String> tags = new ArrayList<>();
        for (PresTupleInfo tuple : listener.mTuples.get(0)) {
            tags.add(tuple.getFeatureTag());
        }
        assertTrue(tags.contains("+g.3gpp.icsi-ref=\"urn%3Aurn-7%3A3gpp-service.ims.icsi.oma.cpm.session\""));
        assertTrue(tags.contains("+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gpp-application.ims.iari.rcse.ft\""));
        assertTrue(tags.contains("+g.3gpp.icsi-ref=\"urn%3Aurn-7%3A3gpp-service.ims.icsi.gsma.callcomposer\""));
        assertTrue(tags.contains("+g.gsma.callcomposer"));

        presence.getContactCap(handle, "tel:" + NON_RCS_CONTACT, 2);
        // The unknown contact's answer is a 404, and mTuples stays at one array since it brings no
        // capabilities.
        RegistrationTest.runUntil(() -> listener.mSipCodes.contains(404));
        assertEquals(1, listener.mTuples.size());
    }

    @Test
    public void uceBinderOptionsAnswersQueriesAndIncomingOptions() throws Exception {
        loadSim();
        RegistrationTest.registerImsApp(mApp);
        IUceProxyService uce = bindUce();
        OptionsListener listener = new OptionsListener();
        // The key goes through UceLong and comes back as 9.
        UceLong key = new UceLong();
        key.setUceLong(9L);
        int handle = uce.createOptionsService(new OptionsListenerProxy(listener), key.getUceLong());
        OptionsServiceProxy options = new OptionsServiceProxy(0, uce.getOptionsService());

        // The status returned by the call itself; the network's answer arrives later through the
        // listener.
        assertEquals(2, options.getContactCap(handle, "tel:" + RCS_CONTACT, 1).getStatusCode());
        RegistrationTest.runUntil(() -> !listener.mAnswers.isEmpty());
        // Exactly one SIP code, the 200 of that answer.
        assertEquals(Collections.singletonList(200), listener.mSipCodes);
        assertTrue(listener.mAnswers.get(0).getCapInfo().isImSupported());
        assertTrue(listener.mAnswers.get(0).getCapInfo().isFtSupported());

        mUce.incomingOptions(mModem, 0, 0x1234, "tel:" + RCS_CONTACT);
        RegistrationTest.runUntil(() -> !listener.mIncoming.isEmpty());
        OptionsCapInfo mine = new OptionsCapInfo();
        mine.setCapInfo(new com.android.ims.internal.uce.common.CapInfo());
        // Answered by the options id the listener received, with 200 OK and a default CapInfo.
        assertEquals(0, options.responseIncomingOptions(handle, listener.mIncoming.get(0), 200, "OK",
                mine, false).getStatusCode());
    }

    /**
     * Telephony disables presence on the registration's radio tech: the IMS app registers again
     * without the presence capability and with the rest of the capabilities it had.
     */
    @Test
    public void telephonyDisablingPresenceDropsItFromTheRegistration() throws Exception {
        loadSim();
        RegistrationTest.registerImsApp(mApp);
        // Kept so the final check can compare all the other bits.
        long registered = IRegistrarConnection.get(0).getCapabilities();
        // The bit has to be set beforehand for its removal to show anything.
        assertTrue(IRegistrarConnection.get(0).isCapable(0x1000L));
        // The RCS feature of slot 0, created on telephony's side.
        IImsRcsFeature rcs = RcsHost.telephony(() -> mHost.getImsService().createRcsFeature(0, RcsHost.SUBSCRIPTION_ID));
        CapabilityChangeRequest request = new CapabilityChangeRequest();
        // the stand-in IMS app registers on no particular radio tech
        request.addCapabilitiesToDisableForTech(RcsImsCapabilities.CAPABILITY_TYPE_PRESENCE_UCE,
                ImsRegistrationImplBase.REGISTRATION_TECH_NONE);

        RcsHost.telephony(() -> {
            // The callback's methods are empty; the result is read from the registrar.
            rcs.changeCapabilitiesConfiguration(request, new IImsCapabilityCallback.Stub() {
                @Override public void onQueryCapabilityConfiguration(int capability, int radioTech, boolean enabled) { }
                @Override public void onChangeCapabilityConfigurationError(int capability, int radioTech, int reason) { }
                @Override public void onCapabilitiesStatusChanged(int config) { }
            });
            return null;
        });
        // Re-registration is asynchronous; the wait ends when bit 0x1000 is gone.
        RegistrationTest.runUntil(() -> !IRegistrarConnection.get(0).isCapable(0x1000L));

        // Every other bit is kept: had registered been 0x1003, the expected value would be 0x0003.
        assertEquals(registered & ~0x1000L, IRegistrarConnection.get(0).getCapabilities());
    }

    @Test
    public void capabilityExchangeSendsOptionsAndHearsIncomingOnes() throws Exception {
        List<Pair<Uri, OptionsRequestCallback>> remoteRequests = new ArrayList<>();
        List<Integer> publishRequests = new ArrayList<>();
        // Created before the SIM and registration so it hears the first publication request.
        ShannonRcsCapabilityExchange exchange = capabilityExchange(publishRequests, remoteRequests);
        loadSim();
        // OPTIONS discovery is set before registration, so the exchange is prepared for it.
        discoverByOptions();
        RegistrationTest.registerImsApp(mApp);
        // Once prepared, the exchange asks for a publication, after its discovery tech is queued.
        RegistrationTest.runUntil(() -> !publishRequests.isEmpty());
        List<List<String>> answers = new ArrayList<>();

        // Queries the RCS contact for the chat tag; the tags of each network answer go into
        // answers.
        exchange.sendOptionsCapabilityRequest(Uri.parse("tel:" + RCS_CONTACT),
                Collections.singleton("+g.3gpp.icsi-ref=\"urn%3Aurn-7%3A3gpp-service.ims.icsi.oma.cpm.session\""),
                new RcsCapabilityExchangeImplBase.OptionsResponseCallback() {
                    @Override public void onCommandError(int code) { }
                    @Override public void onNetworkResponse(int code, String reason, List<String> tags) {
                        answers.add(tags);
                    }
                });
        RegistrationTest.runUntil(() -> !answers.isEmpty());
        assertTrue(answers.toString(), answers.get(0).contains("+g.3gpp.icsi-ref=\"urn%3Aurn-7%3A3gppservice.ims.icsi.oma.cpm.session\""));

        // An incoming OPTIONS from the RCS contact, which reaches the exchange's listener as a
        // remote capability request.
        mUce.incomingOptions(mModem, 0, 0x1235, "tel:" + RCS_CONTACT);
        RegistrationTest.runUntil(() -> !remoteRequests.isEmpty());
        // The URI may carry the number in another form, so only digits are compared.
        assertTrue(sameNumber(remoteRequests.get(0).first.toString(), RCS_CONTACT));
    }

    /** Android's capability exchange refuses an incoming OPTIONS: the modem gets the reason text. */
    @Test
    public void capabilityExchangeRefusesIncomingOptionsWithItsReason() throws Exception {
        List<Pair<Uri, OptionsRequestCallback>> incoming = new ArrayList<>();
        // Only incoming OPTIONS matter here; the list of publication requests is not kept.
        capabilityExchange(new ArrayList<>(), incoming);
        loadSim();
        discoverByOptions();
        RegistrationTest.registerImsApp(mApp);
        mUce.incomingOptions(mModem, 0, 0x1236, "tel:" + RCS_CONTACT);
        RegistrationTest.runUntil(() -> !incoming.isEmpty());

        // Refuses the first incoming request through its own callback, with 480 and a reason text.
        incoming.get(0).second.onRespondToCapabilityRequestWithError(480, "Temporarily Unavailable");
        // The refusal goes to the modem as an options request; its body is read field by field up
        // to the code and reason.
        java.nio.ByteBuffer body = awaitRequest(RcsRsmId.SIT_RCS_REQ_EAB_OPTIONS_CAPABILITY).body();
        body.get(); // bit mask: outgoing response, with no query type after it
        body.getInt(); // capability, low half
        ModemRequest.str8(body); // contact
        body.getInt(); // capability, high half
        // The code is read as an unsigned 16-bit value.
        assertEquals(480, body.getShort() & 0xffff);
        assertEquals("Temporarily Unavailable", ModemRequest.str16(body));
    }

    @Test
    public void capabilityExchangeSubscribesToAContactsPresence() throws Exception {
        // SIM loaded, registered, and publication already asked for.
        ShannonRcsCapabilityExchange exchange = preparedCapabilityExchange();
        List<Integer> codes = new ArrayList<>();
        List<String> pidfs = new ArrayList<>();

        exchange.subscribeForCapabilities(Collections.singletonList(Uri.parse("tel:" + RCS_CONTACT)),
                new RcsCapabilityExchangeImplBase.SubscribeResponseCallback() {
                    @Override public void onCommandError(int code) { }
                    @Override public void onNetworkResponse(int code, String reason) {
                        codes.add(code);
                    }
                    @Override public void onNetworkResponse(int code, String reason, int cause, String text) {
                        codes.add(code);
                    }
                    @Override public void onNotifyCapabilitiesUpdate(List<String> pidfXmls) {
                        pidfs.addAll(pidfXmls);
                    }
                    @Override public void onResourceTerminated(List<android.util.Pair<Uri, String>> uris) { }
                    @Override public void onTerminated(String reason, long retryAfter) { }
                });
        // Waits for the first NOTIFY's PIDF; by then the 200 to the SUBSCRIBE is expected too.
        RegistrationTest.runUntil(() -> !pidfs.isEmpty());

        assertTrue(codes.contains(200));
        assertTrue(pidfs.get(0).contains("org.openmobilealliance:ChatSession"));
    }

    /**
     * A PIDF whose call composer tuple has no version (the element is optional) is published all
     * the same: the network's 200 reaches the platform.
     */
    @Test
    public void capabilityExchangePublishesACallComposerWithoutVersion() throws Exception {
        ShannonRcsCapabilityExchange exchange = preparedCapabilityExchange();
        List<Integer> codes = new ArrayList<>();
        String me = RegistrationTest.PUBLIC_USER_IDENTITY;

        // Two tuples: chat with a version, and the call composer service without one.
        exchange.publishCapabilities("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<presence xmlns=\"urn:ietf:params:xml:ns:pidf\""
                + " xmlns:op=\"urn:oma:xml:prs:pidf:oma-pres\" entity=\"" + me + "\">"
                + "<tuple id=\"t0\"><status><basic>open</basic></status><op:service-description>"
                + "<op:service-id>org.openmobilealliance:ChatSession</op:service-id>"
                + "<op:version>1.0</op:version></op:service-description></tuple>"
                + "<tuple id=\"t1\"><status><basic>open</basic></status><op:service-description>"
                + "<op:service-id>org.3gpp.urn:urn-7:3gpp-service.ims.icsi.gsma.callcomposer</op:service-id>"
                + "</op:service-description></tuple></presence>",
                new RcsCapabilityExchangeImplBase.PublishResponseCallback() {
                    @Override public void onCommandError(int code) {
                        // Negated, so a command error can't be mistaken for a network code in the
                        // list.
                        codes.add(-code);
                    }
                    @Override public void onNetworkResponse(int code, String reason) {
                        codes.add(code);
                    }
                    @Override public void onNetworkResponse(int code, String reason, int cause, String text) {
                        codes.add(code);
                    }
                });
        RegistrationTest.runUntil(() -> !codes.isEmpty());

        // Exactly the network's 200, with no command error.
        assertEquals(Collections.singletonList(200), codes);
    }

    /**
     * An incoming OPTIONS for a client whose process has died is answered all the same, with my
     * capabilities, as when no client listens.
     */
    @Test
    public void uceBinderOptionsAnswersIncomingOptionsWhenItsClientDied() throws Exception {
        loadSim();
        RegistrationTest.registerImsApp(mApp);
        IUceProxyService uce = bindUce();
        // Every incoming OPTIONS to this listener throws DeadObjectException, as a dead client's
        // binder would.
        OptionsListener listener = new OptionsListener() {
            @Override public void incomingOptions(String uri, OptionsCapInfo capInfo, int optionsId)
                    throws android.os.RemoteException {
                throw new android.os.DeadObjectException();
            }
        };
        // The handle is not kept, since nothing is answered through this listener.
        uce.createOptionsService(new OptionsListenerProxy(listener), 10L);

        mUce.incomingOptions(mModem, 0, 0x1236, "tel:" + RCS_CONTACT);
        ModemRequest answer = awaitRequest(RcsRsmId.SIT_RCS_REQ_EAB_OPTIONS_CAPABILITY);
        // The modem's answer carries the incoming request's session id, 0x1236.
        assertEquals(0x1236, answer.appSessionId());
        // Its first body byte marks an outgoing response.
        assertEquals(OptionsMessageType.OUTGOING_RESPONSE.getValue(), answer.body().get());
    }
}
