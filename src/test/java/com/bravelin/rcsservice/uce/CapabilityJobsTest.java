package com.bravelin.rcsservice.uce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.telephony.ims.stub.CapabilityExchangeEventListener;
import android.telephony.ims.stub.RcsCapabilityExchangeImplBase;

import com.android.ims.RcsException;
import com.android.ims.RcsManager;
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
import com.bravelin.rcsservice.compatibility.uce.UserCapabilityRule;
import com.bravelin.rcsservice.configuration.IConfPersistAccessible;
import com.bravelin.rcsservice.configuration.testfeature.SettingsUtil;
import com.bravelin.rcsservice.connection.msrp.MsrpSessionTest;
import com.bravelin.rcsservice.datamodels.types.settings.FakeCapab;
import com.bravelin.rcsservice.interfaces.configuration.IConfPersistManager;
import com.bravelin.rcsservice.datamodels.types.uce.RcsUceIntents;
import com.bravelin.rcsservice.interfaces.database.ICapabilityTable;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.registration.RegistrationTest;
import com.bravelin.rcsservice.uce.proxy.OptionsListenerProxy;
import com.bravelin.rcsservice.uce.proxy.OptionsServiceProxy;
import com.bravelin.rcsservice.uce.proxy.PresenceServiceProxy;
import com.bravelin.rcsservice.util.telephony.PhoneNumberUtil;
import com.garvivan.services.rcs.capability.ICapabilities;
import com.garvivan.services.rcs.capability.ICapabilitiesListener;
import com.garvivan.services.rcs.capability.ICapabilityService;
import com.garvivan.services.rcs.contact.ContactId;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubs.host.RcsHost;
import stubs.modem.SipDelegateAnswers;
import stubs.modem.StandInModem;
import stubs.modem.UceAnswers;

/**
 * The capability jobs over the stand-in modem, whose network knows one RCS contact (chat and file
 * transfer) and no other: the discovery broadcast, the GSMA capability service, the UCE binder's
 * presence and options, and Android's capability exchange.
 */
@RunWith(RobolectricTestRunner.class)
public class CapabilityJobsTest {
    private static final String RCS_CONTACT = "+15551230111";
    private static final String NON_RCS_CONTACT = "+15551230999";
    private static final long CHAT_AND_FT = 2L | 8L;
    private static final String UCE_PERMISSION = "com.bravelin.rcsservice.ext.permission.UCE";

    private Application mApp;
    private StandInModem mModem;
    private UceAnswers mUce;
    private ShannonRcsService mService;
    private ShannonUceService mUceService;

    @Before
    public void setUp() {
        RcsHost.reset();
        mApp = RuntimeEnvironment.getApplication();
        Map<String, Long> contacts = new HashMap<>();
        contacts.put(RCS_CONTACT, CHAT_AND_FT);
        mUce = new UceAnswers(contacts);
        mModem = StandInModem.install(new SipDelegateAnswers(RegistrationTest.PUBLIC_USER_IDENTITY), mUce);
        PackageInfo client = new PackageInfo();
        client.packageName = "com.bravelin.rcs.client";
        client.applicationInfo = new ApplicationInfo();
        shadowOf(mApp.getPackageManager()).installPackage(client);
        mService = RegistrationTest.startService(mApp);
        mUceService = Robolectric.buildService(ShannonUceService.class).create().get();
        shadowOf(mApp).grantPermissions(UCE_PERMISSION);
    }

    @After
    public void tearDown() {
        // Answers still on their way (the modem's, then the adaptors') land before the slot's
        // connections are dropped.
        for (int round = 0; round < 2; round++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
        }
        mModem.close();
        RcsHost.reset();
    }


    /** The profile's capability discovery: 0 OPTIONS, 1 presence. */
    private void setDefaultDisc(int value) throws Exception {
        UserCapabilityRule rule = (UserCapabilityRule) IRcsProfileManager.getInstance(mApp, 0)
                .getProfile().getUserCapabilityServiceRule();
        rule.mConfig.setValue(rule.getConfPathBuilder().append("SERVICES").append("defaultDisc").build(), value);
        assertEquals(value, rule.getDefaultDiscValue());
    }

    private static boolean sameNumber(String a, String b) {
        return a != null && b != null && a.replaceAll("[^0-9]", "").endsWith(b.replaceAll("[^0-9]", ""));
    }

    private Intent capsUpdate(String contact) {
        Intent found = null;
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
        String[] keys = {contact, new PhoneNumberUtil(mApp, 0, contact).formatPhoneNumber(),
                new PhoneNumberUtil(mApp, 0, "tel:" + contact).convertUriToNumber()};
        for (String key : keys) {
            try (Cursor cursor = ICapabilityTable.getInstance(mApp, 0).getCursorSingleRowByPrimaryKey(key)) {
                if (cursor != null && cursor.moveToFirst()) {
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
        setDefaultDisc(0);

        mApp.sendBroadcast(new Intent(RcsUceIntents.ACTION_DISCOVER_CONTACT_CAPS)
                .putExtra(RcsUceIntents.EXTRA_PHONE_NUMBERS, new String[] {RCS_CONTACT})
                .putExtra(RcsUceIntents.EXTRA_INDIVIDUAL_SUBSCRIBE, true), UCE_PERMISSION);
        RegistrationTest.runUntil(() -> capsUpdate(RCS_CONTACT) != null);

        int mask = capsUpdate(RCS_CONTACT).getIntExtra(RcsUceIntents.EXTRA_CAPABILITIES, 0);
        assertEquals(RcsContactUceCapability.CAPABILITY_CHAT_SESSION
                | RcsContactUceCapability.CAPABILITY_FILE_TRANSFER, mask & (RcsContactUceCapability.CAPABILITY_CHAT_SESSION
                | RcsContactUceCapability.CAPABILITY_FILE_TRANSFER | RcsContactUceCapability.CAPABILITY_FILE_TRANSFER_HTTP));
        RegistrationTest.runUntil(() -> column(RCS_CONTACT, "capability_im_session") == 1);
    }

    /**
     * With presence discovery, the broadcast goes through the platform's presence interface, which
     * the UCE service serves once it is bound: the contact's NOTIFY gives the CAPS_UPDATE mask.
     */
    @Test
    public void discoveryBroadcastQueriesTheContactByPresence() throws Exception {
        loadSim();
        setDefaultDisc(1);
        RegistrationTest.registerImsApp(mApp);
        Intent uceIntent = new Intent("com.bravelin.rcsservice.uce.ShannonUceService")
                .setPackage(mApp.getPackageName());
        shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(uceIntent,
                new ComponentName(mApp, ShannonUceService.class), mUceService.onBind(uceIntent));
        RcsManager manager = RcsManager.getInstance(mApp, 0);
        RegistrationTest.runUntil(() -> {
            try {
                return manager.getRcsPresenceInterface() != null;
            } catch (RcsException e) {
                return false;
            }
        });

        mApp.sendBroadcast(new Intent(RcsUceIntents.ACTION_DISCOVER_CONTACT_CAPS)
                .putExtra(RcsUceIntents.EXTRA_PHONE_NUMBERS, new String[] {RCS_CONTACT})
                .putExtra(RcsUceIntents.EXTRA_INDIVIDUAL_SUBSCRIBE, true), UCE_PERMISSION);
        RegistrationTest.runUntil(() -> capsUpdate(RCS_CONTACT) != null);

        int mask = capsUpdate(RCS_CONTACT).getIntExtra(RcsUceIntents.EXTRA_CAPABILITIES, 0);
        assertEquals(RcsContactUceCapability.CAPABILITY_CHAT_SESSION
                | RcsContactUceCapability.CAPABILITY_FILE_TRANSFER, mask);
    }

    @Test
    public void gsmaCapabilityServiceRequestsAndTellsItsListeners() throws Exception {
        loadSim();
        RegistrationTest.registerImsApp(mApp);
        setDefaultDisc(0);
        ICapabilityService service = ICapabilityService.Stub.asInterface(
                mService.onBind(new Intent(ICapabilityService.class.getName())));
        List<ICapabilities> received = new ArrayList<>();
        service.addCapabilitiesListener(new ContactId(RCS_CONTACT), new ICapabilitiesListener.Stub() {
            @Override
            public void onCapabilitiesReceived(ContactId contact, ICapabilities capabilities) {
                received.add(capabilities);
            }
        });

        service.requestContactCapabilities(new ContactId(RCS_CONTACT));
        RegistrationTest.runUntil(() -> !received.isEmpty());

        assertTrue(received.get(0).isImSessionSupported());
        assertTrue(service.getContactCapabilities(new ContactId(RCS_CONTACT)).isFileTransferSupported());
    }

    /** A framework presence listener that keeps what it hears. */
    private static class PresenceListener extends IPresenceListener.Stub {
        final List<PresTupleInfo[]> mTuples = new ArrayList<>();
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
        final List<OptionsCapInfo> mAnswers = new ArrayList<>();
        final List<Integer> mIncoming = new ArrayList<>();

        @Override public void getVersionCb(String version) { }
        @Override public void serviceAvailable(StatusCode status) { }
        @Override public void serviceUnavailable(StatusCode status) { }
        @Override public void sipResponseReceived(String uri, OptionsSipResponse response, OptionsCapInfo capInfo) {
            mAnswers.add(capInfo);
        }
        @Override public void cmdStatus(OptionsCmdStatus status) { }
        @Override public void incomingOptions(String uri, OptionsCapInfo capInfo, int optionsId) {
            mIncoming.add(optionsId);
        }
    }

    /** UceServiceProxy binds the UCE service, builds the framework's binders over it and says so. */
    @Test
    public void uceServiceProxyBindsTheUceServiceAndAnnouncesIt() {
        Intent uceIntent = new Intent("com.bravelin.rcsservice.uce.ShannonUceService")
                .setComponent(new ComponentName(mApp, ShannonUceService.class));
        shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(uceIntent,
                new ComponentName(mApp, ShannonUceService.class), mUceService.onBind(uceIntent));

        Robolectric.buildService(com.bravelin.rcsservice.uce.proxy.UceServiceProxy.class).create();
        // Its first bind waits a millisecond on the main thread.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.MILLISECONDS);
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
     * contact's capabilities from its NOTIFY, and a non-RCS contact's 404 and no capabilities.
     */
    @Test
    public void uceBinderPresenceGivesContactCapabilities() throws Exception {
        loadSim();
        RegistrationTest.registerImsApp(mApp);
        IUceProxyService uce = IUceProxyService.Stub.asInterface(
                mUceService.onBind(new Intent("com.bravelin.rcsservice.uce.ShannonUceService")));
        PresenceListener listener = new PresenceListener();
        int handle = uce.createPresenceService(new PresenceServiceProxy.PresenceListenerProxy(listener), 7L);
        PresenceServiceProxy presence = new PresenceServiceProxy(0, uce.getPresenceService());

        presence.getContactCap(handle, "tel:" + RCS_CONTACT, 1);
        RegistrationTest.runUntil(() -> !listener.mTuples.isEmpty());
        List<String> tags = new ArrayList<>();
        for (PresTupleInfo tuple : listener.mTuples.get(0)) {
            tags.add(tuple.getFeatureTag());
        }
        assertTrue(tags.contains("+g.3gpp.icsi-ref=\"urn%3Aurn-7%3A3gpp-service.ims.icsi.oma.cpm.session\""));
        assertTrue(tags.contains("+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gpp-application.ims.iari.rcse.ft\""));

        presence.getContactCap(handle, "tel:" + NON_RCS_CONTACT, 2);
        RegistrationTest.runUntil(() -> listener.mSipCodes.contains(404));
        assertEquals(1, listener.mTuples.size());
    }

    /**
     * My capabilities are published once; publishing them again unchanged is only a refresh of
     * the publication, and goes nowhere (13, no change).
     */
    @Test
    public void uceBinderPublishesMyCapabilitiesAndSkipsAnUnchangedRepublish() throws Exception {
        loadSim();
        RegistrationTest.registerImsApp(mApp);
        IUceProxyService uce = IUceProxyService.Stub.asInterface(
                mUceService.onBind(new Intent("com.bravelin.rcsservice.uce.ShannonUceService")));
        PresenceListener listener = new PresenceListener();
        int handle = uce.createPresenceService(new PresenceServiceProxy.PresenceListenerProxy(listener), 8L);
        PresenceServiceProxy presence = new PresenceServiceProxy(0, uce.getPresenceService());
        com.android.ims.internal.uce.presence.PresCapInfo mine =
                new com.android.ims.internal.uce.presence.PresCapInfo();
        mine.setCapInfo(new com.android.ims.internal.uce.common.CapInfo());
        mine.setContactUri(RegistrationTest.PUBLIC_USER_IDENTITY);

        presence.publishMyCap(handle, mine, 1);
        RegistrationTest.runUntil(() -> listener.mSipCodes.contains(200));
        assertEquals(13, presence.publishMyCap(handle, mine, 2).getStatusCode());
    }

    @Test
    public void uceBinderOptionsAnswersQueriesAndIncomingOptions() throws Exception {
        loadSim();
        RegistrationTest.registerImsApp(mApp);
        IUceProxyService uce = IUceProxyService.Stub.asInterface(
                mUceService.onBind(new Intent("com.bravelin.rcsservice.uce.ShannonUceService")));
        OptionsListener listener = new OptionsListener();
        UceLong key = new UceLong();
        key.setUceLong(9L);
        int handle = uce.createOptionsService(new OptionsListenerProxy(listener), key.getUceLong());
        OptionsServiceProxy options = new OptionsServiceProxy(0, uce.getOptionsService());

        assertEquals(2, options.getContactCap(handle, "tel:" + RCS_CONTACT, 1).getStatusCode());
        RegistrationTest.runUntil(() -> !listener.mAnswers.isEmpty());
        assertTrue(listener.mAnswers.get(0).getCapInfo().isImSupported());
        assertTrue(listener.mAnswers.get(0).getCapInfo().isFtSupported());

        mUce.incomingOptions(mModem, 0, 0x1234, "tel:" + RCS_CONTACT);
        RegistrationTest.runUntil(() -> !listener.mIncoming.isEmpty());
        OptionsCapInfo mine = new OptionsCapInfo();
        mine.setCapInfo(new com.android.ims.internal.uce.common.CapInfo());
        assertEquals(0, options.responseIncomingOptions(handle, listener.mIncoming.get(0), 200, "OK",
                mine, false).getStatusCode());
    }

    @Test
    public void capabilityExchangeSendsOptionsAndHearsIncomingOnes() throws Exception {
        List<Uri> remoteRequests = new ArrayList<>();
        List<Integer> publishRequests = new ArrayList<>();
        ShannonRcsFeature feature = new ShannonRcsFeature(0);
        feature.setDefaultExecutor(Runnable::run);
        feature.initialize(mApp, 0);
        ShannonRcsCapabilityExchange exchange = (ShannonRcsCapabilityExchange) feature.createCapabilityExchangeImpl(
                new CapabilityExchangeEventListener() {
                    @Override public void onRequestPublishCapabilities(int type) {
                        publishRequests.add(type);
                    }
                    @Override public void onUnpublish() { }
                    @Override public void onRemoteCapabilityRequest(Uri contact, Set<String> tags,
                            OptionsRequestCallback callback) {
                        remoteRequests.add(contact);
                    }
                });
        loadSim();
        setDefaultDisc(0);
        RegistrationTest.registerImsApp(mApp);
        // Once prepared, the exchange asks for a publication, after its discovery tech is queued.
        RegistrationTest.runUntil(() -> !publishRequests.isEmpty());
        List<List<String>> answers = new ArrayList<>();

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

        mUce.incomingOptions(mModem, 0, 0x1235, "tel:" + RCS_CONTACT);
        RegistrationTest.runUntil(() -> !remoteRequests.isEmpty());
        assertTrue(sameNumber(remoteRequests.get(0).toString(), RCS_CONTACT));
    }

    @Test
    public void capabilityExchangeSubscribesToAContactsPresence() throws Exception {
        List<Integer> publishRequests = new ArrayList<>();
        ShannonRcsFeature feature = new ShannonRcsFeature(0);
        feature.setDefaultExecutor(Runnable::run);
        feature.initialize(mApp, 0);
        ShannonRcsCapabilityExchange exchange = (ShannonRcsCapabilityExchange) feature.createCapabilityExchangeImpl(
                new CapabilityExchangeEventListener() {
                    @Override public void onRequestPublishCapabilities(int type) {
                        publishRequests.add(type);
                    }
                    @Override public void onUnpublish() { }
                    @Override public void onRemoteCapabilityRequest(Uri contact, Set<String> tags,
                            OptionsRequestCallback callback) { }
                });
        loadSim();
        setDefaultDisc(1);
        RegistrationTest.registerImsApp(mApp);
        RegistrationTest.runUntil(() -> !publishRequests.isEmpty());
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
        RegistrationTest.runUntil(() -> !pidfs.isEmpty());

        assertTrue(codes.contains(200));
        assertTrue(pidfs.get(0).contains("org.openmobilealliance:ChatSession"));
    }
}
