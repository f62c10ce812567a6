/*
 * Receives the outcomes of chatbot info requests and applies them to the owning ChatbotManager's
 * shared state. On success it resets that URI's retry count, parses the JSON into the manager's
 * chatbot list, starts file downloads, records the contact-to-URI mapping and reports success. A
 * failure is passed straight to the manager's listener, and a retry request starts a new retrieval
 * for the same URI.
 */
package com.bravelin.rcsservice.maap;

import android.content.Context;

import com.bravelin.rcsservice.interfaces.maap.IChatBotInfoListener;
import com.bravelin.rcsservice.log.SLogger;

public class ChatBotInfoListener implements IChatBotInfoListener {

    private static final String TAG = "[MAAP]";
    Context mContext;
    int mSlotId;
    ChatbotManager mParent;

    public ChatBotInfoListener(Context context, int mSlotId, ChatbotManager chatbotManager) {
        mContext = context;
        this.mSlotId = mSlotId;
        mParent = chatbotManager;
    }

    /* Status of ChatBotInfo operation
     */
    @Override
    public void onStatusChanged(HttpStatus status, HttpReasonCode reasonCode) {
        SLogger.dbg(TAG, mSlotId, "onStatusChanged");
    }

    /* ChatBotInfo json received
     */
    @Override
    public void onChatBotInfoReceived(String chatbotInfoString,
            String uri, String etag, String cacheControl) {
        SLogger.dbg(TAG, mSlotId, "onChatBotInfoReceived with data: " + chatbotInfoString
                + ", etag: " + etag + ", cache: " + cacheControl);
        // replace only resets a counter that already exists for this URI; if no entry exists,
        // nothing is added.
        mParent.mChatBotInfoRetryCounter.replace(uri, 0);
        // Create chatbot information
        RcsChatBotInfoParser infoParser = new RcsChatBotInfoParser(mContext, mSlotId);
        // The parser returns the list to keep, which replaces the manager's reference.
        mParent.mChatbotList = infoParser.parseJsonForChatBotInfo(chatbotInfoString,
                mParent.mChatbotList, uri);
        mParent.downloadChatBotInfoFiles(uri, etag, cacheControl);

        // Runs after parsing, which updates the manager's chatbot list for this URI; the first URI
        // recorded for a contact is kept, and later bots with the same contact do not overwrite
        // it.
        if (!mParent.mUriToContactList.containsKey(mParent.mChatbotList.getChatBotInfo(uri).
                getContact())) {
            SLogger.dbg(TAG, mSlotId, "adding contact to uri list, contact: "
                    + mParent.mChatbotList.getChatBotInfo(uri).getContact());
            mParent.mUriToContactList.put(mParent.mChatbotList.getChatBotInfo(uri).
                    getContact(), uri);
        }
        // Success is reported only after the list, the downloads and the contact mapping have been
        // updated.
        mParent.mChatBotListener.onBotInfoFetchSuccess(uri);
    }

    /*
     * Chatbot Information Retrieval Failure
     */
    @Override
    public void onHttpFailed(String uri, int errorCode) {
        mParent.mChatBotListener.onBotInfoFetchFailure(uri, errorCode);
    }

    /* Chatbot Information retry
     */
    @Override
    public void retryChatBotInfoRetrieval(String uri) {
        // The counter is only logged here; this method does not change it.
        SLogger.dbg(TAG, mSlotId, "retryChatbotInfoRetrieval, retry counter: "
                + mParent.mChatBotInfoRetryCounter.get(uri));
        mParent.retrieveChatBotInformation(uri);
    }
}
