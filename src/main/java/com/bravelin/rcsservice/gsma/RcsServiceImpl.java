/*
 * Implements the top-level RCS service Binder for one slot: it reports connection and registration
 * state, hands out the slot's common configuration and relays registration events to client
 * listeners. The constructor subscribes shannonRegistrationListener to the slot's registration.
 * When that listener fires, each stored binder is turned back into an
 * IRcsServiceRegistrationListener and called in turn. Clients add and remove themselves through
 * addEventListener and removeEventListener, which store and drop their binders.
 */
package com.bravelin.rcsservice.gsma;

import android.content.Context;
import android.os.IBinder;

import com.garvivan.services.rcs.ICommonServiceConfiguration;
import com.garvivan.services.rcs.IRcsService;
import com.garvivan.services.rcs.IRcsServiceRegistrationListener;
import com.bravelin.rcsservice.interfaces.registration.IRcsRegistration;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.proxy.IRcsRegistrationResultListener;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;

public class RcsServiceImpl extends IRcsService.Stub {

    private static final String TAG = "[GSMA]";
    private final Context mContext;
    final int mSlotId;

    // Holds each listener's binder: a client in another process brings a new proxy of the same
    // binder with every call, so only the binder identifies its listener.
    CopyOnWriteArraySet gsmaRegistrationListenerSet = new CopyOnWriteArraySet();

    /**
     * Bridges registration results into client callbacks. A RemoteException from one client is
     * printed and the loop goes on to the rest, and that client's binder stays in the set.
     */
    IRcsRegistrationResultListener shannonRegistrationListener = new IRcsRegistrationResultListener() {
        @Override
        public void onServiceRegistered() {
            SLogger.dbg(TAG, mSlotId, "onServiceRegistered");
            if (gsmaRegistrationListenerSet != null) {
                // CopyOnWriteArraySet iterates over a snapshot, so a listener added or removed
                // during this loop does not disturb it.
                Iterator listeners = gsmaRegistrationListenerSet.iterator();
                while (listeners.hasNext()) {
                    IRcsServiceRegistrationListener listener = IRcsServiceRegistrationListener.Stub.asInterface((IBinder) listeners.next());
                    if (listener != null) {
                        try {
                            listener.onServiceRegistered();
                        } catch (android.os.RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        @Override
        public void onServiceUnregistered() {
            SLogger.dbg(TAG, mSlotId, "onServiceUnregistered");
            if (gsmaRegistrationListenerSet != null) {
                Iterator listeners = gsmaRegistrationListenerSet.iterator();
                while (listeners.hasNext()) {
                    IRcsServiceRegistrationListener listener = IRcsServiceRegistrationListener.Stub.asInterface((IBinder) listeners.next());
                    if (listener != null) {
                        try {
                            // Clients always receive UNSPECIFIED (0) as the reason, whatever
                            // caused the unregistration.
                            listener.onServiceUnregistered(RcsServiceRegistration.ReasonCode.UNSPECIFIED.getValue());
                        } catch (android.os.RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    };


    public RcsServiceImpl(Context context, int slotId) {
        mContext = context;
        mSlotId = slotId;

        SLogger.dbg(TAG, mSlotId, "RcsServiceImpl");
        // If subscribing throws, the exception is only printed, and the instance is built without
        // any registration events to relay.
        try {
            IRcsRegistration registration = IRcsRegistration.getInstance(context, slotId);
            registration.addRegistrationResultListener(shannonRegistrationListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean isServiceConnected() {
        SLogger.info(TAG, mSlotId, "isServiceConnected: " + true);
        // Always true, whatever the registration state.
        return true;
    }


    @Override
    public boolean isServiceRegistered() {
        IRcsRegistration registration = IRcsRegistration.getInstance(mContext, mSlotId);
        boolean registered = registration.isRegistered();
        SLogger.info(TAG, mSlotId, "isServiceRegistered: " + registered);
        return registered;
    }


    @Override
    public ICommonServiceConfiguration getCommonConfig() {
        SLogger.info(TAG, mSlotId, "getCommonConfig");
        // Returns the shared per-slot instance, so every caller for a slot gets the same object.
        return CommonServiceConfigurationImpl.getInstance(mContext, mSlotId);
    }

    @Override
    public void addEventListener(IRcsServiceRegistrationListener listener) {
        SLogger.info(TAG, mSlotId, "addEventListener");
        if (gsmaRegistrationListenerSet != null && listener != null) {
            // Storing asBinder lets removeEventListener match the same client later, and the set
            // ignores a repeated add of the same binder.
            gsmaRegistrationListenerSet.add(listener.asBinder());
        }
    }

    @Override
    public void removeEventListener(IRcsServiceRegistrationListener listener) {
        SLogger.dbg(TAG, mSlotId, "removeEventListener");
        if (gsmaRegistrationListenerSet != null && listener != null) {
            gsmaRegistrationListenerSet.remove(listener.asBinder());
        }
    }

    @Override
    public int getServiceVersion() {
        SLogger.dbg(TAG, mSlotId, "getServiceVersion: 2");
        // Fixed at 2, the highest version accepted by the compatibility check in
        // GsmaServiceIntentReceiver.
        return 2;
    }

    @Override
    public int getServiceRegistrationReasonCode() {
        SLogger.dbg(TAG, mSlotId, "getServiceRegistrationReasonCode: " + RcsServiceRegistration.ReasonCode.UNSPECIFIED.getValue());
        // Always UNSPECIFIED (0), the same code sent by onServiceUnregistered.
        return RcsServiceRegistration.ReasonCode.UNSPECIFIED.getValue();
    }

}
