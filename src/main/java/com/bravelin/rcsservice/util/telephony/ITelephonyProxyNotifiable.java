/*
 * Entry points that report SIM, user-equipment, SMS and call changes as TelephonyEventAction
 * values, one method per event kind.
 */
package com.bravelin.rcsservice.util.telephony;

public interface ITelephonyProxyNotifiable {
    void notifySimEvent(TelephonyEventAction action);

    void notifyUserEquipmentEvent(TelephonyEventAction action);

    void notifySmsEvent(TelephonyEventAction action);

    void notifyCallEvent(TelephonyEventAction action);
}
