/*
 * Declares the per-slot RCS registration facade. It covers registration state and a long
 * capability value, listeners for state changes and registration results, the
 * IRcsRegistrationListener set through open or setListener, and APN and RAT tracking. It also
 * covers virtual IPv4/IPv6 addresses, the SIP transport and an IBinder. The static factory creates
 * one RcsRegistrationImpl per slot on first use.
 */
package com.bravelin.rcsservice.interfaces.registration;

import android.content.Context;
import android.os.IBinder;
import android.util.SparseArray;

import com.bravelin.imsservice.internal.IRcsRegistrationListener;
import com.bravelin.rcsservice.connection.ApnInfo;
import com.bravelin.rcsservice.datamodels.types.registration.RegistrationInfo;
import com.bravelin.rcsservice.datamodels.types.registration.RegistrationState;
import com.bravelin.rcsservice.datamodels.types.settings.UserPreferredMode;
import com.bravelin.rcsservice.proxy.IRcsRegistrationResultListener;
import com.bravelin.rcsservice.registration.RcsRegistrationImpl;
import com.bravelin.rcsservice.sipdelegate.SipTransportImpl;
import com.bravelin.rcsservice.uce.UceEngineType;

public interface IRcsRegistration {
    SparseArray<IRcsRegistration> sMe = new SparseArray<>();

    /**
     * The check and the insert run under the registry lock, so concurrent first callers for a slot
     * receive the same RcsRegistrationImpl. Only the Context of the first call is passed to it.
     */
    static IRcsRegistration getInstance(Context context, int slotId) {
        synchronized (sMe) {
            if (sMe.indexOfKey(slotId) < 0) {
                sMe.put(slotId, new RcsRegistrationImpl(context, slotId));
            }
            return sMe.get(slotId);
        }
    }

    boolean isRegistered();

    /**
     * Capabilities are a long here and in updateCapability, unlike the int capabilities that
     * IRegistrarConnection adds and removes.
     */
    long calculateCapability();

    boolean isRcsSingleRegiEnabled();

    boolean getServiceStartedStatus();

    boolean getAvailable();

    RegistrationState getRegistrationState();

    void setRegistrationState(RegistrationState state);

    void setListener(IRcsRegistrationListener listener);

    void addRegistrationStateListener(IRegistrationStateListener listener);

    void removeRegistrationStateListener(IRegistrationStateListener listener);

    void open(IRcsRegistrationListener listener);

    void addRegistrationResultListener(IRcsRegistrationResultListener listener);

    void removeRegistrationResultListener(IRcsRegistrationResultListener listener);

    void updateCapability(long capabilities);

    SipTransportImpl getSipTransport();

    String getVirtualIpv6();

    String getVirtualIpv4();

    /**
     * Takes both addresses in one call, while getVirtualIpv4 and getVirtualIpv6 read them back
     * separately.
     */
    void syncVirtualAddresses(String virtualIpv4, String virtualIpv6);

    void notifyServiceApnDisabled();

    void notifyServiceApnEnabled(ApnInfo apnInfo);

    /**
     * Every status input, including the IMS-registered flag, is passed as an int rather than a
     * boolean.
     */
    void supportService(int vops, int emergencyServices, int ratInfo, int isIMSRegistered);

    void setRatInfo(int ratInfo);

    /**
     * Takes the previous and current registration state and RAT as four ints, and answers with a
     * single boolean.
     */
    boolean getActiveSessionStatus(int prevRegState, int currentRegState, int prevRat, int currentRat);

    void setActivationMode(boolean isToActivate);

    int getRatInfo();

    void setIsPendingProvisionedEvent(boolean isPendingProvisionedEvent);

    boolean isUceCarrierConfigEnabled();

    boolean isConnectivityPrepared();

    UceEngineType getUceEngineType();

    /**
     * Derives a value from an int RAT info, the same type that setRatInfo accepts and getRatInfo
     * returns; getRatTechnology takes the same input.
     */
    int getRatGeneration(int ratInfo);

    boolean isModeActivated(UserPreferredMode mode);

    int getSlotId();

    boolean getActivationModeChangeableStatus();

    void notifyRegistrationState(int result, RegistrationInfo registrationInfo);

    IRcsRegistrationListener getListener();

    int getRatTechnology(int ratInfo);

    int getApnType();

    IBinder getBinder();
}
