package com.bravelin.rcsservice.uce;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface for the UCE proxy. Clients get an implementation through the stub's
 * asInterface, which returns the local object in-process and a marshalling proxy otherwise.
 */
public interface IUceProxyService extends IInterface {
    /**
     * Token written at the start of every request and checked by the stub. Client and service must
     * use the same string, or every call is rejected.
     */
    String DESCRIPTOR = "com.bravelin.rcsservice.uce.IUceProxyService";

    boolean startService(IUceProxyListener listener) throws RemoteException;

    boolean stopService() throws RemoteException;

    boolean isServiceStarted() throws RemoteException;

    int createOptionsService(IOptionsProxyListener optionsProxyListener, long cookie) throws RemoteException;

    int createOptionsServiceForSubscription(IOptionsProxyListener optionsProxyListener, long cookie, String subId) throws RemoteException;

    void destroyOptionsService(int serviceId) throws RemoteException;

    int createPresenceService(IPresenceProxyListener presenceProxyListener, long cookie) throws RemoteException;

    int createPresenceServiceForSubscription(IPresenceProxyListener presenceProxyListener, long cookie, String subId)
            throws RemoteException;

    void destroyPresenceService(int serviceId) throws RemoteException;

    boolean getServiceStatus() throws RemoteException;

    IPresenceProxyService getPresenceService() throws RemoteException;

    IPresenceProxyService getPresenceServiceForSubscription(String subId) throws RemoteException;

    IOptionsProxyService getOptionsService() throws RemoteException;

    IOptionsProxyService getOptionsServiceForSubscription(String subId) throws RemoteException;
}
