/*
 * Holds the metadata of one HTTP file transfer entry as plain mutable fields behind
 * IFtHttpFileInfo: file or thumbnail type, disposition, download URL, expiry, size, name, MIME
 * type, duration and branded URL. It also provides string constants that name the XML elements,
 * attributes, namespaces and values for that metadata. Callers fill it through the setters and
 * read it back through the getters. The only derived value is the expiry, which is converted to
 * epoch milliseconds, and the slot id is used only to tag log output.
 */
package com.bravelin.rcsservice.filetransfer;

import com.bravelin.rcsservice.datamodels.types.gsma.filetransfer.FileTransfer.Disposition;
import com.bravelin.rcsservice.interfaces.filetransfer.IFtHttpFileInfo;
import com.bravelin.rcsservice.log.SLogger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import com.bravelin.rcsservice.datamodels.types.gsma.filetransfer.FileTransfer;

public class FtHttpFileInfo implements IFtHttpFileInfo {
    public static final String TAG_XMLNS_X = "xmlns:x";
    public static final String TAG_BRANDED_URL = "x:branded-url";

    public static final String TAG_FILE_INFO = "file-info";
    public static final String TAG_FILE_NAME = "file-name";
    public static final String TAG_FILE_SIZE = "file-size";
    public static final String TAG_PLAYING_LENGTH = "am:playing-length";
    public static final String TAG_XMLNS_AM = "xmlns:am";

    public static final String TAG_CONTENT_TYPE = "content-type";
    public static final String TAG_DATA = "data";
    public static final String TAG_RESUME_INFO = "file-resume-info";
    public static final String TAG_RANGE = "file-range";

    // attributes
    public static final String ATR_TYPE = "type";
    public static final String ATR_UNTIL = "until";
    public static final String ATR_URL = "url";
    public static final String ATR_FILE_DISPOSITION = "file-disposition";
    public static final String ATR_RESUME_START = "start";
    public static final String ATR_RESUME_END = "end";

    public static final String XMLNS = "urn:gsma:params:xml:ns:rcs:rcs:fthttp";
    public static final String XMLNS_X = "urn:gsma:params:xml:ns:rcs:rcs:up:fthttpext";
    public static final String XMLNS_AM = "urn:gsma:params:xml:ns:rcs:rcs:rram";

    public static final String TYPE_FILE = "file";
    public static final String TYPE_THUMBNAIL = "thumbnail";

    public static final String DISPOSITION_TE_BUG = "form-data";
    public static final String DISPOSITION_RENDER = "render";
    public static final String DISPOSITION_ATTACHMENT = "attachment";

    private static final String TAG = "[FT##]";

    /**
     * Fixed at construction and used only as the slot argument of debug logging.
     */
    private final int mSlotId;
    private String mFileType;
    private FileTransfer.Disposition mFileDisposition;
    private String mDataUrl;
    /**
     * Raw expiry string as the caller set it; getExpireTime returns it unchanged, and
     * getFileExpiration parses it again on each call.
     */
    private String mExpiryTime;
    private long mFileSize;
    private String mFileName;
    private String mMimeType;
    /**
     * Duration in whatever unit the caller supplies, defaulting to 0; toString leaves it out, and
     * the branded URL as well.
     */
    private int mDuration;
    private String mBrandedUrl;

    public FtHttpFileInfo(int slotId) {
        this.mSlotId = slotId;
    }

    @Override
    public String getFileType() {
        return mFileType;
    }

    @Override
    public void setFileType(String fileType) {
        this.mFileType = fileType;
    }

    @Override
    public FileTransfer.Disposition getFileDisposition() {
        return mFileDisposition;
    }

    @Override
    public void setFileDisposition(FileTransfer.Disposition fileDisposition) {
        this.mFileDisposition = fileDisposition;
    }

    @Override
    public String getDataUrl() {
        return mDataUrl;
    }

    @Override
    public void setDataUrl(String dataUrl) {
        this.mDataUrl = dataUrl;
    }

    @Override
    public String getExpireTime() {
        return mExpiryTime;
    }

    @Override
    public long getFileExpiration() {
        // Stays 0 when parsing fails, so callers cannot tell an unparseable expiry from the epoch
        // itself.
        long dateMillSec = 0;

        try {
            // A new formatter is built on each call, so no SimpleDateFormat instance is shared
            // across calls. The XXX pattern reads an ISO 8601 offset such as Z or +02:00, and that
            // offset fixes the instant; the UTC zone is only the formatter's default.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.getDefault());
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            // parse(String) matches from the start and ignores trailing text; a failure throws,
            // and the catch below logs it and keeps the 0 default.
            Date date = sdf.parse(mExpiryTime);
            dateMillSec = date.getTime();

        } catch (Exception e) {
            logi("Exception: " + e.getMessage());
        }
        return dateMillSec;
    }

    @Override
    public void setExpireTime(String expireTime) {
        this.mExpiryTime = expireTime;
    }

    @Override
    public long getFileSize() {
        return mFileSize;
    }

    @Override
    public void setFileSize(long fileSize) {
        this.mFileSize = fileSize;
    }

    @Override
    public String getFileName() {
        return mFileName;
    }

    @Override
    public void setFileName(String fileName) {
        this.mFileName = fileName;
    }

    @Override
    public String getMimeType() {
        return mMimeType;
    }

    @Override
    public void setMimeType(String mimeType) {
        this.mMimeType = mimeType;
    }

    @Override
    public int getDuration() {
        return mDuration;
    }

    @Override
    public void setDuration(int duration) {
        this.mDuration = duration;
    }

    @Override
    public String getBrandedUrl() {
        return mBrandedUrl;
    }

    @Override
    public void setBrandedUrl(String brandedUrl) {
        this.mBrandedUrl = brandedUrl;
    }

    @Override
    public String toString() {
        // Builds a one-line debug summary through the getters, where any unset field shows as the
        // text null.
        return "File name: " + getFileName() + ", size: " + getFileSize() +
                ", type: " + getFileType() + ", content type: " + getMimeType() +
                ", disposition: " + getFileDisposition() +
                ", DataUrl: " + getDataUrl() +
                ", Expire Time: " + getExpireTime();
    }

    private void logi(String msg) {
        SLogger.dbg(TAG, mSlotId, msg);
    }
}
