/*
 * Exposes one chat message's fields across processes through Binder. A service-side object extends
 * Stub and implements the getters, and a client obtains an IChatMessage from asInterface: it gets
 * that object itself when it lives in the same process, or otherwise a Proxy over its IBinder.
 * Each Proxy getter sends only the interface token under a fixed transaction code. Stub.onTransact
 * checks the token, calls the matching getter on itself, and writes a no-exception header followed
 * by the value, which the Proxy then reads back. Both sides must agree on every code and on the
 * read and write type of every value, because the parcel carries no field names.
 */
package com.garvivan.services.rcs.chat;

import android.os.IInterface;

import com.garvivan.services.rcs.contact.ContactId;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Read-only view of one chat message. The method order matches the transaction codes 1 to 15 in
 * IChatMessage.Stub.
 */
public interface IChatMessage extends IInterface {
   /**
    * The contact crosses processes as a typed parcelable, so a null return from the implementation
    * reaches the caller as null rather than as an error.
    */
   ContactId getRemoteContact();

   String getId();

   String getContent();

   /**
    * Sent as a raw int; neither Stub nor Proxy checks its range, so whatever the implementation
    * returns reaches the caller unchanged.
    */
   int getIntDirection();

   String getMimeType();

   /**
    * This timestamp and the next three each travel as a 64-bit long; nothing here relates them to
    * one another or checks their order.
    */
   long getTimestamp();

   long getTimestampDelivered();

   long getTimestampDisplayed();

   long getTimestampSent();

   /**
    * Booleans travel through the matched pair writeBoolean and readBoolean; changing either side
    * alone would misread the reply.
    */
   boolean isExpiredDelivery();

   int getIntReasonCode();

   String getChatId();

   boolean isRead();

   /**
    * Codes 14 and 15 are the last ones, so a method added after getReasonCodeExt can take 16
    * without shifting any code an existing caller sends.
    */
   int getStatus();

   int getReasonCodeExt();

    /**
     * Service-side base class: an implementation subclasses it and supplies the getters, and
     * Binder delivers incoming calls from other processes to onTransact, which dispatches on the
     * code.
     */
    public abstract static class Stub extends Binder implements IChatMessage {
       /**
        * Numbering starts at 1, the value of IBinder.FIRST_CALL_TRANSACTION, so each of these
        * codes falls inside the range where onTransact checks the interface token; Stub and Proxy
        * both use these constants, so they stay in step as long as neither side hard-codes a
        * number.
        */
       static final int TRANSACTION_getRemoteContact = 1;
       static final int TRANSACTION_getId = 2;
       static final int TRANSACTION_getContent = 3;
       static final int TRANSACTION_getIntDirection = 4;
       static final int TRANSACTION_getMimeType = 5;
       static final int TRANSACTION_getTimestamp = 6;
       static final int TRANSACTION_getTimestampDelivered = 7;
       static final int TRANSACTION_getTimestampDisplayed = 8;
       static final int TRANSACTION_getTimestampSent = 9;
       static final int TRANSACTION_isExpiredDelivery = 10;
       static final int TRANSACTION_getIntReasonCode = 11;
       static final int TRANSACTION_getChatId = 12;
       static final int TRANSACTION_isRead = 13;
       static final int TRANSACTION_getStatus = 14;
       static final int TRANSACTION_getReasonCodeExt = 15;

       /**
        * attachInterface records this object under the descriptor, so a later queryLocalInterface
        * with the same string on this binder returns it, and asInterface depends on that to hand
        * in-process callers the object itself. The descriptor must be spelled identically here, in
        * asInterface, in onTransact and in every Proxy token.
        */
       public Stub() {
          this.attachInterface(this, "com.garvivan.services.rcs.chat.IChatMessage");
       }

       /**
        * A null binder gives null; a binder whose queryLocalInterface finds an IChatMessage under
        * the descriptor gives that object, so calls become plain method calls with no parceling;
        * any other binder, such as one from another process, is wrapped in a new Proxy on each
        * call.
        */
       public static IChatMessage asInterface(IBinder obj) {
          if(obj == null) {
             return null;
          } else {
             IInterface iin = obj.queryLocalInterface("com.garvivan.services.rcs.chat.IChatMessage");
             return iin != null && iin instanceof IChatMessage?(IChatMessage)iin:new IChatMessage.Stub.Proxy(obj);
          }
       }

       @Override
       public IBinder asBinder() {
          // The Stub is itself the Binder, so writing it into a parcel sends this object's
          // identity.
          return this;
       }

       @Override
       public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
          // Calls in the user range must begin with the interface token: enforceInterface reads it
          // and throws SecurityException when it differs, so a caller that skipped
          // writeInterfaceToken or used another descriptor is rejected before any getter runs.
          // Codes outside the range, such as the framework's interface query, skip the check and
          // reach super.onTransact.
          if(code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
             data.enforceInterface("com.garvivan.services.rcs.chat.IChatMessage");
          }

          switch(code) {
          case TRANSACTION_getRemoteContact:
             ContactId remoteContact = this.getRemoteContact();
             // writeNoException must precede the value because the Proxy calls readException
             // first; if the order were reversed, the contact's bytes would be read as the
             // exception header. If the getter throws, nothing is written here and the exception
             // leaves onTransact.
             reply.writeNoException();
             // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, marking this as a return value;
             // a null contact is written as a single 0 marker, which readTypedObject on the Proxy
             // side turns back into null.
             reply.writeTypedObject(remoteContact, 1);
             return true;
          case TRANSACTION_getId:
             String id = this.getId();
             reply.writeNoException();
             reply.writeString(id);
             return true;
          case TRANSACTION_getContent:
             String content = this.getContent();
             reply.writeNoException();
             reply.writeString(content);
             return true;
          case TRANSACTION_getIntDirection:
             int intDirection = this.getIntDirection();
             reply.writeNoException();
             reply.writeInt(intDirection);
             return true;
          case TRANSACTION_getMimeType:
             String mimeType = this.getMimeType();
             reply.writeNoException();
             reply.writeString(mimeType);
             return true;
          case TRANSACTION_getTimestamp:
             long timestamp = this.getTimestamp();
             reply.writeNoException();
             reply.writeLong(timestamp);
             return true;
          case TRANSACTION_getTimestampDelivered:
             long timestampDelivered = this.getTimestampDelivered();
             reply.writeNoException();
             reply.writeLong(timestampDelivered);
             return true;
          case TRANSACTION_getTimestampDisplayed:
             long timestampDisplayed = this.getTimestampDisplayed();
             reply.writeNoException();
             reply.writeLong(timestampDisplayed);
             return true;
          case TRANSACTION_getTimestampSent:
             long timestampSent = this.getTimestampSent();
             reply.writeNoException();
             reply.writeLong(timestampSent);
             return true;
          case TRANSACTION_isExpiredDelivery:
             boolean expiredDelivery = this.isExpiredDelivery();
             reply.writeNoException();
             reply.writeBoolean(expiredDelivery);
             return true;
          case TRANSACTION_getIntReasonCode:
             int intReasonCode = this.getIntReasonCode();
             reply.writeNoException();
             reply.writeInt(intReasonCode);
             return true;
          case TRANSACTION_getChatId:
             String chatId = this.getChatId();
             reply.writeNoException();
             reply.writeString(chatId);
             return true;
          case TRANSACTION_isRead:
             boolean read = this.isRead();
             reply.writeNoException();
             reply.writeBoolean(read);
             return true;
          case TRANSACTION_getStatus:
             // intResult is declared in this case, but a Java switch body is one block, so the
             // getReasonCodeExt case reuses it; each case assigns it before writing, so no value
             // carries over between calls.
             int intResult;
             intResult = this.getStatus();
             reply.writeNoException();
             reply.writeInt(intResult);
             return true;
          case TRANSACTION_getReasonCodeExt:
             intResult = this.getReasonCodeExt();
             reply.writeNoException();
             reply.writeInt(intResult);
             return true;
          default:
             // Codes not listed, including any above 15, go to Binder.onTransact, which answers
             // the framework's own codes and returns false for the rest.
             return super.onTransact(code, data, reply, flags);
          }
       }

        /**
         * Client-side implementation: each getter turns into one blocking transact on the remote
         * binder and reads back a single value.
         */
        final static class Proxy implements IChatMessage {
           /**
            * Binder of the remote Stub, set once by the constructor and used for every call.
            */
           private IBinder mRemote;

           Proxy(IBinder remote) {
              this.mRemote = remote;
           }

           @Override
           public IBinder asBinder() {
              // Returning the remote binder rather than this wrapper means that passing the Proxy
              // on forwards the service's own binder.
              return this.mRemote;
           }

            @Override
            public ContactId getRemoteContact() {
                // Both parcels come from Android's pool, and the finally block hands both back on
                // every path, including a failed transact or a rethrown remote exception.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token goes first because enforceInterface on the Stub reads it before
                    // anything else.
                    data.writeInterfaceToken("com.garvivan.services.rcs.chat.IChatMessage");
                    // Flags 0 make this a two-way call: the thread waits until the other side's
                    // onTransact has filled reply.
                    mRemote.transact(Stub.TRANSACTION_getRemoteContact, data, reply, 0);
                    // Reads the header that writeNoException wrote; if the other side recorded an
                    // exception instead, it is rethrown here and the contact is never read.
                    reply.readException();
                    // Reads the presence marker and, when it is nonzero, builds the contact with
                    // ContactId.CREATOR; a 0 marker yields null.
                    return reply.readTypedObject(ContactId.CREATOR);
                } catch (RemoteException e) {
                    // The interface declares no checked exceptions, so a transport failure such as
                    // a dead remote process surfaces as an unchecked RuntimeException with the
                    // RemoteException as its cause.
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getId() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.chat.IChatMessage");
                    mRemote.transact(Stub.TRANSACTION_getId, data, reply, 0);
                    reply.readException();
                    // A null id written by the Stub comes back as null from readString.
                    return reply.readString();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getContent() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.chat.IChatMessage");
                    mRemote.transact(Stub.TRANSACTION_getContent, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getIntDirection() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.chat.IChatMessage");
                    mRemote.transact(Stub.TRANSACTION_getIntDirection, data, reply, 0);
                    reply.readException();
                    // readInt mirrors the Stub's writeInt; reading any other width would take the
                    // wrong bytes from reply.
                    return reply.readInt();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getMimeType() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.chat.IChatMessage");
                    mRemote.transact(Stub.TRANSACTION_getMimeType, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long getTimestamp() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.chat.IChatMessage");
                    mRemote.transact(Stub.TRANSACTION_getTimestamp, data, reply, 0);
                    reply.readException();
                    // readLong mirrors writeLong on the Stub; a value such as 5000000000 needs the
                    // full 64 bits and would be cut if either side switched to int.
                    return reply.readLong();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long getTimestampDelivered() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.chat.IChatMessage");
                    mRemote.transact(Stub.TRANSACTION_getTimestampDelivered, data, reply, 0);
                    reply.readException();
                    return reply.readLong();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long getTimestampDisplayed() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.chat.IChatMessage");
                    mRemote.transact(Stub.TRANSACTION_getTimestampDisplayed, data, reply, 0);
                    reply.readException();
                    return reply.readLong();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long getTimestampSent() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.chat.IChatMessage");
                    mRemote.transact(Stub.TRANSACTION_getTimestampSent, data, reply, 0);
                    reply.readException();
                    return reply.readLong();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isExpiredDelivery() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.chat.IChatMessage");
                    mRemote.transact(Stub.TRANSACTION_isExpiredDelivery, data, reply, 0);
                    reply.readException();
                    return reply.readBoolean();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getIntReasonCode() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.chat.IChatMessage");
                    mRemote.transact(Stub.TRANSACTION_getIntReasonCode, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getChatId() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.chat.IChatMessage");
                    mRemote.transact(Stub.TRANSACTION_getChatId, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isRead() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.chat.IChatMessage");
                    mRemote.transact(Stub.TRANSACTION_isRead, data, reply, 0);
                    reply.readException();
                    return reply.readBoolean();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getStatus() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.chat.IChatMessage");
                    mRemote.transact(Stub.TRANSACTION_getStatus, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getReasonCodeExt() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.chat.IChatMessage");
                    mRemote.transact(Stub.TRANSACTION_getReasonCodeExt, data, reply, 0);
                    reply.readException();
                    // Like every getter here, the request carries only the token, and one int
                    // comes back after the header.
                    return reply.readInt();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
