/*
 * Callbacks for a file upload: initiation, start, progress, success with upload info, failure or
 * abort.
 */
package com.bravelin.rcsservice.interfaces.filetransfer;

import com.garvivan.services.rcs.upload.FileUploadInfo;

public interface FileUploadManagerListener {
    void handleUploadInitiating();
    void handleUploadStarted();
    void handleUploadSuccess(FileUploadInfo uploadInfo);
    void handleUploadFail();
    void handleOnProgressUpdate(long current, long total);
    void handleUploadAborted();
}
