/*
 * Reacts to a PUBLISH response only when it is a 403 whose reason phrase contains "Forbidden: User
 * Not Registered"; it then resets the publisher. Any other 403 is only logged, and every other
 * response code is ignored.
 */
package com.bravelin.rcsservice.compatibility.uce;

import android.content.Context;

import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.uce.CmdStatus;
import com.bravelin.rcsservice.uce.PublicationInfo;
import com.bravelin.rcsservice.uce.Publisher;

public class UserCapabilityRule51 extends UserCapabilityRule {
   public UserCapabilityRule51(Context context, int slotId) {
      super(context, slotId);
   }

   @Override
   public void handlePublishResponse(int connectionId, CmdStatus status, Publisher publisher, PublicationInfo info) {
      if (info.getSipResp().getCode() == 403) {
         String reasonPhrase = info.getSipResp().getReasonPhrase();
         // Case-sensitive substring test on the reason phrase.
         if (reasonPhrase.contains("Forbidden: User Not Registered")) {
            SLogger.dbg("[COMP]", this.mSlotId, "Reset PublisherDefault");
            publisher.reset();
         } else {
            SLogger.dbg("[COMP]", this.mSlotId, "Reason phrase : " + reasonPhrase + ", ignore this case.");
         }
      }
   }
}
