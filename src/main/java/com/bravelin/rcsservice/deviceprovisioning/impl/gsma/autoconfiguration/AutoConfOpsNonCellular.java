package com.bravelin.rcsservice.deviceprovisioning.impl.gsma.autoconfiguration;

import android.content.Context;

/**
 * Auto-configuration over a non-cellular network: the client is identified by the SMS OTP.
 */
public class AutoConfOpsNonCellular extends AutoConfOpsSmsAuth {
    public AutoConfOpsNonCellular(Context context, int slotId) {
        super(context, slotId);
    }
}
