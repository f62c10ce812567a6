/*
 * Keeps track of whether a slot's private configuration values are stored as ciphertext or
 * plaintext, and switches between the two. The mode comes from a single EncryptPrivateData row
 * under the DEVICE_SOLUTION root, read through the configuration content provider. Converting a
 * slot first reads every private value, then overwrites each one, flips the flag, and writes the
 * saved values back. Two helpers write a ciphertext and IV pair into ContentValues and decrypt
 * such a pair from a cursor row.
 */
package com.bravelin.rcsservice.configuration;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Pair;

import com.bravelin.rcsservice.crypto.ICipher;
import com.bravelin.rcsservice.interfaces.configuration.IConfPersistManager;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.telephony.TelephonyProxy;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class ConfEncryptionHelper {

    private static final String TAG = "[CONF]";

    /**
     * Checks whether private data is stored in CIPHERTEXT only.
     *
     * @param context a valid context
     * @param slotId a valid slot ID
     * @throws IllegalStateException when DB loading failed.
     * @return true when ciphertext only mode is enabled and private data is only stored in
     *     ciphertext, else false.
     */
    public static boolean isEncryptionEnabled(Context context, int slotId) {
        // The value starts as "-1", so a row whose column cannot be read reaches the default case
        // and throws.
        String encryptPrivateDataString = "-1";
        String[] projection = {"conf_value_plaintext"};
        // The query is limited to this slot's flag row, and exactly one row is expected.
        String condition = "slot_id=? AND conf_path=?";
        String encryptionModePath =
                "/" + ConfPath.Root.DEVICE_SOLUTION.getAppId() + "/EncryptPrivateData";
        String[] arg = {String.valueOf(slotId), encryptionModePath};

        // Treat no content provider as no encryption
        if (context == null || context.getContentResolver() == null) {
            SLogger.dbg(
                    TAG,
                    -1,
                    "Context is not ready",
                    LoggerTopic.ABNORMAL_EVENT);
            return false;
        }

        // The cursor is closed on every path. A null cursor is allowed by try-with-resources and
        // is handled below.
        try (Cursor result = context.getContentResolver()
                .query(ConfContract.CONTENT_URI, projection, condition, arg, null)) {
            if (result != null) {
                if (result.getCount() == 1) {
                    if (result.moveToFirst()) {
                        try {
                            encryptPrivateDataString =
                                    result.getString(
                                            result.getColumnIndexOrThrow(
                                                    "conf_value_plaintext"));
                        } catch (IllegalArgumentException e) {
                            SLogger.err(TAG, -1, e);
                        }
                    }

                    // "0" or an empty value means plaintext and "1" means ciphertext; any other
                    // value throws.
                    switch (encryptPrivateDataString) {
                        case "0":
                        case "":
                            return false;
                        case "1":
                            return true;
                        default:
                            throw new IllegalStateException(
                                    "Unexpected DB value for EncryptPrivateData: "
                                            + encryptPrivateDataString);
                    }

                } else {
                    // Zero rows or more than one row throws, so a missing flag row is treated as
                    // an error rather than as plaintext.
                    throw new IllegalStateException(
                            "Unexpected cursor condition: cursor count: " + result.getCount());
                }
            } else {
                throw new IllegalStateException("Unexpected cursor condition: cursor is null");
            }
        }
    }

    public static void convertPrivateDataTextType(
            Context context, TextType requestedTextType) {
        // Converts each slot from 0 up to the maximum phone count minus one.
        for (int slotId = 0; slotId < TelephonyProxy.getMaxPhoneCount(context); slotId++) {
            convertPrivateDataTextType(context, requestedTextType, slotId);
        }
    }

    public static void convertPrivateDataTextType(
            Context context, TextType requestedTextType, int slotId) {
        TextType currentTextType;
        // This can throw IllegalStateException when the flag row is missing or malformed.
        if (isEncryptionEnabled(context, slotId)) {
            currentTextType = TextType.CIPHERTEXT;
        } else {
            currentTextType = TextType.PLAINTEXT;
        }

        if (currentTextType == requestedTextType) {
            SLogger.dbg(
                    TAG,
                    slotId,
                    "Private data is already in requested TextType, skipping conversion",
                    LoggerTopic.MODULE);
            return;
        }

        IConfPersistManager manager = IConfPersistManager.getInstance(context, slotId);
        IConfPersistAccessible accessor = manager.getAccessInterface();
        IConfPersistManageable manageable = manager.getManageInterface();

        List<ConfPathValue> oldPrivateValues = new ArrayList<>();
        Set<ConfPath> privateDataPathSet = manageable.getPrivateDataPathSet();

        // Keep the current private values and overwrite them before switching the mode
        for (ConfPath path : privateDataPathSet) {
            String oldValue = accessor.getStringValue(path);
            if (oldValue == null) {
                continue;
            }

            oldPrivateValues.add(new ConfPathValue(path, oldValue));

            // The interim value is a random UUID when converting to plaintext and an empty string
            // when converting to ciphertext.
            if (requestedTextType == TextType.PLAINTEXT) {
                accessor.setValue(path, UUID.randomUUID().toString());
            } else {
                accessor.setValue(path, "");
            }
        }

        ConfPath path =
                accessor.getConfPathBuilder(ConfPath.Root.DEVICE_SOLUTION)
                        .append("EncryptPrivateData")
                        .build();
        String encryptPrivateData = "0";
        if (requestedTextType == TextType.CIPHERTEXT) {
            encryptPrivateData = "1";
        }
        // The flag is written between the overwrite loop and the restore loop, so every restored
        // setValue call comes after the mode change.
        accessor.setValue(path, encryptPrivateData);

        // Write the kept private values back in the new mode
        for (ConfPathValue privatePathValue : oldPrivateValues) {
            accessor.setValue(privatePathValue.mPath, privatePathValue.mValue);
        }
    }

    /**
     * Encrypts value and stores the ciphertext and IV in their two columns. If encryption fails,
     * the error is only logged and null is put into both columns.
     */
    public static void putCiphertextValues(ICipher cipher, ContentValues values, String value) {
        byte[] ciphertext = null, iv = null;
        try {
            Pair<byte[], byte[]> encryptedNiv = cipher.encryptString(value);
            ciphertext = encryptedNiv.first;
            iv = encryptedNiv.second;
        } catch (GeneralSecurityException e) {
            SLogger.err(TAG, -1, "GeneralSecurityException at putCiphertextValues()");
            e.printStackTrace();
        } catch (IOException e) {
            SLogger.err(
                    TAG,
                    -1,
                    "IOException at putCiphertextValues()",
                    LoggerTopic.ABNORMAL_EVENT);
            e.printStackTrace();
        }

        values.put("conf_value_ciphertext", ciphertext);
        values.put("conf_value_encryption_iv", iv);
    }

    /**
     * Returns the decrypted value, or null for every failure: a missing column, a crypto or IO
     * error, or an uninitialized row. Callers cannot tell these cases apart.
     */
    public static String getValueFromCiphertext(ICipher cipher, Cursor cursor) {
        try {
            byte[] ciphertext =
                    cursor.getBlob(cursor.getColumnIndexOrThrow("conf_value_ciphertext"));
            byte[] iv =
                    cursor.getBlob(
                            cursor.getColumnIndexOrThrow("conf_value_encryption_iv"));
            // A single zero byte in ciphertext, iv and plaintext marks an uninitialized value
            byte[] empty = {0};
            // The uninitialized check applies only when the ciphertext, the IV and the plaintext
            // all hold the single-zero-byte marker. If the plaintext differs, the marker bytes are
            // still passed to decryptString.
            if (Arrays.equals(ciphertext, empty) && Arrays.equals(iv, empty)) {
                byte[] plaintext =
                        cursor.getBlob(
                                cursor.getColumnIndexOrThrow("conf_value_plaintext"));
                if (Arrays.equals(plaintext, empty)) {
                    throw new ConfValueNotInitializedException();
                }
            }

            return cipher.decryptString(ciphertext, iv);
        } catch (GeneralSecurityException e) {
            SLogger.err(TAG, -1, "GeneralSecurityException at getValueFromCiphertext()");
            e.printStackTrace();
        } catch (IOException e) {
            SLogger.err(
                    TAG,
                    -1,
                    "IOException at getValueFromCiphertext()",
                    LoggerTopic.ABNORMAL_EVENT);
            e.printStackTrace();
        } catch (ConfValueNotInitializedException e) {
            SLogger.dbg(
                    TAG,
                    -1,
                    "Ciphertext and plaintext retrieved from plaintext is empty. Returning null.");
        } catch (IllegalArgumentException e) {
            // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing from
            // the cursor.
            SLogger.err(TAG, -1, e);
        } catch (Exception e) {
            SLogger.err(TAG, -1, "Unexpected exception", e);
        }

        return null;
    }
}
