/*
 * Extends the SMS-authenticated autoconfiguration operations without adding or overriding any
 * behaviour.
 */
package com.bravelin.rcsservice.deviceprovisioning.impl.gsma.autoconfiguration;

import android.content.Context;

public class AutoConfOpsSecurityEnhanced extends AutoConfOpsSmsAuth{
    /**
     * Passes the context and slot id unchanged to the parent constructor.
     */
    public AutoConfOpsSecurityEnhanced(Context context, int slotId) {
        super(context, slotId);
    }
}
