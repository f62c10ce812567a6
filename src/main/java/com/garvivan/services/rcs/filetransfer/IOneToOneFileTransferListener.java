package com.garvivan.services.rcs.filetransfer;

import android.os.IInterface;
import android.os.RemoteException;

import com.garvivan.services.rcs.contact.ContactId;

import java.util.List;

/**
 * File transfer event listener
 */
public interface IOneToOneFileTransferListener extends IInterface {
    /**
     * File transfer state changed
     * 
     * @param contact Contact ID
     * @param transferId File transfer ID
     * @param status File transfer status
     * @param reasonCode Reason code
     * @throws RemoteException
     */
    public void onStateChanged(ContactId contact, String transferId, int status, int reasonCode)
            throws RemoteException;

    /**
     * File transfer progress updated
     * 
     * @param contact Contact ID
     * @param transferId Transfer ID
     * @param currentSize Data size transfered
     * @param totalSize Total size to be transfered
     * @throws RemoteException
     */
    public void onProgressUpdate(ContactId contact, String transferId, long currentSize,
            long totalSize) throws RemoteException;

    /**
     * File transfers removed in a list
     * 
     * @param contact Contact ID
     * @param transferIds Transfer IDs
     * @throws RemoteException
     */
    public void onDeleted(ContactId contact, List<String> transferIds) throws RemoteException;

    /**
     * File transfer state changed
     * 
     * @param contact Contact ID
     * @param transferId File transfer ID
     * @param status File transfer status
     * @param reasonCode Reason code
     * @throws RemoteException
     */
    public void onStateChangedExt(ContactId contact, String transferId, int status, int reasonCode)
            throws RemoteException;
}
