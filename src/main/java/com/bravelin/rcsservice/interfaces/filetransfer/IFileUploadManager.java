/*
 * Represents a single upload job for one file. create builds a fresh FileUploadManager from a slot
 * id and FileInfo. Callers then add listeners, set the main file and thumbnail info, and start or
 * abort the upload while reading its id, URI, upload info and state.
 */
package com.bravelin.rcsservice.interfaces.filetransfer;

import android.content.Context;
import android.net.Uri;

import com.garvivan.services.rcs.upload.FileUploadInfo;
import com.bravelin.rcsservice.datamodels.types.gsma.upload.FileUpload.State;
import com.bravelin.rcsservice.filetransfer.FileInfo;
import com.bravelin.rcsservice.filetransfer.FileUploadManager;
import com.bravelin.rcsservice.datamodels.types.gsma.upload.FileUpload;

public interface IFileUploadManager {
    void addListener(FileUploadManagerListener fileUploadManagerListener);
    void uploadFile();
    void abortUpload();
    FileUploadInfo getUploadInfo();
    String getUploadId();
    Uri getFileUri();
    int getFileState();
    void setFileState(FileUpload.State fileState);
    void setMainFileInfo(IFtHttpFileInfo mainFileInfo);
    void setThumbNailInfo(IFtHttpFileInfo thumbNailInfo);

    /**
     * Unlike the slot-cached managers, each call returns a new, uncached instance.
     */
    static IFileUploadManager create(Context context, int slotId, FileInfo fileInfo) {
        return new FileUploadManager(context, slotId, fileInfo);
    }
}
