/*
 * Mutable holder for one transferred file. It keeps the URI, File, name, URL, MIME type, two path
 * strings, size, creation time, hash type and slot id in public fields, which the accessors read
 * and write directly without checks.
 */
package com.bravelin.rcsservice.datamodels.types.filetransfer;

import android.content.Context;
import android.net.Uri;

import com.bravelin.rcsservice.time.RcsDateTime;

import java.io.File;

public class RcsFile {
    public static final String TAG = "[FT##]";
    public Context mContext;
    public Uri mFileUri;
    public File mFile;
    public String mFileName;
    public String mFileUrl;
    public String mMimeType;
    public String mPhysicalPath;
    public String mPath;
    public long mSize;
    public RcsDateTime mCreateDate;
    public FileInfoHashType mFileInfoHashType;
    public int mSlotId;

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    public void setFileUri(Uri fileUri) {
        this.mFileUri = fileUri;
    }

    public Uri getFileUri() {
        return mFileUri;
    }

    /**
     * Returns null when no URI is set, instead of calling toString on null.
     */
    public String getFileUriString() {
        return (mFileUri == null) ? null : mFileUri.toString();
    }

    public File getFile() {
        return mFile;
    }

    public void setFile(File file) {
        this.mFile = file;
    }

    /**
     * There is no setter for this value; it comes only from direct assignment to the public field
     * mFileInfoHashType.
     */
    public FileInfoHashType getHashType() {
        return mFileInfoHashType;
    }

    public void setMimeType(String mimeType) {
        mMimeType = mimeType;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public String getPhysicalPath() {
        return mPhysicalPath;
    }

    /**
     * Narrows mSize to int, so a size above 2147483647 wraps: 3000000000 comes back as
     * -1294967296. getActualFileSize returns the full long.
     */
    public int getFileSize() {
        return (int) mSize;
    }

    public void setFileSize(long size) {
        mSize = size;
    }

    public long getActualFileSize() {
        return mSize;
    }

    public String getFileUrl() {
        return mFileUrl;
    }

    public void setFileUrl(String url) {
        mFileUrl = url;
    }

    public void setPhysicalPath(String path) {
        mPhysicalPath = path;
    }
}
