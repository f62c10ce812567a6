/*
 * Runs the receiving side of an HTTP file transfer for one FtHttp parent, reading and writing that
 * parent's fields directly instead of keeping its own state. incomingFile decodes the invitation
 * XML into the parent's main-file and thumbnail info, stores it in the database, rejects
 * blacklisted types and sends the first delivery report. If a thumbnail exists it is fetched
 * first, and storing it calls processDownloadFile; otherwise processDownloadFile runs at once.
 * processDownloadFile either starts the main download or leaves the transfer INVITED, then
 * announces the transfer. Received streams are written to disk through a file manager. The
 * downloadIntReq path fetches a file for an internal caller without database sync and reports back
 * through a listener.
 */
package com.bravelin.rcsservice.filetransfer;

import android.content.Context;
import android.net.Uri;

import com.bravelin.rcsservice.R;
import com.bravelin.rcsservice.datamodels.types.chat.Direction;
import com.bravelin.rcsservice.datamodels.types.chat.DispositionType;
import com.bravelin.rcsservice.datamodels.types.filetransfer.FileState;
import com.bravelin.rcsservice.datamodels.types.gsma.filetransfer.FileTransfer.ReasonCode;
import com.bravelin.rcsservice.gsma.filetransfer.FileTransferImpl;
import com.bravelin.rcsservice.gsma.filetransfer.FileTransferIntent;
import com.bravelin.rcsservice.interfaces.chat.participant.IContactManager;
import com.bravelin.rcsservice.interfaces.chat.participant.IShannonContactId;
import com.bravelin.rcsservice.interfaces.filetransfer.IDownLoadListener;
import com.bravelin.rcsservice.interfaces.filetransfer.IFileDownLoadListener;
import com.bravelin.rcsservice.interfaces.filetransfer.IFileIconInfo;
import com.bravelin.rcsservice.interfaces.filetransfer.IFileManager;
import com.bravelin.rcsservice.interfaces.filetransfer.IFileTransferInterface;
import com.bravelin.rcsservice.interfaces.filetransfer.IFtHttpFileInfo;
import com.bravelin.rcsservice.interfaces.session.IRcsSession;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

import java.io.IOException;
import java.io.InputStream;

/**
 * Holds no transfer state of its own, so the FtHttp passed in must outlive this helper and be the
 * same object the client callbacks report to.
 */
public class FtHttpRecvHelper {
    int mSlotId;
    Context mContext;

    FtHttp mParent;

    private static final String TAG = "[FT##]";

    public FtHttpRecvHelper(Context context, int slotId, FtHttp ftHttp) {
        mContext = context;
        mSlotId = slotId;
        mParent = ftHttp;
    }

    /**
     * Download file
     *
     * @param isResume "true", if download is resuming.
     */
    public void downLoadFile(boolean isResume) {
        // The checks below run in order and the first failure wins: expiry, disk space, object
        // count, then client and info presence.
        SLogger.dbg(TAG, mSlotId, "downLoadFile, isResume: " + isResume, LoggerTopic.MODULE);

        // Expiry is compared against wall-clock milliseconds, and the check is skipped when no
        // main info has been decoded. The null case is then caught by the presence check further
        // down.
        if (mParent.mMainFileInfo != null
                && System.currentTimeMillis() > mParent.mMainFileInfo.getFileExpiration()) {
            SLogger.dbg(TAG, mSlotId, "File does not exist in the server", LoggerTopic.ABNORMAL_EVENT);
            mParent.setFtState(FileState.REJECTED,ReasonCode.REJECTED_BY_TIMEOUT);
            return;
        }

        if (!FileInfoIOHelper.isEnoughFreeDiskSpace(mParent.mFtHttpFileInfo)) {
            mParent.setFtState(FileState.FAILED,ReasonCode.REJECTED_LOW_SPACE);
            return;
        }

        // Too many concurrent transfers does not fail the file. It is parked as QUEUED with
        // PAUSED_BY_SYSTEM so it can be started later.
        if (mParent.mTotalObjCount > FtHttp.MAX_FILE_TRANSFER) {
            mParent.setFtState(FileState.QUEUED, ReasonCode.PAUSED_BY_SYSTEM);
            return;
        }

        // This is the only early exit that leaves the transfer state untouched.
        if (mParent.mClient == null || mParent.mMainFileInfo == null) {
            SLogger.dbg(TAG, mSlotId, "FtHttpClient is null", LoggerTopic.MODULE);
            return;
        }

        mParent.setFtState(FileState.STARTED,ReasonCode.UNSPECIFIED);
        // Clearing the thumbnail flag makes onFileReceived route the next stream to
        // downLoadPhysicalFile instead of downLoadThumbFile.
        mParent.mIsThumbNail = false;
        mParent.mClient.setDlFileInfo(mParent.mMainFileInfo);
        mParent.mClient.setOps(createNewFtHttpOpsFileDownload(mContext, mSlotId));
        // The resume flag is passed to the client, and the start offset it uses comes back as
        // contentStartRange in onFileReceived.
        mParent.mClient.setIsDownLoadResume(isResume);
        mParent.mClient.request();
    }

    /**
     * Package-private factory methods like this one keep each collaborator's construction in one
     * place that a subclass in the package can override.
     */
    FtHttpOpsFileDownLoad createNewFtHttpOpsFileDownload(Context context, int slotId) {
        return new FtHttpOpsFileDownLoad(context, slotId);
    }

    /**
     * Notify FileTransfer instance for file download
     */
    public void sendDlFileIntent() {
        // The parent itself is handed over as the IFileTransferInterface the FileTransferImpl
        // works through.
        FileTransferImpl fileTransferImpl = createNewFileTransferImpl(mSlotId, mParent);

        // The transfer is registered under its id before the broadcast, so the id the broadcast
        // carries already has an entry in the list.
        mParent.mSessionControlManager.addToFileTransferList(
                mParent.getTransferId(), fileTransferImpl);

        FileTransferIntent.sendNewFileTransferBroadCast(mContext, mParent.getTransferId());

        // Records that the new-transfer broadcast has gone out for this parent.
        mParent.mIsIntentSent = true;

        SLogger.dbg(TAG, mSlotId,
                "sendDlFileIntent, transferId: " + mParent.getTransferId(),
                LoggerTopic.MODULE);
    }

    FileTransferImpl createNewFileTransferImpl(int slotId, IFileTransferInterface fileTransferInterface) {
        return new FileTransferImpl(slotId, fileTransferInterface);
    }

    /**
     * Start download file
     */
    public void processDownloadFile() {
        SLogger.dbg(TAG, mSlotId, "processDownloadFile", LoggerTopic.MODULE);

        IContactManager contactManager = IContactManager.getInstance(mContext, mSlotId);

        // A blocked sender and a disabled auto-download both leave the file INVITED without
        // downloading, so the transfer still gets announced but waits.
        if (contactManager.isNumberBlocked(mParent.mFtHttpFileInfo.getContactStr())) {
            SLogger.dbg(TAG, mSlotId, "Contact is blocked.", LoggerTopic.MODULE);
            mParent.setFtState(FileState.INVITED,ReasonCode.UNSPECIFIED);
        } else if (!mParent.mFileTransferConfiguration.isAllowedToTriggerAutoDownload(
                mParent.mFtHttpFileInfo.getActualFileSize())) {
            SLogger.dbg(TAG, mSlotId,
                    "AutoAllow is disabled.", LoggerTopic.MODULE);
            mParent.setFtState(FileState.INVITED,ReasonCode.UNSPECIFIED);
        } else {
            // downLoadFile, called next, may replace this STARTED state with REJECTED, FAILED or
            // QUEUED if one of its checks fails.
            mParent.setFtState(FileState.STARTED,ReasonCode.UNSPECIFIED);

            // trigger file download
            downLoadFile(false);
        }

        // Send initial file info
        sendDlFileIntent();
    }

    /**
     * To parse the incoming XML document coming with "FT HTTP INVITE"
     *
     * @param imdnId           IMDN Id.
     * @param xmlBody          XML body comes with 'FT HTTP INVITE'.
     * @param isGroupFt        "true", if its group ftHttp.
     * @param conversationId   conversationId.
     * @param contact          Contact.
     * @param notificationType notification type which is requested from sender.
     */
    public void incomingFile(String imdnId, byte[] xmlBody, boolean isGroupFt,
            String conversationId, String contact, DispositionType notificationType) {

        SLogger.dbg(TAG, mSlotId, "incomingFile, imdnId: " + imdnId +
                ", isGroupFt: " + isGroupFt + ", conversationId: " + conversationId +
                ", contact: " + contact + ", notificationType: " + notificationType, LoggerTopic.MODULE);

        // Group flag and requested disposition are stored on the parent before decoding, so they
        // are set even when the XML turns out to be invalid.
        mParent.mIsGroupFt = isGroupFt;
        mParent.mNotificationType = notificationType;

        FileInfo mainFileInfo = mParent.mFtHttpFileInfo;

        mainFileInfo.setConversationId(conversationId);
        mainFileInfo.setDirection(Direction.INCOMING);

        // Only group transfers take the contact from the argument here; a one-to-one transfer
        // keeps whatever contact the file info already has.
        if (isGroupFt) {
            mainFileInfo.setContact(IShannonContactId.fromString(mContext, mSlotId, contact));
        }

        // The decoder writes mMainFileInfo and mThumbNailInfo onto the parent, and the next line
        // reads them back. If decoding fails, nothing is saved, no state is set and no delivery
        // report is sent.
        if (createNewFtHttpDocDecoder(mSlotId).ftDocDecoder(xmlBody, mParent)) {
            mainFileInfo.setData(mParent.mMainFileInfo, mParent.mThumbNailInfo);
            //Now its time to update database.
            mainFileInfo.updateDb();

        } else {
            SLogger.dbg(TAG, mSlotId,
                    "incomingFile, invalid xml data: " + new String(xmlBody), LoggerTopic.MODULE);
            return;
        }

        // checking file type before attempt the real file transfer
        if (mParent.mFileTransferConfiguration.isFileTypeBlackListed(mainFileInfo)) {
            SLogger.dbg(TAG, mSlotId, "File is Blacklisted, FileName: " +
                    mainFileInfo.getFileName() + ", FileType: " +
                    mainFileInfo.getMimeType(), LoggerTopic.MODULE);

            mParent.setFtState(FileState.FAILED, ReasonCode.REJECTED_MEDIA_FAILED);

            IRcsSession session = mParent.mSessionHelper.getRcsSession(mParent.getConversationId());

            // The user-facing notice is shown only when a session exists for the conversation.
            // Otherwise the FAILED state is the only signal.
            if (session != null && mContext != null) {
                session.displayMessage(mContext.getString(R.string.disable_file_transfer,
                        mainFileInfo.getFileName()));
            }

            return;
        }

        // Without a client, the IMDN id is not stored and no delivery report or state change
        // happens.
        if (mParent.mClient != null) {
            mParent.mImdnId = imdnId;
            // Send a 1st Delivery notification
            mParent.ftHttpSendHelper.sendDeliveryReport();

            mParent.setFtState(FileState.INITIATING,ReasonCode.UNSPECIFIED);

            //Check whether the Thumbnail URL is present.
            if (mParent.mThumbNailInfo != null) {
                SLogger.dbg(TAG, mSlotId, "Thumbnail is present");

                // Setting the flag makes onFileReceived route the thumbnail bytes to
                // downLoadThumbFile. That method then calls processDownloadFile, so the main-file
                // decision waits for the thumbnail.
                mParent.mIsThumbNail = true;
                mParent.mClient.setDlFileInfo(mParent.mThumbNailInfo);
                mParent.mClient.setOps(createNewFtHttpOpsFileDownload(mContext, mSlotId));
                mParent.mClient.request();
            } else {
                SLogger.dbg(TAG, mSlotId, "No Thumbnail in xml body", LoggerTopic.ABNORMAL_EVENT);

                // start download file content
                processDownloadFile();
            }
        } else {
            SLogger.dbg(TAG, mSlotId, "FtHttpClient is null", LoggerTopic.ABNORMAL_EVENT);
        }
    }

    /**
     * To store downloaded thumbnail data into Physical file.
     */
    public void downLoadThumbFile(InputStream inputStream) {
        SLogger.dbg(TAG, mSlotId, "downLoadThumbFile");

        IFileManager fileManager;

        try {
            // The manager is built for the parent's file-icon entry. An IOException here is
            // rethrown unchecked, so it propagates to the caller of this method.
            fileManager = createNewFileManager(mContext, mSlotId, mParent.mFtHttpFileInfo.getFileIcon());
        } catch (IOException ex) {
            ex.printStackTrace();
            throw new RuntimeException("", ex);
        }

        fileManager.addDownLoadRspListener(new IDownLoadListener() {
            @Override
            public void onProgressUpdate(Long progress) {
            }

            @Override
            public void onPostExecute(Long totalBytes) {
                // When the thumbnail is complete, processing continues to the main file. On any
                // other outcome, the holder entry is removed and the transfer fails without the
                // main file ever being requested.
                if (isWrittenWhole(fileManager, totalBytes)) {
                    // The stored thumbnail is recorded before the main-file decision is made.
                    ((FileIconInfo) mParent.mFtHttpFileInfo.getFileIcon())
                            .setFileIcon(fileManager.getFile());

                    processDownloadFile();
                    return;
                }
                SLogger.err(TAG, mSlotId, "Fails to write thumbnail");
                mParent.removeHolderEntry();

                //As thumbNail is failed. inform APP to do further processing.
                mParent.setFtState(FileState.FAILED,ReasonCode.UNSPECIFIED);
            }
        });
        // writeFile drives the listener above; onPostExecute receives the total byte count that
        // isWrittenWhole checks.
        fileManager.writeFile(inputStream);
    }

    /**
     * The downloader counts the bytes it wrote, the start offset included: the file is whole when
     * that is its length on disk.
     */
    private static boolean isWrittenWhole(IFileManager fileManager, long totalBytes) {
        // For example, resuming at offset 1000 and writing 500 more bytes reports 1500, which
        // matches a 1500-byte file. A count of 0 is never whole, even for an empty file.
        return totalBytes > 0 && fileManager.getFile().length() == totalBytes;
    }

    /**
     * Two overloads are provided: this one writes a thumbnail, and the next writes the main file
     * from a given start offset.
     */
    FileManager createNewFileManager(Context context, int slotId, IFileIconInfo fileIconInfo) throws IOException {
        return new FileManager(context, slotId, fileIconInfo);
    }

    FileManager createNewFileManager(Context context, int slotId, FileInfo fileInfo, long contentStartRange) throws IOException {
        return new FileManager(context, slotId, fileInfo, contentStartRange);
    }

    /**
     * To store downLoaded Main file data into Physical file.
     */
    public void downLoadPhysicalFile(InputStream inputStream, long contentStartRange) {
        SLogger.dbg(TAG, mSlotId,
                "downLoadPhysicalFile, mIsThumbNail: " + mParent.mIsThumbNail, LoggerTopic.MODULE);

        try {
            // The manager is kept on the parent, unlike the thumbnail and internal managers, which
            // are local.
            mParent.mFileManagerMain = createNewFileManager(mContext, mSlotId, mParent.mFtHttpFileInfo, contentStartRange);
        } catch (IOException ex) {
            ex.printStackTrace();
            throw new RuntimeException("", ex);
        }

        //Update the mFtHttpFileInfo using FileManager object
        updateFileInfo(mParent.mFileManagerMain);

        // Completion and failure of the main file are handled by FtHttpDownLoadListener, not by an
        // inline listener as in the other two write methods.
        mParent.mFileManagerMain.addDownLoadRspListener(
                new FtHttpDownLoadListener(mSlotId, mParent));
        mParent.mFileManagerMain.writeFile(inputStream);
    }

    void updateFileInfo(IFileManager fileManager) {
        SLogger.dbg(TAG, mSlotId, "updateFileInfo");

        // Path, file and name are all copied from the manager, so a manager that renames the
        // target file changes the name stored here too.
        mParent.mFtHttpFileInfo.setPath(fileManager.getFilePhysicalPath());
        mParent.mFtHttpFileInfo.setFileUri(fileManager.getFile());
        mParent.mFtHttpFileInfo.setFileName(fileManager.getName());
        mParent.mFtHttpFileInfo.setFile(fileManager.getFile());
    }

    /**
     * To store downLoaded Main file data into Physical file for internal trigger.
     */
    public void downLoadFileInt(InputStream inputStream, long contentStartRange) {
        SLogger.dbg(TAG, mSlotId, "downLoadFileInt");

        IFileManager fileManager;

        try {
            // Uses the same main-file manager as downLoadPhysicalFile, but keeps it local and
            // leaves the parent's file info unchanged.
            fileManager = createNewFileManager(mContext, mSlotId, mParent.mFtHttpFileInfo, contentStartRange);
        } catch (IOException ex) {
            ex.printStackTrace();
            throw new RuntimeException("", ex);
        }
        fileManager.addDownLoadRspListener(new IDownLoadListener() {
            @Override
            public void onProgressUpdate(Long progress) {
            }

            @Override
            public void onPostExecute(Long totalBytes) {
                // On success, the internal caller receives the server file URL and the local file
                // as a Uri. On failure, only an error is logged and the listener is never called.
                if (isWrittenWhole(fileManager, totalBytes)) {
                    FtHttpRecvHelper.this.mParent.mIFileDownLoadListener.onDownloadComplete(
                            mParent.mFtHttpFileInfo.getFileUrl(), Uri.parse(fileManager.getFileUri()));
                    return;
                }
                SLogger.err(TAG, mSlotId, "Failed to write file to disk.");
            }
        });
        fileManager.writeFile(inputStream);
    }

    /**
     * File download request from internal trigger with Fileinfo
     */
    public void downloadIntReq(IFtHttpFileInfo fileInfo, IFileDownLoadListener ifileDownLoadListener) {
        SLogger.dbg(TAG, mSlotId, "downloadIntReq");

        // The listener is stored before the client check, so it stays on the parent even if no
        // request is made.
        mParent.mIFileDownLoadListener = ifileDownLoadListener;
        //Don't sync this instance to DB.
        mParent.mFtHttpFileInfo.setNoDbSyncFlag(true);

        mParent.mFtHttpFileInfo.setData(fileInfo);
        // This flag takes precedence in onFileReceived, so the response goes to downLoadFileInt
        // whatever the thumbnail flag holds.
        mParent.mIsInternalTrigger = true;

        if (mParent.mClient != null) {
            // The client is pointed at the given info directly, without the expiry, disk-space and
            // object-count checks that downLoadFile applies.
            mParent.mClient.setDlFileInfo(fileInfo);
            mParent.mClient.setOps(createNewFtHttpOpsFileDownload(mContext, mSlotId));
            mParent.mClient.request();
        } else {
            SLogger.dbg(TAG, mSlotId, "mClient is null", LoggerTopic.MODULE);
        }
    }

    /**
     * File download request from internal trigger with Byte[] (Xml Body)
     *
     * @param xmlBody Xml Body Bytes.
     */
    public void downloadIntReq(byte[] xmlBody, IFileDownLoadListener ifileDownLoadListener) {
        SLogger.dbg(TAG, mSlotId, "downloadIntReq");

        // Decoding fills the parent's mMainFileInfo, which is then passed to the other overload.
        boolean success = createNewFtHttpDocDecoder(mSlotId).ftDocDecoder(xmlBody, mParent);

        // On invalid XML, the listener is neither stored nor called.
        if (!success) {
            SLogger.dbg(TAG, mSlotId, "incomingFile, invalid xml data : " + new String(xmlBody),
                    LoggerTopic.ABNORMAL_EVENT);
            return;
        }

        downloadIntReq(mParent.mMainFileInfo, ifileDownLoadListener);
    }

    FtHttpDocDecoder createNewFtHttpDocDecoder(int slotId) {
        return new FtHttpDocDecoder(slotId);
    }

}
