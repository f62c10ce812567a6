package com.bravelin.rcsservice.uce;

/**
 * Reasons use codes 0 to 6, and UNSPECIFIED is -1.
 */
public enum Subscriber$TerminateReason {
   UNSPECIFIED(-1),
   DEACTIVATED(0),
   PROBATION(1),
   REJECTED(2),
   TIMEOUT(3),
   GIVEUP(4),
   NORESOURCE(5),
   INVARIANT(6);

   private final int mValue;

   private Subscriber$TerminateReason(int value) {
      this.mValue = value;
   }

   public int getValue() {
      return this.mValue;
   }

   /**
    * Any other value, such as 7, yields UNSPECIFIED. SubscriptionInfo keeps its terminated reason
    * as a String, not as this enum.
    */
   public static Subscriber$TerminateReason getEnumByValue(int value) {
      Subscriber$TerminateReason ret = UNSPECIFIED;
      Subscriber$TerminateReason[] reasons = values();
      int length = reasons.length;

      for(int i = 0; i < length; ++i) {
         Subscriber$TerminateReason k = reasons[i];
         if (k.mValue == value) {
            ret = k;
            break;
         }
      }

      return ret;
   }
}
