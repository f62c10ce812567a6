package com.garvivan.services.rcs.maap;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Server side of the chatbot service interface. Listeners arrive as raw binders and are wrapped
 * with asInterface before being handed to the implementation.
 */
public abstract class IChatBotService$Stub extends Binder implements IChatBotService
{
    /**
     * Codes 1 to 17 are the wire contract with the proxy. Changing one redirects existing callers
     * to a different method.
     */
    static final int TRANSACTION_addBotConnectionStateListener = 11;
    static final int TRANSACTION_addBotInfoEventListener = 9;
    static final int TRANSACTION_addDirectorySearchEventListener = 7;
    static final int TRANSACTION_addPrivacyCommandResponseListener = 15;
    static final int TRANSACTION_addPrivacyLinkCommandResponseListener = 16;
    static final int TRANSACTION_getChatBotPrivacymode = 14;
    static final int TRANSACTION_getOneToOneChatbot = 6;
    static final int TRANSACTION_isChatbotFeatureEnabled = 2;
    static final int TRANSACTION_removeBotConnectionStateListener = 12;
    static final int TRANSACTION_removeBotInfoEventListener = 10;
    static final int TRANSACTION_removeDirectorySearchEventListener = 8;
    static final int TRANSACTION_retrieveChatBotInfo = 3;
    static final int TRANSACTION_sendPrivacyCommand = 17;
    static final int TRANSACTION_setChatBotPrivacyMode = 13;
    static final int TRANSACTION_triggerChatbotDirectorySearch = 1;
    static final int TRANSACTION_triggerSubscription = 4;
    static final int TRANSACTION_triggerUnsubscription = 5;
    
    public IChatBotService$Stub() {
        this.attachInterface(this, "com.garvivan.services.rcs.maap.IChatBotService");
    }
    
    /**
     * Returns null for a null binder, the local object within the same process, and otherwise a
     * proxy.
     */
    public static IChatBotService asInterface(final IBinder binder) {
        if (binder == null) {
            return null;
        }
        final IInterface queryLocalInterface = binder.queryLocalInterface("com.garvivan.services.rcs.maap.IChatBotService");
        if (queryLocalInterface != null && queryLocalInterface instanceof IChatBotService) {
            return (IChatBotService)queryLocalInterface;
        }
        return new IChatBotService$Stub$Proxy(binder);
    }
    
    @Override
    public IBinder asBinder() {
        return this;
    }
    
    @Override
    public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
        // Only user-defined transaction codes carry the interface token
        if (code >= 1 && code <= 16777215) {
            // The token must be consumed before the arguments, since it sits first in the parcel.
            data.enforceInterface("com.garvivan.services.rcs.maap.IChatBotService");
        }
        switch (code) {
            default: {
                return super.onTransact(code, data, reply, flags);
            }
            case 17: {
                // Three strings then a boolean, read in the proxy's write order. Any of the
                // strings may be null.
                this.sendPrivacyCommand(data.readString(), data.readString(), data.readString(), data.readBoolean());
                reply.writeNoException();
                return true;
            }
            case 16: {
                // A null binder yields a null listener from asInterface, so add and remove
                // handlers receive null as is.
                this.addPrivacyLinkCommandResponseListener(IPrivacyLinkCommandResponseListener$Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            }
            case 15: {
                this.addPrivacyCommandResponseListener(IPrivacyCommandResponseListener$Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            }
            case 14: {
                final boolean chatBotPrivacymode = this.getChatBotPrivacymode();
                reply.writeNoException();
                reply.writeBoolean(chatBotPrivacymode);
                return true;
            }
            case 13: {
                final boolean privacyMode = data.readBoolean();
                this.setChatBotPrivacyMode(privacyMode);
                reply.writeNoException();
                return true;
            }
            case 12: {
                // For a caller in another process, asInterface builds a new proxy on every call.
                // This listener therefore differs by reference from the one that was added, and
                // only asBinder identifies the same remote object.
                this.removeBotConnectionStateListener(IBotConnectionStateListener$Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            }
            case 11: {
                this.addBotConnectionStateListener(IBotConnectionStateListener$Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            }
            case 10: {
                this.removeBotInfoEventListener(IBotInfoListener$Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            }
            case 9: {
                this.addBotInfoEventListener(IBotInfoListener$Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            }
            case 8: {
                this.removeDirectorySearchEventListener(IBotDirSearchListener$Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            }
            case 7: {
                this.addDirectorySearchEventListener(IBotDirSearchListener$Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            }
            case 6: {
                final IOneToOneChatBot oneToOneChatbot = this.getOneToOneChatbot(data.readString());
                reply.writeNoException();
                // writeStrongInterface sends the chatbot's binder, so the caller gets a live
                // remote object rather than a copy. A null result is written as a null binder.
                reply.writeStrongInterface(oneToOneChatbot);
                return true;
            }
            case 5: {
                final String unsubscribeTarget = data.readString();
                this.triggerUnsubscription(unsubscribeTarget);
                reply.writeNoException();
                return true;
            }
            case 4: {
                final String subscribeTarget = data.readString();
                this.triggerSubscription(subscribeTarget);
                reply.writeNoException();
                return true;
            }
            case 3: {
                this.retrieveChatBotInfo(data.readString());
                reply.writeNoException();
                return true;
            }
            case 2: {
                final boolean chatbotFeatureEnabled = this.isChatbotFeatureEnabled();
                reply.writeNoException();
                reply.writeBoolean(chatbotFeatureEnabled);
                return true;
            }
            case 1: {
                // The search string comes first, then two ints, matching the proxy's write order.
                this.triggerChatbotDirectorySearch(data.readString(), data.readInt(), data.readInt());
                reply.writeNoException();
                return true;
            }
        }
    }
}
