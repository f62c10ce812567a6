/*
 * Computes HMAC-SHA256 over the byte string produced by InputString, returning the 32-byte MAC.
 * The key is given either as a prepared SecretKeySpec or as raw bytes wrapped here. Each call
 * builds its own Mac instance, so calls share no state. A missing algorithm or an unusable key is
 * rethrown as IllegalArgumentException.
 */
package com.bravelin.rcsservice.authentication;

import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.log.SensitiveDataUtil;
import com.bravelin.rcsservice.util.StringUtil;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class KeyDerivationFunction {

    private static final String TAG = "[AUTH]";
    private static final String MAC_ALGORITHM_HMACSHA256 = "HmacSHA256";

    public KeyDerivationFunction() {
        SLogger.dbg(TAG, -1, "Constructor");
    }

    public byte[] compute(SecretKeySpec keyString,
            InputString inputString) throws IllegalArgumentException {
        SLogger.dbg(TAG, -1, "compute, inputString: " +
                Arrays.toString(inputString.toByteArray()));

        try {
            final Mac mac = Mac.getInstance(MAC_ALGORITHM_HMACSHA256);
            mac.init(keyString);
            return mac.doFinal(inputString.toByteArray());

        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public byte[] compute(byte[] kS,
            InputString inputString) throws IllegalArgumentException {
        try {
            final Mac mac = Mac.getInstance(MAC_ALGORITHM_HMACSHA256);
            mac.init(new SecretKeySpec(kS, MAC_ALGORITHM_HMACSHA256));
            byte[] inputStringByte = inputString.toByteArray();
            // The hex form of S is registered with SensitiveDataUtil before it is logged together
            // with its length.
            SensitiveDataUtil.addSensitiveData(
                    StringUtil.bytesToHexStringWithPrefix(inputStringByte));
            SLogger.dbg(TAG, -1, "S: " + StringUtil.bytesToHexStringWithPrefix(inputStringByte)
                    + " length of S: " + inputStringByte.length);
            return mac.doFinal(inputString.toByteArray());

        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
