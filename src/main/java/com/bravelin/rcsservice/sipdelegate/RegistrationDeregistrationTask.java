/*
 * Runs one deregistration step for a slot: on that slot's proxy instance it first calls
 * cancelReplyUnpreparing and then replyUnpreparing, passing the same stored listener to both.
 */
package com.bravelin.rcsservice.sipdelegate;

import androidx.annotation.NonNull;

import com.bravelin.rcsservice.interfaces.proxy.IRcsServiceProxy;
import com.bravelin.rcsservice.interfaces.proxy.IRcsServiceProxyListener;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

class RegistrationDeregistrationTask implements IRegistrationTask {
    private static final String TAG = "[SIPD]";
    private final int mSlotId;
    @NonNull
    private final IRcsServiceProxyListener mRcsServiceProxy;

    public RegistrationDeregistrationTask(int slotId, @NonNull IRcsServiceProxyListener rcsServiceProxy) {
        mSlotId = slotId;
        mRcsServiceProxy = rcsServiceProxy;
    }

    @Override
    public void execute() {
        SLogger.dbg(TAG, mSlotId, "RegistrationDeregisteringTask, execute", LoggerTopic.MODULE);
        // The proxy is looked up again by slot id on each call, and this task caches nothing.
        IRcsServiceProxy.getInstance(mSlotId).cancelReplyUnpreparing(mRcsServiceProxy);
        IRcsServiceProxy.getInstance(mSlotId).replyUnpreparing(mRcsServiceProxy);
    }
}
