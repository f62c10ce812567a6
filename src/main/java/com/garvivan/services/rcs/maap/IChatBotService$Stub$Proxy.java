package com.garvivan.services.rcs.maap;

import android.os.IBinder;
import android.os.Parcel;

/**
 * Client-side proxy for IChatBotService. Every method is a synchronous transaction with flags 0,
 * so each call blocks until the service replies.
 */
final class IChatBotService$Stub$Proxy implements IChatBotService {
    private IBinder mRemote;

    IChatBotService$Stub$Proxy(IBinder obj) {
        this.mRemote = obj;
    }

    public IBinder asBinder() {
        return this.mRemote;
    }

    public void triggerChatbotDirectorySearch(String query, int startIndex, int searchTag) {
        try {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try {
                // The token comes first. The stub's enforceInterface rejects the call if the token
                // does not match this descriptor.
                _data.writeInterfaceToken("com.garvivan.services.rcs.maap.IChatBotService");
                _data.writeString(query);
                _data.writeInt(startIndex);
                _data.writeInt(searchTag);
                // Arguments go in the order query, startIndex, searchTag, which is the order the
                // stub reads for code 1.
                this.mRemote.transact(1, _data, _reply, 0);
                // The reply carries no value, only an exception if the service threw one.
                _reply.readException();
            } finally {
                // Both Parcels are recycled even on failure, so pooled Parcels are not lost.
                _reply.recycle();
                _data.recycle();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public boolean isChatbotFeatureEnabled() {
        try {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try {
                _data.writeInterfaceToken("com.garvivan.services.rcs.maap.IChatBotService");
                this.mRemote.transact(2, _data, _reply, 0);
                _reply.readException();
                // The boolean is read only after readException, because a reply that carries an
                // exception holds no result.
                return _reply.readBoolean();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public void retrieveChatBotInfo(String botId) {
        try {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try {
                _data.writeInterfaceToken("com.garvivan.services.rcs.maap.IChatBotService");
                _data.writeString(botId);
                // Code 3 must match TRANSACTION_retrieveChatBotInfo. The codes follow the stub's
                // constants, not the interface's declaration order.
                this.mRemote.transact(3, _data, _reply, 0);
                _reply.readException();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public void triggerSubscription(String botId) {
        try {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try {
                _data.writeInterfaceToken("com.garvivan.services.rcs.maap.IChatBotService");
                _data.writeString(botId);
                this.mRemote.transact(4, _data, _reply, 0);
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
                this.mRemote.transact(5, _data, _reply, 0);
                _reply.readException();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public IOneToOneChatBot getOneToOneChatbot(String botId) {
        try {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try {
                _data.writeInterfaceToken("com.garvivan.services.rcs.maap.IChatBotService");
                _data.writeString(botId);
                this.mRemote.transact(6, _data, _reply, 0);
                _reply.readException();
                // A null binder from the service gives null. A binder from this process gives back
                // the service's own object instead of a proxy.
                return IOneToOneChatBot$Stub.asInterface(_reply.readStrongBinder());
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
                // This sends listener.asBinder(), or null for a null listener. The service
                // receives a wrapper around that binder, not this object.
                _data.writeStrongInterface(listener);
                this.mRemote.transact(7, _data, _reply, 0);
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
                // The service builds a new proxy on each call unless the listener is local, so
                // only asBinder() links this removal to the earlier add.
                _data.writeStrongInterface(listener);
                this.mRemote.transact(8, _data, _reply, 0);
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
                this.mRemote.transact(9, _data, _reply, 0);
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
                this.mRemote.transact(10, _data, _reply, 0);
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
                this.mRemote.transact(11, _data, _reply, 0);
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
                this.mRemote.transact(12, _data, _reply, 0);
                _reply.readException();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public void setChatBotPrivacyMode(boolean enabled) {
        try {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try {
                _data.writeInterfaceToken("com.garvivan.services.rcs.maap.IChatBotService");
                // The stub reads this with readBoolean; the two calls must stay paired.
                _data.writeBoolean(enabled);
                this.mRemote.transact(13, _data, _reply, 0);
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
                this.mRemote.transact(14, _data, _reply, 0);
                _reply.readException();
                // The value is read after readException, in the same way as
                // isChatbotFeatureEnabled.
                return _reply.readBoolean();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public void addPrivacyCommandResponseListener(IPrivacyCommandResponseListener listener) {
        try {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try {
                _data.writeInterfaceToken("com.garvivan.services.rcs.maap.IChatBotService");
                _data.writeStrongInterface(listener);
                this.mRemote.transact(15, _data, _reply, 0);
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
                this.mRemote.transact(16, _data, _reply, 0);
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
     * Four arguments in fixed order: botId, requestId, command, enable. The stub reads them in
     * exactly this order for code 17.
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
                _data.writeBoolean(enable);
                this.mRemote.transact(17, _data, _reply, 0);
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
        throw (T) thrown;
    }
}
