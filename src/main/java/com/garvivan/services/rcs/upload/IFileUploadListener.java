package com.garvivan.services.rcs.upload;

import android.os.IInterface;

/**
 * IFileUpload callback interface
 */
public interface IFileUploadListener extends IInterface {
    /**
     * Binder callbacks. Each method is sent under a fixed transaction code in the proxy.
     */
    void onStateChanged(String fileTransfer, int status);

    void onProgressUpdate(String fileTransfer, long currentSize, long totalSize);

    void onUploaded(String fileTransfer, FileUploadInfo info);
}
