package com.bravelin.rcsservice.uce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.ims.stub.CapabilityExchangeEventListener;
import android.telephony.ims.stub.RcsCapabilityExchangeImplBase;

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
import com.bravelin.rcsservice.datamodels.types.uce.RcsUceIntents;
import com.bravelin.rcsservice.gsma.capability.GsmaCapabilityListenerHandler;
import com.bravelin.rcsservice.interfaces.database.ICapabilityTable;
import com.bravelin.rcsservice.interfaces.enrichedcalling.capability.ICapabilityManager;
import com.bravelin.rcsservice.interfaces.gsma.capability.ICapabilityHelper;
import com.bravelin.rcsservice.interfaces.network.adaptor.uce.IOptionsAdaptor;
import com.bravelin.rcsservice.interfaces.network.adaptor.uce.IPresenceAdaptor;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.interfaces.uce.IUceConnectionManager;
import com.bravelin.rcsservice.registration.RegistrationTest;
import com.bravelin.rcsservice.uce.proxy.OptionsListenerProxy;
import com.bravelin.rcsservice.uce.proxy.OptionsServiceProxy;
import com.bravelin.rcsservice.uce.proxy.PresenceServiceProxy;
import com.bravelin.rcsservice.util.CursorUtil;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
        mApp = RuntimeEnvironment.getApplication();
        Map<String, Long> contacts = new HashMap<>();
        contacts.put(RCS_CONTACT, CHAT_AND_FT);
        mUce = new UceAnswers(contacts);
        mModem = StandInModem.install(new SipDelegateAnswers(RegistrationTest.PUBLIC_USER_IDENTITY), mUce);
        mService = RegistrationTest.startService(mApp);
        mUceService = Robolectric.buildService(ShannonUceService.class).create().get();
        shadowOf(mApp).grantPermissions(UCE_PERMISSION);
    }

    @After
    public void tearDown() {
        mModem.close();
        RegistrationTest.clearSingletons();
        IUceConnectionManager.sMe.clear();
        RcsOptionsManager.sMe.clear();
        IOptionsAdaptor.sMe.clear();
        IPresenceAdaptor.sMe.clear();
        ICapabilityTable.sMe.clear();
        ICapabilityHelper.sMe.clear();
        ICapabilityManager.sMe.clear();
        GsmaCapabilityListenerHandler.sMe.clear();
        RcsCapaNotifier.sMe.clear();
        Subscriber.sMe.clear();
        PublisherDefault.sMe.clear();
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
        for (Intent intent : shadowOf(mApp).getBroadcastIntents()) {
            if (RcsUceIntents.ACTION_CAPS_UPDATE.equals(intent.getAction())
                    && sameNumber(intent.getStringExtra(RcsUceIntents.EXTRA_PHONE_NUMBERS), contact)) {
                found = intent;
            }
        }
        return found;
    }

    private boolean hasColumn(String contact, String column) {
        try (Cursor cursor = ICapabilityTable.getInstance(mApp, 0).getCursorSingleRowByPrimaryKey(contact)) {
            return cursor != null && CursorUtil.isColumnValueEqual(1, cursor, column);
        }
    }

    @Test
    public void discoveryBroadcastQueriesTheContactByOptions() throws Exception {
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
        assertTrue(hasColumn(RCS_CONTACT, "capability_im_session"));
    }

    @Test
    public void gsmaCapabilityServiceRequestsAndTellsItsListeners() throws Exception {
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

    /**
     * As UceServiceProxy does for the framework: the UCE binder's presence service, a contact's
     * capabilities from its NOTIFY, and a non-RCS contact's 404 stored as a row without
     * capabilities.
     */
    @Test
    public void uceBinderPresenceGivesContactCapabilities() throws Exception {
        RegistrationTest.registerImsApp(mApp);
        IUceProxyService uce = IUceProxyService.Stub.asInterface(
                mUceService.onBind(new Intent("com.bravelin.rcsservice.uce.ShannonUceService")));
        PresenceListener listener = new PresenceListener();
        int handle = uce.createPresenceService(new PresenceServiceProxy.PresenceListenerProxy(listener), 7L);
        PresenceServiceProxy presence = new PresenceServiceProxy(0, uce.getPresenceService());

        assertEquals(2, presence.getContactCap(handle, "tel:" + RCS_CONTACT, 1).getStatusCode());
        RegistrationTest.runUntil(() -> !listener.mTuples.isEmpty());
        List<String> tags = new ArrayList<>();
        for (PresTupleInfo tuple : listener.mTuples.get(0)) {
            tags.add(tuple.getFeatureTag());
        }
        assertTrue(tags.contains("+g.3gpp.icsi-ref=\"urn%3Aurn-7%3A3gpp-service.ims.icsi.oma.cpm.session\""));
        assertTrue(hasColumn(RCS_CONTACT, "capability_im_session"));

        presence.getContactCap(handle, "tel:" + NON_RCS_CONTACT, 2);
        RegistrationTest.runUntil(() -> listener.mSipCodes.contains(404));
        try (Cursor cursor = ICapabilityTable.getInstance(mApp, 0).getCursorSingleRowByPrimaryKey(NON_RCS_CONTACT)) {
            assertNotNull(cursor);
            assertTrue(CursorUtil.isColumnValueEqual(0, cursor, "capability_im_session"));
        }
    }

    @Test
    public void uceBinderOptionsAnswersQueriesAndIncomingOptions() throws Exception {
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
        ShannonRcsFeature feature = new ShannonRcsFeature(0);
        feature.initialize(mApp, 0);
        ShannonRcsCapabilityExchange exchange = (ShannonRcsCapabilityExchange) feature.createCapabilityExchangeImpl(
                new CapabilityExchangeEventListener() {
                    @Override public void onRequestPublishCapabilities(int type) { }
                    @Override public void onUnpublish() { }
                    @Override public void onRemoteCapabilityRequest(Uri contact, Set<String> tags,
                            OptionsRequestCallback callback) {
                        remoteRequests.add(contact);
                    }
                });
        RegistrationTest.registerImsApp(mApp);
        setDefaultDisc(0);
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
        assertTrue(answers.get(0).contains("+g.3gpp.icsi-ref=\"urn%3Aurn-7%3A3gppservice.ims.icsi.oma.cpm.session\""));

        mUce.incomingOptions(mModem, 0, 0x1235, "tel:" + RCS_CONTACT);
        RegistrationTest.runUntil(() -> !remoteRequests.isEmpty());
        assertTrue(sameNumber(remoteRequests.get(0).toString(), RCS_CONTACT));
    }
}
