/*
 * Builds a five-byte identifier from a cipher suite name: a fixed three-byte prefix followed by
 * the two bytes CipherSuite holds for that name.
 */
package com.bravelin.rcsservice.datamodels.http;

import java.nio.ByteBuffer;
import java.security.NoSuchAlgorithmException;

public class TlsParameters {
    private static final int LENGTH_UA_SECURITY_PROTOCOL_ID = 5;
    private static final byte[] PREFIX_SHARED_KEY_BASE_UA_SECURITY_PROTOCOL_ID = {
            0x01, 0x00, 0x01,
    };

    /**
     * The name must match a constant exactly, case included. For example,
     * "TLS_RSA_WITH_AES_128_CBC_SHA" yields 01 00 01 00 2F.
     */
    public static byte[] getSharedKeyBasedUaSecurityProtocol(String httpTlsCipherSuite) throws NoSuchAlgorithmException {
        try {
            ByteBuffer buf = ByteBuffer.allocate(LENGTH_UA_SECURITY_PROTOCOL_ID);
            buf.put(PREFIX_SHARED_KEY_BASE_UA_SECURITY_PROTOCOL_ID);
            buf.put(CipherSuite.valueOf(httpTlsCipherSuite).mId);
            // Three prefix bytes plus two suite bytes fill all five slots, so the backing array
            // has no slack.
            return buf.array();
        } catch (IllegalArgumentException e) {
            throw new NoSuchAlgorithmException("Invalid cipher suite: " + httpTlsCipherSuite);
        }
    }
}
