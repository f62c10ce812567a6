/*
 * Holds a whole-second value plus hundredths of a second, given as raw bytes or read from a
 * Calendar, where milliseconds are divided by 10, so 987 ms gives 98.
 */
package com.bravelin.rcsservice.time;

import java.util.Calendar;

public class RcsSecond implements Cloneable {
    byte mSecond;
    byte mDecimalSecond;

    RcsSecond(byte second, byte decimalSecond) {
        super();

        mSecond = second;
        mDecimalSecond = decimalSecond;
    }

    RcsSecond(Calendar cal) {
        super();

        mSecond = (byte) cal.get(Calendar.SECOND);
        mDecimalSecond = (byte) (cal.get(Calendar.MILLISECOND) / 10);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
