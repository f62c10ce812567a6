/*
 * Static helpers for file transfer storage. One checks free space in a FileInfo's directory.
 * Another copies content behind a Uri into the app cache directory and returns the copy's absolute
 * path. A third logs a stream's first bytes without consuming them. saveFile relies on
 * fromCachedDir to pick the target file.
 */
package com.bravelin.rcsservice.filetransfer;

import android.content.Context;
import android.net.Uri;
import android.os.StatFs;

import com.bravelin.rcsservice.log.SLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

public class FileInfoIOHelper {
  private static final String TAG = "[FT##]";

  public static boolean isEnoughFreeDiskSpace(final FileInfo fileInfo) {
    final StatFs dirStats = getStatFs(fileInfo.mDirPath);
    final long THRESHOLD = 1024 * 1024;
    // At least 1 MiB must remain after storing the file: 5 MiB available and a 4.5 MiB file leaves
    // 0.5 MiB, so this returns false; a file larger than the free space gives a negative
    // difference and also fails.
    if (dirStats.getAvailableBytes() - fileInfo.mSize < THRESHOLD) {
      final long availableByte = dirStats.getAvailableBytes();
      SLogger.dbg(TAG, fileInfo.mSlotId,
          "isEnoughFreeDiskSpace, return false. Available Byte: "
              + availableByte
              + ", File size: "
              + fileInfo.mSize
              + ", threshold: "
              + THRESHOLD);
      return false;
    }
    return true;
  }

  static StatFs getStatFs(final String dir) {
    return new StatFs(dir);
  }

  static String saveFile(final Context context,
      final int slotId,
      final Uri fileUri,
      final String fileName) {
    // Stays empty when the context is not ready or the copy throws, so callers see failure as an
    // empty path.
    String filePath = "";
    File file = null;
    if (context != null
        && context.getContentResolver() != null
        && context.getCacheDir() != null) {
      InputStream input = null;
      FileOutputStream output = null;
      try {
        input = context.getContentResolver().openInputStream(fileUri);

        file = fromCachedDir(context, fileName);
        output = new FileOutputStream(file);

        final int bufferSize = 1024;
        final byte[] buffer = new byte[bufferSize];
        int count = 0;
        // If openInputStream returns null the loop is skipped, leaving an empty file whose path is
        // still returned.
        while (input != null && (count = input.read(buffer)) > 0) {
          output.write(buffer, 0, count);
        }
      } catch (Exception e) {
        SLogger.dbg(TAG, slotId, "Exception in saveFile", e);
        // A partially written file is removed, and nulling the reference keeps filePath empty
        // below.
        if (file != null) {
          file.delete();
        }
        file = null;
      } finally {
        try {
          if (output != null) {
            output.close();
          }
          if (input != null) {
            input.close();
          }
        } catch (IOException e) {
          SLogger.dbg(TAG, slotId, "IOException in saveFile", e);
        }
      }

      if (file != null) {
        filePath = file.getAbsolutePath();
      }
    } else {
      SLogger.dbg(TAG, slotId, "Context is not ready");
    }
    return filePath;
  }

  static File fromCachedDir(final Context context, final String fileName) {
    // Only the last path segment is kept, so "a/b/c.jpg" becomes "c.jpg" directly under the cache
    // directory; a null name concatenates as "null".
    final String name = fileName == null ? null : new File(fileName).getName();
    return new File(context.getCacheDir().getAbsolutePath() + "/" + name);
  }

  static void logStreamHeaders(int slotId, final InputStream inputStream) {
    SLogger.dbg(TAG, slotId, "logStreamHeaders");
    if (inputStream == null) {
      SLogger.dbg(TAG, slotId, "logStreamHeaders InputStream is null");
      return;
    }
    final boolean markSupported = inputStream.markSupported();
    if (!markSupported) {
      SLogger.dbg(TAG, slotId, "markSupported: " + markSupported);
      return;
    }
    // The mark limit equals the 16 single-byte reads, so reset restores the start for later
    // readers; reads past the end log -1.
    inputStream.mark(16);
    try {
      for (int i = 0; i < 16; i++) {
        final int byteVal = inputStream.read();
        SLogger.dbg(TAG, slotId, "byte: " + i + ", value: " + byteVal);
      }
      inputStream.reset();
    } catch (IOException e) {
      SLogger.dbg(TAG, slotId, "Exception in logStreamHeaders() fetching mimeType by URLConnection",
          e);
      e.printStackTrace();
    }
  }

}
