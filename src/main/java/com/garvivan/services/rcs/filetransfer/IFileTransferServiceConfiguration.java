package com.garvivan.services.rcs.filetransfer;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * File transfer service configuration
 */
public interface IFileTransferServiceConfiguration extends IInterface {
    /**
     * Returns true if Auto-Accept mode is enabled else returns false
     * 
     * @return Returns true if auto accept is enabled
     * @throws RemoteException
     */
    boolean isAutoAcceptEnabled() throws RemoteException;

    /**
     * Returns true if Auto-Accept mode is changeable else returns false
     * 
     * @return Returns true if auto accept mode is changeable
     * @throws RemoteException
     */
    boolean isAutoAcceptModeChangeable() throws RemoteException;

    /**
     * Sets the Auto-Accept mode
     * 
     * @param enable Enable/Disable Auto-Accept mode
     * @throws RemoteException
     */
    void setAutoAccept(boolean enable) throws RemoteException;

    /**
     * Returns the maximum file size to transfer in bytes
     * 
     * @return Size in bytes
     * @throws RemoteException
     */
    long getMaxSize() throws RemoteException;

    /**
     * Returns the warning file size to transfer in bytes
     * 
     * @return Size in bytes
     * @throws RemoteException
     */
    long getWarnSize() throws RemoteException;

    /**
     * Is group file transfer supported
     * 
     * @return Returns true if group file transfer is supported
     * @throws RemoteException
     */
    boolean isGroupFileTransferSupported() throws RemoteException;

    /**
     * Get auto accept in roaming mode indicator from configuration
     * 
     * @return true if auto accept in roaming mode is enabled
     * @throws RemoteException
     */
    boolean isAutoAcceptInRoamingEnabled() throws RemoteException;

    /**
     * Set auto accept in roaming mode indicator to configuration
     * 
     * @param isAutoAccept true if auto accept in roaming mode is enabled
     * @throws RemoteException
     */
    void setAutoAcceptInRoaming(boolean isAutoAccept) throws RemoteException;

    /**
     * Get image resize option indicator
     * 
     * @return Image resize option indicator
     * @throws RemoteException
     */
    int getImageResizeOption() throws RemoteException;

    /**
     * Set image resize option indicator
     * 
     * @param imageResizeOption Image resize option
     * @throws RemoteException
     */
    void setImageResizeOption(int imageResizeOption) throws RemoteException;

    /**
     * Gets the max number of file transfers.
     * 
     * @return the max file transfers number
     * @throws RemoteException
     */
    int getMaxFileTransfers() throws RemoteException;

    /**
     * Gets the maximum audio message duration
     * 
     * @return the maximum audio message duration
     * @throws RemoteException
     */
    long getMaxAudioMessageDuration() throws RemoteException;

    /**
     * Returns the Max size for file transfer in bytes via MSRP
     * 
     * @return Size in bytes
     * @throws RemoteException
     */
    long getExtMSRPMaxSizeFileTr() throws RemoteException;

    /**
     * Returns the warning file size for FT in bytes via MSRP
     * 
     * @return Size in bytes
     * @throws RemoteException
     */
    long getExtMSRPFtWarnSize() throws RemoteException;

    /**
     * Returns the default Transfer Mechanism for File Transfer
     * 
     * @return String value of the mechanism
     * @throws RemoteException
     */
    String getFtDefaultMech() throws RemoteException;

    /**
     * Returns the Max size of an incoming FT in bytes
     * 
     * @return Size in bytes
     * @throws RemoteException
     */
    long getMaxSizeFileTrIncoming() throws RemoteException;

    /**
     * Returns the Max size of an incoming FT in bytes via MSRP
     * 
     * @return Size in bytes
     * @throws RemoteException
     */
    long getExtMSRMaxSizeFileTrIncoming() throws RemoteException;

    /**
     * Returns the Max size of a file for an outgoing transfer
     * 
     * @return Size in bytes
     * @throws RemoteException
     */
    long getExtMaxSize() throws RemoteException;
}
