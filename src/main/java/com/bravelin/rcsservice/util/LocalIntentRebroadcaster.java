package com.bravelin.rcsservice.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.ArraySet;

import com.bravelin.rcsservice.log.SLogger;

import java.net.URISyntaxException;
import java.util.Set;

/**
 * Handles the local broadcast of standby packet intents after the service is up.
 */
public class LocalIntentRebroadcaster {

    private static final String TAG = "[UTIL]";

    private static final String PREFERENCE_FILE = "LocalIntentRebroadcaster";
    private static final String PREFERENCE_KEY_PHONE_IDS = "PhoneIds";

    /**
     * Serializes saving and replaying, so an id added during a replay is not lost when the id set
     * is rewritten.
     */
    private static final Object sLock = new Object();

    /**
     * This handles a standby packet intent that arrives before the service is up and running. The
     * intent will be held in shared preference and rebroadcast when the service is up.
     */
    static void handleUpdatePendingIntentBroadcast(Context context, Intent intent) {
        synchronized (sLock) {
            // A missing phone id is stored under the key "-1".
            int phoneId = intent.getIntExtra("ExtraPhoneId", -1);
            Intent innerIntent = intent.getParcelableExtra(Intent.EXTRA_INTENT);

            SLogger.dbg(TAG, -1, "handleUpdateStandbyBroadcast, phoneId: " +
                    phoneId + ", innerIntent: " + innerIntent.getAction());

            SharedPreferences preference = getSharedPreferences(context);
            if (preference != null) {
                // Put the standby action into shared preference.
                SharedPreferences.Editor editor = preference.edit();
                // Only the latest intent per phone id is kept; a later one overwrites it.
                editor.putString(Integer.toString(phoneId), innerIntent.toUri(Intent.URI_INTENT_SCHEME));

                // And add the phone id key to the set in shared preference.
                Set<String> phoneIds = new ArraySet<>(preference.getStringSet(
                        PREFERENCE_KEY_PHONE_IDS, new ArraySet<String>()));
                // The stored set is copied before changing it, as the set returned by getStringSet
                // must not be modified. A repeated id adds nothing.
                phoneIds.add(Integer.toString(phoneId));
                editor.putStringSet(PREFERENCE_KEY_PHONE_IDS, phoneIds);

                // Intent and id set are written together in one asynchronous apply.
                editor.apply();
            }
        }
    }

    /**
     * This rebroadcast intents saved as pending intents when the service comes up.
     */
    static void handleServiceUp(Context context) {
        synchronized (sLock) {
            SharedPreferences preference = getSharedPreferences(context);
            if (preference != null) {
                // The loop walks a second copy so ids can be removed from this one while
                // iterating.
                Set<String> phoneIds = new ArraySet<>(preference.getStringSet(
                        PREFERENCE_KEY_PHONE_IDS, new ArraySet<String>()));

                // Iterate through all phone IDs and rebroadcast standby packet intents.
                for (String phoneIdKey : new ArraySet<>(phoneIds)) {
                    String intentString = preference.getString(phoneIdKey, "");
                    try {
                        Intent savedIntent =
                                Intent.parseUri(intentString, Intent.URI_INTENT_SCHEME);

                        // RebroadcastOnServiceUp is used to prevent rebroadcasting intents during normal
                        // operation of the service.
                        savedIntent.putExtra("RebroadcastOnServiceUp", true);

                        SLogger.dbg(TAG, -1, "Broadcasting standby intent "
                                + savedIntent.getAction() + ", phoneId: " + phoneIdKey);

                        context.sendBroadcast(savedIntent);
                        // An id leaves the set only after its broadcast is sent; one whose URI
                        // fails to parse stays and is tried again on the next service up. The
                        // intent strings stay in the file.
                        phoneIds.remove(phoneIdKey);

                    } catch (URISyntaxException e) {
                        SLogger.err(TAG, -1, "URISyntaxException at handleServiceUp: " + e);
                    }
                }

                // Keep only the phone IDs whose intents were not rebroadcast.
                preference.edit().putStringSet(PREFERENCE_KEY_PHONE_IDS, phoneIds).apply();
            }
        }
    }

    /**
     * A null context gives null, and callers then skip all work.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        if (context == null) {
            SLogger.dbg(TAG, -1, "Context is not ready");
            return null;
        }

        return context.getSharedPreferences(
                PREFERENCE_FILE, Context.MODE_PRIVATE);
    }
}
