/*
 * Converts between strings and gzip bytes in memory: compress turns a string or byte array into a
 * gzip stream, and decompress reads gzip bytes back into a string line by line. Null input returns
 * null rather than throwing, while stream errors propagate as IOException. Both directions use the
 * platform default charset, so the round trip is exact only when both ends share it.
 */
package com.bravelin.rcsservice.util;

import com.bravelin.rcsservice.log.SLogger;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Compress and decompress string data.
 */
public class ZipUtil {

    private static final String TAG = "[UCE#]";

    /** Take in a string for compressing and store the result in byte array.*/
    public static byte[] compress(String str) throws IOException {
        if (str == null) {
            SLogger.dbg(TAG, -1, "parameter cannot be null");
            return null;
        }
        // getBytes with no argument encodes with the platform default charset.
        return compress(str.getBytes());
    }

    /** Take in a byte array for compressing and store the result again in byte array. */
    public static byte[] compress(byte[] data) throws IOException {
        if (data == null) {
            SLogger.dbg(TAG, -1, "parameter cannot be null");
            return null;
        }
        SLogger.dbg(TAG, -1, "compress, data: " + Arrays.toString(data));
        DebugUtil.printByte("data", data);
        ByteArrayOutputStream byteArrayOutputStream =
                new ByteArrayOutputStream(data.length);

        GZIPOutputStream gzipOutputStream = new GZIPOutputStream(byteArrayOutputStream);
        gzipOutputStream.write(data);
        // finish writes the remaining deflated data and the gzip trailer. It must run before
        // toByteArray, or the result would be truncated.
        gzipOutputStream.finish();
        gzipOutputStream.close();

        byte[] compressedByte = byteArrayOutputStream.toByteArray();
        byteArrayOutputStream.close();
        DebugUtil.printByte("compressed", compressedByte);
        return compressedByte;
    }

    /** Take in a byte array for decompressing and store the result in string.*/
    public static String decompress(byte[] compressed) throws IOException {
        if (compressed == null) {
            SLogger.dbg(TAG, -1, "parameter cannot be null");
            return null;
        }
        SLogger.dbg(TAG, -1, "decompress, compressed: " + Arrays.toString(compressed));
        StringBuilder deCompressedStringBuilder = new StringBuilder();
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(compressed);
        // The constructor reads the gzip header at once, so input without a valid header throws
        // IOException here.
        GZIPInputStream gzipInputStream = new GZIPInputStream(byteArrayInputStream);
        InputStreamReader inputStreamReader = new InputStreamReader(gzipInputStream);
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

        String line;
        try {
            // readLine strips CR, LF or CRLF, and each line gets a single LF back, so any CR in
            // the original is lost.
            while ((line = bufferedReader.readLine()) != null) {
                deCompressedStringBuilder.append(line);
                deCompressedStringBuilder.append("\n");
            }
        } finally {
            bufferedReader.close();
        }
        // Drop the trailing line break, if any line was read.
        if (deCompressedStringBuilder.length() > 0) {
            // Removes the LF added after the last line. Example: an original "a\nb" is rebuilt as
            // "a\nb\n" and trimmed to "a\nb", but an original "a\n" comes back as "a", losing its
            // final newline. Empty content gives an empty string.
            deCompressedStringBuilder.deleteCharAt(deCompressedStringBuilder.length() - 1);
        }

        bufferedReader.close();
        inputStreamReader.close();
        gzipInputStream.close();
        byteArrayInputStream.close();

        return deCompressedStringBuilder.toString();
    }
}
