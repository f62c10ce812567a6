/*
 * Binds to the package's own ShannonUceService once it is created, retrying on the main thread
 * when the binding comes back null or dies. Once connected, it stores the returned
 * IUceProxyService, wraps its presence and options services in proxies, and publishes an
 * UceServiceBase binder under the name "uce" with ServiceManager. It then broadcasts
 * UCE_SERVICE_UP. The published binder forwards each framework call to mUceImpl and wraps
 * framework listeners so callbacks come back through this process. Because the binder is added
 * only after mUceImpl is set, callers who find it through ServiceManager always reach a connected
 * implementation.
 */
package com.bravelin.rcsservice.uce.proxy;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;

import com.android.ims.internal.uce.UceServiceBase;
import com.android.ims.internal.uce.common.UceLong;
import com.android.ims.internal.uce.options.IOptionsListener;
import com.android.ims.internal.uce.options.IOptionsService;
import com.android.ims.internal.uce.presence.IPresenceListener;
import com.android.ims.internal.uce.presence.IPresenceService;
import com.android.ims.internal.uce.uceservice.IUceListener;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.log.SensitiveDataUtil;
import com.bravelin.rcsservice.uce.IOptionsProxyService;
import com.bravelin.rcsservice.uce.IPresenceProxyService;
import com.bravelin.rcsservice.uce.IUceProxyListener;
import com.bravelin.rcsservice.uce.IUceProxyService;
import com.bravelin.rcsservice.uce.ShannonUceService;
import com.bravelin.rcsservice.uce.TimeConverter;

public class UceServiceProxy extends Service {

    private static final String TAG = "[UCE#]";
    private Context mContext;
    private IUceProxyService mUceImpl = null;
    /**
     * The same runnable instance is posted for every attempt, so its mDelay carries over from one
     * retry to the next and is never reset when a bind succeeds.
     */
    WaitingBindService mBinderBackoff = new WaitingBindService();

    private PresenceServiceProxy mPresProxyService;
    private OptionsServiceProxy mOptionsServiceProxy;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        SLogger.dbg(TAG, -1, "waiting for registering...");
        // Posting rather than binding inline means the first attempt runs on the main thread only
        // after onCreate has returned; this first delay is a fixed 1 ms and does not come from
        // getLimitedExponentialDelay.
        getMainThreadHandler().postDelayed(mBinderBackoff, 1);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding to this service yields no interface; clients reach it only through the "uce"
        // ServiceManager entry added in onServiceConnected.
        return null;
    }

    class WaitingBindService implements Runnable {
        /**
         * Upper bound in milliseconds for a retry delay; a doubled value above it wraps the delay
         * back to 1.
         */
        static final int MAX_DELAY = 64 * 1000;
        int mDelay = 1;

        /**
         * Doubles before returning, so successive calls give 2, 4, 8 … 32768 ms; the next doubling
         * makes 65536, which exceeds 64000, so that call returns 1 and the cycle starts again.
         */
        public int getLimitedExponentialDelay() {
            mDelay *= 2;
            if (mDelay > MAX_DELAY) {
                mDelay = 1;
            }
            return mDelay;
        }

        /**
         * Builds an explicit intent naming ShannonUceService in this package and binds with a
         * fresh connection object each time, so every retry gets its own callbacks. A false return
         * from bindService is only logged; retries are scheduled only from onNullBinding and
         * onBindingDied.
         */
        public void run() {
            boolean retBind = false;
            Intent intent = new Intent(
                    "com.bravelin.rcsservice.uce.ShannonUceService").setComponent(new ComponentName(
                    getPackageName(), ShannonUceService.class.getName()));

            // mContext is assigned in onCreate before the first post, so this is normally
            // non-null; if it is null, no bind is attempted.
            if (mContext != null) {
                retBind = mContext.bindService(intent,
                        new UceProxyServiceConnection(), Context.BIND_AUTO_CREATE);
            }
            SLogger.dbg(TAG, -1, "sent:" + retBind);
        }
    }

    class UceProxyServiceConnection implements ServiceConnection {

        @Override
        public void onBindingDied(ComponentName name) {
            SLogger.dbg(TAG, -1, "onBindingDied");
            try {
                // Releases this connection before the retry creates a new one; any exception
                // thrown while unbinding is printed and the retry is still scheduled.
                unbindService(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The wait before the next bind attempt follows the doubling-and-wrapping sequence
            // from getLimitedExponentialDelay.
            getMainThreadHandler().postDelayed(mBinderBackoff, mBinderBackoff.getLimitedExponentialDelay());
        }

        @Override
        public void onNullBinding(ComponentName name) {
            SLogger.dbg(TAG, -1, "onNullBinding");
            try {
                unbindService(this);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A null binding and a dead binding schedule a retry. onServiceDisconnected just logs.
            getMainThreadHandler().postDelayed(mBinderBackoff, mBinderBackoff.getLimitedExponentialDelay());
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            UceServiceBase uceService;
            SLogger.dbg(TAG, -1, "onServiceConnected");
            // asInterface returns null for a null binder, and the null branch below only logs.
            mUceImpl = IUceProxyService.Stub.asInterface(binder);

            if (mUceImpl != null) {
                try {
                    IPresenceProxyService presenceProxyService = mUceImpl.getPresenceService();
                    // The presence and options proxies are rebuilt on every connection and replace
                    // earlier ones. The onGetPresenceService and onGetOptionsService overrides
                    // return these fields directly.
                    mPresProxyService = new PresenceServiceProxy(0, presenceProxyService);

                    IOptionsProxyService optionsProxyService = mUceImpl.getOptionsService();
                    mOptionsServiceProxy = new OptionsServiceProxy(0, optionsProxyService);

                    // A new binder object is created and registered on each connection. It reads
                    // mUceImpl and the proxy fields at call time rather than holding copies.
                    uceService = new UceServiceProxyBinder();
                    SLogger.dbg(TAG, -1, "service adding...");

                    ServiceManager.addService("uce", uceService.getBinder());

                    SLogger.dbg(TAG, -1, "service added. , mUceImpl: "
                            + (mUceImpl == null ? "null" : "Not null")
                            + ", mPresProxyService: "
                            + (mPresProxyService == null ? "null" : "Not null")
                            + ", mOptionsServiceProxy: "
                            + (mOptionsServiceProxy == null ? "null" : "Not null"));

                    SLogger.dbg(TAG, -1, "com.android.ims.internal.uce.UCE_SERVICE_UP");
                    // Sent only after addService succeeds, so receivers that react to it can look
                    // up "uce".
                    Intent intent = new Intent("com.android.ims.internal.uce.UCE_SERVICE_UP");
                    sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                SLogger.dbg(TAG, -1, "mUceImpl is null!");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            SLogger.dbg(TAG, -1, "onServiceDisconnected");
        }
    }

    /**
     * Each override logs and forwards to mUceImpl. A RemoteException leaves the default result in
     * place, which is false for booleans and -1 for handles, while void calls just return.
     */
    private class UceServiceProxyBinder extends UceServiceBase {

        @Override
        protected boolean onServiceStart(IUceListener uceListener) {
            boolean ret = false;
            SLogger.dbg(TAG, -1, "onServiceStart");

            try {
                // Wraps the framework listener so that status updates from the implementation are
                // relayed back to it through UceListenerProxy.setStatus.
                ret = mUceImpl.startService(new UceListenerProxy(uceListener));
            } catch (RemoteException e) {
                SLogger.dbg(TAG, -1, "Exception is occurred while startService", e);
            }
            return ret;
        }

        @Override
        protected boolean onStopService() {
            boolean stopService = false;
            SLogger.dbg(TAG, -1, "onStopService");

            try {
                stopService = mUceImpl.stopService();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return stopService;
        }

        @Override
        protected boolean onIsServiceStarted() {
            boolean isServiceStarted = false;
            SLogger.dbg(TAG, -1, "onIsServiceStarted");

            try {
                isServiceStarted = mUceImpl.isServiceStarted();
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            return isServiceStarted;
        }

        @Override
        protected int onCreateOptionsService(IOptionsListener optionsListener, UceLong uceLong) {
            int optCapId = -1;
            SLogger.dbg(TAG, -1, "onCreateOptionsService");
            // A key from TimeConverter is written into the caller's UceLong and passed with the
            // create call. The caller and the implementation therefore hold the same value for
            // this options session.
            long key = TimeConverter.getLongKey();
            uceLong.setUceLong(key);

            try {
                optCapId = mUceImpl.createOptionsService(new OptionsListenerProxy(optionsListener), key);
            } catch (RemoteException e) {
                SLogger.dbg(TAG, -1, "Exception is occurred while onCreateOptionsService", e);
            }

            return optCapId;
        }

        @Override
        protected int onCreateOptionsService(IOptionsListener optionsListener, UceLong uceLong, String iccid) {
            int optCapId = -1;
            SLogger.dbg(TAG, -1, "onCreateOptionsService with iccId (" + iccid + ")");
            long key = TimeConverter.getLongKey();
            uceLong.setUceLong(key);
            try {
                // The same key handshake as the variant without iccid, except the call is routed
                // to createOptionsServiceForSubscription together with the iccid.
                optCapId = mUceImpl.createOptionsServiceForSubscription(new OptionsListenerProxy(
                        optionsListener), key, iccid);
            } catch (RemoteException e) {
                SLogger.dbg(TAG, -1, "Exception is occurred while onCreateOptionsServiceForSubscription", e);
            }
            return optCapId;
        }

        @Override
        protected void onDestroyOptionsService(int optionsServiceHandle) {
            SLogger.dbg(TAG, -1, "onDestroyOptionsService");
            try {
                // The handle is passed through unchanged; it is the value returned earlier by one
                // of the create calls.
                mUceImpl.destroyOptionsService(optionsServiceHandle);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected int onCreatePresService(IPresenceListener presenceListener, UceLong uceLong) {
            int presCapId = -1;
            SLogger.dbg(TAG, -1, "onCreatePresService");
            long key = TimeConverter.getLongKey();
            uceLong.setUceLong(key);

            try {
                // Presence listeners are wrapped by the class nested in PresenceServiceProxy. The
                // key is written to uceLong before the remote call, so the caller receives it even
                // if this returns -1.
                presCapId = mUceImpl.createPresenceService(new PresenceServiceProxy.PresenceListenerProxy(presenceListener), key);
            } catch (RemoteException e) {
                SLogger.dbg(TAG, -1, "Exception is occurred while onCreatePresService", e);
            }

            return presCapId;
        }

        @Override
        protected int onCreatePresService(IPresenceListener presenceListener, UceLong uceLong, String iccid) {
            int presCapId = -1;
            SLogger.dbg(TAG, -1, "onCreatePresService with iccId(" + iccid + ")");
            long key = TimeConverter.getLongKey();
            uceLong.setUceLong(key);
            try {
                presCapId = mUceImpl.createPresenceServiceForSubscription(new PresenceServiceProxy.PresenceListenerProxy(
                        presenceListener), key, iccid);
            } catch (RemoteException e) {
                SLogger.dbg(TAG, -1, "Exception is occurred while onCreatePresServiceForSubscription", e);
            }
            return presCapId;
        }

        @Override
        protected void onDestroyPresService(int presenceServiceHandle) {
            SLogger.dbg(TAG, -1, "onDestroyPresService");
            try {
                mUceImpl.destroyPresenceService(presenceServiceHandle);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected boolean onGetServiceStatus() {
            boolean serviceStatus = false;
            SLogger.dbg(TAG, -1, "onGetServiceStatus");

            try {
                serviceStatus = mUceImpl.getServiceStatus();
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            return serviceStatus;
        }

        @Override
        protected IPresenceService
                onGetPresenceService() {
            SLogger.dbg(TAG, -1, "onGetPresenceService");
            // Returns the proxy built in onServiceConnected. The binder is only published after
            // that point, so the proxy is already assigned whenever the connection step finished
            // without error.
            return mPresProxyService;
        }

        @Override
        protected IPresenceService
                onGetPresenceService(String iccid) {
            // The iccid is handed to SensitiveDataUtil before the log line below writes it out.
            SensitiveDataUtil.addSensitiveData(iccid);
            SLogger.dbg(TAG, -1, "onGetPresenceService with iccId(" + iccid + ")");
            /* The same proxy is returned for every subscription */
            return mPresProxyService;
        }

        @Override
        protected IOptionsService onGetOptionsService() {
            SLogger.dbg(TAG, -1, "onGetOptionsService");
            return mOptionsServiceProxy;
        }

        @Override
        protected IOptionsService onGetOptionsService(String iccid) {
            SensitiveDataUtil.addSensitiveData(iccid);
            SLogger.dbg(TAG, -1, "onGetOptionsService with iccId(" + iccid + ")");
            /* The same proxy is returned for every subscription */
            return mOptionsServiceProxy;
        }
    }

    /**
     * Static, so it holds no reference to the service. It only relays status values from the
     * implementation to the framework's IUceListener.
     */
    private static class UceListenerProxy extends IUceProxyListener.Stub {
        private final IUceListener mCallback;

        public UceListenerProxy(IUceListener _callback) {
            this.mCallback = _callback;
        }

        @Override
        public void setStatus(int serviceStatusValue) {
            SLogger.dbg(TAG, -1, "setStatus, serviceStatusValue: " + serviceStatusValue);
            try {
                // A RemoteException from the framework listener is printed here rather than
                // thrown, so setStatus returns normally to the implementation even if the
                // listener's process has gone away.
                mCallback.setStatus(serviceStatusValue);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
