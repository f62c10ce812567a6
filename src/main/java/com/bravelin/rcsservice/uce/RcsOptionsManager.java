/*
 * Keeps one options proxy service per SIM slot in a static map and offers static helpers for that
 * slot's options work. getRcsOptionsInterface returns the slot's entry and creates an
 * OptionsServiceBinder on first use, while the constructor lets a caller install its own impl. The
 * other two helpers read the options connection id from the slot's connection manager and the
 * default discovery value from the slot's RCS profile.
 */
package com.bravelin.rcsservice.uce;

import android.content.Context;
import android.util.SparseArray;

import com.bravelin.rcsservice.interfaces.database.ICapabilityTable;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.interfaces.uce.IOptionsConnection;
import com.bravelin.rcsservice.interfaces.uce.IUceConnectionManager;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;

public class RcsOptionsManager {

    private static final String TAG = "[UCE#]";

    /**
     * Keyed by slot id. getRcsOptionsInterface reads and fills it under the class lock, and the
     * constructor overwrites entries.
     */
    public static final SparseArray<IOptionsProxyService> sMe = new SparseArray();

    /**
     * The impl registered last for a slot is the one in use: each bind of the UCE service makes a
     * new one, whose connection and listeners replace the earlier ones.
     */
    public RcsOptionsManager(int slotId, IOptionsProxyService impl) {
        sMe.put(slotId, impl);
    }

    public static synchronized IOptionsProxyService getRcsOptionsInterface(Context context, int slotId,
            ICapabilityTable capabilityTable) {
        if (sMe.indexOfKey(slotId) < 0) {
            SLogger.err(TAG, slotId, "RcsOptionsManager instance does NOT exist. Create new"
                    + " one.");
            sMe.put(slotId, new OptionsServiceBinder(context, slotId, capabilityTable));
        }
        return sMe.get(slotId);
    }

    public static int getOptionsHandle(Context context, int slotId) {
        SLogger.dbg(TAG, slotId, "getOptionsHandle");
        IUceConnectionManager uceConnectionManager = IUceConnectionManager.getsInstance(context,
                slotId);
        // The slot's manager keeps one options connection, the one created last.
        return ((IOptionsConnection) uceConnectionManager.getOptionsConnections().get(0)).getId();
    }

    public static int getCapabilityDiscoveryType(Context context, int slotId) {
        // Returned unchanged when the profile throws RcsProfileIllegalStateException, so callers
        // get 1 until the profile is ready; other exceptions propagate.
        int discoveryType = 1;
        try {
            discoveryType = IRcsProfileManager.getInstance(context, slotId).getProfile()
                    .getUserCapabilityServiceRule().getDefaultDiscValue();
        } catch (RcsProfileIllegalStateException e) {
            SLogger.dbg(TAG, slotId, "RcsProfile is not ready");
        }
        return discoveryType;
    }
}
