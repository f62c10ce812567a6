/*
 * Builds, stores and exposes a small thumbnail ("file icon") for a file being transferred. A
 * thumbnail is made from a local image, video or audio file by `createThumbnail`. It scales the
 * media to 320x240 and JPEG-compresses it at the highest quality that fits in 10240 bytes. The
 * result is written to the app cache directory and published as a FileProvider content URI.
 * Thumbnails can also arrive as raw bytes (`setData`), an existing URI (`prepareIconData`,
 * `setThumbNailContent`) or HTTP file info (the `IFtHttpFileInfo` constructor). The constructors,
 * setters and these operations share the name, path, MIME type, URI and byte fields, so later
 * calls see what earlier ones stored.
 */
package com.bravelin.rcsservice.filetransfer;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.util.Size;

import androidx.core.content.FileProvider;

import com.bravelin.rcsservice.datamodels.types.filetransfer.RcsFile;
import com.bravelin.rcsservice.interfaces.filetransfer.IFileIconInfo;
import com.bravelin.rcsservice.interfaces.filetransfer.IFileManager;
import com.bravelin.rcsservice.interfaces.filetransfer.IFtHttpFileInfo;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.time.RcsDateTime;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ThreadLocalRandom;

/**
 * This class defines functions to handle file icon information and provides methods to
 * generate the file icon.
 */
public class FileIconInfo implements IFileIconInfo {
  private static final String TAG = "[FT##]";

  private static final String MEDIA = "content://media/external/images/media/";
  /**
   * URI prefix of files in this app's FileProvider thumbnail cache; `prepareIconData` uses it to
   * resolve such URIs straight to a path under the cache directory.
   */
  private static final String CACHE = "content://com.bravelin.rcsservice.fileprovider/thumbnail_cache/";

  private static final String DEFAULT_MIME_TYPE = "image/jpeg";
  private static final String DEFAULT_FILE_EXT = ".jpeg";

  private static final String SEPARATOR = File.separator;
  /**
   * Target bounds passed to ThumbnailUtils through `mSize` when scaling the source media.
   */
  private static final int WIDTH = 320;
  private static final int HEIGHT = 240;

  private String mFileIconName;
  private String mFileIconUrl;
  private String mExpiryTime;
  private long mFileIconSize;
  private Uri mFileIconUri;

  private String mPhysicalPath;
  private String mMimeType;

  private final Size mSize = new Size(WIDTH, HEIGHT);

  public Context mContext;
  /**
   * Encoded thumbnail bytes, filled by `readFromThumbnailFile`, `setThumbNailContent` or `setData`
   * and returned by `getThumbNailContent`.
   */
  private byte[] mThumbNailContent;
  private final int mSlotId;

  /**
   * Upper bound in bytes for a compressed thumbnail; `compressThumbnail` searches for the best
   * JPEG quality that stays at or under it.
   */
  private static final int THUMBNAIL_MAX_SIZE = 10240; //10KB

  /*
   *------------------------------------------------------------------------------------------
   * Constructor Methods
   *------------------------------------------------------------------------------------------
   */
  public FileIconInfo(Context context, int slotId) {
    mContext = context;
    mSlotId = slotId;
  }

  /**
   * Used when a thumbnail will be generated from local media: `createThumbnailBitmap` needs both
   * the MIME type and the source path set here.
   */
  FileIconInfo(Context context, int slotId, String mimeType, String physicalPath) {
    this(context, slotId);
    mMimeType = mimeType;
    mPhysicalPath = physicalPath;
    SLogger.dbg(TAG, mSlotId, "Constructor, mimeType: " + mimeType + ", physicalPath: " + physicalPath);
  }

  FileIconInfo(Context context, int slotId, String fileIconName) {
    this(context, slotId);
    mFileIconName = fileIconName;
    SLogger.dbg(TAG, mSlotId, "Constructor, FileIconName: " + mFileIconName);
  }

  /**
   * Describes a thumbnail that lives on an HTTP server. It gets a fresh local name and, when the
   * cache directory is available, a cache path for the bytes that will be downloaded; otherwise
   * `mPhysicalPath` stays null.
   */
  FileIconInfo(Context context, int slotId, IFtHttpFileInfo ftHttpFileInfo) {
    this(context, slotId);
    mFileIconName = "thumb_" + getRandomFileIconName();
    if (context != null && context.getCacheDir() != null) {
      mPhysicalPath = context.getCacheDir().getAbsolutePath() + SEPARATOR + mFileIconName;
    }
    mMimeType = ftHttpFileInfo.getMimeType();
    mFileIconUrl = ftHttpFileInfo.getDataUrl();
    mExpiryTime = ftHttpFileInfo.getExpireTime();
    mFileIconSize = ftHttpFileInfo.getFileSize();
    SLogger.dbg(TAG, mSlotId, "Constructor, FileIconName: " + mFileIconName + ", FileIconUri: " + mFileIconUrl
            + ", mimeType: " + mMimeType + ", physicalPath: " + mPhysicalPath);
  }

  /* ------------------------------------------------------------------------------------------
   * Override Methods
   * ------------------------------------------------------------------------------------------
   */

  @Override
  public boolean createThumbnail() {

    // The file is created before the bitmap so the compression step has a destination;
    // `setFileIcon` then points the URI, name and path at it only after compression succeeded.
    File thumbnailFile = createThumbnailFile();
    Bitmap bitmap = createThumbnailBitmap();

    if (bitmap == null) {
      SLogger.err(TAG, mSlotId, "createThumbnail, return false, Image bitmap is null");
      return false;
    }

    if (!compressThumbnail(bitmap, thumbnailFile)) {
      SLogger.err(TAG, mSlotId, "createThumbnail, return false, Thumbnail compression failed");
      return false;
    }

    SLogger.dbg(TAG, mSlotId, "createThumbnail, return true");
    setFileIcon(thumbnailFile);
    return true;
  }

  /**
   * Builds the name by concatenating the current time in milliseconds with a random number in
   * 0..9999 and ".jpeg". For example, 1000 ms and suffix 42 give "100042.jpeg"; the suffix is not
   * zero-padded, so name lengths vary.
   */
  private String getRandomFileIconName() {
    String randomSuffix = String.valueOf(ThreadLocalRandom.current().nextInt(10000));
    return String.valueOf(new RcsDateTime().getTimeInMilliSeconds()) + randomSuffix + DEFAULT_FILE_EXT;
  }

  // Creating a file for compressing image into it
  public File createThumbnailFile() {
    File thumbnailFile = null;

    // Returns null without a context or cache directory, so callers get no file in that case.
    if (mContext == null || mContext.getCacheDir() == null) {
      SLogger.dbg(TAG, mSlotId, "Context is not ready");
      return null;
    }

    try {
      String filePath = mContext.getCacheDir().getAbsolutePath()
              + SEPARATOR + "thumb_" + getRandomFileIconName();
      thumbnailFile = createFile(filePath);

      // `createNewFile` returning false only means a file with that random name already existed;
      // it is reused and overwritten later.
      if (thumbnailFile.createNewFile()) {
        SLogger.dbg(TAG, mSlotId, "createThumbnailFile, File is created!");
      } else {
        SLogger.dbg(TAG, mSlotId, "createThumbnailFile, File already exists.");
      }
    } catch (IOException e) {
      SLogger.err(TAG, mSlotId, e);
    }

    return thumbnailFile;
  }

  public Bitmap createThumbnailBitmap() {
    // Thumbnail of the image
    Bitmap bitmap = null;

    // The MIME type picks the ThumbnailUtils method, so without it no thumbnail kind can be
    // chosen.
    if (mMimeType == null) {
      SLogger.dbg(TAG, mSlotId, "createThumbnailBitmap, MimeType is null. Create Thumbnail Bitmap is failed");
      return null;
    }

    try {
      File bitmapFile = createFile(mPhysicalPath);
      // Matching is by substring, so "image/png" and "image/jpeg" both take the image branch; any
      // type containing none of "image", "video" or "audio" yields null.
      if (mMimeType.contains("image")) {
        // To get thumbnail of image from the actual image path
        bitmap = ThumbnailUtils.createImageThumbnail(bitmapFile, mSize, null);
      } else if (getMimeType().contains("video")) {
        bitmap = ThumbnailUtils.createVideoThumbnail(bitmapFile, mSize, null);
      } else if (getMimeType().contains("audio")) {
        bitmap = ThumbnailUtils.createAudioThumbnail(bitmapFile, mSize, null);
      } else {
        SLogger.dbg(TAG, mSlotId, "createThumbnailBitmap, Not supported MimeType: " + mMimeType);
        return null;
      }
    } catch (IOException e) {
      SLogger.dbg(TAG, mSlotId, "createThumbnailBitmap, Unable to make thumbnail bitmap: " + e);
      return null;
    }

    return bitmap;
  }

  /**
   * Binary search over JPEG quality 1..100 for the largest value whose output fits in
   * `THUMBNAIL_MAX_SIZE`. Each probe rewrites the file. For example, if qualities up to 60 fit,
   * probes go 51 (fits, start=51), 76 (too big, end=75), 63, 57, 60, 62, 61, and the search ends
   * at start=end=60.
   */
  public boolean compressThumbnail(Bitmap bitmap, File thumbnailFile) {

    int start = 1;
    int end = 100;

    while (start != end) {
      // Rounding up (`+1`) guarantees progress when `start = mid`. With start=50 and end=51, mid
      // is 51; rounding down would give 50 and loop forever.
      int mid = (start + end + 1) / 2;

      if (compressThumbnail(bitmap, thumbnailFile, mid)) {
        start = mid;
      } else {
        end = mid - 1;
      }
    }

    // The last probe may have been a failed higher quality that left an oversized file, so the
    // chosen quality is written again. If even quality 1 is too big, this returns false.
    if (!compressThumbnail(bitmap, thumbnailFile, start)) {
      SLogger.dbg(TAG, mSlotId, "compressThumbnail, return false");
      return false;
    }

    readFromThumbnailFile(thumbnailFile);
    // The stored thumbnail is always JPEG after compression, whatever the source type was.
    mMimeType = DEFAULT_MIME_TYPE;

    SLogger.dbg(TAG, mSlotId, "compressThumbnail, return true");
    return true;
  }

  /**
   * Writes the bitmap at the given quality and reports whether the resulting file length is within
   * the size limit; any I/O error counts as not fitting.
   */
  public boolean compressThumbnail(Bitmap bitmap, File thumbnailFile, int percent) {
    try {
      saveInThumbnailFile(bitmap, thumbnailFile, percent);
      if (thumbnailFile.length() <= THUMBNAIL_MAX_SIZE) {
        SLogger.dbg(TAG, mSlotId, "compressThumbnail, return true");
        return true;
      }
    } catch (FileNotFoundException e) {
      SLogger.err(TAG, mSlotId, "FileNotFoundException", e);
    } catch (IOException e) {
      SLogger.err(TAG, mSlotId, "IOException", e);
    }

    SLogger.dbg(TAG, mSlotId, "compressThumbnail, return false");
    return false;
  }

  // save the image in the created file with compressed format
  public void saveInThumbnailFile(Bitmap bitmap, File thumbnailFile, int quality)
          throws IOException {
    // try-with-resources closes the stream after `compress`, so the file length checked by the
    // caller reflects the finished write.
    try (FileOutputStream fos = this.createFileOutputStream(thumbnailFile)) {
      bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
    }
  }

  // read the byte array from the file.
  public void readFromThumbnailFile(File thumbnailFile) {
    try (FileInputStream fis = this.createFileInputStream(thumbnailFile)) {
      // The buffer is sized to the current file length, and a single `read` fills as much of it as
      // the stream returns; the log shows bytes read against that length.
      this.mThumbNailContent = new byte[(int) thumbnailFile.length()];
      int readBytes = fis.read(this.mThumbNailContent);
      SLogger.dbg(TAG, mSlotId, "readFromThumbnailFile, ThumbnailFile was read: "
              + readBytes + "/" + thumbnailFile.length());
    } catch (FileNotFoundException e) {
      SLogger.err(TAG, mSlotId, "FileNotFoundException", e);
    } catch (IOException e) {
      SLogger.err(TAG, mSlotId, "IOException", e);
    }
  }

  /**
   * These `create*` methods are the only places the class constructs streams and files in these
   * paths, so a subclass can override them to substitute its own objects.
   */
  public FileInputStream createFileInputStream(File thumbnailFile)
          throws FileNotFoundException, IOException {
    return new FileInputStream(thumbnailFile);
  }

  public FileOutputStream createFileOutputStream(File thumbnailFile)
          throws FileNotFoundException, IOException {
    return new FileOutputStream(thumbnailFile);
  }

  public ByteArrayOutputStream createByteArrayOutputStream() throws IOException {
    return new ByteArrayOutputStream();
  }

  public File createFile(String physicalPath) throws IOException {
    return new File(physicalPath);
  }

  public BufferedInputStream createBufferedInputStream(FileInputStream fis) throws IOException {
    return new BufferedInputStream(fis);
  }

  public FileInfo createFileInfo(Context context, int slotId, Uri uri, boolean isRequestThumbnail) {
    return new FileInfo(context, slotId, uri, isRequestThumbnail);
  }

  @Override
  public byte[] getThumbNailContent() {
    return mThumbNailContent;
  }

  @Override
  public String getMimeType() {
    return mMimeType;
  }

  @Override
  public void setMimeType(String mimeType) {
    this.mMimeType = mimeType;
  }

  // Read the content behind the file icon uri into the thumbnail byte array.
  @Override
  public void setThumbNailContent() {
    // Copies the content behind `mFileIconUri` in 1024-byte chunks into memory. Any exception is
    // only logged and leaves `mThumbNailContent` as the bytes were before the copy.
    byte[] buf = new byte[1024];
    int len;

    if (mContext == null || mContext.getContentResolver() == null) {
      SLogger.dbg(TAG, mSlotId, "Context is not ready");
      return;
    }
    try (InputStream iStream = mContext.getContentResolver().openInputStream(mFileIconUri)) {
      ByteArrayOutputStream byteBuffer = this.createByteArrayOutputStream();
      while ((len = iStream.read(buf)) != -1) {
        byteBuffer.write(buf, 0, len);
      }

      mThumbNailContent = byteBuffer.toByteArray();
    } catch (Exception e) {
      SLogger.dbg(TAG, mSlotId, "Exception in setThumbNailContent");
    }
  }

  // Save thumbnailContent in ThumbnailFile and set it to FileIcon
  @Override
  public void setData(byte[] thumbnailContent) {
    // The bytes are stored even when the context is missing; writing them to disk and publishing a
    // URI need the cache directory.
    mThumbNailContent = thumbnailContent;
    SLogger.dbg(TAG, mSlotId, "setData, Thumbnail content size: "
            + ((mThumbNailContent != null) ? mThumbNailContent.length : "null"));
    if (mContext == null || mContext.getCacheDir() == null) {
      SLogger.dbg(TAG, mSlotId, "Context is not ready");
      return;
    }

    if (mThumbNailContent != null) {
      File fileIcon = null;
      // Keeps a name given earlier (for example by the HTTP constructor or `setFileIconName`) and
      // only generates a "thumbnail_" name when none exists.
      if (mFileIconName == null) {
        mFileIconName = "thumbnail_" + getRandomFileIconName();
      }

      try {
        File cacheDir = mContext.getCacheDir();
        String filePath = cacheDir.getAbsolutePath() + SEPARATOR + mFileIconName;
        fileIcon = this.createFile(filePath);
        // The name may come from outside, so the resolved path is checked against the cache
        // directory. A name like "../x" canonicalises outside it and is rejected before anything
        // is written.
        if (!isInsideDir(cacheDir, fileIcon)) {
          SLogger.err(TAG, mSlotId, "setData, invalid file icon name: " + mFileIconName);
          return;
        }

        // The MIME type is set to JPEG before the bytes are written.
        mMimeType = DEFAULT_MIME_TYPE;

        try (FileOutputStream fos = createFileOutputStream(fileIcon)) {
          fos.write(mThumbNailContent);
        }

        if (fileIcon.createNewFile()) {
          SLogger.dbg(TAG, mSlotId, mFileIconName + " is created!");
        } else {
          SLogger.dbg(TAG, mSlotId, mFileIconName + " already exists.");
        }
      } catch (IOException e) {
        SLogger.err(TAG, mSlotId, e);
        return;
      }
      setFileIcon(fileIcon);
    }
  }

  /**
   * Compares canonical paths, which resolves ".." and symbolic links. The trailing separator keeps
   * a sibling such as "cache2" from matching the prefix "cache".
   */
  private boolean isInsideDir(File dir, File file) throws IOException {
    String base = dir.getCanonicalPath() + File.separator;
    return file.getCanonicalPath().startsWith(base);
  }

  /**
   * A null file clears the URI and name but keeps `mPhysicalPath`. Otherwise the file is exposed
   * through the app FileProvider authority, permissions are granted on that URI, and name and path
   * are taken from the file.
   */
  public void setFileIcon(File fileIcon) {
    SLogger.dbg(TAG, mSlotId, "setFileIcon: " + ((fileIcon == null) ? "null" : fileIcon.getAbsolutePath()));
    if (fileIcon == null) {
      setFileIconUri(null);
      mFileIconName = null;
      return;
    }

    Uri fileUri = FileProvider.getUriForFile(mContext, "com.bravelin.rcsservice.fileprovider", fileIcon);
    IFileManager.grantUriPermissions(mContext, fileUri);
    setFileIconUri(fileUri);

    mFileIconName = fileIcon.getName();
    mPhysicalPath = fileIcon.getAbsolutePath();
  }

  @Override
  public byte[] getBytes() {
    // The array is sized from `file.length()` before opening. A missing file therefore has length
    // 0, gives an empty array and then logs the not-found exception; the same empty array comes
    // back on other errors.
    File file = null;
    BufferedInputStream bis;
    FileInputStream fis;
    byte[] bytes = {};
    try {
      file = new File(mPhysicalPath);
      bytes = new byte[(int) file.length()];
      fis = createFileInputStream(file);
      bis = this.createBufferedInputStream(fis);
      try {
        // A single `read` call fills up to `bytes.length` bytes from the buffered stream.
        bis.read(bytes, 0, bytes.length);
      } finally {
        bis.close();
      }
    } catch (FileNotFoundException e) {
      SLogger.dbg(TAG, mSlotId, "File not found: " + mFileIconUri);
      SLogger.err(TAG, mSlotId, e);
    } catch (IOException e) {
      SLogger.err(TAG, mSlotId, e);
    }

    return bytes;
  }

  @Override
  public void prepareIconData(Uri iconUri) {
    String iconName =
            getFileIconNameFromUri(iconUri);
    String uriStr = iconUri.toString();

    if (mContext == null || mContext.getContentResolver() == null || mContext.getCacheDir() == null) {
      SLogger.dbg(TAG, mSlotId, "Context is not ready");
      return;
    }

    if (uriStr.startsWith(CACHE)) {
      try {
        // Uri starts with file provider, which gets type only.
        mMimeType = mContext.getContentResolver().getType(iconUri);
        // The last URI segment is used as the file name under the cache directory root. For
        // example, ".../thumbnail_cache/thumb_1.jpeg" maps to `<cacheDir>/thumb_1.jpeg`.
        mPhysicalPath = mContext.getCacheDir().getAbsolutePath() + SEPARATOR + iconName;
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      // `false` for `isRequestThumbnail` is passed through to `FileInfo`, which supplies the path
      // and MIME type for non-cache URIs.
      RcsFile fileInfo = createFileInfo(mContext, mSlotId, iconUri, false);
      mPhysicalPath = fileInfo.getPhysicalPath();
      mMimeType = fileInfo.getMimeType();
    }
  }

  private String getFileIconNameFromUri(Uri iconUri) {
    String uriStr = iconUri.toString();
    // Takes everything after the last separator. With no separator, `lastIndexOf` gives -1 and the
    // whole string is returned.
    return uriStr.substring(uriStr.lastIndexOf(SEPARATOR) + 1);
  }

  /*
   *------------------------------------------------------------------------------------------
   * Getter and Setter Methods
   *------------------------------------------------------------------------------------------
   */

  @Override
  public void setFileIconName(String fileIconName) {
    this.mFileIconName = fileIconName;
  }

  @Override
  public String getFileIconName() {
    return this.mFileIconName;
  }

  @Override
  public android.net.Uri getFileIconUri() {
    return this.mFileIconUri;
  }

  @Override
  public void setFileIconUri(Uri fileIconUri) {
    this.mFileIconUri = fileIconUri;
  }

  @Override
  public String getPhysicalPath() {
    return mPhysicalPath;
  }

  @Override
  public String getFileIconUriString() {
    // Null-safe string form of the URI, so callers can store it without checking for an unset
    // icon.
    return (mFileIconUri != null) ? mFileIconUri.toString() : null;
  }

  @Override
  public void setExpiryTime(String expiryTime) {
    mExpiryTime = expiryTime;
  }

  @Override
  public String getExpiryTime() {
    return mExpiryTime;
  }

  @Override
  public String getFileIconUrl() {
    return mFileIconUrl;
  }

  @Override
  public void setFileIconUrl(String url) {
    this.mFileIconUrl = url;
  }

  @Override
  public long getFileIconSize() {
    return mFileIconSize;
  }

  @Override
  public void setFileIconSize(long fileSize) {
    this.mFileIconSize = fileSize;
  }

  @Override
  public void setPhysicalPath(String physicalPath) {
    this.mPhysicalPath = physicalPath;
  }
}
