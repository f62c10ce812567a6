/*
 * Hands out strictly increasing millisecond-based values as keys from any thread, and turns times
 * or keys into readable strings. Each key getter draws from getUniqueTime, which updates the
 * shared sLastValue with compare-and-set. The int and byte keys keep only the low bits.
 * getTimeString(int) rebuilds a full time from an int key using the base time captured when the
 * class loaded.
 */
package com.bravelin.rcsservice.uce;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

public class TimeConverter {
    /**
     * Fixed when the class initializes; its high bits are what getTimeString(int) puts back onto a
     * key.
     */
    private static final long sBaseTime = System.currentTimeMillis();
    private static final AtomicLong sLastValue = new AtomicLong();

    public static long getBaseTime() {
        return sBaseTime;
    }

    private static long getUniqueTime() {
        long now = System.currentTimeMillis();
        AtomicLong last = sLastValue;
        for (; ; ) {
            long lastVal = last.get();
            // A clock that has not moved, or has gone back, is bumped past the last value, so last
            // 1000 and now 1000 give 1001.
            if (now <= lastVal) {
                now = lastVal + 1; // guaranteed unique time
            }
            // Fails if another thread stored a value first; the loop then rereads and compares
            // again.
            if (last.compareAndSet(lastVal, now)) {
                break;
            }
        }
        return now;
    }

    public static long getLongKey() {
        return getUniqueTime();
    }

    public static int getIntKey() {
        // Masking keeps the key non-negative, but keys repeat every 2^31 values.
        return (int) (getUniqueTime() & 0x7FFFFFFF);
    }

    public static byte getByteKey() {
        // Keeps 0 to 127 only, so keys repeat every 128 values.
        return (byte) (getUniqueTime() & 0x7F);
    }

    public static long getTimestamp() {
        return System.currentTimeMillis();
    }

    public static String getTimeString(long millis) {
        Date date = new Date(millis);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.getDefault());
        return sdf.format(date);
    }

    public static String getTimeString(int key) {
        // Reverses getIntKey against sBaseTime. For base 0x180000010 and key 0x5, the result
        // 0x180000005 is below base, so the key has wrapped and 2^31 is added, giving 0x200000005.
        long newTime = sBaseTime & 0xFFFFFFFF80000000L | key;
        // Correct only for keys taken at or after sBaseTime and less than 2^31 ms later.
        if (newTime < sBaseTime) newTime = newTime + 0x80000000L;
        return getTimeString(newTime);
    }
}
