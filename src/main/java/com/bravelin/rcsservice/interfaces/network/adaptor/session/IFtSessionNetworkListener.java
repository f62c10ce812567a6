/*
 * Listener type for file transfer sessions; it declares no methods.
 */
package com.bravelin.rcsservice.interfaces.network.adaptor.session;

public interface IFtSessionNetworkListener {
}
