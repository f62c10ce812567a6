package com.bravelin.rcsservice.datamodels.gba;

import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.log.SensitiveDataUtil;
import com.bravelin.rcsservice.util.StringUtil;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Base64;


/**
 * Holds the GBA bootstrapping values. getKeyMaterial needs both CK and IK to be set first.
 */
public class GbaBootstrappingParameters {
    private static final String TAG = "[DATM]";

    private int mUiccApplicationType;
    private String mAkaNonce;
    private byte[] mAkaRandom;
    private byte[] mCipherKey;
    private byte[] mIntegrityKey;
    private String mBtid;
    private String mKeyLifetime;

    /**
     * Create GBA_BP instance from input parameters.
     *
     * @param nafUri       NAF URI of the bootstrapping session.
     * @param fqdnOfUicc   FQDN of the UICC.
     */
    public static GbaBootstrappingParameters from(String nafUri, String fqdnOfUicc) {
        GbaBootstrappingParameters gbaBp = new GbaBootstrappingParameters();
        // Type 5 is used only when a UICC FQDN is given and appears anywhere in nafUri as a
        // substring. An empty FQDN or no match gives 2. A null nafUri with a non-empty FQDN throws
        // NullPointerException.
        if (StringUtil.isEmpty(fqdnOfUicc)) {
            gbaBp.mUiccApplicationType = 2;
        } else {
            if (nafUri.contains(fqdnOfUicc)) {
                gbaBp.mUiccApplicationType = 5;
            } else {
                gbaBp.mUiccApplicationType = 2;
            }
        }
        SLogger.dbg(TAG, -1, "UICC application type: " + gbaBp.getUiccApplicationType());
        return gbaBp;
    }

    /**
     * Return UICC application type.
     *
     * @return UICC application type.
     */
    public int getUiccApplicationType() {
        return mUiccApplicationType;
    }

    /**
     * Return AKA nonce.
     *
     * @return AKA nonce.
     */
    public String getAkaNonce() {
        return mAkaNonce;
    }

    /**
     * Set AKA nonce.
     *
     * @param akaNonce AKA nonce.
     */
    public void setAkaNonce(String akaNonce) throws IllegalArgumentException {
        // Malformed Base64 throws IllegalArgumentException here. A null nonce throws
        // NullPointerException.
        byte[] akaNonceByteArray = Base64.getDecoder().decode(akaNonce);
        // A decoded nonce shorter than 32 bytes is only logged, and the nonce and RAND keep their
        // previous values.
        if (akaNonceByteArray.length >= 32) {
            mAkaNonce = akaNonce;

            // RAND field is 16 byte in AKA nonce.
            // Assign first 16 byte data from AKA nonce to mAkaRandom.
            ByteBuffer byteBuffer = ByteBuffer.allocate(16);
            // Copies the bytes, so mAkaRandom does not share storage with the decoded nonce.
            byteBuffer.put(akaNonceByteArray, 0, 16);
            mAkaRandom = byteBuffer.array();
            // The hex string is registered before the log line below prints the same string. Keep
            // this order here and in the key setters.
            SensitiveDataUtil.addSensitiveData(StringUtil.bytesToHexStringWithPrefix(mAkaRandom));
            SLogger.dbg(TAG, -1, "AKA RAND (P1): "
                    + StringUtil.bytesToHexStringWithPrefix(mAkaRandom)
                    + ", length of AKA RAND: "
                    + (mAkaRandom == null ? "null" : mAkaRandom.length));

        } else {
            throw new IllegalArgumentException("Invalid AKA nonce length.");
        }
    }

    /**
     * Return AKA RAND.
     *
     * @return AKA RAND.
     */
    public byte[] getAkaRandom() {
        return mAkaRandom;
    }

    /**
     * Set AKA RAND.
     *
     * @param akaRandom AKA RAND.
     */
    public void setAkaRandom(byte[] akaRandom) {
        // Sets RAND directly, skipping nonce decoding and the length check. mAkaNonce keeps its
        // previous value.
        mAkaRandom = akaRandom;
    }

    /**
     * Return cipher key.
     *
     * @return cipher key.
     */
    public byte[] getCipherKey() {
        return mCipherKey;
    }

    /**
     * Set CK(Cipher Key).
     *
     * @param cipherKey CK(Cipher Key).
     */
    public void setCipherKey(byte[] cipherKey) {
        SensitiveDataUtil.addSensitiveData(StringUtil.bytesToHexStringWithPrefix(cipherKey));
        SLogger.dbg(TAG, -1, "cipher key (Ks first part): "
                + StringUtil.bytesToHexStringWithPrefix(cipherKey)
                + ", length of cipher key: "
                + (cipherKey == null ? "null" : cipherKey.length));
        // The array is kept by reference, not copied.
        mCipherKey = cipherKey;
    }

    /**
     * Return integrity key.
     *
     * @return integrity key.
     */
    public byte[] getIntegrityKey() {
        return mIntegrityKey;
    }

    /**
     * Set IK(Integrity Key).
     *
     * @param integrityKey IK(Integrity Key).
     */
    public void setIntegrityKey(byte[] integrityKey) {
        SensitiveDataUtil.addSensitiveData(StringUtil.bytesToHexStringWithPrefix(integrityKey));
        SLogger.dbg(TAG, -1, "integrity key (Ks second part): "
                + StringUtil.bytesToHexStringWithPrefix(integrityKey)
                + ", length of integrity key: "
                + (integrityKey == null ? "null" : integrityKey.length));
        mIntegrityKey = integrityKey;

    }

    /**
     * Return generated key material(Ks).
     * Ks = CK || IK.
     *
     * @return key material(Ks).
     */
    public byte[] getKeyMaterial() {
        // Ks is CK followed by IK, e.g. a 16-byte CK and a 16-byte IK give a 32-byte Ks. Either
        // key unset throws NullPointerException. Each call builds a new array.
        ByteBuffer byteBuffer = ByteBuffer.allocate(mCipherKey.length + mIntegrityKey.length);
        byteBuffer.put(mCipherKey);
        byteBuffer.put(mIntegrityKey);
        SensitiveDataUtil.addSensitiveData(StringUtil.bytesToHexStringWithPrefix(
                byteBuffer.array()));
        SLogger.dbg(TAG, -1, "Ks: "
                + StringUtil.bytesToHexStringWithPrefix(byteBuffer.array())
                + ", length of Ks: " + byteBuffer.array().length);

        return byteBuffer.array();
    }

    /**
     * Return B-TID.
     *
     * @return B-TID.
     */
    public String getBtid() {
        return mBtid;
    }

    /**
     * Set B-TID.
     *
     * @param btid B-TID.
     */
    public void setBtid(String btid) {
        mBtid = btid;
    }

    /**
     * Return key lifetime.
     *
     * @return key lifetime.
     */
    public String getKeyLifetime() {
        return mKeyLifetime;
    }

    /**
     * Set key lifetime.
     *
     * @param keyLifetime key lifetime.
     */
    public void setKeyLifetime(String keyLifetime) {
        mKeyLifetime = keyLifetime;
    }

    @Override
    public String toString() {
        return "{"
                + "mUiccApplicationType: " + mUiccApplicationType
                + ", mAkaNonce: " + (StringUtil.isEmpty(mAkaNonce) ? "null" : mAkaNonce)
                + ", mAkaRandom: " + (Arrays.toString(mAkaRandom).isEmpty()
                ? "" : Arrays.toString(mAkaRandom))
                + ", mCipherKey: " + (Arrays.toString(mCipherKey).isEmpty()
                ? "" : Arrays.toString(mCipherKey))
                + ", mIntegrityKey: " + (Arrays.toString(mIntegrityKey).isEmpty()
                ? "" : Arrays.toString(mIntegrityKey))
                + ", mBtid: " + (StringUtil.isEmpty(mBtid) ? "null" : mBtid)
                + ", mKeyLifetime: " + (StringUtil.isEmpty(mKeyLifetime) ? "null" : mKeyLifetime)
                + "}";
    }

}
