package com.bravelin.rcsservice.maap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.core.content.FileProvider;

import com.bravelin.rcsservice.ShannonRcsService;
import com.bravelin.rcsservice.compatibility.uce.UserCapabilityRule;
import com.bravelin.rcsservice.configuration.ConfPath;
import com.bravelin.rcsservice.configuration.IConfPersistAccessible;
import com.bravelin.rcsservice.configuration.testfeature.SettingsUtil;
import com.bravelin.rcsservice.connection.msrp.MsrpSessionTest;
import com.bravelin.rcsservice.database.BotSearchTable;
import com.bravelin.rcsservice.database.BotTable;
import com.bravelin.rcsservice.datamodels.types.chat.ChatBitMask;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;
import com.bravelin.rcsservice.datamodels.types.settings.FakeCapab;
import com.bravelin.rcsservice.datamodels.types.settings.Maap;
import com.bravelin.rcsservice.interfaces.chat.participant.IContactManager;
import com.bravelin.rcsservice.interfaces.chat.participant.IParticipantManager;
import com.bravelin.rcsservice.interfaces.configuration.IConfPersistManager;
import com.bravelin.rcsservice.interfaces.database.ICapabilityTable;
import com.bravelin.rcsservice.interfaces.gsma.capability.ICapabilityHelper;
import com.bravelin.rcsservice.interfaces.maap.IChatBotConfiguration;
import com.bravelin.rcsservice.interfaces.maap.IChatbotManager;
import com.bravelin.rcsservice.interfaces.network.adaptor.geolocation.IGeolocAdaptor;
import com.bravelin.rcsservice.interfaces.network.adaptor.session.IImdnReportAdaptor;
import com.bravelin.rcsservice.interfaces.network.adaptor.session.IMessageControlAdaptor;
import com.bravelin.rcsservice.interfaces.network.adaptor.session.ISessionControlAdaptor;
import com.bravelin.rcsservice.interfaces.network.adaptor.uce.IOptionsAdaptor;
import com.bravelin.rcsservice.interfaces.network.adaptor.uce.IPresenceAdaptor;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.interfaces.session.ISessionControlManager;
import com.bravelin.rcsservice.interfaces.session.ISessionHelper;
import com.bravelin.rcsservice.interfaces.session.ISessionIdManager;
import com.bravelin.rcsservice.interfaces.uce.IUceConnectionManager;
import com.bravelin.rcsservice.registration.RegistrationTest;
import com.bravelin.rcsservice.uce.RcsOptionsManager;
import com.bravelin.rcsservice.uce.ShannonUceService;
import com.garvivan.services.rcs.maap.IBotDirSearchListener;
import com.garvivan.services.rcs.maap.IBotInfoListener;
import com.garvivan.services.rcs.maap.IChatBotService;
import com.garvivan.services.rcs.maap.IOneToOneChatBot;
import com.garvivan.services.rcs.maap.IPrivacyCommandResponseListener;
import com.garvivan.services.rcs.maap.IRichCardMediaDownloadListener;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.acs.LoopbackHttpServer;
import stubs.chatbot.ChatbotDirectoryServer;
import stubs.chatbot.ChatbotPrivacyAnswers;
import stubs.host.RcsHost;
import stubs.modem.ChatSessionAnswers;
import stubs.modem.ModemRequest;
import stubs.modem.SipDelegateAnswers;
import stubs.modem.StandInModem;
import stubs.msrp.MsrpPeer;

/**
 * The chatbot jobs through IChatBotService as a client holds it (bound by its action, called
 * through its Stub.asInterface proxy), against the chatbot directory and bot-information server
 * that the MaaP settings point at.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatbotJobsTest {
    private static final String PIZZA = "sip:pizza@botplatform.example.org";
    private static final String TAXI = "sip:taxi@botplatform.example.org";
    private static final String PIZZERIA = "sip:pizzeria@botplatform.example.org";
    private static final String TAXI_TEL = "+15550202";

    private Application mApp;
    private StandInModem mModem;
    private MsrpPeer mPeer;
    private ChatSessionAnswers mChatAnswers;
    private Thread mNetworkAnnouncer;
    private ChatbotDirectoryServer mServer;
    private ChatbotPrivacyAnswers mBots;
    private ShannonRcsService mService;
    private IChatBotService mChatbots;
    private final List<String> mEvents = Collections.synchronizedList(new ArrayList<>());

    /** The client's directory and bot-information listeners, as they are told. */
    private final IBotDirSearchListener.Stub mDirListener = new IBotDirSearchListener.Stub() {
        @Override
        public void onBotListFetchFailure(String query, int startIndex, int searchTag) {
            mEvents.add("list failure " + query + " " + startIndex + " " + searchTag);
        }

        @Override
        public void onBotListFetchSuccess(String query, int startIndex, int searchTag,
                int associatedBotNum, List chatBotList) {
            List<String> ids = new ArrayList<>(chatBotList);
            Collections.sort(ids);
            mEvents.add("list " + query + " " + startIndex + " " + searchTag + " "
                    + associatedBotNum + " " + ids);
        }
    };

    private final IBotInfoListener.Stub mInfoListener = new IBotInfoListener.Stub() {
        @Override
        public void onBotInfoFetchSuccess(String chatbotServiceId) {
            mEvents.add("info " + chatbotServiceId);
        }

        @Override
        public void onBotInfoFetchFailure(String chatbotServiceId, int reason) {
            mEvents.add("info failure " + chatbotServiceId + " " + reason);
        }
    };

    @Before
    public void setUp() throws Exception {
        // what an earlier test class left (e.g. adaptors attached to its own stand-in modem)
        RcsHost.reset();
        mApp = RuntimeEnvironment.getApplication();
        mServer = new ChatbotDirectoryServer();
        mServer.addBot(PIZZA, "Pizza", "+15550201", "Pizza to your door");
        mServer.addBot(TAXI, "Taxi", TAXI_TEL, "A taxi in minutes");
        mServer.addBot(PIZZERIA, "Pizzeria", "+15550203", "Table booking");
        mBots = new ChatbotPrivacyAnswers();
        // the bot's MSRP end of a chatbot chat session
        mPeer = new MsrpPeer();
        mChatAnswers = new ChatSessionAnswers(mPeer.getPath(), mPeer.getAddress(),
                mPeer.getPort());
        mModem = StandInModem.install(new SipDelegateAnswers(RegistrationTest.PUBLIC_USER_IDENTITY),
                mChatAnswers, mBots);
        // the RCS client app (the chatbot screens) is installed
        PackageInfo client = new PackageInfo();
        client.packageName = "com.bravelin.rcs.client";
        client.applicationInfo = new ApplicationInfo();
        shadowOf(mApp.getPackageManager()).installPackage(client);
        mService = RegistrationTest.startService(mApp);
        MsrpSessionTest.loadSim();

        // The MaaP settings of the test feature screen point at the server.
        IConfPersistAccessible settings = IConfPersistManager.getInstance(mApp, 0)
                .getAccessInterface();
        settings.setValue(SettingsUtil.buildTestFeatureConfPath(settings,
                Maap.CHATBOT_DIRECTORY), mServer.getDirectoryUrl());
        settings.setValue(SettingsUtil.buildTestFeatureConfPath(settings,
                Maap.BOT_INFO_FQDN_ROOT), mServer.getBotInfoUrl());

        mChatbots = IChatBotService.Stub.asInterface(fromClient(
                mService.onBind(new Intent(IChatBotService.class.getName()))));
        mChatbots.addDirectorySearchEventListener(mDirListener);
        mChatbots.addBotInfoEventListener(mInfoListener);
    }

    @After
    public void tearDown() throws Exception {
        if (mNetworkAnnouncer != null) {
            mNetworkAnnouncer.interrupt();
        }
        mServer.close();
        mPeer.close();
        mModem.close();
        RcsHost.reset();
        ISessionControlManager.sMe.clear();
        ISessionHelper.sMe.clear();
        ISessionIdManager.sMe.clear();
        IParticipantManager.sMe.clear();
        IContactManager.sMe.clear();
        ISessionControlAdaptor.sMe.clear();
        IMessageControlAdaptor.sMe.clear();
        IImdnReportAdaptor.sMe.clear();
        IGeolocAdaptor.sMe.clear();
        IUceConnectionManager.sMe.clear();
        RcsOptionsManager.sMe.clear();
        IOptionsAdaptor.sMe.clear();
        IPresenceAdaptor.sMe.clear();
        ICapabilityHelper.sMe.clear();
        IChatbotManager.sMe.clear();
        IChatBotConfiguration.sMe.clear();
        DirectorySearchRequestThrottleHandler.sMe.clear();
        ICapabilityTable.sMe.clear();
        // FileProvider keeps the files folder of the first test's Application: the next test's
        // icon downloads store theirs in its own.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** The service's binder as a client in another process holds it. */
    private static IBinder fromClient(IBinder service) {
        return new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return null;
            }

            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                    throws RemoteException {
                return service.transact(code, data, reply, flags);
            }
        };
    }

    private LoopbackHttpServer.Request lastRequest(String path) {
        List<LoopbackHttpServer.Request> requests = mServer.getRequests();
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).path.equals(path)) {
                return requests.get(i);
            }
        }
        return null;
    }

    /** How many requests the server got for the path. */
    private long requests(String path) {
        return mServer.getRequests().stream().filter(r -> r.path.equals(path)).count();
    }

    /** The client's n-th event (from 1), once it has come. */
    private String awaitEvent(int n) {
        RegistrationTest.runUntil(() -> mEvents.size() >= n);
        return mEvents.get(n - 1);
    }

    /** The value of a column of the bot's row in a chatbot table, as a client reads it. */
    private String column(Uri table, String botId, String column) {
        try (Cursor cursor = mApp.getContentResolver().query(table, new String[]{column},
                "id=?", new String[]{botId}, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Test
    public void directorySearchListsTheBotsFound() throws RemoteException {
        mChatbots.triggerChatbotDirectorySearch(null, 0, 10);

        assertEquals("list null 0 3 3 [" + PIZZA + ", " + PIZZERIA + ", " + TAXI + "]",
                awaitEvent(1));
        assertEquals(1, requests(ChatbotDirectoryServer.DIRECTORY_PATH));
        // the client reads the bots found in the bot search table
        assertEquals("Taxi", column(BotSearchTable.BOT_SEARCH_CONTENT_URI, TAXI, "name"));
    }

    @Test
    public void botInfoIsFetchedWithItsEtagAndCacheControl() throws Exception {
        mChatbots.retrieveChatBotInfo(TAXI);

        assertEquals("info " + TAXI, awaitEvent(1));
        assertEquals("Taxi", column(BotTable.BOT_TABLE_CONTENT_URI, TAXI, "display_name"));
        assertEquals("A taxi in minutes",
                column(BotTable.BOT_TABLE_CONTENT_URI, TAXI, "organization_description"));
        assertEquals(mServer.getEtag(TAXI), column(BotTable.BOT_TABLE_CONTENT_URI, TAXI, "e_tag"));
        assertEquals("max-age=3600", column(BotTable.BOT_TABLE_CONTENT_URI, TAXI, "cache_control"));
    }

    @Test
    public void unknownBotFailsWithTheServersStatus() throws RemoteException {
        mChatbots.retrieveChatBotInfo("sip:nobody@botplatform.example.org");

        assertEquals("info failure sip:nobody@botplatform.example.org 404", awaitEvent(1));
    }

    /** After a browse, the operator's specific chatbots list gives the bots found their type. */
    @Test
    public void specificChatbotsListTypesTheBotsFound() throws RemoteException {
        mServer.addSpecificBot(TAXI, "Trusted");
        IConfPersistAccessible config = IConfPersistManager.getInstance(mApp, 0)
                .getAccessInterface();
        config.setValue(config.getConfPathBuilder(ConfPath.Root.PROVISIONED_RCS)
                .append("Messaging").append("Chatbot").append("SpecificChatbotsList").build(),
                mServer.getSpecificListUrl());

        mChatbots.triggerChatbotDirectorySearch(null, 0, 10);
        awaitEvent(1);

        RegistrationTest.runUntil(() -> "Trusted".equals(
                column(BotSearchTable.BOT_SEARCH_CONTENT_URI, TAXI, "bot_type")));
        assertEquals("Normal", column(BotSearchTable.BOT_SEARCH_CONTENT_URI, PIZZA, "bot_type"));
    }

    /**
     * Paging: each page of a browse reports its start, the bots it holds and the total; a search
     * with a keyword reports the bots whose name holds it.
     */
    @Test
    public void directoryIsPagedAndSearchedByKeyword() throws RemoteException {
        mChatbots.triggerChatbotDirectorySearch(null, 0, 2);
        assertEquals("list null 0 2 3 [" + PIZZA + ", " + TAXI + "]", awaitEvent(1));

        mChatbots.triggerChatbotDirectorySearch(null, 2, 2);
        assertEquals("list null 2 1 3 [" + PIZZERIA + "]", awaitEvent(2));

        mChatbots.triggerChatbotDirectorySearch("pizz", 0, 10);
        assertEquals("list pizz 0 2 2 [" + PIZZA + ", " + PIZZERIA + "]", awaitEvent(3));
        assertEquals("pizz", lastRequest(ChatbotDirectoryServer.DIRECTORY_PATH).query.get("q"));
    }

    /** A search by keyword after a browse stores the icons of the bots it found. */
    @Test
    public void keywordSearchAfterABrowseStoresTheIconsOfItsBots() throws RemoteException {
        mChatbots.triggerChatbotDirectorySearch(null, 0, 2);
        assertEquals("list null 0 2 3 [" + PIZZA + ", " + TAXI + "]", awaitEvent(1));

        mChatbots.triggerChatbotDirectorySearch("pizzeria", 0, 10);
        assertEquals("list pizzeria 0 1 1 [" + PIZZERIA + "]", awaitEvent(2));
        RegistrationTest.runUntil(() -> column(BotSearchTable.BOT_SEARCH_CONTENT_URI, PIZZERIA,
                "icon_location") != null);
    }

    /** A first search, with a keyword before any browse, is answered, and so is the next. */
    @Test
    public void firstSearchByKeywordIsAnswered() throws RemoteException {
        mChatbots.triggerChatbotDirectorySearch("pizz", 0, 10);
        assertEquals("list pizz 0 2 2 [" + PIZZA + ", " + PIZZERIA + "]", awaitEvent(1));

        mChatbots.triggerChatbotDirectorySearch("tax", 0, 10);
        assertEquals("list tax 0 1 1 [" + TAXI + "]", awaitEvent(2));
        assertEquals(2, requests(ChatbotDirectoryServer.DIRECTORY_PATH));
    }

    /** A search by two words finds the bots whose name holds both, as typed. */
    @Test
    public void searchByWordsFindsTheBotsNamedSo() throws RemoteException {
        String express = "sip:taxiexpress@botplatform.example.org";
        mServer.addBot(express, "Taxi Express", "+15550204", "Airport rides");

        mChatbots.triggerChatbotDirectorySearch("taxi express", 0, 10);
        assertEquals("list taxi express 0 1 1 [" + express + "]", awaitEvent(1));
    }

    /**
     * A directory result is answered from the cache until its Cache-Control max-age has passed,
     * then fetched again.
     */
    @Test
    public void directoryResultIsCachedUntilItsMaxAge() throws RemoteException {
        mServer.setMaxAge(1);
        mChatbots.triggerChatbotDirectorySearch(null, 0, 10);
        String first = awaitEvent(1);

        mChatbots.triggerChatbotDirectorySearch(null, 0, 10);
        assertEquals(first, awaitEvent(2));
        assertEquals(1, requests(ChatbotDirectoryServer.DIRECTORY_PATH));

        ChatbotManager manager = (ChatbotManager) IChatbotManager.getInstance(mApp, 0);
        RegistrationTest.runUntil(() -> manager.isSearchResultExpired(null, 0, 10));
        mServer.setMaxAge(3600);
        mChatbots.triggerChatbotDirectorySearch(null, 0, 10);
        assertEquals(first, awaitEvent(3));
        assertEquals(2, requests(ChatbotDirectoryServer.DIRECTORY_PATH));
    }

    /**
     * Bot information is kept until its max-age has passed; the next fetch carries the ETag of
     * the information kept.
     */
    @Test
    public void botInfoIsFetchedAgainWithItsEtagOnceExpired() throws RemoteException {
        mServer.setMaxAge(1);
        mChatbots.retrieveChatBotInfo(PIZZA);
        assertEquals("info " + PIZZA, awaitEvent(1));
        String etag = column(BotTable.BOT_TABLE_CONTENT_URI, PIZZA, "e_tag");

        // still valid: nothing is fetched
        mChatbots.retrieveChatBotInfo(PIZZA);
        assertEquals(1, requests(ChatbotDirectoryServer.BOT_PATH));

        IChatbotManager manager = IChatbotManager.getInstance(mApp, 0);
        RegistrationTest.runUntil(() -> !manager.isValidBotInfo(PIZZA));
        mServer.setMaxAge(3600);
        mChatbots.retrieveChatBotInfo(PIZZA);
        assertEquals("info " + PIZZA, awaitEvent(2));
        LoopbackHttpServer.Request again = lastRequest(ChatbotDirectoryServer.BOT_PATH);
        assertEquals(etag, again.header("ETag"));
    }

    /** The directory asks for authorisation (511): the search is sent again with credentials. */
    @Test
    public void directorySearchIsAuthorisedOnChallenge() throws RemoteException {
        IConfPersistAccessible config = IConfPersistManager.getInstance(mApp, 0)
                .getAccessInterface();
        config.setValue(config.getConfPathBuilder(ConfPath.Root.PROVISIONED_RCS)
                .append("SERVICEPROVIDEREXT").append("Chatbot").append("userName").build(), "bots");
        config.setValue(config.getConfPathBuilder(ConfPath.Root.PROVISIONED_RCS)
                .append("SERVICEPROVIDEREXT").append("Chatbot").append("password").build(), "s3cret");
        mServer.requireCredentials("bots", "s3cret");

        mChatbots.triggerChatbotDirectorySearch(null, 0, 10);

        assertTrue(awaitEvent(1).startsWith("list null 0 3 3"));
        List<LoopbackHttpServer.Request> requests = mServer.getRequests().stream()
                .filter(r -> r.path.equals(ChatbotDirectoryServer.DIRECTORY_PATH)).toList();
        assertEquals(2, requests.size());
        assertEquals(null, requests.get(0).header("Authorization"));
        assertEquals("Basic Ym90czpzM2NyZXQ=", requests.get(1).header("Authorization").trim());
    }

    /** A busy server (503) is asked again after its Retry-After. */
    @Test
    public void busyServerIsAskedAgainAfterRetryAfter() throws RemoteException {
        mServer.makeUnavailable(1, 1);
        mChatbots.triggerChatbotDirectorySearch(null, 0, 10);
        assertTrue(awaitEvent(1).startsWith("list null 0 3 3"));

        mServer.makeUnavailable(1, 1);
        mChatbots.retrieveChatBotInfo(TAXI);
        assertEquals("info " + TAXI, awaitEvent(2));
        assertEquals(4, mServer.getRequests().stream()
                .filter(r -> !r.path.startsWith("/icon/")).count());
    }

    /**
     * A search that keeps failing (busy, then not found) is given up once its retries are spent:
     * the client is told, and its next search goes out.
     */
    @Test
    public void searchFailingPastItsRetriesIsReportedAndTheNextGoesOut() throws RemoteException {
        IConfPersistAccessible settings = IConfPersistManager.getInstance(mApp, 0)
                .getAccessInterface();
        settings.setValue(SettingsUtil.buildTestFeatureConfPath(settings,
                Maap.CHATBOT_DIRECTORY), "http://" + mServer.getAuthority() + "/moved");
        mServer.makeUnavailable(4, 0);

        mChatbots.triggerChatbotDirectorySearch(null, 0, 10);

        // the fifth answer is a 404: 30 s later the search's retries are spent
        RegistrationTest.runUntil(() -> !mEvents.isEmpty(), 60000);
        assertEquals("list failure  0 0", mEvents.get(0));
        assertEquals(5, requests("/moved"));
        settings.setValue(SettingsUtil.buildTestFeatureConfPath(settings,
                Maap.CHATBOT_DIRECTORY), mServer.getDirectoryUrl());
        mChatbots.triggerChatbotDirectorySearch("taxi", 0, 10);
        assertEquals("list taxi 0 1 1 [" + TAXI + "]", awaitEvent(2));
    }

    /**
     * A privacy command goes to the bot as a standalone message; the bot's answer to it reaches
     * the client's listener with the command's id, action and result.
     */
    @Test
    public void privacyCommandIsAnsweredByTheBot() throws RemoteException {
        RegistrationTest.registerImsApp(mApp);
        mChatbots.addPrivacyCommandResponseListener(new IPrivacyCommandResponseListener.Stub() {
            @Override
            public void receivePrivacyCommandResult(String commandId, String action,
                    String result, String contactId) {
                mEvents.add("privacy " + commandId + " " + action + " " + result + " " + contactId);
            }
        });

        // the bot's contact, as its information gives it
        mChatbots.sendPrivacyCommand("cmd-1", "aliason", TAXI_TEL, false);

        String event = awaitEvent(1);
        assertTrue(event, event.startsWith("privacy cmd-1 aliason on "));
        assertEquals(Collections.singletonList("aliason"), mBots.getActions());
    }

    /** The next request that the modem got for this RIL message and RSM id, within 5 s. */
    private ModemRequest awaitModemRequest(int rilcMsgId, int rsmId) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < deadline) {
            RcsHost.idle();
            ModemRequest request = mModem.takeRequest(50);
            if (request != null && request.rilcMsgId == rilcMsgId && request.hasHeader()
                    && request.rsmId() == rsmId) {
                return request;
            }
        }
        throw new AssertionError("the modem got no such request");
    }

    /**
     * Subscribing to a bot asks the network for its capabilities (by OPTIONS, the discovery that
     * the configuration sets), and so does unsubscribing, which does the same.
     */
    @Test
    public void subscriptionAsksForTheBotsCapabilities() throws Exception {
        // the UCE service, which the RCS service starts on the device
        Robolectric.buildService(ShannonUceService.class).create();
        // the settings' capabilities that the device offers: chat
        IConfPersistAccessible settings = IConfPersistManager.getInstance(mApp, 0)
                .getAccessInterface();
        settings.setValue(SettingsUtil.buildTestFeatureConfPath(settings,
                FakeCapab.IS_USING_FAKE_CAPAB), Boolean.TRUE);
        settings.setValue(SettingsUtil.buildTestFeatureConfPath(settings, FakeCapab.CHAT),
                Boolean.TRUE);
        RegistrationTest.registerImsApp(mApp);
        // the operator's configuration: capabilities are discovered by OPTIONS
        UserCapabilityRule rule = (UserCapabilityRule) IRcsProfileManager.getInstance(mApp, 0)
                .getProfile().getUserCapabilityServiceRule();
        rule.mConfig.setValue(rule.getConfPathBuilder().append("SERVICES").append("defaultDisc")
                .build(), 0);
        int presence = RilMessageId.RILC_REQ_AIMS_RCS_PRESENCE.getCode();
        int options = RcsRsmId.SIT_RCS_REQ_EAB_OPTIONS_CAPABILITY.getValue();

        mChatbots.triggerSubscription(TAXI_TEL);
        ModemRequest request = awaitModemRequest(presence, options);
        assertTrue(new String(request.payload, StandardCharsets.ISO_8859_1).contains(TAXI_TEL));

        mChatbots.triggerUnsubscription(TAXI_TEL);
        request = awaitModemRequest(presence, options);
        assertTrue(new String(request.payload, StandardCharsets.ISO_8859_1).contains(TAXI_TEL));
    }

    /**
     * A chat with a bot: the message goes out as a chatbot chat session, which the modem is asked
     * to open towards the bot.
     */
    @Test
    public void chatbotChatAsksTheNetworkForASessionWithTheBot() throws Exception {
        RegistrationTest.registerImsApp(mApp);
        // the bot's information gives its contact
        mChatbots.retrieveChatBotInfo(TAXI);
        assertEquals("info " + TAXI, awaitEvent(1));
        IOneToOneChatBot chat = mChatbots.getOneToOneChatbot(TAXI);
        assertTrue(chat.getRemoteContact().toString().endsWith("5550202"));

        chat.sendMessage("a taxi to the station, please");

        ModemRequest invite = awaitModemRequest(RilMessageId.RILC_REQ_AIMS_RCS_CHAT.getCode(),
                RcsRsmId.SIT_RCS_REQ_IM_CHAT.getValue());
        int bitMask = invite.body().getInt();
        assertTrue(Integer.toHexString(bitMask),
                (bitMask & ChatBitMask.ChatBitMaskFlag.ONE_ONE_CHATBOT.getInt()) != 0);
    }

    /**
     * The user reports a bot's messages as spam: the report goes to the network as a standalone
     * chatbot spam message, the bot, the messages, the spam type and the user's text each in its
     * element of the spam report document.
     */
    @Test
    public void spamReportGoesOutAsAStandaloneMessage() throws Exception {
        RegistrationTest.registerImsApp(mApp);
        mChatbots.retrieveChatBotInfo(TAXI);
        assertEquals("info " + TAXI, awaitEvent(1));
        IOneToOneChatBot chat = mChatbots.getOneToOneChatbot(TAXI);

        chat.reportSpam(Collections.singletonList("bot-msg-9"), "spam", "unwanted offers");

        ModemRequest report = awaitModemRequest(RilMessageId.RILC_REQ_AIMS_RCS_CHAT.getCode(),
                RcsRsmId.SIT_RCS_REQ_IM_STANDALONE_PAGER.getValue());
        int bitMask = report.body().getInt();
        assertTrue(Integer.toHexString(bitMask),
                (bitMask & ChatBitMask.ChatBitMaskFlag.RCSSH_CHATBOT_SPAM.getInt()) != 0);
        String payload = new String(report.payload, StandardCharsets.UTF_8);
        assertTrue(payload, payload.contains("<Chatbot>" + TAXI_TEL + "</Chatbot>"
                + "<Message-ID>bot-msg-9</Message-ID>"));
        assertTrue(payload, payload.contains(">spam</spam-type>"));
        assertTrue(payload, payload.contains(">unwanted offers</free-text>"));
    }

    /** The first frame the bot's MSRP end got that matches, within 10 s, the loopers running. */
    private MsrpPeer.Frame awaitFrame(java.util.function.Predicate<MsrpPeer.Frame> match)
            throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            RcsHost.idle();
            MsrpPeer.Frame frame = mPeer.await(match, 50);
            if (frame != null) {
                return frame;
            }
        }
        return null;
    }

    /**
     * The device is registered over Wi-Fi, whose address (loopback) its MSRP ends take, and
     * knows the taxi bot from its information.
     */
    private void openChatbotChat() throws Exception {
        com.bravelin.rcsservice.connection.msrp.MsrpSessionTest.registerOverWifi(mApp);
        mNetworkAnnouncer = com.bravelin.rcsservice.connection.msrp.MsrpSessionTest
                .announceWifiOnLoopback(mApp);
        mChatbots.retrieveChatBotInfo(TAXI);
        assertEquals("info " + TAXI, awaitEvent(1));
    }

    /** A message to the bot goes over the chatbot chat session's MSRP to the bot. */
    @Test
    public void messageToTheBotReachesItOverMsrp() throws Exception {
        openChatbotChat();
        IOneToOneChatBot chat = mChatbots.getOneToOneChatbot(TAXI);
        // the chat opens with the new user's greeting to the bot
        assertNotNull(awaitFrame(f -> "SEND".equals(f.method)
                && f.bodyText().contains("new_bot_user_initiation")));

        chat.sendMessage("a taxi to the airport");

        assertNotNull("the bot got no SEND", awaitFrame(f -> "SEND".equals(f.method)
                && f.bodyText().contains("a taxi to the airport")));
    }

    /**
     * Messages typed into a new chat at once, while its session is being set up, wait for that
     * session and reach the bot.
     */
    @Test
    public void messagesTypedAtOnceReachTheBot() throws Exception {
        openChatbotChat();
        IOneToOneChatBot chat = mChatbots.getOneToOneChatbot(TAXI);

        chat.sendMessage("first words");
        chat.sendMessage("second words");

        assertNotNull("the bot got no first message", awaitFrame(f -> "SEND".equals(f.method)
                && f.bodyText().contains("first words")));
        assertNotNull("the bot got no second message", awaitFrame(f -> "SEND".equals(f.method)
                && f.bodyText().contains("second words")));
    }

    /**
     * A message from the bot (a rich card) over the session reaches the client with its own type:
     * its row in the bot messages and the new message broadcast.
     */
    @Test
    public void messageFromTheBotReachesTheClient() throws Exception {
        openChatbotChat();
        mChatbots.getOneToOneChatbot(TAXI);
        assertNotNull(awaitFrame(f -> "SEND".equals(f.method)
                && f.bodyText().contains("new_bot_user_initiation")));

        String card = "{\"message\":{\"generalPurposeCard\":{\"content\":"
                + "{\"title\":\"Where to?\"}}}}";
        mPeer.deliver(TAXI, RegistrationTest.PUBLIC_USER_IDENTITY, "imdn-bot-1",
                "application/vnd.gsma.botmessage.v1.0+json", card, false);

        RegistrationTest.runUntil(() -> newMessage() != null);
        String msgId = newMessage().getStringExtra("messageId");
        assertEquals("application/vnd.gsma.botmessage.v1.0+json",
                newMessage().getStringExtra("mimeType"));
        try (Cursor cursor = mApp.getContentResolver().query(
                com.bravelin.rcsservice.database.BotMessageTable.MESSAGE_CONTENT_URI, null,
                "msg_id=?", new String[]{msgId}, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(card, cursor.getString(cursor.getColumnIndexOrThrow("content")));
        }
    }

    /**
     * A bot's reply as multipart, a text and its suggested chips: the client reads each part of
     * the message, with its type.
     */
    @Test
    public void replyWithSuggestionsReachesTheClient() throws Exception {
        openChatbotChat();
        mChatbots.getOneToOneChatbot(TAXI);
        assertNotNull(awaitFrame(f -> "SEND".equals(f.method)
                && f.bodyText().contains("new_bot_user_initiation")));

        String chips = "{\"suggestions\":[{\"reply\":{\"displayText\":\"Airport\"}}]}";
        String body = "--next\r\nContent-Type: text/plain\r\nContent-Length: 9\r\n\r\nWhere to?"
                + "\r\n--next\r\nContent-Type: application/vnd.gsma.botsuggestion.v1.0+json\r\n"
                + "Content-Length: " + chips.length() + "\r\n\r\n" + chips + "\r\n--next--";
        mPeer.deliver(TAXI, RegistrationTest.PUBLIC_USER_IDENTITY, "imdn-bot-2",
                "multipart/mixed; boundary=\"next\"", body, false);

        RegistrationTest.runUntil(() -> newMessage() != null);
        List<String> parts = new ArrayList<>();
        try (Cursor cursor = mApp.getContentResolver().query(
                com.bravelin.rcsservice.database.BotMessagePartsTable.MESSAGE_CONTENT_URI,
                new String[]{"mime_type", "content"}, "bot_msg_id=?",
                new String[]{newMessage().getStringExtra("messageId")}, null)) {
            while (cursor.moveToNext()) {
                parts.add(cursor.getString(0) + " " + cursor.getString(1));
            }
        }
        assertEquals(List.of("text/plain Where to?",
                "application/vnd.gsma.botsuggestion.v1.0+json " + chips), parts);
    }

    /** The new chat message broadcast sent so far, if any. */
    private Intent newMessage() {
        while (true) {
            try {
                return new ArrayList<>(shadowOf(mApp).getBroadcastIntents()).stream()
                        .filter(i -> "com.garvivan.services.rcs.chat.action.NEW_ONE_TO_ONE_CHAT_MESSAGE"
                                .equals(i.getAction())).findFirst().orElse(null);
            } catch (java.util.ConcurrentModificationException e) {
                Thread.yield();
            }
        }
    }

    /** The user taps a suggested reply: the reply goes to the bot as a chatbot response. */
    @Test
    public void suggestedReplyGoesToTheBot() throws Exception {
        openChatbotChat();
        IOneToOneChatBot chat = mChatbots.getOneToOneChatbot(TAXI);
        assertNotNull(awaitFrame(f -> "SEND".equals(f.method)
                && f.bodyText().contains("new_bot_user_initiation")));

        // the session takes the chip's value as its type, then its text and postback
        chat.respondToSuggestedChipList("msg-1", "Airport", "UNKNOWN", "Reply");

        MsrpPeer.Frame reply = awaitFrame(f -> "SEND".equals(f.method)
                && f.bodyText().contains("\"displayText\":\"Airport\""));
        assertNotNull("the bot got no reply", reply);
        assertTrue(reply.bodyText(), reply.bodyText().contains("\"reply\""));
    }

    /** A chip without a postback is answered; the next chip's postback still reaches the bot. */
    @Test
    public void replyWithoutPostbackLeavesTheNextOnesPostback() throws Exception {
        openChatbotChat();
        IOneToOneChatBot chat = mChatbots.getOneToOneChatbot(TAXI);
        assertNotNull(awaitFrame(f -> "SEND".equals(f.method)
                && f.bodyText().contains("new_bot_user_initiation")));

        chat.respondToSuggestedChipList("msg-1", "Airport", null, "Reply");
        assertNotNull(awaitFrame(f -> "SEND".equals(f.method)
                && f.bodyText().contains("\"displayText\":\"Airport\"")));
        chat.respondToSuggestedChipList("msg-2", "Station", "go-station", "Reply");

        MsrpPeer.Frame reply = awaitFrame(f -> "SEND".equals(f.method)
                && f.bodyText().contains("\"displayText\":\"Station\""));
        assertNotNull("the bot got no second reply", reply);
        assertTrue(reply.bodyText(), reply.bodyText().contains("go-station"));
    }

    /** A rich card's media is downloaded; the client's listener is told where it is kept. */
    @Test
    public void richCardMediaIsDownloadedForTheClient() throws Exception {
        RegistrationTest.registerImsApp(mApp);
        mChatbots.retrieveChatBotInfo(TAXI);
        assertEquals("info " + TAXI, awaitEvent(1));
        IOneToOneChatBot chat = mChatbots.getOneToOneChatbot(TAXI);
        chat.addRichCardMediaDownloadListener(new IRichCardMediaDownloadListener.Stub() {
            @Override
            public void onMediaDownloaded(String mediaId, String uri) {
                mEvents.add("media " + uri);
            }
        });
        // the card's image, on the bot platform's server
        RegistrationTest.runUntil(() -> mServer.getRequests().stream()
                .anyMatch(r -> r.path.startsWith("/icon/")));
        String path = mServer.getRequests().stream().filter(r -> r.path.startsWith("/icon/"))
                .findFirst().get().path;
        String media = new java.net.URL(new java.net.URL(mServer.getBotInfoUrl()), path).toString();
        long before = requests(path);

        chat.downloadRichCardMedia("card-1", media, "image/png");

        String event = awaitEvent(2);
        assertTrue(event, event.startsWith("media content://"));
        assertEquals(before + 1, requests(path));
    }
}
