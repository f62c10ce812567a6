/*
 * Models an EAP packet as code, identifier, type and a list of payload chunks, and serialises it
 * into one byte array. Length is computed on demand as the header length plus each chunk's
 * getLength(). buildPacket uses that length both to size the buffer and as the 16-bit length
 * field. Subclasses widen the header through getHeaderLength and appendExtraHeader and supply
 * their own parsePayload. The base version stores the remaining payload as one raw chunk.
 */
package com.bravelin.rcsservice.datamodels.eap;

import com.bravelin.rcsservice.log.SLogger;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EapPacket {

    private static final String TAG = "[DATM][EAP#]";

    private int mCode;
    private int mIdentifier;
    private int mType;
    /**
     * setTypeData replaces this list with the caller's list instead of copying it, so later
     * changes to that list affect lengths and encoding.
     */
    private List<EapData> mTypeData = new ArrayList<>();

    int getCode() {
        return mCode;
    }

    void setCode(int code) {
        mCode = code;
    }

    public int getIdentifier() {
        return mIdentifier;
    }

    void setIdentifier(int identifier) {
        mIdentifier = identifier;
    }

    /*
    * Get packet length(header + payload) by dynamics
    */
    public final int getPacketLength() {
        return getHeaderLength() + getPayloadLength();
    }

    public int getHeaderLength() {
        // code (1), identifier (1), length (2) and type (1).
        return 5;
    }

    /*
    * Get payload length
    */
    public int getPayloadLength() {
        int payloadLength = 0;
        Iterator itr = mTypeData.iterator();
        while (itr.hasNext()) {
            EapData data = (EapData) itr.next();
            payloadLength += data.getLength();
        }
        SLogger.dbg(TAG, -1, "payload length:" + payloadLength);
        return payloadLength;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public List<EapData> getTypeData() {
        return mTypeData;
    }

    public void setTypeData(List data) {
        mTypeData = data;
    }

    public final byte[] toByteArray() {
        ByteBuffer buffer = buildPacket();
        return buffer.array();
    }

    /**
     * The buffer is exactly packetLength bytes, so each chunk's toByteArray must return
     * getLength() bytes: a longer array throws BufferOverflowException and a shorter one leaves
     * trailing zero bytes in the result.
     */
    private ByteBuffer buildPacket() {
        final int packetLength = getPacketLength();
        ByteBuffer buffer = ByteBuffer.allocate(packetLength);
        buffer.put((byte) mCode); //code
        // Keeps the identifier within 0..255.
        buffer.put((byte) (mIdentifier & 0xFF)); //identifier
        // The cast keeps only the low 16 bits; a length of 70000 would be written as 4464.
        buffer.putShort((short) packetLength); //packet length
        buffer.put((byte) mType); //type

        //extra field
        appendExtraHeader(buffer);

        //append payload
        Iterator itr = mTypeData.iterator();
        while (itr.hasNext()) {
            EapData data = (EapData) itr.next();
            buffer.put(data.toByteArray());
        }
        return buffer;
    }

    protected void appendExtraHeader(ByteBuffer buffer) {
    }

    /**
     * Reads exactly payloadLength bytes, throwing BufferUnderflowException if fewer remain, and
     * appends them to the existing chunk list.
     */
    protected void parsePayload(int payloadLength, ByteBuffer buffer) {
        EapData data = new EapData();
        byte[] payload = new byte[payloadLength];
        buffer.get(payload);
        data.mData = payload;
        mTypeData.add(data);
    }
}
