/*
 * Extends the generic packet with a three-byte subtype header and a payload read as a sequence of
 * attributes. Encoding writes the subtype byte and two zero bytes after the base header. Decoding
 * reads those three bytes, then repeatedly reads a type byte and a length byte and lets each
 * attribute consume its own payload until the buffer ends.
 */
package com.bravelin.rcsservice.datamodels.eap;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class EapAkaMessage extends EapPacket {

    private int mSubType;

    public void setSubType(int subType) {
        mSubType = subType;
    }

    public int getSubType() {
        return mSubType;
    }

    @Override
    public int getHeaderLength() {
        // The base header plus the subtype byte (1) and the two zero bytes (2), giving 5 + 3 = 8.
        return super.getHeaderLength() + 3;
    }

    @Override
    protected void appendExtraHeader(ByteBuffer buffer) {
        buffer.put((byte) mSubType);
        buffer.putShort((short) 0);
    }

    @Override
    protected void parsePayload(int payloadLength, ByteBuffer buffer) {
        if (buffer.remaining() < 3) {
            throw new IllegalArgumentException("Insufficient EAP-AKA header:" + buffer.remaining());
        }
        // buffer.get() returns a signed byte, so for example 0x81 is stored as -127.
        mSubType = buffer.get();
        buffer.getShort();
        List attributes = new ArrayList();
        // Each pass needs attr.parsePayload to move the buffer position forward, or the loop never
        // ends.
        while (buffer.position() < buffer.limit()) {
            if (buffer.remaining() < 2) {
                throw new IllegalArgumentException("Insufficient attribute header:"
                        + buffer.remaining());
            }
            EapAkaAttribute attr = new EapAkaAttribute();
            attr.setType(buffer.get());
            byte attrPayloadLen = buffer.get();
            attr.parsePayload(attrPayloadLen, buffer);
            attributes.add(attr);
        }
        setTypeData(attributes);
    }
}
