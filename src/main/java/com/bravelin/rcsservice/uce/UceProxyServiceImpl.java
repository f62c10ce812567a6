/*
 * Binder service for one SIM slot that hands out options and presence connections to remote
 * clients. The constructor builds one presence binder and one options binder for the slot. Each
 * create method first asks the slot's connection manager whether a connection already belongs to
 * the given listener handle. If one does, its id is returned; otherwise a new connection is made
 * and the listener is registered on the matching binder under the new id. The getters return those
 * same binders whatever subscription is asked for, and a boolean flag records start and stop
 * calls.
 */
package com.bravelin.rcsservice.uce;

import android.content.Context;
import android.os.RemoteException;

import com.bravelin.rcsservice.interfaces.database.ICapabilityTable;
import com.bravelin.rcsservice.interfaces.uce.IUceConnection;
import com.bravelin.rcsservice.interfaces.uce.IUceConnectionManager;
import com.bravelin.rcsservice.log.SLogger;

class UceProxyServiceImpl extends IUceProxyService.Stub {

    private static final String TAG = "[UCE#]";

    /**
     * Slot index passed to every log call and used to select the per-slot connection manager and
     * capability table.
     */
    private final int mSlotId;
    private final Context mContext;
    private final RcsOptionsManager mOptionsHelper;
    /**
     * Created once per instance and shared by both options create methods and both options
     * getters, so all clients of a slot register on this one binder.
     */
    private final IOptionsProxyService mOptionsProxyService;
    private final IPresenceProxyService mPresenceProxyService;


    /**
     * Set by startService and cleared by stopService; here it is only reported back by
     * isServiceStarted and does not gate any other method.
     */
    private boolean isServiceStarted = false;


    /**
     * Builds the parts in order: presence binder first, then the options binder backed by the
     * slot's capability table, then RcsOptionsManager, which takes the options binder and so must
     * come after it.
     */
    public UceProxyServiceImpl(Context context, int slotId) throws NoClassDefFoundError{

        mContext = context;
        mSlotId = slotId;
        mPresenceProxyService = new PresenceServiceBinder(context, slotId);
        mOptionsProxyService = new OptionsServiceBinder(context, slotId,  ICapabilityTable.getInstance(context, slotId));
        mOptionsHelper = new RcsOptionsManager(slotId, mOptionsProxyService);
    }

    /**
     * Reports a status to the listener before marking the service started; a RemoteException from
     * the listener is only printed and the flag is still set, so the call returns true either way.
     */
    @Override
    public boolean startService(IUceProxyListener listener) {
        SLogger.dbg(TAG, mSlotId, "startService");
        try {
            listener.setStatus(3);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        isServiceStarted = true;
        return true;
    }

    /**
     * Only clears the flag; the binders and any connections already handed out stay in place.
     */
    @Override
    public boolean stopService() {
        SLogger.dbg(TAG, mSlotId, "stopService");
        isServiceStarted = false;
        return false;
    }

    @Override
    public boolean isServiceStarted() {
        SLogger.dbg(TAG, mSlotId, "isServiceStarted");
        return isServiceStarted;
    }

    @Override
    public int createOptionsService(IOptionsProxyListener listener, long listenerHandler) {
        SLogger.dbg(TAG, mSlotId, "createOptionsService");
        // The listener handle is the key for reuse: a second call with the same handle gets the
        // same connection id back, and the listener passed in that call is not registered.
        IUceConnection conn = IUceConnectionManager.getsInstance(mContext, mSlotId).getConnectionListenerHandle(listenerHandler);

        if (conn == null) {
            int connectionId = IUceConnectionManager.getsInstance(mContext, mSlotId).createOptionsConnection();
            try {
                // If registration fails with a RemoteException the error is only printed, and the
                // freshly created connection id is still returned to the caller.
                mOptionsProxyService.addListener(connectionId, listener, listenerHandler);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return connectionId;
        } else {
            SLogger.dbg(TAG, mSlotId, "createOptionsService existing connection");
            return conn.getId();
        }
    }

    /**
     * Follows the same lookup-or-create path as createOptionsService, including reuse of an
     * existing connection by listener handle.
     */
    @Override
    public int createOptionsServiceForSubscription(IOptionsProxyListener listener, long listenerHandler, String forSubscription) {
        SLogger.dbg(TAG, mSlotId, "createOptionsServiceForSubscription");
        IUceConnection conn = IUceConnectionManager.getsInstance(mContext, mSlotId).getConnectionListenerHandle(listenerHandler);

        if (conn == null) {
            int connectionId = IUceConnectionManager.getsInstance(mContext, mSlotId).createOptionsConnection();
            try {
                mOptionsProxyService.addListener(connectionId, listener, listenerHandler);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return connectionId;
        } else {
            SLogger.dbg(TAG, mSlotId, "createOptionsServiceForSubscription existing connection");
            return conn.getId();
        }
    }

    @Override
    public void destroyOptionsService(int connHandler) {
        SLogger.dbg(TAG, mSlotId, "destroyOptionsService");
    }

    @Override
    public int createPresenceService(IPresenceProxyListener listener, long listenerHandler) {
        SLogger.dbg(TAG, mSlotId, "createPresenceService");
        IUceConnection conn = IUceConnectionManager.getsInstance(mContext, mSlotId).getConnectionListenerHandle(listenerHandler);

        if (conn == null) {
            // Presence connections are created with the external-RCS origin tag before the
            // listener is attached to the presence binder under the new id.
            int connectionId = IUceConnectionManager.getsInstance(mContext, mSlotId).createPresenceConnection(PresenceConnection.ORIGIN_FROM_RCS_EXTERNAL);
            try {
                mPresenceProxyService.addListener(connectionId, listener, listenerHandler);
            } catch (RemoteException e) {
               e.printStackTrace();
            }
            return connectionId;
        } else {
            SLogger.dbg(TAG, mSlotId, "createPresenceService existing connection");
            return conn.getId();
        }

    }

    @Override
    public int createPresenceServiceForSubscription(IPresenceProxyListener listener, long listenerHandler, String forSubscription) {
        SLogger.dbg(TAG, mSlotId, "createPresenceServiceForSubscription");
        IUceConnection conn = IUceConnectionManager.getsInstance(mContext, mSlotId).getConnectionListenerHandle(listenerHandler);

        if (conn == null) {
            int connectionId = IUceConnectionManager.getsInstance(mContext, mSlotId).createPresenceConnection(PresenceConnection.ORIGIN_FROM_RCS_EXTERNAL);
            try {
                mPresenceProxyService.addListener(connectionId, listener, listenerHandler);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return connectionId;
        } else {
            SLogger.dbg(TAG, mSlotId, "createPresenceServiceForSubscription existing connection");
            return conn.getId();
        }
    }

    @Override
    public void destroyPresenceService(int connHandler) {
        SLogger.dbg(TAG, mSlotId, "destroyPresenceService");
    }

    @Override
    public boolean getServiceStatus() {
        SLogger.dbg(TAG, mSlotId, "getServiceStatus");

        return true;
    }

    @Override
    public IPresenceProxyService getPresenceService() {
        SLogger.dbg(TAG, mSlotId, "getPresenceService");
        return mPresenceProxyService;
    }

    /**
     * Returns the single per-slot presence binder, so every subscription string yields the same
     * object.
     */
    @Override
    public IPresenceProxyService getPresenceServiceForSubscription(String forSubscription) {
        SLogger.dbg(TAG, mSlotId, "getPresenceServiceForSubscription");
        return mPresenceProxyService;
    }

    @Override
    public IOptionsProxyService getOptionsService() {
        // The null check only shapes the log text; the field is final and always assigned in the
        // constructor.
        SLogger.dbg(TAG, mSlotId, "getOptionsService: " + (mOptionsProxyService == null? "null" : "Not null"));
        return mOptionsProxyService;
    }

    @Override
    public IOptionsProxyService getOptionsServiceForSubscription(String forSubscription) {
        SLogger.dbg(TAG, mSlotId, "getOptionsServiceForSubscription: " + (mOptionsProxyService == null? "null" : "Not null"));
        return mOptionsProxyService;
    }
}
