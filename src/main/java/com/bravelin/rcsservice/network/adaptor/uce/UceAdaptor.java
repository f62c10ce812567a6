/*
 * Declares an abstract UCE adaptor channel built on the adaptor channel of RcsNetworkAdaptor, plus
 * three integer-coded enums for data formats, result statuses and request purposes. Each enum maps
 * a wire integer back to a constant with a linear scan of its values, falling back to UNKNOWN.
 */
package com.bravelin.rcsservice.network.adaptor.uce;

import android.content.Context;

import com.bravelin.rcsservice.network.adaptor.RcsNetworkAdaptor.AdaptorChannel;
import com.bravelin.rcsservice.network.adaptor.RcsNetworkAdaptor;

public abstract class UceAdaptor extends RcsNetworkAdaptor.AdaptorChannel {

    /**
     * Passes the context and slot index straight to the parent channel; no state is kept here.
     */
    public UceAdaptor(Context applicationContext, int slotIdx) {
        super(applicationContext, slotIdx);
    }

    public enum DataFormat {
      EABC_CONTACT_INFO(0),
      EABC_ENCODED_PIDF(1),
      EABC_ENCODED_RLMI(2),
      EABC_ENCODED_MIXED(3),
      EABC_ENCODED_WATCHERINFO(4),
      UNKNOWN(Integer.MAX_VALUE);

      private final int mValue;

      private DataFormat(int value) {
        this.mValue = value;
      }

      public int getValue() {
        return this.mValue;
      }

      /**
       * Returns the first constant whose value equals the argument: 1 gives EABC_ENCODED_PIDF and
       * 7 gives UNKNOWN. Since UNKNOWN holds Integer.MAX_VALUE, that input also maps to UNKNOWN.
       */
      public static UceAdaptor.DataFormat getEnum(int value) {
        UceAdaptor.DataFormat[] formats = values();
        int length = formats.length;

        for (int i = 0; i < length; ++i) {
          UceAdaptor.DataFormat v = formats[i];
          if (v.getValue() == value) {
            return v;
          }
        }

        return UNKNOWN;
      }
    }

    public enum Status {
      RCSSH_SUCCESS(0),
      RCSSH_FAIL(1),
      RCSSH_UNSPECIFIED_ERROR(2),
      RCSSH_METHOD_TIMEOUT(3),
      RCSSH_NOT_ALLOWED(4),
      RCSSH_RETRY_INIT_PUBLISH(5),
      UNKNOWN(Integer.MAX_VALUE);

      private final int mValue;

      private Status(int value) {
        this.mValue = value;
      }

      public int getValue() {
        return this.mValue;
      }

      /**
       * Same lookup as the other enums: 3 gives RCSSH_METHOD_TIMEOUT, and a negative code gives
       * UNKNOWN.
       */
      public static UceAdaptor.Status getEnum(int value) {
        UceAdaptor.Status[] statuses = values();
        int length = statuses.length;

        for (int i = 0; i < length; ++i) {
          UceAdaptor.Status v = statuses[i];
          if (v.getValue() == value) {
            return v;
          }
        }

        return UNKNOWN;
      }
    }

    /**
     * Purpose codes start at 1, so 0 has no constant of its own.
     */
    public enum PurposeType {
      FETCH_1_CONTACT(1),
      RLS_FETCH_RECIPIENT_LIST(2),
      RLS_SUBSCRIBE_VIP(3),
      RLS_FETCH_NON_VIP(4),
      WATCH_INFO(5),
      UNKNOWN(Integer.MAX_VALUE);

      private final int mValue;

      private PurposeType(int value) {
        this.mValue = value;
      }

      public int getValue() {
        return this.mValue;
      }

      /**
       * getEnum(0) therefore returns UNKNOWN, while 5 returns WATCH_INFO.
       */
      public static UceAdaptor.PurposeType getEnum(int value) {
        UceAdaptor.PurposeType[] types = values();
        int length = types.length;

        for (int i = 0; i < length; ++i) {
          UceAdaptor.PurposeType v = types[i];
          if (v.getValue() == value) {
            return v;
          }
        }

        return UNKNOWN;
      }
    }
}
