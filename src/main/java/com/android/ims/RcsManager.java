package com.android.ims;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.SparseArray;

import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.uce.IUceProxyService;

/**
 * The platform's RCS manager of a slot (android-all 15 no longer has it). Its presence interface
 * was the platform's presence service, a client of the UCE service, up before any app asked for
 * it; here it is served by this package's UCE service, which the manager binds when it is made,
 * and the platform (the host) makes the manager of the SIM's slot as it comes up. Until that
 * service is up, asking for the presence interface throws RcsException, as the platform did.
 */
public class RcsManager {
    private static final String TAG = "[UCE#]";
    private static final String UCE_SERVICE_ACTION = "com.bravelin.rcsservice.uce.ShannonUceService";
    public static final SparseArray<RcsManager> sMe = new SparseArray<>();

    private final int mSlotId;
    private RcsPresence mPresence;

    private RcsManager(Context context, int slotId) {
        mSlotId = slotId;
        Intent intent = new Intent(UCE_SERVICE_ACTION).setPackage(context.getPackageName());
        context.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                if (binder == null) {
                    return;
                }
                try {
                    mPresence = new RcsPresence(context, slotId, IUceProxyService.Stub.asInterface(binder));
                } catch (RemoteException e) {
                    SLogger.err(TAG, slotId, "RcsManager, presence service not created", e);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mPresence = null;
            }
        }, Context.BIND_AUTO_CREATE);
    }

    public static synchronized RcsManager getInstance(Context context, int slotId) {
        if (sMe.indexOfKey(slotId) < 0) {
            sMe.put(slotId, new RcsManager(context, slotId));
        }
        return sMe.get(slotId);
    }

    public RcsPresence getRcsPresenceInterface() throws RcsException {
        if (mPresence == null) {
            throw new RcsException("The RCS presence service is not up on slot " + mSlotId);
        }
        return mPresence;
    }
}
