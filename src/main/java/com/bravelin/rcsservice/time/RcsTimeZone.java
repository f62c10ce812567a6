/*
 * Holds a zone offset as whole hours plus leftover minutes, given directly or computed from a zone
 * ID.
 */
package com.bravelin.rcsservice.time;

import java.util.TimeZone;

public class RcsTimeZone implements Cloneable {
    byte mOffsetHr;
    byte mOffsetMin;

    RcsTimeZone(byte offsetHr, byte offsetMin) {
        super();

        mOffsetHr = offsetHr;
        mOffsetMin = offsetMin;
    }

    RcsTimeZone(String id) {
        super();

        TimeZone tz = TimeZone.getTimeZone(id);
        // The offset is taken at the current instant, so daylight saving applies. Division
        // truncates toward zero, so +5:30 gives 5 and 30, and -3:30 gives -3 and -30.
        int offset = tz.getOffset(System.currentTimeMillis());
        mOffsetHr = (byte) (offset / (1000 * 60 * 60));
        mOffsetMin = (byte) ((offset / (1000 * 60)) - (mOffsetHr * 60));
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
