/*
 * Android service that sets up UCE handling. On creation it registers a TelephonyListener for SIM
 * events and starts the options service for slot 0, and on destruction it removes that listener. A
 * bind with the matching action gets a new UceProxyServiceImpl for slot 0, and any other action
 * gets a null binder. A separate method registers a receiver for default SMS app changes once the
 * application context exists.
 */
package com.bravelin.rcsservice.uce;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.provider.Telephony;

import com.bravelin.rcsservice.interfaces.registration.IOptionsServiceInitializer;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.telephony.TelephonyProxy;

import java.util.Objects;

public class ShannonUceService extends Service {

    private static final String TAG = "[UCE#]";
    private Context mContext;
    private final TelephonyListener mTelephonyListener = new TelephonyListener();

    @Override
    public void onCreate() {
        super.onCreate();
        // mContext stays null until onCreate runs, and registerDefaultMessagingAppChangedReceiver
        // returns early while it is null.
        mContext = getApplicationContext();
        // The listener is added on each onCreate and removed on onDestroy. It is added before the options service starts.
        TelephonyProxy.get().getReceivable().addListener(mTelephonyListener);
        IOptionsServiceInitializer.getsInstance(mContext, 0).startOptionsService();
    }

    @Override
    public void onDestroy() {
        TelephonyProxy.get().getReceivable().removeListener(mTelephonyListener);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        SLogger.dbg(TAG, -1, "onBind", intent);
        IBinder binder = null;

        // Calling equals on the constant means an intent with no action gives false instead of
        // throwing. Each matching bind builds a fresh UceProxyServiceImpl rather than reusing one.
        if("com.bravelin.rcsservice.uce.ShannonUceService".equals(intent.getAction())) {
            binder = new UceProxyServiceImpl(mContext, 0);
            SLogger.dbg(TAG, -1, "UceProxyServiceImpl created");
        }
        return binder;
    }

    public void registerDefaultMessagingAppChangedReceiver() {
        SLogger.dbg(TAG, -1, "registerDefaultMessagingAppChangedReceiver");
        if (Objects.isNull(mContext)) {
            SLogger.dbg(TAG, -1, "Context is not ready");
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Telephony.Sms.Intents
                .ACTION_DEFAULT_SMS_PACKAGE_CHANGED);
        // Each call registers another receiver instance with the application context.
        mContext.registerReceiver(new DefaultMessagingAppChangedReceiver(), filter);
    }
}
