package com.garvivan.services.rcs.maap;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.garvivan.services.rcs.contact.ContactId;

/**
 * Server side of a single chatbot message. Every transaction is an argument-free getter, so
 * nothing beyond the interface token is read from data.
 */
public abstract class IChatbotMessage$Stub extends Binder implements IChatbotMessage
{
    /**
     * Codes 1 to 15 are fixed by the proxy; renumbering them breaks existing callers.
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
    
    public IChatbotMessage$Stub() {
        this.attachInterface(this, "com.garvivan.services.rcs.maap.IChatbotMessage");
    }
    
    /**
     * Returns null for a null binder, the local object within the same process, and otherwise a
     * proxy.
     */
    public static IChatbotMessage asInterface(final IBinder binder) {
        if (binder == null) {
            return null;
        }
        final IInterface queryLocalInterface = binder.queryLocalInterface("com.garvivan.services.rcs.maap.IChatbotMessage");
        if (queryLocalInterface != null && queryLocalInterface instanceof IChatbotMessage) {
            return (IChatbotMessage)queryLocalInterface;
        }
        return new IChatbotMessage$Stub$Proxy(binder);
    }
    
    @Override
    public IBinder asBinder() {
        return this;
    }
    
    @Override
    public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
        // Only user-defined transaction codes carry the interface token
        if (code >= 1 && code <= 16777215) {
            // Rejects transactions whose token names a different interface before any reply is
            // written.
            data.enforceInterface("com.garvivan.services.rcs.maap.IChatbotMessage");
        }
        switch (code) {
            default: {
                // Codes outside 1 to 15 go to Binder, which answers system transactions and
                // returns false for unknown ones.
                return super.onTransact(code, data, reply, flags);
            }
            case 15: {
                final int reasonCodeExt = this.getReasonCodeExt();
                // The proxy reads this header before the value. If the getter throws, no value
                // follows.
                reply.writeNoException();
                reply.writeInt(reasonCodeExt);
                return true;
            }
            case 14: {
                final int status = this.getStatus();
                reply.writeNoException();
                reply.writeInt(status);
                return true;
            }
            case 13: {
                final boolean read = this.isRead();
                reply.writeNoException();
                reply.writeBoolean(read);
                return true;
            }
            case 12: {
                final String chatId = this.getChatId();
                reply.writeNoException();
                reply.writeString(chatId);
                return true;
            }
            case 11: {
                final int intReasonCode = this.getIntReasonCode();
                reply.writeNoException();
                reply.writeInt(intReasonCode);
                return true;
            }
            case 10: {
                final boolean expiredDelivery = this.isExpiredDelivery();
                reply.writeNoException();
                reply.writeBoolean(expiredDelivery);
                return true;
            }
            case 9: {
                // All timestamps are sent as 64-bit longs and must be read back as longs.
                final long timestampSent = this.getTimestampSent();
                reply.writeNoException();
                reply.writeLong(timestampSent);
                return true;
            }
            case 8: {
                final long timestampDisplayed = this.getTimestampDisplayed();
                reply.writeNoException();
                reply.writeLong(timestampDisplayed);
                return true;
            }
            case 7: {
                final long timestampDelivered = this.getTimestampDelivered();
                reply.writeNoException();
                reply.writeLong(timestampDelivered);
                return true;
            }
            case 6: {
                final long timestamp = this.getTimestamp();
                reply.writeNoException();
                reply.writeLong(timestamp);
                return true;
            }
            case 5: {
                final String mimeType = this.getMimeType();
                reply.writeNoException();
                reply.writeString(mimeType);
                return true;
            }
            case 4: {
                final int intDirection = this.getIntDirection();
                reply.writeNoException();
                reply.writeInt(intDirection);
                return true;
            }
            case 3: {
                final String content = this.getContent();
                reply.writeNoException();
                reply.writeString(content);
                return true;
            }
            case 2: {
                final String id = this.getId();
                reply.writeNoException();
                reply.writeString(id);
                return true;
            }
            case 1: {
                final ContactId remoteContact = this.getRemoteContact();
                reply.writeNoException();
                // writeTypedObject writes a presence marker first, so a null contact reaches the
                // caller as null. Flag 1 is PARCELABLE_WRITE_RETURN_VALUE, marking the object as a
                // return value.
                reply.writeTypedObject(remoteContact, 1);
                return true;
            }
        }
    }
}
