/*
 * Serves the chatbot service over a binder stub for one SIM slot. Directory searches, bot info
 * lookups, subscriptions, privacy settings and privacy commands are passed on to the slot's
 * IChatbotManager and IChatBotConfiguration. The constructor registers a ChatbotListener on the
 * manager and gives it this instance. The listener fields hold one client callback per event kind:
 * each add call replaces the stored callback and each remove call clears it, so only the most
 * recently added client of each kind is kept.
 */
package com.bravelin.rcsservice.gsma.maap;

import android.content.Context;

import com.garvivan.services.rcs.maap.IBotConnectionStateListener;
import com.garvivan.services.rcs.maap.IBotDirSearchListener;
import com.garvivan.services.rcs.maap.IBotInfoListener;
import com.garvivan.services.rcs.maap.IChatBotService;
import com.garvivan.services.rcs.maap.IOneToOneChatBot;
import com.garvivan.services.rcs.maap.IPrivacyCommandResponseListener;
import com.garvivan.services.rcs.maap.IPrivacyLinkCommandResponseListener;
import com.bravelin.rcsservice.configuration.Operators;
import com.bravelin.rcsservice.datamodels.types.settings.UserPreferredMode;
import com.bravelin.rcsservice.interfaces.chat.participant.IShannonContactId;
import com.bravelin.rcsservice.interfaces.maap.IChatBotConfiguration;
import com.bravelin.rcsservice.interfaces.maap.IChatbotManager;
import com.bravelin.rcsservice.interfaces.registration.IRcsRegistration;
import com.bravelin.rcsservice.interfaces.registration.IRegistrarConnection;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.maap.PrivacyCommandActions;
import com.bravelin.rcsservice.maap.PrivacyCommandDocEncoder;

public class ChatbotServiceImpl extends IChatBotService.Stub {
    private final String TAG = "[GSMA][MAAP]";
    private final Context mContext;
    private final int mSlotId;
    /**
     * Per-slot configuration and manager, fetched once in the constructor; every request method
     * below goes through one of these two.
     */
    private final IChatBotConfiguration mChatBotConfiguration;
    private final IChatbotManager mChatbotManager;
    /**
     * These callback slots are package-private, so code in the same package can read them; each
     * holds at most one client, set by its add method and nulled by its remove method.
     */
    IBotDirSearchListener mBotDirSearchListener;
    IBotConnectionStateListener mBotConnectionStateListener;
    /**
     * The two privacy callbacks have add methods only, so each stays set until it is replaced;
     * sendPrivacyCommand picks one of them per call.
     */
    private IPrivacyCommandResponseListener mPrivacyCommandResponseListener;
    private IPrivacyLinkCommandResponseListener mPrivacyLinkCommandResponseListener;
    IBotInfoListener mBotInfoListener;

    public ChatbotServiceImpl(Context ctx, int slotId) {
        super();

        SLogger.dbg(TAG, slotId, "Constructor");

        this.mSlotId = slotId;
        this.mContext = ctx;
        mChatBotConfiguration = IChatBotConfiguration.getInstance(ctx, slotId);
        mChatbotManager = IChatbotManager.getInstance(ctx, slotId);
        // Runs last because it uses mChatbotManager, which must already be assigned, and passes
        // this service to the listener so manager events can reach the callbacks stored in the
        // fields.
        mChatbotManager.setChatBotListener(new ChatbotListener(ctx, slotId, this));
    }

    /**
     * Initiate a chatbot directory search.
     *
     * @param keyword Keyword to search for.
     * @param startIndex int start index of outcome to return
     * @param count int number of outcomes to return
     */
    @Override
    public void triggerChatbotDirectorySearch(String keyword, int startIndex, int count) {
        SLogger.dbg(TAG, mSlotId, "triggerChatbotDirectorySearch, query: " + keyword
                + ", startIndex: " + startIndex + ", listSize: " + count, LoggerTopic.MODULE);

        // For the ATT operator only, a search goes ahead only while RCS is registered, voice over
        // PS is available and the RCS master switch is on. If any one of these is false, the
        // states are logged and the request is dropped with no callback.
        if (Operators.isMatched(mContext, mSlotId, Operators.ATT)) {
            IRcsRegistration rcsRegistration = IRcsRegistration.getInstance(mContext, mSlotId);
            boolean isRegistered = rcsRegistration.isRegistered();
            boolean isVopsAvailable =
                    IRegistrarConnection.get(mSlotId).isVoiceOverPSAvailable();
            boolean isMasterSwitchOn =
                    rcsRegistration.isModeActivated(UserPreferredMode.IS_RCS_ACTIVATED);

            if (!isRegistered || !isVopsAvailable || !isMasterSwitchOn) {
                SLogger.dbg(TAG, mSlotId, "RCS Registered isRegistered: " + isRegistered
                        + ", Vops: " + isVopsAvailable
                        + ", masterSwitch State: " + isMasterSwitchOn, LoggerTopic.MODULE);
                return;
            }
        }

        // The search request goes out only when isValidDirectorySearch returns false for this
        // keyword, start index and count; when it returns true, nothing is sent from here.
        if (!mChatbotManager.isValidDirectorySearch(keyword, startIndex, count)) {
            mChatbotManager.searchChatbots(startIndex, count, keyword);
        }
    }

    @Override
    public boolean isChatbotFeatureEnabled() {
        SLogger.dbg(TAG, mSlotId,
                "isChatbotFeatureEnabled" + mChatBotConfiguration.isChatbotFeatureEnabled());
        return mChatBotConfiguration.isChatbotFeatureEnabled();
    }

    @Override
    public void retrieveChatBotInfo(String chatbotId) {
        SLogger.dbg(TAG, mSlotId, "retrieveChatBotInfo, chatbotId: " + chatbotId,
                LoggerTopic.MODULE);
        // This uses the same pattern as the search: the manager fetches bot information only when
        // isValidBotInfo returns false for the id.
        if (!mChatbotManager.isValidBotInfo(chatbotId)) {
            mChatbotManager.retrieveChatBotInformation(chatbotId);
        }
    }

    @Override
    public void triggerSubscription(String chatbotId) {
        SLogger.dbg(TAG, mSlotId, "triggerSubscription, chatbotId: " + chatbotId,
                LoggerTopic.MODULE);

        mChatbotManager.triggerSubscription(chatbotId);
    }

    @Override
    public void triggerUnsubscription(String chatbotId) {
        SLogger.dbg(TAG, mSlotId, "triggerUnsubscription, chatbotId: " + chatbotId,
                LoggerTopic.MODULE);

        mChatbotManager.triggerSubscription(chatbotId);

    }

    @Override
    public IOneToOneChatBot getOneToOneChatbot(String chatbotId) {
        SLogger.dbg(TAG, mSlotId, "getOneToOneChatbot, chatbotId: " + chatbotId,
                LoggerTopic.MODULE);
        // A new wrapper is built on every call around the manager's one-to-one chatbot for this
        // id, so each call returns a distinct object.
        return new OneToOneChatBotImpl(mContext, mSlotId,
                mChatbotManager.getOneToOneChatbot(chatbotId));
    }

    @Override
    public void addDirectorySearchEventListener(IBotDirSearchListener listener) {
        SLogger.dbg(TAG, mSlotId, "addDirectorySearchEventListener, listener: " + listener);

        mBotDirSearchListener = listener;
    }

    @Override
    public void removeDirectorySearchEventListener(IBotDirSearchListener listener) {
        SLogger.dbg(TAG, mSlotId,
                "removeDirectorySearchEventListener, listener: " + listener);

        // The argument is not compared, so any call clears the stored listener, even one passing a
        // different or null listener.
        mBotDirSearchListener = null;
    }

    @Override
    public void addBotConnectionStateListener(IBotConnectionStateListener listener) {
        SLogger.dbg(TAG, mSlotId, "addBotConnectionStateListener, listener: " + listener);

        mBotConnectionStateListener = listener;
    }

    @Override
    public void removeBotConnectionStateListener(IBotConnectionStateListener listener) {
        SLogger.dbg(TAG, mSlotId, "removeBotConnectionStateListener, listener: " + listener);

        // As with the search listener, the stored listener is cleared whatever is passed.
        mBotConnectionStateListener = null;
    }

    @Override
    public void setChatBotPrivacyMode(boolean state) {
        SLogger.dbg(TAG, mSlotId, "setChatBotPrivacyMode : " + state);

        // Stores the mode through the configuration; getChatBotPrivacymode reads it back as a
        // string rather than a boolean.
        mChatBotConfiguration.setChatBotPrivacyMode(state);
    }

    @Override
    public boolean getChatBotPrivacymode() {
        // true when the stored privacy mode is "0"
        String privacyMode = mChatBotConfiguration.getChatBotPrivacyMode();
        SLogger.dbg(TAG, mSlotId, "getChatBotPrivacyMode, " + privacyMode.equals("0"));
        return privacyMode.equals("0");
    }

    @Override
    public void addPrivacyCommandResponseListener(IPrivacyCommandResponseListener listener) {
        SLogger.dbg(TAG, mSlotId,
                "addPrivacyCommandResponseListener, listener: " + listener);

        mPrivacyCommandResponseListener = listener;
    }

    @Override
    public void addPrivacyLinkCommandResponseListener(
            IPrivacyLinkCommandResponseListener listener) {
        SLogger.dbg(TAG, mSlotId,
                "addPrivacyLinkCommandResponseListener, listener: " + listener);

        mPrivacyLinkCommandResponseListener = listener;
    }

    @Override
    public void sendPrivacyCommand(String tid, String dispositions, String id,
            boolean fromChatbotConversationActivity) {
        SLogger.dbg(TAG, mSlotId, "sendPrivacyCommand, commandId: " + tid +
                        ", action: " + dispositions + ", contactId: " + id
                        + ", callFromChatbotConversationActivity: "
                        + fromChatbotConversationActivity,
                LoggerTopic.MODULE);
        String doc;
        // The action string is mapped to a PrivacyCommandActions value and encoded with the
        // command id into the document that the manager receives as the command body.
        doc = new PrivacyCommandDocEncoder(mSlotId)
                .buildPrivacyCommandDocument(tid, PrivacyCommandActions.getEnumByString(
                        dispositions));
        SLogger.dbg(TAG, mSlotId, "sendPrivacyCommand, privacyXmlBodyString: " + doc);

        // The caller flag chooses both the response listener and the final boolean passed to the
        // manager. True uses the privacy link listener and false uses the privacy command
        // listener; either may still be null if its add method was never called.
        if (fromChatbotConversationActivity) {
            SLogger.dbg(TAG, mSlotId,
                    "sendPrivacyCommand, called from Chatbot Conversation Activity");
            mChatbotManager.sendPrivacyCommand(tid, dispositions, doc, null,
                    IShannonContactId.fromString(mContext, mSlotId, id),
                    mPrivacyLinkCommandResponseListener, true);
        } else {
            SLogger.dbg(TAG, mSlotId,
                    "sendPrivacyCommand, called from Chatbot Information Activity");
            mChatbotManager.sendPrivacyCommand(tid, dispositions, doc, null,
                    IShannonContactId.fromString(mContext, mSlotId, id),
                    mPrivacyCommandResponseListener, false);

        }
    }

    @Override
    public void addBotInfoEventListener(IBotInfoListener listener) {
        SLogger.dbg(TAG, mSlotId, "addBotInfoEventListener, listener: " + listener);

        mBotInfoListener = listener;
    }

    @Override
    public void removeBotInfoEventListener(IBotInfoListener listener) {
        SLogger.dbg(TAG, mSlotId, "removeBotInfoEventListener, listener: " + listener);

        // Clears the single bot info slot regardless of the argument.
        mBotInfoListener = null;
    }

}
