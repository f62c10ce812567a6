/*
 * Declares network requests and callback registration keyed by callback, plus a per-subscription
 * registry of instances.
 */
package com.bravelin.rcsservice.interfaces.connectivity;

import android.content.Context;
import android.net.Network;
import android.util.SparseArray;

import com.bravelin.rcsservice.connectivity.ApnManager;

public interface IApnManager {
  int NETWORK_REQUEST_TIMEOUT_MILLIS = 60000;

  static SparseArray<IApnManager> sMe = new SparseArray<>();

  void registerNetworkCallback(Integer apnType, IApnEventCallback callback);

  void requestNetwork(String apnName, IApnEventCallback callback);

  Network getNetwork(IApnEventCallback callback);

  void releaseRequest(IApnEventCallback callback);

  void setNetworkRequestTimeoutMillis(int networkRequestTimeoutMillis);

  int getNetworkRequestTimeoutMillis();

  /**
   * Creates an ApnManager for a subId on the first call and returns the cached one afterwards;
   * locking the shared map keeps concurrent first calls from building two.
   */
  static IApnManager getInstance(Context context, int subId) {
    synchronized (sMe) {
      if (sMe.indexOfKey(subId) < 0) {
        sMe.put(subId, new ApnManager(context, subId));
      }
      return sMe.get(subId);
    }
  }
}
