/*
 * Reads one EAP packet from a stream: first the fixed header, then exactly the payload length that
 * header announces, choosing the packet class from the first payload byte. Every failure, whether
 * a null stream, a short read, a bad length or an I/O error, surfaces as IllegalArgumentException.
 * The chosen packet receives code and identifier from the header and fills the rest through its
 * own parsePayload.
 */
package com.bravelin.rcsservice.datamodels.eap;

import com.bravelin.rcsservice.log.SLogger;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.StringJoiner;

public class EapPacketDecoder {

    private static final String TAG = "[DATM][EAP#]";

    public static EapPacket parse(int slotId, InputStream is) throws IllegalArgumentException {
        try {
            if (is == null) {
                throw new IllegalArgumentException("packet stream is null");
            }

            byte[] data = new byte[EapContracts.HEADER_LENGTH];
            // The header must arrive in one read call; any shorter count, including -1 at end of
            // stream, is rejected rather than retried.
            int count = is.read(data);
            if (count != data.length) {
                throw new IllegalArgumentException("Insufficient byte array:" + count);
            }
            ByteBuffer buffer = ByteBuffer.wrap(data);
            byte code = buffer.get();
            byte identifier = buffer.get();
            // Masking with 0xFFFF reads the length as unsigned, so 0x8000 becomes 32768 instead of
            // a negative number.
            int packetLength = buffer.getShort() & 0xFFFF;
            // The payload length includes the type byte, which is read from the payload below.
            int payloadLength = packetLength - EapContracts.HEADER_LENGTH;

            StringJoiner joiner = new StringJoiner(",");
            SLogger.dbg(TAG, -1, joiner.add("code:" + code)
                    .add("identifier:" + identifier)
                    .add("packetLength:" + packetLength)
                    .add("payloadLength:" + payloadLength).toString());

            // The payload must hold at least the type byte; a packetLength equal to the header
            // length gives 0 and is rejected.
            if (payloadLength < 1) {
                throw new IllegalArgumentException("Invalid packetLength:" + packetLength);
            }

            //payload
            byte[] payload = new byte[payloadLength];
            count = is.read(payload);
            if (count != payload.length) {
                throw new IllegalArgumentException("read count:" + count + ",payloadLength:"
                    + payloadLength);
            }
            buffer = ByteBuffer.wrap(payload);
            byte type = buffer.get();
            EapPacket eapMessage;
            switch (type) {
                case EapAkaContracts.TRANSMIT_TYPE_EAP_AKA:
                    eapMessage = new EapAkaMessage();
                    break;
                default: //others
                    eapMessage = new EapPacket();
                    break;
            }
            eapMessage.setCode(code);
            // identifier is a signed byte, so values above 127 arrive negative; buildPacket masks
            // them back with 0xFF.
            eapMessage.setIdentifier(identifier);
            // One less than payloadLength because the type byte has already been consumed from
            // buffer.
            eapMessage.parsePayload(payloadLength - 1, buffer);
            return eapMessage;
        } catch (IOException e) {
            throw new IllegalArgumentException("IOException is caught", e);
        }
    }
}
