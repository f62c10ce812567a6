/*
 * Builds on the 5.1 rule. It reads the publish timer from configuration and falls back to 1200
 * when none is set. init writes four provisioning values. The publisher is reset when "User Not
 * Registered" arrives, either as the error text or inside a 403 reason phrase. When the command
 * status asks for it, the initial publish is retried with uncompressed bodies.
 */
package com.bravelin.rcsservice.compatibility.uce;

import android.content.Context;
import android.telephony.ims.ProvisioningManager;

import com.bravelin.rcsservice.interfaces.database.ICapabilityTable;
import com.bravelin.rcsservice.interfaces.uce.IPresenceConnection;
import com.bravelin.rcsservice.interfaces.uce.IUceConnectionManager;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.uce.CmdStatus;
import com.bravelin.rcsservice.uce.CmdStatus.StatusCode;
import com.bravelin.rcsservice.uce.PublicationInfo;
import com.bravelin.rcsservice.uce.Publisher;
import com.bravelin.rcsservice.uce.PublisherDefault;

public class UserCapabilityRule51Vzw extends UserCapabilityRule51 {
   public UserCapabilityRule51Vzw(Context context, int slotId) {
      super(context, slotId);
   }

   @Override
   public int getPublishTimer() {
      // A null value means the PRESENCE/PublishTimer entry is unset, and that case alone takes the
      // default.
      Integer configuredTimer = this.getConfInterface().getIntegerObjectValue(this.getConfPathBuilder().append("PRESENCE").append("PublishTimer").build());
      Integer publishTimer = configuredTimer;
      if (configuredTimer == null) {
         SLogger.dbg("[COMP]", this.mSlotId, "Applying default value");
         publishTimer = 1200;
      }

      return publishTimer;
   }

   @Override
   public int init(int subId) {
      ProvisioningManager manager = ProvisioningManager.createForSubscriptionId(subId);
      // The writes stop at the first nonzero result, which is reported as 1. The method returns 0
      // only when all four writes return 0.
      if (manager.setProvisioningIntValue(15, 1200) != 0) {
         return 1;
      } else if (manager.setProvisioningIntValue(16, 86400) != 0) {
         return 1;
      } else if (manager.setProvisioningIntValue(23, 30) != 0) {
         return 1;
      } else {
         return manager.setProvisioningIntValue(24, 1) != 0 ? 1 : 0;
      }
   }

   @Override
   public void handleErrorText(String contact, ICapabilityTable table, String errorText) {
      // Exact, case-sensitive match. This resets the per-slot PublisherDefault singleton, not a
      // publisher passed in.
      if (errorText.equals("User Not Registered")) {
         SLogger.dbg("[COMP]", this.mSlotId, "errorText is 'User Not Registered'. Reset PublisherDefault");
         PublisherDefault.getInstance(this.mContext, this.mSlotId).reset();
      } else {
         SLogger.dbg("[COMP]", this.mSlotId, "errorText : " + errorText + ", Currently this error text is not handled");
      }
   }

   @Override
   public void handlePublishResponse(int connectionId, CmdStatus status, Publisher publisher, PublicationInfo info) {
      int code = info.getSipResp().getCode();
      // A 403 whose phrase lacks the text is dropped without a log. The substring here also
      // matches the parent's longer "Forbidden: User Not Registered" phrase.
      if (code == 403) {
         String reasonPhrase = info.getSipResp().getReasonPhrase();
         if (reasonPhrase.contains("User Not Registered")) {
            SLogger.dbg("[COMP]", this.mSlotId, "errorText includes 'User Not Registered'. Reset working publisher.");
            publisher.reset();
         }
      } else if (status.getStatus() == CmdStatus.StatusCode.RETRY_INIT_PUBLISH) {
         SLogger.dbg("[COMP]", this.mSlotId, "Retry initial publish");
         IPresenceConnection connection = (IPresenceConnection)IUceConnectionManager.getsInstance(this.mContext, this.mSlotId).getConnectionServiceHandle(connectionId);
         // Set before retryInitialPublish so that the retried publish already sees forced
         // uncompressing.
         publisher.enableForcedUncompressing(true);
         publisher.retryInitialPublish(status, connection);
      } else {
         SLogger.dbg("[COMP]", this.mSlotId, "This response code(" + code + ") will not handled. Skip");
      }
   }
}
