package com.bravelin.rcsservice.interfaces.filetransfer;

import com.bravelin.rcsservice.datamodels.types.filetransfer.FtHttpClientStatus;

/**
 * Single completion callback for a transfer; the outcome details arrive in the FtHttpClientStatus
 * argument.
 */
public interface IFileTransferFtListener {

    /**
     * listener to be notified on transfer completed; after callback, client can
     * proceed with next action examples update chat message, update ft state
     *
     * @param status contains client status
     */
    void onFileTransferComplete(FtHttpClientStatus status);

}
