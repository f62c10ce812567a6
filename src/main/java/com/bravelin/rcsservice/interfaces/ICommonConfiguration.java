/*
 * Per-subscription configuration for the messaging service: the user's own contact id and display
 * name, the default messaging method, provisioned key/value settings, minimum battery level,
 * config validity and messaging UX mode. Callers get an instance only through the static
 * getInstance, which keeps one CommonConfiguration per subscription id in the shared sMe array.
 */
package com.bravelin.rcsservice.interfaces;

import android.content.Context;
import android.util.SparseArray;

import com.bravelin.rcsservice.CommonConfiguration;
import com.bravelin.rcsservice.datamodels.types.gsma.MessagingMethod;
import com.bravelin.rcsservice.datamodels.types.gsma.MessagingMode;
import com.bravelin.rcsservice.datamodels.types.gsma.MinimumBatteryLevel;
import com.bravelin.rcsservice.interfaces.chat.participant.IShannonContactId;

import java.util.Map;

public interface ICommonConfiguration {
   static ICommonConfiguration getInstance(Context context, int subId) {
        // Locking on the shared array makes the check and the put one atomic step, so two threads
        // asking for the same new subId get one instance.
        synchronized (sMe) {
            if (sMe.indexOfKey(subId) < 0 ) {
                sMe.put(subId, new CommonConfiguration(context, subId));
            }
            return (ICommonConfiguration)sMe.get(subId);
        }
    }
   IShannonContactId getMyContactId();

    void setMyContactId(String uri);

    String getMyDisplayName();

    void setMyDisplayName(String displayName);

    public String getMyContactIdString();

    MessagingMethod getDefaultMessagingMethod();

    void setDefaultMessagingMethod(MessagingMethod messagingMethod);

    String getContactUri();

    String buildFromUri();

    Map getProvisionedValues();

    void setProvisionedValues(Map values);

    void setProvisionedValue(String key, String value);

    String getProvisionedValue(String key);

    MinimumBatteryLevel getMinimumBatteryLevel();

    void setMinimumBatteryLevel(MinimumBatteryLevel minimumBatteryLevel);

    boolean isConfigValid();

    MessagingMode getMessagingUX();

    /**
     * Keyed by subscription id; nothing in this interface removes entries, so each instance is
     * reused for later calls.
     */
    static final SparseArray sMe = new SparseArray();
}
