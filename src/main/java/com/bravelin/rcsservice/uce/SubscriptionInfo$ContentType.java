package com.bravelin.rcsservice.uce;

/**
 * Content type codes run from 0 to 3, and UNSPECIFIED is -1.
 */
public enum SubscriptionInfo$ContentType {
   CONTACT_URI(0),
   XML_PIDF(1),
   XML_RESLIST(2),
   MULTIPART_RELATED(3),
   UNSPECIFIED(-1);

   private final int mValue;

   private SubscriptionInfo$ContentType(int value) {
      this.mValue = value;
   }

   /**
    * A value with no match, such as 9, returns UNSPECIFIED, which is the same result as -1.
    * Callers cannot tell the two apart.
    */
   public static SubscriptionInfo$ContentType getEnumByValue(int value) {
      SubscriptionInfo$ContentType ret = UNSPECIFIED;
      SubscriptionInfo$ContentType[] types = values();
      int length = types.length;

      for(int i = 0; i < length; ++i) {
         SubscriptionInfo$ContentType k = types[i];
         if (k.mValue == value) {
            ret = k;
            break;
         }
      }

      return ret;
   }

   public int getValue() {
      return this.mValue;
   }
}
