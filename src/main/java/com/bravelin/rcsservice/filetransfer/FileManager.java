package com.bravelin.rcsservice.filetransfer;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.bravelin.rcsservice.interfaces.filetransfer.IDownLoadListener;
import com.bravelin.rcsservice.interfaces.filetransfer.IFileIconInfo;
import com.bravelin.rcsservice.interfaces.filetransfer.IFileManager;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Owns one local file used by a file transfer: creates it (renaming on name clashes), appends
 * received bytes to it and exposes it through a content URI.
 */
public class FileManager implements IFileManager {
    private static final String TAG = "[FT##]";
    private final Context mContext;
    private boolean mIsFileResume = false;
    final int mSlotId;
    private File mFile = null;
    private long mContentStartRange;
    private FileDownloaderAsync mFileDownloaderAsync;
    IDownLoadListener mDownLoadListener;
    /**
     * Upper bound on numbered variants tried in createFile; only the prefixes 1 to 999 are ever
     * tested.
     */
    private final int mSameNameLimit = 1000;
    private boolean isFileCreated = false;


    /**
     * Constructor with a content start range; a positive range resumes the existing file
     *
     * @param context           app context
     * @param slotId            slotId for SIM
     * @param fileInfo          file details
     * @param contentStartRange byte offset to resume from
     * @throws IOException IOException
     */
    public FileManager(Context context, int slotId, FileInfo fileInfo,
            long contentStartRange) throws IOException {
        SLogger.dbg(TAG, slotId, "Constructor, contentStartRange: " + contentStartRange,
                LoggerTopic.MODULE);
        mContext = context;
        mSlotId = slotId;
        mContentStartRange = contentStartRange;
        // A positive offset means part of the file is already on disk, so the existing file is
        // reused as is and createFile is not called.
        if (mContentStartRange > 0) {
            mIsFileResume = true;
            mFile = fileInfo.getFile();
            isFileCreated = mFile != null && mFile.exists();
        } else {
            SLogger.dbg(TAG, slotId, "File does not exist", LoggerTopic.MODULE);
            isFileCreated = createFile(fileInfo);
        }
    }

    /**
     * Constructor with a resume flag and file type
     *
     * @param context   app context
     * @param slotId    slotId for SIM
     * @param fileInfo  file details
     * @param isResume  if its resume
     * @param mimeType  MIME type of the file
     * @throws IOException IOException
     */
    public FileManager(Context context, int slotId, FileInfo fileInfo,
            boolean isResume, String mimeType) throws IOException {
        SLogger.dbg(TAG, slotId, "Constructor, isResume: " + isResume + ", type: " + mimeType);
        mContext = context;
        mSlotId = slotId;
        // An empty path means no file details exist yet, so they are built from the MIME type
        // before any File object is made from the path.
        if (fileInfo.getPath().equals("")) {
            fileInfo.createFileDetails(mimeType);
        }
        // Resume reuses the file at the path when it is present; otherwise a new file is created.
        // mIsFileResume is never set by this constructor.
        if (isResume) {
            mFile = new File(fileInfo.getPath());
            if (mFile.exists()) {
                isFileCreated = true;
            } else {
                isFileCreated = createFile(fileInfo);
            }
        } else {
            isFileCreated = createFile(fileInfo);
        }
    }


    /**
     * Constructor for a file icon
     *
     * @param context  app context
     * @param slotId   slotId for SIM
     * @param fileIcon interface containing fileIcon details
     * @throws IOException IOException
     */
    public FileManager(Context context, int slotId, IFileIconInfo fileIcon) throws IOException {
        SLogger.dbg(TAG, slotId, "Constructor, fileIconName: " + fileIcon.getFileIconName());
        mContext = context;
        mSlotId = slotId;
        // createNewFile leaves an existing file untouched and returns false, so an icon already on
        // disk is kept.
        mFile = new File(fileIcon.getPhysicalPath());
        mFile.createNewFile();
    }

    /**
     * Fetch File Size
     *
     * @return file occupied size
     */
    @Override
    public long getFileSize() {
        // Reports 0 both when there is no File object and when the file is missing on disk.
        long length = 0;

        if (mFile != null && mFile.exists())
            length = mFile.length();

        return length;
    }

    /**
     * Provides File physical path
     *
     * @return file physical path
     */
    @Override
    public String getFilePhysicalPath() {
        String path = null;

        if (mFile != null)
            path = mFile.getPath();

        return path;
    }

    /**
     * @return file
     */
    @Override
    public File getFile() {
        return mFile;
    }

    /**
     * @return true if file exists
     */
    @Override
    public boolean isFileExist() {
        // Reflects the outcome of construction, not a live check of the file system.
        return isFileCreated;
    }

    /**
     * Provides the content uri of the file
     *
     * @return file content uri
     */
    @Override
    public String getFileUri() {
        String path = null;

        if (mFile != null) {
            // The authority must match a FileProvider declared for the app, and mFile must lie
            // under one of its configured paths, or getUriForFile throws.
            Uri uri = FileProvider.getUriForFile(mContext,
                    "com.bravelin.rcsservice.fileprovider", mFile);
            /* Grant uri permissions */
            IFileManager.grantUriPermissions(mContext, uri);
            path = uri.toString();
        }
        return path;
    }

    /**
     * Creates a file
     *
     * @param fileInfo file details
     * @return true on file creation, false on failure
     * @throws IOException on error
     */
    @Override
    public boolean createFile(FileInfo fileInfo) throws IOException {
        boolean result = false;

        mFile = new File(fileInfo.getPath());
        String filename = mFile.getName();
        String filePath = null;
        String parentPath = null;
        int sameNameCount = 1;

        // While the name is taken, a numeric prefix is added to the original name. For example
        // "a.jpg" becomes "1 a.jpg", then "2 a.jpg". Renaming is skipped when resuming.
        while (mFile.exists() && !mIsFileResume) {
            parentPath = mFile.getParent();
            filePath = parentPath + "/" + sameNameCount + " " + filename;
            mFile = new File(filePath);

            // When all 999 prefixes are taken, this returns false without creating a file and
            // without updating the path in fileInfo.
            if (sameNameCount >= mSameNameLimit) {
                SLogger.dbg(TAG, mSlotId, "File create fail, to many with same name, limit: "
                        + mSameNameLimit, LoggerTopic.MODULE);
                return result;
            }
            sameNameCount++;
        }

        // The chosen path is written back before creation, so callers see the renamed file even if
        // createNewFile returns false.
        fileInfo.setPath(mFile.getPath());
        result = mFile.createNewFile();
        SLogger.dbg(TAG, mSlotId,
                "createFile, FileName: " + mFile.getName() + ", Result: " + result,
                LoggerTopic.MODULE);
        return result;
    }

    /**
     * write the bytes to file
     *
     * @param data bytes received
     */
    @Override
    public void writeFile(byte[] data) {

        // Append mode, so successive chunks accumulate in call order at the end of the file.
        try (FileOutputStream fos = new FileOutputStream(mFile.getPath(), true)) {
            fos.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void writeFile(InputStream data) {
        SLogger.dbg(TAG, mSlotId, "writeFile");
        // The offset is 0 unless the first constructor received a positive content start range.
        mFileDownloaderAsync = newFileDownloaderAsync(
                mSlotId, data, mContentStartRange, mFile
        );

        // Callbacks are forwarded to mDownLoadListener, so addDownLoadRspListener must be called
        // before the download reports progress.
        mFileDownloaderAsync.addDownLoadRspListener(new IDownLoadListener() {
            @Override
            public void onProgressUpdate(Long progress) {
                SLogger.dbg(TAG, mSlotId, "onProgressUpdate: " + progress);
                mDownLoadListener.onProgressUpdate(progress);
            }

            @Override
            public void onPostExecute(Long totalTransferredBytes) {
                SLogger.dbg(TAG, mSlotId,
                        "onPostExecute, mTotalTransferredByte: " + totalTransferredBytes);
                mDownLoadListener.onPostExecute(totalTransferredBytes);
            }
        });
        mFileDownloaderAsync.executeAsync();
    }

    /**
     * Creating the downloader in its own method lets an override replace it without changing
     * writeFile.
     */
    FileDownloaderAsync newFileDownloaderAsync(int slotId, InputStream data,
            long contentStartRange,
            File file) {
        return new FileDownloaderAsync(slotId, data, contentStartRange, file);
    }

    @Override
    public void addDownLoadRspListener(IDownLoadListener downLoadListener) {
        mDownLoadListener = downLoadListener;
    }

    @Override
    public void suspendDownload() {
        // Valid only after writeFile(InputStream) has created the downloader.
        mFileDownloaderAsync.cancel();
    }

    @Override
    public String getName() {
        if (mFile != null) {
            return mFile.getName();
        }
        return null;
    }
}
