/*
 * Listens for network changes for one slot and turns availability and loss into user-equipment
 * events. onAvailable and onLost both set the notified flag and send a default-data event through
 * TelephonyProxy's notifiable, with true on availability and false on loss. Every other callback
 * only logs. The flag is read and written through synchronized accessors, because the callbacks
 * and the callers of isNotified may run on different threads.
 */
package com.bravelin.rcsservice.proxy.telephony;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.telephony.TelephonyEventActionFactory;
import com.bravelin.rcsservice.util.telephony.TelephonyProxy;

class DefaultNetworkCallback extends ConnectivityManager.NetworkCallback {

    private static final String TAG = "[PROX][TELE]";

    private final int mSlotId;
    private final TelephonyEventActionFactory mEventActionFactory;

    private boolean mIsNotified;

    public DefaultNetworkCallback(int slotId) {
        mSlotId = slotId;
        // One factory per callback builds the event objects sent on availability and on loss.
        mEventActionFactory = new TelephonyEventActionFactory();
    }

    @Override
    public void onBlockedStatusChanged(Network network, boolean blocked) {
        super.onBlockedStatusChanged(network, blocked);
        SLogger.dbg(TAG, mSlotId, "onBlockedStatusChanged:" + blocked + " Network:" + network);
    }

    @Override
    public void onAvailable(Network network) {
        super.onAvailable(network);
        SLogger.dbg(TAG, mSlotId, "onAvailable Network: " + network, LoggerTopic.MODULE);

        // The flag is set to true on both availability and loss, so it records that such a
        // callback arrived, not whether data is up.
        setNotified(true);
        TelephonyProxy.get().getNotifiable().notifyUserEquipmentEvent(
                mEventActionFactory.newDefaultDataEventAction(mSlotId, true));
    }

    @Override
    public void onLosing(Network network, int maxMsToLive) {
        super.onLosing(network, maxMsToLive);
        SLogger.dbg(TAG, mSlotId, "onLosing : Network: " + network + ", maxMsToLive: " + maxMsToLive,
                LoggerTopic.MODULE);
    }

    @Override
    public void onLost(Network network) {
        super.onLost(network);
        SLogger.dbg(TAG, mSlotId, "onLost Network: " + network, LoggerTopic.MODULE);

        setNotified(true);
        // false marks the default data connection as gone and mirrors the true sent from
        // onAvailable.
        TelephonyProxy.get().getNotifiable().notifyUserEquipmentEvent(
                mEventActionFactory.newDefaultDataEventAction(mSlotId, false));
    }

    @Override
    public void onUnavailable() {
        super.onUnavailable();
        SLogger.dbg(TAG, mSlotId, "onUnavailable", LoggerTopic.MODULE);
    }

    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        super.onCapabilitiesChanged(network, networkCapabilities);
        SLogger.dbg(TAG, mSlotId, "onCapabilitiesChanged, Network: " + network + ", NetworkCapabilities: "
                + networkCapabilities);
    }

    @Override
    public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
        super.onLinkPropertiesChanged(network, linkProperties);
        SLogger.dbg(TAG, mSlotId, "onLinkPropertiesChanged, Network: " + network + ", LinkProperties: "
                + linkProperties);
    }

    /**
     * Synchronized on this instance and paired with isNotified, so a flag written on the callback
     * thread is seen by readers on other threads.
     */
    public synchronized void setNotified(boolean isNotified) {
        mIsNotified = isNotified;
    }

    public synchronized boolean isNotified() {
        return mIsNotified;
    }
}
