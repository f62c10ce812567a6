package com.bravelin.rcsservice.datamodels.eap;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * Attribute whose wire layout comes from the PAYLOAD_TABLES entry for mType. Entry 0 is the header
 * length in bytes. The later entries are field codes, written in table order.
 */
public class EapAkaAttribute extends EapData {

    /**
     * Return header length of the object.
     *
     * @return header length
     */
    public int getHeaderLength() {
        return EapAkaAttributePayloadTable.PAYLOAD_TABLES.get(mType)[0];
    }

    /**
     * Return payload length of the object.
     *
     * @return payload length
     */
    public int getPayloadLength() {
        int headerLength = getHeaderLength();
        // With a 2-byte header the raw data length is returned. Otherwise the length is rounded up
        // to a multiple of 4, e.g. 5 data bytes give 8.
        return headerLength == 2
                ? mData.length
                : (mData.length / 4 + (mData.length % 4 != 0 ? 1 : 0)) * 4;
    }

    /**
     * Return length of the object.
     *
     * @return length including header and payload.
     */
    @Override
    public int getLength() {
        return getHeaderLength() + getPayloadLength();
    }

    /**
     * Return byte array of the object.
     *
     * @return byte array of the object
     */
    @Override
    public byte[] toByteArray() {
        int[] tables = EapAkaAttributePayloadTable.PAYLOAD_TABLES.get(mType);
        int totalLength = tables[0] + mData.length;
        // Length in 4-byte units, rounded up. A 4-byte header with 5 data bytes gives 9 bytes, so
        // 3 units and a 12-byte buffer whose last 3 bytes stay zero.
        int byteArrayLength = totalLength / 4 + (totalLength % 4 != 0 ? 1 : 0);
        ByteBuffer buffer = ByteBuffer.allocate(byteArrayLength * 4);
        for (int idx = 1; idx < tables.length; ++idx) {
            // Field codes: 1 type, 2 length in 4-byte units, 3 two zero bytes, 4 data length (in
            // bits for AT_RES, in bytes otherwise), 5 data. Any other code writes nothing.
            switch (tables[idx]) {
                case 1:
                    buffer.put((byte) mType);
                    break;
                case 2:
                    buffer.put((byte) byteArrayLength);
                    break;
                case 3:
                    buffer.putShort((short) 0); // 2 byte padding.
                    break;
                case 4:
                    buffer.putShort((short) (mType == EapAkaContracts.ATTRIBUTE_TYPE_RES
                            ? mData.length * 8 : mData.length));
                    break;
                case 5:
                    buffer.put(mData);
                    break;
                default:
                    // Do nothing
            }
        }
        return buffer.array();
    }

    public void parsePayload(byte length, ByteBuffer buffer) {
        int[] tables = EapAkaAttributePayloadTable.PAYLOAD_TABLES.get(mType);
        // length counts 4-byte units as an unsigned byte, so 0xFF means 255 units. The header size
        // is subtracted to leave the payload bytes.
        int payloadLength = Byte.toUnsignedInt(length) * 4 - tables[0];
        if (payloadLength < 0) {
            throw new BufferUnderflowException();
        }
        // The table must have at least four entries. Entry 3 decides whether a byte-length field
        // or two padding bytes come before the data.
        switch (tables[3]) {
            case 4:
                // AT_RES gives its length in bits, read unsigned and rounded up to whole bytes.
                short actualLength = mType == EapAkaContracts.ATTRIBUTE_TYPE_RES
                        ? (short) ((Short.toUnsignedInt(buffer.getShort()) + 7) / 8)
                        : buffer.getShort();
                // A byte length is read signed, so values of 0x8000 and above read as negative and
                // are rejected along with lengths longer than the payload.
                if (actualLength < 0 || actualLength > payloadLength) {
                    throw new BufferUnderflowException();
                }
                fillPayload(actualLength, buffer);
                // Skips the padding after the real data, so that payloadLength bytes are consumed
                // after the length field.
                for (int idx = 0; idx < payloadLength - actualLength; ++idx) {
                    buffer.get();
                }
                break;
            case 3:
                buffer.getShort(); // pass 2 pad bytes.
                fillPayload(payloadLength, buffer);
                break;
            default:
                fillPayload(payloadLength, buffer);
                break;
        }
    }

    private void fillPayload(int length, ByteBuffer byteBuffer) {
        byte[] data = new byte[length];
        // Throws BufferUnderflowException if fewer bytes remain. mData is replaced only after a
        // full read.
        byteBuffer.get(data);
        mData = data;
    }
}
