package com.bravelin.rcsservice.gsma.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.bravelin.rcsservice.configuration.IConfPersistAccessible;
import com.bravelin.rcsservice.configuration.testfeature.SettingsUtil;
import com.bravelin.rcsservice.connection.msrp.MsrpSessionTest;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.ChatLog;
import com.bravelin.rcsservice.datamodels.types.session.SingleChatMode;
import com.bravelin.rcsservice.datamodels.types.settings.UserPreferredMode;
import com.bravelin.rcsservice.interfaces.configuration.IConfPersistManager;
import com.garvivan.services.rcs.chat.IChatMessage;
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

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.modem.ChatSessionAnswers;
import stubs.modem.SipDelegateAnswers;
import stubs.modem.StandInModem;
import stubs.msrp.MsrpPeer;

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
    private IChatService mChat;
    private final List<String> mStatuses = new CopyOnWriteArrayList<>();

    private final IOneToOneChatListener.Stub mListener = new IOneToOneChatListener.Stub() {
        @Override
        public void onMessageStatusChanged(ContactId contact, String mimeType, String msgId,
                int status, int reasonCode) {
            mStatuses.add(msgId + ":" + ChatLog.Message.Content.Status.getEnumByInt(status));
        }

        @Override
        public void onComposingEvent(ContactId contact, boolean status) {
        }

        @Override
        public void onMessagesDeleted(ContactId contact, List<String> msgIds) {
        }

        @Override
        public void onMessageStatusChangedExt(ContactId contact, String mimeType, String msgId,
                int status, int reasonCode) {
        }
    };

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
        IConfPersistManager.getInstance(mApp, 0).init();
        MsrpSessionTest.registerOverWifi(mApp);
        mNetworkAnnouncer = MsrpSessionTest.announceWifiOnLoopback(mApp);

        // The user's choice of chat mode, as the settings screen stores it: chat sessions.
        IConfPersistAccessible settings = IConfPersistManager.getInstance(mApp, 0)
                .getAccessInterface();
        settings.setValue(SettingsUtil.buildTestFeatureConfPath(settings,
                UserPreferredMode.SINGLE_CHAT_MODE), String.valueOf(SingleChatMode.CPM_MODE.getInt()));

        mChat = IChatService.Stub.asInterface(fromClient(new ChatServiceImpl(mApp, 0)));
        mChat.addOneToOneChatListener(mListener);
    }

    @After
    public void tearDown() {
        mNetworkAnnouncer.interrupt();
        mPeer.close();
        mModem.close();
    }

    private void awaitStatus(String msgId, ChatLog.Message.Content.Status status) {
        MsrpSessionTest.runUntil(() -> mStatuses.contains(msgId + ":" + status));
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

    @Test
    public void receivedMessageIsBroadcastAndReportedDelivered() throws Exception {
        mChatAnswers.incomingChat(mModem, 0, 77, OTHER, "conv-in-1", "contrib-in-1");
        // The device takes the session and connects to the peer, binding with an empty SEND.
        assertNotNull(mPeer.await(f -> "SEND".equals(f.method) && f.body.length == 0, 10000));

        mPeer.deliver(OTHER_URI, ME, "imdn-in-1", "text/plain", "hi from the peer", true);

        MsrpSessionTest.runUntil(() -> shadowOf(mApp).getBroadcastIntents().stream()
                .anyMatch(i -> NEW_MESSAGE.equals(i.getAction())));
        Intent broadcast = shadowOf(mApp).getBroadcastIntents().stream()
                .filter(i -> NEW_MESSAGE.equals(i.getAction())).findFirst().get();
        assertEquals("hi from the peer",
                mChat.getChatMessage(broadcast.getStringExtra("messageId")).getContent());
        // The delivery notification goes back to the sender over the session.
        assertNotNull(mPeer.await(f -> "SEND".equals(f.method)
                && f.bodyText().contains("imdn-in-1") && f.bodyText().contains("delivered"), 10000));
    }
}
