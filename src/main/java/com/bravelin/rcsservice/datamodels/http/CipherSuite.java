/*
 * Maps each listed cipher suite name to the two-byte value it carries, so that a suite named as
 * text can be turned into bytes. Lookup is by exact constant name through the enum's built-in
 * valueOf, which TlsParameters uses before copying the bytes into its identifier.
 */
package com.bravelin.rcsservice.datamodels.http;

/**
 * Each constant is built with exactly two bytes, high byte first, and TlsParameters relies on that
 * length to fill its five-byte buffer. Adding a constant with another length would overflow or
 * underfill that buffer.
 */
enum CipherSuite {
    TLS_RSA_WITH_NULL_MD5(new byte[]{0x00, 0x01}),
    TLS_RSA_WITH_NULL_SHA(new byte[]{0x00, 0x02}),
    TLS_RSA_WITH_NULL_SHA256(new byte[]{0x00, 0x3B}),
    TLS_RSA_WITH_RC4_128_MD5(new byte[]{0x00, 0x04}),
    TLS_RSA_WITH_RC4_128_SHA(new byte[]{0x00, 0x05}),
    TLS_RSA_WITH_3DES_EDE_CBC_SHA(new byte[]{0x00, 0x0A}),
    TLS_RSA_WITH_AES_128_CBC_SHA(new byte[]{0x00, 0x2F}),
    TLS_RSA_WITH_AES_256_CBC_SHA(new byte[]{0x00, 0x35}),
    TLS_RSA_WITH_AES_128_CBC_SHA256(new byte[]{0x00, 0x3C}),
    TLS_RSA_WITH_AES_256_CBC_SHA256(new byte[]{0x00, 0x3D}),
    TLS_DH_DSS_WITH_3DES_EDE_CBC_SHA(new byte[]{0x00, 0x0D}),
    TLS_DH_RSA_WITH_3DES_EDE_CBC_SHA(new byte[]{0x00, 0x10}),
    TLS_DHE_DSS_WITH_3DES_EDE_CBC_SHA(new byte[]{0x00, 0x13}),
    TLS_DHE_RSA_WITH_3DES_EDE_CBC_SHA(new byte[]{0x00, 0x16}),
    TLS_DH_DSS_WITH_AES_128_CBC_SHA(new byte[]{0x00, 0x30}),
    TLS_DH_RSA_WITH_AES_128_CBC_SHA(new byte[]{0x00, 0x31}),
    TLS_DHE_DSS_WITH_AES_128_CBC_SHA(new byte[]{0x00, 0x32}),
    TLS_DHE_RSA_WITH_AES_128_CBC_SHA(new byte[]{0x00, 0x33}),
    TLS_DH_DSS_WITH_AES_256_CBC_SHA(new byte[]{0x00, 0x36}),
    TLS_DH_RSA_WITH_AES_256_CBC_SHA(new byte[]{0x00, 0x37}),
    TLS_DHE_DSS_WITH_AES_256_CBC_SHA(new byte[]{0x00, 0x38}),
    TLS_DHE_RSA_WITH_AES_256_CBC_SHA(new byte[]{0x00, 0x39}),
    TLS_DH_DSS_WITH_AES_128_CBC_SHA256(new byte[]{0x00, 0x3E}),
    TLS_DH_RSA_WITH_AES_128_CBC_SHA256(new byte[]{0x00, 0x3F}),
    TLS_DHE_DSS_WITH_AES_128_CBC_SHA256(new byte[]{0x00, 0x40}),
    TLS_DHE_RSA_WITH_AES_128_CBC_SHA256(new byte[]{0x00, 0x67}),
    TLS_DH_DSS_WITH_AES_256_CBC_SHA256(new byte[]{0x00, 0x68}),
    TLS_DH_RSA_WITH_AES_256_CBC_SHA256(new byte[]{0x00, 0x69}),
    TLS_DHE_DSS_WITH_AES_256_CBC_SHA256(new byte[]{0x00, 0x6A}),
    TLS_DHE_RSA_WITH_AES_256_CBC_SHA256(new byte[]{0x00, 0x6B}),
    TLS_DH_anon_WITH_RC4_128_MD5(new byte[]{0x00, 0x18}),
    TLS_DH_anon_WITH_3DES_EDE_CBC_SHA(new byte[]{0x00, 0x1B}),
    TLS_DH_anon_WITH_AES_128_CBC_SHA(new byte[]{0x00, 0x34}),
    TLS_DH_anon_WITH_AES_256_CBC_SHA(new byte[]{0x00, 0x3A}),
    TLS_DH_anon_WITH_AES_128_CBC_SHA256(new byte[]{0x00, 0x6C}),
    TLS_DH_anon_WITH_AES_256_CBC_SHA256(new byte[]{0x00, 0x6D}),
    ;

    /**
     * The array is held by reference and read directly by TlsParameters, so every lookup of a
     * constant sees the same array instance.
     */
    byte[] mId;

    CipherSuite(byte[] id) {
        mId = id;
    }
}
