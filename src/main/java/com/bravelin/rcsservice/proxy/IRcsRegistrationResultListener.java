/*
 * Callback contract notifying a listener when service registration succeeds or ends.
 */
package com.bravelin.rcsservice.proxy;

public interface IRcsRegistrationResultListener {
    void onServiceRegistered();
    void onServiceUnregistered();
}
