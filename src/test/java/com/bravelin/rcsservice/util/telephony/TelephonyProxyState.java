package com.bravelin.rcsservice.util.telephony;

/**
 * The telephony proxy outlives a test's Application and replays what it stored to every new
 * listener: a test that fed it events lets the next test start from a proxy that heard nothing.
 */
public final class TelephonyProxyState {
    private TelephonyProxyState() {
    }

    public static void forget() {
        TelephonyProxy proxy = TelephonyProxy.get();
        synchronized (proxy.mListeners) {
            proxy.mTelephonyInfos.clear();
            proxy.mDefaultConnectivityStatus.clear();
            proxy.mOtherUeEvents.clear();
        }
    }
}
