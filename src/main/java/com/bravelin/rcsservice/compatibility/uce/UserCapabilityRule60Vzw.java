/*
 * Sets carrier provisioning defaults and adjusts how capability publishing reacts to server errors
 * for one slot, by overriding four hooks of UserCapabilityRule60. init writes four provisioning
 * values for a subscription and stops at the first failed write. The error-text and
 * publish-response handlers either reset a publisher or retry the initial publish. getPublishTimer
 * reads the timer from configuration and falls back to the same 1200 that init provisions.
 */
package com.bravelin.rcsservice.compatibility.uce;

import android.content.Context;
import android.telephony.ims.ProvisioningManager;

import com.bravelin.rcsservice.datamodels.types.provisioning.ProvisionedDataType;
import com.bravelin.rcsservice.interfaces.database.ICapabilityTable;
import com.bravelin.rcsservice.interfaces.uce.IPresenceConnection;
import com.bravelin.rcsservice.interfaces.uce.IUceConnectionManager;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.uce.CmdStatus;
import com.bravelin.rcsservice.uce.PublicationInfo;
import com.bravelin.rcsservice.uce.Publisher;
import com.bravelin.rcsservice.uce.PublisherDefault;

public class UserCapabilityRule60Vzw extends UserCapabilityRule60 {

    public UserCapabilityRule60Vzw(Context context, int slotId) {
        super(context, slotId);
    }

    @Override
    public int init(int subId) {
        ProvisioningManager pm = ProvisioningManager.createForSubscriptionId(subId);
        // The four writes run in order and any nonzero status returns 1 at once, so the values
        // after a failed write stay unwritten. Only a return of 0 means all four were set.
        if (pm.setProvisioningIntValue(ProvisionedDataType.RCS_PUBLISH_TIMER_SEC.getKey(), 1200) != 0) {
            return 1;
        }
        if (pm.setProvisioningIntValue(ProvisionedDataType.RCS_PUBLISH_OFFLINE_AVAILABILITY_TIMER_SEC.getKey(), 86400) != 0) {
            return 1;
        }
        if (pm.setProvisioningIntValue(ProvisionedDataType.RCS_CAPABILITY_POLL_LIST_SUB_EXP_SEC.getKey(), 30) != 0) {
            return 1;
        }
        if (pm.setProvisioningIntValue(ProvisionedDataType.USE_GZIP_FOR_LIST_SUBSCRIPTION.getKey(), 1) != 0) {
            return 1;
        }
        return 0;
    }

    @Override
    public void handleErrorText(String ims, ICapabilityTable publishTable, String errorText) {
        // The match is exact and case-sensitive. Any other text is only logged.
        if (errorText.equals("User Not Registered")) {
            SLogger.dbg("[COMP]", mSlotId, "errorText is 'User Not Registered'. Reset PublisherDefault");
            // This resets the shared PublisherDefault instance for this slot, not a publisher
            // passed in by the caller.
            PublisherDefault publisherDefault = PublisherDefault.getInstance(mContext, mSlotId);
            publisherDefault.reset();
            return;
        }
        SLogger.dbg(
                "[COMP]", mSlotId, "errorText : " + errorText + ", Currently this error text is not handled");
    }

    @Override
    public int getPublishTimer() {
        // The value is read from the PRESENCE/PublishTimer path. A null result means the value is
        // absent, and then 1200 is used.
        Integer result = getConfInterface().getIntegerObjectValue(
                getConfPathBuilder().append("PRESENCE").append("PublishTimer").build());
        if (result == null) {
            SLogger.dbg("[COMP]", mSlotId, "Applying default value");
            result = 1200;
        }
        return result;
    }

    @Override
    public void handlePublishResponse(
            int connectionId, CmdStatus cmdStatus, Publisher publisher, PublicationInfo info) {
        int sipResponseCode = info.getSipResp().getCode();
        int slotId = mSlotId;
        // The 403 check comes first. A 403 whose reason phrase lacks that text does nothing, even
        // when cmdStatus is RETRY_INIT_PUBLISH, so the retry branch is never reached for it.
        if (sipResponseCode == 403) {
            if (info.getSipResp().getReasonPhrase().contains("Forbidden: User Not Registered")) {
                SLogger.dbg("[COMP]", slotId, "Reset PublisherDefault");
                publisher.reset();
            }
        } else if (cmdStatus.getStatus() == CmdStatus.StatusCode.RETRY_INIT_PUBLISH) {
            SLogger.dbg("[COMP]", slotId, "Retry initial publish");
            // The connection handle for connectionId is cast to IPresenceConnection and passed to
            // the retry.
            IPresenceConnection pcs =
                    (IPresenceConnection)
                            IUceConnectionManager.getsInstance(mContext, mSlotId)
                                    .getConnectionServiceHandle(connectionId);
            // Forced uncompressing is switched on before retryInitialPublish is called.
            publisher.enableForcedUncompressing(true);
            publisher.retryInitialPublish(cmdStatus, pcs);
        } else {
            SLogger.dbg(
                    "[COMP]",
                    slotId,
                    "This response code("
                            + sipResponseCode
                            + ") will not handled. Skip");
        }
    }
}
