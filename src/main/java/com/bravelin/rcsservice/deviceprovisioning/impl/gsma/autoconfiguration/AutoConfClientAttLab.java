/*
 * Client variant whose state setup registers only two operations: an idle operation and a
 * non-cellular operation for the initial state.
 */
package com.bravelin.rcsservice.deviceprovisioning.impl.gsma.autoconfiguration;

import android.content.Context;

import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.telephony.TelephonyInfo;

public class AutoConfClientAttLab extends AutoConfClient {

    public AutoConfClientAttLab(Context context, int slotId, TelephonyInfo info, IAutoConfClient presentationManager) {
        super(context, slotId, info, presentationManager);
    }
    @Override
    protected void initStateOperations(Context context, int slotId) {

        SLogger.dbg("[DEVP]", slotId,
                "initStateOperation, INITIAL operations is set to AutoConfOpsNonCellular",
                 LoggerTopic.MODULE);

        mRegisteredOps.put(State.IDLE, new AutoConfOpsIdle(context, slotId));
        mRegisteredOps.put(State.INITIAL, new AutoConfOpsNonCellular(context, slotId));
    }
}
