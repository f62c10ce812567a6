/*
 * Consumer side of the telephony proxy: add or remove ITelephonyProxy listeners, fetch a slot's
 * subscription profile, and convert between phone ids and subscription ids.
 */
package com.bravelin.rcsservice.util.telephony;

public interface ITelephonyProxyReceivable {
    void addListener(ITelephonyProxy listener);
    void addPrivilegedListener(ITelephonyProxy listener);
    void removeListener(ITelephonyProxy listener);
    /**
     * CountryCode.getCountryCode treats a null result as no profile for the slot.
     */
    TelephonyInfo getTelephonySubscriptionProfile(int phoneId);
    int getSubIdFromPhoneId(int simSlotIndex);
    int getPhoneIdFromSubId(int subId);
    boolean getDefaultConnectivityState(int subId);
}
