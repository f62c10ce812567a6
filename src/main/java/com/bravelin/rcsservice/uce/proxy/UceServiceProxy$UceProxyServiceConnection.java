/*
 * Reacts to the binding of the in-package UCE service. On connect it turns the returned binder
 * into an IUceProxyService and wraps its presence and options services in proxy objects stored on
 * the owning UceServiceProxy. It then registers a UCE binder with ServiceManager under "uce" and
 * broadcasts UCE_SERVICE_UP. If the binding dies or yields a null binder, it unbinds itself and
 * posts the owner's mBinderBackoff runnable on the main thread after the delay that runnable
 * reports, so binding is tried again.
 */
package com.bravelin.rcsservice.uce.proxy;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.ServiceManager;

import com.android.ims.internal.uce.UceServiceBase;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.uce.IOptionsProxyService;
import com.bravelin.rcsservice.uce.IPresenceProxyService;
import com.bravelin.rcsservice.uce.IUceProxyService;

class UceServiceProxy$UceProxyServiceConnection implements ServiceConnection {
    /**
     * Owner whose fields receive the bound interface and the two service proxies this connection
     * fills in.
     */
    final UceServiceProxy mProxy;

    UceServiceProxy$UceProxyServiceConnection(UceServiceProxy proxy) {
        mProxy = proxy;
    }

    /** Called when the proxy service is bound; registers the UCE binder and broadcasts that the UCE service is up */
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
            SLogger.dbg("[UCE#]", Integer.valueOf(-1), "onServiceConnected");
            // AIDL's asInterface returns null for a null binder, and the else branch below then
            // only logs.
            mProxy.mUceImpl = IUceProxyService.Stub.asInterface(service);

            if(mProxy.mUceImpl != null) {
                try {
                    IPresenceProxyService presService = mProxy.mUceImpl.getPresenceService();
                    mProxy.mPresProxyService = new PresenceServiceProxy(0, presService);

                    IOptionsProxyService optionsService = mProxy.mUceImpl.getOptionsService();
                    mProxy.mOptionsServiceProxy = new OptionsServiceProxy(0, optionsService);

                    // Registration follows both proxy assignments. If either getter throws, the
                    // catch below skips registration and the broadcast, and any proxy already
                    // assigned stays in place.
                    UceServiceBase mUceService = new UceServiceProxy$UceServiceProxyBinder(mProxy);
                    SLogger.dbg("[UCE#]", Integer.valueOf(-1), "service adding...");
                    ServiceManager.addService("uce", mUceService.getBinder());
                    SLogger.dbg("[UCE#]", Integer.valueOf(-1), "service added. , mUceImpl: " +
                            (mProxy.mUceImpl == null ? "null" : "Not null") +
                            ", mPresProxyService: " +
                            (mProxy.mPresProxyService == null ? "null" : "Not null") +
                            ", mOptionsServiceProxy: " +
                            (mProxy.mOptionsServiceProxy == null ? "null" : "Not null"));

                    SLogger.dbg("[UCE#]", Integer.valueOf(-1), "com.android.ims.internal.uce.UCE_SERVICE_UP");
                    Intent intent = new Intent("com.android.ims.internal.uce.UCE_SERVICE_UP");
                    // UCE_SERVICE_UP goes out only after addService has returned, so a receiver
                    // can look up "uce" as soon as it sees the broadcast.
                    mProxy.sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                SLogger.dbg("[UCE#]", Integer.valueOf(-1), "mUceImpl is null!");
            }
        }

        /**
         * Only logs, and mUceImpl and the proxies keep their last values. With BIND_AUTO_CREATE
         * the system calls onServiceConnected again if the service comes back.
         */
        @Override
        public void onServiceDisconnected(ComponentName className) {
            SLogger.dbg("[UCE#]", Integer.valueOf(-1), "onServiceDisconnected");
        }

        /**
         * Unbinding first drops the dead binding so that the retry binds with a fresh connection
         * object. A failure to unbind is printed and does not stop the retry from being scheduled.
         */
        @Override
        public void onBindingDied(ComponentName name) {
            SLogger.dbg("[UCE#]", Integer.valueOf(-1), "onBindingDied");

            try {
                mProxy.unbindService(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mProxy.getMainThreadHandler().postDelayed(mProxy.mBinderBackoff, mProxy.mBinderBackoff.getLimitedExponentialDelay());
        }

        /**
         * Same recovery as onBindingDied: the service answered with no binder, so this connection
         * is dropped and binding is retried later.
         */
        @Override
        public void onNullBinding(ComponentName name) {
            SLogger.dbg("[UCE#]", Integer.valueOf(-1), "onNullBinding");

            try {
                mProxy.unbindService(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Retry binding later with a growing delay
            mProxy.getMainThreadHandler().postDelayed(mProxy.mBinderBackoff, mProxy.mBinderBackoff.getLimitedExponentialDelay());
        }
}
