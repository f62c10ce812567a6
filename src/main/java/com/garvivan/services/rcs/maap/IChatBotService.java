package com.garvivan.services.rcs.maap;

import android.os.IInterface;

/**
 * Chatbot service contract. Listener methods pass the listener's binder, so callbacks run in the
 * listener's own process on its binder threads.
 */
public interface IChatBotService extends IInterface {
    void addBotConnectionStateListener(IBotConnectionStateListener listener);

    void addBotInfoEventListener(IBotInfoListener listener);

    void addDirectorySearchEventListener(IBotDirSearchListener listener);

    void addPrivacyCommandResponseListener(IPrivacyCommandResponseListener listener);

    void addPrivacyLinkCommandResponseListener(IPrivacyLinkCommandResponseListener listener);

    boolean getChatBotPrivacymode();

    /**
     * Returns null when the service sends back no binder.
     */
    IOneToOneChatBot getOneToOneChatbot(String botId);

    boolean isChatbotFeatureEnabled();

    void removeBotConnectionStateListener(IBotConnectionStateListener listener);

    void removeBotInfoEventListener(IBotInfoListener listener);

    void removeDirectorySearchEventListener(IBotDirSearchListener listener);

    void retrieveChatBotInfo(String botId);

    void sendPrivacyCommand(String botId, String requestId, String command, boolean enable);

    void setChatBotPrivacyMode(boolean enabled);

    void triggerChatbotDirectorySearch(String query, int startIndex, int searchTag);

    void triggerSubscription(String botId);

    void triggerUnsubscription(String botId);
}
