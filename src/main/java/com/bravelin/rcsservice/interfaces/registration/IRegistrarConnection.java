/*
 * Declares the per-slot holder of registrar-side data: the current RegistrationInfo and its
 * associated URIs, APN type, radio technology, roaming and VoPS flags, and a capability set, plus
 * a reset. The factory, named get here, creates a RegistrarConnection per slot on first use.
 */
package com.bravelin.rcsservice.interfaces.registration;

import android.telephony.ims.stub.ImsRegistrationImplBase;
import android.util.SparseArray;

import com.bravelin.rcsservice.datamodels.types.registration.RegistrationInfo;
import com.bravelin.rcsservice.registration.RegistrarConnection;

import java.util.List;

public interface IRegistrarConnection {
    SparseArray<IRegistrarConnection> sMe = new SparseArray<>();

    /**
     * Unlike the other factories, the slot id serves only as the registry key. RegistrarConnection
     * is built with neither the slot id nor a Context, under the registry lock.
     */
    static IRegistrarConnection get(int slotId) {
        synchronized (sMe) {
            if (sMe.indexOfKey(slotId) < 0) {
                sMe.put(slotId, new RegistrarConnection());
            }
            return sMe.get(slotId);
        }
    }

    ImsRegistrationImplBase getRegistrationImplBase();

    void addImsRegistrationListener(ImsRegistrationImplBase base);

    void updateRegistrationInfo(RegistrationInfo info);

    RegistrationInfo getInfo();

    List getAssociatedUris();

    void setApnType(int apnType);

    int getApnType();

    int getRadioTech();

    void setRadioTech(int rat);

    long getCapabilities();

    /**
     * Capabilities are added and removed one int at a time, but read and tested as a long through
     * getCapabilities and isCapable.
     */
    void addCapabilities(int capability);

    void removeCapabilities(int capability);

    boolean isCapable(long capabilities);

    boolean isRoaming();

    void setIsRoaming(boolean roaming);

    boolean isVoiceOverPSAvailable();

    void setVoiceOverPSAvailable(boolean voiceOverPSAvailable);

    boolean isRegistrationInfoExist();

    long getSipDelegateCapability();
    void reset();
}
