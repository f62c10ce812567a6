/*
 * Exposes the file transfer service over Binder. Callers can start transfers to a contact or a
 * group chat, look up, delete and mark transfers, read the configuration, and register listeners.
 * Stub.asInterface returns the in-process Stub or wraps a remote binder in Proxy. Each Proxy
 * method writes the interface token and its arguments in a fixed order, makes a blocking transact
 * with its code, and reads back the exception header and any result. Stub.onTransact reads the
 * arguments in that same order, calls the abstract method and writes the reply. Methods that start
 * or look up a transfer return another binder interface, IFileTransfer, rather than a plain value.
 */
package com.garvivan.services.rcs.filetransfer;

import android.os.Parcel;
import android.net.Uri;
import android.os.Binder;
import android.os.RemoteException;
import com.garvivan.services.rcs.contact.ContactId;
import java.util.List;

/**
 * File transfer service interface
 */
public interface IFileTransferService extends android.os.IInterface {

    /**
     * Transfers a file to a contact
     *
     * @param contact Contact ID
     * @param file Uri of file to share
     * @param groupSubscription Group delivery
     * @return Service to track the progress of the file transfer
     */
    public IFileTransfer transferFile(com.garvivan.services.rcs.contact.ContactId contact, android.net.Uri file, boolean groupSubscription);

    /**
     * Transfer a file to a group chat
     * 
     * @param chatId Chat id of a group chat
     * @param file Uri of file to share
     * @param groupSubscription Group delivery
     * @return Service to track the progress of the file transfer
     */
    public IFileTransfer transferFileToGroupChat(String chatId, android.net.Uri file, boolean groupSubscription);

    /**
     * Marks a received file transfer as read (i.e. displayed in the UI).
     * 
     * @param fileTransferId File transfer id
     */
    public void markFileTransferAsRead(String fileTransferId);

    /**
     * Returns the service configuration
     * 
     * @return Configuration
     */
    public IFileTransferServiceConfiguration getConfiguration();

    /**
     * Adds a listener on file transfer events
     *
     * @param listener One-to-one file transfer listener
     */
    public void addEventListener(com.garvivan.services.rcs.filetransfer.IOneToOneFileTransferListener listener);

    /**
     * Removes a listener on file transfer events
     * 
     * @param listener  One-to-one file transfer listener
     */
    public void removeEventListener(com.garvivan.services.rcs.filetransfer.IOneToOneFileTransferListener listener);

    /**
     * Adds a listener on file transfer events
     * 
     * @param listener Group file transfer listener
     */
    public void addEventListenerForGroup(com.garvivan.services.rcs.filetransfer.IGroupFileTransferListener listener);

    /**
     * Removes a listener on file transfer events
     * 
     * @param listener Group file transfer listener
     */
    public void removeEventListenerForGroup(com.garvivan.services.rcs.filetransfer.IGroupFileTransferListener listener);

    /**
     * Delete all one to one file transfers from history and abort/reject any associated ongoing session if such exists.
     */
    public void deleteAllOneToOneFileTransfers();

    /**
     * Delete all group file transfers from history and abort/reject any associated ongoing session if such exists.
     */
    public void deleteAllGroupFileTransfers();
    
    /**
     * Delete one-to-one file transfers with a given contact from history and abort/reject any associated ongoing session if such exists.
     * 
     * @param contact ContactId 
     */
    public void deleteOneToOneFileTransfers(com.garvivan.services.rcs.contact.ContactId contact);
    
    /**
     * Delete group file transfers with a given chatId from history and abort/reject any associated ongoing session if such exists.
     * 
     * @param chatId Chat ID
     */
    public void deleteGroupFileTransfers(String chatId);

    /**
     * Delete a file transfer from history and abort/reject any associated ongoing session if such exists.
     * 
     * @param transferId File Transfer ID
     */
    public void deleteFileTransfer(String transferId);

    /**
     * Returns the file transfer associated to an ID
     * 
     * @param transferId File transfer ID
     * @return File transfer
     */
    public IFileTransfer getFileTransfer(String transferId);

    /**
     * Returns true if file transfer is allowed
     * 
     * @return Returns true if file transfer is allowed
     */
    public boolean isAllowedToTransferFile(com.garvivan.services.rcs.contact.ContactId contact);

    /**
     * Returns true if file transfer is allowed
     * 
     * @return Returns true if file transfer is allowed
     */
    public boolean isAllowedToTransferFileToGroupChat(String chatId);

    /**
     * Transfers a file to a contact with explicit settings regarding the inclusion or not of a file
     * icon.
     *
     * @param contact Contact ID
     * @param file Uri of file to share
     * @param group If true, get delivery status notifications for each group recipient
	 *
     * @param fileIconMode The file icon mode
     * @return Service to track the progress of the file transfer
     */
    public IFileTransfer transferFile2(com.garvivan.services.rcs.contact.ContactId contact, android.net.Uri file,
                                                    int fileIconMode, boolean group);

    /**
     * Transfer a file to a group chat with explicit settings regarding the inclusion or not of a
     * file icon.
     *
     * @param chatId Chat id of a group chat
     * @param file Uri of file to share
     * @param group If true, get delivery status notifications for each single recipient of the
     *            group chat
     *
     * @param fileIconMode The file icon mode
     * @return Service to track the progress of the file transfer
     */
    public IFileTransfer transferFileToGroupChat2(String chatId, android.net.Uri file,
	                                                           int fileIconMode, boolean group);

    /**
     * Sends file to contact with explicit expiration delivery timeout value
     *
     * @param contact Contact to send the file to
     * @param file File to send
     * @param fileIconMode The file icon mode
     * @param group Group delivery notifications
     * @param fileExpiration The expiration time delivery for the file to be delivered
     * @return File transfer instance corresponding to the file transfer
     */
    public IFileTransfer transferFile3(com.garvivan.services.rcs.contact.ContactId contact, android.net.Uri file,
                                                    int fileIconMode, boolean group, int fileExpiration);

    /**
     * Sends file to a group with explicit expiration delivery timeout value
     * 
     * @param chatId Chat ID
     * @param file File to send
     * @param fileIconMode The file icon mode
     * @param group Group delivery notifications
     * @param fileExpiration The expiration time delivery for the file to be delivered
     * @return File transfer instance corresponding to the file transfer
     */
    public IFileTransfer transferFileToGroupChat3(String chatId, android.net.Uri file,
                                                               int fileIconMode, boolean group, int fileExpiration);
    
    /**
     * Transfers a file to a contact in large file mode.
     *
     * @param contact Contact ID
     * @param file Uri of file to share
     * @param groupSubscription Group delivery
     * @return Service to track the progress of the file transfer
     */
    public IFileTransfer transferFileInLargeMode(com.garvivan.services.rcs.contact.ContactId contact,
                                                              android.net.Uri file, boolean groupSubscription);
    
    /**
     * Transfers a file to a group chat in large file mode.
     *
     * @param chatId Chat id of a group chat
     * @param file Uri of file to share
     * @param groupSubscription Group delivery
     * @return Service to track the progress of the file transfer
     */
    public IFileTransfer transferFileToGroupChatInLargeMode(String chatId, android.net.Uri file,
	                                                                     boolean groupSubscription);

    /**
     * Clears the delivery expiration for a given set of file transfers.
     *
     * @param fileTransferIds File transfers Ids
     */
    public void clearFileTransferDeliveryExpiration(java.util.List<String> fileTransferIds);

    /**
     * Binder stub
     *
     */
    public abstract static class Stub extends Binder implements IFileTransferService {
        /**
         * Transaction codes 1 to 23, each used once and all in the token-checked call range,
         * shared by Proxy and onTransact. The numbers do not follow declaration order
         * (transferFile2 is 22 while transferFile3 is 20), so dispatch relies only on the values.
         * Changing one breaks any peer still using the old number.
         */
        static final int TRANSACTION_addEventListener = 8;
        static final int TRANSACTION_addEventListenerForGroup = 10;
        static final int TRANSACTION_clearFileTransferDeliveryExpiration = 17;
        static final int TRANSACTION_deleteAllGroupFileTransfers = 13;
        static final int TRANSACTION_deleteAllOneToOneFileTransfers = 12;
        static final int TRANSACTION_deleteFileTransfer = 16;
        static final int TRANSACTION_deleteGroupFileTransfers = 15;
        static final int TRANSACTION_deleteOneToOneFileTransfers = 14;
        static final int TRANSACTION_getConfiguration = 7;
        static final int TRANSACTION_getFileTransfer = 1;
        static final int TRANSACTION_isAllowedToTransferFile = 2;
        static final int TRANSACTION_isAllowedToTransferFileToGroupChat = 4;
        static final int TRANSACTION_markFileTransferAsRead = 6;
        static final int TRANSACTION_removeEventListener = 9;
        static final int TRANSACTION_removeEventListenerForGroup = 11;
        static final int TRANSACTION_transferFile = 3;
        /**
         * The numbered variants 2 and 3 add an icon-mode int, and variant 3 also an expiration
         * int, to the arguments of transferFile.
         */
        static final int TRANSACTION_transferFile2 = 22;
        static final int TRANSACTION_transferFile3 = 20;
        static final int TRANSACTION_transferFileInLargeMode = 18;
        static final int TRANSACTION_transferFileToGroupChat = 5;
        static final int TRANSACTION_transferFileToGroupChat2 = 23;
        static final int TRANSACTION_transferFileToGroupChat3 = 21;
        static final int TRANSACTION_transferFileToGroupChatInLargeMode = 19;

        public Stub()
        {
            // Registering under this descriptor is what lets asInterface find the Stub through
            // queryLocalInterface for in-process callers.
            attachInterface(this, "com.garvivan.services.rcs.filetransfer.IFileTransferService");
        }

        /**
         * Null binder in, null out. A local object with this descriptor is returned as is, so its
         * methods run on the calling thread with no parceling. Any other binder gets a new Proxy
         * on each call.
         */
        public static IFileTransferService asInterface(android.os.IBinder obj)
        {
            if (obj == null) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface("com.garvivan.services.rcs.filetransfer.IFileTransferService");
            if (iin != null && iin instanceof IFileTransferService) {
                return (IFileTransferService) iin;
            }
            return new IFileTransferService.Stub.Proxy(obj);
        }

        /*
         * (non-Javadoc)
         * @see android.os.Binder#onTransact(int, android.os.Parcel, android.os.Parcel, int)
         */
        @Override
        public boolean onTransact(final int code, final android.os.Parcel data,
                final android.os.Parcel reply, final int flags) throws RemoteException {
            // The token check applies to codes 1 to 23 and must run before any argument is read,
            // because the proxy writes the token first. enforceInterface consumes the token and
            // throws SecurityException when the descriptor differs.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface("com.garvivan.services.rcs.filetransfer.IFileTransferService");
            }
            switch (code) {
                // getFileTransfer returns a binder, not data. writeStrongInterface writes the
                // returned object's binder, or null when the implementation returns null. The
                // proxy rebuilds it with IFileTransfer.Stub.asInterface, so a null lookup result
                // stays null across the call.
                case TRANSACTION_getFileTransfer: {
                    String transferId = data.readString();
                    IFileTransfer result = this.getFileTransfer(transferId);
                    reply.writeNoException();
                    reply.writeStrongInterface(result);
                    return true;
                }
                // ContactId is read as a typed object, so a 0 presence marker gives a null
                // contact, which is passed on to the implementation unchanged.
                case TRANSACTION_isAllowedToTransferFile: {
                    ContactId contact = data.readTypedObject(ContactId.CREATOR);
                    boolean result = this.isAllowedToTransferFile(contact);
                    reply.writeNoException();
                    reply.writeBoolean(result);
                    return true;
                }
                // Reads contact, Uri and boolean in exactly the order the proxy's transferFile
                // writes them. The boolean, held here in a local named fileIcon, is passed as the
                // third parameter, groupSubscription.
                case TRANSACTION_transferFile: {
                    ContactId contact = data.readTypedObject(ContactId.CREATOR);
                    Uri file = data.readTypedObject(Uri.CREATOR);
                    boolean fileIcon = data.readBoolean();
                    IFileTransfer result = this.transferFile(contact,file,fileIcon);
                    reply.writeNoException();
                    reply.writeStrongInterface(result);
                    return true;
                }
                case TRANSACTION_isAllowedToTransferFileToGroupChat: {
                    String chatId = data.readString();
                    boolean result = this.isAllowedToTransferFileToGroupChat(chatId);
                    reply.writeNoException();
                    reply.writeBoolean(result);
                    return true;
                }
                // Group variant of the same layout, with the chat ID as a plain string in first
                // position; a null chatId crosses as a null string.
                case TRANSACTION_transferFileToGroupChat: {
                    String chatId = data.readString();
                    Uri file = data.readTypedObject(Uri.CREATOR);
                    boolean fileIcon = data.readBoolean();
                    IFileTransfer result = this.transferFileToGroupChat(chatId,file,fileIcon);
                    reply.writeNoException();
                    reply.writeStrongInterface(result);
                    return true;
                }
                // markFileTransferAsRead sends only the ID and returns nothing but the exception
                // header, yet it is still a two-way call that waits for completion.
                case TRANSACTION_markFileTransferAsRead: {
                    String transferId = data.readString();
                    this.markFileTransferAsRead(transferId);
                    reply.writeNoException();
                    return true;
                }
                // The configuration comes back as its own binder interface, not as a copied
                // object, so the caller receives an interface object over that binder.
                case TRANSACTION_getConfiguration: {
                    IFileTransferServiceConfiguration result = this.getConfiguration();
                    reply.writeNoException();
                    reply.writeStrongInterface(result);
                    return true;
                }
                // readStrongBinder yields the binder the caller wrote with writeStrongInterface.
                // The listener's Stub.asInterface rebuilds an interface object from it before it
                // is handed to addEventListener.
                case TRANSACTION_addEventListener: {
                    IOneToOneFileTransferListener listener = IOneToOneFileTransferListener.Stub.asInterface(data.readStrongBinder());
                    this.addEventListener(listener);
                    reply.writeNoException();
                    return true;
                }
                // Removal receives a binder for the listener in the same way as addEventListener;
                // matching it to a registered listener is up to the implementation.
                case TRANSACTION_removeEventListener: {
                    IOneToOneFileTransferListener listener = IOneToOneFileTransferListener.Stub.asInterface(data.readStrongBinder());
                    this.removeEventListener(listener);
                    reply.writeNoException();
                    return true;
                }
                // Group listeners use codes 10 and 11 and their own listener type, separate from
                // the one-to-one pair at 8 and 9.
                case TRANSACTION_addEventListenerForGroup: {
                    IGroupFileTransferListener listener = IGroupFileTransferListener.Stub.asInterface(data.readStrongBinder());
                    this.addEventListenerForGroup(listener);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeEventListenerForGroup: {
                    IGroupFileTransferListener listener = IGroupFileTransferListener.Stub.asInterface(data.readStrongBinder());
                    this.removeEventListenerForGroup(listener);
                    reply.writeNoException();
                    return true;
                }
                // The bulk deletes take no arguments, so the parcel holds only the token, and the
                // call blocks until the implementation returns.
                case TRANSACTION_deleteAllOneToOneFileTransfers: {
                    this.deleteAllOneToOneFileTransfers();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_deleteAllGroupFileTransfers: {
                    this.deleteAllGroupFileTransfers();
                    reply.writeNoException();
                    return true;
                }
                // Contact-scoped delete, whose only argument is a typed ContactId that may be
                // null.
                case TRANSACTION_deleteOneToOneFileTransfers: {
                    ContactId contact = data.readTypedObject(ContactId.CREATOR);
                    this.deleteOneToOneFileTransfers(contact);
                    reply.writeNoException();
                    return true;
                }
                // Chat-scoped delete, whose only argument is the chat ID read as a plain string.
                case TRANSACTION_deleteGroupFileTransfers: {
                    String chatId = data.readString();
                    this.deleteGroupFileTransfers(chatId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_deleteFileTransfer: {
                    String transferId = data.readString();
                    this.deleteFileTransfer(transferId);
                    reply.writeNoException();
                    return true;
                }
                // createStringArrayList reads the count that writeStringList put first, then that
                // many strings; a count of -1, written for a null list, gives null. For the IDs t1
                // and t2, the parcel holds 2, t1, t2 after the token.
                case TRANSACTION_clearFileTransferDeliveryExpiration: {
                    List<String> transferIds = data.createStringArrayList();
                    this.clearFileTransferDeliveryExpiration(transferIds);
                    reply.writeNoException();
                    return true;
                }
                // Large-mode variants share the three-argument layout of transferFile and
                // transferFileToGroupChat and differ only in code, 18 and 19.
                case TRANSACTION_transferFileInLargeMode: {
                    ContactId contact = data.readTypedObject(ContactId.CREATOR);
                    Uri file = data.readTypedObject(Uri.CREATOR);
                    boolean fileIcon = data.readBoolean();
                    IFileTransfer result = this.transferFileInLargeMode(contact,file,fileIcon);
                    reply.writeNoException();
                    reply.writeStrongInterface(result);
                    return true;
                }
                case TRANSACTION_transferFileToGroupChatInLargeMode: {
                    String chatId = data.readString();
                    Uri file = data.readTypedObject(Uri.CREATOR);
                    boolean fileIcon = data.readBoolean();
                    IFileTransfer result = this.transferFileToGroupChatInLargeMode(chatId,file,fileIcon);
                    reply.writeNoException();
                    reply.writeStrongInterface(result);
                    return true;
                }
                // Arguments are read by position: contact, Uri, int, boolean, int, matching
                // Proxy's transferFile3, which writes fileIconMode, group and fileExpiration in
                // that order. The locals are named fileExpiration, fileIcon and
                // fileExpirationIcon. What reaches transferFile3, though, is the first int as
                // fileIconMode, the boolean as group and the second int as fileExpiration. For a
                // proxy call with mode 1, true and 60, the stub passes 1, true, 60.
                case TRANSACTION_transferFile3: {
                    ContactId contact = data.readTypedObject(ContactId.CREATOR);
                    Uri file = data.readTypedObject(Uri.CREATOR);
                    int fileExpiration = data.readInt();
                    boolean fileIcon = data.readBoolean();
                    int fileExpirationIcon = data.readInt();
                    IFileTransfer result = this.transferFile3(contact,file,fileExpiration,fileIcon,fileExpirationIcon);
                    reply.writeNoException();
                    reply.writeStrongInterface(result);
                    return true;
                }
                // Group counterpart with the chat ID string first; the same positional mapping of
                // int, boolean, int applies.
                case TRANSACTION_transferFileToGroupChat3: {
                    String chatId = data.readString();
                    Uri file = data.readTypedObject(Uri.CREATOR);
                    int fileExpiration = data.readInt();
                    boolean fileIcon = data.readBoolean();
                    int fileExpirationIcon = data.readInt();
                    IFileTransfer result = this.transferFileToGroupChat3(chatId,file,fileExpiration,fileIcon,fileExpirationIcon);
                    reply.writeNoException();
                    reply.writeStrongInterface(result);
                    return true;
                }
                // Reads contact, Uri, int, boolean. The int named fileExpiration here is the
                // fileIconMode the proxy wrote, and the boolean is group; both are passed in that
                // order to transferFile2.
                case TRANSACTION_transferFile2: {
                    ContactId contact = data.readTypedObject(ContactId.CREATOR);
                    Uri file = data.readTypedObject(Uri.CREATOR);
                    int fileExpiration = data.readInt();
                    boolean fileIcon = data.readBoolean();
                    IFileTransfer result = this.transferFile2(contact,file,fileExpiration,fileIcon);
                    reply.writeNoException();
                    reply.writeStrongInterface(result);
                    return true;
                }
                // Same four-value layout as transferFile2, with a string chat ID in place of the
                // typed contact.
                case TRANSACTION_transferFileToGroupChat2: {
                    String chatId = data.readString();
                    Uri file = data.readTypedObject(Uri.CREATOR);
                    int fileExpiration = data.readInt();
                    boolean fileIcon = data.readBoolean();
                    IFileTransfer result = this.transferFileToGroupChat2(chatId,file,fileExpiration,fileIcon);
                    reply.writeNoException();
                    reply.writeStrongInterface(result);
                    return true;
                }
                // Codes not listed here, including framework codes outside the call range, are
                // left to Binder.onTransact.
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        // Convert a Binder interface into an IBinder object
        public android.os.IBinder asBinder()
        {
            // Returns itself because a Stub is the Binder; Proxy instead returns the remote
            // handle.
            return this;
        }

        /**
         * Client-side proxy. Every method obtains two pooled parcels, writes the token and
         * arguments, and blocks on transact with flags 0 before reading the reply. RemoteException
         * is wrapped in RuntimeException because the interface declares no checked exceptions.
         * Both parcels are recycled in finally on every path.
         */
        final static class Proxy implements IFileTransferService {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            /**
             * Writes contact and file as typed objects, each preceded by a presence marker, then
             * the boolean. For a null file, the parcel carries a 0 marker in its place, and the
             * stub's readTypedObject returns null.
             */
            @Override
            public IFileTransfer transferFile(com.garvivan.services.rcs.contact.ContactId contact, android.net.Uri file, boolean groupSubscription) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransferService");
                    data.writeTypedObject(contact, 0);
                    data.writeTypedObject(file, 0);
                    data.writeBoolean(groupSubscription);
                    mRemote.transact(Stub.TRANSACTION_transferFile, data, reply, 0);
                    reply.readException();
                    // A null binder in the reply gives null from asInterface. Otherwise the caller
                    // gets a Proxy, or the local object when the service runs in this process,
                    // through which the new transfer is tracked.
                    return IFileTransfer.Stub.asInterface(reply.readStrongBinder());
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * chatId is written as a plain string, not a typed object, matching readString in the
             * stub's group cases.
             */
            @Override
            public IFileTransfer transferFileToGroupChat(String chatId, android.net.Uri file, boolean groupSubscription) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransferService");
                    data.writeString(chatId);
                    data.writeTypedObject(file, 0);
                    data.writeBoolean(groupSubscription);
                    mRemote.transact(Stub.TRANSACTION_transferFileToGroupChat, data, reply, 0);
                    reply.readException();
                    return IFileTransfer.Stub.asInterface(reply.readStrongBinder());
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Only the ID is sent. The void call still waits for the reply, so readException can
             * rethrow a service-side failure.
             */
            @Override
            public void markFileTransferAsRead(String fileTransferId) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransferService");
                    data.writeString(fileTransferId);
                    mRemote.transact(Stub.TRANSACTION_markFileTransferAsRead, data, reply, 0);
                    reply.readException();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The reply carries a binder, wrapped by
             * IFileTransferServiceConfiguration.Stub.asInterface, so the returned configuration is
             * an interface object over that binder rather than a copied value.
             */
            @Override
            public IFileTransferServiceConfiguration getConfiguration() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransferService");
                    mRemote.transact(Stub.TRANSACTION_getConfiguration, data, reply, 0);
                    reply.readException();
                    return IFileTransferServiceConfiguration.Stub.asInterface(reply.readStrongBinder());
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * writeStrongInterface sends the listener's binder, or null for a null listener; the
             * stub rebuilds it through the listener's Stub.asInterface.
             */
            @Override
            public void addEventListener(com.garvivan.services.rcs.filetransfer.IOneToOneFileTransferListener listener) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransferService");
                    data.writeStrongInterface(listener);
                    mRemote.transact(Stub.TRANSACTION_addEventListener, data, reply, 0);
                    reply.readException();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Removal passes the listener's binder again; matching it to the earlier registration
             * depends on the service-side implementation.
             */
            @Override
            public void removeEventListener(com.garvivan.services.rcs.filetransfer.IOneToOneFileTransferListener listener) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransferService");
                    data.writeStrongInterface(listener);
                    mRemote.transact(Stub.TRANSACTION_removeEventListener, data, reply, 0);
                    reply.readException();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same encoding as addEventListener, under code 10, for the group listener type.
             */
            @Override
            public void addEventListenerForGroup(com.garvivan.services.rcs.filetransfer.IGroupFileTransferListener listener) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransferService");
                    data.writeStrongInterface(listener);
                    mRemote.transact(Stub.TRANSACTION_addEventListenerForGroup, data, reply, 0);
                    reply.readException();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void removeEventListenerForGroup(com.garvivan.services.rcs.filetransfer.IGroupFileTransferListener listener) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransferService");
                    data.writeStrongInterface(listener);
                    mRemote.transact(Stub.TRANSACTION_removeEventListenerForGroup, data, reply, 0);
                    reply.readException();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * No arguments follow the token. The blocking call returns only once the service's
             * delete has finished or thrown.
             */
            @Override
            public void deleteAllOneToOneFileTransfers() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransferService");
                    mRemote.transact(Stub.TRANSACTION_deleteAllOneToOneFileTransfers, data, reply, 0);
                    reply.readException();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void deleteAllGroupFileTransfers() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransferService");
                    mRemote.transact(Stub.TRANSACTION_deleteAllGroupFileTransfers, data, reply, 0);
                    reply.readException();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The contact goes as a typed object, so passing null is encoded as a 0 marker and
             * reaches the service as null.
             */
            @Override
            public void deleteOneToOneFileTransfers(com.garvivan.services.rcs.contact.ContactId contact) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransferService");
                    data.writeTypedObject(contact, 0);
                    mRemote.transact(Stub.TRANSACTION_deleteOneToOneFileTransfers, data, reply, 0);
                    reply.readException();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void deleteGroupFileTransfers(String chatId) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransferService");
                    data.writeString(chatId);
                    mRemote.transact(Stub.TRANSACTION_deleteGroupFileTransfers, data, reply, 0);
                    reply.readException();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Single-transfer delete keyed by an ID string under code 16; a null ID crosses as
             * null.
             */
            @Override
            public void deleteFileTransfer(String transferId) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransferService");
                    data.writeString(transferId);
                    mRemote.transact(Stub.TRANSACTION_deleteFileTransfer, data, reply, 0);
                    reply.readException();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Looks up a transfer by ID and returns its interface, or null when the service
             * replies with a null binder.
             */
            @Override
            public IFileTransfer getFileTransfer(String transferId) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransferService");
                    data.writeString(transferId);
                    mRemote.transact(Stub.TRANSACTION_getFileTransfer, data, reply, 0);
                    reply.readException();
                    return IFileTransfer.Stub.asInterface(reply.readStrongBinder());
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The boolean is read from an int, so any nonzero value written by the stub reads as
             * true.
             */
            @Override
            public boolean isAllowedToTransferFile(com.garvivan.services.rcs.contact.ContactId contact) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransferService");
                    data.writeTypedObject(contact, 0);
                    mRemote.transact(Stub.TRANSACTION_isAllowedToTransferFile, data, reply, 0);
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
             * Group counterpart of the check, keyed by a chat ID string under code 4.
             */
            @Override
            public boolean isAllowedToTransferFileToGroupChat(String chatId) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransferService");
                    data.writeString(chatId);
                    mRemote.transact(Stub.TRANSACTION_isAllowedToTransferFileToGroupChat, data, reply, 0);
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
             * Writes contact, file, fileIconMode and group in that order, so the stub must read
             * the int before the boolean or the two would be misread. The layout after the token
             * is: marker 1 and contact, marker 1 and Uri, the mode int, then group as an int.
             */
            @Override
            public IFileTransfer transferFile2(com.garvivan.services.rcs.contact.ContactId contact, android.net.Uri file, int fileIconMode, boolean group) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransferService");
                    data.writeTypedObject(contact, 0);
                    data.writeTypedObject(file, 0);
                    data.writeInt(fileIconMode);
                    data.writeBoolean(group);
                    mRemote.transact(Stub.TRANSACTION_transferFile2, data, reply, 0);
                    reply.readException();
                    return IFileTransfer.Stub.asInterface(reply.readStrongBinder());
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same as transferFile2, with chatId as the leading string.
             */
            @Override
            public IFileTransfer transferFileToGroupChat2(String chatId, android.net.Uri file, int fileIconMode, boolean group) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransferService");
                    data.writeString(chatId);
                    data.writeTypedObject(file, 0);
                    data.writeInt(fileIconMode);
                    data.writeBoolean(group);
                    mRemote.transact(Stub.TRANSACTION_transferFileToGroupChat2, data, reply, 0);
                    reply.readException();
                    return IFileTransfer.Stub.asInterface(reply.readStrongBinder());
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Five arguments, ending with two ints around a boolean: fileIconMode, group,
             * fileExpiration. The stub reads them back by position under code 20. Inserting or
             * reordering a write here without the same change in onTransact would shift every
             * later value.
             */
            @Override
            public IFileTransfer transferFile3(com.garvivan.services.rcs.contact.ContactId contact, android.net.Uri file, int fileIconMode, boolean group, int fileExpiration) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransferService");
                    data.writeTypedObject(contact, 0);
                    data.writeTypedObject(file, 0);
                    data.writeInt(fileIconMode);
                    data.writeBoolean(group);
                    data.writeInt(fileExpiration);
                    mRemote.transact(Stub.TRANSACTION_transferFile3, data, reply, 0);
                    reply.readException();
                    return IFileTransfer.Stub.asInterface(reply.readStrongBinder());
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Group form of transferFile3 under code 21, with the same trailing int, boolean, int
             * sequence.
             */
            @Override
            public IFileTransfer transferFileToGroupChat3(String chatId, android.net.Uri file, int fileIconMode, boolean group, int fileExpiration) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransferService");
                    data.writeString(chatId);
                    data.writeTypedObject(file, 0);
                    data.writeInt(fileIconMode);
                    data.writeBoolean(group);
                    data.writeInt(fileExpiration);
                    mRemote.transact(Stub.TRANSACTION_transferFileToGroupChat3, data, reply, 0);
                    reply.readException();
                    return IFileTransfer.Stub.asInterface(reply.readStrongBinder());
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same arguments and encoding as transferFile. Only the code, 18, differs, and the
             * stub dispatches it to transferFileInLargeMode.
             */
            @Override
            public IFileTransfer transferFileInLargeMode(com.garvivan.services.rcs.contact.ContactId contact, android.net.Uri file, boolean groupSubscription) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransferService");
                    data.writeTypedObject(contact, 0);
                    data.writeTypedObject(file, 0);
                    data.writeBoolean(groupSubscription);
                    mRemote.transact(Stub.TRANSACTION_transferFileInLargeMode, data, reply, 0);
                    reply.readException();
                    return IFileTransfer.Stub.asInterface(reply.readStrongBinder());
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Group large-mode call under code 19, with the same layout as
             * transferFileToGroupChat.
             */
            @Override
            public IFileTransfer transferFileToGroupChatInLargeMode(String chatId, android.net.Uri file, boolean groupSubscription) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransferService");
                    data.writeString(chatId);
                    data.writeTypedObject(file, 0);
                    data.writeBoolean(groupSubscription);
                    mRemote.transact(Stub.TRANSACTION_transferFileToGroupChatInLargeMode, data, reply, 0);
                    reply.readException();
                    return IFileTransfer.Stub.asInterface(reply.readStrongBinder());
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * writeStringList writes the element count and then each string, or -1 for a null
             * list. An empty list sends count 0, and the stub receives an empty list.
             */
            @Override
            public void clearFileTransferDeliveryExpiration(java.util.List<String> fileTransferIds) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransferService");
                    data.writeStringList(fileTransferIds);
                    mRemote.transact(Stub.TRANSACTION_clearFileTransferDeliveryExpiration, data, reply, 0);
                    reply.readException();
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
