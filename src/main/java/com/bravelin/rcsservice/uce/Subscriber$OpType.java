package com.bravelin.rcsservice.uce;

/**
 * Numeric codes for the subscription type.
 */
public enum Subscriber$OpType {
   INDIVIDUAL(0),
   LIST(1),
   UNSPECIFIED(-1);

   private final int mValue;

   private Subscriber$OpType(int value) {
      this.mValue = value;
   }

   public int getValue() {
      return this.mValue;
   }

   /**
    * A value with no match, such as 5, returns UNSPECIFIED rather than null or an exception.
    */
   public static Subscriber$OpType getEnumByValue(int value) {
      Subscriber$OpType ret = UNSPECIFIED;
      Subscriber$OpType[] types = values();
      int length = types.length;

      for(int i = 0; i < length; ++i) {
         Subscriber$OpType k = types[i];
         if (k.mValue == value) {
            ret = k;
            break;
         }
      }

      return ret;
   }
}
