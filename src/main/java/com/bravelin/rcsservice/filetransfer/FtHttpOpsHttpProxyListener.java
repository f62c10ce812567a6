/*
 * Waits on the per-slot service proxy for a successful configuration response, then resumes the
 * HTTP file transfer held by ftHttpOps. When that response arrives, the listener stored in
 * ftHttpOps.mHttpProxyListener is unregistered. One second later, on ftHttpOps's handler, a
 * start-transfer or download request is issued depending on the file's direction. Unpreparing
 * notices get an immediate reply; the other lifecycle callbacks only log or do nothing.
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

class FtHttpOpsHttpProxyListener implements IRcsServiceProxyListener {
    final FtHttpOps ftHttpOps;
    int mSlotId;

    public FtHttpOpsHttpProxyListener(FtHttpOps ftHttpOps, int slotId) {
        this.ftHttpOps = ftHttpOps;
        this.mSlotId = slotId;
    }

    @Override
    public void onServicePrepared(RegistrationInfo info) {
        SLogger.dbg(FtHttpOps.TAG, mSlotId, "onServicePrepared",LoggerTopic.MODULE);
    }

    @Override
    public void onServicePreparing(RegistrationInfo info) {
    }

    @Override
    public void onServiceRecovered() {
    }

    @Override
    public void onServiceUnpreparing() {
        SLogger.dbg(FtHttpOps.TAG, mSlotId, "onServiceUnpreparing",LoggerTopic.MODULE);
        IRcsServiceProxy.getInstance(mSlotId).scheduleReplyUnpreparing(this, 0L);
    }

    @Override
    public void onServiceUnprepared() {
        SLogger.dbg(FtHttpOps.TAG, mSlotId, "onServiceUnprepared",LoggerTopic.MODULE);
    }

    @Override
    public void onNetworkInfoChanged(RegistrationInfo info) {
        // nothing to do
    }

    @Override
    public void onProxyMessage(ProvisioningMessage id, Map parameters) {
        SLogger.dbg(FtHttpOps.TAG, mSlotId, "onProxyMessage message: " + id);
        // A missing result counts as failure, so only a response whose INFO_RESULT is true resumes
        // the transfer.
        boolean isSuccess = (Boolean) parameters.getOrDefault(ProvisioningMessage.INFO_RESULT,
                false);

        if (ProvisioningMessage.CONFIGURATION_RESPONSE == id && isSuccess) {
            SLogger.dbg(FtHttpOps.TAG, mSlotId, "Removing entry",LoggerTopic.MODULE);
            // Unregistering before the delayed post stops a later configuration response from
            // scheduling a second request, as long as the field refers to this listener.
            IRcsServiceProxy.getInstance(mSlotId).removeListener(ftHttpOps.mHttpProxyListener);
            ftHttpOps.mHandler.postDelayed(() -> {
                // Direction is read when the 1000 ms delay expires, not when the response arrived.
                if (ftHttpOps.getClient().getFileInfo().getDirection() == Direction.OUTGOING) {
                    ftHttpOps.request(new FtHttpOpsInitial(ftHttpOps.mContext, mSlotId));
                } else if (ftHttpOps.getClient().getFileInfo().getDirection() == Direction.INCOMING) {
                    ftHttpOps.request(new FtHttpOpsFileDownLoad(ftHttpOps.mContext, mSlotId));
                } else {
                    // Any other direction logs and leaves the transfer with no follow-up request.
                    SLogger.dbg(FtHttpOps.TAG, mSlotId, "ERROR : Invalid direction", LoggerTopic.ABNORMAL_EVENT);
                }
            }, 1000L);
        }
    }

    @Override
    public String toString() {
        // The hash code tells apart several instances on the same slot in logs.
        return FtHttpOps.TAG + " SlotID: " + mSlotId + ", " + getClass().getSimpleName() + "(" + hashCode() + ")";
    }
}
