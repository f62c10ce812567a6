package com.bravelin.rcsservice.uce;

import android.os.IBinder;
import android.os.RemoteException;

/**
 * Implementation that does nothing. Every call returns without error and answers false, 0 or null,
 * so callers must be ready to treat those values as ordinary answers.
 */
public class IUceProxyService$Default implements IUceProxyService {

        public boolean startService(IUceProxyListener listener) throws RemoteException {
            return false;
        }

        public boolean stopService() throws RemoteException {
            return false;
        }

        public boolean isServiceStarted() throws RemoteException {
            return false;
        }

        public int createOptionsService(IOptionsProxyListener optionsProxyListener, long cookie)
                throws RemoteException {
            return 0;
        }

        public int createOptionsServiceForSubscription(IOptionsProxyListener optionsProxyListener, long cookie,
                                                       String subId) throws RemoteException {
            return 0;
        }

        /**
         * Both destroy methods ignore the id, so an unknown or repeated id is accepted silently.
         */
        public void destroyOptionsService(int serviceId) throws RemoteException {
        }

        public int createPresenceService(IPresenceProxyListener presenceProxyListener, long cookie)
                throws RemoteException {
            return 0;
        }

        public int createPresenceServiceForSubscription(IPresenceProxyListener presenceProxyListener,
                                                        long cookie, String subId) throws RemoteException {
            return 0;
        }

        public void destroyPresenceService(int serviceId) throws RemoteException {
        }

        public boolean getServiceStatus() throws RemoteException {
            return false;
        }

        /**
         * The service getters return null, so callers must null-check before using the result.
         */
        public IPresenceProxyService getPresenceService() throws RemoteException {
            return null;
        }

        public IPresenceProxyService getPresenceServiceForSubscription(String subId) throws RemoteException {
            return null;
        }

        public IOptionsProxyService getOptionsService() throws RemoteException {
            return null;
        }

        public IOptionsProxyService getOptionsServiceForSubscription(String subId) throws RemoteException {
            return null;
        }

        /**
         * No binder backs this object. Where a binder is expected, it yields null.
         */
        public IBinder asBinder() {
            return null;
        }
    }
