package com.bravelin.rcsservice.interfaces.sipdelegate;

import android.content.Context;
import android.util.SparseArray;

import com.bravelin.rcsservice.sipdelegate.SipTransportConfiguration;

public interface ISipTransportConfiguration {

    /**
     * Interface fields are implicitly public static final, so this is one process-wide registry
     * keyed by slot id.
     */
    SparseArray sMe = new SparseArray();

    /**
     * The lock makes creation happen once per slot; the context from the first call for a slot is
     * kept and later contexts are ignored.
     */
    static ISipTransportConfiguration getInstance(Context context, int slotId) {
        synchronized (sMe) {
            if (sMe.indexOfKey(slotId) < 0) {
                sMe.put(slotId, new SipTransportConfiguration(context, slotId));
            }
            return (ISipTransportConfiguration) sMe.get(slotId);
        }

    }

    /**
     * @return A time that will be used as the timeout value when waiting for a remote SIP
     * Delegate.
     */
    int getSipDelegateWaitTimeout();

    /**
     * Return whether the SIP delegate transport is activated.
     */
    boolean isSipTransportActivated();
}
