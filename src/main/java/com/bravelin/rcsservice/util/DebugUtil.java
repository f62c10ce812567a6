/*
 * Logs a byte array as hex for debugging, one "XX " group per byte, optionally headed by a title
 * and the array length.
 */
package com.bravelin.rcsservice.util;

import com.bravelin.rcsservice.log.SLogger;

public class DebugUtil {
    private static final String TAG = "[UTIL]";

    public static void printByte(String title, byte[] buffer) {
        // A null buffer logs nothing, while a null title only drops the header.
        if (buffer == null) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        if (title != null) {
            sb.append(title).append("[").append(buffer.length).append("]:");
        }
        for (byte b : buffer) {
            sb.append(String.format("%02X ", b));
        }
        SLogger.dbg(TAG, Integer.valueOf(-1), sb.toString());
    }
}
