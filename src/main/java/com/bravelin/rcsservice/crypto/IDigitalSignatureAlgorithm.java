package com.bravelin.rcsservice.crypto;

import java.security.InvalidKeyException;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;

/**
 * Interface IDigitalSignatureAlgorithm for challenge and verify DigitalSignature.
 */
public interface IDigitalSignatureAlgorithm {

    /**
     * To Request to the host for challenge mechanism.
     */
    public String requestChallenge();

    /**
     * To get Challenge Message for Digital Signature Algorithm verification purpose.
     */
    public String getChallengeMessage();

    /**
     * To verify the message sent from host is approved one.
     */
    boolean verify(String publicKey, String text, String signature) throws InvalidKeyException,
            SignatureException, InvalidKeySpecException;

    /**
     * To get the Public Key for challenge and verify mechanism.
     */
    public String getPublicKey(String publicKeyName);
}
