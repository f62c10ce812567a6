/*
 * Binder IPC contract that exposes one chat message as a read-only remote object. Fifteen getters
 * return its ids, content, MIME type and remote contact, four int codes (direction, status and two
 * reason codes), four timestamps and two flags. Stub is extended by the process that holds the
 * message; each code in onTransact calls one getter and writes its result after the no-exception
 * header. Proxy, obtained from asInterface, sends only the interface token, makes a blocking
 * transact and reads one value back. Each getter is its own transaction, so reading several fields
 * costs one round trip each, and the values are not taken as one snapshot.
 */
package com.garvivan.services.rcs.maap;

import android.os.IInterface;

import com.garvivan.services.rcs.contact.ContactId;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * None of the getters declares RemoteException. Proxy still lets one escape through rethrow, so
 * code that calls them on a remote message must catch Exception or a wider type to handle a lost
 * connection.
 */
public interface IChatbotMessage extends IInterface {
    String getChatId();

    String getContent();

    String getId();

    int getIntDirection();

    int getIntReasonCode();

    String getMimeType();

    int getReasonCodeExt();

    /**
     * writeTypedObject only accepts a Parcelable, so the contact travels by value: the caller gets
     * its own object built by ContactId.CREATOR.
     */
    ContactId getRemoteContact();

    int getStatus();

    long getTimestamp();

    long getTimestampDelivered();

    long getTimestampDisplayed();

    long getTimestampSent();

    boolean isExpiredDelivery();

    boolean isRead();

    public abstract static class Stub extends Binder implements IChatbotMessage
    {
        /**
         * Codes 1 to 15, each used once, pair a getter in onTransact with the same getter in
         * Proxy; the numbers, not their order here, are what both processes must share.
         */
        static final int TRANSACTION_getChatId = 12;
        static final int TRANSACTION_getContent = 3;
        static final int TRANSACTION_getId = 2;
        static final int TRANSACTION_getIntDirection = 4;
        static final int TRANSACTION_getIntReasonCode = 11;
        static final int TRANSACTION_getMimeType = 5;
        static final int TRANSACTION_getReasonCodeExt = 15;
        static final int TRANSACTION_getRemoteContact = 1;
        static final int TRANSACTION_getStatus = 14;
        static final int TRANSACTION_getTimestamp = 6;
        static final int TRANSACTION_getTimestampDelivered = 7;
        static final int TRANSACTION_getTimestampDisplayed = 8;
        static final int TRANSACTION_getTimestampSent = 9;
        static final int TRANSACTION_isExpiredDelivery = 10;
        static final int TRANSACTION_isRead = 13;

        public Stub() {
            // With the descriptor attached, asInterface called in the same process returns this
            // message object itself.
            this.attachInterface(this, "com.garvivan.services.rcs.maap.IChatbotMessage");
        }

        public static IChatbotMessage asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            final IInterface queryLocalInterface = binder.queryLocalInterface("com.garvivan.services.rcs.maap.IChatbotMessage");
            // For a message in this process every getter is a plain Java call; for a remote one
            // each getter becomes a binder transaction through Proxy.
            if (queryLocalInterface != null && queryLocalInterface instanceof IChatbotMessage) {
                return (IChatbotMessage)queryLocalInterface;
            }
            return new IChatbotMessage.Stub.Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            // Only user-defined transaction codes carry the interface token
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                // A wrong token throws SecurityException before any getter runs.
                data.enforceInterface("com.garvivan.services.rcs.maap.IChatbotMessage");
            }
            switch (code) {
                // default is taken only after every case fails to match, wherever it is written.
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
                case TRANSACTION_getReasonCodeExt: {
                    final int reasonCodeExt = this.getReasonCodeExt();
                    reply.writeNoException();
                    // Every case writes the exception header before the value, which is the layout
                    // each Proxy getter expects.
                    reply.writeInt(reasonCodeExt);
                    return true;
                }
                case TRANSACTION_getStatus: {
                    final int status = this.getStatus();
                    reply.writeNoException();
                    reply.writeInt(status);
                    return true;
                }
                case TRANSACTION_isRead: {
                    final boolean read = this.isRead();
                    reply.writeNoException();
                    // writeBoolean sends the flag as an int, and Proxy's readBoolean treats any
                    // non-zero value as true.
                    reply.writeBoolean(read);
                    return true;
                }
                case TRANSACTION_getChatId: {
                    final String chatId = this.getChatId();
                    reply.writeNoException();
                    // writeString keeps null distinct from an empty string, so a message with no
                    // chat id reads back as null in Proxy.
                    reply.writeString(chatId);
                    return true;
                }
                case TRANSACTION_getIntReasonCode: {
                    final int intReasonCode = this.getIntReasonCode();
                    reply.writeNoException();
                    reply.writeInt(intReasonCode);
                    return true;
                }
                case TRANSACTION_isExpiredDelivery: {
                    final boolean expiredDelivery = this.isExpiredDelivery();
                    reply.writeNoException();
                    reply.writeBoolean(expiredDelivery);
                    return true;
                }
                case TRANSACTION_getTimestampSent: {
                    final long timestampSent = this.getTimestampSent();
                    reply.writeNoException();
                    // Each timestamp crosses as a 64-bit long and is read with readLong, so no
                    // value is narrowed in transit.
                    reply.writeLong(timestampSent);
                    return true;
                }
                case TRANSACTION_getTimestampDisplayed: {
                    final long timestampDisplayed = this.getTimestampDisplayed();
                    reply.writeNoException();
                    reply.writeLong(timestampDisplayed);
                    return true;
                }
                case TRANSACTION_getTimestampDelivered: {
                    final long timestampDelivered = this.getTimestampDelivered();
                    reply.writeNoException();
                    reply.writeLong(timestampDelivered);
                    return true;
                }
                case TRANSACTION_getTimestamp: {
                    final long timestamp = this.getTimestamp();
                    reply.writeNoException();
                    reply.writeLong(timestamp);
                    return true;
                }
                case TRANSACTION_getMimeType: {
                    final String mimeType = this.getMimeType();
                    reply.writeNoException();
                    reply.writeString(mimeType);
                    return true;
                }
                case TRANSACTION_getIntDirection: {
                    final int intDirection = this.getIntDirection();
                    reply.writeNoException();
                    // Direction, status and the two reason codes are raw ints passed through
                    // unchanged; this layer gives them no meaning or range.
                    reply.writeInt(intDirection);
                    return true;
                }
                case TRANSACTION_getContent: {
                    final String content = this.getContent();
                    reply.writeNoException();
                    // The whole content string goes into one reply, so a string too large for the
                    // binder transaction buffer makes the transaction fail.
                    reply.writeString(content);
                    return true;
                }
                case TRANSACTION_getId: {
                    final String id = this.getId();
                    reply.writeNoException();
                    reply.writeString(id);
                    return true;
                }
                case TRANSACTION_getRemoteContact: {
                    final ContactId remoteContact = this.getRemoteContact();
                    reply.writeNoException();
                    // Flag 1 is PARCELABLE_WRITE_RETURN_VALUE, which tells ContactId's
                    // writeToParcel that it writes a return value. A null contact writes only a
                    // zero marker, which Proxy's readTypedObject turns back into null.
                    reply.writeTypedObject(remoteContact, 1);
                    return true;
                }
            }
        }

        /**
         * Proxy caches nothing, so every getter call goes to the remote message and returns
         * whatever that message answers at that moment.
         */
        final static class Proxy implements IChatbotMessage {
            /**
             * The message's binder; asBinder returns it, and each getter sends a new transaction
             * through it.
             */
            private IBinder mRemote;

            Proxy(IBinder obj) {
                this.mRemote = obj;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public ContactId getRemoteContact() {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken("com.garvivan.services.rcs.maap.IChatbotMessage");
                        // Only the token goes in. Flags 0 blocks until the remote getter returns,
                        // and DeadObjectException is thrown if the message's process has died.
                        this.mRemote.transact(TRANSACTION_getRemoteContact, _data, _reply, 0);
                        _reply.readException();
                        // readTypedObject reads the marker that Stub wrote and returns null for
                        // zero, otherwise a new ContactId from the CREATOR; this happens before
                        // finally recycles the reply.
                        return _reply.readTypedObject(ContactId.CREATOR);
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable thrown) {
                    throw rethrow(thrown);
                }
            }

            public String getId() {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken("com.garvivan.services.rcs.maap.IChatbotMessage");
                        this.mRemote.transact(TRANSACTION_getId, _data, _reply, 0);
                        // readException must come first: it consumes the header and rethrows here
                        // any exception that the remote getter wrote.
                        _reply.readException();
                        return _reply.readString();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable thrown) {
                    throw rethrow(thrown);
                }
            }

            public String getContent() {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken("com.garvivan.services.rcs.maap.IChatbotMessage");
                        this.mRemote.transact(TRANSACTION_getContent, _data, _reply, 0);
                        _reply.readException();
                        return _reply.readString();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable thrown) {
                    throw rethrow(thrown);
                }
            }

            public int getIntDirection() {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken("com.garvivan.services.rcs.maap.IChatbotMessage");
                        this.mRemote.transact(TRANSACTION_getIntDirection, _data, _reply, 0);
                        _reply.readException();
                        return _reply.readInt();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable thrown) {
                    throw rethrow(thrown);
                }
            }

            public String getMimeType() {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken("com.garvivan.services.rcs.maap.IChatbotMessage");
                        this.mRemote.transact(TRANSACTION_getMimeType, _data, _reply, 0);
                        _reply.readException();
                        return _reply.readString();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable thrown) {
                    throw rethrow(thrown);
                }
            }

            public long getTimestamp() {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken("com.garvivan.services.rcs.maap.IChatbotMessage");
                        this.mRemote.transact(TRANSACTION_getTimestamp, _data, _reply, 0);
                        _reply.readException();
                        // The value is returned before the finally block recycles both parcels, so
                        // the reply is still valid while it is being read.
                        return _reply.readLong();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable thrown) {
                    throw rethrow(thrown);
                }
            }

            public long getTimestampDelivered() {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken("com.garvivan.services.rcs.maap.IChatbotMessage");
                        this.mRemote.transact(TRANSACTION_getTimestampDelivered, _data, _reply, 0);
                        _reply.readException();
                        return _reply.readLong();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable thrown) {
                    throw rethrow(thrown);
                }
            }

            public long getTimestampDisplayed() {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken("com.garvivan.services.rcs.maap.IChatbotMessage");
                        this.mRemote.transact(TRANSACTION_getTimestampDisplayed, _data, _reply, 0);
                        _reply.readException();
                        return _reply.readLong();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable thrown) {
                    throw rethrow(thrown);
                }
            }

            public long getTimestampSent() {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken("com.garvivan.services.rcs.maap.IChatbotMessage");
                        this.mRemote.transact(TRANSACTION_getTimestampSent, _data, _reply, 0);
                        _reply.readException();
                        return _reply.readLong();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable thrown) {
                    throw rethrow(thrown);
                }
            }

            public boolean isExpiredDelivery() {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken("com.garvivan.services.rcs.maap.IChatbotMessage");
                        this.mRemote.transact(TRANSACTION_isExpiredDelivery, _data, _reply, 0);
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

            public int getIntReasonCode() {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken("com.garvivan.services.rcs.maap.IChatbotMessage");
                        this.mRemote.transact(TRANSACTION_getIntReasonCode, _data, _reply, 0);
                        _reply.readException();
                        return _reply.readInt();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable thrown) {
                    throw rethrow(thrown);
                }
            }

            public String getChatId() {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken("com.garvivan.services.rcs.maap.IChatbotMessage");
                        this.mRemote.transact(TRANSACTION_getChatId, _data, _reply, 0);
                        _reply.readException();
                        return _reply.readString();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable thrown) {
                    throw rethrow(thrown);
                }
            }

            public boolean isRead() {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken("com.garvivan.services.rcs.maap.IChatbotMessage");
                        this.mRemote.transact(TRANSACTION_isRead, _data, _reply, 0);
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

            public int getStatus() {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken("com.garvivan.services.rcs.maap.IChatbotMessage");
                        this.mRemote.transact(TRANSACTION_getStatus, _data, _reply, 0);
                        _reply.readException();
                        return _reply.readInt();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable thrown) {
                    throw rethrow(thrown);
                }
            }

            public int getReasonCodeExt() {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken("com.garvivan.services.rcs.maap.IChatbotMessage");
                        this.mRemote.transact(TRANSACTION_getReasonCodeExt, _data, _reply, 0);
                        _reply.readException();
                        return _reply.readInt();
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
                // T is inferred as RuntimeException and the cast is erased, so a checked
                // RemoteException from any getter reaches the caller unchanged.
                throw (T) thrown;
            }
        }
    }
}
