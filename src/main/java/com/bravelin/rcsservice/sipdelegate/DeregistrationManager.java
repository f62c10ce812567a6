/*
 * Holds back a feature-tag deregistration task until the delegate has no active dialogs.
 * onFeatureTagDeregistering stores the delegate and task and reports the new state to the
 * delegate's callback. Each later tryDeregistration call checks for open dialogs, and runs and
 * clears the task once none are left.
 */
package com.bravelin.rcsservice.sipdelegate;

import android.telephony.ims.DelegateRegistrationState;

import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

public class DeregistrationManager {
    protected static final String TAG = "[SIPD]";
    private final int mSlotId;
    private IRegistrationTask mDeregistrationTask;
    private SipDelegateImpl mSipDelegate;

    public DeregistrationManager(int slotId) {
        mSlotId = slotId;
        mDeregistrationTask = null;
        mSipDelegate = null;
    }

    void onFeatureTagDeregistering(SipDelegateImpl sipDelegate, DelegateRegistrationState state,
            IRegistrationTask regiTask) {
        SLogger.dbg(TAG, mSlotId, "onFeatureTagDeregistering");

        mSipDelegate = sipDelegate;
        // A second call replaces any pending task without running it.
        mDeregistrationTask = regiTask;
        sipDelegate.delegateStateCallback.onFeatureTagRegistrationChanged(state);
    }

    public void tryDeregistration() {
        SLogger.dbg(TAG, mSlotId, "tryDeregistration");

        // If no task is pending, the check stops there, so the delegate's dialogs are read only
        // while a task is stored.
        if (mDeregistrationTask != null && mSipDelegate.getFeatureTagHandler()
                .getAllActiveDialogs().isEmpty()) {
            SLogger.dbg(TAG, mSlotId, "tryDeregistration: execute deregistration task",
                    LoggerTopic.MODULE);
            mDeregistrationTask.execute();
            // Clearing the task means it runs only once; later calls do nothing until a new task
            // is stored.
            mDeregistrationTask = null;
        }
    }
}
