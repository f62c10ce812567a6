package com.garvivan.services.rcs.filetransfer;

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
    public void clearFileTransferDeliveryExpiration(java.util.List fileTransferIds);
}
