/*
 * Lets a one-to-one chat be used across processes through Binder. A client calls the Proxy, which
 * packs each argument into a Parcel, sends it under a fixed numeric code and unpacks the reply.
 * The Stub on the service side reads the same code, unpacks the arguments in the same order and
 * calls the real implementation. The descriptor string, the codes and the read and write order of
 * each method make up the shared contract, so changing any of them on only one side sends calls to
 * the wrong method or misreads their arguments. Remote failures reach callers as unchecked
 * exceptions.
 */
package com.garvivan.services.rcs.chat;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import com.garvivan.services.rcs.Geoloc;
import com.garvivan.services.rcs.contact.ContactId;

/**
 * One-to-one chat with a contact.
 */
public interface IOneToOneChat extends IInterface {
    void openChat();

    ContactId getRemoteContact();

    boolean isAllowedToSendMessage();

    IChatMessage sendMessage(String text);

    IChatMessage sendGeoMessage(Geoloc geoloc);

    void setComposingStatus(boolean status);

    void resendMessage(String msgId);

    void setRespondToDisplayReports(boolean enabled);

    boolean isRespondToDisplayReportsEnabled();

    boolean isComposing(ContactId contact);

    /**
     * Service side of IOneToOneChat: each code is read in the order the Proxy writes it.
     */
    public abstract static class Stub extends Binder implements IOneToOneChat {
        /**
         * Interface token that onTransact checks on every call and that queryLocalInterface looks
         * up. It must match the string the Proxy writes with writeInterfaceToken, or
         * enforceInterface throws a SecurityException and the call is rejected.
         */
        private static final String DESCRIPTOR = "com.garvivan.services.rcs.chat.IOneToOneChat";

        /**
         * The wire contract with clients: both sides use the same code for each method.
         */
        static final int TRANSACTION_openChat = 1;
        static final int TRANSACTION_getRemoteContact = 2;
        static final int TRANSACTION_isAllowedToSendMessage = 3;
        static final int TRANSACTION_sendMessage = 4;
        static final int TRANSACTION_sendGeoMessage = 5;
        static final int TRANSACTION_setComposingStatus = 6;
        static final int TRANSACTION_resendMessage = 7;
        static final int TRANSACTION_setRespondToDisplayReports = 8;
        static final int TRANSACTION_isRespondToDisplayReportsEnabled = 9;
        /**
         * A new method needs an unused code added here and used by both the Proxy and the switch
         * in onTransact. Codes must stay between FIRST_CALL_TRANSACTION (1) and
         * LAST_CALL_TRANSACTION, or the interface token is never checked for them.
         */
        static final int TRANSACTION_isComposing = 10;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface on this binder
            // returns it. That is what lets asInterface skip the Proxy for callers in the same
            // process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. An object of this process is returned as is; any other
         * binder is wrapped in a proxy.
         */
        public static IOneToOneChat asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // The instanceof check also sends any local object registered under this descriptor
            // that is not an IOneToOneChat down the Proxy path rather than casting it.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IOneToOneChat) {
                return (IOneToOneChat) iin;
            }
            return new IOneToOneChat.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes 1 through 16777215 are calls of this interface and carry the token the Proxy
            // wrote first. Codes outside that range are built-in system requests with no token, so
            // checking them would fail; they fall through to the default branch.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case TRANSACTION_openChat: {
                    this.openChat();
                    // writeNoException must come before any result, because the Proxy calls
                    // readException first and only then reads a value. A void method writes
                    // nothing after it.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getRemoteContact: {
                    ContactId _result = this.getRemoteContact();
                    reply.writeNoException();
                    // PARCELABLE_WRITE_RETURN_VALUE marks the object as a return value.
                    // writeTypedObject writes a presence marker before the object, so a null
                    // contact reaches the client as null through readTypedObject.
                    reply.writeTypedObject(_result, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_isAllowedToSendMessage: {
                    boolean _result = this.isAllowedToSendMessage();
                    reply.writeNoException();
                    reply.writeBoolean(_result);
                    return true;
                }
                case TRANSACTION_sendMessage: {
                    String text = data.readString();
                    IChatMessage _result = this.sendMessage(text);
                    reply.writeNoException();
                    // Puts the binder of the returned message object into the reply, or null if
                    // the implementation returned null. The client passes that binder to
                    // IChatMessage.Stub.asInterface to get an IChatMessage back.
                    reply.writeStrongInterface(_result);
                    return true;
                }
                case TRANSACTION_sendGeoMessage: {
                    // readTypedObject first reads the presence marker that writeTypedObject put
                    // down, so a null Geoloc sent by the client arrives here as null.
                    Geoloc geoloc = data.readTypedObject(Geoloc.CREATOR);
                    IChatMessage _result = this.sendGeoMessage(geoloc);
                    reply.writeNoException();
                    reply.writeStrongInterface(_result);
                    return true;
                }
                case TRANSACTION_setComposingStatus: {
                    boolean status = data.readBoolean();
                    this.setComposingStatus(status);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_resendMessage: {
                    String msgId = data.readString();
                    this.resendMessage(msgId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setRespondToDisplayReports: {
                    boolean enabled = data.readBoolean();
                    this.setRespondToDisplayReports(enabled);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isRespondToDisplayReportsEnabled: {
                    boolean _result = this.isRespondToDisplayReportsEnabled();
                    reply.writeNoException();
                    reply.writeBoolean(_result);
                    return true;
                }
                case TRANSACTION_isComposing: {
                    // Same marker-then-object read as the Geoloc case, so a null contact from the
                    // client is passed to isComposing as null.
                    ContactId contact = data.readTypedObject(ContactId.CREATOR);
                    boolean _result = this.isComposing(contact);
                    reply.writeNoException();
                    reply.writeBoolean(_result);
                    return true;
                }
                default:
                    // Unknown codes, and the system requests skipped above, go to
                    // Binder.onTransact. It answers the built-in transactions and returns false
                    // for anything else, telling the caller the code was not handled.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side: writes the arguments, sends the code and reads the result or the
         * exception that the service wrote.
         */
        static final class Proxy implements IOneToOneChat {
            /**
             * Binder of the service object. Each method sends exactly one transaction through it,
             * and asBinder returns it so the proxy can be passed on or compared by binder.
             */
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void openChat() {
                // Both parcels come from a shared pool and are recycled in the finally block
                // whatever the outcome, including a thrown exception.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must be the first thing in the parcel, because onTransact calls
                    // enforceInterface before it reads any argument.
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes this a blocking two-way call: the thread waits until the
                    // service has run openChat and filled the reply.
                    mRemote.transact(Stub.TRANSACTION_openChat, data, reply, 0);
                    // Rethrows an exception the service wrote into the reply in place of
                    // writeNoException. On success it consumes that header, so any later read
                    // starts at the result.
                    reply.readException();
                } catch (RemoteException e) {
                    // A dead or unreachable service surfaces as an unchecked RuntimeException
                    // wrapping the RemoteException. That is why the interface methods declare no
                    // checked exceptions.
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public ContactId getRemoteContact() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getRemoteContact, data, reply, 0);
                    reply.readException();
                    // Reads the presence marker first; a marker of 0 yields null, matching a null
                    // return on the service side.
                    return reply.readTypedObject(ContactId.CREATOR);
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isAllowedToSendMessage() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isAllowedToSendMessage, data, reply, 0);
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
            public IChatMessage sendMessage(String text) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null text is written as a null string and arrives in the service as null.
                    // It must be written after the token and before transact, matching the single
                    // readString in onTransact.
                    data.writeString(text);
                    mRemote.transact(Stub.TRANSACTION_sendMessage, data, reply, 0);
                    reply.readException();
                    return IChatMessage.Stub.asInterface(reply.readStrongBinder());
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IChatMessage sendGeoMessage(Geoloc geoloc) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 is the plain write flag here, unlike the return-value flag the
                    // service uses. writeTypedObject still puts a presence marker first, so a null
                    // geoloc can be sent.
                    data.writeTypedObject(geoloc, 0);
                    mRemote.transact(Stub.TRANSACTION_sendGeoMessage, data, reply, 0);
                    reply.readException();
                    return IChatMessage.Stub.asInterface(reply.readStrongBinder());
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setComposingStatus(boolean status) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The status flag is the only argument; the service reads it with readBoolean
                    // right after its enforceInterface check.
                    data.writeBoolean(status);
                    mRemote.transact(Stub.TRANSACTION_setComposingStatus, data, reply, 0);
                    reply.readException();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void resendMessage(String msgId) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(msgId);
                    mRemote.transact(Stub.TRANSACTION_resendMessage, data, reply, 0);
                    reply.readException();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setRespondToDisplayReports(boolean enabled) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeBoolean(enabled);
                    mRemote.transact(Stub.TRANSACTION_setRespondToDisplayReports, data, reply, 0);
                    reply.readException();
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
                    data.writeInterfaceToken(DESCRIPTOR);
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
            public boolean isComposing(ContactId contact) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The contact goes with a presence marker, matching the
                    // readTypedObject(ContactId.CREATOR) on the service side.
                    data.writeTypedObject(contact, 0);
                    mRemote.transact(Stub.TRANSACTION_isComposing, data, reply, 0);
                    reply.readException();
                    // The boolean travels as an int. It is read after readException because the
                    // service writes writeNoException first and writeBoolean second.
                    return reply.readBoolean();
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
