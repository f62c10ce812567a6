/*
 * Holds the listeners that capability results are delivered to, one instance per SIM slot, created
 * on first request and cached in a static SparseArray. A listener registered with a contact joins
 * that contact's RemoteCallbackList under mSync; a listener registered with a null contact becomes
 * the single catch-all mListener. When results arrive, onCapabilitiesReceived gives them only to
 * the catch-all if one is set, and otherwise broadcasts them to the contact's list.
 */
package com.bravelin.rcsservice.gsma.capability;

import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.SparseArray;

import com.garvivan.services.rcs.capability.ICapabilitiesListener;
import com.garvivan.services.rcs.contact.ContactId;
import com.bravelin.rcsservice.log.SLogger;

import java.util.HashMap;

/**
 * This class stores listeners for capability requests.
 * The result of a request will notify all the listeners in this class.
 */
public class GsmaCapabilityListenerHandler {

    private static final String TAG = "[GSMA][CAPA]";

    /**
     * Maps slot id to its handler; it is public and raw-typed, so getInstance casts on the way
     * out.
     */
    public static final SparseArray sMe;

    static {
        sMe = new SparseArray();
    }

    /**
     * The static synchronized method makes the check-then-put atomic, so two threads cannot create
     * two handlers for the same slot.
     */
    public static synchronized GsmaCapabilityListenerHandler getInstance(int slotId) {
        if(sMe.indexOfKey(slotId) < 0) {
            sMe.put(slotId, new GsmaCapabilityListenerHandler(slotId));
        }
        return (GsmaCapabilityListenerHandler) sMe.get(slotId);
    }

    private final Object mSync;
    /**
     * Contact string to RemoteCallbackList; entries are only ever added, so a list stays in the
     * map after its last listener is unregistered.
     */
    private final HashMap mContactCapabilitiesListeners;
    /**
     * Not guarded by mSync; a null-contact add replaces it and a null-contact remove clears it.
     */
    private ICapabilitiesListener mListener;
    private final int mSlotId;

    private GsmaCapabilityListenerHandler(int slotId){
        mSync = new Object();
        mContactCapabilitiesListeners = new HashMap();
        mListener = null;
        mSlotId = slotId;
        SLogger.dbg(TAG, slotId, "Constructor");
    }


    void addCapabilitiesListener(String contact, ICapabilitiesListener listener) {
        SLogger.dbg(TAG, mSlotId, "addCapabilitiesListener");
        // A null listener is dropped before any state changes.
        if (listener == null) {
            SLogger.err(TAG, mSlotId, "listener is null");
            return;
        }
        if(contact != null) {
            synchronized (mSync) {
                RemoteCallbackList<ICapabilitiesListener> contactListeners = (RemoteCallbackList)mContactCapabilitiesListeners.get(contact);
                if (contactListeners == null) {
                    SLogger.dbg(TAG, mSlotId, "addCapabilitiesListener, addCapabilityListener is null");
                    contactListeners = new RemoteCallbackList();
                    mContactCapabilitiesListeners.put(contact, contactListeners);
                }
                contactListeners.register(listener);
            }
        }else {
            SLogger.dbg(TAG, mSlotId, "addCapabilitiesListener, contact is null");
            // Any earlier catch-all listener is overwritten without notice.
            mListener = listener;
        }
    }

    void removeCapabilitiesListener(String contact, ICapabilitiesListener listener) {
        SLogger.dbg(TAG, mSlotId, "removeCapabilitiesListener");

        if(contact != null) {
            synchronized (mSync) {
                RemoteCallbackList<ICapabilitiesListener> contactListeners = (RemoteCallbackList)mContactCapabilitiesListeners.get(contact);
                if (contactListeners != null) {
                    SLogger.dbg(TAG, mSlotId, "removeCapabilitiesListener, unregister removeCapabilityListener");
                    contactListeners.unregister(listener);
                }
            }
        } else {
            SLogger.dbg(TAG, mSlotId, "removeCapabilitiesListener, contact is null");
            // This clears the catch-all whichever listener was passed, even one that was never
            // registered.
            mListener = null;
        }
    }

    public void onCapabilitiesReceived(String contact, Capabilities capabilities) {
        RemoteCallbackList<ICapabilitiesListener> contactListeners;
        SLogger.dbg(TAG, mSlotId,"onCapabilityReceived  contact: "+contact);
        if(capabilities == null){
            SLogger.dbg(TAG, mSlotId,"onCapabilityReceived, capabilities is null: "+contact+"");
            return;
        }

        // Reading the field once into a local keeps the null check and the call on the same object
        // if another thread resets it. While a catch-all is set, per-contact listeners receive
        // nothing.
        ICapabilitiesListener listener = mListener;
        if (listener != null) {
            try {
                SLogger.dbg(TAG, mSlotId,"onCapabilityReceived, Triggering callback for capabilities: "+contact+"");
                listener.onCapabilitiesReceived(new ContactId(contact), capabilities);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            synchronized (mSync) {
                if (mContactCapabilitiesListeners.get(contact) == null) {
                    SLogger.dbg(TAG, mSlotId, "onCapabilityReceived, No listener attached for contact: "+contact+"");

                } else {
                    SLogger.dbg(TAG, mSlotId, "onCapabilityReceived, for list listener contact: "+contact+"");
                    contactListeners = (RemoteCallbackList<ICapabilitiesListener>) mContactCapabilitiesListeners.get(contact);
                    // beginBroadcast snapshots the registered callbacks and returns their count.
                    // It is held under mSync because a second beginBroadcast on the same list
                    // before finishBroadcast throws.
                    int N = contactListeners.beginBroadcast();
                    for (int i = 0; i < N; i++) {
                        try {
                            SLogger.dbg(TAG, mSlotId, "onCapabilityReceived, contact: "+contact+"");
                            contactListeners = (RemoteCallbackList<ICapabilitiesListener>) mContactCapabilitiesListeners.get(contact);
                            contactListeners.getBroadcastItem(i).onCapabilitiesReceived(new ContactId(contact), capabilities);
                        } catch (Exception e) {
                            SLogger.err(TAG, mSlotId,"onCapabilityReceived, Can't notify listener", e);
                        }
                    }
                    contactListeners = (RemoteCallbackList<ICapabilitiesListener>) mContactCapabilitiesListeners.get(contact);
                    // This must pair with beginBroadcast, or the next broadcast on this list
                    // fails.
                    contactListeners.finishBroadcast();
                }
            }
        }

    }
}
