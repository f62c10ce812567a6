/*
 * Callback pair telling listeners that registration was gained or lost.
 */
package com.bravelin.rcsservice.interfaces.registration;

public interface IRegistrationStateListener {
    void onRegistered();

    void onDeregistered();
}
