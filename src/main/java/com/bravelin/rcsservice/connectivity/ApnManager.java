/*
 * Requests or watches Android networks for one SIM slot and tracks the callbacks it hands to
 * ConnectivityManager. requestNetwork builds a request from an APN name and asks for a network
 * with a timeout; registerNetworkCallback builds one from an APN type and only listens. Both wrap
 * the caller's IApnEventCallback in a NetworkCallback, skip it if an equal one is already tracked,
 * and add it to the shared set before handing it over. releaseRequest and getNetwork find the
 * wrapper by the identity of the caller's callback, and every access to the set locks on the set
 * itself.
 */
package com.bravelin.rcsservice.connectivity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.TelephonyNetworkSpecifier;
import android.telephony.SubscriptionManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bravelin.rcsservice.connection.ApnInfo;
import com.bravelin.rcsservice.interfaces.connectivity.IApnEventCallback;
import com.bravelin.rcsservice.interfaces.connectivity.IApnManager;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.ApnNameReporter;
import com.bravelin.rcsservice.util.ApnTypeReporter;
import com.bravelin.rcsservice.util.SimUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ApnManager implements IApnManager {
    private static final String TAG = "[APN#]";  // used to identify the subject of the logging

    private final Context mContext;
    private final int mSlotId;
    /**
     * Tracked NetworkCallback wrappers; whether one is a duplicate is decided by NetworkCallback's
     * own equals and hashCode.
     */
    private final Set mNetworkCallbacks;
    /**
     * Timeout in milliseconds, 60 * 1000 = 60000, passed only on the requestNetwork path; a change
     * applies only to requests made afterwards.
     */
    private int mNetworkRequestTimeout = 60 * 1000;

    public ApnManager(@NonNull Context context, int slotId) {
        mContext = context;
        mSlotId = slotId;
        mNetworkCallbacks = new HashSet<>();
    }

    @Override
    public void requestNetwork(String apnName, @NonNull IApnEventCallback apnEventCallback) {
        NetworkCallback callback = new NetworkCallback(mSlotId, this, apnEventCallback);

        if (containsRequest(callback)) {
            SLogger.dbg(TAG, mSlotId, "NetworkCallback already exists " + callback);
            return;
        }

        // An unknown APN name makes prepareNetworkRequest throw IllegalArgumentException, so
        // nothing is tracked or requested.
        executeNetworkRequest(prepareNetworkRequest(apnName), callback);
    }

    @Override
    public void registerNetworkCallback(Integer apnType, @NonNull IApnEventCallback apnEventCallback) {
        NetworkCallback callback = new NetworkCallback(mSlotId, this, apnEventCallback);

        if (containsRequest(callback)) {
            SLogger.dbg(TAG, mSlotId, "NetworkCallback already exists " + callback);
            return;
        }
        // Unlike requestNetwork, this listens with no timeout and stays registered until
        // releaseRequest unregisters it.
        executeCallbackRegistry(prepareNetworkRequest(apnType), callback);
    }

    private void executeNetworkRequest(@NonNull NetworkRequest networkRequest,
                                       @NonNull NetworkCallback networkCallback) {
        SLogger.dbg(TAG, mSlotId, "executeNetworkRequest " + networkRequest);
        // The wrapper is added to the set before ConnectivityManager receives it, so it is already
        // findable by the time the system can call it.
        addRequest(networkCallback);
        getConnectivityManager().requestNetwork(
                networkRequest,
                networkCallback,
                mNetworkRequestTimeout);
    }

    private void executeCallbackRegistry(@NonNull NetworkRequest networkRequest,
                                         @NonNull NetworkCallback networkCallback) {
        SLogger.dbg(TAG, mSlotId, "executeCallbackRegistry " + networkRequest);
        addRequest(networkCallback);
        getConnectivityManager().registerNetworkCallback(networkRequest, networkCallback);
    }


    @Override
    public void releaseRequest(@NonNull IApnEventCallback apnEventCallback) {
        synchronized (mNetworkCallbacks) {
            Iterator iter = mNetworkCallbacks.iterator();

            while (iter.hasNext()) {
                NetworkCallback callback = (NetworkCallback) iter.next();
                // Matches by reference, not equals, and releases only the first wrapper found for
                // this callback.
                if (callback.getApnEventCallback() == apnEventCallback) {
                    releaseRequest(callback);
                    // Returning right after the removal keeps the iterator from advancing over a
                    // changed set, which would throw ConcurrentModificationException.
                    return;
                }
            }
            SLogger.dbg(TAG, mSlotId, "Request not found" + apnEventCallback);
        }

    }

    void releaseRequest(@NonNull NetworkCallback networkCallback) {
        // Also called from inside the loop above while that lock is held; Java monitors are
        // reentrant, so this nested synchronized does not block.
        synchronized (mNetworkCallbacks) {
            getConnectivityManager().unregisterNetworkCallback(networkCallback);
            mNetworkCallbacks.remove(networkCallback);
        }
    }

    @Nullable
    @Override
    public Network getNetwork(@NonNull IApnEventCallback apnEventCallback) {
        synchronized (mNetworkCallbacks) {
            Iterator iter = mNetworkCallbacks.iterator();

            while (iter.hasNext()) {
                NetworkCallback callback = (NetworkCallback) iter.next();
                if (callback.getApnEventCallback() == apnEventCallback) {
                    return callback.getNetwork();
                }
            }
            // No tracked wrapper belongs to this callback.
            return null;
        }
    }


    @Override
    public int getNetworkRequestTimeoutMillis() {
        return mNetworkRequestTimeout;
    }

    @Override
    public void setNetworkRequestTimeoutMillis(int timeout) {
        mNetworkRequestTimeout = timeout;
    }

    private boolean containsRequest(@NonNull NetworkCallback callback) {
        synchronized (mNetworkCallbacks) {
            return mNetworkCallbacks.contains(callback);
        }
    }

    private void addRequest(@NonNull NetworkCallback callback) {
        synchronized (mNetworkCallbacks) {
            mNetworkCallbacks.add(callback);
        }
    }

    private ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @NonNull
    private NetworkRequest prepareNetworkRequest(String apnName) {
        // A null name throws NullPointerException from the string switch; any other name but the
        // single accepted one reaches the reporter, which always throws IllegalArgumentException,
        // so the null return is never reached.
        switch(apnName) {
            case "VZWAPP":
                return createVzwAppRequest();
            default:
                ApnNameReporter.report("Unexpected apn name: " + apnName);
                return null;
        }
    }

    @NonNull
    private NetworkRequest prepareNetworkRequest(Integer apnType) {
        // apnType is unboxed for the switch, so null throws NullPointerException; an unknown type
        // throws through the reporter, so null is never returned.
        switch(apnType) {
            // Home operator services and internet both map to an internet-capable cellular
            // request, the two IMS-related types to an IMS cellular request, and non-EPC Wi-Fi to
            // a Wi-Fi request.
            case ApnInfo.TYPE_HOME_OPERATOR_SERVICES:
            case ApnInfo.TYPE_INTERNET:
                return createDefaultRequest();
            case ApnInfo.TYPE_IMS_WELL_KNOWN:
            case ApnInfo.TYPE_EPC_INTEGRATED_WIFI:
                return createImsRequest();
            case ApnInfo.TYPE_NON_EPC_INTEGRATED_WIFI:
                return createWifiRequest();
            default:
                ApnTypeReporter.report("Unexpected apnType: ", apnType);
                return null;
        }
    }

    private NetworkRequest createVzwAppRequest() {
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        // Asks for a cellular network that offers both the CBS and the MMS capability.
        builder.addCapability(NetworkCapabilities.NET_CAPABILITY_CBS)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_MMS)
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);

        setSubscriptionId(builder, mSlotId);

        return builder.build();
    }

    private NetworkRequest createImsRequest() {
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addCapability(NetworkCapabilities.NET_CAPABILITY_IMS)
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);

        setSubscriptionId(builder, mSlotId);

        return builder.build();
    }

    private NetworkRequest createDefaultRequest() {
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);

        setSubscriptionId(builder, mSlotId);

        return builder.build();
    }

    private NetworkRequest createWifiRequest() {
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI);

        // Wi-Fi requests carry no subscription specifier, so this builder never throws for a slot
        // without a valid subscription.
        return builder.build();
    }

    private static void setSubscriptionId(NetworkRequest.Builder builder, int slotId) {
        int subscriptionId = SimUtils.getSubId(slotId);
        // Every cellular request builder passes through here, so a slot without a valid
        // subscription makes them throw instead of returning a request.
        if (subscriptionId == SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
            throw new RuntimeException("Subscription ID is invalid.");
        }

        SLogger.dbg(TAG, slotId, "Creating network request for subscription ID: " + subscriptionId);
        // The TelephonyNetworkSpecifier restricts matching networks to this subscription.
        builder.setNetworkSpecifier(
                new TelephonyNetworkSpecifier.Builder()
                        .setSubscriptionId(subscriptionId)
                        .build()
        );
    }
}
