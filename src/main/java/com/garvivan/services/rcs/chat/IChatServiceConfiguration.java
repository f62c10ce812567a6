/*
 * Publishes chat-service settings over Binder through seventeen operations. Sixteen of them each
 * return a single boolean, int or long, and setRespondToDisplayReports sends one boolean and
 * returns nothing. IChatService's Proxy obtains this interface from getConfigurationIntf and wraps
 * it with asInterface here, so a caller holds either the local implementation or a Proxy. Each
 * Proxy call writes the token and any argument, makes one blocking transact under the method's
 * code, then reads the no-exception header and the value. Stub.onTransact reverses those steps, so
 * the code table and the type of each value must match on both sides.
 */
package com.garvivan.services.rcs.chat;

import android.os.IInterface;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public interface IChatServiceConfiguration extends IInterface {
   /**
    * Flags like this one travel as a single boolean after the no-exception header.
    */
   boolean isChatWarnSf();

   /**
    * The maximum and minimum participant counts are separate ints; nothing in this file checks
    * that the minimum is not above the maximum.
    */
   int getGroupChatMaxParticipants();

   int getGroupChatMinParticipants();

   /**
    * Length limits are plain ints passed through unchanged; their units are whatever the
    * implementation uses.
    */
   int getOneToOneChatMessageMaxLength();

   int getGroupChatMessageMaxLength();

   /**
    * The subject limit is also a plain int.
    */
   int getGroupChatSubjectMaxLength();

   boolean isSmsFallback();

   boolean isRespondToDisplayReportsEnabled();

   /**
    * The only call that sends data to the service: one boolean after the token, with a reply that
    * carries only the header.
    */
   void setRespondToDisplayReports(boolean activated);

   /**
    * Sent as a long, so the full 64-bit value survives the trip, and the Proxy must read it with
    * readLong.
    */
   long getIsComposingTimeout();

   int getGeolocLabelMaxLength();

   /**
    * Like getIsComposingTimeout, this is a long, and it shares the Stub's longResult variable.
    */
   long getGeolocExpirationTime();

   /**
    * Group chat support is reported independently of the participant limits; nothing in this file
    * combines them.
    */
   boolean isGroupChatSupported();

   /**
    * This getter and the three after it return ints that share intResult in the Stub.
    */
   int getStandaloneChatMaxSize();

   int getExtGroupChatClosedMaxParticipants();

   /**
    * Travels as a raw int; neither side checks its range.
    */
   int getIr94VideoAuth();

   int getGeolocPushAuth();

    /**
     * Service-side base class; subclasses supply the seventeen operations, and onTransact maps
     * codes 1 to 17 onto them.
     */
    public abstract static class Stub extends Binder implements IChatServiceConfiguration {
       /**
        * Codes follow the declaration order above; Proxy and Stub share these constants, so
        * neither side should use a literal number.
        */
       static final int TRANSACTION_isChatWarnSf = 1;
       static final int TRANSACTION_getGroupChatMaxParticipants = 2;
       static final int TRANSACTION_getGroupChatMinParticipants = 3;
       static final int TRANSACTION_getOneToOneChatMessageMaxLength = 4;
       static final int TRANSACTION_getGroupChatMessageMaxLength = 5;
       static final int TRANSACTION_getGroupChatSubjectMaxLength = 6;
       static final int TRANSACTION_isSmsFallback = 7;
       static final int TRANSACTION_isRespondToDisplayReportsEnabled = 8;
       static final int TRANSACTION_setRespondToDisplayReports = 9;
       static final int TRANSACTION_getIsComposingTimeout = 10;
       static final int TRANSACTION_getGeolocLabelMaxLength = 11;
       static final int TRANSACTION_getGeolocExpirationTime = 12;
       static final int TRANSACTION_isGroupChatSupported = 13;
       static final int TRANSACTION_getStandaloneChatMaxSize = 14;
       static final int TRANSACTION_getExtGroupChatClosedMaxParticipants = 15;
       static final int TRANSACTION_getIr94VideoAuth = 16;
       static final int TRANSACTION_getGeolocPushAuth = 17;

       public Stub() {
          // Registers this object under the descriptor so asInterface can return it without a
          // Proxy in the same process.
          this.attachInterface(this, "com.garvivan.services.rcs.chat.IChatServiceConfiguration");
       }

       /**
        * Used by IChatService's Proxy on the binder from getConfigurationIntf: null gives null, a
        * local Stub is returned directly, and anything else is wrapped in a new Proxy.
        */
       public static IChatServiceConfiguration asInterface(IBinder obj) {
          if(obj == null) {
             return null;
          } else {
             // queryLocalInterface returns this process's Stub when it was attached under the same
             // descriptor, so in-process callers skip parceling entirely.
             IInterface iin = obj.queryLocalInterface("com.garvivan.services.rcs.chat.IChatServiceConfiguration");
             return iin != null && iin instanceof IChatServiceConfiguration?(IChatServiceConfiguration)iin:new IChatServiceConfiguration.Stub.Proxy(obj);
          }
       }

       @Override
       public IBinder asBinder() {
          // The Stub is its own Binder, so when an implementation is returned through
          // IChatService's writeStrongInterface, this object is what gets sent.
          return this;
       }

       @Override
       public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
          // Each code from 1 to 17 is in the user range and so needs the token first; a mismatch
          // throws SecurityException before the getter or setter runs.
          if(code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
             data.enforceInterface("com.garvivan.services.rcs.chat.IChatServiceConfiguration");
          }

          // Declared once before the switch and reused by both long cases, each of which assigns
          // it before writing.
          long longResult;
          switch(code) {
          case TRANSACTION_isChatWarnSf:
             // Every getter case follows the same three steps: call the implementation, write the
             // no-exception header, then write the value; the header must come first because the
             // Proxy reads it first.
             boolean chatWarnSf = this.isChatWarnSf();
             reply.writeNoException();
             reply.writeBoolean(chatWarnSf);
             return true;
          case TRANSACTION_getGroupChatMaxParticipants:
             int groupChatMaxParticipants = this.getGroupChatMaxParticipants();
             reply.writeNoException();
             reply.writeInt(groupChatMaxParticipants);
             return true;
          case TRANSACTION_getGroupChatMinParticipants:
             int groupChatMinParticipants = this.getGroupChatMinParticipants();
             reply.writeNoException();
             reply.writeInt(groupChatMinParticipants);
             return true;
          case TRANSACTION_getOneToOneChatMessageMaxLength:
             int oneToOneChatMessageMaxLength = this.getOneToOneChatMessageMaxLength();
             reply.writeNoException();
             reply.writeInt(oneToOneChatMessageMaxLength);
             return true;
          case TRANSACTION_getGroupChatMessageMaxLength:
             int groupChatMessageMaxLength = this.getGroupChatMessageMaxLength();
             reply.writeNoException();
             reply.writeInt(groupChatMessageMaxLength);
             return true;
          case TRANSACTION_getGroupChatSubjectMaxLength:
             int groupChatSubjectMaxLength = this.getGroupChatSubjectMaxLength();
             reply.writeNoException();
             reply.writeInt(groupChatSubjectMaxLength);
             return true;
          case TRANSACTION_isSmsFallback:
             // Booleans are written with writeBoolean and must be read with readBoolean on the
             // Proxy.
             boolean smsFallback = this.isSmsFallback();
             reply.writeNoException();
             reply.writeBoolean(smsFallback);
             return true;
          case TRANSACTION_isRespondToDisplayReportsEnabled:
             boolean respondToDisplayReportsEnabled = this.isRespondToDisplayReportsEnabled();
             reply.writeNoException();
             reply.writeBoolean(respondToDisplayReportsEnabled);
             return true;
          case TRANSACTION_setRespondToDisplayReports:
             // The setter's one argument, read with readBoolean to match the Proxy's writeBoolean.
             boolean activated = data.readBoolean();
             this.setRespondToDisplayReports(activated);
             // Only the header goes back; the Proxy's readException consumes it and returns
             // nothing.
             reply.writeNoException();
             return true;
          case TRANSACTION_getIsComposingTimeout:
             // writeLong keeps all 64 bits; a value such as 3000000000 fits here but would not fit
             // in an int.
             longResult = this.getIsComposingTimeout();
             reply.writeNoException();
             reply.writeLong(longResult);
             return true;
          case TRANSACTION_getGeolocLabelMaxLength:
             int geolocLabelMaxLength = this.getGeolocLabelMaxLength();
             reply.writeNoException();
             reply.writeInt(geolocLabelMaxLength);
             return true;
          case TRANSACTION_getGeolocExpirationTime:
             longResult = this.getGeolocExpirationTime();
             reply.writeNoException();
             reply.writeLong(longResult);
             return true;
          case TRANSACTION_isGroupChatSupported:
             boolean groupChatSupported = this.isGroupChatSupported();
             reply.writeNoException();
             reply.writeBoolean(groupChatSupported);
             return true;
          case TRANSACTION_getStandaloneChatMaxSize:
             // Declared inside this case yet in scope for the three cases after it, since the
             // switch body is one block; each case assigns it before use.
             int intResult;
             intResult = this.getStandaloneChatMaxSize();
             reply.writeNoException();
             reply.writeInt(intResult);
             return true;
          case TRANSACTION_getExtGroupChatClosedMaxParticipants:
             // The int cases after getStandaloneChatMaxSize write intResult, assigned fresh each
             // time.
             intResult = this.getExtGroupChatClosedMaxParticipants();
             reply.writeNoException();
             reply.writeInt(intResult);
             return true;
          case TRANSACTION_getIr94VideoAuth:
             intResult = this.getIr94VideoAuth();
             reply.writeNoException();
             reply.writeInt(intResult);
             return true;
          case TRANSACTION_getGeolocPushAuth:
             intResult = this.getGeolocPushAuth();
             reply.writeNoException();
             reply.writeInt(intResult);
             return true;
          default:
             // Codes above 17 and framework codes go to Binder.onTransact.
             return super.onTransact(code, data, reply, flags);
          }
       }

        /**
         * Client-side implementation; every method writes the token, makes one blocking transact
         * under its code, and reads the header, then the value if there is one.
         */
        final static class Proxy implements IChatServiceConfiguration {
           /**
            * Remote binder, set once in the constructor.
            */
           private IBinder mRemote;

           Proxy(IBinder remote) {
              this.mRemote = remote;
           }

           @Override
           public IBinder asBinder() {
              // Returns the remote binder, so passing this Proxy on forwards the service's binder
              // itself.
              return this.mRemote;
           }

            @Override
            public boolean isChatWarnSf() {
                // Pooled parcels; finally returns both on every path, including a RemoteException
                // from transact.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.chat.IChatServiceConfiguration");
                    // With flags 0, the thread blocks until the service has written the reply.
                    mRemote.transact(Stub.TRANSACTION_isChatWarnSf, data, reply, 0);
                    // Rethrows an exception the service reported in place of the no-exception
                    // header, before any value is read.
                    reply.readException();
                    return reply.readBoolean();
                } catch (RemoteException e) {
                    // The interface declares no checked exceptions, so a transport failure is
                    // rethrown unchecked with the RemoteException as its cause.
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getGroupChatMaxParticipants() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.chat.IChatServiceConfiguration");
                    // Each getter sends only the token; the code alone selects the value.
                    mRemote.transact(Stub.TRANSACTION_getGroupChatMaxParticipants, data, reply, 0);
                    reply.readException();
                    // readInt mirrors the Stub's writeInt for this limit.
                    return reply.readInt();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getGroupChatMinParticipants() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.chat.IChatServiceConfiguration");
                    mRemote.transact(Stub.TRANSACTION_getGroupChatMinParticipants, data, reply, 0);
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
            public int getOneToOneChatMessageMaxLength() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.chat.IChatServiceConfiguration");
                    mRemote.transact(Stub.TRANSACTION_getOneToOneChatMessageMaxLength, data, reply, 0);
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
            public int getGroupChatMessageMaxLength() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.chat.IChatServiceConfiguration");
                    mRemote.transact(Stub.TRANSACTION_getGroupChatMessageMaxLength, data, reply, 0);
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
            public int getGroupChatSubjectMaxLength() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // Follows the same int pattern as the other length limits.
                    data.writeInterfaceToken("com.garvivan.services.rcs.chat.IChatServiceConfiguration");
                    mRemote.transact(Stub.TRANSACTION_getGroupChatSubjectMaxLength, data, reply, 0);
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
            public boolean isSmsFallback() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.chat.IChatServiceConfiguration");
                    // readBoolean mirrors the Stub's writeBoolean.
                    mRemote.transact(Stub.TRANSACTION_isSmsFallback, data, reply, 0);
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
            public boolean isRespondToDisplayReportsEnabled() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.chat.IChatServiceConfiguration");
                    mRemote.transact(Stub.TRANSACTION_isRespondToDisplayReportsEnabled, data, reply, 0);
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
            public void setRespondToDisplayReports(boolean activated) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.chat.IChatServiceConfiguration");
                    // The boolean is the only thing written after the token, matching the Stub's
                    // single readBoolean.
                    data.writeBoolean(activated);
                    mRemote.transact(Stub.TRANSACTION_setRespondToDisplayReports, data, reply, 0);
                    // No value follows; this only surfaces an exception the service reported for
                    // the change.
                    reply.readException();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long getIsComposingTimeout() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.chat.IChatServiceConfiguration");
                    mRemote.transact(Stub.TRANSACTION_getIsComposingTimeout, data, reply, 0);
                    reply.readException();
                    // readLong mirrors the Stub's writeLong; reading an int here would take half
                    // the value and leave the rest unread.
                    return reply.readLong();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getGeolocLabelMaxLength() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.chat.IChatServiceConfiguration");
                    mRemote.transact(Stub.TRANSACTION_getGeolocLabelMaxLength, data, reply, 0);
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
            public long getGeolocExpirationTime() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.chat.IChatServiceConfiguration");
                    mRemote.transact(Stub.TRANSACTION_getGeolocExpirationTime, data, reply, 0);
                    reply.readException();
                    // Also a long, read the same way as the composing timeout.
                    return reply.readLong();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isGroupChatSupported() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.chat.IChatServiceConfiguration");
                    mRemote.transact(Stub.TRANSACTION_isGroupChatSupported, data, reply, 0);
                    reply.readException();
                    // A boolean read back after the header, like the other flags.
                    return reply.readBoolean();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getStandaloneChatMaxSize() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.chat.IChatServiceConfiguration");
                    mRemote.transact(Stub.TRANSACTION_getStandaloneChatMaxSize, data, reply, 0);
                    reply.readException();
                    // An int, like the other size and count limits.
                    return reply.readInt();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getExtGroupChatClosedMaxParticipants() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.chat.IChatServiceConfiguration");
                    mRemote.transact(Stub.TRANSACTION_getExtGroupChatClosedMaxParticipants, data, reply, 0);
                    reply.readException();
                    // readInt mirrors writeInt in the Stub.
                    return reply.readInt();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getIr94VideoAuth() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.chat.IChatServiceConfiguration");
                    mRemote.transact(Stub.TRANSACTION_getIr94VideoAuth, data, reply, 0);
                    reply.readException();
                    // Read as a raw int with no range check on either side.
                    return reply.readInt();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getGeolocPushAuth() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.chat.IChatServiceConfiguration");
                    mRemote.transact(Stub.TRANSACTION_getGeolocPushAuth, data, reply, 0);
                    reply.readException();
                    // This is the last code, 17; a new operation appended after it would take 18
                    // without changing any existing code.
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
