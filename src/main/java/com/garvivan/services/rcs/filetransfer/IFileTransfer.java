/*
 * Gives a remote handle on one file transfer, plus the Binder plumbing that carries each call
 * between processes. Stub.asInterface gives callers either the in-process Stub or a Proxy around a
 * remote binder. Each Proxy method writes the interface token, sends a fixed transaction code and
 * waits, then reads the exception header and the typed result from the reply. On the receiving
 * side, Stub.onTransact checks the token, switches on the same code, calls the abstract method a
 * subclass supplies, and writes a no-exception header followed by the value. The constants in Stub
 * are the only link between the two sides, so both must keep using the same numbers.
 */
package com.garvivan.services.rcs.filetransfer;

import android.os.Parcel;
import android.net.Uri;

import com.garvivan.services.rcs.contact.ContactId;
import android.os.Binder;
import android.os.RemoteException;
import lombok.SneakyThrows;

/**
 * File transfer interface
 */
public interface IFileTransfer extends android.os.IInterface {

    /**
     * Returns true if it is a group transfer, else returns false.
     * 
     * @return True or false
     */
    public boolean isGroupTransfer();

    /**
     * Returns the chat ID associated to the group file transfer.
     * 
     * @return Chat ID
     */
    public String getChatId();

    /**
     * Returns the file transfer ID
     * 
     * @return File transfer ID
     */
    public String getTransferId();

    /**
     * Returns the remote contact information
     * 
     * @return Remote contact
     */
    public ContactId getRemoteContact();

    /**
     * Returns the direction of the file transfer
     * 
     * @return Direction
     */
    public int getDirection();

    /**
     * Returns the content/URI of the file icon to be transfered
     * 
     * @return Content/URI of related fileicon
     */
    public Uri getFileIcon();

    /**
     * Returns the MIME type of the file icon
     * 
     * @return MimeType of related fileicon
     */
    public String getFileIconMimeType();

    /**
     * Returns the content/URI of the file to be transfered
     * 
     * @return Content/URI
     */
    public Uri getFile();

    /**
     * Returns the expiration time for the file delivery.
     *
     * @return Expiration time
     */
    public long getFileExpiration();

    /**
     * Returns the expiration time for the file icon delivery.
     *
     * @return Expiration time
     */
    public long getFileIconExpiration();

    /**
     * Indicates whether the file transfer delivery has expired.
     *
     * @return True if the file transfer delivery has expired
     */
    public boolean isExpiredDelivery();

    /**
     * Returns the MIME type of the file
     * 
     * @return MimeType
     */
    public String getMimeType();

    /**
     * Returns the filename of the file
     * 
     * @return Filename
     */
    public String getFileName();

    /**
     * Returns the size of the file
     * 
     * @return Size
     */
    public long getFileSize();

    /**
     * Returns the state of the file transfer
     * 
     * @return File transfer state
     */
    public int getState();

    /**
     * Accepts the file transfer invitation
     */
    public void acceptInvitation();

    /**
     * Rejects the file transfer invitation
     */
    public void rejectInvitation();

    /**
     * Aborts the file transfer
     */
    public void abortTransfer();

    /**
     * Return true if pausing of the transfer is allowed
     *
     * @return True if file transfer pause is allowed
     */
    public boolean isAllowedToPauseTransfer();

    /**
     * Pauses the file transfer
     */
    public void pauseTransfer();

    /**
     * Returns true when transfer can be resumed from its current state, else returns false.
     *
     * @return Boolean
     */
    public boolean canResumeTransfer();

    /**
     * Resumes the file transfer during the transfer process
     */
    public void resumeTransfer();

    /**
     * Returns true when the file transfer interface is allowed to be resent, else return false is
     * not allowed.
     * 
     * @return True if file transfer resending is allowed
     */
    public boolean isAllowedToResendTransfer();

    /**
     * Resends the file transfer in one-to-one messaging.
     */
    public void resendTransfer();

    /**
     * Resends the message by SMS fallback.
     */
    public void resendTransferBySMSFallback();

    /**
     * Returns the date when file transfer was inititiated
     * 
     * @return timestamp
     */
    public long getTimestamp();

    /**
     * Returns the date when file transfer was sent
     *
     * @return Timestamp
     */
    public long getTimestampSent();

    /**
     * Returns the date when the file transfer was delivered.
     *
     * @return Timestamp
     */
    public long getTimestampDelivered();

    /**
     * Returns the date when the file transfer was displayed.
     *
     * @return Timestamp
     */
    public long getTimestampDisplayed();
    
    /**
     * Indicates whether the file transfer has been read
     *
     * @return True if the file transfer has been read
     */
    public boolean isRead();
    
    /**
     * Sends the display report of the file transfer
     */
    public void sendDisplayReport();
    
    /**
     * Returns the reason code when a message is failed to send or failed to delivered
     * 
     * @return Reason code
     */
    public int getReasonCodeExt();   
    
    /**
     * Returns the reason code when the file transfer fails or stopped
     *
     * @return Reason code
     */
    public int getReasonCode();

    /**
     * Binder Stub
     *
     */
    public abstract static class Stub extends Binder implements IFileTransfer {
        /**
         * Transaction codes shared by Proxy and onTransact. The values run from 1 to 33 with each
         * used once, all at or above FIRST_CALL_TRANSACTION (1), so every call has its interface
         * token enforced. They are case labels of one switch, so two equal values would fail to
         * compile. Changing a number silently reroutes any peer still built with the old one,
         * either to another method or to the default branch.
         */
        static final int TRANSACTION_abortTransfer = 19;
        static final int TRANSACTION_acceptInvitation = 17;
        static final int TRANSACTION_canResumeTransfer = 22;
        static final int TRANSACTION_getChatId = 2;
        static final int TRANSACTION_getDirection = 5;
        static final int TRANSACTION_getFile = 8;
        static final int TRANSACTION_getFileExpiration = 9;
        static final int TRANSACTION_getFileIcon = 6;
        static final int TRANSACTION_getFileIconExpiration = 10;
        static final int TRANSACTION_getFileIconMimeType = 7;
        static final int TRANSACTION_getFileName = 13;
        static final int TRANSACTION_getFileSize = 14;
        static final int TRANSACTION_getMimeType = 12;
        static final int TRANSACTION_getReasonCode = 16;
        /**
         * getReasonCodeExt holds the top code, 33, although it is declared before getReasonCode at
         * 16; dispatch depends only on the values, not on declaration order.
         */
        static final int TRANSACTION_getReasonCodeExt = 33;
        static final int TRANSACTION_getRemoteContact = 4;
        static final int TRANSACTION_getState = 15;
        static final int TRANSACTION_getTimestamp = 27;
        static final int TRANSACTION_getTimestampDelivered = 29;
        static final int TRANSACTION_getTimestampDisplayed = 30;
        static final int TRANSACTION_getTimestampSent = 28;
        static final int TRANSACTION_getTransferId = 3;
        static final int TRANSACTION_isAllowedToPauseTransfer = 20;
        static final int TRANSACTION_isAllowedToResendTransfer = 24;
        static final int TRANSACTION_isExpiredDelivery = 11;
        static final int TRANSACTION_isGroupTransfer = 1;
        static final int TRANSACTION_isRead = 31;
        static final int TRANSACTION_pauseTransfer = 21;
        static final int TRANSACTION_rejectInvitation = 18;
        static final int TRANSACTION_resendTransfer = 25;
        static final int TRANSACTION_resendTransferBySMSFallback = 26;
        static final int TRANSACTION_resumeTransfer = 23;
        static final int TRANSACTION_sendDisplayReport = 32;

        public Stub()
        {
            // attachInterface stores this object with the descriptor, which is what lets
            // asInterface hand it straight back to callers in the same process.
            attachInterface(this, "com.garvivan.services.rcs.filetransfer.IFileTransfer");
        }

        /**
         * Returns null for a null binder. A local object registered under the descriptor is
         * returned itself, so calls on it run directly with no parceling. Any other binder is
         * wrapped in a new Proxy each time, so two lookups of one remote binder yield two distinct
         * wrappers sharing the same mRemote.
         */
        public static IFileTransfer asInterface(android.os.IBinder obj)
        {
            if (obj == null) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface("com.garvivan.services.rcs.filetransfer.IFileTransfer");
            // instanceof is already false for null, so the explicit null test adds no extra case.
            if (iin != null && iin instanceof IFileTransfer) {
                return (IFileTransfer) iin;
            }
            return new IFileTransfer.Stub.Proxy(obj);
        }

        /*
         * (non-Javadoc)
         * @see android.os.Binder#onTransact(int, android.os.Parcel, android.os.Parcel, int)
         */
        @Override
        public boolean onTransact(final int code, final android.os.Parcel data,
                final android.os.Parcel reply, final int flags) throws RemoteException {
            // The token check runs before the switch because writeInterfaceToken puts the token
            // first in the parcel. enforceInterface reads it, throws SecurityException on another
            // interface's descriptor, and leaves the read position at the first argument. Codes
            // outside this range, such as the framework's interface or dump queries, skip the
            // check and fall through to super.onTransact.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface("com.garvivan.services.rcs.filetransfer.IFileTransfer");
            }
            switch (code) {
                // Every case follows one pattern: call the local method, write the no-exception
                // header, then write the result. The proxy's readException consumes that header
                // before it reads the value, so writing the result first would misalign both
                // sides. Returning true tells Binder the code was handled.
                case TRANSACTION_isGroupTransfer: {
                    boolean result = this.isGroupTransfer();
                    reply.writeNoException();
                    reply.writeBoolean(result);
                    return true;
                }
                // Strings go out with writeString, which also encodes null, so a null chat ID
                // reaches the proxy's readString as null.
                case TRANSACTION_getChatId: {
                    String result = this.getChatId();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                // Each getter takes no arguments: the transfer being asked about is the object
                // behind this binder, not a parameter.
                case TRANSACTION_getTransferId: {
                    String result = this.getTransferId();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                // writeTypedObject puts a presence int before the object. A null ContactId
                // therefore crosses as just a 0 marker, and readTypedObject on the proxy returns
                // null. PARCELABLE_WRITE_RETURN_VALUE tells the object it is being written as a
                // return value.
                case TRANSACTION_getRemoteContact: {
                    ContactId result = this.getRemoteContact();
                    reply.writeNoException();
                    reply.writeTypedObject(result, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                // Direction is sent as a raw int; this switch neither checks nor maps it.
                case TRANSACTION_getDirection: {
                    int result = this.getDirection();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                // The icon Uri uses the same presence marker as the contact, so a null icon comes
                // back to the proxy as null.
                case TRANSACTION_getFileIcon: {
                    Uri result = this.getFileIcon();
                    reply.writeNoException();
                    reply.writeTypedObject(result, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getFileIconMimeType: {
                    String result = this.getFileIconMimeType();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getFile: {
                    Uri result = this.getFile();
                    reply.writeNoException();
                    reply.writeTypedObject(result, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                // Expirations are 64-bit longs read back with readLong. Writing or reading a
                // different width on either side would shift every later read in the reply.
                case TRANSACTION_getFileExpiration: {
                    long result = this.getFileExpiration();
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case TRANSACTION_getFileIconExpiration: {
                    long result = this.getFileIconExpiration();
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                // isExpiredDelivery is answered by the implementation; nothing here derives it
                // from the two expiration values.
                case TRANSACTION_isExpiredDelivery: {
                    boolean result = this.isExpiredDelivery();
                    reply.writeNoException();
                    reply.writeBoolean(result);
                    return true;
                }
                case TRANSACTION_getMimeType: {
                    String result = this.getMimeType();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getFileName: {
                    String result = this.getFileName();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                // File size travels as a long, so sizes past 2^31 - 1 bytes arrive without
                // truncation.
                case TRANSACTION_getFileSize: {
                    long result = this.getFileSize();
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                // State and reason codes pass through as ints with no range check, so whatever the
                // implementation returns reaches the caller unchanged.
                case TRANSACTION_getState: {
                    int result = this.getState();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getReasonCode: {
                    int result = this.getReasonCode();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                // Action methods such as accept, reject and abort return nothing, so the reply
                // holds only the exception header. The proxy still waits for that header, which
                // makes these calls synchronous from the caller's side.
                case TRANSACTION_acceptInvitation: {
                    this.acceptInvitation();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_rejectInvitation: {
                    this.rejectInvitation();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_abortTransfer: {
                    this.abortTransfer();
                    reply.writeNoException();
                    return true;
                }
                // Checks and actions are separate codes: isAllowedToPauseTransfer (20) and
                // pauseTransfer (21) run as two independent calls. Nothing in this switch makes
                // the second depend on what the first returned.
                case TRANSACTION_isAllowedToPauseTransfer: {
                    boolean result = this.isAllowedToPauseTransfer();
                    reply.writeNoException();
                    reply.writeBoolean(result);
                    return true;
                }
                case TRANSACTION_pauseTransfer: {
                    this.pauseTransfer();
                    reply.writeNoException();
                    return true;
                }
                // canResumeTransfer (22) and resumeTransfer (23) pair up the same way as the pause
                // codes, each answered on its own.
                case TRANSACTION_canResumeTransfer: {
                    boolean result = this.canResumeTransfer();
                    reply.writeNoException();
                    reply.writeBoolean(result);
                    return true;
                }
                case TRANSACTION_resumeTransfer: {
                    this.resumeTransfer();
                    reply.writeNoException();
                    return true;
                }
                // Resend has one check at 24 and two actions: 25 for resendTransfer and 26 for the
                // SMS fallback.
                case TRANSACTION_isAllowedToResendTransfer: {
                    boolean result = this.isAllowedToResendTransfer();
                    reply.writeNoException();
                    reply.writeBoolean(result);
                    return true;
                }
                case TRANSACTION_resendTransfer: {
                    this.resendTransfer();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_resendTransferBySMSFallback: {
                    this.resendTransferBySMSFallback();
                    reply.writeNoException();
                    return true;
                }
                // The four timestamp codes, 27 to 30, each return one long and take no argument.
                case TRANSACTION_getTimestamp: {
                    long result = this.getTimestamp();
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case TRANSACTION_getTimestampSent: {
                    long result = this.getTimestampSent();
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case TRANSACTION_getTimestampDelivered: {
                    long result = this.getTimestampDelivered();
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case TRANSACTION_getTimestampDisplayed: {
                    long result = this.getTimestampDisplayed();
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                // isRead returns the implementation's flag. The display report at code 32 is a
                // separate call that this switch does not tie to it.
                case TRANSACTION_isRead: {
                    boolean result = this.isRead();
                    reply.writeNoException();
                    reply.writeBoolean(result);
                    return true;
                }
                case TRANSACTION_sendDisplayReport: {
                    this.sendDisplayReport();
                    reply.writeNoException();
                    return true;
                }
                // The last code, 33, returns the extended reason as an int, written the same way
                // as getReasonCode.
                case TRANSACTION_getReasonCodeExt: {
                    int result = this.getReasonCodeExt();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                // Unknown codes go to Binder.onTransact, which handles the framework's own codes
                // and returns false for the rest. The caller's transact then reports the call as
                // unhandled.
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        // Convert a Binder interface into an IBinder object
        public android.os.IBinder asBinder()
        {
            // The Stub is its own binder; a Proxy's asBinder instead returns the remote handle it
            // wraps.
            return this;
        }

        /**
         * Client side of the interface. Each method takes pooled parcels, writes the interface
         * token, and blocks on mRemote.transact with flags 0 until the stub has replied. It then
         * reads the exception header and any result, and recycles both parcels in finally so they
         * return to the pool even when transact or readException throws.
         */
        final static class Proxy implements IFileTransfer {
            /**
             * Set once by the constructor and never reassigned; every call on this proxy goes
             * through it.
             */
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            /**
             * Unlike the other methods in this proxy, this one does not catch RemoteException from
             * transact. SneakyThrows rethrows it unchanged even though the interface method
             * declares no checked exception, so callers can receive the checked type itself.
             */
            @Override @SneakyThrows public void sendDisplayReport()
            {
                // Both parcels are obtained before try, so the finally block can recycle them
                // without null checks.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    // Flags 0 means a two-way call: the thread waits for the reply, and
                    // readException rethrows any exception the service side wrote into it.
                    mRemote.transact(IFileTransfer.Stub.TRANSACTION_sendDisplayReport, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Like every getter below, reads the exception header first and then the value, in
             * exactly the order onTransact wrote them under the same code.
             */
            @Override
            public boolean isGroupTransfer() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    // The code comes from Stub's constants, so proxy and stub stay matched as long
                    // as both are built from the same numbers.
                    mRemote.transact(Stub.TRANSACTION_isGroupTransfer, data, reply, 0);
                    reply.readException();
                    // readBoolean reads an int and tests it against zero. A reply holding the
                    // header and then 1 gives true; one holding the header and then 0 gives false.
                    return reply.readBoolean();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    // Recycling in finally returns both parcels on every path. After recycle,
                    // either parcel may be handed to another caller, so neither may be touched
                    // later.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getChatId() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    mRemote.transact(Stub.TRANSACTION_getChatId, data, reply, 0);
                    reply.readException();
                    // readString yields null when the stub wrote a null string, so callers must
                    // allow a null chat ID.
                    return reply.readString();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The proxy keeps no copy of any value, so each call, including this one for the ID,
             * makes a fresh round trip to the service.
             */
            @Override
            public String getTransferId() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    mRemote.transact(Stub.TRANSACTION_getTransferId, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Returns the remote contact as a ContactId rebuilt from the reply.
             */
            @Override
            public ContactId getRemoteContact() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    mRemote.transact(Stub.TRANSACTION_getRemoteContact, data, reply, 0);
                    reply.readException();
                    // readTypedObject reads the presence marker first and builds a ContactId
                    // through CREATOR only when it is 1; a 0 marker yields null.
                    return reply.readTypedObject(ContactId.CREATOR);
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Returns the direction exactly as the stub wrote it; the proxy does no validation.
             */
            @Override
            public int getDirection() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransfer");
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

            /**
             * The icon Uri is rebuilt with Uri.CREATOR from the typed object the stub wrote with
             * writeTypedObject, so both sides must keep using the typed form for this value.
             */
            @Override
            public Uri getFileIcon() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    mRemote.transact(Stub.TRANSACTION_getFileIcon, data, reply, 0);
                    reply.readException();
                    return reply.readTypedObject(Uri.CREATOR);
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same layout as getMimeType: token out, exception header and one string back.
             */
            @Override
            public String getFileIconMimeType() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    mRemote.transact(Stub.TRANSACTION_getFileIconMimeType, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same typed Uri read as getFileIcon, under code 8 instead of 6.
             */
            @Override
            public Uri getFile() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    mRemote.transact(Stub.TRANSACTION_getFile, data, reply, 0);
                    reply.readException();
                    return reply.readTypedObject(Uri.CREATOR);
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Expiration comes back as a bare long. The proxy does not interpret it, so its unit
             * and the meaning of 0 are whatever the service defines.
             */
            @Override
            public long getFileExpiration() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    mRemote.transact(Stub.TRANSACTION_getFileExpiration, data, reply, 0);
                    reply.readException();
                    return reply.readLong();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Icon expiration has its own code, 10, and is fetched independently of
             * getFileExpiration, so the two values come from two separate round trips.
             */
            @Override
            public long getFileIconExpiration() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    mRemote.transact(Stub.TRANSACTION_getFileIconExpiration, data, reply, 0);
                    reply.readException();
                    return reply.readLong();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sent as its own transaction, code 11. A caller comparing this result with
             * getFileExpiration makes two round trips and may see values from different moments.
             */
            @Override
            public boolean isExpiredDelivery() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransfer");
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
            public String getMimeType() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransfer");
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

            /**
             * The name is whatever string the service returns, including null.
             */
            @Override
            public String getFileName() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    mRemote.transact(Stub.TRANSACTION_getFileName, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The size is fetched per call and not cached, so it reflects whatever the service
             * reports at that moment.
             */
            @Override
            public long getFileSize() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    mRemote.transact(Stub.TRANSACTION_getFileSize, data, reply, 0);
                    reply.readException();
                    return reply.readLong();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Each call asks the service afresh, so two consecutive calls can return different
             * state ints if the transfer has moved on in between.
             */
            @Override
            public int getState() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransfer");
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

            /**
             * Waits for the service's reply even though nothing is returned. When this method
             * returns, the stub's acceptInvitation has finished, and any exception it wrote has
             * been rethrown.
             */
            @Override
            public void acceptInvitation() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    mRemote.transact(Stub.TRANSACTION_acceptInvitation, data, reply, 0);
                    reply.readException();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Like acceptInvitation, the reply holds only the header, which readException checks
             * before returning.
             */
            @Override
            public void rejectInvitation() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    mRemote.transact(Stub.TRANSACTION_rejectInvitation, data, reply, 0);
                    reply.readException();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * abortTransfer sends no arguments; the transfer it acts on is the one behind mRemote.
             */
            @Override
            public void abortTransfer() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    mRemote.transact(Stub.TRANSACTION_abortTransfer, data, reply, 0);
                    reply.readException();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The answer is only a snapshot, fetched in a separate round trip from pauseTransfer.
             */
            @Override
            public boolean isAllowedToPauseTransfer() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    mRemote.transact(Stub.TRANSACTION_isAllowedToPauseTransfer, data, reply, 0);
                    reply.readException();
                    return reply.readBoolean();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Returns once the stub's pauseTransfer has run; a failure there comes back through
             * readException as an exception in this caller.
             */
            @Override
            public void pauseTransfer() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    mRemote.transact(Stub.TRANSACTION_pauseTransfer, data, reply, 0);
                    reply.readException();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * canResumeTransfer and resumeTransfer (codes 22 and 23) are separate transactions,
             * like the pause pair.
             */
            @Override
            public boolean canResumeTransfer() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    mRemote.transact(Stub.TRANSACTION_canResumeTransfer, data, reply, 0);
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
            public void resumeTransfer() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    mRemote.transact(Stub.TRANSACTION_resumeTransfer, data, reply, 0);
                    reply.readException();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Reads a boolean under code 24; either resend action that may follow is a separate
             * call.
             */
            @Override
            public boolean isAllowedToResendTransfer() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    mRemote.transact(Stub.TRANSACTION_isAllowedToResendTransfer, data, reply, 0);
                    reply.readException();
                    return reply.readBoolean();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * resendTransfer and resendTransferBySMSFallback differ only in transaction code, 25
             * versus 26; neither carries arguments.
             */
            @Override
            public void resendTransfer() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    mRemote.transact(Stub.TRANSACTION_resendTransfer, data, reply, 0);
                    reply.readException();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The SMS fallback resend uses code 26 and, like every action here, waits for the stub
             * to finish before returning.
             */
            @Override
            public void resendTransferBySMSFallback() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    mRemote.transact(Stub.TRANSACTION_resendTransferBySMSFallback, data, reply, 0);
                    reply.readException();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * getTimestamp and the three timestamp getters below each read a single long. The
             * proxy keeps none of them, so a caller that wants all four makes four round trips and
             * may see them change in between.
             */
            @Override
            public long getTimestamp() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    mRemote.transact(Stub.TRANSACTION_getTimestamp, data, reply, 0);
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
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransfer");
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
            public long getTimestampDelivered() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransfer");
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

            /**
             * The displayed timestamp is read under code 30, the last of the four timestamp codes.
             */
            @Override
            public long getTimestampDisplayed() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransfer");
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

            /**
             * isRead reads back the service's flag. Sending a display report through
             * sendDisplayReport is a separate call, and this proxy does not link the two.
             */
            @Override
            public boolean isRead() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransfer");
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

            /**
             * getReasonCodeExt uses code 33 and getReasonCode code 16; both return a raw int from
             * the service.
             */
            @Override
            public int getReasonCodeExt() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransfer");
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

            /**
             * Like the rest, this wraps RemoteException in RuntimeException and recycles both
             * parcels in finally.
             */
            @Override
            public int getReasonCode() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransfer");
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
        }
    }
}
