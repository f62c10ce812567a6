package com.bravelin.rcsservice.gsma.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.bravelin.rcsservice.configuration.ConfPath;
import com.bravelin.rcsservice.configuration.DebugBroadcastReceiver;
import com.bravelin.rcsservice.configuration.IConfPersistAccessible;
import com.bravelin.rcsservice.configuration.testfeature.SettingsUtil;
import com.bravelin.rcsservice.ShannonRcsService;
import com.bravelin.rcsservice.connection.msrp.MsrpSessionTest;
import com.bravelin.rcsservice.database.ChatMessageTable;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.ChatLog;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;
import com.bravelin.rcsservice.datamodels.types.session.SingleChatMode;
import com.bravelin.rcsservice.datamodels.types.settings.UserPreferredMode;
import com.bravelin.rcsservice.interfaces.configuration.IConfPersistManager;
import com.garvivan.services.rcs.Geoloc;
import com.garvivan.services.rcs.chat.IChatMessage;
import com.bravelin.rcsservice.registration.RegistrationTest;
import com.garvivan.services.rcs.chat.IChatService;
import com.garvivan.services.rcs.chat.IOneToOneChat;
import com.garvivan.services.rcs.chat.IOneToOneChatListener;
import com.garvivan.services.rcs.contact.ContactId;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.host.RcsHost;
import stubs.modem.ChatSessionAnswers;
import stubs.modem.ModemRequest;
import stubs.modem.SipDelegateAnswers;
import stubs.modem.StandInModem;
import stubs.msrp.MsrpPeer;
import stubs.telephony.SmsService;

/**
 * One-to-one chat through IChatService as ShannonRcsService.onBind hands it out (a
 * ChatServiceImpl for slot 0), called by a client through IChatService.Stub.asInterface: the
 * session is set up through the stand-in modem, whose answer gives the MSRP peer's loopback
 * address, and the message and its reports go over MSRP.
 */
@RunWith(RobolectricTestRunner.class)
public class OneToOneChatTest {
    static final String ME = "sip:+15550100@ims.example.org";
    static final String OTHER = "+15550123";
    static final String OTHER_URI = "sip:" + OTHER + "@ims.example.org";
    static final String NEW_MESSAGE =
            "com.garvivan.services.rcs.chat.action.NEW_ONE_TO_ONE_CHAT_MESSAGE";

    private Application mApp;
    private MsrpPeer mPeer;
    private StandInModem mModem;
    private ChatSessionAnswers mChatAnswers;
    private Thread mNetworkAnnouncer;
    private ShannonRcsService mService;
    private IChatService mChat;
    /** The service's binder as a client in another process holds it. */
    static IBinder fromClient(IBinder service) {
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

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        mPeer = new MsrpPeer();
        mChatAnswers = new ChatSessionAnswers(mPeer.getPath(), mPeer.getAddress(),
                mPeer.getPort());
        mModem = StandInModem.install(new SipDelegateAnswers(ME), mChatAnswers);
        mService = RegistrationTest.startService(mApp);
        MsrpSessionTest.loadSim();
        MsrpSessionTest.registerOverWifi(mApp);
        mNetworkAnnouncer = MsrpSessionTest.announceWifiOnLoopback(mApp);

        // The user's choice of chat mode, as the settings screen stores it: chat sessions.
        IConfPersistAccessible settings = IConfPersistManager.getInstance(mApp, 0)
                .getAccessInterface();
        settings.setValue(SettingsUtil.buildTestFeatureConfPath(settings,
                UserPreferredMode.SINGLE_CHAT_MODE), String.valueOf(SingleChatMode.CPM_MODE.getInt()));

        mChat = IChatService.Stub.asInterface(OneToOneChatTest.fromClient(
                mService.onBind(new Intent(IChatService.class.getName()))));
    }

    @After
    public void tearDown() {
        mNetworkAnnouncer.interrupt();
        mPeer.close();
        mModem.close();
        RcsHost.reset();
    }

    /** The message's row in chatmessage, as the client reads it through IChatMessage. */
    private void awaitStatus(String msgId, ChatLog.Message.Content.Status status) {
        MsrpSessionTest.runUntil(() -> mChat.getChatMessage(msgId).getStatus() == status.getInt());
    }

    @Test
    public void sentMessageGoesThroughSentDeliveredDisplayed() throws Exception {
        IOneToOneChat chat = mChat.getOneToOneChat(new ContactId(OTHER));
        IChatMessage message = chat.sendMessage("hello over msrp");
        String msgId = message.getId();

        MsrpPeer.Frame send = mPeer.awaitSend("hello over msrp", 10000);
        assertNotNull("the peer got no SEND", send);
        awaitStatus(msgId, ChatLog.Message.Content.Status.SENT);

        Matcher imdnId = Pattern.compile("imdn\\.Message-ID: *(\\S+)").matcher(send.bodyText());
        assertTrue(imdnId.find());
        mPeer.deliverImdn(OTHER_URI, ME, imdnId.group(1), "delivered");
        awaitStatus(msgId, ChatLog.Message.Content.Status.DELIVERED);
        mPeer.deliverImdn(OTHER_URI, ME, imdnId.group(1), "displayed");
        awaitStatus(msgId, ChatLog.Message.Content.Status.DISPLAYED);
        assertEquals("hello over msrp", mChat.getChatMessage(msgId).getContent());
    }

    /**
     * The client's listener hears each status of two messages sent in the chat session, the first
     * one while the session is set up, and the delete of one.
     */
    @Test
    public void listenerHearsEachStatusOfTwoSentMessagesAndTheirDelete() throws Exception {
        List<String> heard = new CopyOnWriteArrayList<>();
        mChat.addOneToOneChatListener(new IOneToOneChatListener.Stub() {
            @Override
            public void onMessageStatusChanged(ContactId contact, String mimeType, String msgId,
                    int status, int reasonCode) {
                heard.add(msgId + ":" + ChatLog.Message.Content.Status.getEnumByInt(status));
            }

            @Override
            public void onComposingEvent(ContactId contact, boolean status) {
            }

            @Override
            public void onMessagesDeleted(ContactId contact, List<String> msgIds) {
                heard.add(contact + " deleted " + msgIds);
            }

            @Override
            public void onMessageStatusChangedExt(ContactId contact, String mimeType,
                    String msgId, int status, int reasonCode) {
            }
        });
        IOneToOneChat chat = mChat.getOneToOneChat(new ContactId(OTHER));

        List<String> expected = new ArrayList<>();
        List<String> sent = new ArrayList<>();
        for (String text : new String[] {"first", "second"}) {
            String msgId = chat.sendMessage(text).getId();
            Matcher imdnId = Pattern.compile("imdn\\.Message-ID: *(\\S+)")
                    .matcher(mPeer.awaitSend(text, 10000).bodyText());
            assertTrue(imdnId.find());
            awaitStatus(msgId, ChatLog.Message.Content.Status.SENT);
            mPeer.deliverImdn(OTHER_URI, ME, imdnId.group(1), "delivered");
            awaitStatus(msgId, ChatLog.Message.Content.Status.DELIVERED);
            // the first one waits for the session, the second goes over it at once
            expected.addAll(List.of(msgId + (sent.isEmpty() ? ":QUEUED" : ":SENDING"),
                    msgId + ":SENT", msgId + ":DELIVERED"));
            sent.add(msgId);
        }
        mChat.deleteMessage(sent.get(0));

        expected.add(OTHER + " deleted [" + sent.get(0) + "]");
        MsrpSessionTest.runUntil(() -> heard.containsAll(expected));
    }

    /**
     * The network brings the peer's user's INVITE; the device takes the session and binds to the
     * peer, which then sends a message asking for reports. Returns the message's id.
     */
    private String receiveFromPeer(String imdnId, String text) throws Exception {
        mChatAnswers.incomingChat(mModem, 0, 77, OTHER, "conv-in-1", "contrib-in-1");
        assertNotNull(mPeer.await(f -> "SEND".equals(f.method) && f.body.length == 0, 10000));
        mPeer.deliver(OTHER_URI, ME, imdnId, "text/plain", text, true);
        MsrpSessionTest.runUntil(() -> broadcasts().stream()
                .anyMatch(i -> NEW_MESSAGE.equals(i.getAction())));
        return broadcasts().stream()
                .filter(i -> NEW_MESSAGE.equals(i.getAction())).findFirst().get()
                .getStringExtra("messageId");
    }

    /** The broadcasts sent so far; the session's threads may be sending one meanwhile. */
    private List<Intent> broadcasts() {
        while (true) {
            try {
                return new ArrayList<>(shadowOf(mApp).getBroadcastIntents());
            } catch (ConcurrentModificationException e) {
                Thread.yield();
            }
        }
    }

    @Test
    public void receivedMessageIsBroadcastAndReportedDelivered() throws Exception {
        String msgId = receiveFromPeer("imdn-in-1", "hi from the peer");

        assertEquals("hi from the peer", mChat.getChatMessage(msgId).getContent());
        // The delivery notification goes back to the sender over the session.
        assertNotNull(mPeer.await(f -> "SEND".equals(f.method)
                && f.bodyText().contains("imdn-in-1") && f.bodyText().contains("delivered"), 10000));
    }

    @Test
    public void readMessageSendsDisplayReport() throws Exception {
        String msgId = receiveFromPeer("imdn-in-2", "read me");
        // The user lets the other party know what was read: in the settings and for this chat.
        mChat.getConfigurationIntf().setRespondToDisplayReports(true);
        mChat.getOneToOneChat(new ContactId(OTHER)).setRespondToDisplayReports(true);

        mChat.markMessageAsRead(msgId);

        assertNotNull(mPeer.await(f -> "SEND".equals(f.method)
                && f.bodyText().contains("imdn-in-2") && f.bodyText().contains("displayed"), 10000));
    }

    @Test
    public void reportedMessageGoesBySmsTo7726ForTMobileUs() throws Exception {
        String msgId = receiveFromPeer("imdn-in-3", "win a prize");
        // The phone sends SMS.
        shadowOf(mApp.getPackageManager()).setSystemFeature(
                PackageManager.FEATURE_TELEPHONY_MESSAGING, true);
        SmsService.install();
        // The SmsManager of the SIM's subscription lives as long as the run, and so what it sent
        // last.
        SmsManager smsManager = SmsManager.getSmsManagerForSubscriptionId(RcsHost.SUBSCRIPTION_ID);
        shadowOf(smsManager).clearLastSentMultipartTextMessageParams();
        String before = setOperator("T-MobileUS");
        // TelephonyManager keeps the SMS service it found for the whole run: not this one.
        TelephonyManager.disableServiceHandleCaching();
        try {
            mChat.reportMessage(msgId);
        } finally {
            TelephonyManager.enableServiceHandleCaching();
            setOperator(before);
        }

        ShadowSmsManager.TextMultipartParams sms =
                shadowOf(smsManager).getLastSentMultipartTextMessageParams();
        assertNotNull("no SMS was sent", sms);
        assertEquals("7726", sms.getDestinationAddress());
        assertEquals("win a prize", String.join("", sms.getParts()));
    }

    @Test
    public void firstMessageFromAContactIsReceivedForTMobileUs() throws Exception {
        String before = setOperator("T-MobileUS");
        try {
            mChatAnswers.incomingChat(mModem, 0, 77, OTHER, "conv-in-1", "contrib-in-1");
            assertNotNull(mPeer.await(f -> "SEND".equals(f.method) && f.body.length == 0, 10000));
            mPeer.deliver(OTHER_URI, ME, "imdn-in-4", "text/plain", "hello stranger", true);

            MsrpSessionTest.runUntil(() -> broadcasts().stream()
                    .filter(i -> NEW_MESSAGE.equals(i.getAction()))
                    .anyMatch(i -> "hello stranger".equals(
                            mChat.getChatMessage(i.getStringExtra("messageId")).getContent())));
        } finally {
            setOperator(before);
        }
    }

    /** Names the operator, as the device's operator profile does; returns the name it had. */
    private String setOperator(String name) {
        IConfPersistAccessible settings = IConfPersistManager.getInstance(mApp, 0)
                .getAccessInterface();
        ConfPath operator = settings.getConfPathBuilder(ConfPath.Root.DEVICE_OPERATOR_PROFILE)
                .append("name").build();
        String before = settings.getStringValue(operator, "");
        settings.setValue(operator, name);
        return before;
    }

    /** Waits for the n-th isComposing SEND of the given state at the peer. */
    private void awaitComposing(String state, int n) {
        MsrpSessionTest.runUntil(() -> mPeer.received().stream().filter(f -> "SEND".equals(
                f.method) && f.bodyText().contains("<state>" + state + "</state>")).count() >= n);
    }

    @Test
    public void composingIsSentAndDeletedChatLeavesNoMessage() throws Exception {
        // The idle timeout of the user's settings.
        IConfPersistAccessible settings = IConfPersistManager.getInstance(mApp, 0)
                .getAccessInterface();
        settings.setValue(SettingsUtil.buildTestFeatureConfPath(settings,
                UserPreferredMode.IS_COMPOSING_IDLE_TIMEOUT), "15000");
        IOneToOneChat chat = mChat.getOneToOneChat(new ContactId(OTHER));
        String msgId = chat.sendMessage("first").getId();
        assertNotNull(mPeer.awaitSend("first", 10000));

        chat.setComposingStatus(true);
        assertNotNull(mPeer.await(f -> "SEND".equals(f.method)
                && f.bodyText().contains("isComposing") && f.bodyText().contains("active"), 10000));

        mChat.deleteOneToOneChatWithContact(new ContactId(OTHER));
        // The chat's rows are gone from the chatmessage table that clients read.
        try (Cursor rows = mApp.getContentResolver().query(ChatMessageTable.MESSAGE_CONTENT_URI,
                null, "msg_id=?", new String[]{msgId}, null)) {
            assertEquals(0, rows.getCount());
        }
    }

    /**
     * A test's preset, as the CHANGE_PRESET broadcast applies it, leaves what it does not name as
     * it was: the composing idle timeout of the configuration (its default), with which composing
     * goes active, idle and active again, and no display name of the user's.
     */
    @Test
    public void presetLeavesComposingWorkingAndTheDisplayNameAsItWas() throws Exception {
        mApp.sendBroadcast(new Intent(DebugBroadcastReceiver.ACTION_CHANGE_PRESET)
                .setPackage(mApp.getPackageName()).putExtra("ClassName", "ChatSessionTest"));
        RcsHost.idle();

        IOneToOneChat chat = mChat.getOneToOneChat(new ContactId(OTHER));
        chat.sendMessage("first");
        assertTrue(mPeer.awaitSend("first", 10000).bodyText().contains("From: <" + ME + ">"));
        chat.setComposingStatus(true);
        awaitComposing("active", 1);
        chat.setComposingStatus(false);
        awaitComposing("idle", 1);
        chat.setComposingStatus(true);
        awaitComposing("active", 2);
    }

    @Test
    public void geolocWithoutGeolocPushGoesAsMapLinkText() throws Exception {
        IOneToOneChat chat = mChat.getOneToOneChat(new ContactId(OTHER));

        // The configuration authorizes no geolocation push: the position goes as a link.
        chat.sendGeoMessage(new Geoloc("here", 48.85, 2.35, 10, 0));

        assertNotNull(mPeer.awaitSend("Find me on map", 10000));
    }

    /** Waits for the modem to get a chat request (RIL 551) with the given RSM id. */
    private void awaitChatRequest(RcsRsmId rsmId) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            MsrpSessionTest.runUntil(() -> true);
            ModemRequest request = mModem.takeRequest(50);
            if (request != null && request.hasHeader()
                    && request.rilcMsgId == RilMessageId.RILC_REQ_AIMS_RCS_CHAT.getCode()
                    && request.rsmId() == rsmId.getValue()) {
                return;
            }
        }
        throw new AssertionError("no " + rsmId);
    }

    @Test
    public void standaloneModeSendsPagerUpTo1300CharactersAndLargeModeAbove() throws Exception {
        IConfPersistAccessible settings = IConfPersistManager.getInstance(mApp, 0)
                .getAccessInterface();
        settings.setValue(SettingsUtil.buildTestFeatureConfPath(settings,
                UserPreferredMode.SINGLE_CHAT_MODE),
                String.valueOf(SingleChatMode.STANDALONE.getInt()));
        IOneToOneChat chat = mChat.getOneToOneChat(new ContactId(OTHER));

        chat.sendMessage(new String(new char[1300]).replace('\0', 'a'));
        awaitChatRequest(RcsRsmId.SIT_RCS_REQ_IM_STANDALONE_PAGER);

        chat.sendMessage(new String(new char[1301]).replace('\0', 'b'));
        awaitChatRequest(RcsRsmId.SIT_RCS_REQ_IM_STANDALONE_LARGER);
    }

    /**
     * A message above 1300 characters, sent after the user switched to standalone mode while the
     * chat session is up, goes over that session.
     */
    @Test
    public void largeMessageAfterSwitchToStandaloneGoesOverTheEstablishedSession() throws Exception {
        IOneToOneChat chat = mChat.getOneToOneChat(new ContactId(OTHER));
        chat.sendMessage("first");
        assertNotNull(mPeer.awaitSend("first", 10000));
        IConfPersistAccessible settings = IConfPersistManager.getInstance(mApp, 0)
                .getAccessInterface();
        settings.setValue(SettingsUtil.buildTestFeatureConfPath(settings,
                UserPreferredMode.SINGLE_CHAT_MODE),
                String.valueOf(SingleChatMode.STANDALONE.getInt()));

        String large = new String(new char[1301]).replace('\0', 'b');
        chat.sendMessage(large);

        assertNotNull("the large message was not sent", mPeer.awaitSend(large, 10000));
    }
}
