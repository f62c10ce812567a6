/*
 * Unlocks private configuration data only after a signed reply to a challenge has been checked.
 * saveChallengeMessage asks the Ecdsa singleton for a challenge and writes it to a file named
 * "message" in the RcsChallenge folder under the app's external files directory. Later,
 * startDecryptDbAction receives an Intent holding the signed message, the signature and a key
 * version. isVerified accepts the Intent only if the message equals the singleton's current
 * challenge, a public key exists for that version and the signature verifies. Only then is the
 * data converted to plaintext.
 */
package com.bravelin.rcsservice.configuration;

import android.content.Context;
import android.content.Intent;

import com.bravelin.rcsservice.crypto.Ecdsa;
import com.bravelin.rcsservice.crypto.IDigitalSignatureAlgorithm;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * A static-only helper; the private constructor keeps it from being instantiated.
 */
class DecryptDatabaseHandler {
    private static final String TAG = "[CONF]";
    private static final int INVALID_SLOT_ID = -1;
    private static final String MESSAGE = "message";
    private static final String SIGNATURE = "signature";
    private static final String PUBLIC_KEY_VERSION = "version";

    private DecryptDatabaseHandler() {
    }

    /**
     * The main method that triggers the action to decrypt the DB if verification is successful.
     *
     * @param context
     *            The application Context.
     * @param response
     *            Information regarding the signature verification result in intent form.
     */
    static void startDecryptDbAction(Context context, Intent response) {
        // The context check comes first because the challenge folder path and the conversion both
        // need a context.
        if (context == null) {
            SLogger.dbg(TAG, INVALID_SLOT_ID, "Context is not ready", LoggerTopic.ABNORMAL_EVENT);
            return;
        }
        if (isVerified(context, response)) {
            // The application context is passed so the conversion is not tied to the caller's
            // lifetime.
            ConfEncryptionHelper.convertPrivateDataTextType(context.getApplicationContext(), TextType.PLAINTEXT);
        }
    }

    private static String getChallengeDir(Context context) {
        // Gives the same path for writing and for deleting the challenge file, so the two stay in
        // step.
        return context.getExternalFilesDir(null).getAbsolutePath() + "/RcsChallenge";
    }

    static void saveChallengeMessage(Context context) {
        final String message = Ecdsa.getInstance().requestChallenge();
        File messageDir = new File(getChallengeDir(context));
        // The return value of mkdir is ignored, so a folder that already exists does not stop the
        // write.
        messageDir.mkdir();
        File fcm_file = new File(messageDir, MESSAGE);
        try (FileOutputStream fos = new FileOutputStream(fcm_file)) {
            fos.write(message.getBytes());
        } catch (IOException e) {
            // A write failure is only printed, so the caller is not told that no challenge file
            // was written.
            e.printStackTrace();
        }
    }

    /**
     * Verifies the challenge message.
     *
     * @param context
     *            The application Context.
     * @param response
     *            Information regarding the signature verification result in intent form.
     * @return {@code true} if the challenge message and response match, {@code false}
     *         otherwise.
     */
    private static boolean isVerified(Context context, Intent response) {
        Integer LOG_TAG_INT = INVALID_SLOT_ID;
        IDigitalSignatureAlgorithm ecdsa = Ecdsa.getInstance();
        String responseMessage = response.getStringExtra(MESSAGE);
        String keyVersion = response.getStringExtra(PUBLIC_KEY_VERSION);
        String responseSig = response.getStringExtra(SIGNATURE);

        // A missing message fails the same way as a mismatched one, and this happens before any
        // key lookup.
        if (responseMessage == null || !responseMessage.equals(ecdsa.getChallengeMessage())) {
            SLogger.err(TAG, LOG_TAG_INT, "Challenge message and response message are different.",
                    LoggerTopic.MODULE);
            return false;
        }

        // keyVersion is passed on as received, even when the Intent has no version extra.
        String keyRetrieved = ecdsa.getPublicKey(keyVersion);

        if (keyRetrieved == null) {
            SLogger.dbg(TAG, LOG_TAG_INT, "Public key retrieval failed.", LoggerTopic.MODULE);
            return false;
        }

        // result stays false when verify throws, so an exception counts as an invalid signature.
        boolean result = false;
        try {
            result = ecdsa.verify(keyRetrieved, responseMessage, responseSig);
        } catch (GeneralSecurityException e) {
            SLogger.err(TAG, LOG_TAG_INT, "Signature verification failed.", LoggerTopic.MODULE);
            e.printStackTrace();
        }
        SLogger.dbg(TAG, LOG_TAG_INT, "Signature is ".concat(result ? "valid." : "NOT valid."), LoggerTopic.MODULE);
        // The challenge file is deleted whether the signature is valid or not, but only on this
        // path; the two early returns leave it in place.
        boolean isSuccessful = new File(getChallengeDir(context) + "/" + MESSAGE).delete();
        SLogger.dbg(TAG, LOG_TAG_INT, "Challenge message ".concat(isSuccessful ? "deleted successfully." : "deletion failed."), LoggerTopic.MODULE);
        return result;
    }
}
