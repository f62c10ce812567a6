/*
 * Declares the file transfer settings for one slot. They cover size limits, warning sizes,
 * concurrency caps, auto-accept and roaming rules, fallback to SMS or MMS, and image resizing.
 * getInstance creates one FileTransferConfiguration per slot id on first use and caches it in sMe
 * under that array's lock. Every caller on a slot therefore shares the same settings object.
 */
package com.bravelin.rcsservice.interfaces.filetransfer;

import android.content.Context;
import android.util.SparseArray;

import com.bravelin.rcsservice.datamodels.types.gsma.filetransfer.FtFallbackType;
import com.bravelin.rcsservice.filetransfer.FileInfo;
import com.bravelin.rcsservice.filetransfer.FileTransferConfiguration;
import com.bravelin.rcsservice.gsma.filetransfer.FileTransferServiceConfigurationImpl.ImageResizeOption;
import com.bravelin.rcsservice.gsma.filetransfer.FileTransferServiceConfigurationImpl;

public interface IFileTransferConfiguration {
    static final SparseArray sMe =
            new SparseArray<IFileTransferConfiguration>();

    /**
     * The first context supplied for a slot is the one kept. Later contexts are ignored.
     */
    public static IFileTransferConfiguration getInstance(Context context, int slotId) {
        synchronized (sMe) {
            if (sMe.indexOfKey(slotId) < 0) {
                sMe.put(slotId, new FileTransferConfiguration(context, slotId));
            }
            return (IFileTransferConfiguration) sMe.get(slotId);
        }
    }
    /**
     * The setters, including setImageResizeOption, change the one shared instance for this slot.
     * The new value is therefore seen by every caller holding it.
     */
    void setAutoAccept(boolean value);
    void setAutoAcceptInRoaming(boolean value);
    boolean isFtAutoAccept();
    long getMaxSize();
    int getMaxFileTransfers();
    boolean isAutoAcceptInRoamingEnabled();
    boolean isAutoAcceptModeChangeable();
    long getMaxSizeFileTr();
    long getMaxSizeFileTrIncoming();
    boolean isGroupFileTransferSupported();
    boolean isHttpFileTransferAuthorized();
    /**
     * Each check takes the whole FileInfo, so the implementation can decide by size, type or both.
     */
    boolean isFileAllowedToSendOverMSRP(FileInfo fileInfo);
    boolean isFileAllowedToSendOverMMS(FileInfo fileInfo);
    boolean isFileTypeBlackListed(FileInfo fileInfo);
    long getFtWarnSize();
    long getExtMSRPMaxSizeFileTr();
    long getExtMSRMaxSizeFileTrIncoming();
    long getExtMSRPFtWarnSize();
    public boolean isStandaloneLargeModeMsgAuth();
    int getMaxConcurrentLmmSessions();
    long getSLMMaxSize();
    boolean isFileTransferRetryCounterProgressBased();
    String getFtDefaultMech();
    public boolean isAllowedToTriggerAutoDownload(long fileSize);
    FtFallbackType getFtFallbackType();
    public void setImageResizeOption(FileTransferServiceConfigurationImpl.ImageResizeOption value);
    public FileTransferServiceConfigurationImpl.ImageResizeOption getImageResizeOption();
    public boolean isFTFallBackAsSMS();
    public boolean isFileTransferSmsMmsFallBackByService();
    public boolean isFileTransferSizeLimitApplied();
    public boolean isFileTransferAuthorized();
    long getMaxAudioMessageDuration();
}
