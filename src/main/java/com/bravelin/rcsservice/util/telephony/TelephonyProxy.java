/*
 * Holds one shared telephony hub that keeps a listener list and three package-visible tables, and
 * hands out a notifier and a receiver that are each built with a reference to this instance.
 * Listener callbacks are dispatched through forEachSynchronized.
 */
package com.bravelin.rcsservice.util.telephony;

import android.content.Context;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * This class is responsible for telephony manager related functions.
 */
public class TelephonyProxy {
    private static final String TAG = "[PROX]";
    final List mListeners = new CopyOnWriteArrayList();
    final Hashtable mTelephonyInfos = new Hashtable();
    final Hashtable mDefaultConnectivityStatus = new Hashtable();
    final Hashtable mOtherUeEvents = new Hashtable();
    /**
     * The single instance is created lazily and guarded by the synchronized get().
     */
    private static TelephonyProxy sMe = null;

    private final ITelephonyProxyNotifiable mNotifiable = new TelephonyNotifier(this);

    private final ITelephonyProxyReceivable mReceivable = new TelephonyReceiver(this);

    public static synchronized TelephonyProxy get() {
        if (sMe == null) {
            sMe = new TelephonyProxy();
        }

        return sMe;
    }

    private TelephonyProxy() {
    }

    /**
     * An exception from any listener stops the rest of that pass and is logged, not rethrown.
     */
    final void forEachSynchronized(int slotId, Consumer consumer) {
        synchronized (mListeners) {
            try {
                mListeners.forEach(consumer);
            } catch (Exception ex) {
                SLogger.dbg(TAG, slotId, "Unexpected exception", ex);
            }
        }
    }

    public ITelephonyProxyNotifiable getNotifiable() {
        return mNotifiable;
    }

    public ITelephonyProxyReceivable getReceivable() {
        return mReceivable;
    }

    /**
     * Returns 0 when the context or TelephonyManager is missing, so callers cannot tell that case
     * from a device with no active modems.
     */
    public static int getMaxPhoneCount(Context context) {
        int phoneCount = 0;
        if (context == null) {
            SLogger.dbg(TAG, SubscriptionManager.INVALID_SIM_SLOT_INDEX, "Context is not ready",
                    LoggerTopic.MODULE);
            return 0;
        }
        TelephonyManager tm = context.getSystemService(TelephonyManager.class);
        if (tm != null) {
            phoneCount = tm.getActiveModemCount();
        }
        return phoneCount;
    }

    /**
     * This returns the live list, so changes the caller makes to it affect later dispatches.
     */
    public List getListeners() {
        return mListeners;
    }
}
