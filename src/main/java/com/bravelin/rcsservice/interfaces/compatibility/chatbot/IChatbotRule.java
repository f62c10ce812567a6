/*
 * Supplies chatbot settings for a slot: directory, bot info and store addresses, HTTP credentials,
 * the messaging technology, and flags for chatbot, standalone-message and privacy support.
 */
package com.bravelin.rcsservice.interfaces.compatibility.chatbot;

import com.bravelin.rcsservice.interfaces.compatibility.IServiceRuleBase;

public interface IChatbotRule extends IServiceRuleBase {
    String getSpecificChatbotListFqdn();

    String getStoreHome();

    String getStoreCategory();

    String getChatbotDirectoryFqdn();

    String getBotInfoFqdn();

    String getHttpUserName();

    String getHttpPassword();

    int getChatbotMsgTech();

    boolean isChatbotSupported();

    boolean isChatbotSASupported();

    boolean isPrivacySupported();

    int getIdentityInEnrichedSearch();

    boolean isInitializeBotEnabled();
}
