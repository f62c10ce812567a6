package com.bravelin.rcsservice.time;

import com.bravelin.rcsservice.log.SLogger;

import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Holds one instant in a GMT calendar, with a validity flag, an SDP day-of-week and a CPIM week
 * number. It converts between the 12-byte layout of getEncodedTime(), epoch milliseconds and the
 * "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" text form.
 */
public class RcsDateTime implements Cloneable {
    private static final String TAG = "[TIME]";

    /**
     * Every calendar built here uses GMT, so the field reads below return GMT values unless
     * ZONE_OFFSET was set from encoded bytes.
     */
    private static final TimeZone DEFAULT_TIMEZONE = TimeZone.getTimeZone("GMT");

    private Calendar mCalendar;
    private boolean mIsValid;
    private boolean mIsSdp;
    private byte mSdpWeek;
    private byte mCpimWeek;

    public RcsDateTime(boolean isSdp, boolean isValid) {
        super();

        mIsSdp = isSdp;
        mIsValid = isValid;
        Calendar curTime = Calendar.getInstance();
        // Both week fields are derived from the current time.
        setTimeDate(curTime.getTimeInMillis());
    }

    public RcsDateTime() {
        this(true, true);
    }

    public RcsDateTime(long milliSec) {
        super();

        mIsSdp = true;
        mIsValid = true;
        setTimeDate(milliSec);
    }

    /**
     * @param rcsTime
     *            is GMT format time. ex) "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
     */
    public RcsDateTime(String rcsTime) {
        super();

        // Locale.US keeps the parse independent of the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        // The 'Z' in the pattern is only a literal, so this setTimeZone is what makes the text
        // read as GMT.
        sdf.setTimeZone(DEFAULT_TIMEZONE);

        // mIsSdp is always set; mIsValid is set only when the text parses.
        mIsSdp = true;
        try {
            Date date = sdf.parse(rcsTime);
            if (date != null) {
                mIsValid = true;
                setTimeDate(date.getTime());
            }
        } catch (ParseException e) {
            SLogger.err(TAG, -1, "failed to parse rcsTime.");
            // On a parse failure the time falls back to epoch 0. setWeek is not called, so both
            // week fields stay 0.
            mCalendar = new GregorianCalendar(DEFAULT_TIMEZONE);
            mCalendar.setTimeInMillis(0);
        }
    }

    /**
     * @param rcsTimeParam
     *            12-byte encoded time, same layout as {@link #getEncodedTime()}
     */
    public RcsDateTime(byte[] rcsTimeParam) {
        super();

        // Needs at least 12 bytes; a shorter array throws ArrayIndexOutOfBoundsException.
        setTimeDate(rcsTimeParam);
    }

    /**
     * Replaces the calendar instead of changing it, then derives both week fields from the new
     * one.
     */
    private void setTimeDate(long curTime) {
        mCalendar = new GregorianCalendar(DEFAULT_TIMEZONE);
        mCalendar.setTimeInMillis(curTime);
        setWeek(mCalendar);
    }

    private void setTimeDate(byte[] rcsTimeParam) {
        byte[] codeRcsTime = rcsTimeParam;

        byte valTime = codeRcsTime[0];
        // Any nonzero first byte counts as valid, not only 1.
        mIsValid = (valTime != 0);

        // The year is little-endian in bytes 1-2. Swapping it into the big-endian buffer turns
        // bytes 1=0xE8, 2=0x07 into 0x07E8 = 2024.
        byte[] year = new byte[2];
        year[0] = codeRcsTime[2];
        year[1] = codeRcsTime[1];
        ByteBuffer wrapped = ByteBuffer.wrap(year); // big-endian by default
        short yearSht = wrapped.getShort();

        byte month = codeRcsTime[3];
        byte day = codeRcsTime[4];
        // The SDP week is taken from the input as it stands and not recomputed. The CPIM week is
        // always cleared here.
        mSdpWeek = codeRcsTime[5];
        mCpimWeek = 0;
        byte hour = codeRcsTime[6];
        byte minute = codeRcsTime[7];
        byte second = codeRcsTime[8];
        // Hundredths of a second, 0-99.
        byte milliSecond = codeRcsTime[9];
        byte tzHour = codeRcsTime[10];
        byte tzMin = codeRcsTime[11];

        mCalendar = new GregorianCalendar(DEFAULT_TIMEZONE);
        // The encoded offset overrides the GMT zone when the fields below are turned into an
        // instant. For example, tzHour 9 and tzMin 0 give 32,400,000 ms.
        mCalendar.set(Calendar.ZONE_OFFSET, tzHour * 60 * 60 * 1000 + tzMin * 60 * 1000);
        // Calendar months are 0-based and the encoding is 1-based.
        mCalendar.set(yearSht, month - 1, day, hour, minute, second);
        // Restores milliseconds from hundredths: 45 becomes 450 ms, so the last digit is always 0.
        mCalendar.set(Calendar.MILLISECOND, milliSecond * 10);
    }

    private void setWeek(Calendar inCal) {
        // Calendar counts Sunday as 1 through Saturday as 7. The SDP week remaps this to Monday 1
        // through Sunday 7.
        if (inCal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            mSdpWeek = 7;
        } else {
            mSdpWeek = (byte) (inCal.get(Calendar.DAY_OF_WEEK) - 1);
        }
        // WEEK_OF_YEAR follows the calendar's default-locale week rules.
        mCpimWeek = (byte) (inCal.get(Calendar.WEEK_OF_YEAR));
    }

    /**
     * Convert Calendar object to byte array. (reverse of setTimeDate) byte[]
     * Description 0 1 Boolean true/false 1 2 4-digit year (little endian) 3 1
     * 1-based month (Jan. 1) 4 1 1-based day of month 5 1 day of week
     * (Mon. 1 ... Sun. 7) 6 1 24-hour based hour 7 1 0-based minute 8 1 0-based second 9 1
     * Milliseconds divided by 10 10 1 Offset of localtime from GMT (hour) 11 1
     * Offset of localtime from GMT (minutes)
     */
    public byte[] getEncodedTime() {
        byte[] codedTime = new byte[12];
        codedTime[0] = (byte) (mIsValid ? 1 : 0);
        int year = mCalendar.get(Calendar.YEAR);
        // 2024 is written as 0xE8 then 0x07.
        codedTime[1] = (byte) (year & 0xFF); // lower bits of year
        codedTime[2] = (byte) ((year >> 8) & 0xFF); // higher bits of year
        codedTime[3] = (byte) (mCalendar.get(Calendar.MONTH) + 1); // 1-basis
        codedTime[4] = (byte) (mCalendar.get(Calendar.DAY_OF_MONTH));
        codedTime[5] = mSdpWeek;
        codedTime[6] = (byte) (mCalendar.get(Calendar.HOUR_OF_DAY));
        codedTime[7] = (byte) (mCalendar.get(Calendar.MINUTE));
        codedTime[8] = (byte) (mCalendar.get(Calendar.SECOND));
        // Truncates to hundredths: 457 ms becomes 45, and decoding gives back 450.
        codedTime[9] = (byte) (mCalendar.get(Calendar.MILLISECOND) / 10);
        int offsetMilli = mCalendar.get(Calendar.ZONE_OFFSET);
        // Integer division truncates toward zero, so the hours and minutes share the sign. For
        // example, +5:30 gives 5 and 30, and -3:30 gives -3 and -30.
        codedTime[10] = (byte) (offsetMilli / (1000 * 60 * 60)); // hour
        codedTime[11] = (byte) ((offsetMilli / (1000 * 60)) - codedTime[10] * 60); // minute

        SLogger.dbg(TAG, -1, "convert (" + toString() + ") to " + Arrays.toString(codedTime));

        return codedTime;
    }

    @Override
    public String toString() {
        String strVal = "";

        strVal += "mIsValid:" + mIsValid;
        strVal += ", mIsSdp:" + mIsSdp;
        strVal += ", mSdpWeek:" + mSdpWeek;
        strVal += ", mCpimWeek:" + mCpimWeek;
        strVal += ", mCalendar:" + mCalendar;

        return strVal;
    }

    public long getTimeInMilliSeconds() {
        return mCalendar.getTimeInMillis();
    }

    /**
     * Copies the instant into a fresh GMT calendar, so the text is GMT whatever ZONE_OFFSET
     * mCalendar carries. Milliseconds are padded to three digits: 5 ms gives ".005Z".
     */
    public String getMsrpFormatDateTime() {
        Calendar calendar = new GregorianCalendar(DEFAULT_TIMEZONE);

        calendar.setTimeInMillis(mCalendar.getTimeInMillis());
        return String.format(Locale.US, "%s-%02d-%02dT%02d:%02d:%02d.%03dZ",
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND),
                calendar.get(Calendar.MILLISECOND));
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        RcsDateTime twin = (RcsDateTime) super.clone();

        // super.clone() would share the mutable Calendar, so the twin gets its own copy.
        twin.mCalendar = (Calendar) mCalendar.clone();

        return twin;
    }
};
