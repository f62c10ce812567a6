package com.bravelin.rcsservice.uce;

import android.util.SparseArray;

import com.bravelin.rcsservice.log.SLogger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Subscriber {

    private static final String TAG = "[UCE#]";
    public static final SparseArray sMe = new SparseArray();
    private final int mSlotId;

    public Subscriber(int slotId) {
        mSlotId = slotId;
    }

    /**
     * One Subscriber per slot id, created on first request under the class lock. sMe itself is
     * public and can be changed without that lock.
     */
    public static Subscriber getInstance(int slotId) {
            synchronized(Subscriber.class) {
            if (sMe.indexOfKey(slotId) < 0) {
                sMe.put(slotId, new Subscriber(slotId));
            }
            return (Subscriber) sMe.get(slotId);
        }
    }

    public SubscriptionInfo buildSubscriptionInfo(List<String> uris) {
        SubscriptionInfo info = new SubscriptionInfo();

        // The HashSet drops duplicate URIs but also loses the input order. For example, [a, b, a]
        // becomes two URIs in any order.
        Set<String> uriSet = new HashSet<>(uris);

        // Set subscription type
        info.setOpType(Subscriber$OpType.INDIVIDUAL);

        // Set target uri list
        info.setContentType(SubscriptionInfo$ContentType.CONTACT_URI);
        info.setUris(new ArrayList<>(uriSet));

        // Format compression
        info.setCompressFormatSupport(false);


        // Both the individual and the list subscription use the same fixed expiry of 3600.
        info.setExpire(3600);

        SLogger.dbg(TAG, mSlotId, "buildSubscriptionInfo: " + info.toString());

        return info;
    }

    /**
     * Differs from buildSubscriptionInfo only in the LIST type, the XML_RESLIST content and the
     * caller's compression flag.
     */
    public SubscriptionInfo buildListSubscriptionInfo(List<String> uris,
            boolean formatCompressSupport) {
        SubscriptionInfo info = new SubscriptionInfo();

        Set<String> uriSet = new HashSet<>(uris);

        // Set subscription type
        info.setOpType(Subscriber$OpType.LIST);

        // Set target uri list
        info.setContentType(SubscriptionInfo$ContentType.XML_RESLIST);
        info.setUris(new ArrayList<>(uriSet));

        // Format compression
        info.setCompressFormatSupport(formatCompressSupport);

        info.setExpire(3600);

        SLogger.dbg(TAG, mSlotId, "buildListSubscriptionInfo: " + info.toString());

        return info;
    }
}
