/*
 * Verifies ECDSA signatures (SHA-256 over the UTF-8 bytes of a message) against Base64 DER public
 * keys, and hands out random challenge strings. The built-in keys are picked by version name
 * through getPublicKey. The Signature and KeyFactory engines are static fields set up in the
 * private constructor, and that constructor runs only through getInstance, which keeps one shared
 * instance. requestChallenge stores the newest challenge in a static field, and
 * getChallengeMessage returns it. verify decodes the key and the signature, then builds the key
 * and checks the message under a lock on the class.
 */
package com.bravelin.rcsservice.crypto;

import android.util.SparseArray;

import com.bravelin.rcsservice.log.SLogger;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.UUID;

/**
 * Asymmetric key Cryptography, ECDSA.
 */
public final class Ecdsa implements IDigitalSignatureAlgorithm {

    private static final String TAG = "[CRYP]";

    private static final String SIGNATURE_ALGORITHM = "SHA256withECDSA";
    private static final String KEY_PAIR_GENERATOR_ALGORITHM = "EC";

    /**
     * One Signature engine shared by every caller; it keeps state between initVerify, update and
     * verify, so verify uses it only inside the class lock.
     */
    private static Signature sSignature;
    private static KeyFactory sKeyFactory;
    /**
     * Holds only the latest challenge; it is null until requestChallenge is first called.
     */
    private static String sChallengeMessage;

    /**
     * Only key 0 is ever used, so this holds at most one instance.
     */
    public static final SparseArray<Ecdsa> sMe = new SparseArray<Ecdsa>();

    /**
     * Block object initialization.
     */
    private Ecdsa() {
        // If either algorithm is unavailable, the error is logged and the fields keep their
        // previous values, which are null on first construction.
        try {
            sSignature = Signature.getInstance(SIGNATURE_ALGORITHM);
            sKeyFactory = KeyFactory.getInstance(KEY_PAIR_GENERATOR_ALGORITHM);
        } catch (NoSuchAlgorithmException e) {
            SLogger.err(TAG, -1, "Ecdsa instantiation failed.");
            e.printStackTrace();
        }
    }

    public static Ecdsa getInstance() {
        // The first call creates the instance; later calls return that same object.
        if(sMe.indexOfKey(0) < 0) {
            sMe.put(0, new Ecdsa());
        }
        return sMe.get(0);
    }

    @Override
    public String requestChallenge() {
        // Each call replaces the previous challenge, so getChallengeMessage reports only the most
        // recent one, a 36-character UUID string.
        sChallengeMessage = UUID.randomUUID().toString();
        return sChallengeMessage;
    }

    @Override
    public String getChallengeMessage() {
        return sChallengeMessage;
    }

    @Override
    public String getPublicKey(String repository) {
        String publicKey = null;

        // Matches the repository string against the enum constant names, case-sensitively. For
        // example, "VERSION_0_02" returns the second key. The repository must be non-null because
        // equals is called on it.
        for (Ecdsa.ShannonRcsEcdsaPublicKeys key : Ecdsa.ShannonRcsEcdsaPublicKeys.values()) {

            if (repository.equals(key.name())) {
                publicKey = key.getValue();
                break;
            }
        }

        // An unknown name is logged and the method returns null.
        if(publicKey == null) {
            SLogger.warn(TAG, -1, "Public key version not found.");
        }

        return publicKey;
    }

    @Override
    public boolean verify(String publicKey, String message, String signature)
            throws InvalidKeyException, SignatureException, InvalidKeySpecException {

        // Take out public key. Public key is DER encoded
        byte[] publicKeyBytes = Base64.getDecoder().decode(publicKey);
        // The decoded bytes are read as an X.509 SubjectPublicKeyInfo structure.
        X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(publicKeyBytes);

        // Verify the signature.
        byte[] signatureBytes = Base64.getDecoder().decode(signature);

        // The class lock keeps two threads from interleaving initVerify/update/verify on the
        // shared engines, which would mix one caller's key or message into another's check.
        synchronized (Ecdsa.class) {
            // Generate public key.
            PublicKey publicKeyGenerated = sKeyFactory.generatePublic(publicKeySpec);

            // Initialize the verification process.
            sSignature.initVerify(publicKeyGenerated);

            // Declare input message.
            sSignature.update(message.getBytes(StandardCharsets.UTF_8));

            // Returns false when the signature does not match; badly formed signature bytes can
            // raise SignatureException instead.
            return sSignature.verify(signatureBytes);
        }
    }

    /**
     * DER encoded Public keys.
     */
    enum ShannonRcsEcdsaPublicKeys {

        VERSION_0_01(
                "MIGbMBAGByqGSM49AgEGBSuBBAAjA4GGAAQB3BAy/YTwphuda2rU3+SLNH5c+X7Xrhk" +
                        "LAKq7pYwVCiy7oHiZHVRmFKRZw0ErdoAIIlXMFJ5Bs5AwUCM3oU3M/vsA40o+wMnu8G" +
                        "JZCSmDVxCZ8Km3AA2ZjnjqOGOtxH8h8G53uHIoNO4Y6QH2q4XF3zv/xv6QHqCq3fop+" +
                        "zTkihfaU0A="),
        VERSION_0_02(
                "MIGbMBAGByqGSM49AgEGBSuBBAAjA4GGAAQAfgs+uyX030euwX2sRoPx2mvg8Vj2nFl" +
                        "e0WDDRLfBwBGlrL82buutI0JHLypans3AgnaN/vqwoKi1oif7I0fs+MMBq5bvljmu8x" +
                        "hjJwwd2t0QzH9kYaJmWbZeyV0o0Mu7uISv9GUwhg9PqaXD126a8SjYJ2AcfNsj9f2CW" +
                        "NYYzyDRgrw=");

        /**
         * Base64 text of the DER-encoded key, returned unchanged by getValue.
         */
        private final String mValue;

        ShannonRcsEcdsaPublicKeys(String value) {
            mValue = value;
        }

        public String getValue() {
            return mValue;
        }
    }
}
