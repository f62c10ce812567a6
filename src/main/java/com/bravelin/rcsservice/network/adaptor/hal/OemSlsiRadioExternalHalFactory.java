package com.bravelin.rcsservice.network.adaptor.hal;

import android.content.Context;

import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.network.adaptor.OemRil;
import com.bravelin.rcsservice.network.adaptor.hal.hidl.OemSlsiRadioExternalIndHidl;
import com.bravelin.rcsservice.network.adaptor.hal.hidl.OemSlsiRadioExternalProxyHidl;
import com.bravelin.rcsservice.network.adaptor.hal.hidl.OemSlsiRadioExternalResHidl;

import java.lang.reflect.InvocationTargetException;

/**
 * Picks the AIDL or HIDL implementation of each radio-external HAL role at runtime and builds it
 * by reflection.
 */
public class OemSlsiRadioExternalHalFactory {

    protected static final String TAG = "[NETW]";

    /**
     * Returns null when the chosen class has no public (Context, int) constructor or its
     * constructor throws, so callers must check for null.
     */
    public static OemSlsiRadioExternalProxyBase getHalProxy(Context context, int slotId) {
        Class<?> halProxyImpl = null;

        // Check available AIDL implementation
        try {
            // Loading by name means the AIDL class needs no compile-time reference. When it is
            // absent, the exception leaves the variable null and HIDL is used.
            halProxyImpl = Class.forName(
                "com.bravelin.rcsservice.network.adaptor.hal.aidl.OemSlsiRadioExternalProxyAidl");
        } catch (ClassNotFoundException e) {
            // Do nothing
        }

        // If AIDL is not available, then fall back to HIDL
        if (halProxyImpl == null) {
            halProxyImpl = OemSlsiRadioExternalProxyHidl.class;
        }

        // If there's no available Proxy implementation, then return null
        if (halProxyImpl == null) {
            SLogger.err(TAG, slotId, "Can not find available OemSlsiRadioExternalProxyBase");
            return null;
        }

        SLogger.err(TAG, slotId,
            "OemSlsiRadioExternalProxyBase found: " + halProxyImpl.getSimpleName());

        // Create proper implementation instance
        OemSlsiRadioExternalProxyBase instance = null;
        try {
            // Once the AIDL class is found, a failure here does not retry with HIDL; any
            // constructor error yields null.
            instance = (OemSlsiRadioExternalProxyBase) halProxyImpl
                    .getConstructor(Context.class, int.class)
                    .newInstance(context, slotId);
        } catch (IllegalAccessException | InstantiationException | InvocationTargetException
            | NoSuchMethodException e) {
            // InvocationTargetException wraps an exception thrown inside the constructor, and its
            // own message may be null, so the throwable is logged to keep the cause.
            SLogger.err(TAG, slotId, e.getMessage(), e);
        }

        return instance;
    }

    /**
     * Uses the same AIDL-first lookup as getHalProxy. The implementation needs a public (int,
     * IOemSlsiRadioExternalIndListener) constructor.
     */
    public static OemSlsiRadioExternalIndBase getHalInd(int slotId,
            IOemSlsiRadioExternalIndListener listener) {
        Class<?> halIndImpl = null;

        // Check available AIDL implementation
        try {
            halIndImpl = Class.forName(
                "com.bravelin.rcsservice.network.adaptor.hal.aidl.OemSlsiRadioExternalIndAidl");
        } catch (ClassNotFoundException e) {
            // Do nothing
        }

        // If AIDL is not available, then fall back to HIDL
        if (halIndImpl == null) {
            halIndImpl = OemSlsiRadioExternalIndHidl.class;
        }

        // if there's no available Ind implementation, then return null
        if (halIndImpl == null) {
            SLogger.err(TAG, slotId, "Can not find available OemSlsiRadioExternalIndBase");
            return null;
        }

        SLogger.err(TAG, slotId,
            "OemSlsiRadioExternalIndBase found: " + halIndImpl.getSimpleName());

        // Create proper implementation instance
        OemSlsiRadioExternalIndBase instance = null;
        try {
            instance = (OemSlsiRadioExternalIndBase) halIndImpl
                    .getConstructor(int.class, IOemSlsiRadioExternalIndListener.class)
                    .newInstance(slotId, listener);
        } catch (IllegalAccessException | InstantiationException | InvocationTargetException
            | NoSuchMethodException e) {
            SLogger.err(TAG, slotId, e.getMessage(), e);
        }

        return instance;
    }

    /**
     * Uses the same lookup, and the implementation needs a public (OemRil) constructor. No
     * slotId is available here, so logs use -1.
     */
    public static OemSlsiRadioExternalResBase getHalRes(OemRil oemRil) {
        Class<?> halResImpl = null;

        // Check available AIDL implementation
        try {
            halResImpl = Class.forName(
                "com.bravelin.rcsservice.network.adaptor.hal.aidl.OemSlsiRadioExternalResAidl");
        } catch (ClassNotFoundException e) {
            // Do nothing
        }

        // If AIDL is not available, then fall back to HIDL
        if (halResImpl == null) {
            halResImpl = OemSlsiRadioExternalResHidl.class;
        }

        // if there's no available Res implementation, then return null
        if (halResImpl == null) {
            SLogger.err(TAG, -1, "Can not find available OemSlsiRadioExternalResBase");
            return null;
        }

        SLogger.err(TAG, -1, "OemSlsiRadioExternalResBase found: " + halResImpl.getSimpleName());

        OemSlsiRadioExternalResBase instance = null;
        try {
            instance = (OemSlsiRadioExternalResBase) halResImpl
                    .getConstructor(OemRil.class)
                    .newInstance(oemRil);
        } catch (IllegalAccessException | InstantiationException | InvocationTargetException
            | NoSuchMethodException e) {
            SLogger.err(TAG, -1, e.getMessage(), e);
        }

        return instance;
    }
}
