package com.bravelin.rcsservice.util.telephony;

import android.content.Context;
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
    /**
     * This same list instance is returned by getListeners and by the receivable's listener
     * getters. Listeners added through any of them receive notifyEvent calls.
     */
    final List mListeners = new CopyOnWriteArrayList();
    final Hashtable mTelephonyInfos = new Hashtable();
    final Hashtable mDefaultConnectivityStatus = new Hashtable();
    final Hashtable mOtherUeEvents = new Hashtable();
    private static TelephonyProxy sMe = null;

    private final ITelephonyProxyNotifiable mNotifiable = new ITelephonyProxyNotifiable() {
        @Override
        public void setTelephonyInfo(int factor, int slotId, TelephonyInfo telephonyInfo) {
            // a null info clears the stored entry of the slot
            if (telephonyInfo == null) {
                mTelephonyInfos.remove(slotId);
            } else {
                mTelephonyInfos.put(slotId, telephonyInfo);
            }
        }

        @Override
        public void setDefaultConnectivityStatus(int networkType, boolean isDefault,
                boolean isAvailable) {
            // The stored value is true only when the network type is both default and available.
            mDefaultConnectivityStatus.put(networkType, isDefault && isAvailable);
        }

        @Override
        public void notifyEvent(int action, Object data) {
            // No single slot applies here; the index is used only for logging.
            forEachSynchronized(TelephonyManager.INVALID_SIM_SLOT_INDEX,
                    listener -> ((ITelephonyEventListener) listener).onEvent(action, data));
        }

    };

    private final ITelephonyProxyReceivable mReceivable = new ITelephonyProxyReceivable() {
        @Override
        public TelephonyInfo getTelephonyInfo(int factor, int slotId) {
            // This returns null for a slot with no stored info or whose info was cleared.
            return (TelephonyInfo) mTelephonyInfos.get(slotId);
        }

        @Override
        public void setAdminLoggable(boolean isAdminLoggable) {
        }

        public boolean isDefaultDataAvailable() {
            return Boolean.TRUE;
        }

        public boolean isDefaultDataEnabled() {
            return Boolean.TRUE;
        }

        public List getServiceStateListener() {
            return TelephonyProxy.this.getListeners();
        }

        public List getTelephonyListener() {
            return TelephonyProxy.this.getListeners();
        }

        public List getListeners() {
            return mListeners;
        }
    };

    /**
     * The instance is created lazily under the class lock, so concurrent first calls share one
     * instance.
     */
    public static synchronized TelephonyProxy get() {
        TelephonyProxy instance;
        if (sMe == null) {
            sMe = new TelephonyProxy();
        }

        instance = sMe;
        return instance;
    }

    private TelephonyProxy() {
    }

    /**
     * Listeners are called while holding the list's lock, so two dispatches never overlap. An
     * exception from one listener stops delivery to the remaining listeners; it is logged, not
     * rethrown.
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
     * This returns 0 when the context or the TelephonyManager is missing.
     */
    public static int getMaxPhoneCount(Context context) {
        int phoneCount = 0;
        if (context == null) {
            SLogger.dbg(TAG, TelephonyManager.INVALID_SIM_SLOT_INDEX, "Context is not ready",
                    LoggerTopic.MODULE);
            return 0;
        }
        TelephonyManager tm = context.getSystemService(TelephonyManager.class);
        if (tm != null) {
            phoneCount = tm.getActiveModemCount();
        }
        return phoneCount;
    }

    public List getListeners() {
        return mListeners;
    }
}
