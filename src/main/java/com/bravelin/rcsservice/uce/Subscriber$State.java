package com.bravelin.rcsservice.uce;

public enum Subscriber$State {
   ACTIVE(0),
   PENDING(1),
   TERMINATED(2),
   UNKNOWN(3),
   /**
    * Unlike the other enums here, UNSPECIFIED is 4, not -1. Both 4 and any unmatched value map to
    * it.
    */
   UNSPECIFIED(4);

   int mValue;

   private Subscriber$State(int value) {
      this.mValue = value;
   }

   /**
    * A linear search. For example, 9 yields UNSPECIFIED.
    */
   public static Subscriber$State getEnumByValue(int value) {
      Subscriber$State ret = UNSPECIFIED;
      Subscriber$State[] states = values();
      int length = states.length;

      for(int i = 0; i < length; ++i) {
         Subscriber$State k = states[i];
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
