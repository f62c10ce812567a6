/*
 * Callbacks a listener implements to receive SIM, user-equipment, SMS and call events as
 * TelephonyEvent objects.
 */
package com.bravelin.rcsservice.util.telephony;

public interface ITelephonyProxy {
    void onSimEvent(TelephonyEvent event);

    void onUserEquipmentEvent(TelephonyEvent event);

    void onSmsEvent(TelephonyEvent event);

    void onCallEvent(TelephonyEvent event);
}
