/*
 * Picks the presence publishing URI by trying the E.164 SIP URI (with ;user=phone added) first,
 * then the first sip: URI, then the tel: URI. Any 403 PUBLISH response resets the publisher. For
 * other codes other than 200, the initial publish is retried uncompressed when the command status
 * asks for a retry, and otherwise the code is logged and ignored. init writes a single
 * provisioning value, and the profile reports multi-device support and PIDF compression as always
 * on.
 */
package com.bravelin.rcsservice.compatibility.uce;

import android.content.Context;
import android.telephony.ims.ProvisioningManager;

import com.bravelin.rcsservice.configuration.ConfPath.Root;
import com.bravelin.rcsservice.interfaces.compatibility.general.IGeneralRule;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.interfaces.uce.IPresenceConnection;
import com.bravelin.rcsservice.interfaces.uce.IUceConnectionManager;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;
import com.bravelin.rcsservice.uce.CmdStatus;
import com.bravelin.rcsservice.uce.CmdStatus.StatusCode;
import com.bravelin.rcsservice.uce.PublicationInfo;
import com.bravelin.rcsservice.uce.Publisher;
import com.bravelin.rcsservice.configuration.ConfPath;

public class UserCapabilityRule60TmoUs extends UserCapabilityRule60 {
   public UserCapabilityRule60TmoUs(Context context, int slotId) {
      super(context, slotId);
   }

   public UserCapabilityRule60TmoUs(Context context, int slotId, ConfPath.Root root) {
      super(context, slotId, root);
   }

   @Override
   public String getPresencePublishingUri() {
      // Stays null when the profile is not ready, and the catch returns that null.
      String uri = null;

      try {
         IGeneralRule generalRule = IRcsProfileManager.getInstance(this.mContext, this.mSlotId).getProfile().getGeneralRule();
         uri = generalRule.getContactUriHolder().getE164SipUri();
         if (uri != null) {
            return uri;
         } else {
            uri = generalRule.getContactUriHolder().getSipUri();
            if (uri != null) {
               return uri;
            } else {
               return generalRule.getContactUriHolder().getTelUri();
            }
         }
      } catch (RcsProfileIllegalStateException e) {
         SLogger.dbg("[COMP]", this.mSlotId, "RcsProfile is not ready");
         return uri;
      }
   }

   @Override
   public void handlePublishResponse(int connectionId, CmdStatus status, Publisher publisher, PublicationInfo info) {
      int code = info.getSipResp().getCode();
      if (code != 200) {
         // Any 403 resets the publisher whatever its reason phrase, unlike the 5.1 rules, which
         // check the phrase first.
         if (code == 403) {
            SLogger.dbg("[COMP]", this.mSlotId, "Reset PublisherDefault");
            publisher.reset();
         } else {
            if (status.getStatus() == CmdStatus.StatusCode.RETRY_INIT_PUBLISH) {
               SLogger.dbg("[COMP]", this.mSlotId, "Retry initial publish");
               IPresenceConnection connection = (IPresenceConnection)IUceConnectionManager.getsInstance(this.mContext, this.mSlotId).getConnectionServiceHandle(connectionId);
               // Enabled before the retry so that the retried publish is sent uncompressed.
               publisher.enableForcedUncompressing(true);
               publisher.retryInitialPublish(status, connection);
               return;
            }

            SLogger.dbg("[COMP]", this.mSlotId, "This response code(" + code + ") will not handled. Skip");
         }
      }
   }

   @Override
   public int init(int subId) {
      SLogger.dbg("[COMP]", this.mSlotId, "init, subId = " + subId);
      // A single write of 0 to key 24; the 5.1 profile writes 1 to the same key. A nonzero result
      // is reported as 1.
      if (ProvisioningManager.createForSubscriptionId(subId).setProvisioningIntValue(24, 0) != 0) {
         return 1;
      } else {
         return 0;
      }
   }

   @Override
   public boolean isMultiDeviceSupport() {
      SLogger.dbg("[COMP]", this.mSlotId, "Adding SIP instance for TMO");
      // Always true, with no configuration check.
      return true;
   }

   @Override
   public boolean isPidfCompressingRequired() {
      return true;
   }
}
