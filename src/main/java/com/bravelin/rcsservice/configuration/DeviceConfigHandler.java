/*
 * Reads or writes one device operator profile value for a chosen SIM slot, driven entirely by
 * intent extras. The method, slot, key and, for SET, value are validated in that order, and each
 * failure is raised as IllegalArgumentException. The method, slot, key and result are joined with
 * commas. The same text, or the exception message on failure, is always logged and shown as a long
 * toast. Each access fetches the slot's configuration interface anew through getConfigInterface.
 */
package com.bravelin.rcsservice.configuration;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.bravelin.rcsservice.interfaces.configuration.IConfPersistManager;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.StringUtil;

import java.util.StringJoiner;

public class DeviceConfigHandler {
    private static final String EXTRA_CONFIG_KEY = "com.bravelin.rcsservice.extra.CONFIG_KEY";
    private static final String EXTRA_CONFIG_VALUE = "com.bravelin.rcsservice.extra.CONFIG_VALUE";
    private static final String EXTRA_METHOD = "com.bravelin.rcsservice.extra.METHOD";
    private static final String EXTRA_SLOT_ID = "com.bravelin.rcsservice.extra.SLOT_ID";

    private static final String EXTRA_METHOD_GET = "GET";
    private static final String EXTRA_METHOD_SET = "SET";
    private static final int INVALID_SLOT_ID = -1;

    private static final String TAG = "[CONF][TEST]";

    public static void onReceived(Context context, Intent intent) {
        final StringJoiner logMessage = new StringJoiner(",");

        try {
            String method = intent.getStringExtra(EXTRA_METHOD);
            // A missing slot extra defaults to INVALID_SLOT_ID, so it fails the slot check below
            // instead of falling back to some slot.
            int slotId = intent.getIntExtra(EXTRA_SLOT_ID, INVALID_SLOT_ID);

            // The slot check rejects -1 and any value at or above the active modem count, so with
            // two active modems only 0 and 1 pass the upper bound.
            if (StringUtil.isEmpty(method)) {
                throw new IllegalArgumentException("EXTRA_METHOD is empty");

            } else if (slotId == INVALID_SLOT_ID ||
                    slotId >= context.getSystemService(TelephonyManager.class)
                            .getActiveModemCount()) {
                throw new IllegalArgumentException("EXTRA_SLOT_ID is invalid:" + slotId);
            }

            final String keyName = intent.getStringExtra(EXTRA_CONFIG_KEY);
            if (StringUtil.isEmpty(keyName)) {
                throw new IllegalArgumentException("EXTRA_CONFIG_KEY is empty");
            }

            // The key is appended under the DEVICE_OPERATOR_PROFILE root, so only keys in that
            // profile can be read or written.
            final ConfPath confPath =
                    getConfigInterface(context, slotId)
                            .getConfPathBuilder(ConfPath.Root.DEVICE_OPERATOR_PROFILE)
                            .append(keyName)
                            .build();

            // A GET of key "name" on slot 0 produces a message such as "GET,[0],name,X", where X
            // is the stored value, or the text "null" when nothing is set.
            if (EXTRA_METHOD_GET.equals(method)) {
                final String responseStr =
                        getConfigInterface(context, slotId).getStringValue(confPath);
                logMessage.add(method).add("[" + slotId + "]").add(keyName).add(responseStr);

            } else if (EXTRA_METHOD_SET.equals(method)) {
                final String keyValue = intent.getStringExtra(EXTRA_CONFIG_VALUE);
                if (StringUtil.isEmpty(keyValue)) {
                    throw new IllegalArgumentException("EXTRA_CONFIG_VALUE is empty");
                }

                // The setValue call sits last in the chain, so if it throws, the method, slot, key
                // and value already added stay in the message and the exception text is appended
                // after them.
                logMessage
                        .add(method)
                        .add("[" + slotId + "]")
                        .add(keyName)
                        .add(keyValue)
                        .add(getConfigInterface(context, slotId).setValue(confPath, keyValue)
                                ? "Success" : "Failed");

            } else {
                throw new IllegalArgumentException("Invalid EXTRA_METHOD value:" + method);
            }
        } catch (RuntimeException e) {
            // Catching RuntimeException turns both the validation exceptions above and any failure
            // in the configuration calls into toast text instead of letting them escape the
            // receiver.
            logMessage.add(e.getMessage());
        } finally {
            SLogger.dbg(TAG, -1, logMessage.toString());
            Toast.makeText(context, logMessage.toString(), Toast.LENGTH_LONG).show();
        }
    }

    private static IConfPersistAccessible getConfigInterface(Context context, int slotId) {
        return IConfPersistManager.getInstance(context, slotId).getAccessInterface();
    }
}
