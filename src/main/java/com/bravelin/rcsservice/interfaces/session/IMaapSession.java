/*
 * Adds chatbot operations to a single chat session. These are bot initialisation, replies to
 * suggested chips, sending shared client data, and downloading rich card media with listeners. It
 * also covers spam reporting and retry, and a privacy support check.
 */
package com.bravelin.rcsservice.interfaces.session;

import com.garvivan.services.rcs.maap.IRichCardMediaDownloadListener;
import com.bravelin.rcsservice.interfaces.maap.ISpammingMessage;

import java.util.List;

public interface IMaapSession extends ISingleSession {

    void setInitializeBot(boolean initializeBot);

    void initialiseBot();

    void respondToSuggestedChipList(String type, String displayText, String postback);

    void sendSharedClientData();

    void downloadRichCardMedia(String cardMediaUrl, String mediaFileType, String messageId);

    /**
     * Takes a raw list of spamming messages plus a reason and description, whereas retryReportSpam
     * takes one ISpammingMessage.
     */
    void reportSpam(List spammingMessages, String spamReason, String spamDescription);

    boolean isPrivacySupported();

    void retryReportSpam(ISpammingMessage spammingMessage);

    /**
     * Listeners are added and removed one at a time, by the same reference.
     */
    void addRichCardMediaDownloadListener(IRichCardMediaDownloadListener listener);

    void removeRichCardMediaDownloadListener(IRichCardMediaDownloadListener listener);

}
