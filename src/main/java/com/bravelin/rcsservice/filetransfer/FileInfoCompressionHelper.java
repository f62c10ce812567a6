/*
 * Shrinks images for file transfer and returns the path the caller should use. It falls back to
 * the source path when the source can't be decoded or no smaller copy is needed. Two entry points
 * aim at a byte size by repeatedly re-encoding as JPEG through tryBitmapCompression.
 * checkIfGSMAScaleDownNeeded and imageResizeGSMA work on pixel dimensions against a 1280 limit.
 * All methods are static and keep no state; output goes to the caller's toFile path and overwrites
 * it.
 */
package com.bravelin.rcsservice.filetransfer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bravelin.rcsservice.log.SLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileInfoCompressionHelper {

  /**
   * Longest allowed side in pixels, used by both the dimension check and the downscale.
   */
  private static final int BITMAP_SCALE_STANDARD_SIZE = 1280;
  private static final String TAG = "[FT##]";


  /**
   * Returns toFile when the source decodes to a non-empty bitmap and a compressed copy was written
   * there, and fromFile otherwise.
   */
  public static String imageCompressByFileSize(final int slotId, final String fromFile,
                                               final String toFile, final long maxSize) {
    Bitmap bitmap = null;
    final File sourceImageFile = new File(fromFile);
    bitmap = BitmapFactory.decodeFile(fromFile);

    long length = sourceImageFile.length();

    if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
      tryBitmapCompression(slotId, toFile, maxSize, bitmap, length);
      // length here is still the source size. So toFile is returned whenever the source was over
      // maxSize and toFile exists, even if the loop stopped at a quality below zero with the
      // output still above maxSize.
      return length > maxSize && new File(toFile).exists() ? toFile : fromFile;
    } else {
      SLogger.dbg(TAG, slotId, "imageCompressByFileSize, Invalid bitmap returning original "
          + "file, bitmap: " + bitmap);
      return fromFile;
    }
  }

  private static void tryBitmapCompression(int slotId, String toFile, long maxSize, Bitmap bitmap, long length) {
    try {
      final File outFile = new File(toFile);

      if (length > maxSize) {
        // The start quality is the size ratio as a percentage, and the step is a tenth of it, at
        // least 1. For example, length 4,000,000 with maxSize 1,000,000 gives quality 25 and step
        // 2. The loop then tries 25, 23, 21 and so on until the output fits or the quality drops
        // below 0.
        int newQuality = (int) ((double) (maxSize) / length * 100);
        int subtractBy = newQuality / 10;

        if (subtractBy == 0)
          subtractBy = 1;

        // Each pass overwrites toFile and re-decodes it, so the next pass re-encodes the already
        // compressed image rather than the original. length is taken from the output file, which
        // ends the loop once it fits.
        while (newQuality >= 0 && length > maxSize) {
          final FileOutputStream fileOutputStream = new FileOutputStream(toFile);
          bitmap.compress(Bitmap.CompressFormat.JPEG, newQuality, fileOutputStream);

          newQuality -= subtractBy;
          length = outFile.length();

          fileOutputStream.close();
          bitmap = BitmapFactory.decodeFile(toFile);
        }

        SLogger.dbg(TAG, slotId, "tryBitmapCompression, file length: " + outFile.length()
            + ", newQuality: " + newQuality + ", subtractor: " + subtractBy);
      } else {
        SLogger.dbg(TAG, slotId, "tryBitmapCompression, invalid maxFileSize, maxFileSize should"
            + " be less than fileSize");
      }
    } catch (IOException ignored) {
      SLogger.dbg(TAG, slotId, "tryBitmapCompression, imageResizeByCompressionAndScaleDown "
          + "ignored", ignored);
      // Removing the partial output makes the caller's exists check fall back to fromFile.
      new File(toFile).delete();
    }
  }


  /**
   * Same outcome as imageCompressByFileSize: toFile if the source decodes and a compressed copy
   * was written, otherwise fromFile.
   */
  public static String imageResizeByCompression(final int slotId, final String fromFile,
                                                final String toFile, final long maxSize) {
    Bitmap bitmap = null;
    final File sourceImageFile = new File(fromFile);

    bitmap = BitmapFactory.decodeFile(fromFile);

    long length = sourceImageFile.length();

    if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
      tryBitmapCompression(slotId, toFile, maxSize, bitmap, length);
      // Same decode test and return rule as imageCompressByFileSize.
      return length > maxSize && new File(toFile).exists() ? toFile : fromFile;
    } else {
      SLogger.dbg(TAG, slotId, "imageResizeByCompression, Invalid bitmap! returning original file. "
          + "bitmap: " + bitmap);
    }

    return fromFile;
  }


  /**
   * Checks if the received file exceeds the GSMA maximum image width or height
   * @param fromFile
   * @return true if received file exceeds limits
   */
  public static boolean checkIfGSMAScaleDownNeeded(int slotId,
      String fromFile) {
    Bitmap bitmap = null;

    final File sourceImageFile = new File(fromFile);

    long length = sourceImageFile.length();

    bitmap = BitmapFactory.decodeFile(fromFile);

    if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
      SLogger.dbg(TAG, slotId, "checkIfGSMAScaleDownNeeded, length: " + length + ", fromFile: "
          + fromFile + ", return false");
      return false;
    }

    // Either side over 1280 needs scaling: 1920x1080 returns true and 1280x1280 returns false. An
    // undecodable file has already returned false above.
    if (bitmap.getWidth()
        <= BITMAP_SCALE_STANDARD_SIZE && bitmap.getHeight() <= BITMAP_SCALE_STANDARD_SIZE) {
      SLogger.dbg(TAG, slotId, "checkIfGSMAScaleDownNeeded, length: " + length + ", fromFile: "
          + fromFile + ", return false");
      return false;
    } else {
      SLogger.dbg(TAG, slotId, "checkIfGSMAScaleDownNeeded, length: " + length + ", fromFile: "
          + fromFile + ", return true");
      return true;
    }
  }

  public static String imageResizeGSMA(final int slotId, final String fromFile,
      final String toFile, final long maxFileSize) {
    Bitmap bitmap = null;
    Bitmap bitmapToResize;
    final File sourceImageFile = new File(fromFile);
    long length = sourceImageFile.length();

    SLogger.dbg(TAG, slotId, "imageResizeGSMA, length: " + length + ", fromFile: "
        + fromFile + ", toFile: " + toFile + ", maxFileSize: " + maxFileSize);

    bitmapToResize = BitmapFactory.decodeFile(fromFile);
    if (bitmapToResize == null || bitmapToResize.getWidth() <= 0 || bitmapToResize.getHeight() <= 0) {
      return fromFile;
    }

    float widthRatio = (float) BITMAP_SCALE_STANDARD_SIZE / bitmapToResize.getWidth();
    float heightRatio = (float) BITMAP_SCALE_STANDARD_SIZE / bitmapToResize.getHeight();
    // The scale factor fits the longer side to 1280 and is capped at 1, so images never grow. For
    // example, 2560x1440 gives min(0.5, 0.889) = 0.5 and a result of 1280x720. A 1000x800 image
    // gives 1 and returns the source untouched.
    float bitmapScaleFactor = Math.min(widthRatio, heightRatio);
    bitmapScaleFactor = Math.min(bitmapScaleFactor, 1);
    if (bitmapScaleFactor == 1) {
      return fromFile;
    }

    // The new sizes are truncated to int, and filter false skips bilinear filtering.
    bitmap = Bitmap.createScaledBitmap(bitmapToResize,
        (int) (bitmapToResize.getWidth() * bitmapScaleFactor),
        (int) (bitmapToResize.getHeight() * bitmapScaleFactor), false);

    try (FileOutputStream out = new FileOutputStream(toFile)) {
      // Quality is fixed at 75; maxFileSize is only logged and doesn't bound the output size.
      bitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);
    } catch (IOException ignored) {
      SLogger.dbg(TAG, slotId, "imageResizeGSMA ", ignored);
      // A failed write returns the source path instead of toFile.
      return fromFile;
    }

    File bitmapResized = new File(toFile);
    long bitmapSize = bitmapResized.length();
    SLogger.dbg(TAG, slotId, "imageResizeGSMA, compressed bitmap with 75% quality, "
        + "current size bitmapSize:: " + bitmapSize);
    return toFile;
  }
}
