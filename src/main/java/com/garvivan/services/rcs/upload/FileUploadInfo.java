/*
 * Holds the description of an uploaded file and of its optional icon as immutable fields, and
 * moves it between processes as a Parcelable. writeToParcel flattens the nine fields in a fixed
 * order, and CREATOR rebuilds an object through the Parcel constructor, which reads them back in
 * that same order.
 */
package com.garvivan.services.rcs.upload;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where an uploaded file (and its icon, when one was sent) can be fetched, as the content server
 * described it: address, name, size, expiration and MIME type.
 */
public class FileUploadInfo implements Parcelable {

    private final Uri mFile;
    private final String mFileName;
    private final long mSize;
    private final long mExpiration;
    private final String mMimeType;
    private final Uri mFileIcon;
    private final long mFileIconExpiration;
    private final long mFileIconSize;
    private final String mFileIconMimeType;

    public FileUploadInfo(Uri file, String fileName, long size, long expiration, String mimeType) {
        // Without an icon, the icon fields hold null, 0, 0 and null, and these are the values the
        // parcel carries for them.
        this(file, fileName, size, expiration, mimeType, null, 0, 0, null);
    }

    public FileUploadInfo(Uri file, String fileName, long size, long expiration, String mimeType,
            Uri fileIcon, long fileIconExpiration, long fileIconSize, String fileIconMimeType) {
        mFile = file;
        mFileName = fileName;
        mSize = size;
        mExpiration = expiration;
        mMimeType = mimeType;
        mFileIcon = fileIcon;
        mFileIconExpiration = fileIconExpiration;
        mFileIconSize = fileIconSize;
        mFileIconMimeType = fileIconMimeType;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public FileUploadInfo(Parcel source) {
        // A null Uri survives the trip, since writeTypedObject marks it as absent and
        // readTypedObject then returns null.
        mFile = source.readTypedObject(Uri.CREATOR);
        mFileName = source.readString();
        mSize = source.readLong();
        mExpiration = source.readLong();
        mMimeType = source.readString();
        mFileIcon = source.readTypedObject(Uri.CREATOR);
        mFileIconExpiration = source.readLong();
        mFileIconSize = source.readLong();
        mFileIconMimeType = source.readString();
    }

    @Override
    public int describeContents() {
        // Zero because none of the fields holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedObject(mFile, flags);
        dest.writeString(mFileName);
        dest.writeLong(mSize);
        dest.writeLong(mExpiration);
        dest.writeString(mMimeType);
        // Adding or moving a field here needs the same change in the Parcel constructor, or every
        // later value is read from the wrong offset.
        dest.writeTypedObject(mFileIcon, flags);
        dest.writeLong(mFileIconExpiration);
        dest.writeLong(mFileIconSize);
        dest.writeString(mFileIconMimeType);
    }

    public static final Parcelable.Creator<FileUploadInfo> CREATOR = new Parcelable.Creator<FileUploadInfo>() {
        public FileUploadInfo createFromParcel(Parcel source) {
            return new FileUploadInfo(source);
        }

        public FileUploadInfo[] newArray(int size) {
            return new FileUploadInfo[size];
        }
    };
}
