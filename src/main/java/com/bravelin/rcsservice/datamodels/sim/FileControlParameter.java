/*
 * Parses the File Control Parameters template of a SIM elementary file, keeping only its file
 * size, record length and record count. parseElementaryFileFcp checks the 0x62 tag and its length,
 * then walks the tag-length-value items. It passes each known tag to a proc helper, which fills
 * the shared result and returns the number of bytes it used.
 */
package com.bravelin.rcsservice.datamodels.sim;

import com.bravelin.rcsservice.log.SLogger;

public class FileControlParameter {
    private final static byte TAG_FILE_SIZE = (byte) 0x80;
    private final static byte TAG_TOTAL_FILE_SIZE = (byte) 0x81;
    private final static byte TAG_FILE_DESCRIPTOR = (byte) 0x82;
    private final static byte TAG_FILE_IDENTIFIER = (byte) 0x83;
    private final static byte TAG_SHORT_FILE_IDENTIFIER = (byte) 0x88;
    private final static byte TAG_PROPRIETARY_INFORMATION = (byte) 0xA5;
    private final static byte TAG_LIFE_CYCLE_STATUS_INTEGER = (byte) 0x8A;
    private final static byte TAG_SECURITY_ATTRIBUTES = (byte) 0x8B;
    private final static byte TEMPLATE_TAG = (byte) 0x62;

    /**
     * Each stays 0 when its item is absent or truncated.
     */
    private int mRecordLen;
    private int mRecordNum;
    private int mFileSize;

    public FileControlParameter() {}

    public static FileControlParameter parseElementaryFileFcp(byte[] data) {
        FileControlParameter fcp = new FileControlParameter();

        // Only these checks return null; past them a result is returned even when parsing stops
        // early.
        if (data == null || data.length < 2) {
            SLogger.err("Invalid FCP data length");
            return null;
        }

        if (data[0] != TEMPLATE_TAG) {
            SLogger.err("Invalid template tag: " + String.format("%2X", data[0]));
            return null;
        }

        int index = 1;
        int len = 0;
        int dataLen = data.length - 1;

        // Length obtained in 2 bytes
        if (dataLen > 255) {
            // Arrays of 257 bytes or more read a big-endian two-byte length from data[1] and
            // data[2], so 01 2C gives 300, and index moves one extra place.
            len = ((data[1] & 0xff) << 8) | (data[2] & 0xff);
            index++;
        } else {
            // Length obtained in single byte
            len = data[1] & 0xff;
        }
        // Keeps a length larger than the bytes actually read from moving the loop past the array.
        len = Math.min(len, data.length);

        index++;
        while(index < len) {
            int fcpDataLen = 0;

            switch(data[index]) {
                case TAG_FILE_SIZE:
                    fcpDataLen = procFileSize(index, data, fcp);
                    break;
                case TAG_TOTAL_FILE_SIZE:
                case TAG_FILE_IDENTIFIER:
                case TAG_SHORT_FILE_IDENTIFIER:
                case TAG_PROPRIETARY_INFORMATION:
                case TAG_LIFE_CYCLE_STATUS_INTEGER:
                case TAG_SECURITY_ATTRIBUTES:
                    fcpDataLen = procTemporarilyUnsupported(index, data, fcp);
                    break;
                case TAG_FILE_DESCRIPTOR:
                    fcpDataLen = procFileDescriptor(index, data, fcp);
                    break;
                default:
                    // Unknown tag: skip a single byte
                    fcpDataLen = 1;
                    break;
            }
            // A helper returns -1 when its item runs past the array; parsing stops and keeps what
            // was already set.
            if (fcpDataLen <= 0) {
                SLogger.err("Truncated FCP data at index: " + index);
                break;
            }
            index += fcpDataLen;
        }

        return fcp;
    }

    /**
     * Needs the tag, length, descriptor and coding bytes. Only a length byte of 5 also reads the
     * record length at index + 5 and the record count at index + 6, consuming 7 bytes instead of
     * 4. For example, 82 05 42 21 00 1A 0A gives 26-byte records, 10 of them.
     */
    private static int procFileDescriptor(int index, byte[] data, FileControlParameter fcp) {
        if (index + 3 >= data.length) {
            return -1;
        }
        int fdLen = data[index + 1];
        byte fileDescriptor = data[index + 2];
        byte dataCodingByte = data[index + 3];
        int descriptionLen = 4;

        // A descriptor of length 5 also carries the record length and the number of records
        if (fdLen == 5) {
            if (index + 6 >= data.length) {
                return -1;
            }
            fcp.mRecordLen = data[index + 5] & 0xFF;
            fcp.mRecordNum = data[index + 6] & 0xFF;
            descriptionLen += 3;
        }

        return descriptionLen;
    }

    /**
     * Takes the size from the two bytes after the length byte and consumes 2 plus that length: 80
     * 02 01 F4 sets 500 and advances 4.
     */
    private static int procFileSize(int index, byte[] data, FileControlParameter fcp) {
        if (index + 3 >= data.length) {
            return -1;
        }
        int descriptionLen = 2;
        int dataLen = data[index + 1] & 0xff;

        fcp.mFileSize = ((data[index + 2] & 0xff) << 8) | (data[index + 3] & 0xff);

        return descriptionLen + dataLen;
    }

    /**
     * Skips the tag, the length byte and that many value bytes without storing them.
     */
    private static int procTemporarilyUnsupported(int index, byte[] data, FileControlParameter fcp) {
        if (index + 1 >= data.length) {
            return -1;
        }
        int descriptionLen = 2;
        int dataLen = data[index + 1] & 0xff;

        return descriptionLen + dataLen;
    }

    public int getRecordLen() {
        return mRecordLen;
    }

    public int getRecordNum() {
        return mRecordNum;
    }

    public int getFileSize() {
        return mFileSize;
    }
}
