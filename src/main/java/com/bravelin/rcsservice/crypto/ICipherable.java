package com.bravelin.rcsservice.crypto;

/**
 * Interface provide for sensitive value wrapper.
 */
public interface ICipherable {
    /**
     * Returns true if the encrypted value is generated, otherwise returns false.
     *
     * @return the encryption state.
     */
    boolean isEncrypted();

    /**
     * Performs encrypt operation and generate cipher message which encrypted from value. IV
     * value also will be generated.
     */
    void generateCiphertextAndIv();

    /**
     * Returns the cipher message which encrypted from value.
     *
     * @return a encrypted message
     */
    byte[] getCiphertext();

    /**
     * Returns the iv byte array during encryption.
     *
     * @return the iv byte array.
     */
    byte[] getIv();
}
