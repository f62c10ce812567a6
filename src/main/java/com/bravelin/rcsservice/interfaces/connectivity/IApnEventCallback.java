/*
 * Declares callbacks for a network becoming available, lost or unavailable.
 */
package com.bravelin.rcsservice.interfaces.connectivity;

import android.net.Network;

public interface IApnEventCallback {

  void onAvailable(Network network);

  void onLost(Network network);

  void onUnavailable();
}
