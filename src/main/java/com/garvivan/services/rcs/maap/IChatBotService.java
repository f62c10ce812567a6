/*
 * Binder IPC contract for a chatbot service. Callers can ask whether the feature is on, read and
 * set a privacy mode, start directory searches, request bot info, subscribe to or unsubscribe from
 * a bot, send a privacy command, obtain a per-bot IOneToOneChatBot object and register callback
 * listeners. Stub is extended by the implementing process. Its onTransact checks the token,
 * rebuilds the arguments and calls the abstract method; listener binders are turned back into
 * interfaces through each listener type's asInterface. Proxy, returned by asInterface for a remote
 * binder, writes the same fields in the same order and makes one blocking transact per call.
 */
package com.garvivan.services.rcs.maap;

import android.os.IInterface;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * No method declares RemoteException, yet Proxy still throws it, including DeadObjectException
 * when the service dies, through rethrow. Since the compiler sees no checked exception, callers
 * that want to handle it must catch Exception or a wider type.
 */
public interface IChatBotService extends IInterface {
    void addBotConnectionStateListener(IBotConnectionStateListener listener);

    void addBotInfoEventListener(IBotInfoListener listener);

    void addDirectorySearchEventListener(IBotDirSearchListener listener);

    void addPrivacyCommandResponseListener(IPrivacyCommandResponseListener listener);

    void addPrivacyLinkCommandResponseListener(IPrivacyLinkCommandResponseListener listener);

    boolean getChatBotPrivacymode();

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

    public abstract static class Stub extends Binder implements IChatBotService
    {
        /**
         * Each code ties a case in onTransact to the matching transact call in Proxy; the numbers
         * are the wire contract, so renumbering breaks any peer built with the old values. The
         * values run from 1 to 17 with none repeated, all inside the token-checked call range.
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

        public Stub() {
            // Attaching the descriptor lets asInterface hand this object directly to same-process
            // callers and lets Binder answer descriptor queries with this string.
            this.attachInterface(this, "com.garvivan.services.rcs.maap.IChatBotService");
        }

        public static IChatBotService asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            // The instanceof test guards the cast; for a remote binder queryLocalInterface returns
            // null and a Proxy wraps the binder.
            final IInterface iin = binder.queryLocalInterface("com.garvivan.services.rcs.maap.IChatBotService");
            if (iin != null && iin instanceof IChatBotService) {
                return (IChatBotService)iin;
            }
            return new IChatBotService.Stub.Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            // Only user-defined transaction codes carry the interface token
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                // This throws SecurityException when the caller's token names another interface,
                // before any argument is read.
                data.enforceInterface("com.garvivan.services.rcs.maap.IChatBotService");
            }
            switch (code) {
                // The order of case labels is irrelevant in Java; default takes only the codes
                // that no case names, and it passes them to Binder's own handling.
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
                case TRANSACTION_sendPrivacyCommand: {
                    // Left-to-right argument evaluation makes these reads match Proxy's write
                    // order: botId, requestId, command, then the boolean. Swapping two string
                    // parameters on one side only would still compile and would mix up their
                    // values.
                    this.sendPrivacyCommand(data.readString(), data.readString(), data.readString(), data.readBoolean());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_addPrivacyLinkCommandResponseListener: {
                    // A listener arrives as a strong binder. asInterface gives null for a null
                    // binder, the original object when the listener lives in this process, or a
                    // new Proxy for a remote one.
                    this.addPrivacyLinkCommandResponseListener(IPrivacyLinkCommandResponseListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_addPrivacyCommandResponseListener: {
                    this.addPrivacyCommandResponseListener(IPrivacyCommandResponseListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getChatBotPrivacymode: {
                    final boolean chatBotPrivacymode = this.getChatBotPrivacymode();
                    reply.writeNoException();
                    // Header first and value second, matching Proxy's readException and then
                    // readBoolean.
                    reply.writeBoolean(chatBotPrivacymode);
                    return true;
                }
                case TRANSACTION_setChatBotPrivacyMode: {
                    // The flag is the whole payload after the token.
                    final boolean privacyMode = data.readBoolean();
                    this.setChatBotPrivacyMode(privacyMode);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeBotConnectionStateListener: {
                    // A remote listener yields a new Proxy object on each call, so the object
                    // passed to remove is not the same Java object that add received;
                    // implementations can match the two only by asBinder().
                    this.removeBotConnectionStateListener(IBotConnectionStateListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_addBotConnectionStateListener: {
                    this.addBotConnectionStateListener(IBotConnectionStateListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeBotInfoEventListener: {
                    this.removeBotInfoEventListener(IBotInfoListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_addBotInfoEventListener: {
                    this.addBotInfoEventListener(IBotInfoListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeDirectorySearchEventListener: {
                    this.removeDirectorySearchEventListener(IBotDirSearchListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_addDirectorySearchEventListener: {
                    this.addDirectorySearchEventListener(IBotDirSearchListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getOneToOneChatbot: {
                    final IOneToOneChatBot oneToOneChatbot = this.getOneToOneChatbot(data.readString());
                    reply.writeNoException();
                    // writeStrongInterface sends the result's binder, or null when the service
                    // returned none, so the caller receives an object it can call rather than a
                    // copy of data.
                    reply.writeStrongInterface(oneToOneChatbot);
                    return true;
                }
                case TRANSACTION_triggerUnsubscription: {
                    final String unsubscribeTarget = data.readString();
                    this.triggerUnsubscription(unsubscribeTarget);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_triggerSubscription: {
                    final String subscribeTarget = data.readString();
                    this.triggerSubscription(subscribeTarget);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_retrieveChatBotInfo: {
                    // Only the exception header goes back, so the caller learns just whether the
                    // call threw.
                    this.retrieveChatBotInfo(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isChatbotFeatureEnabled: {
                    final boolean chatbotFeatureEnabled = this.isChatbotFeatureEnabled();
                    reply.writeNoException();
                    reply.writeBoolean(chatbotFeatureEnabled);
                    return true;
                }
                case TRANSACTION_triggerChatbotDirectorySearch: {
                    // Reads query, startIndex and searchTag in that order; IBotDirSearchListener
                    // callbacks take parameters of the same names and types.
                    this.triggerChatbotDirectorySearch(data.readString(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                }
            }
        }

        final static class Proxy implements IChatBotService {
            /**
             * The service's binder: every method sends through it, and asBinder returns it rather
             * than this Proxy.
             */
            private IBinder mRemote;

            Proxy(IBinder obj) {
                this.mRemote = obj;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * startIndex and searchTag are plain ints with no range check on either side, so
             * negative values pass through as given.
             */
            public void triggerChatbotDirectorySearch(String query, int startIndex, int searchTag) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken("com.garvivan.services.rcs.maap.IChatBotService");
                        _data.writeString(query);
                        _data.writeInt(startIndex);
                        _data.writeInt(searchTag);
                        // Flags 0 makes the caller wait until the service method returns; a dead
                        // service makes transact throw DeadObjectException.
                        this.mRemote.transact(TRANSACTION_triggerChatbotDirectorySearch, _data, _reply, 0);
                        _reply.readException();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable thrown) {
                    throw rethrow(thrown);
                }
            }

            /**
             * Takes no arguments, so the data parcel holds only the token.
             */
            public boolean isChatbotFeatureEnabled() {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken("com.garvivan.services.rcs.maap.IChatBotService");
                        this.mRemote.transact(TRANSACTION_isChatbotFeatureEnabled, _data, _reply, 0);
                        _reply.readException();
                        // The value is read before finally recycles the reply; readBoolean treats
                        // any non-zero int as true.
                        return _reply.readBoolean();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable thrown) {
                    throw rethrow(thrown);
                }
            }

            /**
             * No value is read back, so the caller learns of failure only through an exception
             * raised by readException.
             */
            public void retrieveChatBotInfo(String botId) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken("com.garvivan.services.rcs.maap.IChatBotService");
                        _data.writeString(botId);
                        this.mRemote.transact(TRANSACTION_retrieveChatBotInfo, _data, _reply, 0);
                        _reply.readException();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable thrown) {
                    throw rethrow(thrown);
                }
            }

            /**
             * Subscription and unsubscription send the same single-string payload under codes 4
             * and 5, so using the wrong code would run the opposite action without any parsing
             * error.
             */
            public void triggerSubscription(String botId) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken("com.garvivan.services.rcs.maap.IChatBotService");
                        _data.writeString(botId);
                        this.mRemote.transact(TRANSACTION_triggerSubscription, _data, _reply, 0);
                        _reply.readException();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable thrown) {
                    throw rethrow(thrown);
                }
            }

            public void triggerUnsubscription(String botId) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken("com.garvivan.services.rcs.maap.IChatBotService");
                        _data.writeString(botId);
                        this.mRemote.transact(TRANSACTION_triggerUnsubscription, _data, _reply, 0);
                        _reply.readException();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable thrown) {
                    throw rethrow(thrown);
                }
            }

            /**
             * This returns an interface object, so the caller ends up holding a second binder;
             * calls on it fail with DeadObjectException if the process hosting it dies.
             */
            public IOneToOneChatBot getOneToOneChatbot(String botId) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken("com.garvivan.services.rcs.maap.IChatBotService");
                        _data.writeString(botId);
                        this.mRemote.transact(TRANSACTION_getOneToOneChatbot, _data, _reply, 0);
                        _reply.readException();
                        // readStrongBinder followed by asInterface gives null when the service
                        // returned none, the object itself when it is local, or a Proxy for a
                        // remote one.
                        return IOneToOneChatBot.Stub.asInterface(_reply.readStrongBinder());
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable thrown) {
                    throw rethrow(thrown);
                }
            }

            public void addDirectorySearchEventListener(IBotDirSearchListener listener) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken("com.garvivan.services.rcs.maap.IChatBotService");
                        // writeStrongInterface writes listener.asBinder(), or a null binder for a
                        // null listener, so the service receives a binder it can call back and
                        // never this Java object.
                        _data.writeStrongInterface(listener);
                        this.mRemote.transact(TRANSACTION_addDirectorySearchEventListener, _data, _reply, 0);
                        _reply.readException();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable thrown) {
                    throw rethrow(thrown);
                }
            }

            public void removeDirectorySearchEventListener(IBotDirSearchListener listener) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken("com.garvivan.services.rcs.maap.IChatBotService");
                        // Pass the same listener object that was given to add: the service sees
                        // only its binder, so only the binder can match the two calls.
                        _data.writeStrongInterface(listener);
                        this.mRemote.transact(TRANSACTION_removeDirectorySearchEventListener, _data, _reply, 0);
                        _reply.readException();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable thrown) {
                    throw rethrow(thrown);
                }
            }

            public void addBotInfoEventListener(IBotInfoListener listener) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken("com.garvivan.services.rcs.maap.IChatBotService");
                        _data.writeStrongInterface(listener);
                        this.mRemote.transact(TRANSACTION_addBotInfoEventListener, _data, _reply, 0);
                        _reply.readException();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable thrown) {
                    throw rethrow(thrown);
                }
            }

            public void removeBotInfoEventListener(IBotInfoListener listener) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken("com.garvivan.services.rcs.maap.IChatBotService");
                        _data.writeStrongInterface(listener);
                        this.mRemote.transact(TRANSACTION_removeBotInfoEventListener, _data, _reply, 0);
                        _reply.readException();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable thrown) {
                    throw rethrow(thrown);
                }
            }

            public void addBotConnectionStateListener(IBotConnectionStateListener listener) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken("com.garvivan.services.rcs.maap.IChatBotService");
                        _data.writeStrongInterface(listener);
                        this.mRemote.transact(TRANSACTION_addBotConnectionStateListener, _data, _reply, 0);
                        _reply.readException();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable thrown) {
                    throw rethrow(thrown);
                }
            }

            public void removeBotConnectionStateListener(IBotConnectionStateListener listener) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken("com.garvivan.services.rcs.maap.IChatBotService");
                        _data.writeStrongInterface(listener);
                        this.mRemote.transact(TRANSACTION_removeBotConnectionStateListener, _data, _reply, 0);
                        _reply.readException();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable thrown) {
                    throw rethrow(thrown);
                }
            }

            /**
             * The reply carries no value, so this call cannot confirm the new mode;
             * getChatBotPrivacymode is a separate round trip.
             */
            public void setChatBotPrivacyMode(boolean enabled) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken("com.garvivan.services.rcs.maap.IChatBotService");
                        _data.writeBoolean(enabled);
                        this.mRemote.transact(TRANSACTION_setChatBotPrivacyMode, _data, _reply, 0);
                        _reply.readException();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable thrown) {
                    throw rethrow(thrown);
                }
            }

            public boolean getChatBotPrivacymode() {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken("com.garvivan.services.rcs.maap.IChatBotService");
                        this.mRemote.transact(TRANSACTION_getChatBotPrivacymode, _data, _reply, 0);
                        _reply.readException();
                        return _reply.readBoolean();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable thrown) {
                    throw rethrow(thrown);
                }
            }

            /**
             * The two privacy listener types travel the same way, as a bare binder. The code alone
             * decides which asInterface the service applies, so codes 15 and 16 must not be
             * swapped.
             */
            public void addPrivacyCommandResponseListener(IPrivacyCommandResponseListener listener) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken("com.garvivan.services.rcs.maap.IChatBotService");
                        _data.writeStrongInterface(listener);
                        this.mRemote.transact(TRANSACTION_addPrivacyCommandResponseListener, _data, _reply, 0);
                        _reply.readException();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable thrown) {
                    throw rethrow(thrown);
                }
            }

            public void addPrivacyLinkCommandResponseListener(IPrivacyLinkCommandResponseListener listener) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken("com.garvivan.services.rcs.maap.IChatBotService");
                        _data.writeStrongInterface(listener);
                        this.mRemote.transact(TRANSACTION_addPrivacyLinkCommandResponseListener, _data, _reply, 0);
                        _reply.readException();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable thrown) {
                    throw rethrow(thrown);
                }
            }

            /**
             * requestId travels as its own string beside botId and command; this Proxy puts no
             * constraint on any of them, and a null string is sent as null.
             */
            public void sendPrivacyCommand(String botId, String requestId, String command, boolean enable) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken("com.garvivan.services.rcs.maap.IChatBotService");
                        _data.writeString(botId);
                        _data.writeString(requestId);
                        _data.writeString(command);
                        // The boolean goes last, after the three strings, as onTransact reads it.
                        _data.writeBoolean(enable);
                        this.mRemote.transact(TRANSACTION_sendPrivacyCommand, _data, _reply, 0);
                        _reply.readException();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable thrown) {
                    throw rethrow(thrown);
                }
            }

            // Rethrows checked exceptions without declaring them.
            @SuppressWarnings("unchecked")
            private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                // T is inferred as RuntimeException and the cast is erased, so any Throwable,
                // including a checked RemoteException from transact, leaves these undeclared
                // methods unchanged.
                throw (T) thrown;
            }
        }
    }
}
