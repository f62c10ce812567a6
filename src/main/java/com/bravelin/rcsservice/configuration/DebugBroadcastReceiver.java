/*
 * Receives debug broadcasts for six actions and runs the matching handler, but only while the RCS
 * service's static running flag is set. When that flag is not set, the intent is wrapped and
 * re-sent to the standby receiver instead of being handled. The nested handlers change the active
 * preset, toggle display-report replies for slot 0, run a signed challenge-response that switches
 * private configuration data to plaintext, forward device-config get/set requests, and report
 * registration state back as the broadcast result data.
 */
package com.bravelin.rcsservice.configuration;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravelin.rcsservice.ShannonRcsService;
import com.bravelin.rcsservice.configuration.testfeature.PresetParser;
import com.bravelin.rcsservice.configuration.testfeature.SettingsManager;
import com.bravelin.rcsservice.crypto.Ecdsa;
import com.bravelin.rcsservice.crypto.IDigitalSignatureAlgorithm;
import com.bravelin.rcsservice.gsma.chat.ChatServiceConfigurationImpl;
import com.bravelin.rcsservice.interfaces.configuration.testfeature.ISettingsManager;
import com.bravelin.rcsservice.interfaces.registration.IRcsRegistration;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.LocalIntentBroadcastReceiver;

import org.w3c.dom.Element;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Objects;

public class DebugBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "[CONF]";

    // For debug use only. Change the preset.
    public static final String ACTION_CHANGE_PRESET =
            "com.bravelin.rcsservice.action.CHANGE_PRESET";

    private static final String ACTION_CHANGE_READ_REPORT =
            "com.bravelin.rcsservice.action.CHANGE_READ_REPORT";

    private static final String ACTION_DECRYPT_DATABASE =
            "com.bravelin.rcsservice.action.DECRYPT_DATABASE";

    private static final String ACTION_CREATE_CHALLENGE =
            "com.bravelin.rcsservice.action.CREATE_CHALLENGE_MESSAGE";

    private static final String ACTION_SHANNON_RCS_DEVICE_CONFIG =
            "com.bravelin.rcsservice.action.SHANNON_RCS_DEVICE_CONFIG";

    private static final String ACTION_GET_REGISTRATION_STATUS =
            "com.bravelin.rcsservice.action.GET_REGISTRATION_STATUS";

    @Override
    public void onReceive(Context context, Intent intent) {
        SLogger.dbg(TAG, -1, "onReceive, intent URI: " + intent.toUri(Intent.URI_INTENT_SCHEME),
                LoggerTopic.MODULE);

        // An intent without an action throws NullPointerException here rather than reaching the
        // default branch, so every handled action must be one of the six constants below.
        switch (Objects.requireNonNull(intent.getAction())) {
            case ACTION_CHANGE_PRESET:
            case ACTION_CHANGE_READ_REPORT:
            case ACTION_DECRYPT_DATABASE:
            case ACTION_CREATE_CHALLENGE:
            case ACTION_SHANNON_RCS_DEVICE_CONFIG:
            case ACTION_GET_REGISTRATION_STATUS:
                // The same set of actions is dispatched again in runDebugHandler, so a new action
                // must be added to both switches or it is either logged as unknown here or ignored
                // there.
                if (isShannonRcsServiceRunning(context)) {
                    runDebugHandler(context, intent);
                } else {
                    // This branch is reachable because isShannonRcsServiceRunning returns false
                    // for a null context; the intent is then only logged and dropped.
                    if (context == null) {
                        SLogger.dbg(TAG, -1, "Context is not ready", LoggerTopic.ABNORMAL_EVENT);
                    } else {
                        // Service is not running yet: hand the intent over to the standby receiver
                        Intent localIntent =
                                new Intent(context, LocalIntentBroadcastReceiver.class);
                        // The original intent travels unchanged as EXTRA_INTENT, with phone id -1,
                        // so the standby receiver gets the full action and extras rather than a
                        // copy rebuilt from them.
                        localIntent.setAction("LocalBroadcastUpdateStandbyBroadcast");
                        localIntent.putExtra("ExtraPhoneId", -1);
                        localIntent.putExtra(Intent.EXTRA_INTENT, intent);
                        context.sendBroadcast(localIntent);
                    }
                }
                break;
            default:
                SLogger.dbg(TAG, -1, "Action " + intent.getAction() + " is unknown ",
                        intent, LoggerTopic.MODULE);
                break;
        }
    }

    /**
     * Called only after the running check in onReceive passes. Each case delegates to a static
     * handler that takes the raw intent, so extras are read by the handlers, not here.
     */
    private void runDebugHandler(Context context, Intent intent) {
        SLogger.dbg(TAG, -1, "runDebugHandler, intent URI: " + intent.toUri(Intent.URI_INTENT_SCHEME));

        switch (Objects.requireNonNull(intent.getAction())) {
            case ACTION_CHANGE_PRESET:
                ChangePresetHandler.startChangePresetAction(context, intent);
                break;
            case ACTION_CHANGE_READ_REPORT:
                ChangeRcsSettingHandler.startChangeDisplayReportAction(context, intent);
                break;
            case ACTION_DECRYPT_DATABASE:
                DecryptDatabaseHandler.startDecryptDbAction(context, intent);
                break;
            // This must run before ACTION_DECRYPT_DATABASE, because verification compares the
            // incoming message extra against the challenge produced here.
            case ACTION_CREATE_CHALLENGE:
                DecryptDatabaseHandler.saveChallengeMessage(context);
                break;
            case ACTION_SHANNON_RCS_DEVICE_CONFIG:
                DeviceConfigHandler.onReceived(context, intent);
                break;
            case ACTION_GET_REGISTRATION_STATUS:
                boolean isRegistered =
                        RegistrationStatusQueryHandler.startGetRegistrationStatusAction(context,
                                intent);
                // The boolean is returned as the string "true" or "false" in the result data,
                // which an ordered-broadcast sender reads once all receivers finish.
                setResultData(Boolean.toString(isRegistered));
                break;
            default:
                SLogger.dbg(TAG, -1, "Action " + intent.getAction() + " is unknown ", intent);
                break;
        }
    }

    /**
     * Returns false for a null context without reading the flag; otherwise the answer is whatever
     * the service's static IS_ACTIVITY_RUNNING field holds at that moment.
     */
    private boolean isShannonRcsServiceRunning(Context context) {
        boolean isRunning = false;
        if (context == null) {
            SLogger.dbg(TAG, -1, "Context is not ready", LoggerTopic.ABNORMAL_EVENT);
        } else {
            isRunning = ShannonRcsService.IS_ACTIVITY_RUNNING;
        }
        return isRunning;
    }

    static class ChangePresetHandler {
        private static final String CLASS_NAME = "ClassName";

        private ChangePresetHandler() {}

        static void startChangePresetAction(Context context, Intent intent) {

            if (context == null) {
                SLogger.dbg(TAG, -1, "Context is not ready", LoggerTopic.ABNORMAL_EVENT);
            } else {
                context = context.getApplicationContext();
                String className = intent.getStringExtra(CLASS_NAME);
                // The ClassName extra is not a preset name itself; it is mapped to one through the
                // preset parser's mapping before anything is changed.
                String presetName = PresetParser.getPresetFromMapping(context, className);

                ISettingsManager settingsImpl = SettingsManager.getInstance(context);

                // The active preset is switched before the preset element is looked up, so if no
                // element is found the active preset still changes but no preset settings are
                // saved.
                settingsImpl.setActivePreset(presetName);
                Element presetElement = PresetParser.getElementByPresetName(context, presetName);
                if (presetElement != null) {
                    settingsImpl.savePresetSettings(context, presetElement);
                }
            }
        }

    }

    static class ChangeRcsSettingHandler {
        private static final String READ_REPORT = "ReadReport";

        private ChangeRcsSettingHandler() {}

        static void startChangeDisplayReportAction(Context context, Intent intent) {
            // Only the exact, case-sensitive string "TRUE" enables replies; "true", any other
            // value or a missing extra all give false.
            boolean isReadReport = "TRUE".equals(intent.getStringExtra(READ_REPORT));
            SLogger.dbg(TAG, -1, "startChangeDisplayReportAction, isReadReport: " + isReadReport,
                    LoggerTopic.MODULE);

            // Always applied to slot 0
            ChatServiceConfigurationImpl chatServiceConfig =
                    ChatServiceConfigurationImpl.getInstance(context, 0);
            chatServiceConfig.setRespondToDisplayReports(isReadReport);
        }

    }

    static class DecryptDatabaseHandler {
        private static final String MESSAGE = "message";
        private static final String PUBLIC_KEY_VERSION = "version";
        private static final String SIGNATURE = "signature";

        private DecryptDatabaseHandler() {}

        /**
         * Private configuration data is converted to plaintext only when isVerified returns true;
         * a null context or a failed check leaves the data unchanged.
         */
        static void startDecryptDbAction(Context context, Intent intent) {
            if (context == null) {
                SLogger.dbg(TAG, -1, "Context is not ready", LoggerTopic.ABNORMAL_EVENT);
            } else if (isVerified(context, intent)) {
                ConfEncryptionHelper.convertPrivateDataTextType(
                        context.getApplicationContext(), TextType.PLAINTEXT);
            }
        }

        private static String getChallengeDir(Context context) {
            // Builds the path of the challenge directory inside the app-specific external files
            // directory, for example ".../files/RcsChallenge"; saveChallengeMessage and isVerified
            // both derive the message file from it.
            return context.getExternalFilesDir(null).getAbsolutePath() + "/RcsChallenge";
        }

        static void saveChallengeMessage(Context context) {
            // A new challenge is requested on each call, and the file is overwritten, so only the
            // most recent challenge is stored.
            final String message = Ecdsa.getInstance().requestChallenge();
            File challengeDir = new File(getChallengeDir(context));
            // The boolean from mkdir is not checked; it is also false when the directory already
            // exists, which is the normal case on a second call.
            challengeDir.mkdir();

            File challengeMessage = new File(challengeDir, MESSAGE);
            try (FileOutputStream outputStream = new FileOutputStream(challengeMessage)) {
                // getBytes uses the platform default charset, which must match the encoding the
                // responder uses when it returns the message.
                outputStream.write(message.getBytes());
            } catch (IOException e) {
                SLogger.err(TAG, -1, "Saving challenge message failed.", LoggerTopic.MODULE);
                e.printStackTrace();
            }
        }

        /**
         * Verification has three gates in order: the message extra must equal the current
         * challenge, a public key must exist for the version extra, and the signature extra must
         * verify against that key and message.
         */
        private static boolean isVerified(Context context, Intent intent) {
            final IDigitalSignatureAlgorithm signatureAlgo = Ecdsa.getInstance();
            final String challengeMessage = signatureAlgo.getChallengeMessage();
            final String responseMessage = intent.getStringExtra(MESSAGE);
            final String version = intent.getStringExtra(PUBLIC_KEY_VERSION);
            final String signature = intent.getStringExtra(SIGNATURE);

            boolean isValidSignature = false;

            // A missing message extra is treated the same as a mismatch, and in both cases the
            // challenge file is left in place.
            if (responseMessage == null || !responseMessage.equals(challengeMessage)) {
                SLogger.err(TAG, -1, "Challenge message and response message are different.",
                        LoggerTopic.MODULE);
            } else {
                final String publicKey = signatureAlgo.getPublicKey(version);
                if (publicKey == null) {
                    SLogger.dbg(TAG, -1, "Public key retrieval failed.", LoggerTopic.MODULE);
                } else {
                    try {
                        // A GeneralSecurityException leaves isValidSignature false, so a malformed
                        // signature counts as an invalid one.
                        isValidSignature =
                                signatureAlgo.verify(publicKey, responseMessage, signature);
                    } catch (GeneralSecurityException e) {
                        SLogger.err(TAG, -1, "Signature verification failed.", LoggerTopic.MODULE);
                        e.printStackTrace();
                    }

                    SLogger.dbg(TAG, -1, "Signature is " + (isValidSignature ? "valid." : "NOT valid."),
                            LoggerTopic.MODULE);

                    // The challenge file is deleted once a key is found, whether or not the
                    // signature was valid, so the next attempt starts with a newly created
                    // challenge.
                    File challengeFile = new File(getChallengeDir(context) + "/" + MESSAGE);
                    boolean deleted = challengeFile.delete();
                    SLogger.dbg(TAG, -1, "Challenge message " + (deleted ? "deleted successfully."
                            : "deletion failed."), LoggerTopic.MODULE);
                }
            }
            return isValidSignature;
        }
    }

    public static class RegistrationStatusQueryHandler {
        private static final String SLOT_ID = "slotId";

        static boolean startGetRegistrationStatusAction(Context context, Intent intent) {
            boolean isRegistered = false;
            if (context == null) {
                SLogger.dbg(TAG, -1, "Context is not ready", LoggerTopic.ABNORMAL_EVENT);
            } else {
                int slotId;
                try {
                    // Integer.parseInt throws NumberFormatException for a null string too, so a
                    // missing slotId extra also returns false without querying registration.
                    slotId = Integer.parseInt(intent.getStringExtra(SLOT_ID));
                } catch (NumberFormatException e) {
                    SLogger.err(TAG, -1, "Invalid slot id.", LoggerTopic.MODULE);
                    return false;
                }
                IRcsRegistration rcsReg =
                        IRcsRegistration.getInstance(context.getApplicationContext(), slotId);
                isRegistered = rcsReg.isRegistered();
            }
            return isRegistered;
        }
    }

}
