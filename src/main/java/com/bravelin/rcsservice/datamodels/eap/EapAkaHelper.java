/*
 * Static helpers: a hex dump of a packet's serialized bytes, and conversion of attribute lengths
 * from 4-byte units to bytes, so 5 becomes 20.
 */
package com.bravelin.rcsservice.datamodels.eap;

public class EapAkaHelper {
    /**
     * Each byte prints as an uppercase hex pair and a space, with a newline after every fourth
     * byte; a null packet yields an empty string.
     */
    public static String dumpPacket(EapPacket packet) {
        StringBuilder sb = new StringBuilder();
        int tagCount = 0;
        if (packet != null) {
            byte[] packetBytes = packet.toByteArray();
            for (byte packetByte : packetBytes) {
                sb.append(String.format("%02X", packetByte)).append(" ");
                tagCount++;
                if (tagCount % 4 == 0) {
                    sb.append("\n");
                }
            }
        }
        return sb.toString();
    }

    public static byte[] buildRes(byte[] bytes) {
        return null;
    }

    public static int calculateAttributeLength(int length) {
        return length << 2; //byte as unit
    }
}
