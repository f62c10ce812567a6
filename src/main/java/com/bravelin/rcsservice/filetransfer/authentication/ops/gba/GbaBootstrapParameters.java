/*
 * Holds the values that a GBA bootstrap yields: the 16-byte AKA random challenge, the
 * bootstrapping transaction id and its lifetime string. fromBsfResponse decodes the Base64 nonce
 * and keeps its first 16 bytes as the challenge. It then takes the first btid and the first
 * lifetime element from the bootstrapping XML document. On any failure it returns null rather than
 * a partly filled object. The fields stay plain mutable values behind setters.
 */
package com.bravelin.rcsservice.filetransfer.authentication.ops.gba;

import android.util.Base64;

import com.bravelin.rcsservice.log.SLogger;

import java.util.Arrays;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class GbaBootstrapParameters {
    private static final String TAG = "[FT##]";
    private static final String ELEMENT_NAME_BTID = "btid";
    private static final String ELEMENT_NAME_LIFETIME = "lifetime";

    private byte[] mAkaRandomChallenge;
    private String mBootstrappingTransactionId;
    private String mLifetime;

    public static final int LENGTH_OF_RAND = 1;
    public static final int LENGTH_RAND = 16;
    public static final int LENGTH_OF_BTID = 1;
    public static final int LENGTH_OF_LIFETIME = 1;

    public static GbaBootstrapParameters fromSimResponse(int slotId, byte[] bootstrapParamResponse) {
        SLogger.dbg(TAG, slotId,"fromSimResponse, response: " + Arrays.toString(
                bootstrapParamResponse));

        if (bootstrapParamResponse == null) {
            return null;
        }
        return new GbaBootstrapParameters();
    }

    public static GbaBootstrapParameters fromBsfResponse(int slotId, String nonce,
            Document bootstrappingInfo) {
        // bootstrappingInfo must be non-null, because this log line reads its URI before any check
        // runs.
        SLogger.dbg(TAG, slotId,"fromBsfResponse, nonce: " + nonce + ", bootstrappingInfo: "
                + bootstrappingInfo.getDocumentURI());

        // The nonce carries the Base64-encoded AKA RAND, which is 16 bytes long
        if (nonce == null) {
            return null;
        }

        GbaBootstrapParameters parameters = new GbaBootstrapParameters();

        byte[] decodedRand;
        try {
            // Flag 0 is Base64.DEFAULT, so line breaks and padding in the nonce are accepted.
            // Malformed input throws IllegalArgumentException, which is turned into a null result.
            decodedRand = Base64.decode(nonce,0);
        } catch (IllegalArgumentException e) {
            SLogger.dbg(TAG, slotId, "fromBsfResponse, nonce is not valid Base64");
            return null;
        }
        // A 24-character nonce ending in "==" decodes to exactly 16 bytes and passes. A
        // 12-character nonce decodes to 9 bytes and is rejected here.
        if (decodedRand == null || decodedRand.length < LENGTH_RAND) {
            SLogger.dbg(TAG, slotId, "fromBsfResponse, nonce too short");
            return null;
        }
        // Only bytes 0 to 15 are kept, so a 20-byte decode loses its last 4 bytes.
        byte[] rand = new byte[LENGTH_RAND];
        System.arraycopy(decodedRand, 0, rand, 0, LENGTH_RAND);
        parameters.setAkaRandomChallenge(rand);

        // getElementsByTagName matches elements at any depth, in document order, so nesting inside
        // the document does not matter.
        NodeList btidList = bootstrappingInfo.getElementsByTagName(ELEMENT_NAME_BTID);
        NodeList lifetimeList = bootstrappingInfo.getElementsByTagName(ELEMENT_NAME_LIFETIME);

        SLogger.dbg(TAG, slotId,"btidList total: " + btidList.getLength());
        // This loop only logs the btid and lifetime values paired by index. When the lifetime list
        // is shorter, "null" is printed for the missing entries.
        for (int i = 0; i < btidList.getLength(); ++i) {
            SLogger.dbg(TAG, slotId, ELEMENT_NAME_BTID + "[" + i + "]: "
                    + btidList.item(i).getTextContent() + " " + ELEMENT_NAME_LIFETIME + "[" + i
                    + "]: "
                    + (i < lifetimeList.getLength() ? lifetimeList.item(i).getTextContent()
                            : null));
        }

        // Both elements must be present. When several exist, only the first of each is used.
        if (btidList.getLength() == 0 || lifetimeList.getLength() == 0) {
            SLogger.dbg(TAG, slotId, "fromBsfResponse, missing " + ELEMENT_NAME_BTID + " or "
                    + ELEMENT_NAME_LIFETIME);
            return null;
        }

        // getTextContent joins the text of all descendants and does no trimming, so surrounding
        // whitespace is kept.
        parameters.setBootstrappingTransactionId(btidList.item(0).getTextContent());
        SLogger.dbg(TAG, slotId,"mBootstrappingTransactionId: " +
                parameters.getBootstrappingTransactionId());

        parameters.setLifetime(lifetimeList.item(0).getTextContent());
        SLogger.dbg(TAG, slotId,"mLifetime: " + parameters.getLifetime());

        return parameters;
    }

    public byte[] getAkaRandomChallenge() {
        return mAkaRandomChallenge;
    }

    /**
     * The array reference is stored as given, so later changes by the caller show through here.
     */
    public void setAkaRandomChallenge(byte[] akaRandomChallenge) {
        this.mAkaRandomChallenge = akaRandomChallenge;
    }

    public String getBootstrappingTransactionId() {
        return mBootstrappingTransactionId;
    }

    public void setBootstrappingTransactionId(String bootstrappingTransactionId) {
        mBootstrappingTransactionId = bootstrappingTransactionId;
    }

    public String getLifetime() {
        return mLifetime;
    }

    public void setLifetime(String lifetime) {
        this.mLifetime = lifetime;
    }
}
