/*
 * Sets up the OPTIONS connection for one SIM slot. startOptionsService asks the slot's UCE
 * connection manager for a connection handle and keeps it. It then registers a listener under that
 * handle with the OPTIONS proxy service built over the slot's capability table. getOptsHandle
 * returns whatever handle the last start stored, so it is meant to be called after
 * startOptionsService.
 */
package com.bravelin.rcsservice.registration;

import android.content.Context;
import android.os.RemoteException;

import com.bravelin.rcsservice.interfaces.database.ICapabilityTable;
import com.bravelin.rcsservice.interfaces.registration.IOptionsServiceInitializer;
import com.bravelin.rcsservice.interfaces.uce.IUceConnectionManager;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.uce.IOptionsProxyService;
import com.bravelin.rcsservice.uce.RcsOptionsManager;
import com.bravelin.rcsservice.uce.TimeConverter;

public class OptionsServiceInitializer implements IOptionsServiceInitializer {
    private static final String TAG = "[SHAN]";
    private final Context mContext;
    private final int mSlotId;
    // Options handle
    private int mOptsHandle;

    public OptionsServiceInitializer(Context context, int slotId) {
        mContext = context;
        mSlotId = slotId;
    }

    /**
     * Returns 0, the int default, if startOptionsService has not run yet.
     */
    @Override
    public int getOptsHandle() {
        SLogger.dbg(TAG, mSlotId, "getOptsHandle: " + mOptsHandle);
        return mOptsHandle;
    }

    @Override
    public void startOptionsService() {
        // Creates the OPTIONS connection and registers a listener for it
        IUceConnectionManager uceManager = IUceConnectionManager.getsInstance(mContext, mSlotId);

        mOptsHandle = uceManager.createOptionsConnection();

        SLogger.dbg(TAG, mSlotId, "startOptionsService: mOptsHandle " + mOptsHandle);

        ICapabilityTable capTable = ICapabilityTable.getInstance(mContext, mSlotId);

        IOptionsProxyService service = RcsOptionsManager.getRcsOptionsInterface(mContext, mSlotId, capTable);

        // A RemoteException from addListener is printed and swallowed, so the handle stays stored
        // and the caller gets no sign that the listener was not added.
        try {
            service.addListener(mOptsHandle, null, TimeConverter.getLongKey());
        } catch (RemoteException e) {
            //TODO: Need to handle this exception
            e.printStackTrace();
        }
    }
}
