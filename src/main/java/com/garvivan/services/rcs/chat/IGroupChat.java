/*
 * Carries group chat calls between a client and the chat service over Binder, as thirty-two
 * numbered transactions. asInterface gives callers in the service's process the Stub
 * implementation itself and wraps any other binder in a Proxy. Each Proxy method writes the
 * interface token and its arguments into a Parcel, makes one synchronous transact call, and reads
 * back an exception header and then the result. Stub.onTransact undoes that on the service side,
 * calling the abstract method and writing the reply in the same order. Sent messages come back as
 * IChatMessage binders, while contacts, locations and icon Uris travel as parcelled values.
 */
package com.garvivan.services.rcs.chat;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import com.garvivan.services.rcs.Geoloc;
import com.garvivan.services.rcs.contact.ContactId;
import java.util.List;

/**
 * Group chat. Participant and composer lists hold ContactId.
 */
public interface IGroupChat extends IInterface {
    /**
     * Crosses as a 64-bit value through writeLong on the service and readLong in the Proxy;
     * swapping either for an int call would read half the value and shift every read after it.
     */
    long getTimestamp();

    String getChatId();

    /**
     * Sent with writeString, so a null subject from the service comes back to the client as null.
     */
    String getSubject();

    /**
     * Rebuilt in the Proxy with ContactId.CREATOR, so the service must return ContactId elements;
     * a list of two arrives as a new two-element ArrayList, and a null list as null.
     */
    List getParticipants();

    /**
     * Sent as a length followed by the values, so a null array travels as length -1 and comes back
     * null, and an empty array comes back empty.
     */
    int[] getParticipantStatus();

    int getDirection();

    /**
     * Can be null: the reply then carries a 0 marker in place of the contact, which
     * readTypedObject turns back into null.
     */
    ContactId getRemoteContact();

    /**
     * Like getDirection and both reason codes, passed as a plain int with no range check on either
     * side, so whatever int the service returns reaches the client unchanged.
     */
    int getState();

    int getReasonCode();

    int getReasonCodeExt();

    /**
     * Sends only the token and gets back only the exception header, so its sole visible outcome in
     * the client is whether it throws.
     */
    void openChat();

    boolean isAllowedToSendMessage();

    /**
     * A null text is carried as null; the reply holds a binder for the new message rather than its
     * content, and the client reaches it through IChatMessage.Stub.asInterface.
     */
    IChatMessage sendMessage(String text);

    /**
     * The location is parcelled behind a presence marker, so null is allowed on the wire and is
     * rebuilt as null by Geoloc.CREATOR in the service.
     */
    IChatMessage sendGeoMessage(Geoloc geoloc);

    /**
     * Sent as an int, 1 for true and 0 for false; the call returns nothing but the exception
     * header.
     */
    void setComposingStatus(boolean status);

    boolean isAllowedToInviteParticipants();

    /**
     * Carries one contact, null allowed, ahead of a boolean reply; isAllowedToInviteParticipants
     * sends no argument at all.
     */
    boolean isAllowedToInviteParticipant(ContactId contact);

    /**
     * Elements must be ContactId, since the service reads them back with ContactId.CREATOR; for
     * two contacts the data parcel holds the token, the count 2, then a 1 marker and the fields of
     * each contact.
     */
    void inviteParticipants(List contacts);

    /**
     * Same list form as inviteParticipants: null goes as count -1 and reaches the service as null,
     * and an empty list arrives as an empty ArrayList.
     */
    void removeParticipants(List contacts);

    int getMaxParticipants();

    boolean isAllowedToLeave();

    /**
     * Takes no argument; leaveWithAdmin is the separate transaction that also carries a contact.
     */
    void leave();

    /**
     * The mode, and its reading back through isRespondToDisplayReportsEnabled, both cross as the
     * ints 1 or 0.
     */
    void setRespondToDisplayReports(boolean mode);

    boolean isRespondToDisplayReportsEnabled();

    boolean isOpenGroupChat();

    boolean isAdmin();

    /**
     * Read back with ContactId.CREATOR like getParticipants, so it arrives in the client as a new
     * ArrayList, apart from any list the service holds.
     */
    List getComposers();

    /**
     * The new admin is sent as a typed object, so null is carried on the wire as a 0 marker and
     * reaches the service as null.
     */
    void leaveWithAdmin(ContactId newAdmin);

    String getIcon();

    /**
     * The Uri is parcelled and rebuilt with Uri.CREATOR on the service side; getIcon, in contrast,
     * returns a String, not a Uri.
     */
    boolean updateGroupChatIcon(Uri icon);

    /**
     * Returns the service's boolean answer; a null subject is carried as null.
     */
    boolean updateGroupChatSubject(String subject);

    /**
     * Same wire form as leaveWithAdmin: the token, one typed ContactId, and a reply with only the
     * exception header.
     */
    void changeAdmin(ContactId newAdmin);

    /**
     * Service side of IGroupChat: each code is read in the order the Proxy writes it.
     */
    public abstract static class Stub extends Binder implements IGroupChat {
        /**
         * Written first into every request and checked by enforceInterface before any argument is
         * read; attachInterface also files this object under it for queryLocalInterface, so both
         * processes must hold the same string.
         */
        private static final String DESCRIPTOR = "com.garvivan.services.rcs.chat.IGroupChat";

        /**
         * The wire contract with clients: both sides use the same code for each method.
         */
        static final int TRANSACTION_getTimestamp = 1;
        static final int TRANSACTION_getChatId = 2;
        static final int TRANSACTION_getSubject = 3;
        static final int TRANSACTION_getParticipants = 4;
        static final int TRANSACTION_getParticipantStatus = 5;
        static final int TRANSACTION_getDirection = 6;
        static final int TRANSACTION_getRemoteContact = 7;
        static final int TRANSACTION_getState = 8;
        static final int TRANSACTION_getReasonCode = 9;
        static final int TRANSACTION_getReasonCodeExt = 10;
        static final int TRANSACTION_openChat = 11;
        static final int TRANSACTION_isAllowedToSendMessage = 12;
        static final int TRANSACTION_sendMessage = 13;
        static final int TRANSACTION_sendGeoMessage = 14;
        static final int TRANSACTION_setComposingStatus = 15;
        static final int TRANSACTION_isAllowedToInviteParticipants = 16;
        static final int TRANSACTION_isAllowedToInviteParticipant = 17;
        static final int TRANSACTION_inviteParticipants = 18;
        static final int TRANSACTION_removeParticipants = 19;
        static final int TRANSACTION_getMaxParticipants = 20;
        static final int TRANSACTION_isAllowedToLeave = 21;
        static final int TRANSACTION_leave = 22;
        static final int TRANSACTION_setRespondToDisplayReports = 23;
        static final int TRANSACTION_isRespondToDisplayReportsEnabled = 24;
        static final int TRANSACTION_isOpenGroupChat = 25;
        static final int TRANSACTION_isAdmin = 26;
        static final int TRANSACTION_getComposers = 27;
        static final int TRANSACTION_leaveWithAdmin = 28;
        static final int TRANSACTION_getIcon = 29;
        static final int TRANSACTION_updateGroupChatIcon = 30;
        static final int TRANSACTION_updateGroupChatSubject = 31;
        /**
         * Codes run without gaps from 1 to 32, all within
         * FIRST_CALL_TRANSACTION..LAST_CALL_TRANSACTION. A code changed on one side only would
         * send the call to another case, which reads arguments laid out for a different method.
         */
        static final int TRANSACTION_changeAdmin = 32;

        public Stub() {
            // After this, queryLocalInterface on this object returns it, which is how asInterface
            // avoids a Proxy in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. An object of this process is returned as is; any other
         * binder is wrapped in a proxy.
         */
        public static IGroupChat asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A local match means calls run directly on the Stub implementation with no Parcel, so
            // arguments are passed as the same objects rather than parcelled.
            if (iin != null && iin instanceof IGroupChat) {
                return (IGroupChat) iin;
            }
            // Each call builds a new Proxy around the binder; the Proxy holds nothing but that
            // binder, so several of them for one binder behave alike.
            return new IGroupChat.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Framework codes above LAST_CALL_TRANSACTION, such as interface and dump queries,
            // carry no interface token and pass straight to the default branch.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                // Consumes the token and throws SecurityException when it names a different
                // interface, leaving the parcel at the first argument.
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case TRANSACTION_getTimestamp: {
                    long _result = this.getTimestamp();
                    // The header precedes the result because the Proxy reads them in that order.
                    // When the implementation throws, this is skipped and the framework writes the
                    // exception into the reply, which the Proxy's readException rethrows.
                    reply.writeNoException();
                    reply.writeLong(_result);
                    return true;
                }
                case TRANSACTION_getChatId: {
                    String _result = this.getChatId();
                    reply.writeNoException();
                    // A null id is written as length -1 and read back as null by the Proxy's
                    // readString.
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getSubject: {
                    String _result = this.getSubject();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getParticipants: {
                    List _result = this.getParticipants();
                    reply.writeNoException();
                    // Writes the count and then each element behind a 0 or 1 marker; a null list
                    // is written as count -1.
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_getParticipantStatus: {
                    int[] _result = this.getParticipantStatus();
                    reply.writeNoException();
                    // A null array goes out as length -1, which createIntArray in the Proxy turns
                    // back into null.
                    reply.writeIntArray(_result);
                    return true;
                }
                case TRANSACTION_getDirection: {
                    int _result = this.getDirection();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getRemoteContact: {
                    ContactId _result = this.getRemoteContact();
                    reply.writeNoException();
                    // Marks the contact as a return value for its writeToParcel; the Proxy's own
                    // argument writes pass 0 instead.
                    reply.writeTypedObject(_result, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getState: {
                    int _result = this.getState();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getReasonCode: {
                    int _result = this.getReasonCode();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getReasonCodeExt: {
                    int _result = this.getReasonCodeExt();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_openChat: {
                    this.openChat();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isAllowedToSendMessage: {
                    boolean _result = this.isAllowedToSendMessage();
                    reply.writeNoException();
                    reply.writeBoolean(_result);
                    return true;
                }
                case TRANSACTION_sendMessage: {
                    // Read at the same position the Proxy's writeString filled, right after the
                    // token.
                    String text = data.readString();
                    IChatMessage _result = this.sendMessage(text);
                    reply.writeNoException();
                    // The new message object stays in the service process; the client receives a
                    // reference to it, and a null result is sent as a null binder.
                    reply.writeStrongInterface(_result);
                    return true;
                }
                case TRANSACTION_sendGeoMessage: {
                    // Reads the presence marker first, giving null for 0 and otherwise a Geoloc
                    // built by its CREATOR.
                    Geoloc geoloc = data.readTypedObject(Geoloc.CREATOR);
                    IChatMessage _result = this.sendGeoMessage(geoloc);
                    reply.writeNoException();
                    reply.writeStrongInterface(_result);
                    return true;
                }
                case TRANSACTION_setComposingStatus: {
                    // readBoolean treats any nonzero int as true.
                    boolean status = data.readBoolean();
                    this.setComposingStatus(status);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isAllowedToInviteParticipants: {
                    boolean _result = this.isAllowedToInviteParticipants();
                    reply.writeNoException();
                    reply.writeBoolean(_result);
                    return true;
                }
                case TRANSACTION_isAllowedToInviteParticipant: {
                    // The contact may be null here if the Proxy was given null.
                    ContactId contact = data.readTypedObject(ContactId.CREATOR);
                    boolean _result = this.isAllowedToInviteParticipant(contact);
                    reply.writeNoException();
                    reply.writeBoolean(_result);
                    return true;
                }
                case TRANSACTION_inviteParticipants: {
                    // Returns null for count -1 and an empty ArrayList for 0, so the
                    // implementation may receive a null list.
                    List contacts = data.createTypedArrayList(ContactId.CREATOR);
                    this.inviteParticipants(contacts);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeParticipants: {
                    List contacts = data.createTypedArrayList(ContactId.CREATOR);
                    this.removeParticipants(contacts);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getMaxParticipants: {
                    int _result = this.getMaxParticipants();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_isAllowedToLeave: {
                    boolean _result = this.isAllowedToLeave();
                    reply.writeNoException();
                    reply.writeBoolean(_result);
                    return true;
                }
                case TRANSACTION_leave: {
                    this.leave();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setRespondToDisplayReports: {
                    // The boolean is the only argument; the reply carries no value after the
                    // exception header.
                    boolean mode = data.readBoolean();
                    this.setRespondToDisplayReports(mode);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isRespondToDisplayReportsEnabled: {
                    boolean _result = this.isRespondToDisplayReportsEnabled();
                    reply.writeNoException();
                    reply.writeBoolean(_result);
                    return true;
                }
                case TRANSACTION_isOpenGroupChat: {
                    boolean _result = this.isOpenGroupChat();
                    reply.writeNoException();
                    reply.writeBoolean(_result);
                    return true;
                }
                case TRANSACTION_isAdmin: {
                    boolean _result = this.isAdmin();
                    reply.writeNoException();
                    reply.writeBoolean(_result);
                    return true;
                }
                case TRANSACTION_getComposers: {
                    List _result = this.getComposers();
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_leaveWithAdmin: {
                    // Null when the Proxy sent a 0 marker for a null admin.
                    ContactId newAdmin = data.readTypedObject(ContactId.CREATOR);
                    this.leaveWithAdmin(newAdmin);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getIcon: {
                    String _result = this.getIcon();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_updateGroupChatIcon: {
                    // The icon is rebuilt through Uri.CREATOR, or null when the Proxy sent a 0
                    // marker.
                    Uri icon = data.readTypedObject(Uri.CREATOR);
                    boolean _result = this.updateGroupChatIcon(icon);
                    reply.writeNoException();
                    reply.writeBoolean(_result);
                    return true;
                }
                case TRANSACTION_updateGroupChatSubject: {
                    // The subject string follows the token directly, with no presence marker of
                    // its own beyond the length -1 that writeString uses for null.
                    String subject = data.readString();
                    boolean _result = this.updateGroupChatSubject(subject);
                    reply.writeNoException();
                    reply.writeBoolean(_result);
                    return true;
                }
                case TRANSACTION_changeAdmin: {
                    ContactId newAdmin = data.readTypedObject(ContactId.CREATOR);
                    this.changeAdmin(newAdmin);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Unknown codes fall to Binder.onTransact, which answers framework requests
                    // and returns false for anything else.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side: writes the arguments, sends the code and reads the result or the
         * exception that the service wrote.
         */
        static final class Proxy implements IGroupChat {
            /**
             * The binder of the remote Stub; asBinder returns it, so passing this proxy to another
             * call sends that same binder.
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
            public long getTimestamp() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make this a blocking two-way call: the thread waits here until the
                    // service has run getTimestamp and filled the reply.
                    mRemote.transact(Stub.TRANSACTION_getTimestamp, data, reply, 0);
                    // Rethrows any exception the service wrote, so the long is read only after a
                    // no-exception header.
                    reply.readException();
                    // Evaluated before the finally block runs, so the value is read out while the
                    // reply is still valid.
                    return reply.readLong();
                } catch (RemoteException e) {
                    // The interface methods throw no checked exceptions, so a transport failure
                    // such as a dead service process is turned into an unchecked RuntimeException
                    // carrying the RemoteException.
                    throw new RuntimeException(e);
                } finally {
                    // Both parcels came from the pool through obtain and go back here whether the
                    // call returned or threw; they must not be touched after recycling.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getChatId() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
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
            public String getSubject() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getSubject, data, reply, 0);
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
            public List getParticipants() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getParticipants, data, reply, 0);
                    reply.readException();
                    // Reads the count, then one marker and ContactId per element, in the order the
                    // service's writeTypedList wrote them.
                    return reply.createTypedArrayList(ContactId.CREATOR);
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int[] getParticipantStatus() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getParticipantStatus, data, reply, 0);
                    reply.readException();
                    // Gives null when the service sent a null array.
                    return reply.createIntArray();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getDirection() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getDirection, data, reply, 0);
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
            public ContactId getRemoteContact() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getRemoteContact, data, reply, 0);
                    reply.readException();
                    // Reads the marker the service wrote before the contact and gives null for 0.
                    return reply.readTypedObject(ContactId.CREATOR);
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getState() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getState, data, reply, 0);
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
            public int getReasonCode() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getReasonCode, data, reply, 0);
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
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getReasonCodeExt, data, reply, 0);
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
            public void openChat() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_openChat, data, reply, 0);
                    // Nothing follows the header, so this call only surfaces an exception the
                    // service wrote.
                    reply.readException();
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
                    data.writeString(text);
                    mRemote.transact(Stub.TRANSACTION_sendMessage, data, reply, 0);
                    reply.readException();
                    // The message is reached through the binder the service returned, turned into
                    // an IChatMessage by its Stub.asInterface.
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
                    // A 0 marker stands in for a null location; a 1 marker precedes its fields.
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
                    // Written as the int 1 or 0.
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
            public boolean isAllowedToInviteParticipants() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isAllowedToInviteParticipants, data, reply, 0);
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
            public boolean isAllowedToInviteParticipant(ContactId contact) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Null is sent as a 0 marker, as in every typed-object argument here.
                    data.writeTypedObject(contact, 0);
                    mRemote.transact(Stub.TRANSACTION_isAllowedToInviteParticipant, data, reply, 0);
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
            public void inviteParticipants(List contacts) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // For an empty list only the count 0 follows the token.
                    data.writeTypedList(contacts);
                    mRemote.transact(Stub.TRANSACTION_inviteParticipants, data, reply, 0);
                    reply.readException();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void removeParticipants(List contacts) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The service rebuilds these with ContactId.CREATOR, so a Parcelable of
                    // another type would be misread there.
                    data.writeTypedList(contacts);
                    mRemote.transact(Stub.TRANSACTION_removeParticipants, data, reply, 0);
                    reply.readException();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getMaxParticipants() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getMaxParticipants, data, reply, 0);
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
            public boolean isAllowedToLeave() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isAllowedToLeave, data, reply, 0);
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
            public void leave() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_leave, data, reply, 0);
                    reply.readException();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setRespondToDisplayReports(boolean mode) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeBoolean(mode);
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
            public boolean isOpenGroupChat() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isOpenGroupChat, data, reply, 0);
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
            public boolean isAdmin() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isAdmin, data, reply, 0);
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
            public List getComposers() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getComposers, data, reply, 0);
                    reply.readException();
                    // Gives a new list in the client process, read the same way as
                    // getParticipants.
                    return reply.createTypedArrayList(ContactId.CREATOR);
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void leaveWithAdmin(ContactId newAdmin) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null new admin travels as a 0 marker and arrives as null.
                    data.writeTypedObject(newAdmin, 0);
                    mRemote.transact(Stub.TRANSACTION_leaveWithAdmin, data, reply, 0);
                    reply.readException();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getIcon() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getIcon, data, reply, 0);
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
            public boolean updateGroupChatIcon(Uri icon) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Uri is Parcelable, so it is written with the same presence marker as
                    // ContactId and Geoloc.
                    data.writeTypedObject(icon, 0);
                    mRemote.transact(Stub.TRANSACTION_updateGroupChatIcon, data, reply, 0);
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
            public boolean updateGroupChatSubject(String subject) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null subject is written as length -1 and read back as null by the service.
                    data.writeString(subject);
                    mRemote.transact(Stub.TRANSACTION_updateGroupChatSubject, data, reply, 0);
                    reply.readException();
                    // The boolean the service wrote is read only after readException has found no
                    // exception.
                    return reply.readBoolean();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void changeAdmin(ContactId newAdmin) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Same layout the service's changeAdmin case reads: a marker, then the
                    // contact's fields.
                    data.writeTypedObject(newAdmin, 0);
                    mRemote.transact(Stub.TRANSACTION_changeAdmin, data, reply, 0);
                    reply.readException();
                } catch (RemoteException e) {
                    // A failed transact ends here as a RuntimeException, so callers of changeAdmin
                    // need no throws clause for RemoteException.
                    throw new RuntimeException(e);
                } finally {
                    // Recycled here on both paths, so no parcel from this call outlives it.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
