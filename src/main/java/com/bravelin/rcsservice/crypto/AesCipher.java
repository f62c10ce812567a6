/*
 * Encrypts and decrypts strings with AES-256 in GCM mode, using one key held in the Android
 * Keystore under a fixed alias. A single instance is kept in sMe under key 0 and shared; its
 * constructor opens the keystore and creates the key generator and the cipher. Each encrypt or
 * decrypt call first runs prepareKey, which creates the key if absent and replaces it if the
 * stored entry cannot be read as a secret key. Encryption returns the ciphertext together with a
 * fresh random IV, and the caller must keep both to decrypt later.
 */
package com.bravelin.rcsservice.crypto;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Pair;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.CryptoArgumentReporter;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableEntryException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.GCMParameterSpec;

public final class AesCipher implements ICipher {
    private static final String TAG = "[CRYP]";  // used to identify the subject of the logging

    /**
     * The Android Key Store name
     */
    private static final String ANDROID_KEY_STORE_NAME = "AndroidKeyStore";

    /**
     * The key's alias
     */
    private static final String KEY_ALIAS = "AesCipherUtilKeyAlias";

    /**
     * The key length
     */
    private static final int KEY_SIZE = 256;

    /**
     * The Transformation name
     */
    private static final String TRANSFORMATION_NAME = "AES/GCM/NoPadding";

    /**
     * The GCM tag length
     */
    private static final int GCM_PARAMETER_TAG_LENGTH = 128;

    /**
     * The GCM IV length
     */
    private static final int IV_LENGTH = 12;

    /**
     * The charset name
     */
    private static final String CHARSET_NAME = "UTF-8";

    private KeyGenerator mKeyGenerator;

    /**
     * Shared by both directions; each call re-initialises it before doFinal, so two calls must not
     * run on it at the same time.
     */
    private Cipher mCipher;

    private SecureRandom mRandom;

    private KeyStore mKeyStore;

    /**
     * Holds the single instance at key 0; getInstance creates it there on first use.
     */
    public final static SparseArray sMe = new SparseArray();

    private AesCipher() {
        try {
            mRandom = new SecureRandom();
            mKeyStore = KeyStore.getInstance(ANDROID_KEY_STORE_NAME);
            // The Android Keystore must be loaded before use; it takes no input stream, hence
            // null.
            mKeyStore.load(null);
            mKeyGenerator = KeyGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES,
                    ANDROID_KEY_STORE_NAME);
            mCipher = Cipher.getInstance(TRANSFORMATION_NAME);
        } catch (GeneralSecurityException | IOException e) {
            SLogger.err(TAG, -1, "AesCipher instantiation failed");
            e.printStackTrace();
        }
    }

    @NonNull
    public static AesCipher getInstance() {
        // indexOfKey returns a negative value when key 0 is absent, which triggers creation of the
        // instance.
        if (0 > sMe.indexOfKey(0)) {
            sMe.put(0, new AesCipher());
        }
        return ((AesCipher)sMe.get(0));
    }

    @Override
    public Pair encryptString(String pString)
            throws NoSuchAlgorithmException, UnrecoverableEntryException, KeyStoreException,
            IOException, InvalidAlgorithmParameterException, InvalidKeyException,
            BadPaddingException, IllegalBlockSizeException {
        prepareKey();
        // generate IV
        byte[] iv = new byte[IV_LENGTH];
        // A fresh 12-byte random IV on each call keeps the same key from being paired with a
        // repeated IV.
        mRandom.nextBytes(iv);
        // do encryption
        byte[] ciphertext = null;
        if (null == pString) {
            SLogger.vrb(TAG, -1, "encryptString(): Plaintext is null");
            // A null plaintext is encrypted as the empty string, so decrypting it later gives ""
            // rather than null.
            pString = "";
        }
        mCipher.init(
                Cipher.ENCRYPT_MODE,
                getKeyFromKeyStore(),
                new GCMParameterSpec(GCM_PARAMETER_TAG_LENGTH, iv));
        // GCM appends the 128-bit tag, so the output is 16 bytes longer than the UTF-8 input: a
        // 5-byte string gives 21 bytes.
        ciphertext = mCipher.doFinal(pString.getBytes(CHARSET_NAME));
        return Pair.create(ciphertext, iv);
    }

    @Override
    public String decryptString(
            @NonNull final byte[] ciphertext,
            @NonNull final byte[] iv)
            throws NoSuchAlgorithmException, UnrecoverableEntryException, KeyStoreException,
            IOException, InvalidAlgorithmParameterException, InvalidKeyException,
            BadPaddingException, IllegalBlockSizeException {

        // The reporter always throws IllegalArgumentException, so this null return is never
        // reached; the same holds for the iv check below.
        if (null == ciphertext) {
            CryptoArgumentReporter.report("ciphertext is null");
            return null;
        }

        if (null == iv) {
            CryptoArgumentReporter.report("iv is null");
            return null;
        }

        prepareKey();
        try {
            final GCMParameterSpec spec = new GCMParameterSpec(GCM_PARAMETER_TAG_LENGTH, iv);
            mCipher.init(Cipher.DECRYPT_MODE, getKeyFromKeyStore(), spec);
        } catch (InvalidKeyException ex) {
            // Deleting the key lets the next prepareKey create a new one, after which anything
            // encrypted under the old key can no longer be decrypted.
            deleteKey();
            throw ex;
        }

        // A wrong IV, altered ciphertext or a different key fails the tag check here with
        // AEADBadTagException, which is a BadPaddingException.
        byte[] segment = mCipher.doFinal(ciphertext);
        return new String(segment, CHARSET_NAME);
    }

    /**
     * Synchronized so two callers cannot both find the alias missing and each generate a key.
     */
    private synchronized void prepareKey() throws KeyStoreException,
            NoSuchAlgorithmException, InvalidAlgorithmParameterException {
        if (!mKeyStore.containsAlias(KEY_ALIAS)) {
            createKey();
        } else {
            boolean recreate = false;
            // Recreate the key if the stored entry is not a usable secret key
            try {
                // Android Keystore entries are read without a protection parameter, hence null.
                KeyStore.Entry entry = mKeyStore.getEntry(KEY_ALIAS, null);
                if (!(entry instanceof KeyStore.SecretKeyEntry)) {
                    recreate = true;
                }
            } catch (NullPointerException | UnrecoverableEntryException e) {
                SLogger.err(TAG, -1, "Failed to get secret key");
                recreate = true;
            }

            if (recreate) {
                deleteKey();
                createKey();
            }
        }
    }

    private void createKey() throws InvalidAlgorithmParameterException {
        final KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(KEY_ALIAS,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT);

        builder.setKeySize(KEY_SIZE);
        builder.setBlockModes(KeyProperties.BLOCK_MODE_GCM);
        builder.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE);
        // Needed because the IV is chosen here and passed to init; with randomized encryption
        // required, the keystore rejects caller-supplied IVs.
        builder.setRandomizedEncryptionRequired(false);

        final KeyGenParameterSpec spec = builder.build();
        mKeyGenerator.init(spec);
        // The generated key is stored in the Android Keystore under KEY_ALIAS and is reached later
        // only through that alias.
        mKeyGenerator.generateKey();
    }

    private void deleteKey() throws KeyStoreException {
        mKeyStore.deleteEntry(KEY_ALIAS);
    }

    private Key getKeyFromKeyStore()
            throws NoSuchAlgorithmException, KeyStoreException, UnrecoverableEntryException {
        // KeyStore.getKey returns null for a missing alias; both callers run prepareKey first, so
        // the alias exists by then.
        return mKeyStore.getKey(KEY_ALIAS, null);
    }
}
