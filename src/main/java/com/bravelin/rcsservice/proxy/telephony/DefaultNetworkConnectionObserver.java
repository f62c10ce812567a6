/*
 * Keeps at most one default-network callback per phone id registered with ConnectivityManager,
 * tracked in a map keyed by phone id. start registers a new callback and records it, and stop
 * unregisters and removes it. refresh replaces an existing callback by calling stop and then
 * start. All three run under one lock, so a check on the map and the change that follows it happen
 * as one step. Errors are logged at debug level and swallowed, so callers get no signal of
 * failure.
 */
package com.bravelin.rcsservice.proxy.telephony;

import android.content.Context;
import android.net.ConnectivityManager;

import com.bravelin.rcsservice.log.SLogger;

import java.util.Hashtable;
import java.util.StringJoiner;

/**
 * The {@link DefaultNetworkConnectionObserver} observes default network connection for
 * a given phone id, using {@link ConnectivityManager}.
 */
public class DefaultNetworkConnectionObserver {

    private static final String TAG = "[PROX][TELE]";
    /**
     * Only this exact value is treated as an invalid phone id; other negative ids pass
     * checkArgument.
     */
    private static final int INVALID_INDEX_VALUE = -1;
    private static final DefaultNetworkConnectionObserver sInstance =
            new DefaultNetworkConnectionObserver();
    /**
     * Guards each check-then-modify sequence on the map, which the Hashtable's per-call locking
     * alone does not cover as a pair.
     */
    private final Object mSync = new Object();
    private final Hashtable<Integer, DefaultNetworkCallback> mDefaultNetworkCallbacks
            = new Hashtable<>();

    public static DefaultNetworkConnectionObserver getInstance() {
        return sInstance;
    }

//==================================================================================================
// Public APIs
//==================================================================================================


    /**
     * Starts to observe default network connection.
     *
     * @param context Context to retrieve system service.
     * @param phoneId phoneId of {@link DefaultNetworkCallback}.
     */
    public void start(final Context context, final int phoneId) {
        SLogger.dbg(TAG, phoneId, "starting to observe...");
        synchronized (mSync) {
            try {
                checkArgument(context, phoneId);
                // A second start for the same phone id is refused, and the existing callback stays
                // registered.
                if (mDefaultNetworkCallbacks.containsKey(phoneId)) {
                    throw new IllegalStateException(
                            "Callback for phoneId[" + phoneId + "] is already registered");
                }
                DefaultNetworkCallback callback = new DefaultNetworkCallback(phoneId);
                // Registration happens before the map is updated, so a failed registration leaves
                // no entry behind.
                getConnectivityManager(context).registerDefaultNetworkCallback(callback);
                mDefaultNetworkCallbacks.put(phoneId, callback);
            } catch (Exception e) {
                SLogger.dbg(TAG, phoneId, e.getMessage());
            }
        }
    }

    /**
     * Stops to observe default network connection.
     *
     * @param context Context to retrieve system service.
     * @param phoneId phoneId of {@link DefaultNetworkCallback}.
     */
    public void stop(final Context context, final int phoneId) {
        SLogger.dbg(TAG, phoneId, "stopping observing...");
        synchronized (mSync) {
            try {
                checkArgument(context, phoneId);
                if (!mDefaultNetworkCallbacks.containsKey(phoneId)) {
                    throw new IllegalStateException(
                            "There is no callback for phoneId[" + phoneId + "]");
                }
                // The ConnectivityManager is fetched before the entry is removed, so a missing
                // service leaves the entry in the map. Once removed, the entry is gone even if
                // unregistering throws.
                getConnectivityManager(context).unregisterNetworkCallback(
                        mDefaultNetworkCallbacks.remove(phoneId));
            } catch (Exception e) {
                SLogger.dbg(TAG, phoneId, e.getMessage());
            }
        }
    }

    /**
     * Refreshes to observe default network connection.
     *
     * @param context Context to retrieve system service.
     * @param phoneId phoneId of {@link DefaultNetworkCallback}.
     */
    public void refresh(final Context context, final int phoneId) {
        SLogger.dbg(TAG, phoneId, "refreshing observing...");
        synchronized (mSync) {
            try {
                checkArgument(context, phoneId);

                DefaultNetworkCallback callback = mDefaultNetworkCallbacks.get(phoneId);
                if (callback == null) {
                    throw new IllegalStateException(
                            "callback is null for phoneId[" + phoneId + "]");
                }

                // These nested calls take mSync again, which Java monitors allow on the same
                // thread. stop and start catch and log their own errors, so a failure in either
                // does not reach the handler below.
                stop(context, phoneId);
                start(context, phoneId);
            } catch (Exception e) {
                SLogger.dbg(TAG, phoneId, e.getMessage());
            }
        }
    }

//==================================================================================================
// Private implementations
//==================================================================================================

    private void checkArgument(Context context, int phoneId) throws IllegalArgumentException {
        // Both problems are reported together: a null context with phone id -1 gives "context is
        // null,invalid phoneId[-1]".
        if (context == null || phoneId == INVALID_INDEX_VALUE) {
            StringJoiner sj = new StringJoiner(",");
            if (context == null) {
                sj.add("context is null");
            }
            if (phoneId == INVALID_INDEX_VALUE) {
                sj.add("invalid phoneId[" + phoneId + "]");
            }
            throw new IllegalArgumentException(sj.toString());
        }
    }

    /**
     * Throws rather than returning null, so each public method fails inside its own try and logs
     * the message.
     */
    private ConnectivityManager getConnectivityManager(Context context)
            throws IllegalStateException {
        ConnectivityManager cm =
                context.getSystemService(ConnectivityManager.class);
        if (cm == null) {
            throw new IllegalStateException("ConnectivityManager is null");
        }
        return cm;
    }
}
