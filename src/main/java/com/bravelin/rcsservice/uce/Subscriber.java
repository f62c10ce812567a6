/*
 * Builds presence subscription requests for one slot and defines the int-coded enums for
 * subscription state, termination reason and operation type. getInstance keeps one Subscriber per
 * slot id in a static SparseArray, guarded by the class lock. The two build methods turn a URI
 * list into a SubscriptionInfo, either an individual contact-URI request or a resource-list
 * request, both with an expiry of 3600. Each enum maps its constants to ints and back, and an
 * unknown int falls back to UNSPECIFIED.
 */
package com.bravelin.rcsservice.uce;

import android.util.SparseArray;

import com.bravelin.rcsservice.log.SLogger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Subscriber {

    private static final String TAG = "[UCE#]";
    /**
     * The array is raw-typed, so getInstance casts what it reads back, and getInstance reads and
     * writes it only under the Subscriber class lock.
     */
    public static final SparseArray sMe = new SparseArray();
    private final int mSlotId;

    public Subscriber(int slotId) {
        mSlotId = slotId;
    }

    public static Subscriber getInstance(int slotId) {
            synchronized(Subscriber.class) {
            // indexOfKey is negative only when the slot has no entry yet, so a second call for
            // slot 1 returns the same instance the first call created.
            if (sMe.indexOfKey(slotId) < 0) {
                sMe.put(slotId, new Subscriber(slotId));
            }
            return (Subscriber) sMe.get(slotId);
        }
    }

    public SubscriptionInfo buildSubscriptionInfo(List<String> uris) {
        SubscriptionInfo info = new SubscriptionInfo();

        // Copying into a HashSet drops duplicates, so [a, b, a] becomes two URIs, and the result
        // does not keep the input order. A null list throws NullPointerException here.
        Set<String> uriSet = new HashSet<>(uris);

        // Set subscription type
        info.setOpType(Subscriber.OpType.INDIVIDUAL);

        // Set target uri list
        info.setContentType(SubscriptionInfo.ContentType.CONTACT_URI);
        info.setUris(new ArrayList<>(uriSet));

        // Format compression
        info.setCompressFormatSupport(false);


        // The expiry is fixed at 3600 for both build methods, and callers can change it only
        // through setExpire on the result.
        info.setExpire(3600);

        SLogger.dbg(TAG, mSlotId, "buildSubscriptionInfo: " + info.toString());

        return info;
    }

    /**
     * Works like buildSubscriptionInfo but for a list request: the type is LIST, the content type
     * is XML_RESLIST, and the compression flag comes from the caller instead of always being
     * false.
     */
    public SubscriptionInfo buildListSubscriptionInfo(List<String> uris,
            boolean formatCompressSupport) {
        SubscriptionInfo info = new SubscriptionInfo();

        Set<String> uriSet = new HashSet<>(uris);

        // Set subscription type
        info.setOpType(Subscriber.OpType.LIST);

        // Set target uri list
        info.setContentType(SubscriptionInfo.ContentType.XML_RESLIST);
        info.setUris(new ArrayList<>(uriSet));

        // Format compression
        info.setCompressFormatSupport(formatCompressSupport);

        info.setExpire(3600);

        SLogger.dbg(TAG, mSlotId, "buildListSubscriptionInfo: " + info.toString());

        return info;
    }

    public enum State {
       ACTIVE(0),
       PENDING(1),
       TERMINATED(2),
       UNKNOWN(3),
       UNSPECIFIED(4);

       int mValue;

       private State(int value) {
          this.mValue = value;
       }

       /**
        * Linear search over the constants. A value with no match, such as 9, returns UNSPECIFIED,
        * the same result that 4 gives.
        */
       public static Subscriber.State getEnumByValue(int value) {
          Subscriber.State ret = UNSPECIFIED;
          Subscriber.State[] states = values();
          int length = states.length;

          for(int i = 0; i < length; ++i) {
             Subscriber.State state = states[i];
             if (state.mValue == value) {
                ret = state;
                break;
             }
          }

          return ret;
       }

       public int getValue() {
          return this.mValue;
       }
    }

    public enum TerminateReason {
       /**
        * UNSPECIFIED holds -1 and is also the fallback in getEnumByValue, so -1 and any unknown
        * code both map to it.
        */
       UNSPECIFIED(-1),
       DEACTIVATED(0),
       PROBATION(1),
       REJECTED(2),
       TIMEOUT(3),
       GIVEUP(4),
       NORESOURCE(5),
       INVARIANT(6);

       private final int mValue;

       private TerminateReason(int value) {
          this.mValue = value;
       }

       public int getValue() {
          return this.mValue;
       }

       public static Subscriber.TerminateReason getEnumByValue(int value) {
          Subscriber.TerminateReason ret = UNSPECIFIED;
          Subscriber.TerminateReason[] reasons = values();
          int length = reasons.length;

          for(int i = 0; i < length; ++i) {
             Subscriber.TerminateReason reason = reasons[i];
             if (reason.mValue == value) {
                ret = reason;
                break;
             }
          }

          return ret;
       }
    }

    public enum OpType {
       INDIVIDUAL(0),
       LIST(1),
       /**
        * As in the other enums, -1 and any unmatched value both resolve to UNSPECIFIED.
        */
       UNSPECIFIED(-1);

       private final int mValue;

       private OpType(int value) {
          this.mValue = value;
       }

       public int getValue() {
          return this.mValue;
       }

       public static Subscriber.OpType getEnumByValue(int value) {
          Subscriber.OpType ret = UNSPECIFIED;
          Subscriber.OpType[] types = values();
          int length = types.length;

          for(int i = 0; i < length; ++i) {
             Subscriber.OpType type = types[i];
             if (type.mValue == value) {
                ret = type;
                break;
             }
          }

          return ret;
       }
    }
}
