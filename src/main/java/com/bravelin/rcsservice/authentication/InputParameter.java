package com.bravelin.rcsservice.authentication;

import com.bravelin.rcsservice.log.SLogger;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.Arrays;

/**
 * Input parameter P together with its 2-octet length field L. The length of a parameter is
 * limited to 65535 (2^16 - 1).
 */
public class InputParameter {

    private static final String TAG = "[AUTH]";

    private final byte[] mValue;
    /**
     * Always 2 octets, big-endian; every factory builds it with encodeInteger(..., 2).
     */
    private final byte[] mLength;

    /**
     * Create InputParameter with given {@link String} string using UTF-8 charset.
     * 
     * @param value the value of parameter.
     * 
     * @return {@link InputParameter}, If value is null or length of octet-string greater than
     *         {@code (2 ^ 16) - 1} then an {@link IllegalArgumentException} is thrown.
     */
    public static InputParameter parse(String value) throws IllegalArgumentException {
        SLogger.dbg(TAG, -1, "parse, value: " + value);
        return parse(value, StandardCharsets.UTF_8);
    }

    /**
     * Create InputParameter with given {@link String} string using given {@link Charset} charset.
     * 
     * @param value the value of parameter.
     * @return {@link InputParameter}, If value or charset is null, or length of octet-string
     *         greater than {@code (2 ^ 16) - 1} then an {@link IllegalArgumentException} is
     *         thrown.
     */
    public static InputParameter parse(String value, Charset charset) throws IllegalArgumentException {
        if (value == null) {
            throw new IllegalArgumentException("Character string is null");
        }
        if (charset == null) {
            throw new IllegalArgumentException("Charset is null");
        }
        SLogger.dbg(TAG, -1, "parse, value: " + value + ", charset: " + charset.toString());

        // Create octet-string().
        byte[] octets = Normalizer.normalize(value, Normalizer.Form.NFKC).getBytes(charset);

        // validation
        if (octets.length > 65535) {
            throw new IllegalArgumentException(
                    "The length of octets is greater than MAX length(65535): " + octets.length);
        }
        return new InputParameter(
                octets,
                encodeInteger(octets.length, 2));
    }

    /**
     * Create InputParameter with given octet-string.
     * 
     * @param octets the value of parameter.
     * @return {@link InputParameter}, If octet is null or length of octet-string greater than
     *         {@code (2 ^ 16) - 1} then an {@link IllegalArgumentException} is thrown.
     */
    public static InputParameter parse(byte[] octets) throws IllegalArgumentException {
        // This logs before the null check. Arrays.toString(null) yields "null", so a null argument
        // reaches the check below.
        SLogger.dbg(TAG, -1, "parse, octets: " + Arrays.toString(octets));
        // validation
        if (octets == null) {
            throw new IllegalArgumentException("octet-string is null");
        }
        if (octets.length > 65535) {
            throw new IllegalArgumentException(
                    "The length of octets is greater than MAX length(65535): " + octets.length);
        }
        // For example, 300 octets give L = {0x01, 0x2C}.
        return new InputParameter(octets, encodeInteger(octets.length, 2));
    }

    /**
     * Create InputParameter with {@code long} integer value.
     * 
     * @param value the value of parameter.
     * @return {@link InputParameter}, If value is negative then an
     *         {@link IllegalArgumentException} is thrown.
     */
    public static InputParameter parse(long value) throws IllegalArgumentException {
        SLogger.dbg(TAG, -1, "parse, value: " + value);
        // Smallest octet count that holds the value, e.g. 0 and 255 give 1, 256 gives 2. A
        // negative value never shifts to zero, so it reaches 8 octets and parse(long, int) then
        // rejects it.
        int octetCount = 1;
        // At most 8 octets: shifting a long by 64 or more bits wraps around.
        while (octetCount < Long.SIZE / Byte.SIZE && (value >> (octetCount * Byte.SIZE)) != 0) {
            octetCount++;
        }
        return parse(value, octetCount);
    }

    /**
     * Create InputParameter with given {@code long} and {@code int}.
     * 
     * @param value the value of parameter.
     * @param maxOctets the maximum number of octets.
     * @return {@link InputParameter}, If value is negative or maximum number of octets is not
     *         greater than 0 then an {@link IllegalArgumentException} is thrown.
     */
    public static InputParameter parse(long value, int maxOctets) throws IllegalArgumentException {
        SLogger.dbg(TAG, -1, "parse, value: " + value + ", maxOctets: " + maxOctets);
        if (value < 0) {
            throw new IllegalArgumentException("The value is negative");
        }
        if (maxOctets > 0) {
            // L holds maxOctets, the length of P. encodeInteger keeps only the low maxOctets bytes
            // of the value.
            return new InputParameter(encodeInteger(value, maxOctets), encodeInteger(maxOctets, 2));
        }
        throw new IllegalArgumentException("The max number of octets is not greater than 0");
    }

    /**
     * Encode {@code long} integer values.
     * 
     * @param integerValue the integer value to encode.
     * @param maxOctets the maximum number of octets.
     * @return the encoded integer to octet-array.
     */
    private static byte[] encodeInteger(long integerValue, int maxOctets) {
        SLogger.dbg(TAG, -1, "encodeInteger, integerValue: " + integerValue +
                ", maxOctets: " + maxOctets);
        // Absolute puts leave the position alone, and array() returns the whole backing array of
        // maxOctets bytes.
        ByteBuffer bb = ByteBuffer.allocate(maxOctets);
        for (int i = 0; i < maxOctets; ++i) {
            // Big-endian: the least significant byte is written last.
            bb.put((maxOctets - 1) - i, (byte) ((integerValue >> (i * Byte.SIZE)) & 0xff));
        }
        return bb.array();
    }

    private InputParameter(byte[] value, byte[] length) {
        // The arrays are stored as given, and getP/getL return these same arrays, so a caller that
        // modifies them changes this parameter.
        mValue = value;
        mLength = length;
    }

    /**
     * Get the value of {@link InputParameter} as octet-string()
     * 
     * @return the octet-string.
     */
    public byte[] getP() {
        return mValue;
    }

    /**
     * Get length of value of {@link InputParameter} as 2-octet field
     * 
     * @return the 2-octet length.
     */
    public byte[] getL() {
        return mLength;
    }
}
