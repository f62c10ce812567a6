package com.bravelin.rcsservice.datamodels.types.filetransfer;

/** Http PUT or GET status. */
public enum FtHttpClientStatus {

    /**
     * There are no explicit codes, so ordinal() depends on this declaration order.
     */
    SUCCESS,

    FAILED,

    CANCELLED,

    STARTED,

    RETRY,

    RETRY_ON_SLM
}
