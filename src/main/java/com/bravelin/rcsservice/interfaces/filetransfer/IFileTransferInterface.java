package com.bravelin.rcsservice.interfaces.filetransfer;

import android.net.Uri;

import com.garvivan.services.rcs.contact.ContactId;
import com.bravelin.rcsservice.filetransfer.FileInfo;
import com.bravelin.rcsservice.time.RcsDateTime;

/**
 * Common view of one file transfer, extended by both IFtHttp and IMmsSender. The timestamp getters
 * return long, while setTimestampSent takes an RcsDateTime. Direction values are documented on
 * getFileDirection as INCOMING 0x01, OUTGOING 0x02 and NONE 0x00.
 */
public interface IFileTransferInterface {

    /**
     * Get the time instance the transfer was sent
     *
     * @return Timestamp of the moment the transfer is sent
     */
    long getTimestampSent();

    /**
     * Sets the time instance the transfer was sent
     *
     * @param timestamp Timestamp of the moment the transfer is sent
     */
    void setTimestampSent(RcsDateTime timestamp);

    /**
     * Get the time instance the transfer was delivered
     *
     * @return Timestamp of the moment the transfer is delivered
     */
    long getTimestampDelivered();

    /**
     * Get the time instance the transfer was displayed
     *
     * @return Timestamp of the moment the transfer is displayed
     */
    long getTimestampDisplayed();

    /**
     * A read flag, separate from the displayed timestamp getter above.
     */
    boolean isRead();

    /**
     * In case the isAutoAccept is not enabled, the user can decide to accept
     * a File transfer. This API is to accept the FT invitation which is
     * received through onReceiveConfirmation callback
     */
    void acceptInvitation();

    /**
     * In case the isAutoAccept is not enabled, the user can decide to reject
     * a File transfer. This API is to reject the FT invitation which is
     * received through onReceiveConfirmation callback
     */
    void rejectInvitation();

    /**
     * Get the ID of the transfer
     *
     * @return Transfer ID
     */
    String getTransferId();

    /**
     * Get the contact to associated with the transfer
     *
     * @return Contact ID
     */
    ContactId getRemoteContact();

    /**
     * Is group transfer
     *
     * @return Return true if it's a group transfer
     */
    boolean isGroupTransfer();

    /**
     * Get the ID of the chat group file transfer
     *
     * @return Transfer ID
     */
    String getChatId();

    /**
     * This method should be called to read file received from valuUri
     *
     * @return the Uri of the file to transfer
     */
    Uri getFile();

    /**
     * This method should be called to get the file name without path
     *
     * @return the file name
     */
    String getFileName();

    /**
     * This method should be called to read file size received from bundle
     *
     * @return the file size in bytes
     */
    long getFileSize();

    /**
     * This method should be called to read the getFileTimestamp
     *
     * @return the getFileTimestamp of the file
     */
    long getFileTimestamp();

    /**
     * This method should be called to read file expiration date
     *
     * @return the getFileExpiration of the file
     */
    long getFileExpiration();

    /**
     * This method should be called to get mime type description
     *
     * @return the mime type of the file
     */
    String getMimeType();

    /**
     * This method should be called to read the fileIcon information
     *
     * @return the Uri of the fileIcon
     */
    Uri getFileIcon();

    /**
     * This method should be called to read the fileIcon mime type
     *
     * @return the fileIcon mime type
     */
    String getFileIconMimeType();

    /**
     * This method should be called to read the fileIcon expiry
     *
     * @return the fileIcon getFileExpiration
     */
    long getFileIconExpiration();

    /**
     * Get state of this transfer
     *
     * @return State of the transfer
     */
    int getState();

    /**
     * Boolean companion to the state and reason code getters below.
     */
    boolean isExpiredDelivery();

    /**
     * This method should be called to get reason code
     *
     * @return the Reason code of transfer
     */
    int getReasonCode();

    /**
     * This method should be called to read reason code ext
     *
     * @return the Reason code of transfer
     */
    int getReasonCodeExt();

    /**
     * This method should be called to get file direction
     *
     * @return the file direction of transfer : INCOMING(0x01), OUTGOING(0x02), NONE(0x00)
     */
    int getFileDirection();

    /**
     * Abort the file transfer service
     */
    void abortTransfer();

    /**
     * Pause file transfer
     */
    void pauseTransfer();

    /**
     * Resume file transfer in case in STATUS_STARTED before as delivered
     */
    void resumeTransfer();

    /**
     * Resend file transfer
     */
    void resendTransfer();

    /**
     * Resend the failed file transfer with SMS fallback
     */
    void resendTransferBySMSFallback();

    /**
     * Send displayed delivery report
     */
    void sendDisplayReport();

    /**
     * allowed to resume transfer
     *
     * @return true if allowed otherwise false
     */
    boolean canResumeTransfer();

    /**
     * allowed to pause transfer
     *
     * @return true if allowed otherwise false
     */
    boolean isAllowedToPauseTransfer();

    /**
     * Resend check, in the same pattern as canResumeTransfer and isAllowedToPauseTransfer.
     */
    boolean isAllowedToResendTransfer();

    /**
     * This method should be called to get the file info
     *
     * @return the informations of file
     */
    FileInfo getFileInfo();

}
