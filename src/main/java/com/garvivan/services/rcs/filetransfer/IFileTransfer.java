package com.garvivan.services.rcs.filetransfer;

import android.net.Uri;

import com.garvivan.services.rcs.contact.ContactId;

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
}
