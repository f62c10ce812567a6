/*
 * Links a ShannonRcsFeature to telephony events through one listener object that each instance
 * owns and reuses. get() lazily caches a single instance under key 0. setShannonRcsFeature gives
 * the feature to the listener and registers it, and reset clears the feature and unregisters the
 * listener.
 */
package com.bravelin.rcsservice.uce;

import android.content.Context;
import android.util.SparseArray;

import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.telephony.TelephonyProxy;

public class ShannonRcsFeatureTelephonyProxy {
    
    public static final SparseArray sMe = new SparseArray<ShannonRcsFeatureTelephonyProxy>();

    /**
     * Synchronized so that concurrent first calls build only one instance; a context passed after
     * the first call is ignored.
     */
    public static synchronized ShannonRcsFeatureTelephonyProxy get(Context context) {
        if (sMe.indexOfKey(0) < 0) {
            sMe.put(0, new ShannonRcsFeatureTelephonyProxy(context));
        }
        return (ShannonRcsFeatureTelephonyProxy) sMe.get(0);
    }

    private static final String TAG = "[UCE#][FRWK]";

    private final ShannonRcsFeatureTelephonyProxyListener mListener;

    public ShannonRcsFeatureTelephonyProxy(Context context) {
        mListener = new ShannonRcsFeatureTelephonyProxyListener(context);
    }

    public void setShannonRcsFeature(ShannonRcsFeature rcsFeature) {
        SLogger.dbg(TAG, -1, "set ShannonRcsFeature and add listener to telephonyProxy");
        mListener.setShannonRcsFeature(rcsFeature);
        TelephonyProxy.get().getReceivable().addListener(mListener);
    }

    public void reset() {
        SLogger.dbg(TAG, -1, "Reset ShannonRcsFeatureTelephonyProxy");
        // The feature is cleared before the listener is unregistered.
        mListener.setShannonRcsFeature(null);
        TelephonyProxy.get().getReceivable().removeListener(mListener);
    }
}
