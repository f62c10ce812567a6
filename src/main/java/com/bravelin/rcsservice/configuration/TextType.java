package com.bravelin.rcsservice.configuration;

/**
 * Defines the text type of the private data for Configuration file saved in Android file system.
 */
public enum TextType {
    PLAINTEXT,
    CIPHERTEXT
}
