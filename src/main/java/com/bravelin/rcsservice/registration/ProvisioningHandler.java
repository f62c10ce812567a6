/*
 * Routes a provisioning event to the owning RcsRegistrationImpl according to its registration
 * state. The state is read when the runnable runs, not when it was posted.
 */
package com.bravelin.rcsservice.registration;

import com.bravelin.rcsservice.datamodels.types.registration.RegistrationState;
import com.bravelin.rcsservice.log.SLogger;

/**
 * Handles a provisioning event according to the current registration state.
 *
 */
class ProvisioningHandler implements Runnable {
    private static final String TAG = "[SHAN]";
    private final RcsRegistrationImpl mParent;
    int mSlotId;

    public ProvisioningHandler(int slotId, RcsRegistrationImpl parent) {
        this.mSlotId = slotId;
        this.mParent = parent;
    }

    @Override
    public void run() {
        RegistrationState state = mParent.getRegistrationState();
        SLogger.dbg(TAG, mSlotId, "ProvisioningHandler, mRegistrationState: " + state);

        switch (state) {
            // A registered owner handles the event at once, while a registering owner only has the
            // pending flag set.
            case REGISTERED:
                mParent.onProvisionedEvent();
                break;
            case REGISTERING: // if registering, just pending provisioned event.
                mParent.setIsPendingProvisionedEvent(true);
                SLogger.dbg(TAG, mSlotId,
                        "ProvisioningHandler, setIsPendingProvisionedEvent");
                break;
            // In any other state the event is logged and dropped.
            default:
                SLogger.info(TAG, mSlotId,
                        "ProvisioningHandler, unhandled registration state");
                break;
        }
    }
}
