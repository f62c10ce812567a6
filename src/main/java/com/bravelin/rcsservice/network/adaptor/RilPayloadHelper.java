/*
 * Converts between RilPayloadFormat descriptors and binary payload streams. The write methods
 * encode a format's value through a DataRcsWriter, store a hex dump of the written bytes on the
 * format with setByteStreamPrint, and log it through printPayloadInfo. The read methods decode a
 * value from a DataReader or DataRcsReader and store the value and its hex dump together with
 * setDataByteStream. Fixed-length methods pick the encoding from the pair of payload size and
 * DataType. Variable-length methods put a length field before the data, and the no-length variants
 * size the data from the format alone. Each public method returns the stream it was given so
 * payloads can be chained in wire order.
 */
package com.bravelin.rcsservice.network.adaptor;


import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.StringUtil;
import com.bravelin.rcsservice.util.dataio.DataRcsReader;
import com.bravelin.rcsservice.util.dataio.DataRcsWriter;
import com.bravelin.rcsservice.util.dataio.DataReader;
import com.bravelin.rcsservice.util.dataio.DataType;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Holds no state of its own; everything a call needs travels in the RilPayloadFormat argument and
 * in the stream's current position.
 */
public class RilPayloadHelper {
    /**
     * Log tag passed, together with the caller's id, to each tagged SLogger call in this class.
     */
    private static final String TAG = "[NETW]";

    /**
     * write Fixed data to output stream with given payload format.
     *
     * @param format payload format
     */
    public static DataRcsWriter writeFixedLengthPayload(int id, DataRcsWriter dataWriter, RilPayloadFormat format) {
        String payLoadName = format.getPayLoadName();
        int payLoadSize = format.getPayLoadSize();
        DataType dataType = format.getDataType();

        try {
            String byteStream;

            // The size is matched first and the type second, so each size accepts only the types
            // listed under it. Any other pair throws IllegalStateException before a single byte is
            // written for this payload.
            switch (payLoadSize) {
                // payload size 1
                case 1:
                    switch (dataType) {
                        case BYTE:
                            // A one-byte field accepts either BYTE or INTEGER data, and both go
                            // through writeByteAndReturn.
                            byteStream = StringUtil.bytesToHexString(dataWriter.writeByteAndReturn(format.getByteData()));
                            break;
                        case INTEGER:
                            byteStream = StringUtil.bytesToHexString(dataWriter.writeByteAndReturn(format.getIntData()));
                            break;
                        default:
                            throw new IllegalStateException("Failed! UnSupported dataType, " +
                                    "payLoadName: " + payLoadName + ", payload dataType: " + dataType);
                    }
                    break;
                // payload size 2
                case 2:
                    switch (dataType) {
                        case INTEGER:
                            // A two-byte field accepts INTEGER as well as SHORT data, and both go
                            // through writeShortAndReturn.
                            byteStream = StringUtil.bytesToHexString(dataWriter.writeShortAndReturn(format.getIntData()));
                            break;
                        case SHORT:
                            byteStream = StringUtil.bytesToHexString(dataWriter.writeShortAndReturn(format.getShortData()));
                            break;
                        default:
                            throw new IllegalStateException("Failed! UnSupported dataType, " +
                                    "payLoadName: " + payLoadName + ", payload dataType: " + dataType);
                    }
                    break;
                // payload size 4
                case 4:
                    switch (dataType) {
                        case INTEGER:
                            byteStream = StringUtil.bytesToHexString(dataWriter.writeIntAndReturn(format.getIntData()));
                            break;
                        case BYTE_ARRAY:
                            // The array is written with payLoadSize as its length, so the field
                            // takes exactly the fixed width of 4 bytes.
                            byteStream = StringUtil.bytesToHexString(dataWriter.writeByteArrayAndReturn(format.getByteArrayData(), payLoadSize));
                            break;
                        default:
                            throw new IllegalStateException("Failed! UnSupported dataType, " +
                                    "payLoadName: " + payLoadName + ", payload dataType: " + dataType);
                    }
                    break;
                // payload size 8
                case 8:
                    switch (dataType) {
                        case BYTE_ARRAY:
                            byteStream = StringUtil.bytesToHexString(dataWriter.writeByteArrayAndReturn(format.getByteArrayData(), payLoadSize));
                            break;
                        case LONG:
                            byteStream = StringUtil.bytesToHexString(dataWriter.writeLongAndReturn(format.getLongData()));
                            break;
                        default:
                            throw new IllegalStateException("Failed! UnSupported dataType, " +
                                    "payLoadName: " + payLoadName + ", payload dataType: " + dataType);
                    }
                    break;
                // payload size 12
                case 12:
                    switch (dataType) {
                        case BYTE_ARRAY:
                            byteStream = StringUtil.bytesToHexString(dataWriter.writeByteArrayAndReturn(format.getByteArrayData(), payLoadSize));
                            break;
                        case STRING:
                            // A 12-byte field also accepts a STRING, written with the fixed width
                            // of 12 as its length.
                            byteStream = StringUtil.bytesToHexString(dataWriter.writeStringAndReturn(format.getStringData(), payLoadSize));
                            break;
                        default:
                            throw new IllegalStateException("Failed! UnSupported dataType, " +
                                    "payLoadName: " + payLoadName + ", payload dataType: " + dataType);
                    }
                    break;
                // payload size 16, 20, 32, 255, 256
                case 16:
                case 20:
                case 32:
                case 255:
                case 256:
                    switch (dataType) {
                        case BYTE_ARRAY:
                            byteStream = StringUtil.bytesToHexString(dataWriter.writeByteArrayAndReturn(format.getByteArrayData(), payLoadSize));
                            break;
                        default:
                            throw new IllegalStateException("Failed! UnSupported dataType, " +
                                    "payLoadName: " + payLoadName + ", payload dataType: " + dataType);
                    }
                    break;
                default:
                    // Sizes not listed above, e.g. 3 or 64, are rejected here.
                    throw new IllegalStateException("Failed! UnSupported payloadSize: " + payLoadSize + "payLoadName: " + payLoadName);
            }

            // The dump must be stored before printPayloadInfo runs, because that method reads it
            // back from the format to build the log line.
            format.setByteStreamPrint(byteStream);

            // print payload info
            printPayloadInfo(id, format);

        } catch (IOException e) {
            // The exception is printed and swallowed, and the writer is still returned. The caller
            // therefore cannot tell from the return value that this payload was not fully written.
            e.printStackTrace();
        }

        return dataWriter;
    }
    /**
     * write variable data to output stream with given payload format.
     *
     * <pre>
     * this is used for variable length data, such as a string type.
     * Need to write data length and data itself.
     * </pre>
     *
     * @param format payload format
     */
    public static DataRcsWriter writeVariableLengthPayload(int id, DataRcsWriter dataWriter, RilPayloadFormat format) {
        String payLoadName = format.getPayLoadName();
        // length payload size will be 0, 1, 2, 4
        int payloadSizeLength = format.getPayLoadSize();
        int dataLength = format.getDataLength();
        DataType dataType = format.getDataType();

        try {

            int length = dataLength;
            String tempByteStream;
            String byteStream = "";

            // 1. write length field
            switch (payloadSizeLength) {
                // With width 0, tempByteStream stays null, which skips the length log line below.
                case 0:
                    // no length field is written
                    tempByteStream = null;
                    break;
                case 1:
                    // The cast keeps only the low 8 bits, so a dataLength of 300 goes out as 44.
                    tempByteStream = StringUtil.bytesToHexString(dataWriter.writeByteAndReturn((byte)length));
                    break;
                case 2:
                    // The cast keeps only the low 16 bits, so a dataLength of 70000 goes out as
                    // 4464.
                    tempByteStream = StringUtil.bytesToHexString(dataWriter.writeShortAndReturn((short)length));
                    break;
                case 4:
                    tempByteStream = StringUtil.bytesToHexString(dataWriter.writeIntAndReturn(length));
                    break;
                default:
                    throw new IllegalStateException("unable to handle payload size: " + payloadSizeLength);
            }

            if (tempByteStream != null) {
                // The substring drops the final character of the hex dump before logging it.
                SLogger.info(TAG, id,
                        payLoadName + " payload size: " + payloadSizeLength + " : [" + tempByteStream.substring(0, tempByteStream.length() - 1) + "]");
            }

            // 2. write data
            if (dataType == DataType.STRING && format.getStringData() != null) {
                // The data is written with dataLength, the same count that went into the length
                // field. If the type is neither STRING nor BYTE_ARRAY, or the data is null, only
                // the length field is written and byteStream stays an empty string.
                byteStream = StringUtil.bytesToHexString(dataWriter.writeStringAndReturn(format.getStringData(), dataLength));
            } else if (dataType == DataType.BYTE_ARRAY && format.getByteArrayData() != null) {
                byteStream = StringUtil.bytesToHexString(dataWriter.writeByteArrayAndReturn(format.getByteArrayData(), dataLength));
            }

             // This must come before printPayloadInfo, which reads the stored dump back.
             format.setByteStreamPrint(byteStream);

             // print payload info
             printPayloadInfo(id, format);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return dataWriter;
    }

    /**
     * write variable data to output stream with given payload format.
     *
     * <pre>
     * this is used for variable length data with no length field.
     * may have other payload after this.
     * </pre>
     *
     * @param format payload format
     */
    public static DataRcsWriter writeVariableNoLengthPayload(int id, DataRcsWriter dataWriter, RilPayloadFormat format) {
        SLogger.dbg(TAG, id, "writeVariableNoLengthPayload");

        String payLoadName = format.getPayLoadName();
        String byteStream;

        // The number of bytes written comes from the format's data length, and no length field is
        // emitted ahead of it.
        int length = format.getDataLength();
        DataType dataType = format.getDataType();

        // Unlike writeVariableLengthPayload, null data or any other type throws here instead of
        // silently writing nothing.
        if (dataType == DataType.STRING && format.getStringData() != null) {
            byteStream = StringUtil.bytesToHexString(dataWriter.writeStringAndReturn(format.getStringData(), length));
        } else if (dataType == DataType.BYTE_ARRAY && format.getByteArrayData() != null) {
            byteStream = StringUtil.bytesToHexString(dataWriter.writeByteArrayAndReturn(format.getByteArrayData(), length));
        } else {
            throw new IllegalStateException(payLoadName + " unable to handle payload type: " + dataType + " or data is empty");
        }

        format.setByteStreamPrint(byteStream);

        // print payload info
        printPayloadInfo(id, format);

        return dataWriter;
    }

    /**
     * Read fixed length data from input stream with given payload format.
     *
     * @param dataReader the input stream to read
     * @param format payload format
     */
    public static DataReader readFixedLengthPayload(DataReader dataReader, RilPayloadFormat format) {
        // length payload size will be defined in format
        int payloadSizeLength = format.getPayLoadSize();
        // The payload size decides how many bytes are read, and the type then decides how that raw
        // value is narrowed or widened before it is stored.
        DataType dataType = format.getDataType();

        try {
            switch (payloadSizeLength) {
                case 1:
                    // One byte is consumed whatever the type, and the type only chooses which
                    // setDataByteStream overload receives it.
                    byte byteValue = dataReader.getByte();
                    switch (dataType) {
                        case BYTE:
                        // SHORT shares the BYTE path, so the value is stored through the byte
                        // overload.
                        case SHORT:
                            // The ByteBuffer wraps the single byte in a one-element array so it
                            // can be hex-dumped.
                            format.setDataByteStream(byteValue, StringUtil.bytesToHexString(ByteBuffer.allocate(1).put(byteValue).array()));
                            break;
                        case INTEGER:
                            // Masking with 0xff makes the value unsigned, e.g. a byte of 0xFF is
                            // stored as 255 rather than -1.
                            format.setDataByteStream(((int) byteValue) & 0xff, StringUtil.bytesToHexString(ByteBuffer.allocate(1).put(byteValue).array()));
                            break;
                        default:
                            throw new IllegalStateException("unsupported data type. payloadSize: " + payloadSizeLength + ", dataType: " + dataType);
                    }
                    break;
                case 2:
                    short shortValue = dataReader.getShort();
                    // little-endian byte dump of the value
                    byte[] shortBytes = {(byte) (shortValue & 0xff), (byte) (shortValue >> 8 & 0xff)};
                    switch (dataType) {
                        case BYTE:
                            // Narrowing to byte keeps only the low 8 bits of the value that was
                            // read.
                            format.setDataByteStream((byte) shortValue, StringUtil.bytesToHexString(shortBytes));
                            break;
                        case SHORT:
                            format.setDataByteStream(shortValue, StringUtil.bytesToHexString(shortBytes));
                            break;
                        case INTEGER:
                            // Masking with 0xffff makes the value unsigned, e.g. 0xFFFE, read as
                            // -2, is stored as 65534.
                            format.setDataByteStream(((int)shortValue) & 0xffff, StringUtil.bytesToHexString(shortBytes));
                            break;
                        default:
                            throw new IllegalStateException("unsupported data type. payloadSize: " + payloadSizeLength + ", dataType: " + dataType);
                    }
                    break;
                case 4:
                    int intValue = dataReader.getInt();

                    byte[] intBytes = new byte[4];

                    // little-endian byte dump of the value
                    for(int i = 0; i < 4; i++) {
                        int offset = i * 8;

                        intBytes[i] = (byte) ((intValue >> offset) & 0xFF);
                    }

                    switch (dataType) {
                        case BYTE:
                            format.setDataByteStream((byte) intValue, StringUtil.bytesToHexString(intBytes));
                            break;
                        case SHORT:
                            format.setDataByteStream((short) intValue, StringUtil.bytesToHexString(intBytes));
                            break;
                        case INTEGER:
                            format.setDataByteStream(intValue, StringUtil.bytesToHexString(intBytes));
                            break;
                        case BYTE_ARRAY:
                            // For BYTE_ARRAY, the stored value is this rebuilt
                            // least-significant-first array rather than a separate read of the raw
                            // bytes.
                            format.setDataByteStream(intBytes, StringUtil.bytesToHexString(intBytes));
                            break;
                        default:
                            throw new IllegalStateException("unsupported data type. payloadSize: " + payloadSizeLength + ", dataType: " + dataType);
                    }
                    break;
                case 8:
                    switch (dataType) {
                        case LONG:
                            // Eight bytes are consumed, and the dump is rebuilt least-significant
                            // byte first, as in the int case.
                            long longValue = dataReader.getLong();

                            ByteBuffer byteBuffer = ByteBuffer.allocate(payloadSizeLength);

                            for(int i = 0; i < payloadSizeLength; i++) {
                                int offset = i * 8;

                                byteBuffer.put(i, (byte)(longValue >> offset & 0xFF));
                            }

                            format.setDataByteStream(longValue, StringUtil.bytesToHexString(byteBuffer.array()));
                            break;
                        case BYTE_ARRAY:
                            // Here the 8 bytes are taken as they appear in the stream, and the
                            // same array serves as both value and dump.
                            byte[] data = dataReader.getBytes(payloadSizeLength);
                            format.setDataByteStream(data, StringUtil.bytesToHexString(data));
                            break;
                        default:
                            throw new IllegalStateException("unsupported data type. payloadSize: " + payloadSizeLength + ", dataType: " + dataType);
                    }
                    break;
                case 12:
                    switch (dataType) {
                        case LONG:
                            long longValue = dataReader.getLong();

                            ByteBuffer byteBuffer = ByteBuffer.allocate(8);

                            byte[] longBase12Bytes = new byte[payloadSizeLength];

                            for(int i = 0; i < 8; i++) {
                                int offset = i * 8;

                                byteBuffer.put(i, (byte)(longValue >> offset & 0xFF));
                            }

                            format.setDataByteStream(longValue, StringUtil.bytesToHexString(byteBuffer.array()));
                            break;
                        case BYTE_ARRAY:
                            // All 12 bytes are read and kept as they appear in the stream.
                            byte[] data = dataReader.getBytes(payloadSizeLength);
                            format.setDataByteStream(data, StringUtil.bytesToHexString(data));
                            break;
                        default:
                            throw new IllegalStateException("unsupported data type. payloadSize: " + payloadSizeLength + ", dataType: " + dataType);
                    }
                    break;
                case 16:
                    // Sizes 16, 20, 32 and 50 accept only BYTE_ARRAY, reading exactly that many
                    // bytes in stream order.
                    if (dataType == DataType.BYTE_ARRAY) {
                        byte[] data = dataReader.getBytes(payloadSizeLength);
                        format.setDataByteStream(data, StringUtil.bytesToHexString(data));
                    } else {
                        throw new IllegalStateException("unsupported data type. payloadSize: " + payloadSizeLength + ", dataType: " + dataType);
                    }
                    break;
                case 20:
                    if (dataType == DataType.BYTE_ARRAY) {
                        byte[] data = dataReader.getBytes(payloadSizeLength);
                        format.setDataByteStream(data, StringUtil.bytesToHexString(data));
                    } else {
                        throw new IllegalStateException("unsupported data type. payloadSize: " + payloadSizeLength + ", dataType: " + dataType);
                    }
                    break;
                case 32:
                    if (dataType == DataType.BYTE_ARRAY) {
                        byte[] data = dataReader.getBytes(32);
                        format.setDataByteStream(data, StringUtil.bytesToHexString(data));
                    } else {
                        throw new IllegalStateException("unsupported data type. payloadSize: " + payloadSizeLength + ", dataType: " + dataType);
                    }
                    break;
                case 50:
                    if (dataType == DataType.BYTE_ARRAY) {
                        byte[] data = dataReader.getBytes(50);
                        format.setDataByteStream(data, StringUtil.bytesToHexString(data));
                    } else {
                        throw new IllegalStateException("unsupported data type. payloadSize: " + payloadSizeLength + ", dataType: " + dataType);
                    }
                    break;
                default:
                    // Any other size, e.g. 255, throws before anything is read.
                    throw new IllegalStateException("unsupported payload size. payloadSize: " + payloadSizeLength + ", dataType: " + dataType);
            }

        } catch (IOException e) {
            // The failure is printed and swallowed, and the format may be left without a value.
            // The reader is returned all the same.
            e.printStackTrace();
        }

        return dataReader;
    }

    /**
     * Read variable length data from input stream with given payload format.
     * <pre>
     * this is used for variable length data, such as a string type.
     * Need to read data length, and data itself.
     * </pre>
     *
     * @param dataReader the input stream to read
     * @param format payload format
     */
    public static DataRcsReader readVariableLengthPayload(DataRcsReader dataReader, RilPayloadFormat format) {
        // length payload size will be defined in format
        int payloadSizeLength = format.getPayLoadSize();

        // Nothing here consults getDataLength; the length comes from the stream itself, except in
        // the 255 case.
        try {

            // These stay null when the type matches no branch, and the null is then stored on the
            // format below.
            String stringValue = null;
            byte[] byteArrayValue = null;

            // 1. get length
            switch (payloadSizeLength) {
                case 1:
                    if (format.getDataType() == DataType.BYTE_ARRAY) {
                        // The length byte is masked to make it unsigned, so 0xC8 asks for 200
                        // bytes rather than -56.
                        byteArrayValue = dataReader.getBytes(dataReader.getByte() & 0xff);
                    } else {
                        // For a one-byte length, both the length and the text are read by
                        // getStringWithByteLength.
                        stringValue = dataReader.getStringWithByteLength();
                    }
                    break;
                case 2:
                    // A two-byte length is read first, and then exactly that many bytes are read
                    // for the string or array.
                    int byteTotalLength = dataReader.getShort();

                    if (format.getDataType() == DataType.STRING) {
                        stringValue = dataReader.getStringWithNoLength(byteTotalLength);
                    } else if (format.getDataType() == DataType.BYTE_ARRAY) {
                        byteArrayValue = dataReader.getBytes(byteTotalLength);
                    }

                    break;
                case 4:
                    // A four-byte length works the same way, reusing the variable declared in the
                    // two-byte case.
                    byteTotalLength = dataReader.getInt();
                    if (format.getDataType() == DataType.STRING) {
                        stringValue = dataReader.getStringWithNoLength(byteTotalLength);
                    } else if (format.getDataType() == DataType.BYTE_ARRAY) {
                        byteArrayValue = dataReader.getBytes(byteTotalLength);
                    }

                    break;
                // Size 255 has no length field: exactly 255 bytes are read, and only for
                // BYTE_ARRAY. A STRING reads nothing and ends up stored as null.
                case 255:
                    if (format.getDataType() == DataType.BYTE_ARRAY) {
                        byteArrayValue = dataReader.getBytes(255);
                    }
                    break;
                default:
                    throw new IllegalStateException("unsupported data type. payloadSize: " + payloadSizeLength);
            }

            if (format.getDataType() == DataType.STRING) {
                if (stringValue != null) {
                    // The dump is built by re-encoding the decoded string as UTF-8, so it shows
                    // the text's bytes rather than the raw stream.
                    format.setDataByteStream(stringValue, StringUtil.bytesToHexString(stringValue.getBytes(StandardCharsets.UTF_8)));
                } else {
                    // The cast selects the String overload, storing a null value with an empty
                    // dump.
                    format.setDataByteStream((String) null, StringUtil.bytesToHexString(new byte[0]));
                }
            } else if (format.getDataType() == DataType.BYTE_ARRAY) {
                format.setDataByteStream(byteArrayValue, StringUtil.bytesToHexString(byteArrayValue));
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return dataReader;
    }

    /**
     * Read variable length data with no length field. could read more payload after this one.
     *
     * @param dataReader the input stream to read
     * @param format format of the payload
     *
     */
    public static DataRcsReader readVariableNoLengthPayload(DataRcsReader dataReader, RilPayloadFormat format) {
        // The byte count comes from the payload size, not the data length, and no length field is
        // read first.
        String stringValue = dataReader.getStringWithNoLength(format.getPayLoadSize());

        if (stringValue != null) {
            format.setDataByteStream(stringValue, StringUtil.bytesToHexString(stringValue.getBytes(StandardCharsets.UTF_8)));
        } else {
            // A null result is stored as a null string with an empty dump, matching
            // readVariableLengthPayload.
            format.setDataByteStream((String) null, StringUtil.bytesToHexString(new byte[0]));
        }

        return dataReader;
    }

    /**
     * Called only by the write methods, after setByteStreamPrint, and it logs from the values
     * already stored on the format.
     */
    private static void printPayloadInfo(int id, RilPayloadFormat format) {
        String payLoadName = format.getPayLoadName();
        int payLoadSize = format.getPayLoadSize();
        DataType dataType = format.getDataType();
        int dataLength = format.getDataLength();
        String bytePrint = format.getByteStreamPrint();

        switch (dataType) {
            case BYTE:
                // The substring drops the dump's final character, so this branch needs a non-empty
                // dump. The same holds for the INTEGER, SHORT and LONG branches.
                SLogger.vrb(TAG, id,
                        payLoadName + "[" + payLoadSize + "]," +
                                " byte data: " + format.getByteData() +
                                " [" + bytePrint.substring(0, bytePrint.length() - 1) + "]");
                break;
            case INTEGER:
                SLogger.vrb(TAG, id,
                        payLoadName + "[" + payLoadSize + "]," +
                                " integer data: " + format.getIntData() +
                                " [" + bytePrint.substring(0, bytePrint.length() - 1) + "]");
                break;
            case SHORT:
                SLogger.vrb(TAG, id,
                        payLoadName + "[" + payLoadSize + "]," +
                                " short data: " + format.getShortData() +
                                " [" + bytePrint.substring(0, bytePrint.length() - 1) + "]");
                break;
            case BYTE_ARRAY:
                // Byte arrays log the data length instead of the payload size, and print the whole
                // dump unchanged.
                SLogger.vrb(TAG, id,
                        payLoadName + ", length: " + dataLength +
                                ", Byte array data : [" + bytePrint + "]");
                break;
            case LONG:
                SLogger.vrb(TAG, id,
                        payLoadName + "[" + payLoadSize + "]," +
                                " long data: " + format.getLongData() +
                                " [" + bytePrint.substring(0, bytePrint.length() - 1) + "]");
                break;
            case STRING:
                // For strings only the length goes to the tagged log. The text itself goes through
                // vrbPlain without tag or id, and only when it is non-null.
                SLogger.vrb(TAG, id, payLoadName + " data length: " + dataLength);

                if (format.getStringData() != null) {
                    SLogger.vrbPlain(format.getStringData());
                }
                break;
            default:
                // A type without a branch throws after the write method has already put its bytes
                // on the stream.
                throw new IllegalStateException("unsupported data type!");
        }
    }
}
