/*
 * Auto-configuration client whose state operations are replaced: IDLE is served by AutoConfOpsIdle
 * and INITIAL by AutoConfOpsVzw, both built for the client's slot.
 */
package com.bravelin.rcsservice.deviceprovisioning.impl.gsma.autoconfiguration;

import android.content.Context;

import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.telephony.TelephonyInfo;

/**
 * Verizon client: its INITIAL step fetches the token through the EAP-AKA login client.
 */
public class AutoConfClientVzw extends AutoConfClient {

    public AutoConfClientVzw(Context context, int slotId, TelephonyInfo info,
            IAutoConfClient listener) {
        // The parent takes the context, slot, telephony info and listener as given.
        super(context, slotId, info, listener);
    }

    /**
     * Registers exactly two operations in mRegisteredOps, keyed by state; the log line names only
     * the INITIAL one.
     */
    @Override
    protected void initStateOperations(Context context, int slotId) {
        SLogger.dbg(TAG, slotId, "initStateOperation, INITIAL operations is set to AutoConfOpsVzw",
                LoggerTopic.MODULE);
        mRegisteredOps.put(State.IDLE, new AutoConfOpsIdle(context, slotId));
        mRegisteredOps.put(State.INITIAL, new AutoConfOpsVzw(context, slotId));
    }
}
