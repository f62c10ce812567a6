package com.garvivan.services.rcs.filetransfer;

import android.os.IInterface;
import android.os.RemoteException;

import com.garvivan.services.rcs.contact.ContactId;

/**
 * Group file transfer event listener
 */
public interface IGroupFileTransferListener extends IInterface {
    /**
     * File transfer state changed
     * 
     * @param chatId ChatId
     * @param transferId Transfer ID
     * @param state File transfer state
     * @param reasonCode Reason code
     * @throws RemoteException
     */
    void onStateChanged(String chatId, String transferId, int state, int reasonCode)
            throws RemoteException;

    /**
     * File transfer delivery info changed
     * 
     * @param chatId ChatId
     * @param transferId Transfer ID
     * @param contact Contact ID
     * @param status Delivery status
     * @param reasonCode Reason code
     * @throws RemoteException
     */
    void onDeliveryInfoChanged(String chatId, String transferId, ContactId contact, int status,
            int reasonCode) throws RemoteException;

    /**
     * File transfer progress updated
     * 
     * @param chatId Chat ID
     * @param transferId Transfer ID
     * @param currentSize Data size transfered
     * @param totalSize Total size to be transfered
     * @throws RemoteException
     */
    void onProgressUpdate(String chatId, String transferId, long currentSize, long totalSize)
            throws RemoteException;

    /**
     * File transfer state changed
     * 
     * @param chatId ChatId
     * @param transferId Transfer ID
     * @param status File transfer status
     * @param reasonCode Reason code
     * @throws RemoteException
     */
    void onStateChangedExt(String chatId, String transferId, int status,
            int reasonCode) throws RemoteException;
}
