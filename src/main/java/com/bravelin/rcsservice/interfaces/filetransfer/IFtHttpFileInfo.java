/*
 * Declares a mutable record of one HTTP-transferred file's metadata: URLs, file and MIME type,
 * size, name, disposition, duration and expiry. init creates it from a slot id alone, and callers
 * then fill it in through its setters.
 */
package com.bravelin.rcsservice.interfaces.filetransfer;

import com.bravelin.rcsservice.datamodels.types.gsma.filetransfer.FileTransfer.Disposition;
import com.bravelin.rcsservice.filetransfer.FtHttpFileInfo;
import com.bravelin.rcsservice.datamodels.types.gsma.filetransfer.FileTransfer;

public interface IFtHttpFileInfo {
    void setBrandedUrl(String brandedUrl);
    String getBrandedUrl();
    void setFileType(String fileType);
    String getFileType();
    void setMimeType(String mimeType);
    String getMimeType();
    long getFileSize();
    void setFileSize(long fileSize);
    String getFileName();
    void setFileName(String fileName);
    String getDataUrl();
    void setDataUrl(String dataUrl);
    FileTransfer.Disposition getFileDisposition();
    void setFileDisposition(FileTransfer.Disposition fileDisposition);

    int getDuration();
    void setDuration(int duration);
    /**
     * Expiry is set as a string. getFileExpiration returns a long and has no setter here, so its
     * value comes from the implementation.
     */
    String getExpireTime();
    void setExpireTime(String expireTime);
    long getFileExpiration();

    public static IFtHttpFileInfo init(int slotId) {
        return new FtHttpFileInfo(slotId);
    }
}
