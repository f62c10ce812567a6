/*
 * Listens to the RCS service proxy on behalf of one FtHttpOps, waiting for a provisioning
 * configuration response before that transfer is restarted. On a successful CONFIGURATION_RESPONSE
 * it removes the listener stored on the ops from the proxy and, one second later on the ops'
 * handler, starts the transfer again from the beginning: a new FtHttpOpsInitial for outgoing
 * files, a new FtHttpOpsFileDownLoad for incoming ones. onServiceUnpreparing answers the proxy at
 * once through scheduleReplyUnpreparing; the remaining callbacks only log or do nothing.
 */
package com.bravelin.rcsservice.filetransfer;

import com.bravelin.rcsservice.datamodels.types.chat.Direction;
import com.bravelin.rcsservice.datamodels.types.provisioning.ProvisioningMessage;
import com.bravelin.rcsservice.datamodels.types.registration.RegistrationInfo;
import com.bravelin.rcsservice.interfaces.proxy.IRcsServiceProxy;
import com.bravelin.rcsservice.interfaces.proxy.IRcsServiceProxyListener;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

import java.util.Map;

class HttpProxyListener implements IRcsServiceProxyListener {
    /**
     * The ops object whose transfer is restarted and whose handler and context are reused.
     */
    final FtHttpOps ftHttpOps;
    int mSlotId;

    public HttpProxyListener(FtHttpOps ftHttpOps, int slotId) {
        this.ftHttpOps = ftHttpOps;
        mSlotId = slotId;
    }

    @Override
    public void onServicePrepared(RegistrationInfo registrationInfo) {
        SLogger.dbg("[FT##]", mSlotId, "onServicePrepared", LoggerTopic.MODULE);
    }

    @Override
    public void onServiceUnpreparing() {
        SLogger.dbg("[FT##]", mSlotId, "onServiceUnpreparing", LoggerTopic.MODULE);
        // Answers the unpreparing notice straight away, passing 0 as the second argument.
        IRcsServiceProxy.getInstance(mSlotId).scheduleReplyUnpreparing(this, 0);
    }

    @Override
    public void onServiceUnprepared() {
        SLogger.dbg("[FT##]", mSlotId, "onServiceUnprepared", LoggerTopic.MODULE);
    }

    @Override
    public void onServiceRecovered() {
        // NA
    }

    @Override
    public void onNetworkInfoChanged(RegistrationInfo registrationInfo) {
        // NA
    }

    @Override
    public void onServicePreparing(RegistrationInfo registrationInfo) {
        // NA
    }

    @Override
    public void onProxyMessage(ProvisioningMessage message, Map argsMap) {
        SLogger.dbg("[FT##]", mSlotId, "onProxyMessage message: " + message);
        // A missing INFO_RESULT counts as false, so only an explicit successful result restarts
        // the transfer; a non-Boolean value would throw ClassCastException on the cast.
        boolean result = (boolean) argsMap.getOrDefault(ProvisioningMessage.INFO_RESULT, false);
        if (ProvisioningMessage.CONFIGURATION_RESPONSE == message && result) {
            SLogger.dbg("[FT##]", mSlotId, "Removing entry", LoggerTopic.MODULE);
            // Removes the listener stored on the ops, so when that is this instance the restart is
            // triggered once.
            IRcsServiceProxy.getInstance(mSlotId).removeListener(ftHttpOps.mHttpProxyListener);
            // The restart is posted to the ops' handler with a 1000 ms delay.
            ftHttpOps.mHandler.postDelayed(() -> {
                // Direction is read when the delayed task runs, not when the message arrives.
                if (ftHttpOps.getClient().getFileInfo().getDirection() == Direction.OUTGOING) {
                    ftHttpOps.request(new FtHttpOpsInitial(ftHttpOps.mContext, mSlotId));
                } else if (ftHttpOps.getClient().getFileInfo().getDirection() == Direction.INCOMING) {
                    ftHttpOps.request(new FtHttpOpsFileDownLoad(ftHttpOps.mContext, mSlotId));
                } else {
                    SLogger.dbg("[FT##]", mSlotId,
                            "ERROR : Invalid direction", LoggerTopic.ABNORMAL_EVENT);
                }
            }, 1000);
        }
    }

    @Override
    public String toString() {
        // Slot id and hash code make separate listener instances distinguishable in logs.
        return "[FT##]" + " SlotID: " + mSlotId + ", "
                + getClass().getSimpleName() + "(" + hashCode() + ")";
    }
}
