/*
 * Static helpers that render bytes as hex text, box and unbox byte arrays, and convert between
 * Strings and UTF-8 ByteBuffers. They also format lists and maps keyed by such buffers for
 * logging, and add or strip one pair of double quotes. The list and map formatters build on
 * u8bToStr, so a null buffer anywhere prints as "null".
 */
package com.bravelin.rcsservice.util;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class StringUtil {
    /**
     * Each byte becomes two uppercase hex digits plus a space, so {0x0A, (byte)0xFF} gives "0A FF
     * " with a trailing space. A null array gives an empty string.
     */
    public static String bytesToHexString(byte[] bytes) {
        if (bytes != null) {
            StringBuilder sb = new StringBuilder();
            for(byte b : bytes){
                sb.append(String.format("%02X ", b));
            }
            return sb.toString();
        } else {
            return "";
        }
    }

    public static String bytesToHexString(byte[] bytes, int size) {
        if (bytes != null) {
            StringBuilder sb = new StringBuilder();
            // Reads the first size bytes regardless of bytes.length. A size larger than the array
            // throws ArrayIndexOutOfBoundsException, and a size of 0 or less gives "".
            for(int i = 0; i < size; i++){
                sb.append(String.format("%02X ", bytes[i]));
            }
            return sb.toString();
        } else {
            return "";
        }
    }

    /**
     * It converts a byte array to hexadecimal string having 0x prefix.
     *
     * @param buffer The byte array data to convert
     * @return The hexadecimal string converted from a given byte array
     */
    public static String bytesToHexStringWithPrefix(byte[] buffer) {
        if (buffer == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        String prefix = "";
        // prefix is empty for the first byte and a space afterwards, so {0x01, (byte)0xAB} gives
        // "0x01 0xAB" with no leading or trailing space.
        for (byte b : buffer) {
            sb.append(prefix).append(String.format("0x%02X", b));
            prefix = " ";
        }
        return sb.toString();
    }

    public static ArrayList primitiveArrayToArrayList(byte[] data) {
        // Returns a raw ArrayList of boxed Bytes in array order. A null array throws
        // NullPointerException at data.length.
        ArrayList<Byte> list = new ArrayList<Byte>(data.length);
        for (byte b:data) {
            list.add(b);
        }
        return list;
    }

    public static byte[] arrayListToPrimitiveArray(ArrayList<Byte> list) {
        byte[] target = new byte[list.size()];
        for (int i = 0; i < target.length; i++) {
            // Unboxing throws NullPointerException if the list holds a null element.
            target[i] = list.get(i);
        }
        return target;
    }

    /**
     * Wrap given String to UTF8 ByteBuffer
     */
    public static ByteBuffer u8bWrap(String str) {
        if (null == str) {
            return null;
        }
        // The returned buffer wraps a new byte array, with position 0 and limit at its length.
        return ByteBuffer.wrap(str.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Restore String from UTF8 ByteBuffer
     *
     * @param u8b UTF8 ByteBuffer
     * @return Restored String, or "null" if the buffer is null
     */
    public static String u8bToStr(ByteBuffer u8b) {
        if (null == u8b) {
            // Returns the text "null" rather than null, so the formatters below print null keys
            // the same way StringBuilder prints null values.
            return "null";
        }
        // The read-only duplicate has its own position. Rewinding it decodes from index 0 up to
        // the caller's limit without moving the caller's position.
        ByteBuffer buffer = u8b.asReadOnlyBuffer();
        buffer.rewind();
        CharBuffer charBuffer = StandardCharsets.UTF_8.decode(buffer);
        return charBuffer.toString();
    }

    public static String listU8bToStr(List<ByteBuffer> list) {
        if (list.size() == 0) {
            return "[]";
        }
        StringBuilder b = new StringBuilder("[");
        for (Iterator<ByteBuffer> it = list.iterator(); it.hasNext(); ) {
            ByteBuffer u8b = it.next();
            b.append(u8bToStr(u8b));
            // The separator goes only between elements, giving "[a, b]".
            if (it.hasNext() == true) {
                b.append(", ");
            }
        }
        b.append("]");
        return b.toString();
    }

    public static String listMapU8bU8bToStr(List<Map<ByteBuffer, ByteBuffer>> list) {
        if (list.size() == 0) {
            return "[]";
        }
        StringBuilder b = new StringBuilder("[");
        for (Iterator<Map<ByteBuffer, ByteBuffer>> it = list.iterator(); it.hasNext(); ) {
            Map<ByteBuffer, ByteBuffer> map = it.next();
            // No separator is appended between maps, so two maps render as "[{a=b}{c=d}]".
            b.append(mapU8bU8bToStr(map));
        }
        b.append("]");
        return b.toString();
    }

    public static String listMapU8bOToStr(List<Map<ByteBuffer, Object>> list) {
        if (list.size() == 0) {
            return "[]";
        }
        StringBuilder b = new StringBuilder("[");
        for (Iterator<Map<ByteBuffer, Object>> it = list.iterator(); it.hasNext(); ) {
            Map<ByteBuffer, Object> map = it.next();
            b.append(mapU8bOToStr(map));
        }
        b.append("]");
        return b.toString();
    }

    public static String mapU8bU8bToStr(Map<ByteBuffer, ByteBuffer> map) {
        if (map.size() == 0) {
            return "{}";
        }
        StringBuilder b = new StringBuilder("{");
        // Entries appear in the map's own iteration order.
        for (Iterator<Map.Entry<ByteBuffer, ByteBuffer>> it = map.entrySet().iterator(); it.hasNext();) {
            Map.Entry<ByteBuffer,ByteBuffer> e = it.next();
            String u8bKey = u8bToStr(e.getKey());
            b.append(u8bKey).append("=");
            String u8bVal = u8bToStr(e.getValue());
            b.append(u8bVal);
            if (it.hasNext() == true) {
                b.append(", ");
            }
        }
        b.append("}");
        return b.toString();
    }

    public static String mapU8bOToStr(Map<ByteBuffer, Object> map) {
        if (map.size() == 0) {
            return "{}";
        }
        StringBuilder b = new StringBuilder("{");
        for (Iterator<Map.Entry<ByteBuffer, Object>> it = map.entrySet().iterator(); it.hasNext();) {
            Map.Entry<ByteBuffer,Object> e = it.next();
            String u8bKey = u8bToStr(e.getKey());
            b.append(u8bKey).append("=");
            Object val = e.getValue();
            // append(Object) goes through String.valueOf, so a null value prints as "null" and
            // other values use their toString.
            b.append(val);
            if (it.hasNext() == true) {
                b.append(", ");
            }
        }
        b.append("}");
        return b.toString();
    }

    /**
     * Returns true if the specified string is null or is empty
     */
    public static boolean isEmpty(final String str) {
        return (str == null || str.isEmpty());
    }

    /**
     * Returns a double quoted string
     *
     * @param str String
     * @return Double quoted string or empty double quotes if the input string is empty
     */
    public static String toQuotedString(String str) {
        // Null and "" both become two quote characters, so the result is never empty.
        if (isEmpty(str)) {
            return "\"\"";
        }
        return "\"" + str + "\"";
    }

    /**
     * Returns a unquoted string
     *
     * @param str String
     * @return Unquoted string or the original string if it was not quoted
     */
    public static String toUnquotedString(String str) {
        /*
         * Unquote string if it is already enquoted
         */
        if (!isEmpty(str) && str.length() > 1 && str.startsWith("\"") && str.endsWith("\"")) {
            // Because the string starts and ends with a quote, indexOf gives 0 and lastIndexOf
            // gives length-1, so exactly one quote is removed from each end. For example, "" in
            // quotes becomes empty and "a"b" in quotes becomes a"b. The length check keeps a lone
            // quote from being stripped.
            str = str.substring(str.indexOf("\"") + 1, str.lastIndexOf("\""));
        }
        return str;
    }

    public static String toHexString(final byte[] buffer) {
        if (buffer == null) {
            return null;
        }

        // Capacity equals the exact output length: two lowercase digits per byte with no
        // separator, so {0x0A, (byte)0xFF} gives "0aff". Unlike the other hex helpers, a null
        // buffer yields null.
        StringBuilder sb = new StringBuilder(buffer.length * 2);
        for (byte b : buffer) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
