/*
 * Provides one lazily created chatbot manager per slot id, kept in a shared map and built on first
 * request under its lock. The manager searches a chatbot directory by query, start and size,
 * fetches per-bot information, tracks inactive chatbot contacts and sends privacy commands. The
 * isValid checks pair with the onExpired hooks for cached bot information and directory pages, and
 * a listener is set through setChatBotListener.
 */
package com.bravelin.rcsservice.interfaces.maap;

import android.content.Context;
import android.util.SparseArray;

import com.garvivan.services.rcs.maap.IPrivacyCommandResponseListener;
import com.garvivan.services.rcs.maap.IPrivacyLinkCommandResponseListener;
import com.bravelin.rcsservice.interfaces.chat.participant.IShannonContactId;
import com.bravelin.rcsservice.interfaces.session.IMaapSession;
import com.bravelin.rcsservice.maap.ChatbotManager;

public interface IChatbotManager {
    SparseArray<IChatbotManager> sMe = new SparseArray<IChatbotManager>();
    static IChatbotManager getInstance(Context context, int slotId) {
        synchronized (sMe) {
            if (sMe.indexOfKey(slotId) < 0)
                sMe.put(slotId, new ChatbotManager(context, slotId));
            return  sMe.get(slotId);
        }
    }

    boolean isChatbotContact(String contact);

    IMaapSession getOneToOneChatbot(String chatbotId);

    /**
     * Static interface methods cannot be overridden, so every slot and caller gets this same
     * constant.
     */
    static int getThrottleTimer() {
        return 900000;
    }

    void searchChatbots(int start, int num, String query);

    void retrieveChatBotInformation(String chatbotId);

    boolean isValidBotInfo(String chatbotId);

    void searchSpecificChatBot();

    void setChatBotListener(IChatbotListener listener);

    boolean isRetrievingSessionOngoing();

    void onExpiredBotInfo(String botId);

    boolean isInactiveChatbotContact(String contact);

    boolean isValidDirectorySearch(String query, int start, int size);

    void onExpiredDirectoryResult(String query, int start, int size);

    void triggerSubscription(String botId);

    void insertInactiveChatbotList(String contact);

    /**
     * This overload and the next differ only in listener type, so a bare null listener argument is
     * ambiguous and needs a cast.
     */
    void sendPrivacyCommand(String commandId, String disposition, String bodyContent, String contentType, IShannonContactId id, IPrivacyCommandResponseListener listener, boolean isDialogMode);

    void sendPrivacyCommand(String commandId, String disposition, String bodyContent, String contentType, IShannonContactId id, IPrivacyLinkCommandResponseListener listener, boolean isDialogMode);
}
