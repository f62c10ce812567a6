/*
 * Defines the binder contract for a one-to-one chat bot conversation, together with the two
 * classes that carry calls between processes. A client calls a method on Proxy. Proxy writes the
 * interface token and the arguments into a Parcel and sends them with that method's TRANSACTION_
 * code. In the serving process, Stub.onTransact checks the token, reads the arguments back in the
 * same order, calls the concrete implementation and writes a no-exception header followed by any
 * result. Stub.asInterface chooses between the two: it returns the local object when the binder
 * lives in the caller's process and wraps the binder in a Proxy otherwise. The two sides share
 * only the descriptor string, the codes and the per-method argument order, so a change to any
 * method must be made in Proxy and onTransact together.
 */
package com.garvivan.services.rcs.maap;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.garvivan.services.rcs.Geoloc;
import com.garvivan.services.rcs.contact.ContactId;

import java.util.List;

/**
 * OneToOne chat bot interface
 */
public interface IOneToOneChatBot extends IInterface {
    /**
     * Open the 1-to-1 chat with a chat bot.
     */
    void openChat() throws RemoteException;

    /**
     * Returns the remote contact ID associated to this OneToOneChatBot object
     *
     * @return ContactId
     */
    ContactId getRemoteContact() throws RemoteException;

    /**
     * Indicates whenever it is allowed to send a message to this contact
     *
     * @return true if sending a message is allowed
     */
    boolean isAllowedToSendMessage() throws RemoteException;

    /**
     * Sends a plain text message.
     *
     * @param text text message to be sent
     * @return OneToOneChatBot message object
     */
    IChatbotMessage sendMessage(String text) throws RemoteException;

    /**
     * Sends a GeoLoc message. The Geoloc parameters
     * are encapsulated inside a Geoloc object provided as a response to the taped location.
     *
     * @param geoloc the tapped location
     * @return ChatBot message object
     */
    IChatbotMessage sendGeoMessage(Geoloc geoloc) throws RemoteException;

    /**
     * Sets the chat bot composing status indicating to the remote participant the message
     * is being composed.
     *
     * @param status True to indicate the message is under composing
     */
    void setComposingStatus(boolean status) throws RemoteException;

    /**
     * Resend specified message in a 1-to-1 chat with a chat bot.
     *
     * @param messageId ID of the message to be resent
     */
    void resendMessage(String messageId) throws RemoteException;

    /**
     * Indicates whenever it is allowed to display Respond to Display Reports
     *
     * @return true if displaying Respond to Display Reports is allowed
     */
    boolean isRespondToDisplayReportsEnabled() throws RemoteException;

    /**
     * Sets whenever Respond to Display Reports is allowed
     *
     * @param enable boolean to indicate whether Respond to Display Reports is allowed
     */
    void setRespondToDisplayReports(boolean enable) throws RemoteException;

    /**
     * Indicates whenever the contact is composing
     *
     * @param contact the remote contactid
     * @return true if the contact is composing
     */
    boolean isComposing(ContactId contact) throws RemoteException;

    /**
     * Respond to suggested chip list action
     *
     * @param sessionId ID of the message
     * @param suggestionId ID of the suggestion
     * @param responseType response type
     * @param displayText response display text
     */
    void respondToSuggestedChipList(String sessionId, String suggestionId, String responseType, String displayText) throws RemoteException;

    /**
     * Mark Chat Bot message as displayed
     *
     * @param chatMessageId ID of the messaged to be marked as displayed
     */
    void markBotMessagedAsDisplayed(String chatMessageId) throws RemoteException;

    /**
     * Report spam for messages
     *
     * @param messageIds a list of message IDs to report
     * @param reason reason of the report
     * @param details other reasons of the report
     */
    void reportSpam(List<String> messageIds, String reason, String details) throws RemoteException;

    /**
     * Block/Un-Block this contact locally
     *
     * @param block block/un-block this contact
     */
    void blockLocally(boolean block) throws RemoteException;

    /**
     * Get privacy setting for MSISDN
     *
     * @return true if privacy is enabled
     */
    boolean isPrivacyAllowed() throws RemoteException;

    /**
     * Get the basic privacy setting from provider
     *
     * @return true if basic privacy is enabled
     */
    boolean getPrivacySetting() throws RemoteException;

    /**
     * Sets basic privacy setting
     * @param toggle indicates whether basic privacy should be turned on or off
     */
    void setPrivacy(boolean toggle) throws RemoteException;

    /**
     * User confirms to delete the token
     */
    void deleteToken() throws RemoteException;

    /**
     * Get the current token
     *
     * @return token String
     */
    String getCurrentToken() throws RemoteException;

    /**
     * Link conversation with MSISDN
     */
    void linkPrivateConversationsWithMSISDN() throws RemoteException;

    /**
     * Add rich card media download listener
     *
     * @param listener RichCardMediaDownloadListener attached to the chat bot conversation
     * @throws RemoteException
     */
    void addRichCardMediaDownloadListener(IRichCardMediaDownloadListener listener)
            throws RemoteException;

    /**
     * Remove rich card media download listener
     *
     * @param listener RichCardMediaDownloadListener attached to the chat bot conversation
     * @throws RemoteException
     */
    void removeRichCardMediaDownloadListener(IRichCardMediaDownloadListener listener)
            throws RemoteException;

    /**
     * Download rich card media
     *
     * @param contributionId contributionId of the rich card
     * @param conversationId conversationId of the rich card
     * @param media media to be downloaded
     */
    void downloadRichCardMedia(String contributionId, String conversationId, String media)
            throws RemoteException;

    /**
     * Send shared client data
     */
    void sendSharedClientData() throws RemoteException;

    /**
     * Server-side base class. A service subclasses Stub, implements the interface methods and
     * hands the stub out as its IBinder. Binder then delivers each incoming call to onTransact.
     */
    abstract class Stub extends Binder implements IOneToOneChatBot {

        /**
         * The codes start at FIRST_CALL_TRANSACTION and go up by one per method, offsets 0 to 23,
         * for 24 codes in all. Proxy sends these constants and onTransact matches them, and the
         * process on the other end must use the same numbering. Renumbering or inserting a code
         * therefore changes the meaning of calls between builds that disagree.
         */
        static final int TRANSACTION_openChat = IBinder.FIRST_CALL_TRANSACTION;

        static final int TRANSACTION_getRemoteContact = IBinder.FIRST_CALL_TRANSACTION + 1;

        static final int TRANSACTION_isAllowedToSendMessage = IBinder.FIRST_CALL_TRANSACTION + 2;

        static final int TRANSACTION_sendMessage = IBinder.FIRST_CALL_TRANSACTION + 3;

        static final int TRANSACTION_sendGeoMessage = IBinder.FIRST_CALL_TRANSACTION + 4;

        static final int TRANSACTION_setComposingStatus = IBinder.FIRST_CALL_TRANSACTION + 5;

        static final int TRANSACTION_resendMessage = IBinder.FIRST_CALL_TRANSACTION + 6;

        /**
         * The wire codes do not follow declaration order. The interface declares
         * isRespondToDisplayReportsEnabled first, yet the setter takes offset 7 and the getter
         * offset 8; only these constants decide which method a call reaches.
         */
        static final int TRANSACTION_setRespondToDisplayReports = IBinder.FIRST_CALL_TRANSACTION + 7;

        static final int TRANSACTION_isRespondToDisplayReportsEnabled = IBinder.FIRST_CALL_TRANSACTION + 8;

        static final int TRANSACTION_isComposing = IBinder.FIRST_CALL_TRANSACTION + 9;

        static final int TRANSACTION_respondToSuggestedChipList = IBinder.FIRST_CALL_TRANSACTION + 10;

        static final int TRANSACTION_markBotMessagedAsDisplayed = IBinder.FIRST_CALL_TRANSACTION + 11;

        static final int TRANSACTION_reportSpam = IBinder.FIRST_CALL_TRANSACTION + 12;

        static final int TRANSACTION_blockLocally = IBinder.FIRST_CALL_TRANSACTION + 13;

        static final int TRANSACTION_isPrivacyAllowed = IBinder.FIRST_CALL_TRANSACTION + 14;

        static final int TRANSACTION_getPrivacySetting = IBinder.FIRST_CALL_TRANSACTION + 15;

        static final int TRANSACTION_setPrivacy = IBinder.FIRST_CALL_TRANSACTION + 16;

        static final int TRANSACTION_deleteToken = IBinder.FIRST_CALL_TRANSACTION + 17;

        static final int TRANSACTION_getCurrentToken = IBinder.FIRST_CALL_TRANSACTION + 18;

        static final int TRANSACTION_linkPrivateConversationsWithMSISDN = IBinder.FIRST_CALL_TRANSACTION + 19;

        static final int TRANSACTION_addRichCardMediaDownloadListener = IBinder.FIRST_CALL_TRANSACTION + 20;

        static final int TRANSACTION_removeRichCardMediaDownloadListener = IBinder.FIRST_CALL_TRANSACTION + 21;

        static final int TRANSACTION_downloadRichCardMedia = IBinder.FIRST_CALL_TRANSACTION + 22;

        static final int TRANSACTION_sendSharedClientData = IBinder.FIRST_CALL_TRANSACTION + 23;

        /**
         * Construct the stub at attach it to the interface
         */
        public Stub() {
            // Registering this object under the descriptor is what lets queryLocalInterface in
            // asInterface find it when the caller and the service share a process.
            attachInterface(this, "com.garvivan.services.rcs.maap.IOneToOneChatBot");
        }

        /**
         * Cast an IBinder object into an IOneToOneChatBot interface, generating a proxy if
         * necessary
         */
        public static IOneToOneChatBot asInterface(IBinder obj) {
            // A null binder gives null rather than a Proxy around nothing, so callers must check
            // the result before using it.
            if ((obj == null)) {
                return null;
            }
            // queryLocalInterface finds the object attached in the Stub constructor only when the
            // binder is local. A binder from another process yields null here and falls through to
            // the Proxy path.
            IInterface iin = obj.queryLocalInterface("com.garvivan.services.rcs.maap.IOneToOneChatBot");
            // The instanceof test keeps the cast from failing if the local object registered under
            // this descriptor implements some other interface.
            if (((iin != null) && (iin instanceof IOneToOneChatBot))) {
                return ((IOneToOneChatBot) iin);
            }
            // A new Proxy is created on each call. It holds nothing but the binder, so two
            // wrappers around the same binder behave the same.
            return new Proxy(obj);
        }

        /**
         * The stub is itself the binder, so it returns this. Proxy instead returns the remote
         * binder it wraps.
         */
        public IBinder asBinder() {
            return this;
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // This must equal the string attached in the constructor and the token written by
            // every Proxy method. A mismatch makes enforceInterface reject every call.
            String descriptor = "com.garvivan.services.rcs.maap.IOneToOneChatBot";
            // Only ordinary call codes carry an interface token. System codes such as
            // INTERFACE_TRANSACTION lie outside FIRST_CALL_TRANSACTION..LAST_CALL_TRANSACTION and
            // are answered without one. enforceInterface throws a SecurityException when the
            // caller's token differs from the descriptor, so a parcel built for another interface
            // never reaches a method.
            if ((code >= IBinder.FIRST_CALL_TRANSACTION)
                    && (code <= IBinder.LAST_CALL_TRANSACTION)) {
                data.enforceInterface(descriptor);
            }
            switch (code) {
                // Answers a descriptor query with the interface name, so a peer can confirm which
                // interface this binder implements.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_openChat: {
                    this.openChat();
                    // writeNoException must come before any result. The proxy calls readException
                    // first and reads the return value only afterwards, so both sides depend on
                    // this header position.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getRemoteContact: {
                    ContactId result = this.getRemoteContact();
                    reply.writeNoException();
                    // writeTypedObject puts a presence marker before the object. A null ContactId
                    // therefore travels as the marker alone, and the proxy's readTypedObject gives
                    // back null. PARCELABLE_WRITE_RETURN_VALUE tells the parcelable it is being
                    // written as a method result.
                    reply.writeTypedObject(result, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_isAllowedToSendMessage: {
                    boolean result = this.isAllowedToSendMessage();
                    reply.writeNoException();
                    // The boolean is the only value after the header, matching the single
                    // readBoolean in the proxy.
                    reply.writeBoolean(result);
                    return true;
                }
                case TRANSACTION_sendMessage: {
                    // The text is read as a single string; a null written by the proxy comes back
                    // as null.
                    String msg = data.readString();
                    IChatbotMessage result = this.sendMessage(msg);
                    reply.writeNoException();
                    // The new message object goes back as a binder reference, not a copy of its
                    // data. The caller reaches it through further transactions on that binder, and
                    // a null result is written as a null binder.
                    reply.writeStrongInterface(result);
                    return true;
                }
                case TRANSACTION_sendGeoMessage: {
                    // Uses the same typed-object format the proxy writes with writeTypedObject, so
                    // a null Geoloc from the caller arrives here as null.
                    Geoloc geoloc = data.readTypedObject(Geoloc.CREATOR);
                    IChatbotMessage result = this.sendGeoMessage(geoloc);
                    reply.writeNoException();
                    reply.writeStrongInterface(result);
                    return true;
                }
                case TRANSACTION_setComposingStatus: {
                    // Composing status is a single boolean. No reply value follows the header, so
                    // the proxy reads nothing after readException.
                    boolean status = data.readBoolean();
                    this.setComposingStatus(status);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_resendMessage: {
                    String messageId = data.readString();
                    this.resendMessage(messageId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setRespondToDisplayReports: {
                    boolean enable = data.readBoolean();
                    this.setRespondToDisplayReports(enable);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isRespondToDisplayReportsEnabled: {
                    boolean result = this.isRespondToDisplayReportsEnabled();
                    reply.writeNoException();
                    reply.writeBoolean(result);
                    return true;
                }
                case TRANSACTION_isComposing: {
                    // The contact is read with ContactId.CREATOR after its presence marker,
                    // matching the proxy's writeTypedObject.
                    ContactId contact = data.readTypedObject(ContactId.CREATOR);
                    boolean result = this.isComposing(contact);
                    reply.writeNoException();
                    reply.writeBoolean(result);
                    return true;
                }
                // Only position matters here. The four strings are read in the order the proxy
                // writes them (sessionId, suggestionId, responseType, displayText) and passed to
                // the implementation in that same order, whatever the local names say.
                case TRANSACTION_respondToSuggestedChipList: {
                    String conversationId = data.readString();
                    String chatMessageId = data.readString();
                    String suggestionId = data.readString();
                    String displayText = data.readString();
                    this.respondToSuggestedChipList(conversationId, chatMessageId, suggestionId,
                            displayText);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_markBotMessagedAsDisplayed: {
                    String messageId = data.readString();
                    this.markBotMessagedAsDisplayed(messageId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_reportSpam: {
                    // createStringArrayList returns null when the proxy wrote a null list.
                    // Otherwise it returns a new list with the same size and order, and it must be
                    // read before the two strings that follow it.
                    List<String> messageIds = data.createStringArrayList();
                    String reason = data.readString();
                    String details = data.readString();
                    this.reportSpam(messageIds, reason, details);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_blockLocally: {
                    // The boolean selects between blocking and unblocking; the implementation
                    // receives it unchanged.
                    boolean block = data.readBoolean();
                    this.blockLocally(block);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isPrivacyAllowed: {
                    boolean result = this.isPrivacyAllowed();
                    reply.writeNoException();
                    reply.writeBoolean(result);
                    return true;
                }
                case TRANSACTION_getPrivacySetting: {
                    boolean result = this.getPrivacySetting();
                    reply.writeNoException();
                    reply.writeBoolean(result);
                    return true;
                }
                case TRANSACTION_setPrivacy: {
                    boolean toggle = data.readBoolean();
                    this.setPrivacy(toggle);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_deleteToken: {
                    this.deleteToken();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getCurrentToken: {
                    // The token string goes back as written; a null from the implementation
                    // reaches the proxy as null through readString.
                    String result = this.getCurrentToken();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_linkPrivateConversationsWithMSISDN: {
                    this.linkPrivateConversationsWithMSISDN();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_addRichCardMediaDownloadListener: {
                    // The listener arrives as a binder and is turned back into an interface
                    // object. For a caller in another process, calls on it become transactions
                    // back into that caller.
                    IRichCardMediaDownloadListener listener = IRichCardMediaDownloadListener.Stub.asInterface(data.readStrongBinder());
                    this.addRichCardMediaDownloadListener(listener);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeRichCardMediaDownloadListener: {
                    // Removal reads the listener exactly as addition does. The implementation gets
                    // a freshly unwrapped object, not the one handed to
                    // addRichCardMediaDownloadListener.
                    IRichCardMediaDownloadListener listener = IRichCardMediaDownloadListener.Stub.asInterface(data.readStrongBinder());
                    this.removeRichCardMediaDownloadListener(listener);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_downloadRichCardMedia: {
                    // The three strings are read in the order the proxy writes them: contribution
                    // ID, conversation ID, then media.
                    String contributionId = data.readString();
                    String conversationId = data.readString();
                    String media = data.readString();
                    this.downloadRichCardMedia(contributionId, conversationId, media);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendSharedClientData: {
                    this.sendSharedClientData();
                    reply.writeNoException();
                    return true;
                }
            }
            // Any code not matched above, including unknown ones, goes to Binder's own handling.
            // That handling covers system transactions and returns false for codes it does not
            // know.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IOneToOneChatBot {
            /**
             * The remote service's binder. Every call is sent through it, and asBinder hands it
             * out unchanged.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void openChat() throws RemoteException {
                // Both parcels come from Parcel's pool and are returned in the finally block. They
                // are recycled even when transact or readException throws, and neither may be used
                // after that.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must be written first, because onTransact's enforceInterface reads
                    // it before any argument.
                    data.writeInterfaceToken("com.garvivan.services.rcs.maap.IOneToOneChatBot");
                    // Flags 0 makes this a two-way call, so the calling thread blocks until the
                    // service has run openChat and filled reply.
                    mRemote.transact(Stub.TRANSACTION_openChat, data, reply, 0);
                    // readException rethrows on this side any exception the service recorded in
                    // the reply. If it returns normally, it has consumed the header written by
                    // writeNoException, and any result follows.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public ContactId getRemoteContact() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.maap.IOneToOneChatBot");
                    mRemote.transact(Stub.TRANSACTION_getRemoteContact, data, reply, 0);
                    reply.readException();
                    // readTypedObject checks the presence marker first and returns null when the
                    // service returned a null ContactId.
                    return reply.readTypedObject(ContactId.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isAllowedToSendMessage() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.maap.IOneToOneChatBot");
                    mRemote.transact(Stub.TRANSACTION_isAllowedToSendMessage, data, reply, 0);
                    reply.readException();
                    // Reads the single boolean that follows the header in the reply.
                    return reply.readBoolean();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IChatbotMessage sendMessage(String text) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.maap.IOneToOneChatBot");
                    // A null text is carried as a null string and arrives in the service as null.
                    data.writeString(text);
                    mRemote.transact(Stub.TRANSACTION_sendMessage, data, reply, 0);
                    reply.readException();
                    // The reply holds a binder for the new message, which
                    // IChatbotMessage.Stub.asInterface turns into a callable object.
                    return IChatbotMessage.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IChatbotMessage sendGeoMessage(Geoloc geoloc) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.maap.IOneToOneChatBot");
                    // Flags 0 here are parcelable write flags, not the return-value flag the stub
                    // uses. The service reads the value back with Geoloc.CREATOR.
                    data.writeTypedObject(geoloc, 0);
                    mRemote.transact(Stub.TRANSACTION_sendGeoMessage, data, reply, 0);
                    reply.readException();
                    return IChatbotMessage.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setComposingStatus(boolean status) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.maap.IOneToOneChatBot");
                    // The composing flag is the only argument. It must follow the token, because
                    // onTransact reads exactly one boolean.
                    data.writeBoolean(status);
                    mRemote.transact(Stub.TRANSACTION_setComposingStatus, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void resendMessage(String messageId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.maap.IOneToOneChatBot");
                    // The ID is passed as is; the implementation alone decides what happens for an
                    // unknown or null ID.
                    data.writeString(messageId);
                    mRemote.transact(Stub.TRANSACTION_resendMessage, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isRespondToDisplayReportsEnabled() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.maap.IOneToOneChatBot");
                    mRemote.transact(Stub.TRANSACTION_isRespondToDisplayReportsEnabled, data, reply, 0);
                    reply.readException();
                    return reply.readBoolean();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setRespondToDisplayReports(boolean enable) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.maap.IOneToOneChatBot");
                    // Unlike the getter, which sends only the token, this call carries one
                    // boolean.
                    data.writeBoolean(enable);
                    mRemote.transact(Stub.TRANSACTION_setRespondToDisplayReports, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isComposing(ContactId contact) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.maap.IOneToOneChatBot");
                    // Written as a typed object, so a null contact is sent as a presence marker
                    // only.
                    data.writeTypedObject(contact, 0);
                    mRemote.transact(Stub.TRANSACTION_isComposing, data, reply, 0);
                    reply.readException();
                    return reply.readBoolean();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void respondToSuggestedChipList(String sessionId, String suggestionId, String responseType, String displayText) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.maap.IOneToOneChatBot");
                    // The strings are written in parameter order; onTransact reads four strings in
                    // this same order and passes them on by position.
                    data.writeString(sessionId);
                    data.writeString(suggestionId);
                    data.writeString(responseType);
                    data.writeString(displayText);
                    mRemote.transact(Stub.TRANSACTION_respondToSuggestedChipList, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void markBotMessagedAsDisplayed(String chatMessageId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.maap.IOneToOneChatBot");
                    data.writeString(chatMessageId);
                    mRemote.transact(Stub.TRANSACTION_markBotMessagedAsDisplayed, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void reportSpam(List<String> messageIds, String reason, String details) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.maap.IOneToOneChatBot");
                    // writeStringList records the size, or a null marker, followed by each string.
                    // This matches createStringArrayList in onTransact, and the list must precede
                    // reason and details.
                    data.writeStringList(messageIds);
                    data.writeString(reason);
                    data.writeString(details);
                    mRemote.transact(Stub.TRANSACTION_reportSpam, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void blockLocally(boolean block) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.maap.IOneToOneChatBot");
                    // One boolean both blocks and unblocks; there is no separate unblock
                    // transaction.
                    data.writeBoolean(block);
                    mRemote.transact(Stub.TRANSACTION_blockLocally, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isPrivacyAllowed() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.maap.IOneToOneChatBot");
                    mRemote.transact(Stub.TRANSACTION_isPrivacyAllowed, data, reply, 0);
                    reply.readException();
                    return reply.readBoolean();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean getPrivacySetting() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.maap.IOneToOneChatBot");
                    mRemote.transact(Stub.TRANSACTION_getPrivacySetting, data, reply, 0);
                    reply.readException();
                    return reply.readBoolean();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setPrivacy(boolean toggle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.maap.IOneToOneChatBot");
                    data.writeBoolean(toggle);
                    mRemote.transact(Stub.TRANSACTION_setPrivacy, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void deleteToken() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.maap.IOneToOneChatBot");
                    mRemote.transact(Stub.TRANSACTION_deleteToken, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getCurrentToken() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.maap.IOneToOneChatBot");
                    mRemote.transact(Stub.TRANSACTION_getCurrentToken, data, reply, 0);
                    reply.readException();
                    // readString returns null if the service wrote a null token.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void linkPrivateConversationsWithMSISDN() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.maap.IOneToOneChatBot");
                    // Sends only the token and expects nothing after the header.
                    mRemote.transact(Stub.TRANSACTION_linkPrivateConversationsWithMSISDN, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void addRichCardMediaDownloadListener(IRichCardMediaDownloadListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.maap.IOneToOneChatBot");
                    // writeStrongInterface sends the listener's binder, which lets the service
                    // call back into this process. A null listener is sent as a null binder.
                    data.writeStrongInterface(listener);
                    mRemote.transact(Stub.TRANSACTION_addRichCardMediaDownloadListener, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void removeRichCardMediaDownloadListener(IRichCardMediaDownloadListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.maap.IOneToOneChatBot");
                    // Sends the listener's binder exactly as the add call does; nothing else
                    // identifies which listener to remove.
                    data.writeStrongInterface(listener);
                    mRemote.transact(Stub.TRANSACTION_removeRichCardMediaDownloadListener, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void downloadRichCardMedia(String contributionId, String conversationId, String media) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.maap.IOneToOneChatBot");
                    // Order must match onTransact's three reads: contribution ID, then
                    // conversation ID, then media.
                    data.writeString(contributionId);
                    data.writeString(conversationId);
                    data.writeString(media);
                    mRemote.transact(Stub.TRANSACTION_downloadRichCardMedia, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void sendSharedClientData() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.maap.IOneToOneChatBot");
                    // Carries no arguments; the reply holds only the no-exception header.
                    mRemote.transact(Stub.TRANSACTION_sendSharedClientData, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
