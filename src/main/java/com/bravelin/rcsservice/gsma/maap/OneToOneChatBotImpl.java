/*
 * Wraps one chatbot chat session as the GSMA one-to-one chatbot binder object for a slot. The
 * session handed in is treated as an IMaapSession, and most calls forward to it directly. Text and
 * geolocation sends return the session's message wrapped in a ChatbotMessage tagged with the slot,
 * and rich card media listeners and downloads are managed by the session itself.
 */
package com.bravelin.rcsservice.gsma.maap;

import android.content.Context;

import com.garvivan.services.rcs.Geoloc;
import com.garvivan.services.rcs.contact.ContactId;
import com.garvivan.services.rcs.maap.IOneToOneChatBot;
import com.garvivan.services.rcs.maap.IRichCardMediaDownloadListener;
import com.bravelin.rcsservice.interfaces.chat.chatmessage.IRcsChatMessage;
import com.bravelin.rcsservice.interfaces.maap.IChatBotConfiguration;
import com.bravelin.rcsservice.interfaces.session.IMaapSession;
import com.bravelin.rcsservice.interfaces.session.ISingleSession;
import com.bravelin.rcsservice.log.SLogger;

import java.util.List;

public class OneToOneChatBotImpl extends IOneToOneChatBot.Stub {
    private static final String TAG = "[GSMA][MAAP]";
    private final int mSlotId;
    private final Context mContext;
    /**
     * The same object passed to the constructor, viewed through its MaaP interface; every
     * forwarding method depends on it.
     */
    private final IMaapSession mMaapSession;

    public OneToOneChatBotImpl(Context context, int slotId, ISingleSession chatSession) {
        this.mSlotId = slotId;
        this.mContext = context;
        SLogger.dbg(TAG, mSlotId, "OneToOneChatbotImpl constructor");
        // Precondition: the session must implement IMaapSession, or this cast throws
        // ClassCastException and no wrapper is created.
        this.mMaapSession = (IMaapSession) (chatSession);
    }

    @Override
    public void openChat() {
        SLogger.dbg(TAG, mSlotId, "openChat");
        // Opening the chat does no more than ask the session to update its display status.
        mMaapSession.updateDisplayStatus();
    }

    @Override
    public ContactId getRemoteContact() {
        SLogger.dbg(TAG, mSlotId, "getRemoteContact");
        // Resolved on every call from the session's single contact, converted to the GSMA
        // ContactId type.
        return mMaapSession.getSingleContact().getGsmaContactId();
    }

    @Override
    public void setPrivacy(boolean isPrivate) {

    }

    @Override
    public boolean getPrivacySetting() {
        return false;
    }

    @Override
    public boolean isAllowedToSendMessage() {
        SLogger.dbg(TAG, mSlotId, "isAllowedToSendMessage");
        // The answer comes entirely from the session; no slot configuration is checked here.
        return mMaapSession.isAllowedToSendMessage();
    }

    @Override
    public ChatbotMessage sendMessage(String message) {
        SLogger.dbg(TAG, mSlotId, "sendMessage: " + message);
        // The text goes through the session, and the returned message is wrapped together with the
        // slot index for the caller.
        IRcsChatMessage chatMessage = mMaapSession.sendMessage(message);
        return new ChatbotMessage(mSlotId, chatMessage);
    }

    @Override
    public ChatbotMessage sendGeoMessage(Geoloc geoloc) {
        SLogger.dbg(TAG, mSlotId, "sendGeoMessage");
        // Same flow as sendMessage, using the session's Geoloc overload.
        IRcsChatMessage chatMessage = mMaapSession.sendMessage(geoloc);
        return new ChatbotMessage(mSlotId, chatMessage);
    }

    @Override
    public void resendMessage(String messageId) {
        SLogger.dbg(TAG, mSlotId, "resendMessage: " + messageId);
        mMaapSession.resendMessage(messageId);
    }

    @Override
    public void markBotMessagedAsDisplayed(String msgId) {

    }

    @Override
    public void setComposingStatus(boolean composerStatus) {
        SLogger.dbg(TAG, mSlotId, "setComposingStatus ongoing: " + composerStatus);
        // Forwards the composing flag as-is; the session decides whether and when to signal it.
        mMaapSession.updateComposingStatus(composerStatus);
    }

    @Override
    public void setRespondToDisplayReports(boolean enableDisplayReport) {
        SLogger.dbg(TAG, mSlotId, "setRespondToDisplayReports, mode: " + enableDisplayReport);
        mMaapSession.setRespondToDisplayReports(enableDisplayReport);
    }

    @Override
    public boolean isRespondToDisplayReportsEnabled() {
        boolean enabled = mMaapSession.isRespondToDisplayReportsEnabled();
        SLogger.dbg(TAG, mSlotId, "isRespondToDisplayReportsEnabled: " + enabled);
        return enabled;
    }

    @Override
    public boolean isComposing(ContactId contact) {
        boolean composing = mMaapSession.isComposing(contact);
        SLogger.dbg(TAG, mSlotId, "isComposing: " + composing);
        return composing;
    }

    @Override
    public void linkPrivateConversationsWithMSISDN() {

    }

    @Override
    public void respondToSuggestedChipList(String messageID, String source, String responseId,
            String responseValue) {
        SLogger.dbg(TAG, mSlotId, "respondToSuggestedChipList");
        // The session takes responseValue first, then source and responseId, unlike this method's
        // parameter order; messageID is only part of this signature.
        mMaapSession.respondToSuggestedChipList(responseValue, source, responseId);
    }

    @Override
    public void blockLocally(boolean isBlocked) {

    }

    @Override
    public void reportSpam(List msgIds, String spamDetails, String category) {
        SLogger.dbg(TAG, mSlotId, "reportSpam");
        // The message id list, details and category pass through unchanged.
        mMaapSession.reportSpam(msgIds, spamDetails, category);

    }

    @Override
    public boolean isPrivacyAllowed() {
        SLogger.dbg(TAG, mSlotId, "isPrivacyAllowed");
        // The configuration singleton is looked up on every call, and the result simply mirrors
        // isPrivacySupported for this slot.
        final IChatBotConfiguration chatBotConfig = IChatBotConfiguration.getInstance(mContext,
                mSlotId);

        if (chatBotConfig.isPrivacySupported()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String getCurrentToken() {
        return null;
    }

    @Override
    public void deleteToken() {

    }

    @Override
    public void addRichCardMediaDownloadListener(IRichCardMediaDownloadListener cardMediaListener) {
        // Listener bookkeeping stays in the session, so each IMaapSession keeps its own set of
        // rich card media listeners.
        mMaapSession.addRichCardMediaDownloadListener(cardMediaListener);
    }

    @Override
    public void removeRichCardMediaDownloadListener(
            IRichCardMediaDownloadListener cardMediaListener) {
        mMaapSession.removeRichCardMediaDownloadListener(cardMediaListener);
    }

    @Override
    public void downloadRichCardMedia(String id, String mediaUrl, String mediaContexttype) {
        // The session takes the URL, the content type, then the name; progress and results reach
        // the listeners registered on the session.
        mMaapSession.downloadRichCardMedia(mediaUrl, mediaContexttype, id);
    }

    @Override
    public void sendSharedClientData() {
        SLogger.dbg(TAG, mSlotId, "sendSharedClientData");
        mMaapSession.sendSharedClientData();
    }
}
