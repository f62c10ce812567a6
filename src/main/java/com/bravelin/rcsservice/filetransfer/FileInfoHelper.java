/*
 * Fills in and maintains a file-transfer record (FileInfo) that is handed to the constructor and
 * changed in place. A local file enters through prepareData, which resolves or copies the content
 * to a readable path and then reads its name, size, MIME type and hash. A remote file enters
 * through setData, which copies the HTTP descriptor. Later, the timestamp methods write the
 * delivery, display and sent state into the record and into its sync-data object, then send an
 * update broadcast. That sync-data object is created by syncData, syncMmsData or syncHttpData,
 * unless the record is marked as temporary.
 */
package com.bravelin.rcsservice.filetransfer;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.bravelin.rcsservice.datamodels.types.filetransfer.FileInfoHashType;
import com.bravelin.rcsservice.datamodels.types.filetransfer.FileReadStatus;
import com.bravelin.rcsservice.datamodels.types.session.ContentType;
import com.bravelin.rcsservice.gsma.chat.ext.ChatIntentExt;
import com.bravelin.rcsservice.interfaces.dbsync.filetransfer.IGsmaFtSyncData;
import com.bravelin.rcsservice.interfaces.filetransfer.IFileTransferConfiguration;
import com.bravelin.rcsservice.interfaces.filetransfer.IFtHttp;
import com.bravelin.rcsservice.interfaces.filetransfer.IFtHttpFileInfo;
import com.bravelin.rcsservice.interfaces.filetransfer.IMmsSender;
import com.bravelin.rcsservice.interfaces.session.IFtSession;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.time.RcsDateTime;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Objects;
import java.util.Random;

public class FileInfoHelper {
    private static final String TAG = "[FT##]";

    Context mContext;
    int mSlotId;
    private final FileInfo mFileInfo;

    /**
     * Reads the duration tag with MediaMetadataRetriever, which reports it in milliseconds, and
     * compares it with the configured maximum, so both must use the same unit. A duration equal to
     * the maximum passes. If setDataSource fails, its exception still propagates, but only after
     * the retriever is released in the finally block.
     */
    public static boolean isValidAudioDuration(@NonNull Context context, int slotId,
            @NonNull Uri uri) {
        long maxAudioMessageDuration =
                IFileTransferConfiguration.getInstance(context, slotId).getMaxAudioMessageDuration();
        MediaMetadataRetriever mediaMetadataRetriever = createMediaMetadataRetriever();
        String durationMetadata;
        try {
            mediaMetadataRetriever.setDataSource(context, uri);
            durationMetadata =
                    mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } finally {
            // A failure in release is only logged, so it cannot hide the result or an exception
            // from the try block.
            try {
                mediaMetadataRetriever.release();
            } catch (Exception e) {
                SLogger.err(TAG, slotId, e);
            }
        }
        // extractMetadata returns null when no duration is available; the file is then rejected.
        if (durationMetadata == null) {
            SLogger.dbg(TAG, slotId, "isValidAudioDuration, no duration metadata");
            return false;
        }
        // A tag that is not numeric makes parseLong throw NumberFormatException, which the caller
        // receives.
        long currentAudioDuration = Long.parseLong(durationMetadata);
        if (currentAudioDuration > maxAudioMessageDuration) {
            SLogger.dbg(TAG, slotId, "isValidAudioDuration, audio message too long, "
                    + "max audio duration: " + maxAudioMessageDuration
                    + ", current file audio duration: " + currentAudioDuration,
                    LoggerTopic.MODULE);
            return false;
        } else {
            SLogger.dbg(TAG, slotId, "isValidAudioDuration, return true");
            return true;
        }
    }

    /**
     * The helper keeps no copy of fileInfo; every setter below writes straight into the caller's
     * object.
     */
    public FileInfoHelper(@NonNull Context context, int simSlotId,
            @NonNull final FileInfo fileInfo) {
        mContext = context;
        mSlotId = simSlotId;
        this.mFileInfo = fileInfo;
    }


    static String calculateFileName(Context context, Uri fileUri) {
        String result = null;

        if (context == null || context.getContentResolver() == null) {
            SLogger.dbg(TAG, -1, "Context is not ready", LoggerTopic.MODULE);
            return result;
        }

        // requireNonNull throws NullPointerException for a URI without a scheme, so callers must
        // pass an absolute URI.
        if (Objects.requireNonNull(fileUri.getScheme()).equals("content")) {
            try (Cursor cursor = context.getContentResolver()
                    .query(fileUri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(
                            cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME));
                }
            } catch (IllegalArgumentException e) {
                SLogger.err(TAG, -1, e);
            }
        }

        if (result == null) {
            // Also reached when a content query returns no rows or a null name; a URI without a
            // path throws here.
            result = Objects.requireNonNull(fileUri.getPath());
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }

        return result;
    }

    /**
     * Set file info which gets by HTTP
     *
     * @param ftHttpFile FT HTTP file information
     */
    public void setData(@NonNull final IFtHttpFileInfo ftHttpFile) {
        // Nothing is read from disk: size, MIME type and duration come straight from the HTTP
        // descriptor, and both dates are set to the current time.
        this.mFileInfo.mFileName = ftHttpFile.getFileName();
        this.mFileInfo.mSize = ftHttpFile.getFileSize();
        this.mFileInfo.mCreateDate = new RcsDateTime();
        this.mFileInfo.mModifyDate = new RcsDateTime();
        this.mFileInfo.mMimeType = ftHttpFile.getMimeType();
        this.mFileInfo.mFileExpiryTime = ftHttpFile.getExpireTime();
        this.mFileInfo.mFileUrl = ftHttpFile.getDataUrl();
        this.mFileInfo.mDisposition = ftHttpFile.getFileDisposition();
        this.mFileInfo.mAudioDuration = ftHttpFile.getDuration();
        // The local path is derived rather than read from a File, because the content has not been
        // downloaded yet; mFile stays as it was.
        this.mFileInfo.mPath = FileInfoPathHelper.generateFilePath(FileInfo.mDirPath, this.mFileInfo.mFileName,
                this.mFileInfo.mMimeType);
    }

    public void setData(@NonNull final IFtHttpFileInfo ftHttpFile,
            @Nullable final IFtHttpFileInfo ftHttpFileIcon) {
        setData(ftHttpFile);
        if (ftHttpFileIcon != null) {
            // The icon is optional; when it is null, any earlier mFileIcon is left untouched.
            this.mFileInfo.mFileIcon = new FileIconInfo(this.mContext, this.mSlotId, ftHttpFileIcon);
        }
    }

    /**
     * Resolves a readable file for the URI, fills the record from it, and can also create a
     * thumbnail.
     */
    public void prepareData(@NonNull Uri fileUri, boolean isRequestThumbnail) {
        SLogger.dbg(TAG, mSlotId, "prepareData");
        this.mFileInfo.mFileUri = fileUri;
        try {
            // If the URI cannot be mapped to a physical path, any exception sends control to the
            // fallback, which copies the content into local storage and uses that copy.
            this.mFileInfo.mPhysicalPath = FileInfoPathHelper.calculatePhysicalPath(mContext, mSlotId, fileUri);
            this.mFileInfo.mFile = new File(this.mFileInfo.mPhysicalPath);
        } catch (Exception e1) {
            e1.printStackTrace();
            SLogger.dbg(TAG, mSlotId,
                    "Exception while trying to create file object from URI. Trying to create file object after copying contents of file into local cache",
                    LoggerTopic.MODULE);
            // This name is later replaced by getDefaultFileInfo, which takes the name from the
            // saved file.
            this.mFileInfo.mFileName = calculateFileName(mContext, fileUri);
            this.mFileInfo.mPhysicalPath = FileInfoIOHelper.saveFile(mContext, mSlotId, this.mFileInfo.mFileUri,
                    calculateFileName(mContext, fileUri));
            this.mFileInfo.mFile = new File(this.mFileInfo.mPhysicalPath);
        }
        // Must run after mFile is set, because every field it fills comes from that File.
        getDefaultFileInfo();
        if (isRequestThumbnail) {
            mFileInfo.mFileIcon = new FileIconInfo(mContext, this.mSlotId, this.mFileInfo.mMimeType,
                    this.mFileInfo.mPhysicalPath);
            // The flag records whether a thumbnail file was really created; deleteFileIcon deletes
            // the icon only when this is true.
            this.mFileInfo.mIsAttachedThumbnail = mFileInfo.mFileIcon.createThumbnail();
        }
    }

    /**
     * Does nothing but log when mFile is null, so the record keeps any values it already had.
     */
    public void getDefaultFileInfo() {
        if (this.mFileInfo.mFile == null) {
            SLogger.dbg(TAG, this.mSlotId, "mFile is Null. Failed to get File Info", LoggerTopic.MODULE);
            return;
        }
        this.mFileInfo.mFileName = this.mFileInfo.mFile.getName();
        this.mFileInfo.mPath = this.mFileInfo.mFile.getPath();
        this.mFileInfo.mSize = this.mFileInfo.mFile.length();
        this.mFileInfo.mCreateDate = new RcsDateTime();
        this.mFileInfo.mModifyDate = new RcsDateTime();
        this.mFileInfo.mFileReadStatus = FileReadStatus.UNREAD;
        // The range covers the whole file, so a 2048-byte file gets mStart 0 and mEnd 2048.
        this.mFileInfo.mStart = 0;
        this.mFileInfo.mEnd = (int) this.mFileInfo.mSize;
        // MIME detection runs before hashing; both open the file again, so the file must stay
        // readable for both.
        this.mFileInfo.mMimeType = calculateMimeType();
        try {
            // Uses the hash type at enum index 0. On an IOException only a log line is written,
            // and mHash keeps its earlier value.
            this.mFileInfo.mHash = getHash(FileInfoHashType.getEnumByInt(0));
            SLogger.dbg(TAG, mSlotId, "getDefaultFileInfo, "
                    + "File uri: " + this.mFileInfo.mFileUri.toString()
                    + ", Physical Path: " + this.mFileInfo.mPhysicalPath
                    + ", Hash: " + Arrays.toString(this.mFileInfo.mHash)
                    + ", MimeType: " + this.mFileInfo.mMimeType, LoggerTopic.MODULE);
        } catch (IOException e) {
            SLogger.dbg(TAG, mSlotId, "Exception in getDefaultFileInfo", e);
        }
    }

    /**
     * Detects the MIME type in three stages: content sniffing, then the file extension, then a
     * geoloc name override. Returns null when the context is not ready or when detection throws.
     */
    @Nullable String calculateMimeType() {

        InputStream inputStream;
        if (this.mContext == null || this.mContext.getContentResolver() == null) {
            SLogger.dbg(TAG, mSlotId, "Context is not ready", LoggerTopic.MODULE);
            return null;
        }
        try {
            FileInputStream fileInputStream = createFileInputStream(this.mFileInfo.mFile);
            inputStream = createBufferedInputStream(fileInputStream);
        } catch (FileNotFoundException ex) {
            SLogger.dbg(TAG, mSlotId, "Exception wrapping FileInputStream into BufferedInputStream: ", ex);
            // Cannot open file input stream from file pointer -> open from URI
            try {
                // This fallback stream comes from the content provider, and it may not support
                // mark/reset.
                inputStream = this.mContext.getContentResolver().openInputStream(this.mFileInfo.mFileUri);
            } catch (Exception ex2) {
                inputStream = null;
                SLogger.dbg(TAG, mSlotId, "Exception opening input stream from file URI", ex2);
            }
        }
        try {
            String mimeType;
            // URLConnection.guessContentTypeFromStream reads only the first bytes, and it returns
            // null for streams that do not support mark, so the extension check below also covers
            // the content-provider fallback.
            mimeType = guessContentTypeFromStream(inputStream);
            SLogger.dbg(TAG, mSlotId, "URLConnection.guessContentTypeFromStream: " + mimeType);
            if (mimeType == null) {
                FileInfoIOHelper.logStreamHeaders(mSlotId, inputStream);
                if (this.mFileInfo.mFile != null) {
                    SLogger.dbg(TAG, mSlotId, "start extension check: " + this.mFileInfo.mPhysicalPath);
                    // The extension lookup gets the path split on dots. For example,
                    // /sdcard/a.b.jpg becomes [/sdcard/a, b, jpg].
                    mimeType = FileInfoExtensionHelper.getMimeTypeByExtension(mSlotId, this.mFileInfo.mPhysicalPath.split("\\."));
                }
            }
            if (this.mFileInfo.mFile != null) {
                this.mFileInfo.mFileName = this.mFileInfo.mFile.getName();
                // A name starting with geoloc overrides any type found above, even one detected
                // from content.
                if (this.mFileInfo.mFileName.startsWith("geoloc")) {
                    mimeType = ContentType.GEOLOC_MESSAGE.getContentTypeString();
                }
            } else {
                SLogger.dbg(TAG, mSlotId, "mFile is null", LoggerTopic.MODULE);
            }
            // The finally block still closes the stream before this value reaches the caller.
            return mimeType;
        } catch (Exception e) {
            SLogger.dbg(TAG, mSlotId, "Exception in getMimeType() fetching mimeType by URLConnection", e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    SLogger.dbg(TAG, mSlotId, "Exception closing input stream", e);
                }
            }
        }
        return null;
    }

    /**
     * Kept separate so tests can stub the content-sniffing result.
     */
    @VisibleForTesting
    String guessContentTypeFromStream(InputStream stream) throws IOException {
        return URLConnection.guessContentTypeFromStream(stream);
    }

    /**
     * The algorithm name comes from hashType.toString(). If MessageDigest does not know that name,
     * the file is still read, but null is returned. A missing file rethrows FileNotFoundException
     * after the stack trace is printed.
     */
    public byte[] getHash(final FileInfoHashType hashType) throws IOException {
        this.mFileInfo.mFileInfoHashType = FileInfoHashType.getEnumByInt(0);
        // The buffer is as large as the file, so a single read usually consumes it all; the loop
        // still handles short reads.
        byte[] buffer = new byte[(int) this.mFileInfo.mFile.length()];
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance(hashType.toString());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        BufferedInputStream is = null;
        try {
            is = createBufferedInputStream(createFileInputStream(this.mFileInfo.mFile));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        }

        if (is != null) {
            try {
                int len;
                // read returns -1 at end of stream, which ends the loop; every chunk read is fed
                // to the digest.
                while ((len = is.read(buffer)) > 0) {
                    if (digest != null) {
                        digest.update(buffer, 0, len);
                    }
                }
            } finally {
                is.close();
            }
        }

        return (digest != null) ? digest.digest() : null;
    }

    public boolean deleteFileIcon() {
        boolean deleteSuccess = false;
        // mFileIcon is dereferenced without a check, so a file icon must already be set before
        // this call.
        String path = this.mFileInfo.mFileIcon.getPhysicalPath();
        // Deletes only thumbnails created locally (see prepareData). Icons that came over HTTP
        // have mIsAttachedThumbnail unset, so their files are left alone.
        if (this.mFileInfo.mIsAttachedThumbnail && (path != null)) {
            deleteSuccess = (new File(path)).delete();
        }
        SLogger.dbg(TAG, this.mSlotId, "deleteFileIcon, isAttachedThumbnail: "
                + this.mFileInfo.mIsAttachedThumbnail
                + ", fileIcon: " + path + ", delete success: " + deleteSuccess);
        return deleteSuccess;
    }

    /**
     * Builds a unique-ish name from the current millisecond time and a random number from 0 to
     * 9999. For example, 123456_42 with extension jpg gives the path <mDirPath>/123456_42.jpg,
     * while mFileName itself gets no extension.
     */
    public void createFileDetails(final String mimeType) {
        this.mFileInfo.mMimeType = mimeType;
        final String extension = FileInfoExtensionHelper.getExtensionByMimeType(mimeType);
        final Random random = new Random();
        final RcsDateTime rcsDateTime = new RcsDateTime();
        this.mFileInfo.mFileName = rcsDateTime.getTimeInMilliSeconds() + "_" + random.nextInt(10000);
        this.mFileInfo.mPath = FileInfo.mDirPath + "/" + this.mFileInfo.mFileName + "." + extension;
        SLogger.dbg(TAG, this.mSlotId, "createFileDetails, Path of file: " + this.mFileInfo.mPath
                        + ", Name of file: " + this.mFileInfo.mFileName,
                LoggerTopic.MODULE);
    }

    /**
     * Delivery marks the file as UNREAD. The record is written first, then the sync data, then the
     * broadcast, so listeners see the updated values. mFileSyncData must already be non-null here,
     * as it must in each timestamp method below.
     */
    public void updateTimestampDelivered(final RcsDateTime dateTime) {
        SLogger.dbg(TAG, this.mSlotId, "updateTimestampDelivered, timestampDelivered: " + dateTime.toString());

        this.mFileInfo.mTimestampDelivered = dateTime;
        this.mFileInfo.mFileReadStatus = FileReadStatus.UNREAD;

        this.mFileInfo.mFileSyncData.updateGsmaTimestampDelivered(dateTime);
        this.mFileInfo.mFileSyncData.updateGsmaReadStatus(FileReadStatus.UNREAD);

        ChatIntentExt.sendUpdateMessageBroadcast(this.mContext, this.mSlotId, this.mFileInfo.getTransferId(),
                this.mFileInfo.getMimeType());
    }

    /**
     * Display marks the file as READ and leaves the delivered timestamp unchanged.
     */
    public void updateTimestampDisplayed(final RcsDateTime dateTime) {
        SLogger.dbg(TAG, this.mSlotId, "updateTimestampDisplayed, timestampDisplayed: " + dateTime.toString());

        this.mFileInfo.mTimestampDisplayed = dateTime;
        this.mFileInfo.mFileReadStatus = FileReadStatus.READ;

        this.mFileInfo.mFileSyncData.updateGsmaTimestampDisplayed(dateTime);
        this.mFileInfo.mFileSyncData.updateGsmaReadStatus(FileReadStatus.READ);

        ChatIntentExt.sendUpdateMessageBroadcast(this.mContext, this.mSlotId, this.mFileInfo.getTransferId(),
                this.mFileInfo.getMimeType());
    }

    /**
     * Sets delivered and displayed to the same instant in one step, for a report that covers both
     * states.
     */
    public void updateTimestampDeliveredDisplayed(final RcsDateTime timestamp) {
        SLogger.dbg(TAG, this.mSlotId, "updateTimestampDeliveredDisplayed, timestamp: " + timestamp.toString());

        this.mFileInfo.mTimestampDelivered = timestamp;
        this.mFileInfo.mTimestampDisplayed = timestamp;
        this.mFileInfo.mFileReadStatus = FileReadStatus.READ;

        this.mFileInfo.mFileSyncData.updateGsmaTimestampDelivered(timestamp);
        this.mFileInfo.mFileSyncData.updateGsmaTimestampDisplayed(timestamp);
        this.mFileInfo.mFileSyncData.updateGsmaReadStatus(FileReadStatus.READ);

        ChatIntentExt.sendUpdateMessageBroadcast(this.mContext, this.mSlotId, this.mFileInfo.getTransferId(),
                this.mFileInfo.getMimeType());
    }

    /**
     * Unlike the other timestamp methods, this one leaves the read status unchanged and writes no
     * log line.
     */
    public void updateTimestampSent(final RcsDateTime dateTime) {
        this.mFileInfo.mTimestampSent = dateTime;

        this.mFileInfo.mFileSyncData.updateGsmaTimestampSent(dateTime);
        ChatIntentExt.sendUpdateMessageBroadcast(this.mContext, this.mSlotId, this.mFileInfo.getTransferId(),
                this.mFileInfo.getMimeType());
    }

    /**
     * A record marked mNoDbSync is temporary, and every database and sync path below checks this
     * first.
     */
    public boolean isDbWritable() {
        if (this.mFileInfo.mNoDbSync) {
            SLogger.dbg(TAG, this.mSlotId, "Cannot write to DB, temporary FileInfo", LoggerTopic.MODULE);
            return false;
        }
        return true;
    }

    public void updateDb() {
        SLogger.dbg(TAG, this.mSlotId, "updateDb");
        if (isDbWritable()) {
            if (this.mFileInfo.mFileSyncData != null) {
                // Only this method checks mFileSyncData for null; the timestamp methods above
                // dereference it directly.
                this.mFileInfo.mFileSyncData.syncGSMANewFileData();
            } else {
                SLogger.dbg(TAG, this.mSlotId, "mFileSyncData is null", LoggerTopic.MODULE);
            }
        }
    }

    /**
     * Replaces any earlier sync object with one bound to the MSRP session. For a temporary record,
     * the old value, possibly null, is kept.
     */
    public void syncData(@NonNull final IFtSession session) {
        SLogger.dbg(TAG, this.mSlotId, "Syncing MSRP FT Data");
        if (this.isDbWritable()) {
            this.mFileInfo.mFileSyncData = createFtSessionData(mContext, this.mSlotId, session);
        }
    }

    /**
     * Same pattern as syncData, but the sync object is built from the MMS sender.
     */
    public void syncMmsData(@NonNull final IMmsSender mmsFt) {
        SLogger.dbg(TAG, this.mSlotId, "Syncing MMS FT Data");
        if (this.isDbWritable()) {
            this.mFileInfo.mFileSyncData = createFtMmsData(mContext, this.mSlotId, mmsFt);
        }
    }

    /**
     * Same pattern as syncData, but the sync object is built from the HTTP transfer.
     */
    public void syncHttpData(@NonNull final IFtHttp ftHttp) {
        SLogger.dbg(TAG, this.mSlotId, "Syncing Http FT Data");
        if (this.isDbWritable()) {
            this.mFileInfo.mFileSyncData = createFtHttpData(mContext, this.mSlotId, ftHttp);
        }
    }

    /**
     * The factory methods from here to the end of the class are split out so tests can replace the
     * sync objects, streams and retriever with test doubles.
     */
    @VisibleForTesting
    IGsmaFtSyncData createFtSessionData(@NonNull Context context, int slotId, @NonNull final IFtSession session) {
        return IGsmaFtSyncData.createFtSessionSync(context, slotId, session);
    }

    @VisibleForTesting
    IGsmaFtSyncData createFtMmsData(@NonNull Context context, int slotId, @NonNull final IMmsSender mmsFt) {
        return IGsmaFtSyncData.createFtMmsSync(context, slotId, mmsFt);
    }

    @VisibleForTesting
    IGsmaFtSyncData createFtHttpData(@NonNull Context context, int slotId, @NonNull final IFtHttp ftHttp) {
        return IGsmaFtSyncData.createFtHttpSync(context, slotId, ftHttp);
    }

    @VisibleForTesting
    FileInputStream createFileInputStream(File file) throws FileNotFoundException {
        return new FileInputStream(file);
    }

    @VisibleForTesting
    BufferedInputStream createBufferedInputStream(FileInputStream fileInputStream) {
        return new BufferedInputStream(fileInputStream);
    }

    @VisibleForTesting
    static MediaMetadataRetriever createMediaMetadataRetriever() {
        // The static factory is also used by the static isValidAudioDuration, which has no
        // instance to override.
        return new MediaMetadataRetriever();
    }
}
